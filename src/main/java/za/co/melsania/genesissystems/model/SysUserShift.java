/*
 * Serializable record of one user's shift for a customer number within a company and branch, with
 * start and end dates and times kept as separate text fields.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SysUserShift implements Serializable {

    public int recID;

    public String USERCODE = "";
    public String CUSTOMER_NUM = "";
    public String CO = "";
    public String BRANCH = "";
    public String SHIFTDATE_START = "";
    public String SHIFTDATE_END = "";
    public String SHIFTTIME_START = "";
    public String SHIFTTIME_END = "";
    public String DTO = "";
}
