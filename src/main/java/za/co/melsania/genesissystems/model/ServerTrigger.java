package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class ServerTrigger implements Serializable {

    public String ACTION;
    public String ACTION_TYPE;
    public String BRANCH;
    public String CO;
    public String PARAM_1;
    public String PARAM_10;
    public String PARAM_2;
    public String PARAM_3;
    public String PARAM_4;
    public String PARAM_5;
    public String PARAM_6;
    public String PARAM_7;
    public String PARAM_8;
    public String PARAM_9;
    public String STATUS;
    public String TITLE;

    public ServerTrigger() {
        ACTION = "";
        ACTION_TYPE = "";
        BRANCH = "";
        CO = "";
        PARAM_1 = "";
        PARAM_10 = "";
        PARAM_2 = "";
        PARAM_3 = "";
        PARAM_4 = "";
        PARAM_5 = "";
        PARAM_6 = "";
        PARAM_7 = "";
        PARAM_8 = "";
        PARAM_9 = "";
        STATUS = "";
        TITLE = "";
    }
}
