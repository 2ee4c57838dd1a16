/*
 * Stores one image's bytes along with its company, branch, code, image type and audit stamps.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class REPImage implements Serializable {

    public REPImage() {
        CO = "";
        BRANCH = "";
        CODE = "";
        IMAGETYPE = "";
        DTODATE = "";
        DTOTIME = "";
        DTOMACID = "";
        DTOUSER = "";
        // IMAGEDATA starts as a zero-length array rather than null, so reading its length on a new
        // instance does not throw.
        IMAGEDATA = new byte[0];
    }

    public int RecID;
    public String CO;
    public String BRANCH;
    public String CODE;
    public String IMAGETYPE;
    public String DTODATE;
    public String DTOTIME;
    public String DTOMACID;
    public String DTOUSER;
    public byte[] IMAGEDATA;

}
