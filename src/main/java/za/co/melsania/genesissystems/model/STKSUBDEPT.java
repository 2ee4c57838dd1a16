package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class STKSUBDEPT implements Serializable {

    public String CO;
    public String SUBDEPT;
    public String DEPTCODE;
    public String Description;

    public STKSUBDEPT() {
        CO = "";
        SUBDEPT = "";
        DEPTCODE = "";
        Description = "";
    }

    public STKSUBDEPT(String CO, String DEPTCODE, String SUBDEPT) {
        this();
        this.CO = CO;
        this.DEPTCODE = DEPTCODE;
        this.SUBDEPT = SUBDEPT;
    }

    /**
     * Equal when CO and DEPTCODE and SUBDEPT match, so a list built from the database can be searched with a
     * key-only instance (indexOf, contains).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof STKSUBDEPT)) return false;
        STKSUBDEPT other = (STKSUBDEPT) o;
        return Objects.equals(CO, other.CO)
                && Objects.equals(DEPTCODE, other.DEPTCODE)
                && Objects.equals(SUBDEPT, other.SUBDEPT);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CO, DEPTCODE, SUBDEPT);
    }
}
