package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Row of the POSVIPProgress table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class POSVIPProgress implements Serializable {
    public int RecID;
    public String CO = "";
    public String Code = "";
    public String Description = "";
    public int SeqNo;
    public int Level;
    public int MaxLevel;
    public String DTODate = "";
    public String DTOTime = "";
    public String DTOUser = "";
    public String DTOMacID = "";

    public POSVIPProgress() {
    }

    public POSVIPProgress(String CO, String Code, String Description) {
        this.CO = CO;
        this.Code = Code;
        this.Description = Description;
    }

    /**
     * Levels are the same when CO and Code match, so a spinner finds a level by its code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        POSVIPProgress that = (POSVIPProgress) o;
        return Objects.equals(CO, that.CO) &&
                Objects.equals(Code, that.Code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CO, Code);
    }
}
