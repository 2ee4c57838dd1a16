package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * A prepaid voucher sale, kept for printing and for cancelling.
 * Text starts as "" and numbers as 0.
 */
public class BlueStock implements Serializable {
    public String TextHeader = "";
    public String StockID = "";
    public long TransRef;
    public long Ref;
    public String Serial = "";
    public String BarCode = "";
    public String PIN = "";
    public String TextBody = "";
    public String TextHelp = "";
    public String TextFooter = "";
    public String PAID = "";
    public int RecID;
    public String Reference = "";
}
