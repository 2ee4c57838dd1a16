package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * A selectable item of a pick list (stock, variant or document), with its codes.
 * Text starts as "" and numbers as 0.
 */
public class CheckItem implements Serializable {
    public String TXTP = "";
    public String STOCKCODE = "";
    public String SPLITCODE = "";
    public String LINKCODE = "";
    public String NAME = "";
    public String ACCOUNT = "";
    public String DOCNO = "";
    public String VARIANTCODE = "";
}
