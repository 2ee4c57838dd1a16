package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SysModule implements Serializable {

    public String MODCODE;
    public String MODNAME;

    public SysModule() {
        MODCODE = "";
        MODNAME = "";
    }

    public SysModule(String MODCODE, String MODNAME) {
        this();
        this.MODCODE = MODCODE;
        this.MODNAME = MODNAME;
    }
}
