/*
 * Holds a serializable trigger record: the constructor sets every string field, including ten
 * numbered parameter slots, to an empty string and sets RecID and TRIES to zero.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class AppTrigger implements Serializable {
    public AppTrigger() {
        RecID = 0;
        CO = "";
        BRANCH = "";
        TASK = "";
        TASK_ACTION = "";
        TXTP = "";
        DOCNO = "";
        STOCKCODE = "";
        LINKCODE = "";
        ACCOUNT = "";
        PARAM_1 = "";
        PARAM_2 = "";
        PARAM_3 = "";
        PARAM_4 = "";
        PARAM_5 = "";
        PARAM_6 = "";
        PARAM_7 = "";
        PARAM_8 = "";
        PARAM_9 = "";
        PARAM_10 = "";
        REQ_DATE = "";
        REQ_TIME = "";
        REQ_USER = "";
        RES_DATE = "";
        RES_TIME = "";
        RES_USER = "";
        RES_MSG = "";
        STATUS = "";
        DTO = "";
        // TRIES is the only int besides RecID; it starts at zero here, and nothing in this class
        // changes it.
        TRIES= 0;
        SYNC_METHOD = "";
    }

    public int RecID;
    public String CO;
    public String BRANCH;
    public String TASK;
    public String TASK_ACTION;
    public String TXTP;
    public String DOCNO;
    public String STOCKCODE;
    public String LINKCODE;
    public String ACCOUNT;
    public String PARAM_1;
    public String PARAM_2;
    public String PARAM_3;
    public String PARAM_4;
    public String PARAM_5;
    public String PARAM_6;
    public String PARAM_7;
    public String PARAM_8;
    public String PARAM_9;
    public String PARAM_10;
    public String REQ_DATE;
    public String REQ_TIME;
    public String REQ_USER;
    public String RES_DATE;
    public String RES_TIME;
    public String RES_USER;
    public String RES_MSG;
    public String STATUS;
    public String DTO;
    public int TRIES;
    public String SYNC_METHOD;


    /**
     * The constructor does not set CHECKED, so it starts false by Java default; it has no
     * transient modifier, so serialization writes it out with the other fields.
     */
    public boolean CHECKED;
}
