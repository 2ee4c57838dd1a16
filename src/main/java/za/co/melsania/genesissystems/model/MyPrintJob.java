/*
 * Describes one print job: its id, type and status, a wait timeout and retry count, the body to
 * print, the target printer's connection settings, and three free parameters. Two jobs are equal
 * when JOB_ID, JOB_TYPE and PRINTER_TYPE all match. This lets hash-based collections hold at most
 * one entry per id, job type and printer type. clone returns a field-by-field copy typed as
 * MyPrintJob.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class MyPrintJob implements Serializable, Cloneable  {

    /**
     * Every field gets a non-null default, including RECID, which is set to 0 explicitly.
     */
    public MyPrintJob() {
        JOB_ID = "";
        CO = "";
        BRANCH = "";
        JOB_TYPE = "";
        JOB_STATUS = "";
        JOB_STATUS_MESSAGE = "";
        WAIT_TIMEOUT = 0;
        TRIES = 0;
        RECID = 0;
        PRINT_BODY = "";
        PRINTER_CODE = "";
        PRINTER_TYPE = "";
        PRINTER_HOST = "";
        PRINTER_PORT = "";
        PRINTER_MACID = "";
        // Product id, vendor id and baud rate are Strings here but ints in DevPeripheral. Copying
        // between the two therefore needs a conversion in each direction.
        PRINTER_PRODUCT_ID = "";
        PRINTER_VENDOR_ID = "";
        PRINTER_SERIAL_PATH = "";
        PRINTER_BAUD_RATE = "";
        DTO = "";
        PARAM1 = "";
        PARAM2 = "";
        PARAM3 = "";
    }

    public String JOB_ID;
    public String CO;
    public String BRANCH;
    public String JOB_TYPE;
    public String JOB_STATUS;
    public String JOB_STATUS_MESSAGE;
    public int WAIT_TIMEOUT;
    public int TRIES;
    public int RECID;
    public String PRINT_BODY;
    public String PRINTER_CODE;
    public String PRINTER_TYPE;
    public String PRINTER_HOST;
    public String PRINTER_PORT;
    public String PRINTER_MACID;
    public String PRINTER_PRODUCT_ID;
    public String PRINTER_VENDOR_ID;
    public String PRINTER_SERIAL_PATH;
    public String PRINTER_BAUD_RATE;
    public String DTO;
    public String PARAM1;
    public String PARAM2;
    public String PARAM3;

    /**
     * Status, body, printer address and retry count are ignored. A job whose status has changed
     * still equals its earlier copy.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        MyPrintJob that = (MyPrintJob) o;
        return Objects.equals(JOB_TYPE, that.JOB_TYPE) &&
                Objects.equals(PRINTER_TYPE, that.PRINTER_TYPE) &&
                Objects.equals(JOB_ID, that.JOB_ID);
    }

    /**
     * Hashes the same three fields that equals compares; Objects.hash accepts nulls. Changing one
     * of them while the job is in a HashSet strands the entry under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(JOB_ID, PRINTER_TYPE, JOB_TYPE);
    }

    /**
     * All fields are primitives or Strings, so the clone shares nothing mutable with the original.
     */
    @Override
    public MyPrintJob clone() {
        try {
            return (MyPrintJob) super.clone();
        } catch (CloneNotSupportedException e) {
            // Can't happen, this class implements Cloneable.
            throw new AssertionError();
        }
    }
}
