package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class STKDEPT implements Serializable {

    public String CO;
    public String DEPTCODE;
    public String Description;

    public STKDEPT() {
        CO = "";
        DEPTCODE = "";
        Description = "";
    }

    public STKDEPT(String CO, String DEPTCODE) {
        this();
        this.CO = CO;
        this.DEPTCODE = DEPTCODE;
    }

    public STKDEPT(String CO, String DEPTCODE, String Description) {
        this();
        this.CO = CO;
        this.DEPTCODE = DEPTCODE;
        this.Description = Description;
    }

    /**
     * Equal when CO and DEPTCODE match, so a list built from the database can be searched with a
     * key-only instance (indexOf, contains).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof STKDEPT)) return false;
        STKDEPT other = (STKDEPT) o;
        return Objects.equals(CO, other.CO)
                && Objects.equals(DEPTCODE, other.DEPTCODE);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CO, DEPTCODE);
    }
}
