/*
 * Holds one display's record: name, hardware id, device id, orientation and a token with its
 * timestamp string. Strings default to "" and ints to 0. There is no equals override, so two
 * instances are equal only if they are the same object.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class DisplayDeckDisplay implements Serializable, Cloneable {

    public DisplayDeckDisplay() {
    }

    public int recID;
    public String NAME = "";
    public String HARDWAREID = "";
    public int DEVICEID;
    public String ORIENTATION = "";
    public String TOKEN = "";
    public String TOKEN_DTO = "";

}
