package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CRDTxan;

public class accountDB {
    private SQLiteDatabase database;
    //===========================================================
    // Instance
    //-----------------------------------------------------------
    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;//Current Page Number
    public int PAGE_POS = 0;

    public void createCRDTxan (List<CRDTxan> itemlist) {
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }
        database.beginTransaction();
        try {
            for(CRDTxan item: itemlist) {
                try {
                    ContentValues values = new ContentValues();

                    values.put("OldTxan", item.OldTxan);
                    values.put("CO", item.CO);
                    values.put("BRANCH", item.Branch);
                    values.put("Account", item.Account);
                    values.put("RebateCode", item.RebateCode);
                    values.put("DTODate", item.DTODate);
                    values.put("DTOTime", item.DTOTime);
                    values.put("DTOUser", item.DTOUser);
                    values.put("DTOMacID", item.DTOMacID);
                    values.put("AP", item.AP);
                    values.put("DCurr", item.DCurr);
                    values.put("D030", item.D030);
                    values.put("D060", item.D060);
                    values.put("D090", item.D090);
                    values.put("D120", item.D120);
                    values.put("D150", item.D150);
                    values.put("D180", item.D180);
                    values.put("DOver", item.DOver);
                    values.put("SubAccount", item.SubAccount);
                    values.put("SourceBranch", item.SourceBranch);
                    values.put("TranDate", item.TranDate);
                    values.put("DocType", item.DocType);
                    values.put("DocNo", item.DocNo);
                    values.put("Reference", item.Reference);
                    values.put("TxTp", item.TxTp);
                    values.put("Details", item.Details);
                    values.put("DrCr", item.DrCr);
                    values.put("VATCode", item.VATCode);
                    values.put("BaseDocType", item.BaseDocType);
                    values.put("BaseDocNo", item.BaseDocNo);
                    values.put("BaseDocDate", item.BaseDocDate);
                    values.put("TermCode", item.TermCode);
                    values.put("PaymentDue", item.PaymentDue);
                    values.put("PaymentMethod", item.PaymentMethod);
                    values.put("PaymentRef", item.PaymentRef);
                    values.put("PaymentStatus", item.PaymentStatus);
                    values.put("Previouspost", item.Previouspost);
                    values.put("TargetdocType", item.TargetdocType);
                    values.put("TargetDocNo", item.TargetDocNo);
                    values.put("PaymentDate", item.PaymentDate);
                    values.put("Notepad", item.Notepad);
                    values.put("PaymentBank", item.PaymentBank);
                    values.put("PostingDate", item.PostingDate);
                    values.put("ProductionDate", item.ProductionDate);
                    values.put("ReasonCode", item.ReasonCode);
                    values.put("AllocNo", item.AllocNo);
                    values.put("RebateNo", item.RebateNo);
                    values.put("Gltrace", item.Gltrace);
                    values.put("TxNo", item.TxNo);
                    values.put("RebatePerc", item.RebatePerc);
                    values.put("Amount", item.Amount);
                    values.put("VATAmount", item.VATAmount);
                    values.put("VATRate", item.VATRate);
                    values.put("Balance", item.Balance);
                    values.put("Discount", item.Discount);
                    values.put("DiscVATRate", item.DiscVATRate);
                    values.put("DiscVATAmount", item.DiscVATAmount);
                    values.put("PAIDAMOUNT", item.PAIDAMOUNT);
                    values.put("GRVDATE", item.GRVDATE);
                    values.put("GRVNO", item.GRVNO);

                    database.insert("CRDTxan", null, values);

                } catch (Exception err) {

                    err.fillInStackTrace();
                    Log.e("accountDB", "createCRDTxan failed", err);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }
    public boolean updateCRDTxan(CRDTxan item)
    {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }


            if (item == null)
                return false;

            if(!checkCRDTxan(item))
            {
                return createCRDTxan(item);
            }

            ContentValues values = new ContentValues();
            values.put("OldTxan", item.OldTxan);

            values.put("CO", item.CO);

            values.put("BRANCH", item.Branch);

            values.put("Account", item.Account);

            values.put("RebateCode", item.RebateCode);

            values.put("DTODate", item.DTODate);

            values.put("DTOTime", item.DTOTime);

            values.put("DTOUser", item.DTOUser);

            values.put("DTOMacID", item.DTOMacID);

            values.put("AP", item.AP);

            values.put("DCurr", item.DCurr);

            values.put("D030", item.D030);

            values.put("D060", item.D060);

            values.put("D090", item.D090);

            values.put("D120", item.D120);

            values.put("D150", item.D150);

            values.put("D180", item.D180);

            values.put("DOver", item.DOver);

            values.put("SubAccount", item.SubAccount);

            values.put("SourceBranch", item.SourceBranch);

            values.put("TranDate", item.TranDate);

            values.put("DocType", item.DocType);

            values.put("DocNo", item.DocNo);

            values.put("Reference", item.Reference);

            values.put("TxTp", item.TxTp);

            values.put("Details", item.Details);

            values.put("DrCr", item.DrCr);

            values.put("VATCode", item.VATCode);

            values.put("BaseDocType", item.BaseDocType);

            values.put("BaseDocNo", item.BaseDocNo);

            values.put("BaseDocDate", item.BaseDocDate);

            values.put("TermCode", item.TermCode);

            values.put("PaymentDue", item.PaymentDue);

            values.put("PaymentMethod", item.PaymentMethod);

            values.put("PaymentRef", item.PaymentRef);

            values.put("PaymentStatus", item.PaymentStatus);

            values.put("Previouspost", item.Previouspost);

            values.put("TargetdocType", item.TargetdocType);

            values.put("TargetDocNo", item.TargetDocNo);

            values.put("PaymentDate", item.PaymentDate);

            values.put("Notepad", item.Notepad);

            values.put("PaymentBank", item.PaymentBank);

            values.put("PostingDate", item.PostingDate);

            values.put("ProductionDate", item.ProductionDate);

            values.put("ReasonCode", item.ReasonCode);

            values.put("AllocNo", item.AllocNo);

            values.put("RebateNo", item.RebateNo);

            values.put("Gltrace", item.Gltrace);

            values.put("TxNo", item.TxNo);

            values.put("RebatePerc", item.RebatePerc);

            values.put("Amount", item.Amount);

            values.put("VATAmount", item.VATAmount);

            values.put("VATRate", item.VATRate);

            values.put("Balance", item.Balance);

            values.put("Discount", item.Discount);

            values.put("DiscVATRate", item.DiscVATRate);

            values.put("DiscVATAmount", item.DiscVATAmount);

            values.put("PAIDAMOUNT", item.PAIDAMOUNT);

            values.put("GRVDATE", item.GRVDATE);

            values.put("GRVNO", item.GRVNO);

            long affected_records = database.update("CRDTxan",
                    values,

                        "CO" + "=" + Utils.QuotedStr(item.CO)

                                + " AND " + "Account" + "=" + Utils.QuotedStr(item.Account)

                        + "  AND " + "TxTp" + "=" + Utils.QuotedStr(item.TxTp)

                                + " AND " + "DocNo" + "=" + Utils.QuotedStr(item.DocNo)

                        + "  AND " + "GRVNO" + "=" + Utils.QuotedStr(item.GRVNO)

                                + " AND " + "DrCr" + "=" + Utils.QuotedStr(item.DrCr)

                        + " AND " + "TxNo" + "=" + Utils.QuotedStr(item.TxNo)
                        + "  AND " + "Reference" + "=" + Utils.QuotedStr(item.Reference)
                        + " AND " + "AP" + "=" + Utils.QuotedStr(item.AP)
                        + " ",
                    null);


            if (affected_records > 0)
                return true;

            return false;

        } catch (Exception err) {
            err.fillInStackTrace();
            Log.e("accountDB", "updateCRDTxan failed", err);
        }
        return false;
    }

