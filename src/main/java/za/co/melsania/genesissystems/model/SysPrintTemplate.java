package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class SysPrintTemplate implements Serializable {

    public int RecID;
    public String BODY;
    public double CM_X;
    public double CM_Y;
    public String CODE;
    public String DENSITY;
    public String DESCRIPTION;
    public boolean IsSystem;
    public String TYPE;

    public SysPrintTemplate() {
        BODY = "";
        CODE = "";
        DENSITY = "";
        DESCRIPTION = "";
        TYPE = "";
    }

    public SysPrintTemplate(String CODE) {
        this();
        this.CODE = CODE;
    }

    /**
     * Equal when CODE match, so a list built from the database can be searched with a
     * key-only instance (indexOf, contains).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SysPrintTemplate)) return false;
        SysPrintTemplate other = (SysPrintTemplate) o;
        return Objects.equals(CODE, other.CODE);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CODE);
    }
}
