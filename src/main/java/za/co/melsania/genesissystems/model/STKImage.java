package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKImage implements Serializable {

    public int RecID;
    public String BRANCH;
    public String CO;
    public String DTODATE;
    public String DTOMACID;
    public String DTOTIME;
    public String DTOUSER;
    public byte[] IMAGEDATA;
    public int IMAGENO;
    public String IMAGETYPE;
    public String LINKCODE;
    public String STOCKCODE;

    public STKImage() {
        BRANCH = "";
        CO = "";
        DTODATE = "";
        DTOMACID = "";
        DTOTIME = "";
        DTOUSER = "";
        IMAGETYPE = "";
        LINKCODE = "";
        STOCKCODE = "";
    }
}
