/*
 * Holds one queued mail task: the document or stock keys it refers to, five free parameters,
 * request and response stamps with a result message, a retry count, the message parts, an
 * attachment flag and a CHECKED flag.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class MailTrigger implements Serializable {

    /**
     * TRIES and CHECKED are not set here. They start at 0 and false. Every String starts as "".
     */
    public MailTrigger() {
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
        REQ_DATE = "";
        REQ_TIME = "";
        REQ_USER = "";
        RES_DATE = "";
        RES_TIME = "";
        RES_USER = "";
        RES_MSG = "";
        STATUS = "";
        DTO = "";
        MAIL_TITLE = "";
        MAIL_SUBJECT = "";
        MAIL_BODY = "";
        MAIL_TO = "";
        MAIL_CC = "";
        MAIL_BCC = "";
        NEEDS_ATTACHMENT = "";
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
    public String REQ_DATE;
    public String REQ_TIME;
    public String REQ_USER;
    public String RES_DATE;
    public String RES_TIME;
    public String RES_USER;
    public String RES_MSG;
    public String STATUS;
    public String DTO;
    /**
     * TRIES is a plain int with no upper bound enforced in this class.
     */
    public int TRIES;
    public String MAIL_TITLE;
    public String MAIL_SUBJECT;
    public String MAIL_BODY;
    public String MAIL_TO;
    public String MAIL_CC;
    public String MAIL_BCC;
    public String NEEDS_ATTACHMENT;
    /**
     * CHECKED is a primitive boolean, so it can never be null and defaults to false.
     */
    public boolean CHECKED;


}
