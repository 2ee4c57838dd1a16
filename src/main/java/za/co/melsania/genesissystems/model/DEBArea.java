package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Row of the DEBArea table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class DEBArea implements Serializable {
    public String DESCRIPTION = "";
    public String AREA = "";
    public String CO = "";

    public DEBArea() {
    }

    public DEBArea(String CO, String AREA, String DESCRIPTION) {
        this.CO = CO;
        this.AREA = AREA;
        this.DESCRIPTION = DESCRIPTION;
    }

    /**
     * Areas are the same when CO and AREA match, so a spinner finds a stored area by its code
     * whatever its description.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DEBArea that = (DEBArea) o;
        return Objects.equals(CO, that.CO) &&
                Objects.equals(AREA, that.AREA);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CO, AREA);
    }
}
