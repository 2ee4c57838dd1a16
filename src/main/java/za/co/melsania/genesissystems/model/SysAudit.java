/*
 * Serializable audit record of one field change: the module, form, account and stock item touched,
 * the field's name and description, and its old and new values both as text and as numbers, with
 * DTO stamps and an Uploaded marker.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SysAudit implements Serializable {

    public int recID;
    public String CO = "";
    public String BRANCH = "";
    public String ModCode = "";
    public String FormCode = "";
    public String Account = "";
    public String StockCode = "";
    public String LinkCode = "";
    public String Description1 = "";
    public String FieldName = "";
    public String FieldDesc = "";
    public String OldText = "";
    public String NewText = "";
    public double OldValue = 0;
    public double NewValue = 0;
    public String DTODate = "";
    public String DTOTime = "";
    public String DTOUser = "";
    public String DTOMacID = "";
    public String Uploaded = "";
}
