package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class TemplateStore implements Serializable {

    public String AllowCash;
    public String AllowCreditCard;
    public String AllowTender1;
    public String AllowTender2;
    public String AllowTender3;
    public String AllowTender4;
    public String AllowVoucher;
    public String CO;
    public String Code;
    public String EditTenderTypes;
    public double FEE;
    public String ImportStock;
    public int MaxCreditors;
    public int MaxDebtors;
    public int MaxStock;
    public int MaxUsers;
    public String Name;
    public String OwnerUsergroup;
    public String Tender1Type;
    public String Tender2Type;
    public String Tender3Type;
    public String Tender4Type;

    public TemplateStore() {
        AllowCash = "";
        AllowCreditCard = "";
        AllowTender1 = "";
        AllowTender2 = "";
        AllowTender3 = "";
        AllowTender4 = "";
        AllowVoucher = "";
        CO = "";
        Code = "";
        EditTenderTypes = "";
        ImportStock = "";
        Name = "";
        OwnerUsergroup = "";
        Tender1Type = "";
        Tender2Type = "";
        Tender3Type = "";
        Tender4Type = "";
    }

    public TemplateStore(String CO, String Code, String Name) {
        this();
        this.CO = CO;
        this.Code = Code;
        this.Name = Name;
    }
}
