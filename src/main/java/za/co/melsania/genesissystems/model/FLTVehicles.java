/*
 * Holds one fleet vehicle's record, covering registration, make, model, engine details, fuel,
 * tracking and toll tags, insurance, maintenance plan, finance, service history and audit stamps.
 * Dates and Year are kept as Strings, while capacities, periods and kilometre readings are ints
 * and money values are doubles. There is no equals override, so two instances are equal only if
 * they are the same object.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class FLTVehicles implements Serializable {

    /**
     * Every field except RecID gets an empty or zero default, so a new instance has no null
     * Strings. RecID keeps the Java default of 0.
     */
    public FLTVehicles() {
        CO = "";
        RegisterNo = "";
        LicenseNo = "";
        Description = "";
        VehicleType = "";
        Make = "";
        Model = "";
        Year = "";
        VINNo = "";
        EngineNo = "";
        FuelType = "";
        FuelCapacity = 0;
        TransType = "";
        Tonnage = 0;
        TrackingID = "";
        TollTagID = "";
        LicenseRenewal = "";
        CostCenter = "";
        AssetValue = 0;
        AssetValueDate = "";
        InsuredBy = "";
        InsuredPolNo = "";
        InsurePolRenewal = "";
        InsureValue = 0;
        MaintPlanBy = "";
        MaintPlanNo = "";
        MaintPlanExpDate = "";
        FinanceBy = "";
        FinanceNo = "";
        FinancePeriod = 0;
        ServiceIntervals = 0;
        LastServiceDate = "";
        LastServiceKM = 0;
        LastKM = 0;
        Status = "";
        DTODATE = "";
        DTOTIME = "";
        DTOMACID = "";
        DTOUSER = "";
    }

    public int RecID;
    public String CO;
    public String RegisterNo;
    public String LicenseNo;
    public String Description;
    public String VehicleType;
    public String Make;
    public String Model;
    /**
     * Year is a String, so any sorting or range check on it compares text rather than numbers.
     */
    public String Year;
    public String VINNo;
    public String EngineNo;
    public String FuelType;
    public int FuelCapacity;
    public String TransType;
    public double Tonnage;
    public String TrackingID;
    public String TollTagID;
    public String LicenseRenewal;
    public String CostCenter;
    public double AssetValue;
    public String AssetValueDate;
    public String InsuredBy;
    public String InsuredPolNo;
    public String InsurePolRenewal;
    public double InsureValue;
    public String MaintPlanBy;
    public String MaintPlanNo;
    public String MaintPlanExpDate;
    public String FinanceBy;
    public String FinanceNo;
    /**
     * FinancePeriod and ServiceIntervals are plain ints with no unit enforced here. Any unit they
     * carry comes from whatever code fills them.
     */
    public int FinancePeriod;
    public int ServiceIntervals;
    public String LastServiceDate;
    /**
     * The kilometre readings are int, so a fractional reading is cut off when assigned from a
     * double with a cast.
     */
    public int LastServiceKM;
    public int LastKM;
    public String Status;
    public String DTODATE;
    public String DTOTIME;
    public String DTOMACID;
    public String DTOUSER;
}
