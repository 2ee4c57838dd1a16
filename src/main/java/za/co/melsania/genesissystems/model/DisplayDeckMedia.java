/*
 * Holds one media entry for a display: its ids, image bytes, type, file URL, duration, display
 * order, campaign id and audit stamps.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class DisplayDeckMedia implements Serializable, Cloneable {

    public DisplayDeckMedia() {
    }

    public int recID;
    public int ID;
    /**
     * Unlike the String fields, IMAGEDATA has no initializer, so it stays null until assigned.
     */
    public byte[] IMAGEDATA;
    public String ITEMTYPE = "";
    public int MEDIAFILEID;
    public String MEDIAUPDATEAT = "";
    public String FILEURL = "";
    public int MENUID;
    public int DISPLAYID;
    public int DURATION;
    public int DISPLAYORDER;
    public int CAMPAIGNID;
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOMACID = "";
    public String DTOUSER = "";


}
