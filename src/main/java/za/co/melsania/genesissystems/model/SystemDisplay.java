/*
 * Serializable record describing a display by name, hardware id, orientation and type, plus a DTO
 * stamp.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SystemDisplay implements Serializable, Cloneable {

    public int recID;

    public String NAME = "";
    public String HARDWAREID = "";
    public String ORIENTATION = "";
    public String TYPE = "";
    public String DTO = "";
}
