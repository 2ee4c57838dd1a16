package za.co.melsania.genesissystems.control.db;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.model.VIPMemberSum;
import za.co.melsania.genesissystems.model.VIPTxan;

/**
 * Reads and deletes VIPMember and VIPTxan rows on the held database. Every method opens it first
 * when it is null, closed or locked by the current thread, and logs failures instead of throwing:
 * callers get null, an empty list, zero or false.
 */
public class accountDB {

    /**
     * Paging results of the last searchVIPMembers call. They are instance state, so read them
     * right after that call and on the same object.
     */
    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;
    private SQLiteDatabase database;

    /**
     * Maps the current cursor row and does not move the cursor. If one column read fails, the
     * fields set before it keep their values and the rest stay at their defaults.
     */
    private VIPMember cursorToVIPMember(Cursor cursor) {
        VIPMember mData=new VIPMember();
        try {
            mData.RecID =Utils.getCursorINT(cursor, "RECID");
            mData.CO=Utils.getCursorString(cursor, "CO");
            mData.VIPNo =Utils.getCursorINT(cursor, "VIPNo");
            mData.SourceBranch =Utils.getCursorString(cursor, "SourceBranch");
            mData.VIPCardNo =Utils.getCursorString(cursor, "VIPCardNo");
            mData.Name =Utils.getCursorString(cursor, "Name");
            mData.Title =Utils.getCursorString(cursor, "Title");
            mData.Address1 =Utils.getCursorString(cursor, "Address1");
            mData.Address2 =Utils.getCursorString(cursor, "Address2");
            mData.Address3 =Utils.getCursorString(cursor, "Address3");
            mData.Address4 =Utils.getCursorString(cursor, "Address4");
            mData.PostCode =Utils.getCursorString(cursor, "PostCode");
            mData.CellNo =Utils.getCursorString(cursor, "CellNo");
            mData.Telephone =Utils.getCursorString(cursor, "Telephone");
            mData.EMail =Utils.getCursorString(cursor, "EMail");
            mData.DateJoined =Utils.getCursorString(cursor, "DateJoined");
            mData.BirthDate =Utils.getCursorString(cursor, "BirthDate");
            mData.IDNo =Utils.getCursorString(cursor, "IDNo");
            mData.Gender =Utils.getCursorString(cursor, "Gender");
            mData.Status =Utils.getCursorString(cursor, "Status");

            mData.VIPCatCode =Utils.getCursorString(cursor, "VIPCatCode");
            mData.VIPPackCode =Utils.getCursorString(cursor, "VIPPackCode");
            mData.VIPGradeCode =Utils.getCursorString(cursor, "VIPGradeCode");

            mData.DEBAccount =Utils.getCursorString(cursor, "DEBAccount");

            mData.DTODate =Utils.getCursorString(cursor, "DTODate");
            mData.DTOTime =Utils.getCursorString(cursor, "DTOTime");
            mData.DTOUser =Utils.getCursorString(cursor, "DTOUser");
            mData.DTOMacID =Utils.getCursorString(cursor, "DTOMacID");
            mData.VendorCardNo =Utils.getCursorString(cursor, "VendorCardNo");
            mData.Area =Utils.getCursorString(cursor, "Area");
            mData.Suburb =Utils.getCursorString(cursor, "Suburb");
            mData.MemberPswd =Utils.getCursorString(cursor, "MemberPswd");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToVIPMember failed", e);
        }
        return  mData;
    }

    private VIPMemberSum cursorToVIPMemberSum(Cursor cursor) {
        VIPMemberSum mData=new VIPMemberSum();
        try {
            mData.RecID =Utils.getCursorINT(cursor, "RECID");
            mData.CO=Utils.getCursorString(cursor, "CO");
            mData.VIPNo =Utils.getCursorINT(cursor, "VIPNo");
            mData.SourceBranch =Utils.getCursorString(cursor, "SourceBranch");
            mData.VIPCardNo =Utils.getCursorString(cursor, "VIPCardNo");
            mData.Name =Utils.getCursorString(cursor, "Name");
            mData.TOTAL =Utils.getCursorDouble(cursor, "TOTAL");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToVIPMemberSum failed", e);
        }
        return  mData;
    }

