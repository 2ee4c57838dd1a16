package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class SysTender implements Serializable {

    public String ALLOWSUBTYPES;
    public String CO;
    public String CodeType;
    public int DisplaySeq;
    public String GLACNO;
    public String TENDERDESC;
    public String TENDERTYPE;
    public String TenderForm;

    public SysTender() {
        ALLOWSUBTYPES = "";
        CO = "";
        CodeType = "";
        GLACNO = "";
        TENDERDESC = "";
        TENDERTYPE = "";
        TenderForm = "";
    }

    public SysTender(String CO, String TENDERTYPE) {
        this();
        this.CO = CO;
        this.TENDERTYPE = TENDERTYPE;
    }

    public SysTender(String CO, String TENDERTYPE, String TENDERDESC) {
        this();
        this.CO = CO;
        this.TENDERTYPE = TENDERTYPE;
        this.TENDERDESC = TENDERDESC;
    }

    /**
     * Equal when CO and TENDERTYPE match, so a list built from the database can be searched with a
     * key-only instance (indexOf, contains).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SysTender)) return false;
        SysTender other = (SysTender) o;
        return Objects.equals(CO, other.CO)
                && Objects.equals(TENDERTYPE, other.TENDERTYPE);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CO, TENDERTYPE);
    }
}
