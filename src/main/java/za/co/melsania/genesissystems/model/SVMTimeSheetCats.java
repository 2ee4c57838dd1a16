/*
 * Serializable master record mapping a timesheet category code to its description and to a
 * line-of-business code within a company.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SVMTimeSheetCats implements Serializable {

    public int RecID;

    public String CO = "";
    public String CATCODE = "";
    public String DESCRIPTION = "";
    public String BUSLINECODE = "";
    public String DTO = "";
}
