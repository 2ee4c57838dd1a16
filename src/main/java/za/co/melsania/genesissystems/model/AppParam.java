package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * One app setting as the settings screens edit it: name, value and how to edit it.
 * Text starts as "" and numbers as 0.
 */
public class AppParam implements Serializable {
    public String ParamValue = "";
    public String ParamName = "";
    public String FieldType = "";
    public String FieldDetails = "";
    public String IsSystem = "";
}
