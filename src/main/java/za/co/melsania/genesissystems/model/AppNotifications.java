package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * One notification as the notification list shows it.
 * Text starts as "" and numbers as 0.
 */
public class AppNotifications implements Serializable {
    public String SUMMARY = "";
    public String TITLE = "";
    public String CREATED_DTO = "";
}
