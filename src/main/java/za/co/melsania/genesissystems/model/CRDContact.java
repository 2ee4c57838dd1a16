package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the CRDContact table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class CRDContact implements Serializable {
    public int recID;
    public String CO = "";
    public String Branch = "";
    public String Account = "";
    public String CONTACTNAME = "";
    public String DESIGNATION = "";
    public String CELLPHONE = "";
    public String EMAIL = "";
    public String TELPHONE = "";
    public String FAX = "";
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOUSER = "";
    public String DTOMACID = "";
}
