package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKPAGES implements Serializable {

    public int RECID;
    public String BRANCH;
    public String CO;
    public String DOCNO;
    public String PAGE;
    public String PAGE_NAME;
    public String TXTP;

    public STKPAGES() {
        BRANCH = "";
        CO = "";
        DOCNO = "";
        PAGE = "";
        PAGE_NAME = "";
        TXTP = "";
    }
}
