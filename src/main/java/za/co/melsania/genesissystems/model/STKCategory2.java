package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class STKCategory2 implements Serializable {

    public String CO;
    public String Category1;
    public String Category2;
    public String Description;

    public STKCategory2() {
        CO = "";
        Category1 = "";
        Category2 = "";
        Description = "";
    }

    public STKCategory2(String CO, String Category1, String Category2) {
        this();
        this.CO = CO;
        this.Category1 = Category1;
        this.Category2 = Category2;
    }

    /**
     * Equal when CO and Category1 and Category2 match, so a list built from the database can be searched with a
     * key-only instance (indexOf, contains).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof STKCategory2)) return false;
        STKCategory2 other = (STKCategory2) o;
        return Objects.equals(CO, other.CO)
                && Objects.equals(Category1, other.Category1)
                && Objects.equals(Category2, other.Category2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CO, Category1, Category2);
    }
}
