package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * A general list row: a title, a description, sub-texts and two quantities.
 * Text starts as "" and numbers as 0.
 */
public class ComboItem implements Serializable {
    public String subtext1 = "";
    public String subtext2 = "";
    public String subtext3 = "";
    public String title = "";
    public String subtext4 = "";
    public String subtext5 = "";
    public String description = "";
    public String subtext6 = "";
    public String subtext7 = "";
    public double qty1;
    public double qty2;

    public ComboItem() {
    }

    /**
     * A row shown with its title; description holds the value behind it (a code, or "N/A").
     */
    public ComboItem(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