    public VIPMember getVIPMember( String CO, String SearchKey) {
        VIPMember mData=null;
        try {
            if(SearchKey==null){
                return null;
            }

            if(SearchKey.isEmpty()){
                return null;
            }

            // Reopen whenever the handle is missing, closed or held by this thread, so the query
            // below always runs on a handle from open().
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            String CRLF="\n";

            StringBuilder dbQuery=new StringBuilder();
            StringBuilder dbWhere=new StringBuilder();

            dbWhere.append(" ").append("WHERE").append(" ");
            dbWhere.append(" ").append("T0.CO").append("=").append(Utils.QuotedStr(CO));
            dbWhere.append(" ").append(CRLF).append("  ");
            dbWhere.append(" ").append("AND").append(" ");
            // SearchKey is tested against four columns at once. VIPNo is compared as quoted text,
            // like the other three.
            dbWhere.append(" "
                    ).append("(T0.VIPNo").append("=").append(Utils.QuotedStr(SearchKey)
                    ).append(" ").append("OR").append(" ").append("T0.CellNo").append("=").append(Utils.QuotedStr(SearchKey)
                    ).append(" ").append("OR").append(" ").append(" ").append("T0.VIPCardNo").append("=").append(Utils.QuotedStr(SearchKey)
                    ).append(" ").append("OR").append(" ").append("T0.VendorCardNo").append("=").append(Utils.QuotedStr(SearchKey)
                    ).append("  ").append(")");

            dbQuery.append(" ").append("SELECT T0.*");
            dbQuery.append(" ").append(CRLF);
            dbQuery.append(" ").append("FROM VIPMember T0");
            dbQuery.append(" ").append(CRLF);
            dbQuery.append(" ").append(dbWhere);

            dbQuery.append(" ").append(CRLF);
            dbQuery.append(" ").append("ORDER BY T0.VIPNo ASC ,T0.Name ASC ");
            dbQuery.append(" ").append(CRLF);

            // Only the first row is mapped, because of the break. The ORDER BY decides which
            // member wins when the key matches several. No match leaves mData null.
            try (Cursor cursor = database.rawQuery(dbQuery.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    mData = cursorToVIPMember(cursor);
                    cursor.moveToNext();
                    break;
                }
            }
        }catch (Exception er){
            er.fillInStackTrace();
            Log.e("accountDB", "getVIPMember failed", er);
        }
        return mData;
    }

    public VIPMember getVIPMember_ByCell( String CO, String CellNo) {
        VIPMember mData=null;
        try {
            if(CellNo==null){
                return null;
            }

            if(CellNo.isEmpty()){
                return null;
            }

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            String CRLF="\n";

            StringBuilder dbQuery=new StringBuilder();
            StringBuilder dbWhere=new StringBuilder();

            dbWhere.append(" ").append("WHERE").append(" ");
            dbWhere.append(" ").append("T0.CO").append("=").append(Utils.QuotedStr(CO));
            dbWhere.append(" ").append(CRLF).append("  ");
            dbWhere.append(" ").append("AND").append(" ");
            dbWhere.append(" "
                    ).append("(T0.CellNo").append("=").append(Utils.QuotedStr(CellNo)
                    ).append(" ").append(")");

            dbQuery.append(" ").append("SELECT T0.*");
            dbQuery.append(" ").append(CRLF);
            dbQuery.append(" ").append("FROM VIPMember T0");
            dbQuery.append(" ").append(CRLF);
            dbQuery.append(" ").append(dbWhere);

            dbQuery.append(" ").append(CRLF);
            dbQuery.append(" ").append("ORDER BY T0.VIPNo ASC ,T0.Name ASC ");
            dbQuery.append(" ").append(CRLF);

            try (Cursor cursor = database.rawQuery(dbQuery.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    mData = cursorToVIPMember(cursor);
                    cursor.moveToNext();
                    break;
                }
            }
        }catch (Exception er){
            er.fillInStackTrace();
            Log.e("accountDB", "getVIPMember failed", er);
        }
        return mData;
    }


    /**
     * excl_status is used as an inclusion list (Status IN), while excl_memberNos is excluded
     * (VIPNo NOT IN). An empty array adds no clause. A null array or null keyword throws inside
     * the try, so the result is an empty list.
     */
    public List<VIPMember> searchVIPMembers(String COmpany, String sourceBranch, String[] excl_memberNos, String[] excl_status, String keyword, int pageNO, int pageLimit) {
        List<VIPMember> list = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }


