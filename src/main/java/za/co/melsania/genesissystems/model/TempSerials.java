package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class TempSerials implements Serializable {

    public int RecID;
    public String ACCOUNT;
    public String BRANCH;
    public String CO;
    public String DOCNO;
    public int LINENO;
    public String LINKCODE;
    public String LinkedSerialNo;
    public int NoOfBox;
    public String STOCKCODE;
    public String SerialNo;
    public String TILLNO;
    public String TRANDATE;
    public String TXTP;

    public TempSerials() {
        ACCOUNT = "";
        BRANCH = "";
        CO = "";
        DOCNO = "";
        LINKCODE = "";
        LinkedSerialNo = "";
        STOCKCODE = "";
        SerialNo = "";
        TILLNO = "";
        TRANDATE = "";
        TXTP = "";
    }
}