    private CRDTxan cursorToCRDTxan(Cursor cursor) {
        CRDTxan item = new CRDTxan();


        try {

            item.recID = Utils.getCursorINT(cursor, "RECID");

            item.CO = Utils.getCursorString(cursor, "CO");
            item.Branch = Utils.getCursorString(cursor, "BRANCH");
            item.Account = Utils.getCursorString(cursor, "Account");
            item.RebateCode = Utils.getCursorString(cursor, "RebateCode");
            item.DTODate = Utils.getCursorString(cursor, "DTODate");
            item.DTOTime = Utils.getCursorString(cursor, "DTOTime");
            item.DTOUser = Utils.getCursorString(cursor, "DTOUser");
            item.DTOMacID = Utils.getCursorString(cursor, "DTOMacID");
            item.AP = Utils.getCursorINT(cursor, "AP");
            item.DCurr = Utils.getCursorDouble(cursor, "DCurr");
            item.DOver = Utils.getCursorDouble(cursor, "DOver");
            item.D030 = Utils.getCursorDouble(cursor, "D030");
            item.D060 = Utils.getCursorDouble(cursor, "D060");
            item.D090 = Utils.getCursorDouble(cursor, "D090");
            item.D120 = Utils.getCursorDouble(cursor, "D120");
            item.D150 = Utils.getCursorDouble(cursor, "D150");
            item.D180 = Utils.getCursorDouble(cursor, "D180");
            item.SubAccount = Utils.getCursorString(cursor, "SubAccount");
            item.SourceBranch = Utils.getCursorString(cursor, "SourceBranch");
            item.TranDate = Utils.getCursorString(cursor, "TranDate");
            item.DocType = Utils.getCursorString(cursor, "DocType");
            item.DocNo = Utils.getCursorString(cursor, "DocNo");
            item.Reference = Utils.getCursorString(cursor, "Reference");
            item.TxTp = Utils.getCursorString(cursor, "TxTp");
            item.Details = Utils.getCursorString(cursor, "Details");
            item.DrCr = Utils.getCursorString(cursor, "DrCr");
            item.VATCode = Utils.getCursorString(cursor, "VATCode");
            item.BaseDocType = Utils.getCursorString(cursor, "BaseDocType");
            item.BaseDocNo = Utils.getCursorString(cursor, "BaseDocNo");
            item.BaseDocDate = Utils.getCursorString(cursor, "BaseDocDate");
            item.TermCode = Utils.getCursorString(cursor, "TermCode");
            item.PaymentDue = Utils.getCursorString(cursor, "PaymentDue");
            item.PaymentMethod = Utils.getCursorString(cursor, "PaymentMethod");
            item.PaymentRef = Utils.getCursorString(cursor, "PaymentRef");
            item.PaymentStatus = Utils.getCursorString(cursor, "PaymentStatus");
            item.Previouspost = Utils.getCursorString(cursor, "Previouspost");
            item.TargetdocType = Utils.getCursorString(cursor, "TargetdocType");
            item.TargetDocNo = Utils.getCursorString(cursor, "TargetDocNo");
            item.PaymentDate = Utils.getCursorString(cursor, "PaymentDate");
            item.Notepad = Utils.getCursorString(cursor, "Notepad");
            item.PaymentBank = Utils.getCursorString(cursor, "PaymentBank");
            item.PostingDate = Utils.getCursorString(cursor, "PostingDate");
            item.ProductionDate = Utils.getCursorString(cursor, "ProductionDate");
            item.ReasonCode = Utils.getCursorString(cursor, "ReasonCode");
            item.AllocNo = Utils.getCursorINT(cursor, "AllocNo");
            item.RebateNo = Utils.getCursorINT(cursor, "RebateNo");
            item.Gltrace = Utils.getCursorINT(cursor, "Gltrace");
            item.TxNo = Utils.getCursorINT(cursor, "TxNo");
            item.RebatePerc = Utils.getCursorDouble(cursor, "RebatePerc");
            item.Amount = Utils.getCursorDouble(cursor, "Amount");
            item.VATAmount = Utils.getCursorDouble(cursor, "VATAmount");
            item.VATRate = Utils.getCursorDouble(cursor, "VATRate");
            item.Balance = Utils.getCursorDouble(cursor, "Balance");
            item.Discount = Utils.getCursorDouble(cursor, "Discount");
            item.DiscVATRate = Utils.getCursorDouble(cursor, "DiscVATRate");
            item.DiscVATAmount = Utils.getCursorDouble(cursor, "DiscVATAmount");
            item.PAIDAMOUNT = Utils.getCursorDouble(cursor, "PAIDAMOUNT");
            item.OldTxan = Utils.getCursorString(cursor, "OldTxan");
            item.GRVDATE = Utils.getCursorString(cursor, "GRVDATE");
            item.GRVNO = Utils.getCursorINT(cursor, "GRVNO");

        }catch(Exception err)
        {
            err.fillInStackTrace();
            Log.e("accountDB", "cursorToCRDTxan failed", err);
        }

        return item;
    }
    public List<CRDTxan> searchCRDTxans(boolean old, String sCO, String sAcc, String[] sTxTp, String Key, int min_AP, int max_AP, int page_no, int records_page)
    {
        List<CRDTxan> CRDTxanlist = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            TOTAL_PAGES = 0;
            PAGE_NUM = page_no;
            PAGE_POS = 0;

            TOTAL_RECORDS = 0;

            StringBuilder sTPs = new StringBuilder();
            for (String sTp : sTxTp) {
                if (Build.VERSION.SDK_INT >= 35) {
                    if (!sTPs.isEmpty())
                        sTPs.append(",");
                } else {
                    if (!sTPs.toString().isEmpty())
                        sTPs.append(",");
                }

                sTPs.append(Utils.QuotedStr(sTp));
            }

            StringBuilder block_query_main = new StringBuilder();

            block_query_main.append(" FROM CRDTxan T0  ");


            StringBuilder block_sub_where = new StringBuilder();

            block_sub_where.append(" WHERE  T0.CO=").append(Utils.QuotedStr(sCO)).append("  ");

            block_sub_where.append(" AND  T0.Account=").append(Utils.QuotedStr(sAcc)).append("  ");

            if(!old)
                block_sub_where.append(" AND  T0.OldTxan<>'Y' ");


            if (!sTPs.toString().isEmpty()) {
                block_sub_where.append(" AND T0.TxTp IN (").append(sTPs).append(") ");

            }

            if(min_AP > 0)
            {
                block_sub_where.append(" AND  T0.AP>=").append(Utils.QuotedStr(min_AP)).append("  ");
            }

            if(max_AP > 0)
            {
                block_sub_where.append(" AND  T0.AP<=").append(Utils.QuotedStr(max_AP)).append("  ");
            }

            if(!Key.isEmpty()) {
                block_sub_where.append(Utils.buildFuzzyKeywordBlock(Key,
                        "T0.DocNo",
                        "T0.Reference",
                        "T0.Details",
                        "T0.GRVNO"));
            }

            String block_order_by = " ORDER BY T0.TranDate DESC ,T0.RECID DESC ";


            String sql_query = " SELECT T0.* "
                    + block_query_main
                    + block_sub_where
                    + block_order_by;

            String sql_count = " SELECT COUNT(T0.RECID) AS 'TOT'  "
                    + block_query_main
                    + block_sub_where;


            // Count the matching rows to work out the number of pages
            if(records_page > 0) {

                try (Cursor cursor = database.rawQuery(sql_count, null)) {

                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) records_page);

                PAGE_POS = (PAGE_NUM - 1) * records_page;

                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }


            }

            if(records_page > 0) {
                sql_query += " LIMIT "
                        + ((PAGE_NUM - 1) * records_page) + ","
                        + records_page;
            }

            try (Cursor cursor = database.rawQuery(sql_query, null)) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CRDTxan CRDTxan = cursorToCRDTxan(cursor);

                    CRDTxanlist.add(CRDTxan);

                    cursor.moveToNext();
                }
            }

        } catch (Exception err) {

            Log.e("SQL LITE ER", "[searchCRDTxans]::" + err.getMessage());
            err.fillInStackTrace();
        }

        return CRDTxanlist;
    }
    public List<CRDTxan> searchCRDTxans_Doc(String sCO, String sBR, String sTxTp, String sDocNo, String Key, int page_no, int records_page)
    {
        List<CRDTxan> CRDTxanlist = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            TOTAL_PAGES = 0;
            PAGE_NUM = page_no;
            PAGE_POS = 0;

            TOTAL_RECORDS = 0;

            StringBuilder block_query_main = new StringBuilder();

            block_query_main.append(" FROM CRDTxan T0  ");


            StringBuilder block_sub_where = new StringBuilder();

            block_sub_where.append(" WHERE  T0.CO=").append(Utils.QuotedStr(sCO));

            block_sub_where.append("   AND  T0.BRANCH=").append(Utils.QuotedStr(sBR));

            block_sub_where.append("   AND  T0.TxTp=").append(Utils.QuotedStr(sTxTp));

            block_sub_where.append("   AND  T0.DocNo=").append(Utils.QuotedStr(sDocNo)).append("  ");

            if(!Key.isEmpty()) {
                block_sub_where.append(Utils.buildFuzzyKeywordBlock(Key,
                        "T0.DocNo",
                        "T0.Reference",
                        "T0.Details",
                        "T0.GRVNO"));
            }

            String block_order_by = " ORDER BY T0.TranDate DESC ,T0.RECID DESC ";


            String sql_query = " SELECT T0.* "
                    + block_query_main
                    + block_sub_where
                    + block_order_by;

            String sql_count = " SELECT COUNT(T0.RECID) AS 'TOT'  "
                    + block_query_main
                    + block_sub_where;


            // Count the matching rows to work out the number of pages
            if(records_page > 0) {

                try (Cursor cursor = database.rawQuery(sql_count, null)) {

                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) records_page);

                PAGE_POS = (PAGE_NUM - 1) * records_page;

                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }


            }

            if(records_page > 0) {
                sql_query += " LIMIT "
                        + ((PAGE_NUM - 1) * records_page) + ","
                        + records_page;
            }

            try (Cursor cursor = database.rawQuery(sql_query, null)) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CRDTxan CRDTxan = cursorToCRDTxan(cursor);

                    CRDTxanlist.add(CRDTxan);

                    cursor.moveToNext();
                }
            }

        } catch (Exception err) {

            Log.e("SQL LITE ER", "[searchCRDTxans_Doc]::" + err.getMessage());
            err.fillInStackTrace();
        }

        return CRDTxanlist;
    }



}
