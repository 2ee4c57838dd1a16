package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the GLGAccMasterSum table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class GLGAccMasterSum implements Serializable {
    public int recID;
    public String CO = "";
    public String AccType = "";
    public String GLCategory = "";
    public String Description = "";
    public int GLAccNo;
    public double TOTAL;
}
