/*
 * Holds one summary row of sales for a stock item at a till and cash-up. It keeps units, stock
 * levels, on-hand quantity, quantities sold, totals excluding and including VAT, cost totals, the
 * receipt date, days since receipt and a sell velocity. The constructor sets every field except
 * RECID to "" or 0. There is no equals override, so two instances are equal only if they are the
 * same object.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SALE_SUMMARY implements Serializable {

    public SALE_SUMMARY() {
        CO = "";
        BRANCH = "";
        TILLNO = "";
        // CASHUPNO is a String here, while DOCHeader keeps CashUpnumber as a long. Matching the
        // two needs a conversion.
        CASHUPNO = "";
        STOCKCODE = "";
        LINKCODE = "";
        SPLITCODE = "";
        DESCRIPTION = "";
        UNITS = 0;
        MIN_LEVEL = 0;
        MAX_LEVEL = 0;
        CURRENT_ONHAND = 0;
        QUANTITY = 0;
        LINKQUANTITY = 0;
        TOTALEXCL = 0;
        TOTALINCL = 0;
        TOTALCOSTEXCL = 0;
        TOTALCOSTINCL = 0;
        GRVDATE = "";
        DAYS_SINCE_RECEIVED = 0;
        SELL_VELOCITY = 0;
    }

    public int RECID;
    public String CO;
    public String BRANCH;
    public String TILLNO;
    public String CASHUPNO;
    public String STOCKCODE;
    public String LINKCODE;
    public String SPLITCODE;
    public String DESCRIPTION;
    public double UNITS;
    public double MIN_LEVEL;
    public double MAX_LEVEL;
    public double CURRENT_ONHAND;
    public double QUANTITY;
    public double LINKQUANTITY;
    public double TOTALEXCL;
    public double TOTALINCL;
    public double TOTALCOSTEXCL;
    public double TOTALCOSTINCL;
    public String GRVDATE;
    /**
     * Both values are doubles that this class never computes. They hold whatever figures the code
     * that fills the row supplies.
     */
    public double DAYS_SINCE_RECEIVED;
    public double SELL_VELOCITY;
}
