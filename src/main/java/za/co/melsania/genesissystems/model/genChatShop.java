package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A GenChat shop, known by its Code.
 * Text starts as "" and numbers as 0.
 */
public class genChatShop implements Serializable {
    public String Name = "";
    public String Code = "";

    public genChatShop() {
    }

    public genChatShop(String Code) {
        this.Code = Code;
    }

    /**
     * Shops are the same when their Code matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        genChatShop that = (genChatShop) o;
        return Objects.equals(Code, that.Code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(Code);
    }
}
