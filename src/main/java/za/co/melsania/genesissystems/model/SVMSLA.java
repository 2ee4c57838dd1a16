/*
 * Serializable record assigning an SLA code to a customer account within a company and branch.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SVMSLA implements Serializable {

    public int RecID;

    public String CO = "";
    public String BRANCH = "";
    public String ACCOUNT = "";
    public String SLACODE = "";
    public String DTO = "";
}
