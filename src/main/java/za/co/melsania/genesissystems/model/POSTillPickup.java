package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the POSTillPickup table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class POSTillPickup implements Serializable {
    public String CO = "";
    public String BRANCH = "";
    public String TILLNO = "";
    public long CASHUPNO;
    public String REF = "";
    public String PICKUPDATE = "";
    public String PICKUPTIME = "";
    public float CHEQUES;
    public float CREDITCARDS;
    public float VOUCHERS;
    public float TRANSFERS;
    public double TENDERAMOUNT1;
    public float TENDERAMOUNT2;
    public float TENDERAMOUNT3;
    public float TENDERAMOUNT4;
    public float Wallets;
    public double PickUpNotes;
    public double PickUpCoins;
    public double CASH;
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOUSER = "";
    public String DTOMACID = "";
}
