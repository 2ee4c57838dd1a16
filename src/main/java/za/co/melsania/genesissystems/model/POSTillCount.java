package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the POSTillCount table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class POSTillCount implements Serializable {
    public double COIN_COUNT;
    public String COIN_DESCRIPTION = "";
    public String CASHUPDATE = "";
    public long CASHUPNO;
}
