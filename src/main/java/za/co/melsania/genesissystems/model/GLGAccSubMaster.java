package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the GLGAccSubMaster table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class GLGAccSubMaster implements Serializable {
    public int recID;
    public String CO = "";
    public String Description = "";
    public int GLAccNo;
    public int GLSubAccNo;
    public String SERVER_UPDATE_DTO = "";
}
