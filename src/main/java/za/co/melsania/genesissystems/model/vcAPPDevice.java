package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class vcAPPDevice implements Serializable {

    public String TOKEN;
    public String CO;
    public String BRANCH;
    public String DEVICENAME;

    public vcAPPDevice() {
        TOKEN = "";
        CO = "";
        BRANCH = "";
        DEVICENAME = "";
    }

    public vcAPPDevice(String TOKEN, String DEVICENAME) {
        this();
        this.TOKEN = TOKEN;
        this.DEVICENAME = DEVICENAME;
    }
}