            // Reset before anything can fail, so a failed search leaves zero totals and the
            // requested page number.
            TOTAL_RECORDS = 0;
            TOTAL_PAGES = 0;
            PAGE_NUM = pageNO;
            PAGE_POS = 0;

            String CRLF="\n";
            StringBuilder vipmnos =new StringBuilder();
            for (String vipm : excl_memberNos) {
                // StringBuilder.isEmpty is available only from API 35. Older devices test the
                // built string instead. The comma goes before every value except the first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!vipmnos.isEmpty()) {
                        vipmnos.append(",");
                    }
                } else {
                    if (!vipmnos.toString().isEmpty()) {
                        vipmnos.append(",");
                    }
                }
                vipmnos.append(Utils.QuotedStr(vipm));
            }


            StringBuilder statusNos =new StringBuilder();
            for (String vipm : excl_status) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!statusNos.isEmpty()) {
                        statusNos.append(",");
                    }
                } else {
                    if (!statusNos.toString().isEmpty()) {
                        statusNos.append(",");
                    }
                }
                statusNos.append(Utils.QuotedStr(vipm));
            }


            StringBuilder dbQuery=new StringBuilder();
            StringBuilder dbWhere=new StringBuilder();
            String dbFrom=" FROM VIPMember T0  ";


            dbWhere.append(" ").append("WHERE").append(" T0.CO=").append(Utils.QuotedStr(COmpany)).append("  ");


            if (!statusNos.toString().isEmpty()) {
                dbWhere.append(" AND T0.Status IN (" + statusNos + ") ");
            }

            if (!vipmnos.toString().isEmpty()) {
                dbWhere.append(" AND T0.VIPNo NOT IN (" + vipmnos + ") ");
            }

            if (!keyword.isEmpty()) {
                dbWhere.append(Utils.buildFuzzyKeywordBlock(keyword,"T0.VendorCardNo","T0.VIPCardNo", "T0.CellNo"
                        , "T0.VIPNo","T0.Name"));
            }


            dbQuery.append(" SELECT T0.* ").append(dbFrom).append(dbWhere).append(" ORDER BY T0.VIPNo ASC ,T0.Name ASC ");

            // With pageLimit of 0 or less there is no count and no LIMIT. Every matching row is
            // returned and the totals stay 0.
            if(pageLimit>0){
                // Reuses the same FROM and WHERE as the row query, so the totals describe exactly
                // the filtered rows.
                String dbQuery_tot=" SELECT COUNT(T0.RECID) AS 'TOT' "+CRLF+""+dbFrom+CRLF+""+dbWhere;
                try (Cursor c = database.rawQuery(dbQuery_tot, null)) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(c,"TOT");
                        break;
                    }
                }

                // Example: 23 records at 10 per page gives ceil(2.3) = 3 pages. Page 2 starts at
                // offset 10.
                TOTAL_PAGES = (int)Math.ceil((double) TOTAL_RECORDS / pageLimit);
                PAGE_POS =  (PAGE_NUM - 1)*pageLimit;

                // Page 0 or below is clamped to page 1, offset 0. A page past TOTAL_PAGES is not
                // clamped and yields an empty list.
                if(PAGE_POS<0){
                    PAGE_NUM =1;
                    PAGE_POS =0;
                }
            }

            if(pageLimit>0){
                dbQuery.append(" ").append("LIMIT");
                dbQuery.append(" ");
                // The offset is recomputed from PAGE_NUM after the clamp. Page 3 of 10 gives
                // "LIMIT 20,10" (offset, count).
                dbQuery.append((PAGE_NUM - 1) *pageLimit);
                dbQuery.append(",");
                dbQuery.append(pageLimit);
            }


            try (Cursor cursor = database.rawQuery(dbQuery.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VIPMember information = cursorToVIPMember(cursor);
                    list.add(information);
                    cursor.moveToNext();
                }
            }

        }catch (Exception er){
            er.fillInStackTrace();
            Log.e("accountDB", "searchVIPMembers failed", er);
        }
        return list;
    }

    /**
     * Lists open ('O') members of the company and branch that have at least one transaction of the
     * four listed types. They are ranked by net points, highest first.
     */
    public List<VIPMemberSum> topBuyerVIPMembers(String COmpany, String sourceBranch, String keyword, String txanDt) {
        List<VIPMemberSum> list = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // If opening did not give a usable handle, return the empty list without querying.
            if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
                return list;
            }

            // Page size comes from a system setting. A missing or non-positive value falls back to
            // 10.
            int pageLimit = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,933));
            if(pageLimit<=0){
                pageLimit =10;
            }

            String dbWhereDate=GENESIS.dateFormat.format(new Date());

            String CRLF="\n";
            StringBuilder dbQuery=new StringBuilder();
            StringBuilder dbWhere=new StringBuilder();
            String[] queryArgs=null;
            dbWhere.append(" ").append("WHERE").append(" ").append("");
            dbWhere.append(" ").append("T0.CO").append("=").append(Utils.QuotedStr(COmpany)).append(" ");

            dbWhere.append(" ").append("AND").append(" ").append("T0.SourceBranch").append("=").append(Utils.QuotedStr(sourceBranch)).append(" ");

            dbWhere.append(" ").append("AND").append(" ").append("T0.Status").append("=").append("'O'");
            dbWhere.append(" ").append(CRLF);

            dbWhere.append(" ").append("AND EXISTS ").append("(");
            dbWhere.append("SELECT 1 FROM VIPTxan S0 ");
            dbWhere.append(" ").append(CRLF);
            dbWhere.append(" ").append("WHERE S0.CO").append("=").append("T0.CO");
            dbWhere.append(" ").append("AND S0.SourceBranch").append("=").append("T0.SourceBranch");
            dbWhere.append(" ").append("AND S0.VIPNo").append("=").append("T0.VIPNo");
            dbWhere.append(" ").append("AND S0.TxTp").append(" IN ").append("('POSCSH','POSASL','POSCSR','POSART')");
            dbWhere.append(" ").append(CRLF);

            // The date only narrows the EXISTS test: a member qualifies by trading on that day.
            // The TOTAL below still sums every date. Without a date, queryArgs stays null, meaning
            // no bound arguments.
            if(!txanDt.isEmpty()) {
                // the transaction date is bound as a query argument
                dbWhere.append(" ").append("AND S0.TranDate").append("=").append("?");
                dbWhere.append(" ").append(CRLF);
                queryArgs=new String[]{txanDt};
            }


            dbWhere.append(" ").append(")");
            dbWhere.append(" ").append(CRLF).append("  ");

            if (!keyword.isEmpty()) {

                dbWhere.append(Utils.buildFuzzyKeywordBlock(keyword,"T0.VIPCardNo", "T0.VIPNo","T0.Name"));
            }
            // Net points: 'D' rows add and every other DrCr subtracts. For example, D 100 and C 30
            // give 70. The same subquery is repeated in ORDER BY so the ranking matches TOTAL.
            String vipTXNSQL=" SELECT SUM(CASE WHEN S0.DrCr='D' THEN S0.Points ELSE  S0.Points*-1  END) " +
                    "FROM VIPTxan S0 " +
                    " WHERE S0.CO=T0.CO AND S0.SourceBranch=T0.SourceBranch AND S0.VIPNo=T0.VIPNo" +
                    " AND S0.TxTp IN ('POSCSH','POSASL','POSCSR','POSART') ";

            dbQuery.append(" SELECT T0.RECID,T0.CO,T0.SourceBranch,T0.VIPNo,T0.Name ").append(",(");
            dbQuery.append(vipTXNSQL);
            dbQuery.append(") AS [TOTAL] ");
            dbQuery.append(" FROM VIPMember T0  ").append(dbWhere).append(" ORDER BY ");
            dbQuery.append("(");
            dbQuery.append(vipTXNSQL);
            dbQuery.append(") DESC ");


            dbQuery.append(" ").append("LIMIT");
            dbQuery.append(" ").append("");
            dbQuery.append(pageLimit);
            dbQuery.append(" ").append("");


            try (Cursor cursor = database.rawQuery(dbQuery.toString(), queryArgs)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VIPMemberSum information=cursorToVIPMemberSum(cursor);
                    list.add(information);
                    cursor.moveToNext();
                }
            }

        } catch (Exception er) {
            Log.e("SQL LITE ER","[topBuyerVIPMembers]::"+ String.valueOf(er.getMessage()));
            er.fillInStackTrace();
        }
        return list;
    }
    /**
     * Counts members with the same company, status and exclusion filters as searchVIPMembers, but
     * without the keyword. Null arrays lead to a logged failure and a return of 0.
     */
    public int Total_VIPMembers( int pageSize, String COmpany, String[] excl_memberNos, String[] excl_status) {
        int total_rec=0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            String CRLF="\n";
            StringBuilder vipmnos =new StringBuilder();
            for (String vipm : excl_memberNos) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!vipmnos.isEmpty()) {
                        vipmnos.append(",");
                    }
                } else {
                    if (!vipmnos.toString().isEmpty()) {
                        vipmnos.append(",");
                    }
                }
                vipmnos.append(Utils.QuotedStr(vipm));
            }

            StringBuilder statusNos =new StringBuilder();
            for (String status : excl_status) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!statusNos.isEmpty()) {
                        statusNos.append(",");
                    }
                } else {
                    if (!statusNos.toString().isEmpty()) {
                        statusNos.append(",");
                    }
                }
                statusNos.append(Utils.QuotedStr(status));
            }

            StringBuilder dbQuery=new StringBuilder();
            StringBuilder dbWhere=new StringBuilder();
            String dbFrom=" FROM VIPMember T0  ";


            dbWhere.append(" ").append("WHERE").append(" T0.CO=").append(Utils.QuotedStr(COmpany)).append("  ");


            if (!statusNos.toString().isEmpty()) {
                dbWhere.append(" AND T0.Status IN (" + statusNos + ") ");
            }

            if (!vipmnos.toString().isEmpty()) {
                dbWhere.append(" AND T0.VIPNo NOT IN (" + vipmnos + ") ");
            }


            dbQuery.append(" SELECT COUNT(T0.RECID) AS 'TOT' ").append(CRLF).append(dbFrom).append(CRLF).append(dbWhere);

            if(pageSize>0) {
                dbQuery.append(" ").append("LIMIT");
                dbQuery.append(" ");
                dbQuery.append(pageSize);
            }

            try (Cursor cursor = database.rawQuery(dbQuery.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    total_rec =Utils.getCursorINT(cursor,"TOT");
                    break;
                }
            }
        }catch (Exception er){
            er.fillInStackTrace();
            Log.e("accountDB", "Total_VIPMembers failed", er);
        }
        return total_rec;
    }

    /**
     * Net points balance of one member over all branches and transaction types in the company.
     * VIPNo is compared as quoted text.
     */
    public long getVIPMemberPoints(String CO, int VIPNo) {

        long TOT=0L;
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            String CRLF="\n";

            StringBuilder dbQuery=new StringBuilder();
            StringBuilder dbWhere=new StringBuilder();
            String dbFrom=" FROM VIPTxan T0  ";


            dbWhere.append(" ").append("WHERE").append(" T0.CO=").append(Utils.QuotedStr(CO)).append("  ");
            dbWhere.append(" ").append("AND").append(" ");
            dbWhere.append(" T0.VIPNo").append("=").append(Utils.QuotedStr(VIPNo)).append(" ");
            dbWhere.append(" ").append(CRLF);


            // Same sign rule as in topBuyerVIPMembers: 'D' adds and anything else subtracts.
            dbQuery.append(" SELECT SUM(CASE WHEN T0.[DrCr]='D' THEN T0.[Points] ELSE  T0.[Points]*-1  END) AS 'TOT' ").append(CRLF).append(dbFrom).append(CRLF).append(dbWhere);

            try (Cursor cursor = database.rawQuery(dbQuery.toString(), null)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    TOT =Utils.getCursorLONG(cursor,"TOT");
                } else {
                    TOT =0L;
                }
            }
        }catch (Exception er){
            er.fillInStackTrace();
            Log.e("accountDB", "getVIPMemberPoints failed", er);
        }
        // a negative balance is reported as zero
        return TOT >= 0L ? TOT : 0L;
    }

    /**
     * A null where clause deletes every row in VIPTxan.
     */
    public void deleteVIPTxan( ) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            database.delete("VIPTxan",null , null);


        }  catch (Exception er) {
            er.fillInStackTrace();
            Log.e("accountDB", "deleteVIPTxan failed", er);
        }
    }
    public void deleteVIPTxan( int RecID  ) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // RECID is compared with a quoted value, so the match relies on SQLite type affinity.
            database.delete("VIPTxan", "RECID='"+RecID+"'" , null);


        }  catch (Exception er) {
            er.fillInStackTrace();
            Log.e("accountDB", "deleteVIPTxan failed", er);
        }
    }

    public void deleteVIPTxan( String CO, String NewBranch, String VIPNo) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // String.valueOf turns a null argument into the text "null", which matches only that
            // literal and never SQL NULL.
            database.delete("VIPTxan", "CO=? AND SourceBranch=?  AND VIPNo=?  " ,
                    new String[]{String.valueOf(CO), String.valueOf(NewBranch), String.valueOf(VIPNo)});


        }  catch (Exception er) {
            er.fillInStackTrace();
            Log.e("accountDB", "deleteVIPTxan failed", er);
        }
    }

    public void deleteVIPTxan( String CO, String NewBranch) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            database.delete("VIPTxan", "CO=? AND SourceBranch=?  " ,
                    new String[]{String.valueOf(CO), String.valueOf(NewBranch)});


        }  catch (Exception er) {
            er.fillInStackTrace();
            Log.e("accountDB", "deleteVIPTxan failed", er);
        }
    }

    /**
     * Removes the branch's rows flagged OldTxan 'Y' or dated before TrnDate. TranDate is compared
     * as text with GENESIS.dateFormat output, so stored dates must use that format for "<" to
     * order correctly.
     */
    public void deleteVIPTxan_OldTXAN( String CO, String NewBranch, Date TrnDate) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            database.delete("VIPTxan", "CO=? AND SourceBranch=? " +
                    "AND (OldTxan='"+"Y"+"' OR TranDate<"+Utils.QuotedStr(GENESIS.dateFormat.format(TrnDate))+") "  ,
                    new String[]{String.valueOf(CO), String.valueOf(NewBranch)});


        }  catch (Exception er) {
            er.fillInStackTrace();
            Log.e("accountDB", "deleteVIPTxan_OldTXAN failed", er);
        }
    }

    /**
     * Same purge as above, limited to one member.
     */
    public void deleteVIPTxan_OldTXAN( String CO, String NewBranch, String vipMNo, Date trnDate) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }


            database.delete("VIPTxan", "CO=? AND SourceBranch=? "+
                    " AND VIPNo=? AND (OldTxan='"+"Y"+"' OR TranDate<"+Utils.QuotedStr(GENESIS.dateFormat.format(trnDate))+")",
                    new String[]{String.valueOf(CO), String.valueOf(NewBranch), String.valueOf(vipMNo)});


        }  catch (Exception er) {
            er.fillInStackTrace();
            Log.e("accountDB", "deleteVIPTxan_OldTXAN failed", er);
        }
    }

    /**
     * Returns true when a row with the same CO, branch, VIPNo, TxTp, DocNo, DrCr and Reference
     * exists. A null transaction gives false. On a query failure it returns found, which is false
     * unless the row had already been seen.
     */
    public boolean checkVIPTxan( VIPTxan VIPTxan) {

        try {
            boolean found=false;
            try {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }

                if(VIPTxan!=null){
                    try (Cursor cursor = database.query("VIPTxan",
                            new String[]{"RECID"},
                            "CO=".concat(Utils.QuotedStr(VIPTxan.CO)) +
                                    " AND SourceBranch=".concat(Utils.QuotedStr(VIPTxan.SourceBranch)) +
                                    "  AND VIPNo=".concat(Utils.QuotedStr(VIPTxan.VIPNo) +
                                    "  AND TxTp=".concat(Utils.QuotedStr(VIPTxan.TxTp)) +
                                    " AND DocNo=".concat(Utils.QuotedStr(VIPTxan.DocNo)) +
                                    "  AND  DrCr=".concat(Utils.QuotedStr(VIPTxan.DrCr)) +
                                    " AND Reference=".concat(Utils.QuotedStr(VIPTxan.Reference))) + " ", null, null, null, null)) {
                        // moveToFirst is false on an empty cursor, so found reports whether any
                        // row matched.
                        found = cursor.moveToFirst();
                    }
                    return found;
                }
                return false;

            }  catch (Exception er) {
                er.fillInStackTrace();
                Log.e("accountDB", "checkVIPTxan failed", er);
                return found;
            }
        } catch (Throwable undeclared$) {
            // any other throwable is passed on unchanged
            throw rethrow$(undeclared$);
        }
    }

}
