package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class STKBrand implements Serializable {

    public String BrandID;
    public String BrandName;
    public String CO;

    public STKBrand() {
        BrandID = "";
        BrandName = "";
        CO = "";
    }

    public STKBrand(String CO, String BrandID) {
        this();
        this.CO = CO;
        this.BrandID = BrandID;
    }

    public STKBrand(String CO, String BrandID, String BrandName) {
        this();
        this.CO = CO;
        this.BrandID = BrandID;
        this.BrandName = BrandName;
    }

    /**
     * Equal when CO and BrandID match, so a list built from the database can be searched with a
     * key-only instance (indexOf, contains).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof STKBrand)) return false;
        STKBrand other = (STKBrand) o;
        return Objects.equals(CO, other.CO)
                && Objects.equals(BrandID, other.BrandID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CO, BrandID);
    }
}
