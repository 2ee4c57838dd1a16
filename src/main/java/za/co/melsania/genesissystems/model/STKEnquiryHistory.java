package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKEnquiryHistory implements Serializable {

    public String ACTION;
    public String Account;
    public String BRANCH;
    public String CO;
    public String DTO;
    public String DTOUSER;
    public String Description1;
    public String Description2;
    public String MODCODE;
    public String PriceCode;
    public String STATUS;
    public String STOCKCODE;
    public String TEXT1;
    public String TEXT2;
    public String TEXT3;
    public String TEXT4;
    public String TEXT5;
    public String TXTP;
    public double VALUE1;
    public double VALUE2;
    public int VALUE3;
    public int VALUE4;
    public int VALUE5;

    public STKEnquiryHistory() {
        ACTION = "";
        Account = "";
        BRANCH = "";
        CO = "";
        DTO = "";
        DTOUSER = "";
        Description1 = "";
        Description2 = "";
        MODCODE = "";
        PriceCode = "";
        STATUS = "";
        STOCKCODE = "";
        TEXT1 = "";
        TEXT2 = "";
        TEXT3 = "";
        TEXT4 = "";
        TEXT5 = "";
        TXTP = "";
    }
}
