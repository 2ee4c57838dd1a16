package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * A common system parameter as the parameter screens and the sync read it.
 * Text starts as "" and numbers as 0.
 */
public class CommonSysParams implements Serializable {
    public String FIELDTYPE = "";
    public String SQLSTRING = "";
    public String RUNSQL = "";
    public String PARMNAME = "";
}
