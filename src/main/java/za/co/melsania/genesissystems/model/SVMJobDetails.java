/*
 * Holds one task line of a service job as a serializable record of public fields: job keys,
 * billing codes and rates, travel and location data, SLA balances and DTO stamps. Text fields
 * start as empty strings rather than null, and numeric fields start at zero. Identity for equals
 * and hashCode comes from RecID, CO, BRANCH, JOBNO and TASKID only, so two records that differ
 * only in, say, QUANTITY or NOTES compare equal and land in the same hash bucket.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class SVMJobDetails implements Serializable {

    /**
     * Part of this class's identity along with CO, BRANCH, JOBNO and TASKID; SVMJobHeader, by
     * contrast, leaves RecID out of its identity.
     */
    public int RecID;

    public String CO = "";
    public String BRANCH = "";
    public long JOBNO;
    public long TASKID;

    public String ACCOUNT = "";
    public String TRANDATE = "";
    public String TRANTIME = "";
    public String CustomerName = "";
    public String TravelStartTime = "";
    public String TravelEndTime = "";
    public String TECHCODE = "";
    public String BILLCODE = "";
    public String ROUNDTRIP = "";
    public String PLANNEDTASK = "";
    public String LOB = "";
    public int LINENUMBER = 0;
    public long SERVER_RECID = 0;
    public String STOCKCODE = "";
    public String LINKCODE = "";
    public String DESCRIPTION1 = "";
    public String DESCRIPTION2 = "";
    public double QUANTITY = 0;
    public double PRICEEXCL = 0;
    public double PRICEINCL = 0;
    public String SERIALNO = "";
    public String TIMEBILLABLE = "";
    public String TIMENONBILLABLE = "";
    public String TIMETOTAL = "";
    public String TRAVELBILLABLE = "";
    public String NOTES = "";
    public String CATEGORY = "";
    public String PROJCODE = "";
    /**
     * Held as a string here, whereas SVMJobHeader and SVMTimeSheet keep the same-named field as a
     * long.
     */
    public String MONDAYTASKID = "";
    public String GENCHATTICKET = "";
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOMACID = "";
    public String DTOUSER = "";
    public String TECHNAME = "";
    public String LOBNAME = "";
    public String PROJNAME = "";
    public String TECHPHONE = "";
    public String TECHEMAIL = "";
    public String TASKTYPE = "";
    public String Longitude = "";
    public String Latitude = "";
    public String VehicleNo = "";
    public String VehicleName = "";
    public String EndAddress1 = "";
    public String EndAddress2 = "";
    public String EndAddress3 = "";
    public String EndAddress4 = "";
    public String EndPostCode = "";
    public String StartLongitude = "";
    public String StartLatitude = "";
    public String EndLongitude = "";
    public String EndLatitude = "";
    public String BILL_STOCKCODE = "";
    public String BILL_TRAVELCODE = "";
    public String BILLCODENAME = "";
    public String JOBTYPENAME = "";
    public String JOBTYPE = "";
    public String VATCODE = "";
    public double TRAVEL_RATE;
    public double BILL_RATE;
    public double TotalKM;
    public double StartKM;
    public double EndKM;
    public double BillableKM;
    public double VATRATE;
    public double SLAHOURSBAL = 0;
    public double SLATRIPBAL = 0;
    public double SLAHOURS_RATE = 0;
    public double SLATRIP_RATE = 0;
    public String SLAUSED = "";

    @Override
    public boolean equals(Object o) {
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // SVMJobDetails; null returns false.
        if (o == null || getClass() != o.getClass()) return false;
        SVMJobDetails that = (SVMJobDetails) o;
        // Compares the numeric keys with == and the text keys with Objects.equals, which treats
        // two nulls as equal if a field is ever set to null.
        return RecID == that.RecID && JOBNO == that.JOBNO && TASKID == that.TASKID && Objects.equals(CO, that.CO) && Objects.equals(BRANCH, that.BRANCH);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the five fields that equals compares, so records that are equal always
        // share a hash.
        return Objects.hash(RecID, CO, BRANCH, JOBNO, TASKID);
    }
}
