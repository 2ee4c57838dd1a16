/*
 * Holds a serializable image record that keeps its bytes in IMAGEDATA beside string key and audit
 * fields; RecID is never assigned here and stays 0.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class ButtonImage implements Serializable {
    public int RecID;
    public String CO;
    public String BRANCH ;
    public String CODE ;
    public String IMAGETYPE ;
    public byte[] IMAGEDATA;
    public String DTODATE ;
    public String DTOTIME ;
    public String DTOMACID ;
    public String DTOUSER ;

    public ButtonImage(){
        CO = "";
        BRANCH = "";
        CODE = "";
        IMAGETYPE = "";
        // An empty array instead of null lets callers read IMAGEDATA.length as 0 before any data
        // is set.
        IMAGEDATA = new byte[0];
        DTODATE = "";
        DTOTIME = "";
        DTOMACID = "";
        DTOUSER = "";
    }

}
