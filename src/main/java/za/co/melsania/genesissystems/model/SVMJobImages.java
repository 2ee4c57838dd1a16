/*
 * Serializable record of one image attached to a job task line, carrying its description, type,
 * size and file id alongside the raw bytes.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SVMJobImages implements Serializable {

    public int RecID;

    public String CO = "";
    public String BRANCH = "";
    public long JOBNO;
    public long TASKID;
    public int LINENUMBER = 0;
    public long SERVER_RECID = 0;
    public String IMAGEDESC = "";
    public String IMAGETYPE = "";
    public long IMAGESIZE = 0;
    public long FILEID;
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOMACID = "";
    public String DTOUSER = "";
    /**
     * Starts as an empty array rather than null, so its length reads as zero before any data is
     * assigned.
     */
    public byte[] IMAGEDATA = new byte[0];
}
