package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the POSTillAudit table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class POSTillAudit implements Serializable {
    public String CO = "";
    public String BRANCH = "";
    public String TILLNO = "";
    public String FUNCTIONCODE = "";
    public String DETAILS = "";
    public String UNLOCKKEY = "";
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOUSER = "";
    public String DTOMACID = "";
}
