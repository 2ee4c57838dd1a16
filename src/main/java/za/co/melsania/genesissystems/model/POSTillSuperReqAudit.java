/*
 * Records one line-level change made under a supervisor request. It keeps the request number,
 * document keys and line number, the stock item, and the quantity, price and roll number both
 * before and after the change (the New* fields).
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class POSTillSuperReqAudit implements Serializable {

    /**
     * Every field except RECID is given an empty or zero value. RECID keeps the Java default of 0.
     */
    public POSTillSuperReqAudit() {
        CO = "";
        BRANCH = "";
        ReqNo = 0;
        TxTp = "";
        DocNo = "";
        Account = "";
        TillNo = "";
        Action = "";
        LineNo = 0;
        StockCode = "";
        LinkCode = "";
        Description1 = "";
        Description2 = "";
        Quantity = 0;
        Price = 0;
        RollNo = 0;
        NewQty = 0;
        NewPrice = 0;
        NewRollNo = 0;
    }

    public int RECID;
    public String CO;
    public String BRANCH;
    public int ReqNo;
    public String TxTp;
    public String DocNo;
    public String Account;
    public String TillNo;
    public String Action;
    public int LineNo;
    public String StockCode;
    public String LinkCode;
    public String Description1;
    public String Description2;
    public double Quantity;
    public double Price;
    /**
     * RollNo and NewRollNo are ints, while the quantities and prices are doubles.
     */
    public int RollNo;
    public double NewQty;
    public double NewPrice;
    public int NewRollNo;
}
