package za.co.melsania.genesissystems.model;

import java.io.InputStream;
import java.io.Serializable;

/**
 * A file to upload with its type, extension and parameters, as WebRequests sends it.
 * Text starts as "" and numbers as 0.
 */
public class PostFileObject implements Serializable {
    public InputStream Data;
    public String FileType = "";
    public String Extension = "";
    public String Code = "";
    public String Param1 = "";
    public String Param2 = "";
    public String Param3 = "";
    public String Param4 = "";
    public String Param5 = "";
    public String Description = "";
    public String Title = "";
    public String CO = "";
    public String Branch = "";
    public String Param6 = "";
    public String Param7 = "";
    public String Param8 = "";
    public String Param9 = "";
    public String Param10 = "";
}
