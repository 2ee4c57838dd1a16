/*
 * Serializable master record mapping a line-of-business code to its description within a company.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SVMLineOfBusMst implements Serializable {

    public int RecID;

    public String CO = "";
    public String BUSLINECODE = "";
    public String DESCRIPTION = "";
    public String DTO = "";
}
