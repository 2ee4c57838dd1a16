package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class VIPCategory implements Serializable {

    public int RecID;
    public String CO;
    public String DTODate;
    public String DTOMacID;
    public String DTOTime;
    public String DTOUser;
    public String Description;
    public String VIPCatCode;

    public VIPCategory() {
        CO = "";
        DTODate = "";
        DTOMacID = "";
        DTOTime = "";
        DTOUser = "";
        Description = "";
        VIPCatCode = "";
    }

    public VIPCategory(String CO, String VIPCatCode, String Description) {
        this();
        this.CO = CO;
        this.VIPCatCode = VIPCatCode;
        this.Description = Description;
    }

    /**
     * Equal when CO and VIPCatCode match, so a list built from the database can be searched with a
     * key-only instance (indexOf, contains).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VIPCategory)) return false;
        VIPCategory other = (VIPCategory) o;
        return Objects.equals(CO, other.CO)
                && Objects.equals(VIPCatCode, other.VIPCatCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CO, VIPCatCode);
    }
}
