/*
 * Holds the header of one service job as a serializable record of public fields: customer and
 * contact, scheduling and completion dates and times, time totals, technician, project, status and
 * type names. Text fields default to empty strings and numbers to zero. Identity for equals and
 * hashCode is CO, BRANCH and JOBNO only, so two headers for the same job number in the same
 * company and branch compare equal even when RecID or SERVER_RECID differ.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class SVMJobHeader implements Serializable {

    public int RecID;

    public String CO = "";
    public String BRANCH = "";
    public long JOBNO;
    public long SERVER_RECID = 0;
    public String DESCRIPTION = "";
    public String NOTES = "";
    public String DATELOGGED = "";
    public String TIMELOGGED = "";
    public String JOBTYPE = "";
    public String LOB = "";
    public String LOGMETHOD = "";
    public String TECHCODE = "";
    public String STATUS = "";
    public int PRIORITY = 0;
    public String ACCOUNT = "";
    public String NAME = "";
    public String CONTACT = "";
    public String CONTACTPHONE = "";
    public String CONTACTEMAIL = "";
    public String SCHEDULEDATE = "";
    public String SCHEDULETIME = "";
    public String DATECOMPLETE = "";
    public String TIMECOMPLETE = "";
    public String TIMEBILLABLE = "";
    public String TIMETOTAL = "";
    public String TIMENONBILLABLE = "";
    public String TXTP = "";
    public String DOCNO = "";
    public String REFERENCE = "";
    public String SCHEDULEENABLED = "";
    public String CATEGORY = "";
    public String PROJCODE = "";
    /**
     * Held as a long here, whereas SVMJobDetails keeps the same-named field as a string.
     */
    public long MONDAYTASKID = 0;
    public String GENCHATTICKET = "";
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOMACID = "";
    public String DTOUSER = "";
    public String TECHNAME = "";
    public String TECHPHONE = "";
    public String TECHEMAIL = "";
    public String LOBNAME = "";
    public String PROJNAME = "";
    public int LINES;
    public String TravelJob = "";
    public String STATUSNAME = "";
    public String LOGMETHODNAME = "";
    public String JOBTYPENAME = "";
    public long TripTaskID;

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        SVMJobHeader that = (SVMJobHeader) o;
        // RecID is left out, unlike SVMJobDetails, so records with different RecID values but the
        // same job keys match.
        return JOBNO == that.JOBNO && Objects.equals(CO, that.CO) && Objects.equals(BRANCH, that.BRANCH);
    }

    @Override
    public int hashCode() {
        // Same three fields as equals, so equal headers always hash alike.
        return Objects.hash( CO, BRANCH, JOBNO);
    }
}
