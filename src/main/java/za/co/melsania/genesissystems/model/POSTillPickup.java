package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the POSTillPickup table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class POSTillPickup implements Serializable {
    public String PICKUPDATE = "";
    public String PICKUPTIME = "";
    public double CASH;
    public float CREDITCARDS;
    public float Wallets;
    public float TRANSFERS;
    public double TENDERAMOUNT1;
    public float TENDERAMOUNT2;
    public float TENDERAMOUNT3;
    public float TENDERAMOUNT4;
    public float VOUCHERS;
    public float CHEQUES;
    public String REF = "";
    public long CASHUPNO;
    public String TILLNO = "";
    public String CO = "";
    public String BRANCH = "";
}
