package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class STKCategory0 implements Serializable {

    public String CO;
    public String Category0;
    public String Description;

    public STKCategory0() {
        CO = "";
        Category0 = "";
        Description = "";
    }

    public STKCategory0(String CO, String Category0) {
        this();
        this.CO = CO;
        this.Category0 = Category0;
    }

    public STKCategory0(String CO, String Category0, String Description) {
        this();
        this.CO = CO;
        this.Category0 = Category0;
        this.Description = Description;
    }

    /**
     * Equal when CO and Category0 match, so a list built from the database can be searched with a
     * key-only instance (indexOf, contains).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof STKCategory0)) return false;
        STKCategory0 other = (STKCategory0) o;
        return Objects.equals(CO, other.CO)
                && Objects.equals(Category0, other.Category0);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CO, Category0);
    }
}
