package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class SysTax implements Serializable {

    public String taxCode;
    public String taxDesc;
    public double taxRate;

    public SysTax() {
        taxCode = "";
        taxDesc = "";
    }

    public SysTax(String taxCode) {
        this();
        this.taxCode = taxCode;
    }

    /**
     * Equal when taxCode match, so a list built from the database can be searched with a
     * key-only instance (indexOf, contains).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SysTax)) return false;
        SysTax other = (SysTax) o;
        return Objects.equals(taxCode, other.taxCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(taxCode);
    }
}
