/*
 * Serializable record linking a technician to a billing code, its stock and travel codes, a
 * travel-billable flag and a rate defaulting to zero, within a company and branch.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SVMTechBillCodes implements Serializable {

    public int RecID;

    public String CO = "";
    public String BRANCH = "";
    public String TECHCODE = "";
    public String BILLCODE = "";
    public String BILLCODENAME = "";
    public String STOCKCODE = "";
    public String TRAVELCODE = "";
    public String TRAVELBILLABLE = "";
    public double RATE = 0;
    public String DTO = "";
}
