package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * A note of the app (release or user note) as the note list and dialogs show it.
 * Text starts as "" and numbers as 0.
 */
public class AppNote implements Serializable {
    public String APPID = "";
    public String VERSION = "";
    public String NOTES = "";
    public String STATUS = "";
    public String TYPE = "";
}
