/*
 * Serializable record linking one technician, with name, phone and email, to a job by company,
 * branch and job number, plus DTO stamps and a SERVER_RECID that defaults to zero.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SVMJobTeam implements Serializable {

    public int RecID;

    public String CO = "";
    public String BRANCH = "";
    public long JOBNO;
    public String TECHCODE = "";
    public String TECHNAME = "";
    public String TECHPHONE = "";
    public String TECHEMAIL = "";
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOUSER = "";
    public String DTOMACID = "";
    public long SERVER_RECID = 0;
}
