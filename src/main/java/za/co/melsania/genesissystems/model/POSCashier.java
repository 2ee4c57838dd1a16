package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the POSCashier table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class POSCashier implements Serializable {
    public String EMPLNAME = "";
    public String EMPLNO = "";
    public String CO = "";
    public String BRANCH = "";
    public String DEFUSERGROUP = "";
    public String STATUS = "";
    public int RECID;
}
