package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SYSCRDPAYMTHD implements Serializable {

    public String BRANCH;
    public String CO;
    public String PAYMTHD;

    public SYSCRDPAYMTHD() {
        BRANCH = "";
        CO = "";
        PAYMTHD = "";
    }
}
