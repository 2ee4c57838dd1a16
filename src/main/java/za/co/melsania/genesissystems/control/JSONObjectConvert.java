package za.co.melsania.genesissystems.control;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

import za.co.melsania.genesissystems.model.CRDContact;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DEBArea;
import za.co.melsania.genesissystems.model.DEBContact;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBMstAddresses;
import za.co.melsania.genesissystems.model.DEBPreAuth;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DOCImports;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.FLTVehicles;
import za.co.melsania.genesissystems.model.GLGAccCategory;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.GLGAccSubMaster;
import za.co.melsania.genesissystems.model.GLGAccTxans;
import za.co.melsania.genesissystems.model.GLGBankMaster;
import za.co.melsania.genesissystems.model.GLGTxTpLinks;
import za.co.melsania.genesissystems.model.POSCashier;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.POSVIPProgress;
import za.co.melsania.genesissystems.model.POSVIPProgressSub;
import za.co.melsania.genesissystems.model.POSVIPRewardDet;
import za.co.melsania.genesissystems.model.POSVIPRewardHdr;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.model.STKAdjReason;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKAltSuppliers;
import za.co.melsania.genesissystems.model.STKBrand;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCageItems;
import za.co.melsania.genesissystems.model.STKCageMst;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKCategory1;
import za.co.melsania.genesissystems.model.STKCategory2;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKGLOG;
import za.co.melsania.genesissystems.model.STKGRVDAvgCosts;
import za.co.melsania.genesissystems.model.STKGRVDDISC;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMstSize;
import za.co.melsania.genesissystems.model.STKMstSplitCode;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.model.STKSUBDEPT;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.STKVARIANT;
import za.co.melsania.genesissystems.model.SVMLineOfBusMst;
import za.co.melsania.genesissystems.model.SVMProjectMst;
import za.co.melsania.genesissystems.model.SVMTechBillCodes;
import za.co.melsania.genesissystems.model.SVMTechMaster;
import za.co.melsania.genesissystems.model.SVMTimeSheetCats;
import za.co.melsania.genesissystems.model.SYSBRSHARE;
import za.co.melsania.genesissystems.model.SYSCRDPAYMTHD;
import za.co.melsania.genesissystems.model.SYSDIARY;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.ServerTrigger;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.model.SysCompany;
import za.co.melsania.genesissystems.model.SysModule;
import za.co.melsania.genesissystems.model.SysNumbers;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysTax;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.SysTillReg;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.model.TempSerials;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.model.VIPCategory;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.model.VIPTxan;
import za.co.melsania.genesissystems.model.genchat_CHATS;

/**
 * Turns one row of a server reply (a JSON object) into a model. Each model field is read from the
 * key of the same name, which is also its table column; keys are matched exactly first and then
 * without regard to case, because the server's queries name columns in upper case ([GLACCNO])
 * where the models keep mixed case (GLAccNo). A key that is missing or null leaves the field at
 * the value the model's constructor gave it; a number sent as text is parsed, and text that is no
 * number leaves the field as it was.
 */
public class JSONObjectConvert {

    private JSONObjectConvert() {
    }

    // ---------------------------------------------------------------- Gson readers

