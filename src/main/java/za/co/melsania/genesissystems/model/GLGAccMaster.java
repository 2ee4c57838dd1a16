package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the GLGAccMaster table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class GLGAccMaster implements Serializable {
    public int recID;
    public String CO = "";
    public String AccType = "";
    public String GLCategory = "";
    public String Description = "";
    public int GLAccNo;
    public String AllowJnls = "";
    public String AllowVAT = "";
    public String VATCode = "";
    public String ControlAcc = "";
    public String GroupDescription = "";
    public String SERVER_UPDATE_DTO = "";

    public GLGAccMaster() {
    }

    public GLGAccMaster(String CO, int GLAccNo, String Description) {
        this.CO = CO;
        this.GLAccNo = GLAccNo;
        this.Description = Description;
    }
}
