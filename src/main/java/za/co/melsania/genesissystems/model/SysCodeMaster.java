package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class SysCodeMaster implements Serializable {

    public String ALLOWVAT;
    public String CO;
    public String CODE;
    public String DESCRIPTION;
    public String GLAccNo;
    public String GLSUBACCNO;
    public String CODETYPE;

    public SysCodeMaster() {
        ALLOWVAT = "";
        CO = "";
        CODE = "";
        DESCRIPTION = "";
        GLAccNo = "";
        GLSUBACCNO = "";
        CODETYPE = "";
    }

    public SysCodeMaster(String CO, String CODETYPE, String CODE) {
        this();
        this.CO = CO;
        this.CODETYPE = CODETYPE;
        this.CODE = CODE;
    }

    /**
     * Equal when CO and CODETYPE and CODE match, so a list built from the database can be searched with a
     * key-only instance (indexOf, contains).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SysCodeMaster)) return false;
        SysCodeMaster other = (SysCodeMaster) o;
        return Objects.equals(CO, other.CO)
                && Objects.equals(CODETYPE, other.CODETYPE)
                && Objects.equals(CODE, other.CODE);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CO, CODETYPE, CODE);
    }
}
