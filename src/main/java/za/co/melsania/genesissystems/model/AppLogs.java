package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * One log file entry as the log list shows it.
 * Text starts as "" and numbers as 0.
 */
public class AppLogs implements Serializable {
    public String SUMMARY = "";
    public String TITLE = "";
    public String CREATED_DTO = "";
}
