package za.co.melsania.genesissystems.control.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SALE_SUMMARY;

/**
 * Reads till and cash-up totals and sales summaries from the DOCHeader and DOCDetails tables.
 * Every method calls open() first when needed, then logs any failure and returns a default: 0 for
 * totals, or an empty or partial list.
 */
public class documentDB {
    private SQLiteDatabase database;

    Context context;

    public int Total_DOCHeaders_Till_Count(String strCO,String strBranch,String strTillNo,long intCASHUPNO,String[] strTXTP) {
        int o_Res = 0;
        Cursor cursor = null;
        try {
            // open() is called when the handle is null, closed, or locked by the calling thread;
            // otherwise the existing handle is reused.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // Joins the transaction types into one comma list, each passed through
            // Utils.QuotedStr. An empty array adds no TXTP filter, so every type is counted. A
            // null array fails in the loop, is caught, and the method returns 0.
            StringBuilder stringBuilder_TXTP = new StringBuilder();
            for (String eachTXTP : strTXTP) {
                if (stringBuilder_TXTP.length() > 0) {
                    stringBuilder_TXTP.append(",");
                }
                stringBuilder_TXTP.append(Utils.QuotedStr(eachTXTP));
            }

            /* Query */
            String sQry="";
            // Document numbers that start with a hyphen are never counted. The same rule applies
            // in every query that has it.
            sQry+=" WHERE  T0.CO="+Utils.QuotedStr(strCO)+" AND T0.BRANCH="+Utils.QuotedStr(strBranch)+" AND T0.DocNo NOT LIKE '-%'  ";
            sQry+=" AND  T0.TillNo="+Utils.QuotedStr(strTillNo);
            sQry+=" AND T0.CashUpnumber="+intCASHUPNO+"  ";

            if (stringBuilder_TXTP.length()>0) {
                sQry+=" AND T0.TXTP IN ("+stringBuilder_TXTP+") ";
            }

            // The WHERE fragment is built first and the SELECT is put in front of it, so each
            // fragment must start with a space.
            sQry=" SELECT COUNT(T0.RECID) AS 'TOT'   FROM DOCHeader T0  "+sQry;
            cursor=database.rawQuery(sQry,null);
            // COUNT always returns exactly one row, so the loop reads the count once.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                o_Res = Utils.getCursorINT(cursor, "TOT");
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders_Till_Count]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return o_Res;
    }

    public double Total_DOCDetails_Till_Qty(String strCO,String strBranch,String strTillNo,long intCASHUPNO,String[] strTXTP) {
        double o_Res = 0;
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            StringBuilder stringBuilder_TXTP = new StringBuilder();
            for (String eachTXTP : strTXTP) {
                if (stringBuilder_TXTP.length() > 0) {
                    stringBuilder_TXTP.append(",");
                }
                stringBuilder_TXTP.append(Utils.QuotedStr(eachTXTP));
            }

            /* Query */
            String sQry="";
            sQry+=" WHERE  T1.CO="+Utils.QuotedStr(strCO)+" AND T1.BRANCH="+Utils.QuotedStr(strBranch)+" AND T1.DocNo NOT LIKE '-%'  ";
            sQry+=" AND EXISTS (";
            // A detail line is counted only if its header has the same CO, BRANCH, TXTP and DocNo
            // and belongs to the given till and cash-up.
            sQry+="SELECT 1 FROM DOCHeader T0 WHERE T0.CO=T1.CO AND T0.BRANCH=T1.BRANCH AND T0.TXTP=T1.TXTP AND T0.DocNo=T1.DocNo ";
            sQry+=" AND T0.TillNo="+Utils.QuotedStr(strTillNo);
            sQry+=" AND T0.CashUpnumber="+intCASHUPNO+" ";
            sQry+=") ";

            if (stringBuilder_TXTP.length()>0) {
                sQry+=" AND T1.TXTP IN ("+stringBuilder_TXTP+") ";
            }

            // Quantities on DEBPMX, DEBPMT, POSCSH and POSASL lines count as positive, and every
            // other type counts as negative. For example, 5 sold on POSCSH and 2 on any other type
            // gives 3.
            sQry=" SELECT SUM(CASE WHEN T1.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T1.[Quantity] ELSE T1.[Quantity]*-1 END) AS 'TOT'   FROM DOCDetails T1  "+sQry;
            cursor=database.rawQuery(sQry,null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                o_Res = Utils.getCursorDouble(cursor, "TOT");
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCDetails_Till_Qty]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return o_Res;
    }

