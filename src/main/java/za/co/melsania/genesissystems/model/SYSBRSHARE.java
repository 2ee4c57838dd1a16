package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SYSBRSHARE implements Serializable {

    public String BRANCH;
    public String CO;
    public String SHSTK;
    public String SHCRD;
    public String SHDEB;
    public String SHGLG;
    public String SHPUR;
    public String SHVIP;
    public String SHSTKCO;
    public String SHCRDCO;
    public String SHDEBCO;
    public String SHGLGCO;
    public String SHPURCO;
    public String SHVIPCO;

    public SYSBRSHARE() {
        BRANCH = "";
        CO = "";
        SHSTK = "";
        SHCRD = "";
        SHDEB = "";
        SHGLG = "";
        SHPUR = "";
        SHVIP = "";
        SHSTKCO = "";
        SHCRDCO = "";
        SHDEBCO = "";
        SHGLGCO = "";
        SHPURCO = "";
        SHVIPCO = "";
    }
}
