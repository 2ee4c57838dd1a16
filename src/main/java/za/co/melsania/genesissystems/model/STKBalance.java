package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKBalance implements Serializable {

    public String BRANCH;
    public String CO;
    public double Cases;
    public double Consignment;
    public double Dispatch;
    public double Intransit;
    public double LastCostExcl;
    public String LastGRVNo;
    public String LastInvoiceNo;
    public String LastSupplier;
    public double Laybye;
    public double Onhand;
    public double PurOrder;
    public String STOCKCODE;
    public double SalesOrder;
    public String WH;
    public double Weight;

    public STKBalance() {
        BRANCH = "";
        CO = "";
        LastGRVNo = "";
        LastInvoiceNo = "";
        LastSupplier = "";
        STOCKCODE = "";
        WH = "";
    }
}
