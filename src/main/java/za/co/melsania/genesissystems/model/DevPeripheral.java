/*
 * Describes one attached device by its code, name, connection type and connection settings
 * (host/port, MAC id, USB product and vendor ids, serial path and baud rate). Equality and hashing
 * depend on DEVICE_CODE alone, so a set keeps at most one entry per code. clone returns a
 * field-by-field copy typed as DevPeripheral.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class DevPeripheral implements Serializable, Cloneable {

    /**
     * DEVICE_TYPE is not set here; it gets "" from its field initializer. recID and SEQ keep the
     * default 0.
     */
    public DevPeripheral() {
        DEVICE_CODE = "";
        DEVICE_NAME = "";
        COM_TYPE = "";
        DEVICE_HOST = "";
        DEVICE_PORT = "";
        DEVICE_MACID = "";
        DEVICE_PRODUCT_ID = 0;
        DEVICE_VENDOR_ID = 0;
        DEVICE_SERIAL_PATH = "";
        DEVICE_BAUD_RATE = 0;
    }

    /**
     * Sets every connection field to an empty or zero value, then stores the given code and name
     * as passed; a null argument stays null.
     */
    public DevPeripheral(String DEVICECODE, String DEVICENAME) {
        COM_TYPE = "";
        DEVICE_HOST = "";
        DEVICE_PORT = "";
        DEVICE_MACID = "";
        DEVICE_PRODUCT_ID = 0;
        DEVICE_VENDOR_ID = 0;
        DEVICE_SERIAL_PATH = "";
        DEVICE_BAUD_RATE = 0;

        DEVICE_CODE = DEVICECODE;
        DEVICE_NAME = DEVICENAME;
    }

    public int recID;
    public String DEVICE_TYPE = "";
    public String DEVICE_CODE;
    public String DEVICE_NAME;
    public String COM_TYPE;
    public String DEVICE_HOST;
    public String DEVICE_PORT;
    public String DEVICE_MACID;
    public int DEVICE_PRODUCT_ID;
    public int DEVICE_VENDOR_ID;
    public String DEVICE_SERIAL_PATH;
    public int DEVICE_BAUD_RATE;
    public int SEQ;

    /**
     * Only DEVICE_CODE is compared. Two peripherals with the same code but different host, port or
     * name are equal. Two peripherals whose codes are both null are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        DevPeripheral that = (DevPeripheral) o;
        return Objects.equals(DEVICE_CODE, that.DEVICE_CODE);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(DEVICE_CODE);
    }

    /**
     * Every field is a primitive or a String, so the copy can be edited freely. The catch branch
     * only turns the checked exception into an AssertionError.
     */
    @Override
    public DevPeripheral clone() {
        try {
            return (DevPeripheral) super.clone();
        } catch (CloneNotSupportedException e) {
            // Can't happen, this class implements Cloneable.
            throw new AssertionError();
        }
    }
}
