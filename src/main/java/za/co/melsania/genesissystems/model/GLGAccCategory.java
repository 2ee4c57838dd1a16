package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the GLGAccCategory table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class GLGAccCategory implements Serializable {
    public int recID;
    public String CO = "";
    public String AccType = "";
    public String GLCategory = "";
    public String Description = "";
    public int DisplaySeq;
    public int FromAccount;
    public int ToAccount;
    public String SERVER_UPDATE_DTO = "";

    public GLGAccCategory() {
    }

    public GLGAccCategory(String CO, String GLCategory, String Description) {
        this.CO = CO;
        this.GLCategory = GLCategory;
        this.Description = Description;
    }
}
