package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class STKCategory1 implements Serializable {

    public String CO;
    public String Category0;
    public String Category1;
    public String Description;

    public STKCategory1() {
        CO = "";
        Category0 = "";
        Category1 = "";
        Description = "";
    }

    public STKCategory1(String CO, String Category0, String Category1) {
        this();
        this.CO = CO;
        this.Category0 = Category0;
        this.Category1 = Category1;
    }

    /**
     * Equal when CO and Category0 and Category1 match, so a list built from the database can be searched with a
     * key-only instance (indexOf, contains).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof STKCategory1)) return false;
        STKCategory1 other = (STKCategory1) o;
        return Objects.equals(CO, other.CO)
                && Objects.equals(Category0, other.Category0)
                && Objects.equals(Category1, other.Category1);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CO, Category0, Category1);
    }
}
