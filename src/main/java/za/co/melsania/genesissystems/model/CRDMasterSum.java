package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the CRDMasterSum table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class CRDMasterSum implements Serializable {
    public int recID;
    public String CO = "";
    public String Branch = "";
    public String Account = "";
    public String Name = "";
    public double TOTAL;
}
