package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the DEBBalance table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class DEBBalance implements Serializable {
    public int recID;
    public String CO = "";
    public String Branch = "";
    public String Account = "";
    public String DebtorType = "";
    public String DTODate = "";
    public String DTOTime = "";
    public String DTOUser = "";
    public String DTOMacID = "";
    public int AP;
    public double DCurr;
    public double DOver;
    public double PDC;
    public double D030;
    public double D060;
    public double D090;
    public double D120;
    public double D150;
    public double D180;
    public double BCurr;
    public double BOver;
    public double B030;
    public double B060;
    public double B090;
    public double B120;
    public double B150;
    public double B180;
}
