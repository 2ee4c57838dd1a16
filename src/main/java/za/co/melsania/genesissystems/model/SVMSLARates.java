/*
 * Serializable record of an account's SLA allowance per bill group: hours and trips with their
 * rates, plus TOT_HOURS and TOT_TRIPS totals.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SVMSLARates implements Serializable {

    public int RecID;

    public String CO = "";
    public String BRANCH = "";
    public String ACCOUNT = "";
    public String NAME = "";
    public String BILLGROUP = "";
    public double HOURS = 0;
    public double RATE = 0;
    /**
     * Trip counts are whole numbers, while hours are doubles and can hold fractions.
     */
    public int TRIPS = 0;
    public double TRIPRATE = 0;
    public double TOT_HOURS = 0;
    public int TOT_TRIPS = 0;

    public String DTO = "";
}
