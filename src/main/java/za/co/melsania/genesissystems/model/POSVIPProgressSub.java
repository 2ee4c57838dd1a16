package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the POSVIPProgressSub table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class POSVIPProgressSub implements Serializable {
    public int RecID;
    public String CO = "";
    public String Code = "";
    public String Description = "";
    public String SubCode = "";
    public int Level;
    public String DTODate = "";
    public String DTOTime = "";
    public String DTOUser = "";
    public String DTOMacID = "";
}
