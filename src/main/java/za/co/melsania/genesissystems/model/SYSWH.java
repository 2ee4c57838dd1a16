package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class SYSWH implements Serializable {

    public String ADDRESS1;
    public String ADDRESS2;
    public String ADDRESS3;
    public String ADDRESS4;
    public String Branch;
    public String CO;
    public String FAX;
    public String POSTCODE;
    public String TELEPHONE;
    public String WH;
    public String WHNAME;

    public SYSWH() {
        ADDRESS1 = "";
        ADDRESS2 = "";
        ADDRESS3 = "";
        ADDRESS4 = "";
        Branch = "";
        CO = "";
        FAX = "";
        POSTCODE = "";
        TELEPHONE = "";
        WH = "";
        WHNAME = "";
    }

    public SYSWH(String WH, String WHNAME) {
        this();
        this.WH = WH;
        this.WHNAME = WHNAME;
    }

    /**
     * Equal when WH match, so a list built from the database can be searched with a
     * key-only instance (indexOf, contains).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SYSWH)) return false;
        SYSWH other = (SYSWH) o;
        return Objects.equals(WH, other.WH);
    }

    @Override
    public int hashCode() {
        return Objects.hash(WH);
    }
}