    private static JsonElement find(JsonObject json, String key) {
        JsonElement e = json.get(key);
        if (e == null) {
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(key)) {
                    e = entry.getValue();
                    break;
                }
            }
        }
        return (e == null || e.isJsonNull()) ? null : e;
    }

    private static String text(JsonObject json, String key) {
        JsonElement e = find(json, key);
        if (e == null) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String getString(JsonObject json, String key, String def) {
        String s = text(json, key);
        return s == null ? def : s;
    }

    private static double getDouble(JsonObject json, String key, double def) {
        return toDouble(text(json, key), def);
    }

    private static float getFloat(JsonObject json, String key, float def) {
        return (float) toDouble(text(json, key), def);
    }

    private static int getInt(JsonObject json, String key, int def) {
        return (int) toLong(text(json, key), def);
    }

    private static long getLong(JsonObject json, String key, long def) {
        return toLong(text(json, key), def);
    }

    private static boolean getBoolean(JsonObject json, String key, boolean def) {
        return toBoolean(text(json, key), def);
    }

    // ---------------------------------------------------------------- org.json readers

    private static Object find(JSONObject json, String key) {
        Object o = json.opt(key);
        if (o == null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                if (k.equalsIgnoreCase(key)) {
                    o = json.opt(k);
                    break;
                }
            }
        }
        return (o == null || o == JSONObject.NULL) ? null : o;
    }

    private static String text(JSONObject json, String key) {
        Object o = find(json, key);
        return o == null ? null : o.toString();
    }

    private static String getString(JSONObject json, String key, String def) {
        String s = text(json, key);
        return s == null ? def : s;
    }

    private static long getLong(JSONObject json, String key, long def) {
        return toLong(text(json, key), def);
    }

    private static boolean getBoolean(JSONObject json, String key, boolean def) {
        return toBoolean(text(json, key), def);
    }

    // ---------------------------------------------------------------- text to value

    private static double toDouble(String s, double def) {
        if (s == null || s.trim().isEmpty()) return def;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Whole numbers as sent; "12.0" (a decimal column) is cut to 12. */
    private static long toLong(String s, long def) {
        if (s == null || s.trim().isEmpty()) return def;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    /** true, 1, Y and YES (any case) are true; other text is false. */
    private static boolean toBoolean(String s, boolean def) {
        if (s == null || s.trim().isEmpty()) return def;
        String v = s.trim();
        return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("YES");
    }

    public static STKAltBarcode JSON2ALTBARCDOE(JsonObject json) {
        STKAltBarcode obj = new STKAltBarcode();
        obj.RECID = getInt(json, "RECID", obj.RECID);
        obj.BARCODE = getString(json, "BARCODE", obj.BARCODE);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CO = getString(json, "CO", obj.CO);
        obj.DESCRIPTION1 = getString(json, "DESCRIPTION1", obj.DESCRIPTION1);
        obj.LINKCODE = getString(json, "LINKCODE", obj.LINKCODE);
        obj.STOCKCODE = getString(json, "STOCKCODE", obj.STOCKCODE);
        return obj;
    }

    public static STKAltStockCode JSON2ALTCDOE(JsonObject json) {
        STKAltStockCode obj = new STKAltStockCode();
        obj.RECID = getInt(json, "RECID", obj.RECID);
        obj.ALTCODE = getString(json, "ALTCODE", obj.ALTCODE);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CO = getString(json, "CO", obj.CO);
        obj.DESCRIPTION1 = getString(json, "DESCRIPTION1", obj.DESCRIPTION1);
        obj.LINKCODE = getString(json, "LINKCODE", obj.LINKCODE);
        obj.STOCKCODE = getString(json, "STOCKCODE", obj.STOCKCODE);
        return obj;
    }

    public static STKAltSuppliers JSON2ALTSUPPLIER(JsonObject json) {
        STKAltSuppliers obj = new STKAltSuppliers();
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CO = getString(json, "CO", obj.CO);
        obj.SUPPCODE = getString(json, "SUPPCODE", obj.SUPPCODE);
        return obj;
    }

    public static SysBranch JSON2BRANCH(JsonObject json) {
        SysBranch obj = new SysBranch();
        obj.BRBusAddress1 = getString(json, "BRBusAddress1", obj.BRBusAddress1);
        obj.BRBusAddress2 = getString(json, "BRBusAddress2", obj.BRBusAddress2);
        obj.BRBusAddress3 = getString(json, "BRBusAddress3", obj.BRBusAddress3);
        obj.BRBusAddress4 = getString(json, "BRBusAddress4", obj.BRBusAddress4);
        obj.BREmail = getString(json, "BREmail", obj.BREmail);
        obj.BRFax = getString(json, "BRFax", obj.BRFax);
        obj.BRName = getString(json, "BRName", obj.BRName);
        obj.BRPostAddress1 = getString(json, "BRPostAddress1", obj.BRPostAddress1);
        obj.BRPostAddress2 = getString(json, "BRPostAddress2", obj.BRPostAddress2);
        obj.BRPostAddress3 = getString(json, "BRPostAddress3", obj.BRPostAddress3);
        obj.BRPostAddress4 = getString(json, "BRPostAddress4", obj.BRPostAddress4);
        obj.BRRegNo = getString(json, "BRRegNo", obj.BRRegNo);
        obj.BRTel = getString(json, "BRTel", obj.BRTel);
        obj.BRVATNo = getString(json, "BRVATNo", obj.BRVATNo);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.BranchCategory = getString(json, "BranchCategory", obj.BranchCategory);
        obj.CO = getString(json, "CO", obj.CO);
        obj.GENCHATCO = getString(json, "GENCHATCO", obj.GENCHATCO);
        obj.Latitude = getString(json, "Latitude", obj.Latitude);
        obj.Longitude = getString(json, "Longitude", obj.Longitude);
        obj.ShortName = getString(json, "ShortName", obj.ShortName);
        return obj;
    }

    public static SysCardDevice JSON2CARDDEVICE(JsonObject json) {
        SysCardDevice obj = new SysCardDevice();
        obj.BANKNAME = getString(json, "BANKNAME", obj.BANKNAME);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CO = getString(json, "CO", obj.CO);
        obj.DEFAULTMACID = getString(json, "DEFAULTMACID", obj.DEFAULTMACID);
        obj.DEVICEID = getString(json, "DEVICEID", obj.DEVICEID);
        obj.HOSTADDRESS = getString(json, "HOSTADDRESS", obj.HOSTADDRESS);
        obj.ISSUER = getString(json, "ISSUER", obj.ISSUER);
        obj.SERIALNO = getString(json, "SERIALNO", obj.SERIALNO);
        return obj;
    }

    /**
     * One terminal of the AddPay (PayCloud) terminal list. The terminal is known there by
     * its serial, "terminal_sn" (the key the order requests send it under), which becomes
     * DEVICEID and SERIALNO; ISSUER is ADDPAY, the issuer the pay screen picks these devices by.
     * The caller fills CO, BRANCH and DEFAULTMACID.
     */
    public static SysCardDevice JSON2CARDDEVICE_PAYCLOUD(JSONObject json) {
        SysCardDevice obj = new SysCardDevice();
        obj.DEVICEID = getString(json, "terminal_sn", obj.DEVICEID);
        obj.SERIALNO = obj.DEVICEID;
        obj.ISSUER = "ADDPAY";
        obj.BANKNAME = "AddPay";
        return obj;
    }

    /**
     * One terminal of the Shop2Shop terminal list. Its id, "terminalid" (the key the
     * card requests send it under), becomes DEVICEID; ISSUER is SHOP2SHOP, the issuer the pay
     * screen picks these devices by. The caller fills CO, BRANCH and DEFAULTMACID.
     */
    public static SysCardDevice JSON2CARDDEVICE_S2S(JsonObject json) {
        SysCardDevice obj = new SysCardDevice();
        obj.DEVICEID = getString(json, "terminalid", obj.DEVICEID);
        obj.SERIALNO = getString(json, "SERIALNO", obj.DEVICEID);
        obj.ISSUER = "SHOP2SHOP";
        obj.BANKNAME = "Shop2Shop";
        return obj;
    }

    public static POSCashier JSON2CASHIER(JsonObject json) {
        POSCashier obj = new POSCashier();
        obj.EMPLNAME = getString(json, "EMPLNAME", obj.EMPLNAME);
        obj.EMPLNO = getString(json, "EMPLNO", obj.EMPLNO);
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.DEFUSERGROUP = getString(json, "DEFUSERGROUP", obj.DEFUSERGROUP);
        obj.STATUS = getString(json, "STATUS", obj.STATUS);
        obj.RECID = getInt(json, "RECID", obj.RECID);
        return obj;
    }

    public static SysCodeMaster JSON2CODEMASTER(JsonObject json) {
        SysCodeMaster obj = new SysCodeMaster();
        obj.ALLOWVAT = getString(json, "ALLOWVAT", obj.ALLOWVAT);
        obj.CO = getString(json, "CO", obj.CO);
        obj.CODE = getString(json, "CODE", obj.CODE);
        obj.DESCRIPTION = getString(json, "DESCRIPTION", obj.DESCRIPTION);
        obj.GLAccNo = getString(json, "GLAccNo", obj.GLAccNo);
        obj.GLSUBACCNO = getString(json, "GLSUBACCNO", obj.GLSUBACCNO);
        obj.CODETYPE = getString(json, "CODETYPE", obj.CODETYPE);
        return obj;
    }

    public static SysCompany JSON2COMPANY(JsonObject json) {
        SysCompany obj = new SysCompany();
        obj.CO = getString(json, "CO", obj.CO);
        obj.CONAME = getString(json, "CONAME", obj.CONAME);
        return obj;
    }

    public static CRDContact JSON2CRDCONTACT(JsonObject json) {
        CRDContact obj = new CRDContact();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.Account = getString(json, "Account", obj.Account);
        obj.CONTACTNAME = getString(json, "CONTACTNAME", obj.CONTACTNAME);
        obj.DESIGNATION = getString(json, "DESIGNATION", obj.DESIGNATION);
        obj.CELLPHONE = getString(json, "CELLPHONE", obj.CELLPHONE);
        obj.EMAIL = getString(json, "EMAIL", obj.EMAIL);
        obj.TELPHONE = getString(json, "TELPHONE", obj.TELPHONE);
        obj.FAX = getString(json, "FAX", obj.FAX);
        obj.DTODATE = getString(json, "DTODATE", obj.DTODATE);
        obj.DTOTIME = getString(json, "DTOTIME", obj.DTOTIME);
        obj.DTOUSER = getString(json, "DTOUSER", obj.DTOUSER);
        obj.DTOMACID = getString(json, "DTOMACID", obj.DTOMACID);
        return obj;
    }

    public static CRDMaster JSON2CRDMASTER(JsonObject json) {
        CRDMaster obj = new CRDMaster();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.Account = getString(json, "Account", obj.Account);
        obj.Name = getString(json, "Name", obj.Name);
        obj.BusAddress1 = getString(json, "BusAddress1", obj.BusAddress1);
        obj.BusAddress2 = getString(json, "BusAddress2", obj.BusAddress2);
        obj.BusAddress3 = getString(json, "BusAddress3", obj.BusAddress3);
        obj.BusAddress4 = getString(json, "BusAddress4", obj.BusAddress4);
        obj.BusPostCode = getString(json, "BusPostCode", obj.BusPostCode);
        obj.Telephone = getString(json, "Telephone", obj.Telephone);
        obj.CellPhone = getString(json, "CellPhone", obj.CellPhone);
        obj.Email = getString(json, "Email", obj.Email);
        obj.Fax = getString(json, "Fax", obj.Fax);
        obj.Contact = getString(json, "Contact", obj.Contact);
        obj.AccountType = getString(json, "AccountType", obj.AccountType);
        obj.VATIndicator = getString(json, "VATIndicator", obj.VATIndicator);
        obj.Status = getString(json, "Status", obj.Status);
        obj.CreateDate = getString(json, "CreateDate", obj.CreateDate);
        obj.CreateTime = getString(json, "CreateTime", obj.CreateTime);
        obj.CreateUser = getString(json, "CreateUser", obj.CreateUser);
        obj.CreateMacID = getString(json, "CreateMacID", obj.CreateMacID);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        obj.VATNumber = getString(json, "VATNumber", obj.VATNumber);
        obj.CORegNo = getString(json, "CORegNo", obj.CORegNo);
        obj.BANKNAME = getString(json, "BANKNAME", obj.BANKNAME);
        obj.BANKBRANCHNAME = getString(json, "BANKBRANCHNAME", obj.BANKBRANCHNAME);
        obj.BANKBRANCHCODE = getString(json, "BANKBRANCHCODE", obj.BANKBRANCHCODE);
        obj.Currency = getString(json, "Currency", obj.Currency);
        obj.BANKACCNO = getString(json, "BANKACCNO", obj.BANKACCNO);
        obj.BANKACCNAME = getString(json, "BANKACCNAME", obj.BANKACCNAME);
        obj.GRVDocType = getString(json, "GRVDocType", obj.GRVDocType);
        obj.GRVCredPost = getString(json, "GRVCredPost", obj.GRVCredPost);
        obj.GRVVATInd = getString(json, "GRVVATInd", obj.GRVVATInd);
        obj.GRVVATCalc = getString(json, "GRVVATCalc", obj.GRVVATCalc);
        obj.GRVAutoGLog = getString(json, "GRVAutoGLog", obj.GRVAutoGLog);
        obj.GRVProcess = getString(json, "GRVProcess", obj.GRVProcess);
        obj.Notepad = getString(json, "Notepad", obj.Notepad);
        obj.GENESIS_API_SHOPCODE = getString(json, "GENESIS_API_SHOPCODE", obj.GENESIS_API_SHOPCODE);
        obj.GENESIS_API_CLIENT = getString(json, "GENESIS_API_CLIENT", obj.GENESIS_API_CLIENT);
        obj.GENESIS_API_CO = getString(json, "GENESIS_API_CO", obj.GENESIS_API_CO);
        obj.GENESIS_API_BRANCH = getString(json, "GENESIS_API_BRANCH", obj.GENESIS_API_BRANCH);
        obj.SUPPACC = getString(json, "SUPPACC", obj.SUPPACC);
        obj.CATEGORY = getString(json, "CATEGORY", obj.CATEGORY);
        obj.TRADE = getString(json, "TRADE", obj.TRADE);
        obj.PAYMTHD = getString(json, "PAYMTHD", obj.PAYMTHD);
        obj.COMMSMTHD = getString(json, "COMMSMTHD", obj.COMMSMTHD);
        obj.TERMCODE = getString(json, "TERMCODE", obj.TERMCODE);
        obj.TERMFROMVALUE = getDouble(json, "TERMFROMVALUE", obj.TERMFROMVALUE);
        obj.TERMFROMTYPE = getString(json, "TERMFROMTYPE", obj.TERMFROMTYPE);
        obj.TERMFROM = getString(json, "TERMFROM", obj.TERMFROM);
        obj.CRLIMIT = getDouble(json, "CRLIMIT", obj.CRLIMIT);
        obj.MONTHEND = getInt(json, "MONTHEND", obj.MONTHEND);
        obj.TERMDISCOUNT = getDouble(json, "TERMDISCOUNT", obj.TERMDISCOUNT);
        obj.BUYER = getString(json, "BUYER", obj.BUYER);
        obj.ALLOWRETURNS = getString(json, "ALLOWRETURNS", obj.ALLOWRETURNS);
        obj.CROSSORDER = getString(json, "CROSSORDER", obj.CROSSORDER);
        obj.ORDERCALENDER = getString(json, "ORDERCALENDER", obj.ORDERCALENDER);
        obj.DELIVERYCALENDER = getString(json, "DELIVERYCALENDER", obj.DELIVERYCALENDER);
        obj.PURCARDRULE = getString(json, "PURCARDRULE", obj.PURCARDRULE);
        obj.AvgStkBulk = getInt(json, "AvgStkBulk", obj.AvgStkBulk);
        obj.AvgStkReplenish = getInt(json, "AvgStkReplenish", obj.AvgStkReplenish);
        obj.Buffer = getInt(json, "Buffer", obj.Buffer);
        obj.LeadTime = getInt(json, "LeadTime", obj.LeadTime);
        obj.MinimumFactor = getInt(json, "MinimumFactor", obj.MinimumFactor);
        obj.MaximumFactor = getInt(json, "MaximumFactor", obj.MaximumFactor);
        obj.SalesMonths = getInt(json, "SalesMonths", obj.SalesMonths);
        obj.BulkFormula = getString(json, "BulkFormula", obj.BulkFormula);
        obj.ReplenishFormula = getString(json, "ReplenishFormula", obj.ReplenishFormula);
        obj.PeriodDays = getInt(json, "PeriodDays", obj.PeriodDays);
        obj.Periods = getInt(json, "Periods", obj.Periods);
        obj.PeriodOrder = getInt(json, "PeriodOrder", obj.PeriodOrder);
        obj.PeriodAvgCalcInd = getString(json, "PeriodAvgCalcInd", obj.PeriodAvgCalcInd);
        obj.AllowBackOrders = getString(json, "AllowBackOrders", obj.AllowBackOrders);
        obj.OrdersEMail = getString(json, "OrdersEMail", obj.OrdersEMail);
        obj.Transporter = getString(json, "Transporter", obj.Transporter);
        obj.BEEExpDate = getString(json, "BEEExpDate", obj.BEEExpDate);
        obj.BEEScore = getString(json, "BEEScore", obj.BEEScore);
        obj.BEE = getString(json, "BEE", obj.BEE);
        obj.HoldingAccount = getString(json, "HoldingAccount", obj.HoldingAccount);
        obj.XPCVendorCode = getString(json, "XPCVendorCode", obj.XPCVendorCode);
        obj.BuyGroupAccNo = getString(json, "BuyGroupAccNo", obj.BuyGroupAccNo);
        obj.OrderMandatory = getString(json, "OrderMandatory", obj.OrderMandatory);
        obj.BCPriceIncr = getString(json, "BCPriceIncr", obj.BCPriceIncr);
        obj.BCAdjFactor = getString(json, "BCAdjFactor", obj.BCAdjFactor);
        obj.BCAdjFrom = getString(json, "BCAdjFrom", obj.BCAdjFrom);
        obj.BCAdjTo = getString(json, "BCAdjTo", obj.BCAdjTo);
        obj.ContraDEBAccount = getString(json, "ContraDEBAccount", obj.ContraDEBAccount);
        obj.DCSUPPLIER = getString(json, "DCSUPPLIER", obj.DCSUPPLIER);
        obj.DESTCO = getString(json, "DESTCO", obj.DESTCO);
        obj.DESTBRANCH = getString(json, "DESTBRANCH", obj.DESTBRANCH);
        obj.DEBACCOUNT = getString(json, "DEBACCOUNT", obj.DEBACCOUNT);
        obj.CRDSELITEMS = getString(json, "CRDSELITEMS", obj.CRDSELITEMS);
        obj.BILLTOACCOUNT = getString(json, "BILLTOACCOUNT", obj.BILLTOACCOUNT);
        obj.PARTIALORDERS = getString(json, "PARTIALORDERS", obj.PARTIALORDERS);
        obj.GLNO = getString(json, "GLNO", obj.GLNO);
        obj.Balance = getDouble(json, "Balance", obj.Balance);
        obj.DEFAULT_BALANCE = getDouble(json, "DEFAULT_BALANCE", obj.DEFAULT_BALANCE);
        obj.CHECKED = getBoolean(json, "CHECKED", obj.CHECKED);
        return obj;
    }

    public static CRDTxan JSON2CRDTXAN(JsonObject json) {
        CRDTxan obj = new CRDTxan();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.Account = getString(json, "Account", obj.Account);
        obj.RebateCode = getString(json, "RebateCode", obj.RebateCode);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        obj.AP = getInt(json, "AP", obj.AP);
        obj.DCurr = getDouble(json, "DCurr", obj.DCurr);
        obj.DOver = getDouble(json, "DOver", obj.DOver);
        obj.D030 = getDouble(json, "D030", obj.D030);
        obj.D060 = getDouble(json, "D060", obj.D060);
        obj.D090 = getDouble(json, "D090", obj.D090);
        obj.D120 = getDouble(json, "D120", obj.D120);
        obj.D150 = getDouble(json, "D150", obj.D150);
        obj.D180 = getDouble(json, "D180", obj.D180);
        obj.SubAccount = getString(json, "SubAccount", obj.SubAccount);
        obj.SourceBranch = getString(json, "SourceBranch", obj.SourceBranch);
        obj.TranDate = getString(json, "TranDate", obj.TranDate);
        obj.DocType = getString(json, "DocType", obj.DocType);
        obj.DocNo = getString(json, "DocNo", obj.DocNo);
        obj.Reference = getString(json, "Reference", obj.Reference);
        obj.TxTp = getString(json, "TxTp", obj.TxTp);
        obj.Details = getString(json, "Details", obj.Details);
        obj.DrCr = getString(json, "DrCr", obj.DrCr);
        obj.VATCode = getString(json, "VATCode", obj.VATCode);
        obj.BaseDocType = getString(json, "BaseDocType", obj.BaseDocType);
        obj.BaseDocNo = getString(json, "BaseDocNo", obj.BaseDocNo);
        obj.BaseDocDate = getString(json, "BaseDocDate", obj.BaseDocDate);
        obj.TermCode = getString(json, "TermCode", obj.TermCode);
        obj.PaymentDue = getString(json, "PaymentDue", obj.PaymentDue);
        obj.PaymentMethod = getString(json, "PaymentMethod", obj.PaymentMethod);
        obj.PaymentRef = getString(json, "PaymentRef", obj.PaymentRef);
        obj.PaymentStatus = getString(json, "PaymentStatus", obj.PaymentStatus);
        obj.Previouspost = getString(json, "Previouspost", obj.Previouspost);
        obj.TargetdocType = getString(json, "TargetdocType", obj.TargetdocType);
        obj.TargetDocNo = getString(json, "TargetDocNo", obj.TargetDocNo);
        obj.PaymentDate = getString(json, "PaymentDate", obj.PaymentDate);
        obj.Notepad = getString(json, "Notepad", obj.Notepad);
        obj.PaymentBank = getString(json, "PaymentBank", obj.PaymentBank);
        obj.PostingDate = getString(json, "PostingDate", obj.PostingDate);
        obj.ProductionDate = getString(json, "ProductionDate", obj.ProductionDate);
        obj.ReasonCode = getString(json, "ReasonCode", obj.ReasonCode);
        obj.AllocNo = getInt(json, "AllocNo", obj.AllocNo);
        obj.RebateNo = getInt(json, "RebateNo", obj.RebateNo);
        obj.Gltrace = getInt(json, "Gltrace", obj.Gltrace);
        obj.TxNo = getInt(json, "TxNo", obj.TxNo);
        obj.RebatePerc = getDouble(json, "RebatePerc", obj.RebatePerc);
        obj.Amount = getDouble(json, "Amount", obj.Amount);
        obj.VATAmount = getDouble(json, "VATAmount", obj.VATAmount);
        obj.VATRate = getDouble(json, "VATRate", obj.VATRate);
        obj.Balance = getDouble(json, "Balance", obj.Balance);
        obj.Discount = getDouble(json, "Discount", obj.Discount);
        obj.DiscVATRate = getDouble(json, "DiscVATRate", obj.DiscVATRate);
        obj.DiscVATAmount = getDouble(json, "DiscVATAmount", obj.DiscVATAmount);
        obj.PAIDAMOUNT = getDouble(json, "PAIDAMOUNT", obj.PAIDAMOUNT);
        obj.OldTxan = getString(json, "OldTxan", obj.OldTxan);
        obj.GRVDATE = getString(json, "GRVDATE", obj.GRVDATE);
        obj.GRVNO = getInt(json, "GRVNO", obj.GRVNO);
        return obj;
    }

    public static STKDailyStats JSON2DAILYSTATS(JsonObject json) {
        STKDailyStats obj = new STKDailyStats();
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.CO = getString(json, "CO", obj.CO);
        obj.DayNo = getInt(json, "DayNo", obj.DayNo);
        obj.GrvLinkQty = getDouble(json, "GrvLinkQty", obj.GrvLinkQty);
        obj.GrvQty = getDouble(json, "GrvQty", obj.GrvQty);
        obj.GrvRebAmnt = getDouble(json, "GrvRebAmnt", obj.GrvRebAmnt);
        obj.GrvTotalExcl = getDouble(json, "GrvTotalExcl", obj.GrvTotalExcl);
        obj.LinkCode = getString(json, "LinkCode", obj.LinkCode);
        obj.LinkQty = getDouble(json, "LinkQty", obj.LinkQty);
        obj.Period = getInt(json, "Period", obj.Period);
        obj.PromoCost = getDouble(json, "PromoCost", obj.PromoCost);
        obj.PromoLinkQty = getDouble(json, "PromoLinkQty", obj.PromoLinkQty);
        obj.PromoQty = getDouble(json, "PromoQty", obj.PromoQty);
        obj.PromoSale = getDouble(json, "PromoSale", obj.PromoSale);
        obj.RebateExcl = getDouble(json, "RebateExcl", obj.RebateExcl);
        obj.SaleCostex = getDouble(json, "SaleCostex", obj.SaleCostex);
        obj.SaleExcl = getDouble(json, "SaleExcl", obj.SaleExcl);
        obj.SaleQty = getDouble(json, "SaleQty", obj.SaleQty);
        obj.StockCode = getString(json, "StockCode", obj.StockCode);
        obj.Units = getInt(json, "Units", obj.Units);
        return obj;
    }

    public static DEBArea JSON2DEBAREA(JsonObject json) {
        DEBArea obj = new DEBArea();
        obj.DESCRIPTION = getString(json, "DESCRIPTION", obj.DESCRIPTION);
        obj.AREA = getString(json, "AREA", obj.AREA);
        obj.CO = getString(json, "CO", obj.CO);
        return obj;
    }

    public static DEBContact JSON2DEBCONTACT(JsonObject json) {
        DEBContact obj = new DEBContact();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.Account = getString(json, "Account", obj.Account);
        obj.DEBTORTYPE = getString(json, "DEBTORTYPE", obj.DEBTORTYPE);
        obj.TITLE = getString(json, "TITLE", obj.TITLE);
        obj.Name = getString(json, "Name", obj.Name);
        obj.SURNAME = getString(json, "SURNAME", obj.SURNAME);
        obj.BIRTHDAY = getString(json, "BIRTHDAY", obj.BIRTHDAY);
        obj.DESIGNATION = getString(json, "DESIGNATION", obj.DESIGNATION);
        obj.RESTELCODE1 = getString(json, "RESTELCODE1", obj.RESTELCODE1);
        obj.RESTELPHONE1 = getString(json, "RESTELPHONE1", obj.RESTELPHONE1);
        obj.RESTELCODE2 = getString(json, "RESTELCODE2", obj.RESTELCODE2);
        obj.RESTELPHONE2 = getString(json, "RESTELPHONE2", obj.RESTELPHONE2);
        obj.BIZTELCODE1 = getString(json, "BIZTELCODE1", obj.BIZTELCODE1);
        obj.BIZTELPHONE1 = getString(json, "BIZTELPHONE1", obj.BIZTELPHONE1);
        obj.CELLPHONE = getString(json, "CELLPHONE", obj.CELLPHONE);
        obj.BIZFAXCODE1 = getString(json, "BIZFAXCODE1", obj.BIZFAXCODE1);
        obj.BIZFAX = getString(json, "BIZFAX", obj.BIZFAX);
        obj.DEPARTMENT = getString(json, "DEPARTMENT", obj.DEPARTMENT);
        obj.EMAIL = getString(json, "EMAIL", obj.EMAIL);
        obj.WEBSITE = getString(json, "WEBSITE", obj.WEBSITE);
        obj.TELPHONE = getString(json, "TELPHONE", obj.TELPHONE);
        obj.FAX = getString(json, "FAX", obj.FAX);
        obj.MailStmt = getString(json, "MailStmt", obj.MailStmt);
        obj.MailInv = getString(json, "MailInv", obj.MailInv);
        obj.MailOTP = getString(json, "MailOTP", obj.MailOTP);
        obj.SMSOTP = getString(json, "SMSOTP", obj.SMSOTP);
        obj.Status = getString(json, "Status", obj.Status);
        obj.PrtySeq = getInt(json, "PrtySeq", obj.PrtySeq);
        obj.SMSTxans = getString(json, "SMSTxans", obj.SMSTxans);
        obj.SMSMarketing = getString(json, "SMSMarketing", obj.SMSMarketing);
        obj.WhatsAppStmt = getString(json, "WhatsAppStmt", obj.WhatsAppStmt);
        obj.WhatsAppTxans = getString(json, "WhatsAppTxans", obj.WhatsAppTxans);
        obj.WhatsAppOTP = getString(json, "WhatsAppOTP", obj.WhatsAppOTP);
        obj.WhatsAppMarketing = getString(json, "WhatsAppMarketing", obj.WhatsAppMarketing);
        obj.DTODATE = getString(json, "DTODATE", obj.DTODATE);
        obj.DTOTIME = getString(json, "DTOTIME", obj.DTOTIME);
        obj.DTOUSER = getString(json, "DTOUSER", obj.DTOUSER);
        obj.DTOMACID = getString(json, "DTOMACID", obj.DTOMACID);
        return obj;
    }

    public static DEBMaster JSON2DEBMASTER(JsonObject json) {
        DEBMaster obj = new DEBMaster();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.Account = getString(json, "Account", obj.Account);
        obj.DebtorType = getString(json, "DebtorType", obj.DebtorType);
        obj.Name = getString(json, "Name", obj.Name);
        obj.GENESIS_API_SHOPCODE = getString(json, "GENESIS_API_SHOPCODE", obj.GENESIS_API_SHOPCODE);
        obj.GENESIS_API_CLIENT = getString(json, "GENESIS_API_CLIENT", obj.GENESIS_API_CLIENT);
        obj.GENESIS_API_CO = getString(json, "GENESIS_API_CO", obj.GENESIS_API_CO);
        obj.GENESIS_API_BRANCH = getString(json, "GENESIS_API_BRANCH", obj.GENESIS_API_BRANCH);
        obj.BeesAccountID = getString(json, "BeesAccountID", obj.BeesAccountID);
        obj.Channel = getString(json, "Channel", obj.Channel);
        obj.HasEmptiesLoan = getString(json, "HasEmptiesLoan", obj.HasEmptiesLoan);
        obj.PickupAllowed = getString(json, "PickupAllowed", obj.PickupAllowed);
        obj.PreAuthInd = getString(json, "PreAuthInd", obj.PreAuthInd);
        obj.BPNumber = getString(json, "BPNumber", obj.BPNumber);
        obj.LegalName = getString(json, "LegalName", obj.LegalName);
        obj.BEESInd = getString(json, "BEESInd", obj.BEESInd);
        obj.TradeName = getString(json, "TradeName", obj.TradeName);
        obj.BusAddress1 = getString(json, "BusAddress1", obj.BusAddress1);
        obj.BusAddress2 = getString(json, "BusAddress2", obj.BusAddress2);
        obj.BusAddress3 = getString(json, "BusAddress3", obj.BusAddress3);
        obj.BusAddress4 = getString(json, "BusAddress4", obj.BusAddress4);
        obj.BusPostCode = getString(json, "BusPostCode", obj.BusPostCode);
        obj.PostAddress1 = getString(json, "PostAddress1", obj.PostAddress1);
        obj.PostAddress2 = getString(json, "PostAddress2", obj.PostAddress2);
        obj.PostAddress3 = getString(json, "PostAddress3", obj.PostAddress3);
        obj.PostAddress4 = getString(json, "PostAddress4", obj.PostAddress4);
        obj.PostCode = getString(json, "PostCode", obj.PostCode);
        obj.Telephone2 = getString(json, "Telephone2", obj.Telephone2);
        obj.Fax = getString(json, "Fax", obj.Fax);
        obj.Email = getString(json, "Email", obj.Email);
        obj.CellPhone = getString(json, "CellPhone", obj.CellPhone);
        obj.IdNo = getString(json, "IdNo", obj.IdNo);
        obj.Contact = getString(json, "Contact", obj.Contact);
        obj.AccountType = getString(json, "AccountType", obj.AccountType);
        obj.SaleType = getString(json, "SaleType", obj.SaleType);
        obj.VATIndicator = getString(json, "VATIndicator", obj.VATIndicator);
        obj.Interest = getString(json, "Interest", obj.Interest);
        obj.Status = getString(json, "Status", obj.Status);
        obj.MainAccount = getString(json, "MainAccount", obj.MainAccount);
        obj.Reason = getString(json, "Reason", obj.Reason);
        obj.LimitChk = getString(json, "LimitChk", obj.LimitChk);
        obj.TermCode = getString(json, "TermCode", obj.TermCode);
        obj.Area = getString(json, "Area", obj.Area);
        obj.Region = getString(json, "Region", obj.Region);
        obj.Route = getString(json, "Route", obj.Route);
        obj.Salesrep = getString(json, "Salesrep", obj.Salesrep);
        obj.Category2 = getString(json, "Category2", obj.Category2);
        obj.PriceCat = getString(json, "PriceCat", obj.PriceCat);
        obj.AllowPromo = getString(json, "AllowPromo", obj.AllowPromo);
        obj.SellPlusPromo = getString(json, "SellPlusPromo", obj.SellPlusPromo);
        obj.SellMinusPromo = getString(json, "SellMinusPromo", obj.SellMinusPromo);
        obj.DeptPrice = getString(json, "DeptPrice", obj.DeptPrice);
        obj.LastPrice = getString(json, "LastPrice", obj.LastPrice);
        obj.AltCode = getString(json, "AltCode", obj.AltCode);
        obj.CgsExpDT = getString(json, "CgsExpDT", obj.CgsExpDT);
        obj.CGSFile = getString(json, "CGSFile", obj.CGSFile);
        obj.CreateDate = getString(json, "CreateDate", obj.CreateDate);
        obj.CreateTime = getString(json, "CreateTime", obj.CreateTime);
        obj.CreateUser = getString(json, "CreateUser", obj.CreateUser);
        obj.CreateMacID = getString(json, "CreateMacID", obj.CreateMacID);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        obj.Notepad = getString(json, "Notepad", obj.Notepad);
        obj.Telephone = getString(json, "Telephone", obj.Telephone);
        obj.VATNumber = getString(json, "VATNumber", obj.VATNumber);
        obj.GroupType = getString(json, "GroupType", obj.GroupType);
        obj.PayMthd = getString(json, "PayMthd", obj.PayMthd);
        obj.Currency = getString(json, "Currency", obj.Currency);
        obj.Category = getString(json, "Category", obj.Category);
        obj.GroupCode = getString(json, "GroupCode", obj.GroupCode);
        obj.PartialOrders = getString(json, "PartialOrders", obj.PartialOrders);
        obj.BankName = getString(json, "BankName", obj.BankName);
        obj.BankBranchName = getString(json, "BankBranchName", obj.BankBranchName);
        obj.BankBranchCode = getString(json, "BankBranchCode", obj.BankBranchCode);
        obj.BankAccNo = getString(json, "BankAccNo", obj.BankAccNo);
        obj.BankAccName = getString(json, "BankAccName", obj.BankAccName);
        obj.CommsMthd = getString(json, "CommsMthd", obj.CommsMthd);
        obj.Inhouse = getString(json, "Inhouse", obj.Inhouse);
        obj.VIP = getString(json, "VIP", obj.VIP);
        obj.TermFromValue = getString(json, "TermFromValue", obj.TermFromValue);
        obj.TermFromType = getString(json, "TermFromType", obj.TermFromType);
        obj.TermFrom = getString(json, "TermFrom", obj.TermFrom);
        obj.TermDiscount = getString(json, "TermDiscount", obj.TermDiscount);
        obj.MonthEnd = getString(json, "MonthEnd", obj.MonthEnd);
        obj.DefBranch = getString(json, "DefBranch", obj.DefBranch);
        obj.Website = getString(json, "Website", obj.Website);
        obj.DestCO = getString(json, "DestCO", obj.DestCO);
        obj.DestBranch = getString(json, "DestBranch", obj.DestBranch);
        obj.CRDAccount = getString(json, "CRDAccount", obj.CRDAccount);
        obj.InterComp = getString(json, "InterComp", obj.InterComp);
        obj.Version = getString(json, "Version", obj.Version);
        obj.Consolidate = getString(json, "Consolidate", obj.Consolidate);
        obj.ItemPrice = getString(json, "ItemPrice", obj.ItemPrice);
        obj.CrmCode = getString(json, "CrmCode", obj.CrmCode);
        obj.MailInd = getString(json, "MailInd", obj.MailInd);
        obj.VendorNo = getString(json, "VendorNo", obj.VendorNo);
        obj.CGSLimGranted = getString(json, "CGSLimGranted", obj.CGSLimGranted);
        obj.CORegNo = getString(json, "CORegNo", obj.CORegNo);
        obj.DebDeal = getString(json, "DebDeal", obj.DebDeal);
        obj.SMSInd = getString(json, "SMSInd", obj.SMSInd);
        obj.BlockReturns = getString(json, "BlockReturns", obj.BlockReturns);
        obj.ECommInd = getString(json, "ECommInd", obj.ECommInd);
        obj.StokvelInd = getString(json, "StokvelInd", obj.StokvelInd);
        obj.StokvelPswd = getString(json, "StokvelPswd", obj.StokvelPswd);
        obj.Distribution = getString(json, "Distribution", obj.Distribution);
        obj.Longitude = getString(json, "Longitude", obj.Longitude);
        obj.Latitude = getString(json, "Latitude", obj.Latitude);
        obj.Grading = getString(json, "Grading", obj.Grading);
        obj.TempCRLimitDate = getString(json, "TempCRLimitDate", obj.TempCRLimitDate);
        obj.TempCRLimit = getDouble(json, "TempCRLimit", obj.TempCRLimit);
        obj.CRMAccNo = getString(json, "CRMAccNo", obj.CRMAccNo);
        obj.LicenseNo = getString(json, "LicenseNo", obj.LicenseNo);
        obj.LicenseExpDate = getString(json, "LicenseExpDate", obj.LicenseExpDate);
        obj.ECommPswd = getString(json, "ECommPswd", obj.ECommPswd);
        obj.LicenseExpAction = getString(json, "LicenseExpAction", obj.LicenseExpAction);
        obj.TravelDistance = getDouble(json, "TravelDistance", obj.TravelDistance);
        obj.CostPlusCode = getString(json, "CostPlusCode", obj.CostPlusCode);
        obj.LicenseDescription = getString(json, "LicenseDescription", obj.LicenseDescription);
        obj.LicenseType = getString(json, "LicenseType", obj.LicenseType);
        obj.RentalIncl = getDouble(json, "RentalIncl", obj.RentalIncl);
        obj.Balance = getDouble(json, "Balance", obj.Balance);
        obj.DEFAULT_BALANCE = getDouble(json, "DEFAULT_BALANCE", obj.DEFAULT_BALANCE);
        obj.CreditLimit = getDouble(json, "CreditLimit", obj.CreditLimit);
        obj.PDCs = getDouble(json, "PDCs", obj.PDCs);
        obj.CostPlus = getDouble(json, "CostPlus", obj.CostPlus);
        obj.CostPlusF = getDouble(json, "CostPlusF", obj.CostPlusF);
        obj.SellPlus = getDouble(json, "SellPlus", obj.SellPlus);
        obj.SellMinus = getDouble(json, "SellMinus", obj.SellMinus);
        obj.CgsLimit = getDouble(json, "CgsLimit", obj.CgsLimit);
        obj.BankCheqLimit = getDouble(json, "BankCheqLimit", obj.BankCheqLimit);
        obj.CHECKED = getBoolean(json, "CHECKED", obj.CHECKED);
        return obj;
    }

    public static DEBMstAddresses JSON2DEBMSTADDRESS(JsonObject json) {
        DEBMstAddresses obj = new DEBMstAddresses();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.Account = getString(json, "Account", obj.Account);
        obj.Description = getString(json, "Description", obj.Description);
        obj.Surname = getString(json, "Surname", obj.Surname);
        obj.FirstName = getString(json, "FirstName", obj.FirstName);
        obj.Company = getString(json, "Company", obj.Company);
        obj.Telephone = getString(json, "Telephone", obj.Telephone);
        obj.Cellphone = getString(json, "Cellphone", obj.Cellphone);
        obj.Address1 = getString(json, "Address1", obj.Address1);
        obj.Address2 = getString(json, "Address2", obj.Address2);
        obj.Address3 = getString(json, "Address3", obj.Address3);
        obj.Address4 = getString(json, "Address4", obj.Address4);
        obj.PostCode = getString(json, "PostCode", obj.PostCode);
        obj.CityCode = getString(json, "CityCode", obj.CityCode);
        obj.VATNumber = getString(json, "VATNumber", obj.VATNumber);
        obj.RegNo = getString(json, "RegNo", obj.RegNo);
        obj.Longitude = getString(json, "Longitude", obj.Longitude);
        obj.Latitude = getString(json, "Latitude", obj.Latitude);
        obj.TravelDistance = getDouble(json, "TravelDistance", obj.TravelDistance);
        obj.BillingAddr = getString(json, "BillingAddr", obj.BillingAddr);
        obj.ShippingAddr = getString(json, "ShippingAddr", obj.ShippingAddr);
        obj.DTODATE = getString(json, "DTODATE", obj.DTODATE);
        obj.DTOTIME = getString(json, "DTOTIME", obj.DTOTIME);
        obj.DTOUSER = getString(json, "DTOUSER", obj.DTOUSER);
        obj.DTOMACID = getString(json, "DTOMACID", obj.DTOMACID);
        return obj;
    }

    public static DEBPreAuth JSON2DEBPREAUTH(JsonObject json) {
        DEBPreAuth obj = new DEBPreAuth();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.Account = getString(json, "Account", obj.Account);
        obj.TRANDATE = getString(json, "TRANDATE", obj.TRANDATE);
        obj.AUTHNO = getString(json, "AUTHNO", obj.AUTHNO);
        obj.NAME = getString(json, "NAME", obj.NAME);
        obj.HQAUTHNO = getString(json, "HQAUTHNO", obj.HQAUTHNO);
        obj.Status = getString(json, "Status", obj.Status);
        obj.TxTp = getString(json, "TxTp", obj.TxTp);
        obj.UnAlloc = getString(json, "UnAlloc", obj.UnAlloc);
        obj.RetnDocNo = getString(json, "RetnDocNo", obj.RetnDocNo);
        obj.OTP = getString(json, "OTP", obj.OTP);
        obj.DTODATE = getString(json, "DTODATE", obj.DTODATE);
        obj.DTOTIME = getString(json, "DTOTIME", obj.DTOTIME);
        obj.DTOUSER = getString(json, "DTOUSER", obj.DTOUSER);
        obj.DTOMACID = getString(json, "DTOMACID", obj.DTOMACID);
        obj.CRLIMIT = getDouble(json, "CRLIMIT", obj.CRLIMIT);
        obj.BALANCE = getDouble(json, "BALANCE", obj.BALANCE);
        obj.OPENTOBUY = getDouble(json, "OPENTOBUY", obj.OPENTOBUY);
        obj.CHEQLIMIT = getDouble(json, "CHEQLIMIT", obj.CHEQLIMIT);
        obj.CHEQUES = getDouble(json, "CHEQUES", obj.CHEQUES);
        obj.PDC = getDouble(json, "PDC", obj.PDC);
        obj.TOTALUSED = getDouble(json, "TOTALUSED", obj.TOTALUSED);
        return obj;
    }

    public static DEBTxan JSON2DEBTXAN(JsonObject json) {
        DEBTxan obj = new DEBTxan();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.Account = getString(json, "Account", obj.Account);
        obj.DebtorType = getString(json, "DebtorType", obj.DebtorType);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        obj.AP = getInt(json, "AP", obj.AP);
        obj.DCurr = getDouble(json, "DCurr", obj.DCurr);
        obj.DOver = getDouble(json, "DOver", obj.DOver);
        obj.D030 = getDouble(json, "D030", obj.D030);
        obj.D060 = getDouble(json, "D060", obj.D060);
        obj.D090 = getDouble(json, "D090", obj.D090);
        obj.D120 = getDouble(json, "D120", obj.D120);
        obj.D150 = getDouble(json, "D150", obj.D150);
        obj.D180 = getDouble(json, "D180", obj.D180);
        obj.SubAccount = getString(json, "SubAccount", obj.SubAccount);
        obj.SourceBranch = getString(json, "SourceBranch", obj.SourceBranch);
        obj.TranDate = getString(json, "TranDate", obj.TranDate);
        obj.DocType = getString(json, "DocType", obj.DocType);
        obj.DocNo = getString(json, "DocNo", obj.DocNo);
        obj.Reference = getString(json, "Reference", obj.Reference);
        obj.TxTp = getString(json, "TxTp", obj.TxTp);
        obj.Details = getString(json, "Details", obj.Details);
        obj.DrCr = getString(json, "DrCr", obj.DrCr);
        obj.VATCode = getString(json, "VATCode", obj.VATCode);
        obj.BaseDocType = getString(json, "BaseDocType", obj.BaseDocType);
        obj.BaseDocNo = getString(json, "BaseDocNo", obj.BaseDocNo);
        obj.BaseDocDate = getString(json, "BaseDocDate", obj.BaseDocDate);
        obj.TermCode = getString(json, "TermCode", obj.TermCode);
        obj.PaymentDue = getString(json, "PaymentDue", obj.PaymentDue);
        obj.PaymentMethod = getString(json, "PaymentMethod", obj.PaymentMethod);
        obj.PaymentRef = getString(json, "PaymentRef", obj.PaymentRef);
        obj.PaymentStatus = getString(json, "PaymentStatus", obj.PaymentStatus);
        obj.Previouspost = getString(json, "Previouspost", obj.Previouspost);
        obj.TargetdocType = getString(json, "TargetdocType", obj.TargetdocType);
        obj.TargetDocNo = getString(json, "TargetDocNo", obj.TargetDocNo);
        obj.PaymentDate = getString(json, "PaymentDate", obj.PaymentDate);
        obj.Notepad = getString(json, "Notepad", obj.Notepad);
        obj.PaymentBank = getString(json, "PaymentBank", obj.PaymentBank);
        obj.PostingDate = getString(json, "PostingDate", obj.PostingDate);
        obj.ProductionDate = getString(json, "ProductionDate", obj.ProductionDate);
        obj.ReasonCode = getString(json, "ReasonCode", obj.ReasonCode);
        obj.DealRangeDays = getInt(json, "DealRangeDays", obj.DealRangeDays);
        obj.GLAccNo = getInt(json, "GLAccNo", obj.GLAccNo);
        obj.Gltrace = getInt(json, "Gltrace", obj.Gltrace);
        obj.TxNo = getInt(json, "TxNo", obj.TxNo);
        obj.GLSubAccNo = getInt(json, "GLSubAccNo", obj.GLSubAccNo);
        obj.Amount = getDouble(json, "Amount", obj.Amount);
        obj.VATAmount = getDouble(json, "VATAmount", obj.VATAmount);
        obj.VATRate = getDouble(json, "VATRate", obj.VATRate);
        obj.Balance = getDouble(json, "Balance", obj.Balance);
        obj.Discount = getDouble(json, "Discount", obj.Discount);
        obj.DiscVATRate = getDouble(json, "DiscVATRate", obj.DiscVATRate);
        obj.DiscVATAmount = getDouble(json, "DiscVATAmount", obj.DiscVATAmount);
        obj.PaidAmount = getDouble(json, "PaidAmount", obj.PaidAmount);
        obj.OldTxan = getString(json, "OldTxan", obj.OldTxan);
        return obj;
    }

    public static DOCDetails JSON2DOCDET(JsonObject json) {
        DOCDetails obj = new DOCDetails();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.TXTP = getString(json, "TXTP", obj.TXTP);
        obj.TillNo = getString(json, "TillNo", obj.TillNo);
        obj.DocNo = getString(json, "DocNo", obj.DocNo);
        obj.Account = getString(json, "Account", obj.Account);
        obj.TranDate = getString(json, "TranDate", obj.TranDate);
        obj.DRCR = getString(json, "DRCR", obj.DRCR);
        obj.StockCode = getString(json, "StockCode", obj.StockCode);
        obj.LinkCode = getString(json, "LinkCode", obj.LinkCode);
        obj.Description1 = getString(json, "Description1", obj.Description1);
        obj.Description2 = getString(json, "Description2", obj.Description2);
        obj.DiscountType = getString(json, "DiscountType", obj.DiscountType);
        obj.VATCode = getString(json, "VATCode", obj.VATCode);
        obj.VATIndicator = getString(json, "VATIndicator", obj.VATIndicator);
        obj.Wh = getString(json, "Wh", obj.Wh);
        obj.SalesRep = getString(json, "SalesRep", obj.SalesRep);
        obj.Dept = getString(json, "Dept", obj.Dept);
        obj.SubDept = getString(json, "SubDept", obj.SubDept);
        obj.StockType = getString(json, "StockType", obj.StockType);
        obj.Text1 = getString(json, "Text1", obj.Text1);
        obj.Text2 = getString(json, "Text2", obj.Text2);
        obj.PriceCode = getString(json, "PriceCode", obj.PriceCode);
        obj.Promotion = getString(json, "Promotion", obj.Promotion);
        obj.PromotionType = getString(json, "PromotionType", obj.PromotionType);
        obj.PromotionCode = getString(json, "PromotionCode", obj.PromotionCode);
        obj.AuthoriseCode = getString(json, "AuthoriseCode", obj.AuthoriseCode);
        obj.PackSize = getString(json, "PackSize", obj.PackSize);
        obj.SerialTrack = getString(json, "SerialTrack", obj.SerialTrack);
        obj.TileSize = getString(json, "TileSize", obj.TileSize);
        obj.TileGrade = getString(json, "TileGrade", obj.TileGrade);
        obj.FreeLineInd = getString(json, "FreeLineInd", obj.FreeLineInd);
        obj.CreditNoteReason = getString(json, "CreditNoteReason", obj.CreditNoteReason);
        obj.BarCode = getString(json, "BarCode", obj.BarCode);
        obj.EODDate = getString(json, "EODDate", obj.EODDate);
        obj.Supervisor = getString(json, "Supervisor", obj.Supervisor);
        obj.SapDocNo = getString(json, "SapDocNo", obj.SapDocNo);
        obj.Supervisor2 = getString(json, "Supervisor2", obj.Supervisor2);
        obj.Variant = getString(json, "Variant", obj.Variant);
        obj.SourceBranch = getString(json, "SourceBranch", obj.SourceBranch);
        obj.BasePriceCode = getString(json, "BasePriceCode", obj.BasePriceCode);
        obj.PriceChange = getString(json, "PriceChange", obj.PriceChange);
        obj.SaleGroup = getString(json, "SaleGroup", obj.SaleGroup);
        obj.DispatchBranch = getString(json, "DispatchBranch", obj.DispatchBranch);
        obj.SizeItem = getString(json, "SizeItem", obj.SizeItem);
        obj.SizeCode = getString(json, "SizeCode", obj.SizeCode);
        obj.FabricItem = getString(json, "FabricItem", obj.FabricItem);
        obj.DelMthd = getString(json, "DelMthd", obj.DelMthd);
        obj.CCYCode = getString(json, "CCYCode", obj.CCYCode);
        obj.CCYRateDate = getString(json, "CCYRateDate", obj.CCYRateDate);
        obj.Text3 = getString(json, "Text3", obj.Text3);
        obj.Text4 = getString(json, "Text4", obj.Text4);
        obj.ImportTxTp = getString(json, "ImportTxTp", obj.ImportTxTp);
        obj.ImportDocNo = getString(json, "ImportDocNo", obj.ImportDocNo);
        obj.LineNotes = getString(json, "LineNotes", obj.LineNotes);
        obj.DispatchItem = getString(json, "DispatchItem", obj.DispatchItem);
        obj.PORequest = getString(json, "PORequest", obj.PORequest);
        obj.POReqQty = getDouble(json, "POReqQty", obj.POReqQty);
        obj.Quantity = getDouble(json, "Quantity", obj.Quantity);
        obj.Price = getDouble(json, "Price", obj.Price);
        obj.PriceExcl = getDouble(json, "PriceExcl", obj.PriceExcl);
        obj.PriceIncl = getDouble(json, "PriceIncl", obj.PriceIncl);
        obj.DiscountValue = getDouble(json, "DiscountValue", obj.DiscountValue);
        obj.LineDiscount = getDouble(json, "LineDiscount", obj.LineDiscount);
        obj.LineVAT = getDouble(json, "LineVAT", obj.LineVAT);
        obj.LineTotal = getDouble(json, "LineTotal", obj.LineTotal);
        obj.LineTotalExcl = getDouble(json, "LineTotalExcl", obj.LineTotalExcl);
        obj.LineTotalIncl = getDouble(json, "LineTotalIncl", obj.LineTotalIncl);
        obj.LinkQty = getDouble(json, "LinkQty", obj.LinkQty);
        obj.VATRate = getDouble(json, "VATRate", obj.VATRate);
        obj.CostExcl = getDouble(json, "CostExcl", obj.CostExcl);
        obj.CostIncl = getDouble(json, "CostIncl", obj.CostIncl);
        obj.TotalCostExcl = getDouble(json, "TotalCostExcl", obj.TotalCostExcl);
        obj.TotalCostIncl = getDouble(json, "TotalCostIncl", obj.TotalCostIncl);
        obj.Profit = getDouble(json, "Profit", obj.Profit);
        obj.Weight = getDouble(json, "Weight", obj.Weight);
        obj.OldPrice = getDouble(json, "OldPrice", obj.OldPrice);
        obj.SqmBox = getDouble(json, "SqmBox", obj.SqmBox);
        obj.Cases = getDouble(json, "Cases", obj.Cases);
        obj.Palettes = getDouble(json, "Palettes", obj.Palettes);
        obj.DispatchQty = getDouble(json, "DispatchQty", obj.DispatchQty);
        obj.DispatchReturns = getDouble(json, "DispatchReturns", obj.DispatchReturns);
        obj.DispatchBalance = getDouble(json, "DispatchBalance", obj.DispatchBalance);
        obj.RebAmnt = getDouble(json, "RebAmnt", obj.RebAmnt);
        obj.QtyInvoice = getDouble(json, "QtyInvoice", obj.QtyInvoice);
        obj.QtyReturned = getDouble(json, "QtyReturned", obj.QtyReturned);
        obj.QtyBalance = getDouble(json, "QtyBalance", obj.QtyBalance);
        obj.BaseDocAmnt = getDouble(json, "BaseDocAmnt", obj.BaseDocAmnt);
        obj.BaseDocBal = getDouble(json, "BaseDocBal", obj.BaseDocBal);
        obj.BasePayamnt = getDouble(json, "BasePayamnt", obj.BasePayamnt);
        obj.BasePayDisc = getDouble(json, "BasePayDisc", obj.BasePayDisc);
        obj.Dimensions = getDouble(json, "Dimensions", obj.Dimensions);
        obj.TotalDiscount = getDouble(json, "TotalDiscount", obj.TotalDiscount);
        obj.FinalTotal = getDouble(json, "FinalTotal", obj.FinalTotal);
        obj.ManProfit = getDouble(json, "ManProfit", obj.ManProfit);
        obj.ManDiscount = getDouble(json, "ManDiscount", obj.ManDiscount);
        obj.ManVAT = getDouble(json, "ManVAT", obj.ManVAT);
        obj.ManTotal = getDouble(json, "ManTotal", obj.ManTotal);
        obj.Onhand = getDouble(json, "Onhand", obj.Onhand);
        obj.AvgWeekSale = getDouble(json, "AvgWeekSale", obj.AvgWeekSale);
        obj.AvgCostExcl = getDouble(json, "AvgCostExcl", obj.AvgCostExcl);
        obj.AvgCostIncl = getDouble(json, "AvgCostIncl", obj.AvgCostIncl);
        obj.RebAvgAmnt = getDouble(json, "RebAvgAmnt", obj.RebAvgAmnt);
        obj.BasePrice = getDouble(json, "BasePrice", obj.BasePrice);
        obj.ManQty = getDouble(json, "ManQty", obj.ManQty);
        obj.ManPrice = getDouble(json, "ManPrice", obj.ManPrice);
        obj.PickQty = getDouble(json, "PickQty", obj.PickQty);
        obj.CCYRate = getDouble(json, "CCYRate", obj.CCYRate);
        obj.CCYPriceExcl = getDouble(json, "CCYPriceExcl", obj.CCYPriceExcl);
        obj.CCYPriceIncl = getDouble(json, "CCYPriceIncl", obj.CCYPriceIncl);
        obj.CCYTotalExcl = getDouble(json, "CCYTotalExcl", obj.CCYTotalExcl);
        obj.CCYTotalIncl = getDouble(json, "CCYTotalIncl", obj.CCYTotalIncl);
        obj.CCYTax = getDouble(json, "CCYTax", obj.CCYTax);
        obj.SallyDiscExcl = getDouble(json, "SallyDiscExcl", obj.SallyDiscExcl);
        obj.SallyDiscIncl = getDouble(json, "SallyDiscIncl", obj.SallyDiscIncl);
        obj.LineNo = getInt(json, "LineNo", obj.LineNo);
        obj.Units = getInt(json, "Units", obj.Units);
        obj.AP = getInt(json, "AP", obj.AP);
        obj.SerialCount = getInt(json, "SerialCount", obj.SerialCount);
        obj.NoOfBox = getInt(json, "NoOfBox", obj.NoOfBox);
        obj.BaseLine = getInt(json, "BaseLine", obj.BaseLine);
        obj.DispatchBox = getInt(json, "DispatchBox", obj.DispatchBox);
        obj.SplitCode = getInt(json, "SplitCode", obj.SplitCode);
        obj.SplitQty = getInt(json, "SplitQty", obj.SplitQty);
        obj.SplitUnits = getInt(json, "SplitUnits", obj.SplitUnits);
        obj.LoyaltyPnts = getInt(json, "LoyaltyPnts", obj.LoyaltyPnts);
        obj.PickBox = getInt(json, "PickBox", obj.PickBox);
        obj.ImportRecID = getInt(json, "ImportRecID", obj.ImportRecID);
        obj.DispatchID = getInt(json, "DispatchID", obj.DispatchID);
        obj.POReqNo = getInt(json, "POReqNo", obj.POReqNo);
        obj.Status = getString(json, "Status", obj.Status);
        obj.BASEREF = getString(json, "BASEREF", obj.BASEREF);
        obj.BASETYPE = getString(json, "BASETYPE", obj.BASETYPE);
        return obj;
    }

    public static DOCHeader JSON2DOCHEAD(JsonObject json) {
        DOCHeader obj = new DOCHeader();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.TXTP = getString(json, "TXTP", obj.TXTP);
        obj.WH = getString(json, "WH", obj.WH);
        obj.Vipno = getString(json, "Vipno", obj.Vipno);
        obj.Email = getString(json, "Email", obj.Email);
        obj.TillNo = getString(json, "TillNo", obj.TillNo);
        obj.DocNo = getString(json, "DocNo", obj.DocNo);
        obj.Account = getString(json, "Account", obj.Account);
        obj.TranDate = getString(json, "TranDate", obj.TranDate);
        obj.TranTime = getString(json, "TranTime", obj.TranTime);
        obj.Name = getString(json, "Name", obj.Name);
        obj.Address1 = getString(json, "Address1", obj.Address1);
        obj.Address2 = getString(json, "Address2", obj.Address2);
        obj.Address3 = getString(json, "Address3", obj.Address3);
        obj.Address4 = getString(json, "Address4", obj.Address4);
        obj.Contact = getString(json, "Contact", obj.Contact);
        obj.Telephone = getString(json, "Telephone", obj.Telephone);
        obj.Fax = getString(json, "Fax", obj.Fax);
        obj.VATNumber = getString(json, "VATNumber", obj.VATNumber);
        obj.SalesRep = getString(json, "SalesRep", obj.SalesRep);
        obj.Reference = getString(json, "Reference", obj.Reference);
        obj.BaseType = getString(json, "BaseType", obj.BaseType);
        obj.BaseRef = getString(json, "BaseRef", obj.BaseRef);
        obj.VATIndicator = getString(json, "VATIndicator", obj.VATIndicator);
        obj.DocDiscount = getDouble(json, "DocDiscount", obj.DocDiscount);
        obj.TotalVAT = getDouble(json, "TotalVAT", obj.TotalVAT);
        obj.TotalExcl = getDouble(json, "TotalExcl", obj.TotalExcl);
        obj.TotalIncl = getDouble(json, "TotalIncl", obj.TotalIncl);
        obj.TotalTaxable = getDouble(json, "TotalTaxable", obj.TotalTaxable);
        obj.TotalExempt = getDouble(json, "TotalExempt", obj.TotalExempt);
        obj.TotalCostExcl = getDouble(json, "TotalCostExcl", obj.TotalCostExcl);
        obj.TotalCostIncl = getDouble(json, "TotalCostIncl", obj.TotalCostIncl);
        obj.Profit = getDouble(json, "Profit", obj.Profit);
        obj.AP = getInt(json, "AP", obj.AP);
        obj.PaymentDate = getString(json, "PaymentDate", obj.PaymentDate);
        obj.Details = getString(json, "Details", obj.Details);
        obj.Notes = getString(json, "Notes", obj.Notes);
        obj.DeliveryMethod = getString(json, "DeliveryMethod", obj.DeliveryMethod);
        obj.DeliveryDate = getString(json, "DeliveryDate", obj.DeliveryDate);
        obj.Dispatch = getString(json, "Dispatch", obj.Dispatch);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        obj.CashUpdate = getString(json, "CashUpdate", obj.CashUpdate);
        obj.CashUptime = getString(json, "CashUptime", obj.CashUptime);
        obj.UField1 = getString(json, "UField1", obj.UField1);
        obj.UField2 = getString(json, "UField2", obj.UField2);
        obj.UField3 = getString(json, "UField3", obj.UField3);
        obj.UField4 = getString(json, "UField4", obj.UField4);
        obj.UnAllocated = getString(json, "UnAllocated", obj.UnAllocated);
        obj.ReturnInvoice = getString(json, "ReturnInvoice", obj.ReturnInvoice);
        obj.RefInv = getString(json, "RefInv", obj.RefInv);
        obj.OrderBy = getString(json, "OrderBy", obj.OrderBy);
        obj.PurchaseOrder = getString(json, "PurchaseOrder", obj.PurchaseOrder);
        obj.Status = getString(json, "Status", obj.Status);
        obj.SBO_TimeStamp = getString(json, "SBO_TimeStamp", obj.SBO_TimeStamp);
        obj.DeliveryAddress1 = getString(json, "DeliveryAddress1", obj.DeliveryAddress1);
        obj.DeliveryAddress2 = getString(json, "DeliveryAddress2", obj.DeliveryAddress2);
        obj.DeliveryAddress3 = getString(json, "DeliveryAddress3", obj.DeliveryAddress3);
        obj.DeliveryAddress4 = getString(json, "DeliveryAddress4", obj.DeliveryAddress4);
        obj.EODDate = getString(json, "EODDate", obj.EODDate);
        obj.Supervisor = getString(json, "Supervisor", obj.Supervisor);
        obj.SAPDocNo = getString(json, "SAPDocNo", obj.SAPDocNo);
        obj.ServerStatus = getString(json, "ServerStatus", obj.ServerStatus);
        obj.ServerDate = getString(json, "ServerDate", obj.ServerDate);
        obj.ServerTime = getString(json, "ServerTime", obj.ServerTime);
        obj.Version = getString(json, "Version", obj.Version);
        obj.ScanUser = getString(json, "ScanUser", obj.ScanUser);
        obj.ScanDate = getString(json, "ScanDate", obj.ScanDate);
        obj.ScanTime = getString(json, "ScanTime", obj.ScanTime);
        obj.SourceBranch = getString(json, "SourceBranch", obj.SourceBranch);
        obj.InUse = getString(json, "InUse", obj.InUse);
        obj.CellPhone = getString(json, "CellPhone", obj.CellPhone);
        obj.DispatchBranch = getString(json, "DispatchBranch", obj.DispatchBranch);
        obj.OnlineAccount = getString(json, "OnlineAccount", obj.OnlineAccount);
        obj.LicenseNo = getString(json, "LicenseNo", obj.LicenseNo);
        obj.LicenseExpDate = getString(json, "LicenseExpDate", obj.LicenseExpDate);
        obj.CashierID = getString(json, "CashierID", obj.CashierID);
        obj.ExportDoc = getString(json, "ExportDoc", obj.ExportDoc);
        obj.CCYSale = getString(json, "CCYSale", obj.CCYSale);
        obj.RegNo = getString(json, "RegNo", obj.RegNo);
        obj.InUsePick = getString(json, "InUsePick", obj.InUsePick);
        obj.DocOrigin = getString(json, "DocOrigin", obj.DocOrigin);
        obj.DocOriginRef = getString(json, "DocOriginRef", obj.DocOriginRef);
        obj.DrCr = getString(json, "DrCr", obj.DrCr);
        obj.PrintCount = getInt(json, "PrintCount", obj.PrintCount);
        obj.TermDays = getInt(json, "TermDays", obj.TermDays);
        obj.Cash = getDouble(json, "Cash", obj.Cash);
        obj.Cheques = getDouble(json, "Cheques", obj.Cheques);
        obj.CreditCards = getDouble(json, "CreditCards", obj.CreditCards);
        obj.Vouchers = getDouble(json, "Vouchers", obj.Vouchers);
        obj.Transfers = getDouble(json, "Transfers", obj.Transfers);
        obj.TenderAmount1 = getDouble(json, "TenderAmount1", obj.TenderAmount1);
        obj.TenderAmount2 = getDouble(json, "TenderAmount2", obj.TenderAmount2);
        obj.TenderAmount3 = getDouble(json, "TenderAmount3", obj.TenderAmount3);
        obj.TenderAmount4 = getDouble(json, "TenderAmount4", obj.TenderAmount4);
        obj.Tendered = getDouble(json, "Tendered", obj.Tendered);
        obj.TenderChange = getDouble(json, "TenderChange", obj.TenderChange);
        obj.RoundingDown = getDouble(json, "RoundingDown", obj.RoundingDown);
        obj.RoundingUp = getDouble(json, "RoundingUp", obj.RoundingUp);
        obj.Deposit = getDouble(json, "Deposit", obj.Deposit);
        obj.Paid = getDouble(json, "Paid", obj.Paid);
        obj.Balance = getDouble(json, "Balance", obj.Balance);
        obj.DCurr = getDouble(json, "DCurr", obj.DCurr);
        obj.D030 = getDouble(json, "D030", obj.D030);
        obj.D060 = getDouble(json, "D060", obj.D060);
        obj.D090 = getDouble(json, "D090", obj.D090);
        obj.D120 = getDouble(json, "D120", obj.D120);
        obj.D150 = getDouble(json, "D150", obj.D150);
        obj.D180 = getDouble(json, "D180", obj.D180);
        obj.DOver = getDouble(json, "DOver", obj.DOver);
        obj.TotalLineDisc = getDouble(json, "TotalLineDisc", obj.TotalLineDisc);
        obj.TotalRebAmnt = getDouble(json, "TotalRebAmnt", obj.TotalRebAmnt);
        obj.Weight = getDouble(json, "Weight", obj.Weight);
        obj.Cases = getDouble(json, "Cases", obj.Cases);
        obj.Pallets = getDouble(json, "Pallets", obj.Pallets);
        obj.Dimensions = getDouble(json, "Dimensions", obj.Dimensions);
        obj.TotalDiscount = getDouble(json, "TotalDiscount", obj.TotalDiscount);
        obj.FinalTotal = getDouble(json, "FinalTotal", obj.FinalTotal);
        obj.ManProfit = getDouble(json, "ManProfit", obj.ManProfit);
        obj.ManDiscount = getDouble(json, "ManDiscount", obj.ManDiscount);
        obj.ManVAT = getDouble(json, "ManVAT", obj.ManVAT);
        obj.ManTotal = getDouble(json, "ManTotal", obj.ManTotal);
        obj.DocDiscVAT = getDouble(json, "DocDiscVAT", obj.DocDiscVAT);
        obj.DropSafe = getDouble(json, "DropSafe", obj.DropSafe);
        obj.Wallets = getDouble(json, "Wallets", obj.Wallets);
        obj.Transport = getDouble(json, "Transport", obj.Transport);
        obj.SallyDiscExcl = getDouble(json, "SallyDiscExcl", obj.SallyDiscExcl);
        obj.SallyDiscIncl = getDouble(json, "SallyDiscIncl", obj.SallyDiscIncl);
        obj.SallyDiscVAT = getDouble(json, "SallyDiscVAT", obj.SallyDiscVAT);
        obj.LoyaltyPnts = getInt(json, "LoyaltyPnts", obj.LoyaltyPnts);
        obj.DetailLines = getInt(json, "DetailLines", obj.DetailLines);
        obj.CashUpnumber = getLong(json, "CashUpnumber", obj.CashUpnumber);
        obj.DocTable = getString(json, "DocTable", obj.DocTable);
        obj.CheckDups = getString(json, "CheckDups", obj.CheckDups);
        obj.END_CHATS = getString(json, "END_CHATS", obj.END_CHATS);
        obj.DEBGROUPCODE = getString(json, "DEBGROUPCODE", obj.DEBGROUPCODE);
        obj.PREAUTHRECID = getLong(json, "PREAUTHRECID", obj.PREAUTHRECID);
        obj.EMPTY_TILL = getString(json, "EMPTY_TILL", obj.EMPTY_TILL);
        obj.points_tendered = getInt(json, "points_tendered", obj.points_tendered);
        obj.points_tendered_int = getInt(json, "points_tendered_int", obj.points_tendered_int);
        obj.points_acquired = getInt(json, "points_acquired", obj.points_acquired);
        obj.cardNo = getString(json, "cardNo", obj.cardNo);
        obj.vipLabel = getString(json, "vipLabel", obj.vipLabel);
        obj.ExportRef = getString(json, "ExportRef", obj.ExportRef);
        obj.ExportType = getString(json, "ExportType", obj.ExportType);
        return obj;
    }

    public static DOCImports JSON2DOCIMPORTS(JsonObject json) {
        DOCImports obj = new DOCImports();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.TXTP = getString(json, "TXTP", obj.TXTP);
        obj.DOCNO = getString(json, "DOCNO", obj.DOCNO);
        obj.Account = getString(json, "Account", obj.Account);
        obj.SourceBranch = getString(json, "SourceBranch", obj.SourceBranch);
        obj.ImpTxTp = getString(json, "ImpTxTp", obj.ImpTxTp);
        obj.ImpDocNo = getString(json, "ImpDocNo", obj.ImpDocNo);
        obj.ImpAccount = getString(json, "ImpAccount", obj.ImpAccount);
        obj.ImpTillNo = getString(json, "ImpTillNo", obj.ImpTillNo);
        obj.ImpDocDate = getString(json, "ImpDocDate", obj.ImpDocDate);
        obj.ImpDocType = getString(json, "ImpDocType", obj.ImpDocType);
        return obj;
    }

    public static TempSerials JSON2DOCSERIALS(JsonObject json) {
        TempSerials obj = new TempSerials();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.ACCOUNT = getString(json, "ACCOUNT", obj.ACCOUNT);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CO = getString(json, "CO", obj.CO);
        obj.DOCNO = getString(json, "DOCNO", obj.DOCNO);
        obj.LINENO = getInt(json, "LINENO", obj.LINENO);
        obj.LINKCODE = getString(json, "LINKCODE", obj.LINKCODE);
        obj.LinkedSerialNo = getString(json, "LinkedSerialNo", obj.LinkedSerialNo);
        obj.NoOfBox = getInt(json, "NoOfBox", obj.NoOfBox);
        obj.STOCKCODE = getString(json, "STOCKCODE", obj.STOCKCODE);
        obj.SerialNo = getString(json, "SerialNo", obj.SerialNo);
        obj.TILLNO = getString(json, "TILLNO", obj.TILLNO);
        obj.TRANDATE = getString(json, "TRANDATE", obj.TRANDATE);
        obj.TXTP = getString(json, "TXTP", obj.TXTP);
        return obj;
    }

    public static DOCSizes JSON2DOCSIZE(JsonObject json) {
        DOCSizes obj = new DOCSizes();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.TXTP = getString(json, "TXTP", obj.TXTP);
        obj.DOCNO = getString(json, "DOCNO", obj.DOCNO);
        obj.Account = getString(json, "Account", obj.Account);
        obj.SourceBranch = getString(json, "SourceBranch", obj.SourceBranch);
        obj.TranDate = getString(json, "TranDate", obj.TranDate);
        obj.LineNo = getInt(json, "LineNo", obj.LineNo);
        obj.StockCode = getString(json, "StockCode", obj.StockCode);
        obj.SizeCode = getString(json, "SizeCode", obj.SizeCode);
        obj.Seq = getInt(json, "Seq", obj.Seq);
        obj.Quantity = getDouble(json, "Quantity", obj.Quantity);
        obj.CostExcl = getDouble(json, "CostExcl", obj.CostExcl);
        obj.CostIncl = getDouble(json, "CostIncl", obj.CostIncl);
        obj.SellExcl = getDouble(json, "SellExcl", obj.SellExcl);
        obj.SellIncl = getDouble(json, "SellIncl", obj.SellIncl);
        return obj;
    }

    public static FLTVehicles JSON2FLTVEHICLES(JsonObject json) {
        FLTVehicles obj = new FLTVehicles();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.RegisterNo = getString(json, "RegisterNo", obj.RegisterNo);
        obj.LicenseNo = getString(json, "LicenseNo", obj.LicenseNo);
        obj.Description = getString(json, "Description", obj.Description);
        obj.VehicleType = getString(json, "VehicleType", obj.VehicleType);
        obj.Make = getString(json, "Make", obj.Make);
        obj.Model = getString(json, "Model", obj.Model);
        obj.Year = getString(json, "Year", obj.Year);
        obj.VINNo = getString(json, "VINNo", obj.VINNo);
        obj.EngineNo = getString(json, "EngineNo", obj.EngineNo);
        obj.FuelType = getString(json, "FuelType", obj.FuelType);
        obj.FuelCapacity = getInt(json, "FuelCapacity", obj.FuelCapacity);
        obj.TransType = getString(json, "TransType", obj.TransType);
        obj.Tonnage = getDouble(json, "Tonnage", obj.Tonnage);
        obj.TrackingID = getString(json, "TrackingID", obj.TrackingID);
        obj.TollTagID = getString(json, "TollTagID", obj.TollTagID);
        obj.LicenseRenewal = getString(json, "LicenseRenewal", obj.LicenseRenewal);
        obj.CostCenter = getString(json, "CostCenter", obj.CostCenter);
        obj.AssetValue = getDouble(json, "AssetValue", obj.AssetValue);
        obj.AssetValueDate = getString(json, "AssetValueDate", obj.AssetValueDate);
        obj.InsuredBy = getString(json, "InsuredBy", obj.InsuredBy);
        obj.InsuredPolNo = getString(json, "InsuredPolNo", obj.InsuredPolNo);
        obj.InsurePolRenewal = getString(json, "InsurePolRenewal", obj.InsurePolRenewal);
        obj.InsureValue = getDouble(json, "InsureValue", obj.InsureValue);
        obj.MaintPlanBy = getString(json, "MaintPlanBy", obj.MaintPlanBy);
        obj.MaintPlanNo = getString(json, "MaintPlanNo", obj.MaintPlanNo);
        obj.MaintPlanExpDate = getString(json, "MaintPlanExpDate", obj.MaintPlanExpDate);
        obj.FinanceBy = getString(json, "FinanceBy", obj.FinanceBy);
        obj.FinanceNo = getString(json, "FinanceNo", obj.FinanceNo);
        obj.FinancePeriod = getInt(json, "FinancePeriod", obj.FinancePeriod);
        obj.ServiceIntervals = getInt(json, "ServiceIntervals", obj.ServiceIntervals);
        obj.LastServiceDate = getString(json, "LastServiceDate", obj.LastServiceDate);
        obj.LastServiceKM = getInt(json, "LastServiceKM", obj.LastServiceKM);
        obj.LastKM = getInt(json, "LastKM", obj.LastKM);
        obj.Status = getString(json, "Status", obj.Status);
        obj.DTODATE = getString(json, "DTODATE", obj.DTODATE);
        obj.DTOTIME = getString(json, "DTOTIME", obj.DTOTIME);
        obj.DTOMACID = getString(json, "DTOMACID", obj.DTOMACID);
        obj.DTOUSER = getString(json, "DTOUSER", obj.DTOUSER);
        return obj;
    }

    public static genchat_CHATS JSON2GENCHAT_CHAT(JSONObject json) {
        genchat_CHATS obj = new genchat_CHATS();
        obj.FROM = getString(json, "FROM", obj.FROM);
        obj.MSG_TEXT = getString(json, "MSG_TEXT", obj.MSG_TEXT);
        obj.TICKET = getString(json, "TICKET", obj.TICKET);
        obj.CODE = getString(json, "CODE", obj.CODE);
        obj.TIMESTAMP = getLong(json, "TIMESTAMP", obj.TIMESTAMP);
        obj.PENDING = getBoolean(json, "PENDING", obj.PENDING);
        obj.TYPE = getString(json, "TYPE", obj.TYPE);
        obj.MSG_MEDIA_FILENAME = getString(json, "MSG_MEDIA_FILENAME", obj.MSG_MEDIA_FILENAME);
        obj.MSG_MEDIA_FILENAME2 = getString(json, "MSG_MEDIA_FILENAME2", obj.MSG_MEDIA_FILENAME2);
        obj.USER_NAME = getString(json, "USER_NAME", obj.USER_NAME);
        obj.FROM_NAME = getString(json, "FROM_NAME", obj.FROM_NAME);
        obj.USER = getString(json, "USER", obj.USER);
        return obj;
    }

    public static GLGAccMaster JSON2GLACC(JsonObject json) {
        GLGAccMaster obj = new GLGAccMaster();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.AccType = getString(json, "AccType", obj.AccType);
        obj.GLCategory = getString(json, "GLCategory", obj.GLCategory);
        obj.Description = getString(json, "Description", obj.Description);
        obj.GLAccNo = getInt(json, "GLAccNo", obj.GLAccNo);
        obj.AllowJnls = getString(json, "AllowJnls", obj.AllowJnls);
        obj.AllowVAT = getString(json, "AllowVAT", obj.AllowVAT);
        obj.VATCode = getString(json, "VATCode", obj.VATCode);
        obj.ControlAcc = getString(json, "ControlAcc", obj.ControlAcc);
        obj.GroupDescription = getString(json, "GroupDescription", obj.GroupDescription);
        obj.SERVER_UPDATE_DTO = getString(json, "SERVER_UPDATE_DTO", obj.SERVER_UPDATE_DTO);
        return obj;
    }

    public static GLGAccSubMaster JSON2GLACCSUB(JsonObject json) {
        GLGAccSubMaster obj = new GLGAccSubMaster();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.Description = getString(json, "Description", obj.Description);
        obj.GLAccNo = getInt(json, "GLAccNo", obj.GLAccNo);
        obj.GLSubAccNo = getInt(json, "GLSubAccNo", obj.GLSubAccNo);
        obj.SERVER_UPDATE_DTO = getString(json, "SERVER_UPDATE_DTO", obj.SERVER_UPDATE_DTO);
        return obj;
    }

    public static GLGBankMaster JSON2GLBANK(JsonObject json) {
        GLGBankMaster obj = new GLGBankMaster();
        obj.RECID = getInt(json, "RECID", obj.RECID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.GLAccNo = getInt(json, "GLAccNo", obj.GLAccNo);
        obj.GLSubAccNo = getInt(json, "GLSubAccNo", obj.GLSubAccNo);
        obj.BankCode = getString(json, "BankCode", obj.BankCode);
        obj.BankName = getString(json, "BankName", obj.BankName);
        obj.BankAccNo = getString(json, "BankAccNo", obj.BankAccNo);
        obj.BranchCode = getString(json, "BranchCode", obj.BranchCode);
        obj.PayFileFormat = getString(json, "PayFileFormat", obj.PayFileFormat);
        obj.LastCheqNo = getInt(json, "LastCheqNo", obj.LastCheqNo);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        return obj;
    }

    public static GLGAccCategory JSON2GLCAT(JsonObject json) {
        GLGAccCategory obj = new GLGAccCategory();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.AccType = getString(json, "AccType", obj.AccType);
        obj.GLCategory = getString(json, "GLCategory", obj.GLCategory);
        obj.Description = getString(json, "Description", obj.Description);
        obj.DisplaySeq = getInt(json, "DisplaySeq", obj.DisplaySeq);
        obj.FromAccount = getInt(json, "FromAccount", obj.FromAccount);
        obj.ToAccount = getInt(json, "ToAccount", obj.ToAccount);
        obj.SERVER_UPDATE_DTO = getString(json, "SERVER_UPDATE_DTO", obj.SERVER_UPDATE_DTO);
        return obj;
    }

    public static GLGTxTpLinks JSON2GLLINKS(JsonObject json) {
        GLGTxTpLinks obj = new GLGTxTpLinks();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.ModCode = getString(json, "ModCode", obj.ModCode);
        obj.GLAccNo = getInt(json, "GLAccNo", obj.GLAccNo);
        obj.GLSubAccNo = getInt(json, "GLSubAccNo", obj.GLSubAccNo);
        obj.DrCr = getString(json, "DrCr", obj.DrCr);
        obj.AmountType = getString(json, "AmountType", obj.AmountType);
        obj.TxTp = getString(json, "TxTp", obj.TxTp);
        obj.VATCode = getString(json, "VATCode", obj.VATCode);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        obj.SERVER_UPDATE_DTO = getString(json, "SERVER_UPDATE_DTO", obj.SERVER_UPDATE_DTO);
        return obj;
    }

    public static STKGLOG JSON2GLOG(JsonObject json) {
        STKGLOG obj = new STKGLOG();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.ACCOUNT = getString(json, "ACCOUNT", obj.ACCOUNT);
        obj.AUTHDATE = getString(json, "AUTHDATE", obj.AUTHDATE);
        obj.AUTHMACID = getString(json, "AUTHMACID", obj.AUTHMACID);
        obj.AUTHTIME = getString(json, "AUTHTIME", obj.AUTHTIME);
        obj.AUTHUSER = getString(json, "AUTHUSER", obj.AUTHUSER);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.CO = getString(json, "CO", obj.CO);
        obj.DOCTYPE = getString(json, "DOCTYPE", obj.DOCTYPE);
        obj.GRVDATE = getString(json, "GRVDATE", obj.GRVDATE);
        obj.GRVNO = getString(json, "GRVNO", obj.GRVNO);
        obj.GRVTYPE = getString(json, "GRVTYPE", obj.GRVTYPE);
        obj.POSTDATE = getString(json, "POSTDATE", obj.POSTDATE);
        obj.POSTMACID = getString(json, "POSTMACID", obj.POSTMACID);
        obj.POSTTIME = getString(json, "POSTTIME", obj.POSTTIME);
        obj.POSTUSER = getString(json, "POSTUSER", obj.POSTUSER);
        obj.PRINTDATE = getString(json, "PRINTDATE", obj.PRINTDATE);
        obj.PRINTMACID = getString(json, "PRINTMACID", obj.PRINTMACID);
        obj.PRINTTIME = getString(json, "PRINTTIME", obj.PRINTTIME);
        obj.PRINTUSER = getString(json, "PRINTUSER", obj.PRINTUSER);
        obj.RECONDATE = getString(json, "RECONDATE", obj.RECONDATE);
        obj.RECONMACID = getString(json, "RECONMACID", obj.RECONMACID);
        obj.RECONTIME = getString(json, "RECONTIME", obj.RECONTIME);
        obj.RECONUSER = getString(json, "RECONUSER", obj.RECONUSER);
        obj.RECVDATE = getString(json, "RECVDATE", obj.RECVDATE);
        obj.RECVMACID = getString(json, "RECVMACID", obj.RECVMACID);
        obj.RECVTIME = getString(json, "RECVTIME", obj.RECVTIME);
        obj.RECVUSER = getString(json, "RECVUSER", obj.RECVUSER);
        obj.ScanDate = getString(json, "ScanDate", obj.ScanDate);
        obj.ScanMacID = getString(json, "ScanMacID", obj.ScanMacID);
        obj.ScanTime = getString(json, "ScanTime", obj.ScanTime);
        obj.ScanUser = getString(json, "ScanUser", obj.ScanUser);
        obj.SubAccount = getString(json, "SubAccount", obj.SubAccount);
        obj.TXTP = getString(json, "TXTP", obj.TXTP);
        obj.Transporter = getString(json, "Transporter", obj.Transporter);
        return obj;
    }

    public static GLGAccTxans JSON2GLTXAN(JsonObject json) {
        GLGAccTxans obj = new GLGAccTxans();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.SourceBranch = getString(json, "SourceBranch", obj.SourceBranch);
        obj.GLAccNo = getInt(json, "GLAccNo", obj.GLAccNo);
        obj.GLSubAccNo = getInt(json, "GLSubAccNo", obj.GLSubAccNo);
        obj.GLTrace = getInt(json, "GLTrace", obj.GLTrace);
        obj.AP = getInt(json, "AP", obj.AP);
        obj.TranDate = getString(json, "TranDate", obj.TranDate);
        obj.TxTp = getString(json, "TxTp", obj.TxTp);
        obj.Details = getString(json, "Details", obj.Details);
        obj.Debit = getDouble(json, "Debit", obj.Debit);
        obj.Credit = getDouble(json, "Credit", obj.Credit);
        obj.Amount = getDouble(json, "Amount", obj.Amount);
        obj.DrCr = getString(json, "DrCr", obj.DrCr);
        obj.Remarks = getString(json, "Remarks", obj.Remarks);
        obj.Account = getString(json, "Account", obj.Account);
        obj.DocNo = getString(json, "DocNo", obj.DocNo);
        obj.Ref1 = getString(json, "Ref1", obj.Ref1);
        obj.Ref2 = getString(json, "Ref2", obj.Ref2);
        obj.Ref3 = getString(json, "Ref3", obj.Ref3);
        obj.DocTxTp = getString(json, "DocTxTp", obj.DocTxTp);
        obj.CostCenter = getString(json, "CostCenter", obj.CostCenter);
        obj.Reversal = getString(json, "Reversal", obj.Reversal);
        obj.Recon = getString(json, "Recon", obj.Recon);
        obj.ReconDate = getString(json, "ReconDate", obj.ReconDate);
        obj.PostingDate = getString(json, "PostingDate", obj.PostingDate);
        obj.VATCode = getString(json, "VATCode", obj.VATCode);
        obj.VATAmount = getDouble(json, "VATAmount", obj.VATAmount);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        obj.OldTxan = getString(json, "OldTxan", obj.OldTxan);
        obj.Category = getString(json, "Category", obj.Category);
        obj.GLAccName = getString(json, "GLAccName", obj.GLAccName);
        return obj;
    }

    public static STKGRVDAvgCosts JSON2GRVDCOSTS(JsonObject json) {
        STKGRVDAvgCosts obj = new STKGRVDAvgCosts();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.ACCOUNT = getString(json, "ACCOUNT", obj.ACCOUNT);
        obj.AvgCostAdjValue = getDouble(json, "AvgCostAdjValue", obj.AvgCostAdjValue);
        obj.AvgCostExcl = getDouble(json, "AvgCostExcl", obj.AvgCostExcl);
        obj.AvgCostIncl = getDouble(json, "AvgCostIncl", obj.AvgCostIncl);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.BuyCostExcl = getDouble(json, "BuyCostExcl", obj.BuyCostExcl);
        obj.BuyCostIncl = getDouble(json, "BuyCostIncl", obj.BuyCostIncl);
        obj.CO = getString(json, "CO", obj.CO);
        obj.CostDecimal = getInt(json, "CostDecimal", obj.CostDecimal);
        obj.CostedRebate = getDouble(json, "CostedRebate", obj.CostedRebate);
        obj.CurrRebValue = getDouble(json, "CurrRebValue", obj.CurrRebValue);
        obj.CurrStkValue = getDouble(json, "CurrStkValue", obj.CurrStkValue);
        obj.Description1 = getString(json, "Description1", obj.Description1);
        obj.GRVNO = getString(json, "GRVNO", obj.GRVNO);
        obj.LastCostExcl = getDouble(json, "LastCostExcl", obj.LastCostExcl);
        obj.LastCostIncl = getDouble(json, "LastCostIncl", obj.LastCostIncl);
        obj.LinkCode = getString(json, "LinkCode", obj.LinkCode);
        obj.NewOnhand = getDouble(json, "NewOnhand", obj.NewOnhand);
        obj.NewRebValue = getDouble(json, "NewRebValue", obj.NewRebValue);
        obj.NewUnitAvgCost = getDouble(json, "NewUnitAvgCost", obj.NewUnitAvgCost);
        obj.NewUnitRebAmnt = getDouble(json, "NewUnitRebAmnt", obj.NewUnitRebAmnt);
        obj.NewValue = getDouble(json, "NewValue", obj.NewValue);
        obj.Onhand = getDouble(json, "Onhand", obj.Onhand);
        obj.RebateAvgExcl = getDouble(json, "RebateAvgExcl", obj.RebateAvgExcl);
        obj.RebateLastExcl = getDouble(json, "RebateLastExcl", obj.RebateLastExcl);
        obj.RecvCostExcl = getDouble(json, "RecvCostExcl", obj.RecvCostExcl);
        obj.RecvFreeQty = getDouble(json, "RecvFreeQty", obj.RecvFreeQty);
        obj.RecvQty = getDouble(json, "RecvQty", obj.RecvQty);
        obj.RecvRebAmnt = getDouble(json, "RecvRebAmnt", obj.RecvRebAmnt);
        obj.RecvTotalExcl = getDouble(json, "RecvTotalExcl", obj.RecvTotalExcl);
        obj.RecvUnitCostEx = getDouble(json, "RecvUnitCostEx", obj.RecvUnitCostEx);
        obj.RecvUnitFreeQty = getDouble(json, "RecvUnitFreeQty", obj.RecvUnitFreeQty);
        obj.RecvUnitQty = getDouble(json, "RecvUnitQty", obj.RecvUnitQty);
        obj.RecvUnitRebAmnt = getDouble(json, "RecvUnitRebAmnt", obj.RecvUnitRebAmnt);
        obj.StockCode = getString(json, "StockCode", obj.StockCode);
        obj.SubAccount = getString(json, "SubAccount", obj.SubAccount);
        obj.TXTP = getString(json, "TXTP", obj.TXTP);
        obj.Units = getInt(json, "Units", obj.Units);
        return obj;
    }

    public static STKGRVDETL JSON2GRVDET(JsonObject json) {
        STKGRVDETL obj = new STKGRVDETL();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.AP = getInt(json, "AP", obj.AP);
        obj.Account = getString(json, "Account", obj.Account);
        obj.BARCODE = getString(json, "BARCODE", obj.BARCODE);
        obj.BASELINE = getInt(json, "BASELINE", obj.BASELINE);
        obj.BASEREF = getString(json, "BASEREF", obj.BASEREF);
        obj.BASETYPE = getString(json, "BASETYPE", obj.BASETYPE);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.CASES = getDouble(json, "CASES", obj.CASES);
        obj.CO = getString(json, "CO", obj.CO);
        obj.CostDecimal = getInt(json, "CostDecimal", obj.CostDecimal);
        obj.DESCRIPTION1 = getString(json, "DESCRIPTION1", obj.DESCRIPTION1);
        obj.DESCRIPTION2 = getString(json, "DESCRIPTION2", obj.DESCRIPTION2);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.DocCharges = getDouble(json, "DocCharges", obj.DocCharges);
        obj.DocDiscounts = getDouble(json, "DocDiscounts", obj.DocDiscounts);
        obj.DocTallyExcl = getDouble(json, "DocTallyExcl", obj.DocTallyExcl);
        obj.DocTallyIncl = getDouble(json, "DocTallyIncl", obj.DocTallyIncl);
        obj.FOREIGNCCY = getString(json, "FOREIGNCCY", obj.FOREIGNCCY);
        obj.GRVDATE = getString(json, "GRVDATE", obj.GRVDATE);
        obj.GRVNO = getString(json, "GRVNO", obj.GRVNO);
        obj.INPUTITOTAL = getString(json, "INPUTITOTAL", obj.INPUTITOTAL);
        obj.INPUTRTOTAL = getString(json, "INPUTRTOTAL", obj.INPUTRTOTAL);
        obj.INVDISCOUNT = getDouble(json, "INVDISCOUNT", obj.INVDISCOUNT);
        obj.INVFREEQTY = getDouble(json, "INVFREEQTY", obj.INVFREEQTY);
        obj.INVFreeLinkQty = getDouble(json, "INVFreeLinkQty", obj.INVFreeLinkQty);
        obj.INVLinkQty = getDouble(json, "INVLinkQty", obj.INVLinkQty);
        obj.INVPRICE = getDouble(json, "INVPRICE", obj.INVPRICE);
        obj.INVQTY = getDouble(json, "INVQTY", obj.INVQTY);
        obj.INVTAX = getDouble(json, "INVTAX", obj.INVTAX);
        obj.INVTOTAL = getDouble(json, "INVTOTAL", obj.INVTOTAL);
        obj.InvCCYDiscount = getDouble(json, "InvCCYDiscount", obj.InvCCYDiscount);
        obj.InvCCYPrice = getDouble(json, "InvCCYPrice", obj.InvCCYPrice);
        obj.InvCCYTax = getDouble(json, "InvCCYTax", obj.InvCCYTax);
        obj.InvCCYTotalExcl = getDouble(json, "InvCCYTotalExcl", obj.InvCCYTotalExcl);
        obj.InvCCYTotalIncl = getDouble(json, "InvCCYTotalIncl", obj.InvCCYTotalIncl);
        obj.InvCases = getInt(json, "InvCases", obj.InvCases);
        obj.InvWeight = getDouble(json, "InvWeight", obj.InvWeight);
        obj.LINENO = getInt(json, "LINENO", obj.LINENO);
        obj.LINKCODE = getString(json, "LINKCODE", obj.LINKCODE);
        obj.LINKCODENETCOST = getDouble(json, "LINKCODENETCOST", obj.LINKCODENETCOST);
        obj.LINKQTY = getDouble(json, "LINKQTY", obj.LINKQTY);
        obj.LineTallyExcl = getDouble(json, "LineTallyExcl", obj.LineTallyExcl);
        obj.LineTallyIncl = getDouble(json, "LineTallyIncl", obj.LineTallyIncl);
        obj.ORDERFREEQTY = getDouble(json, "ORDERFREEQTY", obj.ORDERFREEQTY);
        obj.ORDERNO = getInt(json, "ORDERNO", obj.ORDERNO);
        obj.ORDERPRICE = getDouble(json, "ORDERPRICE", obj.ORDERPRICE);
        obj.ORDERQTY = getDouble(json, "ORDERQTY", obj.ORDERQTY);
        obj.OrderLineNo = getInt(json, "OrderLineNo", obj.OrderLineNo);
        obj.OrderLineRecID = getInt(json, "OrderLineRecID", obj.OrderLineRecID);
        obj.PACKSIZE = getString(json, "PACKSIZE", obj.PACKSIZE);
        obj.QtyDecimal = getInt(json, "QtyDecimal", obj.QtyDecimal);
        obj.RATE = getDouble(json, "RATE", obj.RATE);
        obj.REBATECOST = getDouble(json, "REBATECOST", obj.REBATECOST);
        obj.REBATENCOST = getDouble(json, "REBATENCOST", obj.REBATENCOST);
        obj.RECVDISCOUNT = getDouble(json, "RECVDISCOUNT", obj.RECVDISCOUNT);
        obj.RECVDOCCHARGES = getDouble(json, "RECVDOCCHARGES", obj.RECVDOCCHARGES);
        obj.RECVDOCDISC = getDouble(json, "RECVDOCDISC", obj.RECVDOCDISC);
        obj.RECVFREEQTY = getDouble(json, "RECVFREEQTY", obj.RECVFREEQTY);
        obj.RECVFreeLinkQty = getDouble(json, "RECVFreeLinkQty", obj.RECVFreeLinkQty);
        obj.RECVNETUNIT = getDouble(json, "RECVNETUNIT", obj.RECVNETUNIT);
        obj.RECVNNET = getDouble(json, "RECVNNET", obj.RECVNNET);
        obj.RECVPRICE = getDouble(json, "RECVPRICE", obj.RECVPRICE);
        obj.RECVQTY = getDouble(json, "RECVQTY", obj.RECVQTY);
        obj.RECVTAX = getDouble(json, "RECVTAX", obj.RECVTAX);
        obj.RECVTAXCODE = getString(json, "RECVTAXCODE", obj.RECVTAXCODE);
        obj.RECVTOTAL = getDouble(json, "RECVTOTAL", obj.RECVTOTAL);
        obj.RECVTOTALINCL = getDouble(json, "RECVTOTALINCL", obj.RECVTOTALINCL);
        obj.RecvCCYDiscount = getDouble(json, "RecvCCYDiscount", obj.RecvCCYDiscount);
        obj.RecvCCYPrice = getDouble(json, "RecvCCYPrice", obj.RecvCCYPrice);
        obj.RecvCCYTax = getDouble(json, "RecvCCYTax", obj.RecvCCYTax);
        obj.RecvCCYTotalExcl = getDouble(json, "RecvCCYTotalExcl", obj.RecvCCYTotalExcl);
        obj.RecvCCYTotalIncl = getDouble(json, "RecvCCYTotalIncl", obj.RecvCCYTotalIncl);
        obj.RecvCases = getInt(json, "RecvCases", obj.RecvCases);
        obj.RecvWeight = getDouble(json, "RecvWeight", obj.RecvWeight);
        obj.ReturnLine = getString(json, "ReturnLine", obj.ReturnLine);
        obj.ReturnReason = getString(json, "ReturnReason", obj.ReturnReason);
        obj.SQMBOX = getDouble(json, "SQMBOX", obj.SQMBOX);
        obj.STOCKCODE = getString(json, "STOCKCODE", obj.STOCKCODE);
        obj.STOCKTYPE = getString(json, "STOCKTYPE", obj.STOCKTYPE);
        obj.SUPPCODE = getString(json, "SUPPCODE", obj.SUPPCODE);
        obj.ScaleItem = getString(json, "ScaleItem", obj.ScaleItem);
        obj.ScaleType = getString(json, "ScaleType", obj.ScaleType);
        obj.SerialTrack = getString(json, "SerialTrack", obj.SerialTrack);
        obj.SizeItem = getString(json, "SizeItem", obj.SizeItem);
        obj.Status = getString(json, "Status", obj.Status);
        obj.SubAccount = getString(json, "SubAccount", obj.SubAccount);
        obj.TAXINDICATOR = getString(json, "TAXINDICATOR", obj.TAXINDICATOR);
        obj.TAXRATE = getDouble(json, "TAXRATE", obj.TAXRATE);
        obj.TXTP = getString(json, "TXTP", obj.TXTP);
        obj.TileBatchTrack = getString(json, "TileBatchTrack", obj.TileBatchTrack);
        obj.TileItem = getString(json, "TileItem", obj.TileItem);
        obj.TonnageRebCosted = getDouble(json, "TonnageRebCosted", obj.TonnageRebCosted);
        obj.TonnageRebNonCosted = getDouble(json, "TonnageRebNonCosted", obj.TonnageRebNonCosted);
        obj.UNITS = getDouble(json, "UNITS", obj.UNITS);
        obj.VirtualCard = getString(json, "VirtualCard", obj.VirtualCard);
        obj.WH = getString(json, "WH", obj.WH);
        return obj;
    }

    public static STKGRVDDISC JSON2GRVDISC(JsonObject json) {
        STKGRVDDISC obj = new STKGRVDDISC();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.Account = getString(json, "Account", obj.Account);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.CCYCode = getString(json, "CCYCode", obj.CCYCode);
        obj.CCYRate = getDouble(json, "CCYRate", obj.CCYRate);
        obj.CCYRateDate = getString(json, "CCYRateDate", obj.CCYRateDate);
        obj.CCYTotal = getDouble(json, "CCYTotal", obj.CCYTotal);
        obj.CO = getString(json, "CO", obj.CO);
        obj.COSTED = getString(json, "COSTED", obj.COSTED);
        obj.Code = getString(json, "Code", obj.Code);
        obj.DESCRIPTION = getString(json, "DESCRIPTION", obj.DESCRIPTION);
        obj.DISCMETHOD = getString(json, "DISCMETHOD", obj.DISCMETHOD);
        obj.DISCOUNT = getDouble(json, "DISCOUNT", obj.DISCOUNT);
        obj.DISCTYPE = getString(json, "DISCTYPE", obj.DISCTYPE);
        obj.DISCVALUE = getDouble(json, "DISCVALUE", obj.DISCVALUE);
        obj.DiscountExcl = getDouble(json, "DiscountExcl", obj.DiscountExcl);
        obj.DiscountIncl = getDouble(json, "DiscountIncl", obj.DiscountIncl);
        obj.DiscountVAT = getDouble(json, "DiscountVAT", obj.DiscountVAT);
        obj.GLACNO = getString(json, "GLACNO", obj.GLACNO);
        obj.GLAccNo = getInt(json, "GLAccNo", obj.GLAccNo);
        obj.GLSubAccNo = getInt(json, "GLSubAccNo", obj.GLSubAccNo);
        obj.GRVNO = getString(json, "GRVNO", obj.GRVNO);
        obj.LINENO = getInt(json, "LINENO", obj.LINENO);
        obj.LINKCODE = getString(json, "LINKCODE", obj.LINKCODE);
        obj.RECVPRICE = getDouble(json, "RECVPRICE", obj.RECVPRICE);
        obj.SEQNO = getInt(json, "SEQNO", obj.SEQNO);
        obj.STOCKCODE = getString(json, "STOCKCODE", obj.STOCKCODE);
        obj.TXTP = getString(json, "TXTP", obj.TXTP);
        return obj;
    }

    public static STKGRVHEAD JSON2GRVHEAD(JsonObject json) {
        STKGRVHEAD obj = new STKGRVHEAD();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.AP = getInt(json, "AP", obj.AP);
        obj.AUTHDATE = getString(json, "AUTHDATE", obj.AUTHDATE);
        obj.AUTHMACID = getString(json, "AUTHMACID", obj.AUTHMACID);
        obj.AUTHTIME = getString(json, "AUTHTIME", obj.AUTHTIME);
        obj.AUTHUSER = getString(json, "AUTHUSER", obj.AUTHUSER);
        obj.Account = getString(json, "Account", obj.Account);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.CO = getString(json, "CO", obj.CO);
        obj.CREATEDATE = getString(json, "CREATEDATE", obj.CREATEDATE);
        obj.CREATEMACID = getString(json, "CREATEMACID", obj.CREATEMACID);
        obj.CREATETIME = getString(json, "CREATETIME", obj.CREATETIME);
        obj.CREATEUSER = getString(json, "CREATEUSER", obj.CREATEUSER);
        obj.CREDITORPOST = getString(json, "CREDITORPOST", obj.CREDITORPOST);
        obj.CURRENCY = getString(json, "CURRENCY", obj.CURRENCY);
        obj.DETAILLINES = getInt(json, "DETAILLINES", obj.DETAILLINES);
        obj.DOCDATE = getString(json, "DOCDATE", obj.DOCDATE);
        obj.DOCREFERENCE = getString(json, "DOCREFERENCE", obj.DOCREFERENCE);
        obj.DOCTAX = getDouble(json, "DOCTAX", obj.DOCTAX);
        obj.DOCTOTALEXCL = getDouble(json, "DOCTOTALEXCL", obj.DOCTOTALEXCL);
        obj.DOCTOTALINCL = getDouble(json, "DOCTOTALINCL", obj.DOCTOTALINCL);
        obj.DOCTYPE = getString(json, "DOCTYPE", obj.DOCTYPE);
        obj.DRIVER = getString(json, "DRIVER", obj.DRIVER);
        obj.DUEDATE = getString(json, "DUEDATE", obj.DUEDATE);
        obj.DocNo = getString(json, "DocNo", obj.DocNo);
        obj.FreeStockGRV = getString(json, "FreeStockGRV", obj.FreeStockGRV);
        obj.GRVDATE = getString(json, "GRVDATE", obj.GRVDATE);
        obj.GRVDISCOUNT = getDouble(json, "GRVDISCOUNT", obj.GRVDISCOUNT);
        obj.GRVNO = getString(json, "GRVNO", obj.GRVNO);
        obj.GRVReturnsExcl = getDouble(json, "GRVReturnsExcl", obj.GRVReturnsExcl);
        obj.GRVReturnsVAT = getDouble(json, "GRVReturnsVAT", obj.GRVReturnsVAT);
        obj.GRVSTATUS = getString(json, "GRVSTATUS", obj.GRVSTATUS);
        obj.GRVTAX = getDouble(json, "GRVTAX", obj.GRVTAX);
        obj.GRVTOTALEXCL = getDouble(json, "GRVTOTALEXCL", obj.GRVTOTALEXCL);
        obj.GRVTOTALINCL = getDouble(json, "GRVTOTALINCL", obj.GRVTOTALINCL);
        obj.GRVTallyExcl = getDouble(json, "GRVTallyExcl", obj.GRVTallyExcl);
        obj.GRVTallyIncl = getDouble(json, "GRVTallyIncl", obj.GRVTallyIncl);
        obj.INVDATE = getString(json, "INVDATE", obj.INVDATE);
        obj.INVTAX = getDouble(json, "INVTAX", obj.INVTAX);
        obj.INVTOTAL = getDouble(json, "INVTOTAL", obj.INVTOTAL);
        obj.InterCO = getString(json, "InterCO", obj.InterCO);
        obj.Name = getString(json, "Name", obj.Name);
        obj.ORDERNO = getInt(json, "ORDERNO", obj.ORDERNO);
        obj.POSTDATE = getString(json, "POSTDATE", obj.POSTDATE);
        obj.RATE = getDouble(json, "RATE", obj.RATE);
        obj.SAPDOCNO = getString(json, "SAPDOCNO", obj.SAPDOCNO);
        obj.SUBAccount = getString(json, "SUBAccount", obj.SUBAccount);
        obj.TAXINDICATOR = getString(json, "TAXINDICATOR", obj.TAXINDICATOR);
        obj.TRUCKREGNO = getString(json, "TRUCKREGNO", obj.TRUCKREGNO);
        obj.TXTP = getString(json, "TXTP", obj.TXTP);
        obj.Tonnage = getDouble(json, "Tonnage", obj.Tonnage);
        obj.TonnageRebExcl = getDouble(json, "TonnageRebExcl", obj.TonnageRebExcl);
        obj.TonnageRebIncl = getDouble(json, "TonnageRebIncl", obj.TonnageRebIncl);
        obj.VERSION = getString(json, "VERSION", obj.VERSION);
        obj.WH = getString(json, "WH", obj.WH);
        return obj;
    }

    public static STKKitMaster JSON2KITMST(JsonObject json) {
        STKKitMaster obj = new STKKitMaster();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CO = getString(json, "CO", obj.CO);
        obj.DESCRIPTION1 = getString(json, "DESCRIPTION1", obj.DESCRIPTION1);
        obj.KITFIXEDCOST = getString(json, "KITFIXEDCOST", obj.KITFIXEDCOST);
        obj.KITLINKCODE = getString(json, "KITLINKCODE", obj.KITLINKCODE);
        obj.KITLINKQTY = getDouble(json, "KITLINKQTY", obj.KITLINKQTY);
        obj.KITPRICEEXCL = getDouble(json, "KITPRICEEXCL", obj.KITPRICEEXCL);
        obj.KITPRICEINCL = getDouble(json, "KITPRICEINCL", obj.KITPRICEINCL);
        obj.KITPRINTPRICE = getString(json, "KITPRINTPRICE", obj.KITPRINTPRICE);
        obj.KITQTY = getDouble(json, "KITQTY", obj.KITQTY);
        obj.KITSTOCKCODE = getString(json, "KITSTOCKCODE", obj.KITSTOCKCODE);
        obj.KITUNITS = getInt(json, "KITUNITS", obj.KITUNITS);
        obj.KITWASTE = getString(json, "KITWASTE", obj.KITWASTE);
        obj.STOCKCODE = getString(json, "STOCKCODE", obj.STOCKCODE);
        return obj;
    }

    public static SysModule JSON2MOD(JsonObject json) {
        SysModule obj = new SysModule();
        obj.MODCODE = getString(json, "MODCODE", obj.MODCODE);
        obj.MODNAME = getString(json, "MODNAME", obj.MODNAME);
        return obj;
    }

    public static SysNumbers JSON2NUMBERS(JsonObject json) {
        SysNumbers obj = new SysNumbers();
        obj.FieldCode = getString(json, "FieldCode", obj.FieldCode);
        obj.TxTp = getString(json, "TxTp", obj.TxTp);
        return obj;
    }

    public static POSPayout JSON2POSPAYOUT(JsonObject json) {
        POSPayout obj = new POSPayout();
        obj.RECID = getInt(json, "RECID", obj.RECID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.TXTP = getString(json, "TXTP", obj.TXTP);
        obj.DocNo = getString(json, "DocNo", obj.DocNo);
        obj.TILLNO = getString(json, "TILLNO", obj.TILLNO);
        obj.PAYOUTCODE = getString(json, "PAYOUTCODE", obj.PAYOUTCODE);
        obj.PAYDATE = getString(json, "PAYDATE", obj.PAYDATE);
        obj.PAYTIME = getString(json, "PAYTIME", obj.PAYTIME);
        obj.PAYEE = getString(json, "PAYEE", obj.PAYEE);
        obj.DETAILS = getString(json, "DETAILS", obj.DETAILS);
        obj.REFERENCE = getString(json, "REFERENCE", obj.REFERENCE);
        obj.SUPERVISOR = getString(json, "SUPERVISOR", obj.SUPERVISOR);
        obj.AMOUNT = getDouble(json, "AMOUNT", obj.AMOUNT);
        obj.VATAMOUNT = getDouble(json, "VATAMOUNT", obj.VATAMOUNT);
        obj.GLACNO = getString(json, "GLACNO", obj.GLACNO);
        obj.SAPGLACNO = getString(json, "SAPGLACNO", obj.SAPGLACNO);
        obj.GRVNo = getLong(json, "GRVNo", obj.GRVNo);
        obj.CASHUPNO = getLong(json, "CASHUPNO", obj.CASHUPNO);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        return obj;
    }

    public static POSTillPickup JSON2POSPICKUP(JsonObject json) {
        POSTillPickup obj = new POSTillPickup();
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.TILLNO = getString(json, "TILLNO", obj.TILLNO);
        obj.CASHUPNO = getLong(json, "CASHUPNO", obj.CASHUPNO);
        obj.REF = getString(json, "REF", obj.REF);
        obj.PICKUPDATE = getString(json, "PICKUPDATE", obj.PICKUPDATE);
        obj.PICKUPTIME = getString(json, "PICKUPTIME", obj.PICKUPTIME);
        obj.CHEQUES = getFloat(json, "CHEQUES", obj.CHEQUES);
        obj.CREDITCARDS = getFloat(json, "CREDITCARDS", obj.CREDITCARDS);
        obj.VOUCHERS = getFloat(json, "VOUCHERS", obj.VOUCHERS);
        obj.TRANSFERS = getFloat(json, "TRANSFERS", obj.TRANSFERS);
        obj.TENDERAMOUNT1 = getDouble(json, "TENDERAMOUNT1", obj.TENDERAMOUNT1);
        obj.TENDERAMOUNT2 = getFloat(json, "TENDERAMOUNT2", obj.TENDERAMOUNT2);
        obj.TENDERAMOUNT3 = getFloat(json, "TENDERAMOUNT3", obj.TENDERAMOUNT3);
        obj.TENDERAMOUNT4 = getFloat(json, "TENDERAMOUNT4", obj.TENDERAMOUNT4);
        obj.Wallets = getFloat(json, "Wallets", obj.Wallets);
        obj.PickUpNotes = getDouble(json, "PickUpNotes", obj.PickUpNotes);
        obj.PickUpCoins = getDouble(json, "PickUpCoins", obj.PickUpCoins);
        obj.CASH = getDouble(json, "CASH", obj.CASH);
        obj.DTODATE = getString(json, "DTODATE", obj.DTODATE);
        obj.DTOTIME = getString(json, "DTOTIME", obj.DTOTIME);
        obj.DTOUSER = getString(json, "DTOUSER", obj.DTOUSER);
        obj.DTOMACID = getString(json, "DTOMACID", obj.DTOMACID);
        return obj;
    }

    public static POSVIPRewardDet JSON2POSVIPRewardDet(JsonObject json) {
        POSVIPRewardDet obj = new POSVIPRewardDet();
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        return obj;
    }

    public static POSVIPRewardHdr JSON2POSVIPRewardHdr(JsonObject json) {
        POSVIPRewardHdr obj = new POSVIPRewardHdr();
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        return obj;
    }

    public static PROMO_COMBO_HDR JSON2PROMO_COMBO_HDR(JsonObject json) {
        PROMO_COMBO_HDR obj = new PROMO_COMBO_HDR();
        obj.COMBONO = getString(json, "COMBONO", obj.COMBONO);
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.DESCRIPTION = getString(json, "DESCRIPTION", obj.DESCRIPTION);
        obj.FROMDATE = getString(json, "FROMDATE", obj.FROMDATE);
        obj.TODATE = getString(json, "TODATE", obj.TODATE);
        obj.SELLINCL = getDouble(json, "SELLINCL", obj.SELLINCL);
        obj.MAXCUST = getInt(json, "MAXCUST", obj.MAXCUST);
        obj.STATUS = getString(json, "STATUS", obj.STATUS);
        obj.BEESIND = getString(json, "BEESIND", obj.BEESIND);
        obj.CostOverride = getString(json, "CostOverride", obj.CostOverride);
        obj.PROMOCOLOUR = getString(json, "PROMOCOLOUR", obj.PROMOCOLOUR);
        obj.SELLEXCL = getDouble(json, "SELLEXCL", obj.SELLEXCL);
        obj.DTODATE = getString(json, "DTODATE", obj.DTODATE);
        obj.DTOTIME = getString(json, "DTOTIME", obj.DTOTIME);
        obj.DTOUSER = getString(json, "DTOUSER", obj.DTOUSER);
        obj.DTOMACID = getString(json, "DTOMACID", obj.DTOMACID);
        obj.DEFSELLEXCL = getDouble(json, "DEFSELLEXCL", obj.DEFSELLEXCL);
        obj.DEFSELLINCL = getDouble(json, "DEFSELLINCL", obj.DEFSELLINCL);
        obj.COSTEXCL = getDouble(json, "COSTEXCL", obj.COSTEXCL);
        obj.COSTINCL = getDouble(json, "COSTINCL", obj.COSTINCL);
        obj.RECID = getInt(json, "RECID", obj.RECID);
        return obj;
    }

    public static PROMO_COMBO_PRICE JSON2PROMO_COMBO_PRICE(JsonObject json) {
        PROMO_COMBO_PRICE obj = new PROMO_COMBO_PRICE();
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.COMBONO = getString(json, "COMBONO", obj.COMBONO);
        obj.STOCKCODE = getString(json, "STOCKCODE", obj.STOCKCODE);
        obj.LINKCODE = getString(json, "LINKCODE", obj.LINKCODE);
        obj.DESCRIPTION = getString(json, "DESCRIPTION", obj.DESCRIPTION);
        obj.QUANTITY = getDouble(json, "QUANTITY", obj.QUANTITY);
        obj.DEFSELLINCL = getDouble(json, "DEFSELLINCL", obj.DEFSELLINCL);
        obj.DEFSELLEXCL = getDouble(json, "DEFSELLEXCL", obj.DEFSELLEXCL);
        obj.COSTINCL = getDouble(json, "COSTINCL", obj.COSTINCL);
        obj.COSTEXCL = getDouble(json, "COSTEXCL", obj.COSTEXCL);
        obj.VARIANTNAME = getString(json, "VARIANTNAME", obj.VARIANTNAME);
        obj.VARIANTCODE = getString(json, "VARIANTCODE", obj.VARIANTCODE);
        obj.TOTCOSTEXCL = getDouble(json, "TOTCOSTEXCL", obj.TOTCOSTEXCL);
        obj.TOTCOSTINCL = getDouble(json, "TOTCOSTINCL", obj.TOTCOSTINCL);
        obj.TOTALEXCL = getDouble(json, "TOTALEXCL", obj.TOTALEXCL);
        obj.TOTALINCL = getDouble(json, "TOTALINCL", obj.TOTALINCL);
        obj.PERCOFTOTAL = getDouble(json, "PERCOFTOTAL", obj.PERCOFTOTAL);
        obj.SELLEXCL = getDouble(json, "SELLEXCL", obj.SELLEXCL);
        obj.SELLINCL = getDouble(json, "SELLINCL", obj.SELLINCL);
        obj.CostOverride = getString(json, "CostOverride", obj.CostOverride);
        obj.DTODATE = getString(json, "DTODATE", obj.DTODATE);
        obj.DTOTIME = getString(json, "DTOTIME", obj.DTOTIME);
        obj.DTOUSER = getString(json, "DTOUSER", obj.DTOUSER);
        obj.DTOMACID = getString(json, "DTOMACID", obj.DTOMACID);
        obj.RECID = getInt(json, "RECID", obj.RECID);
        obj.STATUS = getString(json, "STATUS", obj.STATUS);
        obj.GRIDQTY = getDouble(json, "GRIDQTY", obj.GRIDQTY);
        return obj;
    }

    public static PROMO_VARIANT_HDR JSON2PROMO_VARIANT_HDR(JsonObject json) {
        PROMO_VARIANT_HDR obj = new PROMO_VARIANT_HDR();
        obj.VARIANTPROMO = getInt(json, "VARIANTPROMO", obj.VARIANTPROMO);
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.DESCRIPTION = getString(json, "DESCRIPTION", obj.DESCRIPTION);
        obj.FROMDATE = getString(json, "FROMDATE", obj.FROMDATE);
        obj.TODATE = getString(json, "TODATE", obj.TODATE);
        obj.VARPROMTYPE = getString(json, "VARPROMTYPE", obj.VARPROMTYPE);
        obj.STATUS = getString(json, "STATUS", obj.STATUS);
        obj.VIPProgressLevel = getString(json, "VIPProgressLevel", obj.VIPProgressLevel);
        obj.BeesStatus = getString(json, "BeesStatus", obj.BeesStatus);
        obj.DTODATE = getString(json, "DTODATE", obj.DTODATE);
        obj.DTOTIME = getString(json, "DTOTIME", obj.DTOTIME);
        obj.DTOUSER = getString(json, "DTOUSER", obj.DTOUSER);
        obj.DTOMACID = getString(json, "DTOMACID", obj.DTOMACID);
        obj.RECID = getInt(json, "RECID", obj.RECID);
        return obj;
    }

    public static PROMO_VARIANT_PRICE JSON2PROMO_VARIANT_PRICE(JsonObject json) {
        PROMO_VARIANT_PRICE obj = new PROMO_VARIANT_PRICE();
        obj.VARIANTCODE = getString(json, "VARIANTCODE", obj.VARIANTCODE);
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.VARIANTPROMO = getInt(json, "VARIANTPROMO", obj.VARIANTPROMO);
        obj.VARIANTNAME = getString(json, "VARIANTNAME", obj.VARIANTNAME);
        obj.VARIANTPROMONAME = getString(json, "VARIANTPROMONAME", obj.VARIANTPROMONAME);
        obj.FROMQTY = getDouble(json, "FROMQTY", obj.FROMQTY);
        obj.TOQTY = getDouble(json, "TOQTY", obj.TOQTY);
        obj.PRICEINCL = getDouble(json, "PRICEINCL", obj.PRICEINCL);
        obj.PRICEEXCL = getDouble(json, "PRICEEXCL", obj.PRICEEXCL);
        obj.VATCode = getString(json, "VATCode", obj.VATCode);
        obj.OnlineRange = getString(json, "OnlineRange", obj.OnlineRange);
        obj.PriceCode = getString(json, "PriceCode", obj.PriceCode);
        obj.RECID = getInt(json, "RECID", obj.RECID);
        obj.ORIGSELLEXCL = getDouble(json, "ORIGSELLEXCL", obj.ORIGSELLEXCL);
        obj.ORIGSELLINCL = getDouble(json, "ORIGSELLINCL", obj.ORIGSELLINCL);
        obj.TOTAL_BUY_QTY = getDouble(json, "TOTAL_BUY_QTY", obj.TOTAL_BUY_QTY);
        obj.PERQTY = getDouble(json, "PERQTY", obj.PERQTY);
        obj.VARIANTFROMDATE = getString(json, "VARIANTFROMDATE", obj.VARIANTFROMDATE);
        obj.VARIANTTODATE = getString(json, "VARIANTTODATE", obj.VARIANTTODATE);
        obj.STATUS = getString(json, "STATUS", obj.STATUS);
        return obj;
    }

    public static STKQuickScan JSON2QUICKSCAN(JsonObject json) {
        STKQuickScan obj = new STKQuickScan();
        obj.RECID = getInt(json, "RECID", obj.RECID);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.BUTTONSEQ = getInt(json, "BUTTONSEQ", obj.BUTTONSEQ);
        obj.CHECKED = getBoolean(json, "CHECKED", obj.CHECKED);
        obj.CO = getString(json, "CO", obj.CO);
        obj.DESCRIPTION1 = getString(json, "DESCRIPTION1", obj.DESCRIPTION1);
        obj.ITEMTYPE = getString(json, "ITEMTYPE", obj.ITEMTYPE);
        obj.LINKCODE = getString(json, "LINKCODE", obj.LINKCODE);
        obj.MENUCODE = getString(json, "MENUCODE", obj.MENUCODE);
        obj.QUANTITY = getDouble(json, "QUANTITY", obj.QUANTITY);
        obj.STOCKCODE = getString(json, "STOCKCODE", obj.STOCKCODE);
        obj.ShortName = getString(json, "ShortName", obj.ShortName);
        return obj;
    }

    public static SysSalesRep JSON2REPS(JsonObject json) {
        SysSalesRep obj = new SysSalesRep();
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.CO = getString(json, "CO", obj.CO);
        obj.EarnComm = getString(json, "EarnComm", obj.EarnComm);
        obj.RepCode = getString(json, "RepCode", obj.RepCode);
        obj.RepName = getString(json, "RepName", obj.RepName);
        obj.SalesCategory = getString(json, "SalesCategory", obj.SalesCategory);
        return obj;
    }

    public static STKAdjReason JSON2STKADJR(JsonObject json) {
        STKAdjReason obj = new STKAdjReason();
        obj.CO = getString(json, "CO", obj.CO);
        obj.Code = getString(json, "Code", obj.Code);
        obj.Description = getString(json, "Description", obj.Description);
        return obj;
    }

    public static STKBrand JSON2STKBRAND(JsonObject json) {
        STKBrand obj = new STKBrand();
        obj.BrandID = getString(json, "BrandID", obj.BrandID);
        obj.BrandName = getString(json, "BrandName", obj.BrandName);
        obj.CO = getString(json, "CO", obj.CO);
        return obj;
    }

    public static STKCageMst JSON2STKCAGE(JsonObject json) {
        STKCageMst obj = new STKCageMst();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CAGECODE = getString(json, "CAGECODE", obj.CAGECODE);
        obj.CAGETYPE = getString(json, "CAGETYPE", obj.CAGETYPE);
        obj.CO = getString(json, "CO", obj.CO);
        obj.DESCRIPTION = getString(json, "DESCRIPTION", obj.DESCRIPTION);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.NETPRINTER = getString(json, "NETPRINTER", obj.NETPRINTER);
        return obj;
    }

    public static STKCageItems JSON2STKCAGEITEM(JsonObject json) {
        STKCageItems obj = new STKCageItems();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CAGECODE = getString(json, "CAGECODE", obj.CAGECODE);
        obj.CO = getString(json, "CO", obj.CO);
        obj.DESCRIPTION1 = getString(json, "DESCRIPTION1", obj.DESCRIPTION1);
        obj.LINKCODE = getString(json, "LINKCODE", obj.LINKCODE);
        obj.Quantity = getDouble(json, "Quantity", obj.Quantity);
        obj.STOCKCODE = getString(json, "STOCKCODE", obj.STOCKCODE);
        return obj;
    }

    /**
     * A row of the LOCAL-STOCK/STKCATEGORY reply (level 0); the rows carry the same
     * columns as the import query, so it reads them the same way.
     */
    public static STKCategory0 JSON2STKCAT(JsonObject json) {
        return JSON2STKCAT0_GENERIC(json);
    }

    public static STKCategory0 JSON2STKCAT0_GENERIC(JsonObject json) {
        STKCategory0 obj = new STKCategory0();
        obj.CO = getString(json, "CO", obj.CO);
        obj.Category0 = getString(json, "Category0", obj.Category0);
        obj.Description = getString(json, "Description", obj.Description);
        return obj;
    }

    /**
     * Level 1 row of the LOCAL-STOCK/STKCATEGORY reply; see {@link #JSON2STKCAT}.
     */
    public static STKCategory1 JSON2STKCAT1(JsonObject json) {
        return JSON2STKCAT1_GENERIC(json);
    }

    public static STKCategory1 JSON2STKCAT1_GENERIC(JsonObject json) {
        STKCategory1 obj = new STKCategory1();
        obj.CO = getString(json, "CO", obj.CO);
        obj.Category0 = getString(json, "Category0", obj.Category0);
        obj.Category1 = getString(json, "Category1", obj.Category1);
        obj.Description = getString(json, "Description", obj.Description);
        return obj;
    }

    /**
     * Level 2 row of the LOCAL-STOCK/STKCATEGORY reply; see {@link #JSON2STKCAT}.
     */
    public static STKCategory2 JSON2STKCAT2(JsonObject json) {
        return JSON2STKCAT2_GENERIC(json);
    }

    public static STKCategory2 JSON2STKCAT2_GENERIC(JsonObject json) {
        STKCategory2 obj = new STKCategory2();
        obj.CO = getString(json, "CO", obj.CO);
        obj.Category1 = getString(json, "Category1", obj.Category1);
        obj.Category2 = getString(json, "Category2", obj.Category2);
        obj.Description = getString(json, "Description", obj.Description);
        return obj;
    }

    public static STKCprDet JSON2STKCPRDET(JsonObject json) {
        STKCprDet obj = new STKCprDet();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.AVGCOSTEXCL = getDouble(json, "AVGCOSTEXCL", obj.AVGCOSTEXCL);
        obj.AvgCostIncl = getDouble(json, "AvgCostIncl", obj.AvgCostIncl);
        obj.BUYCOSTEXCL = getDouble(json, "BUYCOSTEXCL", obj.BUYCOSTEXCL);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.BuyCostIncl = getDouble(json, "BuyCostIncl", obj.BuyCostIncl);
        obj.CO = getString(json, "CO", obj.CO);
        obj.CPRNO = getString(json, "CPRNO", obj.CPRNO);
        obj.CPRNONAME = getString(json, "CPRNONAME", obj.CPRNONAME);
        obj.DESCRIPTION1 = getString(json, "DESCRIPTION1", obj.DESCRIPTION1);
        obj.DTODATE = getString(json, "DTODATE", obj.DTODATE);
        obj.DTOMACID = getString(json, "DTOMACID", obj.DTOMACID);
        obj.DTOTIME = getString(json, "DTOTIME", obj.DTOTIME);
        obj.DTOUSER = getString(json, "DTOUSER", obj.DTOUSER);
        obj.FREEDESCRIPTION1 = getString(json, "FREEDESCRIPTION1", obj.FREEDESCRIPTION1);
        obj.FREELINKCODE = getString(json, "FREELINKCODE", obj.FREELINKCODE);
        obj.FREEPER = getDouble(json, "FREEPER", obj.FREEPER);
        obj.FREEQTY = getDouble(json, "FREEQTY", obj.FREEQTY);
        obj.FREESTOCKCODE = getString(json, "FREESTOCKCODE", obj.FREESTOCKCODE);
        obj.FROMQTY = getDouble(json, "FROMQTY", obj.FROMQTY);
        obj.LASTCOSTEXCL = getDouble(json, "LASTCOSTEXCL", obj.LASTCOSTEXCL);
        obj.LINKCODE = getString(json, "LINKCODE", obj.LINKCODE);
        obj.LastCostIncl = getDouble(json, "LastCostIncl", obj.LastCostIncl);
        obj.MAXQTY = getDouble(json, "MAXQTY", obj.MAXQTY);
        obj.PRCODE = getString(json, "PRCODE", obj.PRCODE);
        obj.PRICEEXCL = getDouble(json, "PRICEEXCL", obj.PRICEEXCL);
        obj.PRICEINCL = getDouble(json, "PRICEINCL", obj.PRICEINCL);
        obj.STOCKCODE = getString(json, "STOCKCODE", obj.STOCKCODE);
        obj.SellBelowCost = getString(json, "SellBelowCost", obj.SellBelowCost);
        obj.TOQTY = getDouble(json, "TOQTY", obj.TOQTY);
        obj.Units = getInt(json, "Units", obj.Units);
        obj.VATCode = getString(json, "VATCode", obj.VATCode);
        return obj;
    }

    public static STKCPRHDR JSON2STKCPRHDR(JsonObject json) {
        STKCPRHDR obj = new STKCPRHDR();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.BeesStatus = getString(json, "BeesStatus", obj.BeesStatus);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.CO = getString(json, "CO", obj.CO);
        obj.CPRNO = getString(json, "CPRNO", obj.CPRNO);
        obj.CPRTYPE = getString(json, "CPRTYPE", obj.CPRTYPE);
        obj.DESCRIPTION = getString(json, "DESCRIPTION", obj.DESCRIPTION);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.FROMDATE = getString(json, "FROMDATE", obj.FROMDATE);
        obj.Status = getString(json, "Status", obj.Status);
        obj.TODATE = getString(json, "TODATE", obj.TODATE);
        obj.VIPProgressLevel = getString(json, "VIPProgressLevel", obj.VIPProgressLevel);
        return obj;
    }

    public static STKDEPT JSON2STKDEPT(JsonObject json) {
        STKDEPT obj = new STKDEPT();
        obj.CO = getString(json, "CO", obj.CO);
        obj.DEPTCODE = getString(json, "DEPTCODE", obj.DEPTCODE);
        obj.Description = getString(json, "Description", obj.Description);
        return obj;
    }

    public static STKSUBDEPT JSON2STKSUBDEPT(JsonObject json) {
        STKSUBDEPT obj = new STKSUBDEPT();
        obj.CO = getString(json, "CO", obj.CO);
        obj.SUBDEPT = getString(json, "SUBDEPT", obj.SUBDEPT);
        obj.DEPTCODE = getString(json, "DEPTCODE", obj.DEPTCODE);
        obj.Description = getString(json, "Description", obj.Description);
        return obj;
    }

    public static STKVARIANT JSON2STKVARIANT(JsonObject json) {
        STKVARIANT obj = new STKVARIANT();
        obj.CHECKED = getBoolean(json, "CHECKED", obj.CHECKED);
        obj.CO = getString(json, "CO", obj.CO);
        obj.DESCRIPTION = getString(json, "DESCRIPTION", obj.DESCRIPTION);
        obj.VARIANTCODE = getString(json, "VARIANTCODE", obj.VARIANTCODE);
        return obj;
    }

    public static STKMaster JSON2STOCK(JsonObject json) {
        STKMaster obj = new STKMaster();
        obj.RECID = getInt(json, "RECID", obj.RECID);
        obj.QTYDECIMAL = getInt(json, "QTYDECIMAL", obj.QTYDECIMAL);
        obj.UNITS = getInt(json, "UNITS", obj.UNITS);
        obj.COSTDECIMAL = getInt(json, "COSTDECIMAL", obj.COSTDECIMAL);
        obj.SELLDECIMAL = getInt(json, "SELLDECIMAL", obj.SELLDECIMAL);
        obj.GSM = getBoolean(json, "GSM", obj.GSM);
        obj.CHECKED = getBoolean(json, "CHECKED", obj.CHECKED);
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.STOCKTYPE = getString(json, "STOCKTYPE", obj.STOCKTYPE);
        obj.STOCKCODE = getString(json, "STOCKCODE", obj.STOCKCODE);
        obj.LINKCODE = getString(json, "LINKCODE", obj.LINKCODE);
        obj.BARCODE = getString(json, "BARCODE", obj.BARCODE);
        obj.LastCountedDate = getString(json, "LastCountedDate", obj.LastCountedDate);
        obj.DESCRIPTION1 = getString(json, "DESCRIPTION1", obj.DESCRIPTION1);
        obj.DESCRIPTION2 = getString(json, "DESCRIPTION2", obj.DESCRIPTION2);
        obj.VATCODE = getString(json, "VATCODE", obj.VATCODE);
        obj.STATUS = getString(json, "STATUS", obj.STATUS);
        obj.DEPTCODE = getString(json, "DEPTCODE", obj.DEPTCODE);
        obj.SUBDEPT = getString(json, "SUBDEPT", obj.SUBDEPT);
        obj.CATEGORY0 = getString(json, "CATEGORY0", obj.CATEGORY0);
        obj.CATEGORY1 = getString(json, "CATEGORY1", obj.CATEGORY1);
        obj.CATEGORY2 = getString(json, "CATEGORY2", obj.CATEGORY2);
        obj.CATEGORY3 = getString(json, "CATEGORY3", obj.CATEGORY3);
        obj.CATEGORY4 = getString(json, "CATEGORY4", obj.CATEGORY4);
        obj.SUPPLIER = getString(json, "SUPPLIER", obj.SUPPLIER);
        obj.MANUFACTURER = getString(json, "MANUFACTURER", obj.MANUFACTURER);
        obj.SUPPCODE = getString(json, "SUPPCODE", obj.SUPPCODE);
        obj.VARIANT = getString(json, "VARIANT", obj.VARIANT);
        obj.BINLOCATION = getString(json, "BINLOCATION", obj.BINLOCATION);
        obj.TILESIZE = getString(json, "TILESIZE", obj.TILESIZE);
        obj.TILEGRADE = getString(json, "TILEGRADE", obj.TILEGRADE);
        obj.OEMNUMBER = getString(json, "OEMNUMBER", obj.OEMNUMBER);
        obj.COSTCODE = getString(json, "COSTCODE", obj.COSTCODE);
        obj.CUSTOMSGROUP = getString(json, "CUSTOMSGROUP", obj.CUSTOMSGROUP);
        obj.DEFAULTWH = getString(json, "DEFAULTWH", obj.DEFAULTWH);
        obj.PACKSIZE = getString(json, "PACKSIZE", obj.PACKSIZE);
        obj.SEASONCODE = getString(json, "SEASONCODE", obj.SEASONCODE);
        obj.STOCKTAKEDATE = getString(json, "STOCKTAKEDATE", obj.STOCKTAKEDATE);
        obj.DISPATCHWH = getString(json, "DISPATCHWH", obj.DISPATCHWH);
        obj.NOTES = getString(json, "NOTES", obj.NOTES);
        obj.ONLINEURL = getString(json, "ONLINEURL", obj.ONLINEURL);
        obj.SERIALTRACK = getString(json, "SERIALTRACK", obj.SERIALTRACK);
        obj.PURCHASEITEM = getString(json, "PURCHASEITEM", obj.PURCHASEITEM);
        obj.SALEITEM = getString(json, "SALEITEM", obj.SALEITEM);
        obj.INVENTORYITEM = getString(json, "INVENTORYITEM", obj.INVENTORYITEM);
        obj.SCALETYPE = getString(json, "SCALETYPE", obj.SCALETYPE);
        obj.SCALEITEM = getString(json, "SCALEITEM", obj.SCALEITEM);
        obj.ALLOWRETURNS = getString(json, "ALLOWRETURNS", obj.ALLOWRETURNS);
        obj.FABRICITEM = getString(json, "FABRICITEM", obj.FABRICITEM);
        obj.TILEITEM = getString(json, "TILEITEM", obj.TILEITEM);
        obj.WEIGHTEDITEM = getString(json, "WEIGHTEDITEM", obj.WEIGHTEDITEM);
        obj.PALLETITEM = getString(json, "PALLETITEM", obj.PALLETITEM);
        obj.SIZEITEM = getString(json, "SIZEITEM", obj.SIZEITEM);
        obj.DISPATCHITEM = getString(json, "DISPATCHITEM", obj.DISPATCHITEM);
        obj.BOMITEM = getString(json, "BOMITEM", obj.BOMITEM);
        obj.BEVERAGEITEM = getString(json, "BEVERAGEITEM", obj.BEVERAGEITEM);
        obj.WEIGHT = getDouble(json, "WEIGHT", obj.WEIGHT);
        obj.ITEMLENGTH = getDouble(json, "ITEMLENGTH", obj.ITEMLENGTH);
        obj.ITEMBREADTH = getDouble(json, "ITEMBREADTH", obj.ITEMBREADTH);
        obj.ITEMHEIGHT = getDouble(json, "ITEMHEIGHT", obj.ITEMHEIGHT);
        obj.SQMBOX = getDouble(json, "SQMBOX", obj.SQMBOX);
        obj.LastCostExcl = getDouble(json, "LastCostExcl", obj.LastCostExcl);
        obj.LastCostIncl = getDouble(json, "LastCostIncl", obj.LastCostIncl);
        obj.AvgCostExcl = getDouble(json, "AvgCostExcl", obj.AvgCostExcl);
        obj.AvgCostIncl = getDouble(json, "AvgCostIncl", obj.AvgCostIncl);
        obj.BuyCostExcl = getDouble(json, "BuyCostExcl", obj.BuyCostExcl);
        obj.BuyCostIncl = getDouble(json, "BuyCostIncl", obj.BuyCostIncl);
        obj.RebateAvgExcl = getDouble(json, "RebateAvgExcl", obj.RebateAvgExcl);
        obj.RebateLastExcl = getDouble(json, "RebateLastExcl", obj.RebateLastExcl);
        obj.SugSell = getDouble(json, "SugSell", obj.SugSell);
        obj.MinQty = getDouble(json, "MinQty", obj.MinQty);
        obj.MaxQty = getDouble(json, "MaxQty", obj.MaxQty);
        obj.CustomsRate = getDouble(json, "CustomsRate", obj.CustomsRate);
        obj.CostPlusExcl = getDouble(json, "CostPlusExcl", obj.CostPlusExcl);
        obj.CostPlusIncl = getDouble(json, "CostPlusIncl", obj.CostPlusIncl);
        obj.BaseCostExcl = getDouble(json, "BaseCostExcl", obj.BaseCostExcl);
        obj.BaseCostIncl = getDouble(json, "BaseCostIncl", obj.BaseCostIncl);
        obj.DefaultGP = getDouble(json, "DefaultGP", obj.DefaultGP);
        obj.TareWeight = getDouble(json, "TareWeight", obj.TareWeight);
        obj.ListCostExcl = getDouble(json, "ListCostExcl", obj.ListCostExcl);
        obj.ListCostIncl = getDouble(json, "ListCostIncl", obj.ListCostIncl);
        obj.CustomVATRate = getDouble(json, "CustomVATRate", obj.CustomVATRate);
        obj.AlcoholVolume = getDouble(json, "AlcoholVolume", obj.AlcoholVolume);
        obj.DTO = getString(json, "DTO", obj.DTO);
        obj.PRICECODE = getString(json, "PRICECODE", obj.PRICECODE);
        obj.BRANDID = getString(json, "BRANDID", obj.BRANDID);
        obj.DEFAULT_EXCL = getDouble(json, "DEFAULT_EXCL", obj.DEFAULT_EXCL);
        obj.DEFAULT_INCL = getDouble(json, "DEFAULT_INCL", obj.DEFAULT_INCL);
        obj.DEFAULT_ONHAND = getDouble(json, "DEFAULT_ONHAND", obj.DEFAULT_ONHAND);
        obj.DEFAULT_ONSALES = getDouble(json, "DEFAULT_ONSALES", obj.DEFAULT_ONSALES);
        obj.VirtualCard = getString(json, "VirtualCard", obj.VirtualCard);
        obj.ReportingItem = getString(json, "ReportingItem", obj.ReportingItem);
        obj.SaleGroup = getString(json, "SaleGroup", obj.SaleGroup);
        obj.SplitCode = getInt(json, "SplitCode", obj.SplitCode);
        obj.MISCGP = getDouble(json, "MISCGP", obj.MISCGP);
        obj.GLPostGroup = getString(json, "GLPostGroup", obj.GLPostGroup);
        obj.KitFunction = getString(json, "KitFunction", obj.KitFunction);
        obj.ChangeSelling = getString(json, "ChangeSelling", obj.ChangeSelling);
        obj.NegativeQty = getString(json, "NegativeQty", obj.NegativeQty);
        obj.SellBelowCost = getString(json, "SellBelowCost", obj.SellBelowCost);
        obj.LastRebateExcl = getDouble(json, "LastRebateExcl", obj.LastRebateExcl);
        obj.AvgRebateExcl = getDouble(json, "AvgRebateExcl", obj.AvgRebateExcl);
        obj.CasePall = getInt(json, "CasePall", obj.CasePall);
        obj.Singles = getInt(json, "Singles", obj.Singles);
        obj.PackCase = getInt(json, "PackCase", obj.PackCase);
        obj.IntegrationFlags = getString(json, "IntegrationFlags", obj.IntegrationFlags);
        obj.Version = getString(json, "Version", obj.Version);
        obj.ExpressItem = getString(json, "ExpressItem", obj.ExpressItem);
        obj.BCAdjFactor = getDouble(json, "BCAdjFactor", obj.BCAdjFactor);
        obj.BCAdjFrom = getString(json, "BCAdjFrom", obj.BCAdjFrom);
        obj.BCAdjTo = getString(json, "BCAdjTo", obj.BCAdjTo);
        obj.BCPriceIncr = getString(json, "BCPriceIncr", obj.BCPriceIncr);
        obj.BCAdjFactorPerc = getDouble(json, "BCAdjFactorPerc", obj.BCAdjFactorPerc);
        obj.BCAdjFactorVal = getDouble(json, "BCAdjFactorVal", obj.BCAdjFactorVal);
        obj.Description3 = getString(json, "Description3", obj.Description3);
        obj.OutSesnOrd = getString(json, "OutSesnOrd", obj.OutSesnOrd);
        obj.KitCostDesc1 = getString(json, "KitCostDesc1", obj.KitCostDesc1);
        obj.KitCostDesc2 = getString(json, "KitCostDesc2", obj.KitCostDesc2);
        obj.KitCostDesc3 = getString(json, "KitCostDesc3", obj.KitCostDesc3);
        obj.KitCost1 = getDouble(json, "KitCost1", obj.KitCost1);
        obj.KitCost2 = getDouble(json, "KitCost2", obj.KitCost2);
        obj.KitCost3 = getDouble(json, "KitCost3", obj.KitCost3);
        obj.KitWastePerc = getDouble(json, "KitWastePerc", obj.KitWastePerc);
        obj.BinlocMax = getDouble(json, "BinlocMax", obj.BinlocMax);
        obj.BinlocRate = getDouble(json, "BinlocRate", obj.BinlocRate);
        obj.LastRecvSupp = getString(json, "LastRecvSupp", obj.LastRecvSupp);
        obj.AvgSalesQty = getDouble(json, "AvgSalesQty", obj.AvgSalesQty);
        obj.ScalePrice = getString(json, "ScalePrice", obj.ScalePrice);
        obj.KitWeightTol = getDouble(json, "KitWeightTol", obj.KitWeightTol);
        obj.OnlineRange = getString(json, "OnlineRange", obj.OnlineRange);
        obj.BestBeforeCode = getString(json, "BestBeforeCode", obj.BestBeforeCode);
        obj.SplitCodeItem = getString(json, "SplitCodeItem", obj.SplitCodeItem);
        obj.LoyaltyPnts = getInt(json, "LoyaltyPnts", obj.LoyaltyPnts);
        obj.KitCostFactor = getDouble(json, "KitCostFactor", obj.KitCostFactor);
        obj.SellByDays = getInt(json, "SellByDays", obj.SellByDays);
        obj.UNIPin = getString(json, "UNIPin", obj.UNIPin);
        obj.ShelfLifeDays = getInt(json, "ShelfLifeDays", obj.ShelfLifeDays);
        obj.TileBatchTrack = getString(json, "TileBatchTrack", obj.TileBatchTrack);
        obj.WooID = getInt(json, "WooID", obj.WooID);
        obj.AutoPurOrder = getString(json, "AutoPurOrder", obj.AutoPurOrder);
        obj.CasingTemplate = getString(json, "CasingTemplate", obj.CasingTemplate);
        obj.ContainerID = getString(json, "ContainerID", obj.ContainerID);
        obj.CountryOfOrigin = getString(json, "CountryOfOrigin", obj.CountryOfOrigin);
        obj.DefaultLanguage = getString(json, "DefaultLanguage", obj.DefaultLanguage);
        obj.BriefDescription = getString(json, "BriefDescription", obj.BriefDescription);
        obj.IsEnabled = getString(json, "IsEnabled", obj.IsEnabled);
        obj.IsHidden = getString(json, "IsHidden", obj.IsHidden);
        obj.IsAlcoholic = getString(json, "IsAlcoholic", obj.IsAlcoholic);
        obj.IsNarcotic = getString(json, "IsNarcotic", obj.IsNarcotic);
        obj.FriendlyName = getString(json, "FriendlyName", obj.FriendlyName);
        obj.PackageID = getString(json, "PackageID", obj.PackageID);
        obj.PalletQuantity = getInt(json, "PalletQuantity", obj.PalletQuantity);
        obj.SubBrandID = getString(json, "SubBrandID", obj.SubBrandID);
        obj.VariableWeight = getString(json, "VariableWeight", obj.VariableWeight);
        obj.IsVariant = getString(json, "IsVariant", obj.IsVariant);
        obj.MiscCostInput = getString(json, "MiscCostInput", obj.MiscCostInput);
        obj.MiscReserved = getString(json, "MiscReserved", obj.MiscReserved);
        obj.FabricGramsSQM = getDouble(json, "FabricGramsSQM", obj.FabricGramsSQM);
        obj.FabricWidth = getDouble(json, "FabricWidth", obj.FabricWidth);
        obj.FabricGramsMeter = getDouble(json, "FabricGramsMeter", obj.FabricGramsMeter);
        obj.FabricCoreWeight = getDouble(json, "FabricCoreWeight", obj.FabricCoreWeight);
        obj.BinlocMin = getDouble(json, "BinlocMin", obj.BinlocMin);
        obj.GRVBinLocation = getString(json, "GRVBinLocation", obj.GRVBinLocation);
        obj.MiscBuyoutItem = getString(json, "MiscBuyoutItem", obj.MiscBuyoutItem);
        obj.DeliveryItem = getString(json, "DeliveryItem", obj.DeliveryItem);
        obj.TilePieces = getInt(json, "TilePieces", obj.TilePieces);
        obj.ScaleVerify = getString(json, "ScaleVerify", obj.ScaleVerify);
        obj.ScaleTolerance = getDouble(json, "ScaleTolerance", obj.ScaleTolerance);
        obj.BalerItem = getString(json, "BalerItem", obj.BalerItem);
        obj.PackBale = getInt(json, "PackBale", obj.PackBale);
        obj.FabricRolls = getString(json, "FabricRolls", obj.FabricRolls);
        obj.SizeCode = getString(json, "SizeCode", obj.SizeCode);
        obj.ColorCode = getString(json, "ColorCode", obj.ColorCode);
        obj.SizeColorGrp = getString(json, "SizeColorGrp", obj.SizeColorGrp);
        obj.SizeGrpCode = getString(json, "SizeGrpCode", obj.SizeGrpCode);
        obj.LinkedSerial = getString(json, "LinkedSerial", obj.LinkedSerial);
        obj.PrintLabel = getString(json, "PrintLabel", obj.PrintLabel);
        obj.SCTemplate = getString(json, "SCTemplate", obj.SCTemplate);
        obj.Descriptions = getString(json, "Descriptions", obj.Descriptions);
        obj.KVI = getString(json, "KVI", obj.KVI);
        obj.DivertCode = getString(json, "DivertCode", obj.DivertCode);
        obj.WTCaseFactor = getInt(json, "WTCaseFactor", obj.WTCaseFactor);
        obj.ReOrderType = getString(json, "ReOrderType", obj.ReOrderType);
        obj.ForeignBuyCost = getDouble(json, "ForeignBuyCost", obj.ForeignBuyCost);
        obj.ForeignCCY = getString(json, "ForeignCCY", obj.ForeignCCY);
        obj.LastSaleDate = getString(json, "LastSaleDate", obj.LastSaleDate);
        obj.GLSalesAcc = getString(json, "GLSalesAcc", obj.GLSalesAcc);
        obj.GLExpenseAcc = getString(json, "GLExpenseAcc", obj.GLExpenseAcc);
        obj.DCItem = getString(json, "DCItem", obj.DCItem);
        obj.TDSS = getString(json, "TDSS", obj.TDSS);
        obj.PurCardRule = getString(json, "PurCardRule", obj.PurCardRule);
        obj.KitPrint = getString(json, "KitPrint", obj.KitPrint);
        obj.Frequency = getString(json, "Frequency", obj.Frequency);
        obj.OrdCase = getString(json, "OrdCase", obj.OrdCase);
        obj.Express = getString(json, "Express", obj.Express);
        obj.IgnorePallet = getString(json, "IgnorePallet", obj.IgnorePallet);
        obj.Template = getString(json, "Template", obj.Template);
        obj.ExclGRVDisc = getString(json, "ExclGRVDisc", obj.ExclGRVDisc);
        obj.CreateDate = getString(json, "CreateDate", obj.CreateDate);
        obj.CreateTime = getString(json, "CreateTime", obj.CreateTime);
        obj.CreateUser = getString(json, "CreateUser", obj.CreateUser);
        obj.CreateMacID = getString(json, "CreateMacID", obj.CreateMacID);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        obj.LengthColor = getInt(json, "LengthColor", obj.LengthColor);
        obj.LengthSize = getInt(json, "LengthSize", obj.LengthSize);
        obj.WTCaseStart = getInt(json, "WTCaseStart", obj.WTCaseStart);
        obj.WTCaseLength = getInt(json, "WTCaseLength", obj.WTCaseLength);
        obj.LeadTimeDays = getInt(json, "LeadTimeDays", obj.LeadTimeDays);
        obj.PurCardPrty = getInt(json, "PurCardPrty", obj.PurCardPrty);
        obj.AverageSTK = getInt(json, "AverageSTK", obj.AverageSTK);
        obj.KitBuildPer = getInt(json, "KitBuildPer", obj.KitBuildPer);
        obj.ItemID = getInt(json, "ItemID", obj.ItemID);
        return obj;
    }

    public static STKPrice JSON2STOCKPRICE(JsonObject json) {
        STKPrice obj = new STKPrice();
        obj.RECID = getInt(json, "RECID", obj.RECID);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CO = getString(json, "CO", obj.CO);
        obj.DEFAULTGP = getDouble(json, "DEFAULTGP", obj.DEFAULTGP);
        obj.DEFAULTMUP = getDouble(json, "DEFAULTMUP", obj.DEFAULTMUP);
        obj.DESCRIPTION = getString(json, "DESCRIPTION", obj.DESCRIPTION);
        obj.EXCL = getDouble(json, "EXCL", obj.EXCL);
        obj.FROMDATE = getString(json, "FROMDATE", obj.FROMDATE);
        obj.GP = getDouble(json, "GP", obj.GP);
        obj.INCL = getDouble(json, "INCL", obj.INCL);
        obj.LINKCODE = getString(json, "LINKCODE", obj.LINKCODE);
        obj.MUP = getDouble(json, "MUP", obj.MUP);
        obj.PRICECODE = getString(json, "PRICECODE", obj.PRICECODE);
        obj.PriceRule = getString(json, "PriceRule", obj.PriceRule);
        obj.Rounding = getString(json, "Rounding", obj.Rounding);
        obj.STOCKCODE = getString(json, "STOCKCODE", obj.STOCKCODE);
        return obj;
    }

    public static STKMstSize JSON2STOCKSIZE(JsonObject json) {
        STKMstSize obj = new STKMstSize();
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CO = getString(json, "CO", obj.CO);
        obj.CostExcl = getDouble(json, "CostExcl", obj.CostExcl);
        obj.CostIncl = getDouble(json, "CostIncl", obj.CostIncl);
        obj.Quantity = getDouble(json, "Quantity", obj.Quantity);
        obj.SIZECODE = getString(json, "SIZECODE", obj.SIZECODE);
        obj.SellExcl = getDouble(json, "SellExcl", obj.SellExcl);
        obj.SellIncl = getDouble(json, "SellIncl", obj.SellIncl);
        return obj;
    }

    public static STKMstSplitCode JSON2STOCKSPLIT(JsonObject json) {
        STKMstSplitCode obj = new STKMstSplitCode();
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CO = getString(json, "CO", obj.CO);
        obj.Description1 = getString(json, "Description1", obj.Description1);
        obj.LinkCode = getString(json, "LinkCode", obj.LinkCode);
        obj.PriceIncl = getDouble(json, "PriceIncl", obj.PriceIncl);
        obj.SplitCode = getInt(json, "SplitCode", obj.SplitCode);
        obj.StockCode = getString(json, "StockCode", obj.StockCode);
        obj.Units = getInt(json, "Units", obj.Units);
        return obj;
    }

    public static STKTxan JSON2STOCKTXAN(JsonObject json) {
        STKTxan obj = new STKTxan();
        obj.ADJUSTMENT = getString(json, "ADJUSTMENT", obj.ADJUSTMENT);
        obj.AMOUNT = getDouble(json, "AMOUNT", obj.AMOUNT);
        obj.AP = getInt(json, "AP", obj.AP);
        obj.AVGCostExcl = getDouble(json, "AVGCostExcl", obj.AVGCostExcl);
        obj.AVGCostIncl = getDouble(json, "AVGCostIncl", obj.AVGCostIncl);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CO = getString(json, "CO", obj.CO);
        obj.DETAILS = getString(json, "DETAILS", obj.DETAILS);
        obj.DOCNO = getString(json, "DOCNO", obj.DOCNO);
        obj.DRCR = getString(json, "DRCR", obj.DRCR);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.KITQTY = getDouble(json, "KITQTY", obj.KITQTY);
        obj.LINENO = getInt(json, "LINENO", obj.LINENO);
        obj.LINKCODE = getString(json, "LINKCODE", obj.LINKCODE);
        obj.LINKQTY = getDouble(json, "LINKQTY", obj.LINKQTY);
        obj.LastCostExcl = getDouble(json, "LastCostExcl", obj.LastCostExcl);
        obj.LastCostIncl = getDouble(json, "LastCostIncl", obj.LastCostIncl);
        obj.OldTxan = getString(json, "OldTxan", obj.OldTxan);
        obj.Onhand = getDouble(json, "Onhand", obj.Onhand);
        obj.PRICE = getDouble(json, "PRICE", obj.PRICE);
        obj.QTY = getDouble(json, "QTY", obj.QTY);
        obj.REBATEAMNT = getDouble(json, "REBATEAMNT", obj.REBATEAMNT);
        obj.REBATEAVGEXL = getDouble(json, "REBATEAVGEXL", obj.REBATEAVGEXL);
        obj.REFNO = getString(json, "REFNO", obj.REFNO);
        obj.STOCKCODE = getString(json, "STOCKCODE", obj.STOCKCODE);
        obj.SUPERVISOR = getString(json, "SUPERVISOR", obj.SUPERVISOR);
        obj.TAXAMOUNT = getDouble(json, "TAXAMOUNT", obj.TAXAMOUNT);
        obj.TAXINDICATOR = getString(json, "TAXINDICATOR", obj.TAXINDICATOR);
        obj.TAXRATE = getDouble(json, "TAXRATE", obj.TAXRATE);
        obj.TRANDATE = getString(json, "TRANDATE", obj.TRANDATE);
        obj.TRANTIME = getString(json, "TRANTIME", obj.TRANTIME);
        obj.TXTP = getString(json, "TXTP", obj.TXTP);
        obj.UNITS = getInt(json, "UNITS", obj.UNITS);
        obj.VersionNo = getString(json, "VersionNo", obj.VersionNo);
        obj.WH = getString(json, "WH", obj.WH);
        return obj;
    }

    public static SVMLineOfBusMst JSON2SVMLineOfBusMst(JsonObject json) {
        SVMLineOfBusMst obj = new SVMLineOfBusMst();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.BUSLINECODE = getString(json, "BUSLINECODE", obj.BUSLINECODE);
        obj.DESCRIPTION = getString(json, "DESCRIPTION", obj.DESCRIPTION);
        obj.DTO = getString(json, "DTO", obj.DTO);
        return obj;
    }

    public static SVMProjectMst JSON2SVMProjectMst(JsonObject json) {
        SVMProjectMst obj = new SVMProjectMst();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.PROJCODE = getString(json, "PROJCODE", obj.PROJCODE);
        obj.PROJNAME = getString(json, "PROJNAME", obj.PROJNAME);
        obj.STATUS = getString(json, "STATUS", obj.STATUS);
        obj.DTODATE = getString(json, "DTODATE", obj.DTODATE);
        obj.DTOTIME = getString(json, "DTOTIME", obj.DTOTIME);
        obj.DTOUSER = getString(json, "DTOUSER", obj.DTOUSER);
        obj.DTOMACID = getString(json, "DTOMACID", obj.DTOMACID);
        return obj;
    }

    public static SVMTechBillCodes JSON2SVMTechBillCodes(JsonObject json) {
        SVMTechBillCodes obj = new SVMTechBillCodes();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.TECHCODE = getString(json, "TECHCODE", obj.TECHCODE);
        obj.BILLCODE = getString(json, "BILLCODE", obj.BILLCODE);
        obj.BILLCODENAME = getString(json, "BILLCODENAME", obj.BILLCODENAME);
        obj.STOCKCODE = getString(json, "STOCKCODE", obj.STOCKCODE);
        obj.TRAVELCODE = getString(json, "TRAVELCODE", obj.TRAVELCODE);
        obj.TRAVELBILLABLE = getString(json, "TRAVELBILLABLE", obj.TRAVELBILLABLE);
        obj.RATE = getDouble(json, "RATE", obj.RATE);
        obj.DTO = getString(json, "DTO", obj.DTO);
        return obj;
    }

    public static SVMTechMaster JSON2SVMTechMaster(JsonObject json) {
        SVMTechMaster obj = new SVMTechMaster();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.TECHCODE = getString(json, "TECHCODE", obj.TECHCODE);
        obj.TECHNAME = getString(json, "TECHNAME", obj.TECHNAME);
        obj.SHORTNAME = getString(json, "SHORTNAME", obj.SHORTNAME);
        obj.CELLPHONE = getString(json, "CELLPHONE", obj.CELLPHONE);
        obj.EMAILADDY = getString(json, "EMAILADDY", obj.EMAILADDY);
        obj.GENESISUSERCODE = getString(json, "GENESISUSERCODE", obj.GENESISUSERCODE);
        obj.DTO = getString(json, "DTO", obj.DTO);
        return obj;
    }

    public static SVMTimeSheetCats JSON2SVMTimeSheetCats(JsonObject json) {
        SVMTimeSheetCats obj = new SVMTimeSheetCats();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.CATCODE = getString(json, "CATCODE", obj.CATCODE);
        obj.DESCRIPTION = getString(json, "DESCRIPTION", obj.DESCRIPTION);
        obj.BUSLINECODE = getString(json, "BUSLINECODE", obj.BUSLINECODE);
        obj.DTO = getString(json, "DTO", obj.DTO);
        return obj;
    }

    public static SYSBRSHARE JSON2SYSBRSHARE(JsonObject json) {
        SYSBRSHARE obj = new SYSBRSHARE();
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CO = getString(json, "CO", obj.CO);
        obj.SHSTK = getString(json, "SHSTK", obj.SHSTK);
        obj.SHCRD = getString(json, "SHCRD", obj.SHCRD);
        obj.SHDEB = getString(json, "SHDEB", obj.SHDEB);
        obj.SHGLG = getString(json, "SHGLG", obj.SHGLG);
        obj.SHPUR = getString(json, "SHPUR", obj.SHPUR);
        obj.SHVIP = getString(json, "SHVIP", obj.SHVIP);
        obj.SHSTKCO = getString(json, "SHSTKCO", obj.SHSTKCO);
        obj.SHCRDCO = getString(json, "SHCRDCO", obj.SHCRDCO);
        obj.SHDEBCO = getString(json, "SHDEBCO", obj.SHDEBCO);
        obj.SHGLGCO = getString(json, "SHGLGCO", obj.SHGLGCO);
        obj.SHPURCO = getString(json, "SHPURCO", obj.SHPURCO);
        obj.SHVIPCO = getString(json, "SHVIPCO", obj.SHVIPCO);
        return obj;
    }

    public static SYSDIARY JSON2SYSDIARY(JsonObject json) {
        SYSDIARY obj = new SYSDIARY();
        obj.ACCOUNT = getString(json, "ACCOUNT", obj.ACCOUNT);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CO = getString(json, "CO", obj.CO);
        obj.COMPLETEDATE = getString(json, "COMPLETEDATE", obj.COMPLETEDATE);
        obj.CREATEDATE = getString(json, "CREATEDATE", obj.CREATEDATE);
        obj.CREATETIME = getString(json, "CREATETIME", obj.CREATETIME);
        obj.CREATEUSER = getString(json, "CREATEUSER", obj.CREATEUSER);
        obj.DUEDATE = getString(json, "DUEDATE", obj.DUEDATE);
        obj.ENTRYDATE = getString(json, "ENTRYDATE", obj.ENTRYDATE);
        obj.MODCODE = getString(json, "MODCODE", obj.MODCODE);
        obj.NOTEPAD = getString(json, "NOTEPAD", obj.NOTEPAD);
        obj.TITLE = getString(json, "TITLE", obj.TITLE);
        obj.USERCODE = getString(json, "USERCODE", obj.USERCODE);
        return obj;
    }

    public static SYSCRDPAYMTHD JSON2SYSPAY(JsonObject json) {
        SYSCRDPAYMTHD obj = new SYSCRDPAYMTHD();
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CO = getString(json, "CO", obj.CO);
        obj.PAYMTHD = getString(json, "PAYMTHD", obj.PAYMTHD);
        return obj;
    }

    public static SysTender JSON2SYSTENDER(JsonObject json) {
        SysTender obj = new SysTender();
        obj.ALLOWSUBTYPES = getString(json, "ALLOWSUBTYPES", obj.ALLOWSUBTYPES);
        obj.CO = getString(json, "CO", obj.CO);
        obj.CodeType = getString(json, "CodeType", obj.CodeType);
        obj.DisplaySeq = getInt(json, "DisplaySeq", obj.DisplaySeq);
        obj.GLACNO = getString(json, "GLACNO", obj.GLACNO);
        obj.TENDERDESC = getString(json, "TENDERDESC", obj.TENDERDESC);
        obj.TENDERTYPE = getString(json, "TENDERTYPE", obj.TENDERTYPE);
        obj.TenderForm = getString(json, "TenderForm", obj.TenderForm);
        return obj;
    }

    public static ServerTrigger JSON2ServerTrigger(JsonObject json) {
        ServerTrigger obj = new ServerTrigger();
        obj.ACTION = getString(json, "ACTION", obj.ACTION);
        obj.ACTION_TYPE = getString(json, "ACTION_TYPE", obj.ACTION_TYPE);
        obj.BRANCH = getString(json, "BRANCH", obj.BRANCH);
        obj.CO = getString(json, "CO", obj.CO);
        obj.PARAM_1 = getString(json, "PARAM_1", obj.PARAM_1);
        obj.PARAM_10 = getString(json, "PARAM_10", obj.PARAM_10);
        obj.PARAM_2 = getString(json, "PARAM_2", obj.PARAM_2);
        obj.PARAM_3 = getString(json, "PARAM_3", obj.PARAM_3);
        obj.PARAM_4 = getString(json, "PARAM_4", obj.PARAM_4);
        obj.PARAM_5 = getString(json, "PARAM_5", obj.PARAM_5);
        obj.PARAM_6 = getString(json, "PARAM_6", obj.PARAM_6);
        obj.PARAM_7 = getString(json, "PARAM_7", obj.PARAM_7);
        obj.PARAM_8 = getString(json, "PARAM_8", obj.PARAM_8);
        obj.PARAM_9 = getString(json, "PARAM_9", obj.PARAM_9);
        obj.STATUS = getString(json, "STATUS", obj.STATUS);
        obj.TITLE = getString(json, "TITLE", obj.TITLE);
        return obj;
    }

    public static SysTax JSON2TAX(JsonObject json) {
        SysTax obj = new SysTax();
        obj.taxCode = getString(json, "taxCode", obj.taxCode);
        obj.taxDesc = getString(json, "taxDesc", obj.taxDesc);
        obj.taxRate = getDouble(json, "taxRate", obj.taxRate);
        return obj;
    }

    public static TemplateStore JSON2TEMPSTORE(JsonObject json) {
        TemplateStore obj = new TemplateStore();
        obj.AllowCash = getString(json, "AllowCash", obj.AllowCash);
        obj.AllowCreditCard = getString(json, "AllowCreditCard", obj.AllowCreditCard);
        obj.AllowTender1 = getString(json, "AllowTender1", obj.AllowTender1);
        obj.AllowTender2 = getString(json, "AllowTender2", obj.AllowTender2);
        obj.AllowTender3 = getString(json, "AllowTender3", obj.AllowTender3);
        obj.AllowTender4 = getString(json, "AllowTender4", obj.AllowTender4);
        obj.AllowVoucher = getString(json, "AllowVoucher", obj.AllowVoucher);
        obj.CO = getString(json, "CO", obj.CO);
        obj.Code = getString(json, "Code", obj.Code);
        obj.EditTenderTypes = getString(json, "EditTenderTypes", obj.EditTenderTypes);
        obj.FEE = getDouble(json, "FEE", obj.FEE);
        obj.ImportStock = getString(json, "ImportStock", obj.ImportStock);
        obj.MaxCreditors = getInt(json, "MaxCreditors", obj.MaxCreditors);
        obj.MaxDebtors = getInt(json, "MaxDebtors", obj.MaxDebtors);
        obj.MaxStock = getInt(json, "MaxStock", obj.MaxStock);
        obj.MaxUsers = getInt(json, "MaxUsers", obj.MaxUsers);
        obj.Name = getString(json, "Name", obj.Name);
        obj.OwnerUsergroup = getString(json, "OwnerUsergroup", obj.OwnerUsergroup);
        obj.Tender1Type = getString(json, "Tender1Type", obj.Tender1Type);
        obj.Tender2Type = getString(json, "Tender2Type", obj.Tender2Type);
        obj.Tender3Type = getString(json, "Tender3Type", obj.Tender3Type);
        obj.Tender4Type = getString(json, "Tender4Type", obj.Tender4Type);
        return obj;
    }

    public static POSTillMaster JSON2TILL(JsonObject json) {
        POSTillMaster obj = new POSTillMaster();
        obj.TILLNO = getString(json, "TILLNO", obj.TILLNO);
        obj.CASHUPNO = getLong(json, "CASHUPNO", obj.CASHUPNO);
        obj.CO = getString(json, "CO", obj.CO);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.PAYOUTS = getDouble(json, "PAYOUTS", obj.PAYOUTS);
        obj.CASH = getDouble(json, "CASH", obj.CASH);
        obj.STATUS = getString(json, "STATUS", obj.STATUS);
        obj.CASHUPDATE = getString(json, "CASHUPDATE", obj.CASHUPDATE);
        obj.DATECLOSE = getString(json, "DATECLOSE", obj.DATECLOSE);
        obj.TIMECLOSE = getString(json, "TIMECLOSE", obj.TIMECLOSE);
        obj.CLOSEFLOAT = getDouble(json, "CLOSEFLOAT", obj.CLOSEFLOAT);
        obj.CREDITCARDSCOUNT = getDouble(json, "CREDITCARDSCOUNT", obj.CREDITCARDSCOUNT);
        obj.VOUCHERSCOUNT = getDouble(json, "VOUCHERSCOUNT", obj.VOUCHERSCOUNT);
        obj.CHEQUESCOUNT = getDouble(json, "CHEQUESCOUNT", obj.CHEQUESCOUNT);
        obj.TRANSFERSCOUNT = getDouble(json, "TRANSFERSCOUNT", obj.TRANSFERSCOUNT);
        obj.TENDER1COUNT = getDouble(json, "TENDER1COUNT", obj.TENDER1COUNT);
        obj.TENDER2COUNT = getDouble(json, "TENDER2COUNT", obj.TENDER2COUNT);
        obj.TENDER3COUNT = getDouble(json, "TENDER3COUNT", obj.TENDER3COUNT);
        obj.TENDER4COUNT = getDouble(json, "TENDER4COUNT", obj.TENDER4COUNT);
        obj.WalletsCount = getDouble(json, "WalletsCount", obj.WalletsCount);
        obj.PICKUPS = getDouble(json, "PICKUPS", obj.PICKUPS);
        obj.CASHCOUNT = getDouble(json, "CASHCOUNT", obj.CASHCOUNT);
        obj.OPENFLOAT = getDouble(json, "OPENFLOAT", obj.OPENFLOAT);
        obj.VOUCHERS = getDouble(json, "VOUCHERS", obj.VOUCHERS);
        obj.TRANSFERS = getDouble(json, "TRANSFERS", obj.TRANSFERS);
        obj.CREDITCARDS = getDouble(json, "CREDITCARDS", obj.CREDITCARDS);
        obj.Wallets = getDouble(json, "Wallets", obj.Wallets);
        obj.TENDERAMOUNT1 = getDouble(json, "TENDERAMOUNT1", obj.TENDERAMOUNT1);
        obj.TENDERAMOUNT2 = getDouble(json, "TENDERAMOUNT2", obj.TENDERAMOUNT2);
        obj.TENDERAMOUNT3 = getDouble(json, "TENDERAMOUNT3", obj.TENDERAMOUNT3);
        obj.TENDERAMOUNT4 = getDouble(json, "TENDERAMOUNT4", obj.TENDERAMOUNT4);
        obj.CHEQUES = getDouble(json, "CHEQUES", obj.CHEQUES);
        obj.DATEOPEN = getString(json, "DATEOPEN", obj.DATEOPEN);
        obj.OTLLICKEY = getString(json, "OTLLICKEY", obj.OTLLICKEY);
        obj.TIMEOPEN = getString(json, "TIMEOPEN", obj.TIMEOPEN);
        obj.UNLOCKKEY = getString(json, "UNLOCKKEY", obj.UNLOCKKEY);
        obj.CASHIERID = getString(json, "CASHIERID", obj.CASHIERID);
        obj.LASTTXTP = getString(json, "LASTTXTP", obj.LASTTXTP);
        obj.LASTDOCNO = getString(json, "LASTDOCNO", obj.LASTDOCNO);
        obj.LASTCASHUPDATE = getString(json, "LASTCASHUPDATE", obj.LASTCASHUPDATE);
        obj.LASTCASHUPTIME = getString(json, "LASTCASHUPTIME", obj.LASTCASHUPTIME);
        obj.VOIDCOUNT = getDouble(json, "VOIDCOUNT", obj.VOIDCOUNT);
        obj.ExpressCallTime = getLong(json, "ExpressCallTime", obj.ExpressCallTime);
        obj.WalletKey = getString(json, "WalletKey", obj.WalletKey);
        obj.DEFAULTFLOAT = getDouble(json, "DEFAULTFLOAT", obj.DEFAULTFLOAT);
        obj.ROUNDINGUP = getDouble(json, "ROUNDINGUP", obj.ROUNDINGUP);
        obj.ROUNDINGDOWN = getDouble(json, "ROUNDINGDOWN", obj.ROUNDINGDOWN);
        obj.CASHCOUNTGROSS = getDouble(json, "CASHCOUNTGROSS", obj.CASHCOUNTGROSS);
        obj.MANDISCOUNT = getDouble(json, "MANDISCOUNT", obj.MANDISCOUNT);
        obj.MANTOTAL = getDouble(json, "MANTOTAL", obj.MANTOTAL);
        obj.UnderOver = getDouble(json, "UnderOver", obj.UnderOver);
        obj.NAME = getString(json, "NAME", obj.NAME);
        obj.AdminTill = getString(json, "AdminTill", obj.AdminTill);
        obj.DefaultName = getString(json, "DefaultName", obj.DefaultName);
        obj.ExpressTill = getString(json, "ExpressTill", obj.ExpressTill);
        obj.SysLock = getString(json, "SysLock", obj.SysLock);
        obj.RETURNTILL = getString(json, "RETURNTILL", obj.RETURNTILL);
        obj.RETURNVOUCHERS = getString(json, "RETURNVOUCHERS", obj.RETURNVOUCHERS);
        obj.ParkSalesOnly = getString(json, "ParkSalesOnly", obj.ParkSalesOnly);
        obj.TellerTill = getString(json, "TellerTill", obj.TellerTill);
        obj.RELIEFTILL = getString(json, "RELIEFTILL", obj.RELIEFTILL);
        obj.CASHDEVICE = getString(json, "CASHDEVICE", obj.CASHDEVICE);
        obj.OFFLINETILL = getString(json, "OFFLINETILL", obj.OFFLINETILL);
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.DTODATE = getString(json, "DTODATE", obj.DTODATE);
        obj.DTOTIME = getString(json, "DTOTIME", obj.DTOTIME);
        obj.DTOUSER = getString(json, "DTOUSER", obj.DTOUSER);
        obj.DTOMACID = getString(json, "DTOMACID", obj.DTOMACID);
        obj.EndPointURL = getString(json, "EndPointURL", obj.EndPointURL);
        return obj;
    }

    public static SysTillReg JSON2TILLREG(JsonObject json) {
        SysTillReg obj = new SysTillReg();
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.CO = getString(json, "CO", obj.CO);
        obj.TillMacID = getString(json, "TillMacID", obj.TillMacID);
        obj.TillNo = getString(json, "TillNo", obj.TillNo);
        obj.PortNo = getString(json, "PortNo", obj.PortNo);
        obj.AttachScale = getString(json, "AttachScale", obj.AttachScale);
        return obj;
    }

    public static SysTxTp JSON2TXTP(JsonObject json) {
        SysTxTp obj = new SysTxTp();
        obj.ALLOWDISCOUNT = getString(json, "ALLOWDISCOUNT", obj.ALLOWDISCOUNT);
        obj.AllowGL = getString(json, "AllowGL", obj.AllowGL);
        obj.ApplyTax = getString(json, "ApplyTax", obj.ApplyTax);
        obj.DrCr = getString(json, "DrCr", obj.DrCr);
        obj.ModCode = getString(json, "ModCode", obj.ModCode);
        obj.TxTp = getString(json, "TxTp", obj.TxTp);
        obj.TxTpDesc = getString(json, "TxTpDesc", obj.TxTpDesc);
        obj.TxTpType = getString(json, "TxTpType", obj.TxTpType);
        return obj;
    }

    public static SysUser JSON2USER(JsonObject json) {
        SysUser obj = new SysUser();
        obj.recID = getInt(json, "recID", obj.recID);
        obj.AllowCash = getString(json, "AllowCash", obj.AllowCash);
        obj.AllowCheques = getString(json, "AllowCheques", obj.AllowCheques);
        obj.AllowCreditCards = getString(json, "AllowCreditCards", obj.AllowCreditCards);
        obj.AllowTenderType1 = getString(json, "AllowTenderType1", obj.AllowTenderType1);
        obj.AllowTenderType2 = getString(json, "AllowTenderType2", obj.AllowTenderType2);
        obj.AllowTenderType3 = getString(json, "AllowTenderType3", obj.AllowTenderType3);
        obj.AllowTenderType4 = getString(json, "AllowTenderType4", obj.AllowTenderType4);
        obj.AllowTransfers = getString(json, "AllowTransfers", obj.AllowTransfers);
        obj.AllowViewCost = getString(json, "AllowViewCost", obj.AllowViewCost);
        obj.AllowViewProfit = getString(json, "AllowViewProfit", obj.AllowViewProfit);
        obj.AllowVouchers = getString(json, "AllowVouchers", obj.AllowVouchers);
        obj.DEFACCOUNT = getString(json, "DEFACCOUNT", obj.DEFACCOUNT);
        obj.DEFBRANCH = getString(json, "DEFBRANCH", obj.DEFBRANCH);
        obj.DEFCO = getString(json, "DEFCO", obj.DEFCO);
        obj.DEFSALESREP = getString(json, "DEFSALESREP", obj.DEFSALESREP);
        obj.DEFTILLNO = getString(json, "DEFTILLNO", obj.DEFTILLNO);
        obj.DEFWH = getString(json, "DEFWH", obj.DEFWH);
        obj.EMAIL = getString(json, "EMAIL", obj.EMAIL);
        obj.PHONE = getString(json, "PHONE", obj.PHONE);
        obj.PSWDDATE = getString(json, "PSWDDATE", obj.PSWDDATE);
        obj.ProfitCalcCost = getString(json, "ProfitCalcCost", obj.ProfitCalcCost);
        obj.STATUS = getString(json, "STATUS", obj.STATUS);
        obj.SUPERCARDNO = getString(json, "SUPERCARDNO", obj.SUPERCARDNO);
        obj.SUPERVISOR = getString(json, "SUPERVISOR", obj.SUPERVISOR);
        obj.TenderForm1 = getString(json, "TenderForm1", obj.TenderForm1);
        obj.TenderForm2 = getString(json, "TenderForm2", obj.TenderForm2);
        obj.TenderForm3 = getString(json, "TenderForm3", obj.TenderForm3);
        obj.TenderForm4 = getString(json, "TenderForm4", obj.TenderForm4);
        obj.TenderType1 = getString(json, "TenderType1", obj.TenderType1);
        obj.TenderType2 = getString(json, "TenderType2", obj.TenderType2);
        obj.TenderType3 = getString(json, "TenderType3", obj.TenderType3);
        obj.TenderType4 = getString(json, "TenderType4", obj.TenderType4);
        obj.USERCODE = getString(json, "USERCODE", obj.USERCODE);
        obj.USERGROUP = getString(json, "USERGROUP", obj.USERGROUP);
        obj.USERID = getInt(json, "USERID", obj.USERID);
        obj.USERNAME = getString(json, "USERNAME", obj.USERNAME);
        obj.USERPSWD = getString(json, "USERPSWD", obj.USERPSWD);
        return obj;
    }

    public static SysUserGroup JSON2USERGROUP(JsonObject json) {
        SysUserGroup obj = new SysUserGroup();
        obj.AllowSaleGroup = getString(json, "AllowSaleGroup", obj.AllowSaleGroup);
        obj.CO = getString(json, "CO", obj.CO);
        obj.GROUPDESC = getString(json, "GROUPDESC", obj.GROUPDESC);
        obj.GroupType = getString(json, "GroupType", obj.GroupType);
        obj.LimitCash = getDouble(json, "LimitCash", obj.LimitCash);
        obj.LimitCheques = getDouble(json, "LimitCheques", obj.LimitCheques);
        obj.LimitTenderType1 = getDouble(json, "LimitTenderType1", obj.LimitTenderType1);
        obj.LimitTenderType2 = getDouble(json, "LimitTenderType2", obj.LimitTenderType2);
        obj.LimitTenderType3 = getDouble(json, "LimitTenderType3", obj.LimitTenderType3);
        obj.LimitTenderType4 = getDouble(json, "LimitTenderType4", obj.LimitTenderType4);
        obj.LimitTransfers = getDouble(json, "LimitTransfers", obj.LimitTransfers);
        obj.LimitVouchers = getDouble(json, "LimitVouchers", obj.LimitVouchers);
        obj.TenderType1 = getString(json, "TenderType1", obj.TenderType1);
        obj.TenderType2 = getString(json, "TenderType2", obj.TenderType2);
        obj.TenderType3 = getString(json, "TenderType3", obj.TenderType3);
        obj.TenderType4 = getString(json, "TenderType4", obj.TenderType4);
        obj.USERGROUP = getString(json, "USERGROUP", obj.USERGROUP);
        return obj;
    }

    public static VIPCategory JSON2VIPCAT(JsonObject json) {
        VIPCategory obj = new VIPCategory();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.Description = getString(json, "Description", obj.Description);
        obj.VIPCatCode = getString(json, "VIPCatCode", obj.VIPCatCode);
        return obj;
    }

    public static VIPMember JSON2VIPMEMBER(JsonObject json) {
        VIPMember obj = new VIPMember();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.Address1 = getString(json, "Address1", obj.Address1);
        obj.Address2 = getString(json, "Address2", obj.Address2);
        obj.Address3 = getString(json, "Address3", obj.Address3);
        obj.Address4 = getString(json, "Address4", obj.Address4);
        obj.Area = getString(json, "Area", obj.Area);
        obj.BirthDate = getString(json, "BirthDate", obj.BirthDate);
        obj.CO = getString(json, "CO", obj.CO);
        obj.CellNo = getString(json, "CellNo", obj.CellNo);
        obj.DEBAccount = getString(json, "DEBAccount", obj.DEBAccount);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.DateJoined = getString(json, "DateJoined", obj.DateJoined);
        obj.EMail = getString(json, "EMail", obj.EMail);
        obj.Gender = getString(json, "Gender", obj.Gender);
        obj.IDNo = getString(json, "IDNo", obj.IDNo);
        obj.MemberPswd = getString(json, "MemberPswd", obj.MemberPswd);
        obj.Name = getString(json, "Name", obj.Name);
        obj.PostCode = getString(json, "PostCode", obj.PostCode);
        obj.SourceBranch = getString(json, "SourceBranch", obj.SourceBranch);
        obj.Status = getString(json, "Status", obj.Status);
        obj.Suburb = getString(json, "Suburb", obj.Suburb);
        obj.Telephone = getString(json, "Telephone", obj.Telephone);
        obj.Title = getString(json, "Title", obj.Title);
        obj.VIPCardNo = getString(json, "VIPCardNo", obj.VIPCardNo);
        obj.VIPCatCode = getString(json, "VIPCatCode", obj.VIPCatCode);
        obj.VIPGradeCode = getString(json, "VIPGradeCode", obj.VIPGradeCode);
        obj.VIPNo = getInt(json, "VIPNo", obj.VIPNo);
        obj.VIPPackCode = getString(json, "VIPPackCode", obj.VIPPackCode);
        obj.VendorCardNo = getString(json, "VendorCardNo", obj.VendorCardNo);
        return obj;
    }

    public static POSVIPProgress JSON2VIPPROGRESSLEVEL(JsonObject json) {
        POSVIPProgress obj = new POSVIPProgress();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.Code = getString(json, "Code", obj.Code);
        obj.Description = getString(json, "Description", obj.Description);
        obj.SeqNo = getInt(json, "SeqNo", obj.SeqNo);
        obj.Level = getInt(json, "Level", obj.Level);
        obj.MaxLevel = getInt(json, "MaxLevel", obj.MaxLevel);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        return obj;
    }

    public static POSVIPProgressSub JSON2VIPPROGRESSSUB(JsonObject json) {
        POSVIPProgressSub obj = new POSVIPProgressSub();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.Code = getString(json, "Code", obj.Code);
        obj.Description = getString(json, "Description", obj.Description);
        obj.SubCode = getString(json, "SubCode", obj.SubCode);
        obj.Level = getInt(json, "Level", obj.Level);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        return obj;
    }

    public static VIPTxan JSON2VIPTXAN(JsonObject json) {
        VIPTxan obj = new VIPTxan();
        obj.RecID = getInt(json, "RecID", obj.RecID);
        obj.CO = getString(json, "CO", obj.CO);
        obj.DTODate = getString(json, "DTODate", obj.DTODate);
        obj.DTOMacID = getString(json, "DTOMacID", obj.DTOMacID);
        obj.DTOTime = getString(json, "DTOTime", obj.DTOTime);
        obj.DTOUser = getString(json, "DTOUser", obj.DTOUser);
        obj.Details = getString(json, "Details", obj.Details);
        obj.DocNo = getString(json, "DocNo", obj.DocNo);
        obj.DrCr = getString(json, "DrCr", obj.DrCr);
        obj.OldTxan = getString(json, "OldTxan", obj.OldTxan);
        obj.Points = getInt(json, "Points", obj.Points);
        obj.Reference = getString(json, "Reference", obj.Reference);
        obj.SourceBranch = getString(json, "SourceBranch", obj.SourceBranch);
        obj.TranDate = getString(json, "TranDate", obj.TranDate);
        obj.TxTp = getString(json, "TxTp", obj.TxTp);
        obj.VIPNo = getInt(json, "VIPNo", obj.VIPNo);
        return obj;
    }

    public static SYSWH JSON2WH(JsonObject json) {
        SYSWH obj = new SYSWH();
        obj.ADDRESS1 = getString(json, "ADDRESS1", obj.ADDRESS1);
        obj.ADDRESS2 = getString(json, "ADDRESS2", obj.ADDRESS2);
        obj.ADDRESS3 = getString(json, "ADDRESS3", obj.ADDRESS3);
        obj.ADDRESS4 = getString(json, "ADDRESS4", obj.ADDRESS4);
        obj.Branch = getString(json, "Branch", obj.Branch);
        obj.CO = getString(json, "CO", obj.CO);
        obj.FAX = getString(json, "FAX", obj.FAX);
        obj.POSTCODE = getString(json, "POSTCODE", obj.POSTCODE);
        obj.TELEPHONE = getString(json, "TELEPHONE", obj.TELEPHONE);
        obj.WH = getString(json, "WH", obj.WH);
        obj.WHNAME = getString(json, "WHNAME", obj.WHNAME);
        return obj;
    }
}
