package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Equality and hash use only CO and SIZECODE, which are public and mutable. Changing either while
 * the object sits in a hash set or map key makes it unfindable there.
 */
public class STKSizeMaster implements Serializable,Cloneable{

    public static final int SIZE_COUNT = 50;

    public STKSizeMaster() {
        CO = "";
        SIZECODE = "";
        DESCRIPTION = "";
        UOM = "";
        SIZES = newSizes();
    }

    public STKSizeMaster(String CO,String SIZECODE) {
        DESCRIPTION = "";
        UOM = "";
        SIZES = newSizes();
        this.CO = CO;
        this.SIZECODE = SIZECODE;
    }

    public int RecID;
    public String CO;
    public String SIZECODE;
    public String DESCRIPTION;
    public String UOM;
    public String[] SIZES;


    /**
     * @return New array with default '' fill
     */
    private static String[] newSizes() {
        final String[] a = new String[SIZE_COUNT];
        Arrays.fill(a, "");
        return a;
    }


    /**
     * Gets, if set, else return "" for unit=1..50
     * @param unit SIZEUNIT
     * @return SIZES[unit-1]
     */
    public String getSize(int unit)
    {
        final String[] a = SIZES;
        // Bounds follow the array actually held, which can differ from SIZE_COUNT because SIZES is
        // public.
        if (a == null || unit < 1 || unit > a.length)
            return "";

        final String s = a[unit-1];
        return s == null ? "" : s;
    }

    /**
     * Sets, if object and in range, else silently do nothing.
     * @param unit SIZEUNIT
     * @param value SIZEUNIT value
     */
    public void setSize(int unit, String value) {
        // The range is checked against SIZE_COUNT rather than the current array, so unit 3 always
        // writes SIZES[2].
        if (unit < 1 || unit > SIZE_COUNT)   return;

        // A null or wrong-length array is replaced by a fresh one, and any values it held are
        // discarded.
        if (SIZES == null || SIZES.length != SIZE_COUNT) {
            SIZES = newSizes();
        }
        SIZES[unit-1] = value == null ? "" : value;
    }


    /**
     * Clones the object with its own copy of SIZES,
     * or a default array if none is set.
     * @return STKSizeMaster object variable clone.
     */
    @Override
    public STKSizeMaster clone() {
        try {
            final STKSizeMaster cl = (STKSizeMaster) super.clone();
            // super.clone copies fields shallowly, so without a new array the clone and the
            // original would share one SIZES and a setSize on either would show in both.
            cl.SIZES = SIZES == null ?
                    newSizes() : SIZES.clone();
            return cl;
        } catch (CloneNotSupportedException ex) {
            // This is unreachable because the class implements Cloneable.
            throw new AssertionError();
        }   // Should never happen
    }

    /**
     * Calculate from CO and SIZECODE
     * @param o to be compared to this
     * @return true if CO and SIZECODE matches
     */
    @Override
    public boolean equals(Object o) {
        // Comparing with getClass means a subclass instance never equals a base instance. RecID,
        // DESCRIPTION, UOM and SIZES play no part in equality.
        if (o == null || getClass() != o.getClass())
            return false;

        final STKSizeMaster x = (STKSizeMaster) o;
        if (!Objects.equals(this.CO, x.CO))
            return false;

        return Objects.equals(this.SIZECODE, x.SIZECODE);
    }

    /**
     * Calculate from CO and SIZECODE
     * @return STKSizeMaster's hash code
     */
    @Override
    public int hashCode() { return Objects.hash(this.CO, this.SIZECODE); }
}
