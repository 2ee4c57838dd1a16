package za.co.melsania.genesissystems.control.printers.ap80.format;

/**
 * Print style for the AP80 printer view: line spacing in dots and the typeface id of
 * FormatTypefaceHelper (NORMAL, BOLD or SERIF).
 */
public class PrinterAttributes {
    private int linespace = 0;
    private int typeface = FormatTypefaceHelper.NORMAL;

    public void setLinespace(int linespace) {
        this.linespace = linespace;
    }

    public void setTypeface(int typeface) {
        this.typeface = typeface;
    }
}
