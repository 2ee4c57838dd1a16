package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the PROMO_CONTRACT_SUPPLIER table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class PROMO_CONTRACT_SUPPLIER implements Serializable {
    public String ACCOUNT = "";
    public String CPRNO = "";
}
