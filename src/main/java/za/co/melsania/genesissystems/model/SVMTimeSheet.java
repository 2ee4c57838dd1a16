/*
 * Holds one timesheet entry as a serializable record of public fields: who logged it, for which
 * account, when work started and completed, hours, billing codes, SLA balance, and links to a job,
 * ticket, project and line of business. Identity for equals and hashCode is company, branch, date
 * and time logged, technician and account, so two entries by the same technician for the same
 * account at the same logged moment compare equal whatever their notes or hours.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class SVMTimeSheet implements Serializable {

    public int RecID;
    /**
     * Not part of equals or hashCode, so toggling it never changes an entry's identity or hash.
     */
    public boolean CHECKED;

    public String CO = "";
    public String BRANCH = "";
    public String NOTES = "";
    public String DATELOGGED = "";
    public String TIMELOGGED = "";
    public String TECHCODE = "";
    public String CATEGORY = "";
    public String ACCOUNT = "";
    public long SERVER_RECID = 0;
    public String NAME = "";
    public String CONTACT = "";
    public String CELLPHONE = "";
    public String DATESTARTED = "";
    public String TIMESTARTED = "";
    public String DATECOMPLETE = "";
    public String TIMECOMPLETE = "";
    /**
     * Text total, kept apart from the numeric HOURS field below.
     */
    public String TOTALHOURS = "";
    public long JOBNO = 0;
    public int TICKETNO = 0;
    public String LOB = "";
    public String JOBTYPE = "";
    public String PROJCODE = "";
    public long MONDAYTASKID = 0;
    public String GENCHATTICKET = "";
    public String SLAEXTRAS = "";
    public String NOTES2 = "";
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOMACID = "";
    public String DTOUSER = "";
    public String TECHNAME = "";
    public String LOBNAME = "";
    public String PROJNAME = "";
    public String BILLCODE = "";
    public String BILLCODENAME = "";
    public String TECHPHONE = "";
    public String TECHEMAIL = "";
    public String JOBTYPENAME = "";
    public String CATNAME = "";
    public String BILLCODEGROUP = "";
    public String BILLCODEGROUPNAME = "";
    public String TXTP = "";
    public String DOCNO = "";
    public double HOURS;
    public double BILLCODERATE;
    public double SLAHOURSBAL = 0;

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        SVMTimeSheet that = (SVMTimeSheet) o;
        // Objects.equals treats two null fields as equal, so entries with unset keys can still
        // match.
        return Objects.equals(CO, that.CO) && Objects.equals(BRANCH, that.BRANCH) && Objects.equals(DATELOGGED, that.DATELOGGED) && Objects.equals(TIMELOGGED, that.TIMELOGGED) && Objects.equals(TECHCODE, that.TECHCODE) && Objects.equals(ACCOUNT, that.ACCOUNT);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares.
        return Objects.hash( CO, BRANCH, DATELOGGED, TIMELOGGED, TECHCODE, ACCOUNT);
    }
}
