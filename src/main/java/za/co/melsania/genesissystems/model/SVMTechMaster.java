/*
 * Serializable master record for one technician within a company and branch, with full and short
 * names, cellphone, email and a linked GENESISUSERCODE.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SVMTechMaster implements Serializable {

    public int RecID;

    public String CO = "";
    public String BRANCH = "";
    public String TECHCODE = "";
    public String TECHNAME= "";
    public String SHORTNAME= "";
    public String CELLPHONE= "";
    public String EMAILADDY= "";
    public String GENESISUSERCODE = "";
    public String DTO = "";
}