    public double Total_TransportFee(String strCO,String strBranch,String strTillNo,long intCASHUPNO) {
        double o_Res = 0;
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            /* Query */
            String sQry="";
            sQry+=" WHERE  T0.CO="+Utils.QuotedStr(strCO)+" AND T0.BRANCH="+Utils.QuotedStr(strBranch)+" AND T0.DocNo NOT LIKE '-%'  ";
            sQry+=" AND  T0.TillNo="+Utils.QuotedStr(strTillNo);
            sQry+=" AND T0.CashUpnumber="+intCASHUPNO+"   ";

            // Uses the same sign rule as the quantity total, applied to the header's Transport
            // value. Unlike the count and quantity totals, this query takes no TXTP filter.
            sQry=" SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[Transport] ELSE T0.[Transport]*-1 END) AS 'TOT'   FROM DOCHeader T0  "+sQry;
            cursor=database.rawQuery(sQry,null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                o_Res = Utils.getCursorDouble(cursor, "TOT");
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return o_Res;
    }

    public double Total_Invoice_Discounts(String strCO,String strBranch,String strTillNo,long intCASHUPNO) {
        double o_Res = 0;
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            /* Query */
            String sQry="";
            sQry+=" WHERE  T0.CO="+Utils.QuotedStr(strCO)+" AND T0.BRANCH="+Utils.QuotedStr(strBranch)+" AND T0.DocNo NOT LIKE '-%'  ";
            sQry+=" AND  T0.TillNo="+Utils.QuotedStr(strTillNo);
            sQry+=" AND T0.CashUpnumber="+intCASHUPNO+"   ";

            // Uses the same sign rule, applied to TotalDiscount, across all document types of the
            // till and cash-up.
            sQry=" SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[TotalDiscount] ELSE T0.[TotalDiscount]*-1 END) AS 'TOT'   FROM DOCHeader T0  "+sQry;
            cursor=database.rawQuery(sQry,null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                o_Res = Utils.getCursorDouble(cursor, "TOT");
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return o_Res;
    }

    public double Total_Invoice_VIPPoints(String strCO,String strBranch,String strTillNo,long intCASHUPNO) {
        double o_Res = 0;
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            /* Query */
            String sQry="";
            sQry+=" WHERE  T0.CO="+Utils.QuotedStr(strCO)+" AND T0.BRANCH="+Utils.QuotedStr(strBranch)+" AND T0.DocNo NOT LIKE '-%'  ";
            sQry+=" AND  T0.TillNo="+Utils.QuotedStr(strTillNo);
            sQry+=" AND T0.CashUpnumber="+intCASHUPNO+"   ";

            // Uses the same sign rule, applied to LoyaltyPnts, across all document types of the
            // till and cash-up.
            sQry=" SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[LoyaltyPnts] ELSE T0.[LoyaltyPnts]*-1 END) AS 'TOT'   FROM DOCHeader T0  "+sQry;
            cursor=database.rawQuery(sQry,null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                o_Res = Utils.getCursorDouble(cursor, "TOT");
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return o_Res;
    }

    /**
     * Summarises detail lines for one till and cash-up. There is one row per CO, branch, till,
     * cash-up, stock code, link code and split code.
     */
    public List<SALE_SUMMARY> getSALE_SUMMARY(String strCO, String strBranch, String strTillNo, long intCASHUPNO,String strACCOUNT,String[] strTXTP) {
        List<SALE_SUMMARY> o_Results = new ArrayList<>();
        SALE_SUMMARY rec;
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();


            StringBuilder stringBuilder_TXTP = new StringBuilder();
            for (String eachTXTP : strTXTP) {
                // StringBuilder.isEmpty() exists only from API 35. Older devices test through
                // toString(), and both branches produce the same list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!stringBuilder_TXTP.isEmpty()) {
                        stringBuilder_TXTP.append(",");
                    }
                } else {
                    if (!stringBuilder_TXTP.toString().isEmpty()) {
                        stringBuilder_TXTP.append(",");
                    }
                }
                stringBuilder_TXTP.append(Utils.QuotedStr(eachTXTP));
            }

            StringBuilder sQry = new StringBuilder();
            /* Query */

            sQry.append(" WHERE  T0.CO=").append(Utils.QuotedStr(strCO));
            sQry.append(" AND  T0.BRANCH=").append(Utils.QuotedStr(strBranch));
            // The till is read from the detail line (T0), while the cash-up number is read from
            // the joined header (T1).
            sQry.append(" AND  T0.TillNo=").append(Utils.QuotedStr(strTillNo));
            // The cash-up number goes through Utils.QuotedStr here, while the till totals compare
            // it unquoted.
            sQry.append(" AND  T1.CashUpnumber=").append(Utils.QuotedStr(Long.valueOf(intCASHUPNO)));

            // strACCOUNT must not be null. An empty string means no account filter.
            if (!strACCOUNT.isEmpty()) {
                sQry.append(" AND  T0.Account=").append(Utils.QuotedStr(strACCOUNT));
            }

            if (!stringBuilder_TXTP.toString().isEmpty()) {
                sQry.append(" AND T0.TXTP IN (");
                sQry.append(stringBuilder_TXTP);
                sQry.append(") ");
            }

            String sQryF = "";
            // Description uses MAX because it is not in the grouping key. Units is neither grouped
            // nor aggregated, so SQLite takes it from one row of each group. Quantities are summed
            // as stored, with no sign rule.
            sQryF += " SELECT T0.CO ,T0.BRANCH,T0.TillNo,T1.CashUpnumber,T0.StockCode ,T0.LinkCode,T0.SplitCode,MAX(T0.Description1) AS [Description],T0.Units,SUM(T0.[Quantity]) AS [Quantity],SUM(T0.[LinkQty]) AS [LinkQuantity],SUM(T0.[LineTotalExcl]) AS [TotalExcl],SUM(T0.[LineTotalIncl]) AS [TotalIncl],SUM(T0.[TotalCostExcl]) AS [TotalCostExcl],SUM(T0.[TotalCostIncl]) AS [TotalCostIncl] ";
            sQryF += " FROM DOCDetails T0  ";
            sQryF += " JOIN DOCHeader T1 ON T0.[CO]=T1.[CO] AND T0.[BRANCH]=T1.[BRANCH] AND T0.[TXTP]=T1.[TXTP] AND T0.[DocNo]=T1.[DocNo]  ";
            sQryF += sQry;
            sQryF += " GROUP BY T0.CO ,T0.BRANCH,T0.TillNo,T1.CashUpnumber,T0.StockCode ,T0.LinkCode,T0.SplitCode ";
            sQryF += " ORDER BY T0.CO ASC ,T0.BRANCH ASC,T0.TillNo ASC,T1.CashUpnumber ASC,T0.StockCode ASC,T0.LinkCode ASC,T0.SplitCode ASC ";

            // The query runs only when open() left a database handle. Otherwise the list stays
            // empty.
            if (database != null) {
                cursor = database.rawQuery(sQryF, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // A row that fails to map is logged and skipped, and the rows after it are
                    // still read.
                    try {
                        rec = new SALE_SUMMARY();
                        rec.CO = Utils.getCursorString(cursor, "CO");
                        rec.BRANCH = Utils.getCursorString(cursor, "BRANCH");
                        rec.CASHUPNO = Utils.getCursorString(cursor, "CashUpnumber");
                        rec.TILLNO = Utils.getCursorString(cursor, "TillNo");
                        rec.STOCKCODE = Utils.getCursorString(cursor, "StockCode");
                        rec.LINKCODE = Utils.getCursorString(cursor, "LinkCode");
                        rec.SPLITCODE = Utils.getCursorString(cursor, "SplitCode");
                        rec.DESCRIPTION = Utils.getCursorString(cursor, "Description");
                        rec.QUANTITY = Utils.getCursorDouble(cursor, "Quantity");
                        rec.UNITS = Utils.getCursorDouble(cursor, "Units");
                        rec.LINKQUANTITY = Utils.getCursorDouble(cursor, "LinkQuantity");
                        rec.TOTALEXCL = Utils.getCursorDouble(cursor, "TotalExcl");
                        rec.TOTALINCL = Utils.getCursorDouble(cursor, "TotalIncl");
                        rec.TOTALCOSTEXCL = Utils.getCursorDouble(cursor, "TotalCostExcl");
                        rec.TOTALCOSTINCL = Utils.getCursorDouble(cursor, "TotalCostIncl");

                        //add object to list
                        o_Results.add(rec);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        Log.e("documentDB","getSALE_SUMMARY failed",e);
                    }

                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[getSALE_SUMMARY]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return o_Results;
    }

    /**
     * Same summary as the cash-up overload, but filtered on the detail line's TranDate, so it
     * covers every till and cash-up on that date.
     */
    public List<SALE_SUMMARY> getSALE_SUMMARY(String strCO, String strBranch,String strTRANDTE,String strACCOUNT,String[] strTXTP) {
        List<SALE_SUMMARY> o_Results = new ArrayList<>();
        SALE_SUMMARY rec;
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();


            StringBuilder stringBuilder_TXTP = new StringBuilder();
            for (String eachTXTP : strTXTP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!stringBuilder_TXTP.isEmpty()) {
                        stringBuilder_TXTP.append(",");
                    }
                } else {
                    if (!stringBuilder_TXTP.toString().isEmpty()) {
                        stringBuilder_TXTP.append(",");
                    }
                }
                stringBuilder_TXTP.append(Utils.QuotedStr(eachTXTP));
            }

            StringBuilder sQry = new StringBuilder();
            /* Query */

            sQry.append(" WHERE  T0.CO=").append(Utils.QuotedStr(strCO));
            sQry.append(" AND  T0.BRANCH=").append(Utils.QuotedStr(strBranch));
            // strTRANDTE is matched as an exact string, so it must use the same format as the
            // stored TranDate.
            sQry.append(" AND  T0.TranDate=").append(Utils.QuotedStr(strTRANDTE));


            if (!strACCOUNT.isEmpty()) {
                sQry.append(" AND  T0.Account=").append(Utils.QuotedStr(strACCOUNT));
            }

            if (!stringBuilder_TXTP.toString().isEmpty()) {
                sQry.append(" AND T0.TXTP IN (");
                sQry.append(stringBuilder_TXTP);
                sQry.append(") ");
            }

            String sQryF = "";
            sQryF += " SELECT T0.CO ,T0.BRANCH,T0.TillNo,T1.CashUpnumber,T0.StockCode ,T0.LinkCode,T0.SplitCode,MAX(T0.Description1) AS [Description],T0.Units,SUM(T0.[Quantity]) AS [Quantity],SUM(T0.[LinkQty]) AS [LinkQuantity],SUM(T0.[LineTotalExcl]) AS [TotalExcl],SUM(T0.[LineTotalIncl]) AS [TotalIncl],SUM(T0.[TotalCostExcl]) AS [TotalCostExcl],SUM(T0.[TotalCostIncl]) AS [TotalCostIncl] ";
            sQryF += " FROM DOCDetails T0  ";
            sQryF += " JOIN DOCHeader T1 ON T0.[CO]=T1.[CO] AND T0.[BRANCH]=T1.[BRANCH] AND T0.[TXTP]=T1.[TXTP] AND T0.[DocNo]=T1.[DocNo]  ";
            sQryF += sQry;
            sQryF += " GROUP BY T0.CO ,T0.BRANCH,T0.TillNo,T1.CashUpnumber,T0.StockCode ,T0.LinkCode,T0.SplitCode ";
            sQryF += " ORDER BY T0.CO ASC ,T0.BRANCH ASC,T0.TillNo ASC,T1.CashUpnumber ASC,T0.StockCode ASC,T0.LinkCode ASC,T0.SplitCode ASC ";

            if (database != null) {
                cursor = database.rawQuery(sQryF, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        rec = new SALE_SUMMARY();
                        rec.CO = Utils.getCursorString(cursor, "CO");
                        rec.BRANCH = Utils.getCursorString(cursor, "BRANCH");
                        rec.CASHUPNO = Utils.getCursorString(cursor, "CashUpnumber");
                        rec.TILLNO = Utils.getCursorString(cursor, "TillNo");
                        rec.STOCKCODE = Utils.getCursorString(cursor, "StockCode");
                        rec.LINKCODE = Utils.getCursorString(cursor, "LinkCode");
                        rec.SPLITCODE = Utils.getCursorString(cursor, "SplitCode");
                        rec.DESCRIPTION = Utils.getCursorString(cursor, "Description");
                        rec.QUANTITY = Utils.getCursorDouble(cursor, "Quantity");
                        rec.UNITS = Utils.getCursorDouble(cursor, "Units");
                        rec.LINKQUANTITY = Utils.getCursorDouble(cursor, "LinkQuantity");
                        rec.TOTALEXCL = Utils.getCursorDouble(cursor, "TotalExcl");
                        rec.TOTALINCL = Utils.getCursorDouble(cursor, "TotalIncl");
                        rec.TOTALCOSTEXCL = Utils.getCursorDouble(cursor, "TotalCostExcl");
                        rec.TOTALCOSTINCL = Utils.getCursorDouble(cursor, "TotalCostIncl");

                        //add object to list
                        o_Results.add(rec);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        Log.e("documentDB","getSALE_SUMMARY failed",e);
                    }

                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[getSALE_SUMMARY]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return o_Results;
    }

    /**
     * Signed total of LineTotalIncl. Each filter is optional: an empty string skips the
     * department, till, date or account filter, and a cash-up number of 0 or less skips the
     * cash-up filter.
     */
    public double getDocTotalAmount_Dept(String strCO, String strBranch, String strDEPT, String[] strTXTP, String strTillNo, long intCASHUPNO, String strACCOUNT, String strTRANDTE) {
        double o_Res = 0;
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();


            StringBuilder stringBuilder_TXTP = new StringBuilder();
            for (String eachTXTP : strTXTP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!stringBuilder_TXTP.isEmpty()) {
                        stringBuilder_TXTP.append(",");
                    }
                } else {
                    if (!stringBuilder_TXTP.toString().isEmpty()) {
                        stringBuilder_TXTP.append(",");
                    }
                }
                stringBuilder_TXTP.append(Utils.QuotedStr(eachTXTP));
            }

            String sFrom = "";
            sFrom += " FROM DOCDetails T0  ";
            sFrom += " JOIN DOCHeader T1 ON T0.[CO]=T1.[CO] AND T0.[BRANCH]=T1.[BRANCH] AND T0.[TXTP]=T1.[TXTP] AND T0.[DocNo]=T1.[DocNo]  ";
            // The stock master and department tables are joined only when a department is given,
            // because TS is referenced in the WHERE clause only in that case.
            if (!strDEPT.isEmpty()) {
                // These tables are read through the second_db schema, which is why this query runs
                // through RunCrossReport with stock.db rather than database.rawQuery.
                sFrom += " INNER JOIN second_db.STKMaster TS ON T0.[CO]=TS.[CO] AND T0.[BRANCH]=TS.[BRANCH] AND TS.[STOCKCODE]=T0.[StockCode] AND TS.[LINKCODE]=T0.[LinkCode]  ";
                sFrom += " INNER JOIN second_db.STKDEPT TD ON T0.[CO]=TS.[CO] AND TD.[DEPTCODE]=TS.[DEPTCODE]  ";
            }


            String sWhere = "";
            /* Query */

            sWhere += " WHERE  T0.CO=" + Utils.QuotedStr(strCO) + " AND T0.BRANCH=" + Utils.QuotedStr(strBranch) + " ";
            if (!strDEPT.isEmpty()) {
                sWhere += " AND  TS.DEPTCODE=" + Utils.QuotedStr(strDEPT);
            }
            if (!strTillNo.isEmpty()) {
                sWhere += " AND  T1.TillNo=" + Utils.QuotedStr(strTillNo);
            }
            if (!strTRANDTE.isEmpty()) {
                sWhere += " AND  T1.TranDate=" + Utils.QuotedStr(strTRANDTE);
            }
            if (intCASHUPNO > 0) {
                sWhere += " AND  T1.CashUpnumber=" + intCASHUPNO;
            }

            if (!strACCOUNT.isEmpty()) {
                sWhere += " AND  T1.Account=" + Utils.QuotedStr(strACCOUNT);
            }

            if (!stringBuilder_TXTP.toString().isEmpty()) {
                sWhere += " AND T0.TXTP IN (";
                sWhere += stringBuilder_TXTP;
                sWhere += ") ";
            }

            // Lines with DRCR 'D' add to the total, and all others subtract from it. For example,
            // a debit of 100.00 and a credit of 30.00 give 70.00.
            String sQry = " SELECT SUM(CASE WHEN T0.[DRCR]='D' THEN T0.[LineTotalIncl] ELSE T0.[LineTotalIncl]*-1 END) AS 'TOT'  ";
            sQry += sFrom;
            sQry += sWhere;

            cursor = RunCrossReport(context, "stock.db", sQry);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                o_Res = Utils.getCursorDouble(cursor, "TOT");
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB","getDocTotalAmount_Dept failed",e);
            // Any failure, including a null argument, gives 0, the same value as an empty result.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return o_Res;
    }

    public void clearDOCDetails(String strCO, String strBranch, String strTXTP, String strDocNo) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // Removes every line of one document. The key is passed as bound arguments, and no
            // rows match if any part differs.
            database.delete("DOCDetails", "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ", new String[]{strCO, strBranch, strTXTP, strDocNo});

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB","clearDOCDetails failed",e);
        }
    }

    public void deleteDOCDetail(int intRECID) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // Removes a single line by RECID, written into the clause as a quoted literal. A RECID
            // with no matching row deletes nothing.
            database.delete("DOCDetails", "RECID='" + intRECID + "'", null);

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB","deleteDOCDetail failed",e);
        }
    }

}
