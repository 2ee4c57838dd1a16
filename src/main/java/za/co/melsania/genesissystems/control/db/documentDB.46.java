package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;

import static za.co.melsania.genesissystems.control.Utils.Number_Map_String;
import static za.co.melsania.genesissystems.control.Utils.QuotedStr;
import static za.co.melsania.genesissystems.control.Utils.String2Int;
import static za.co.melsania.genesissystems.control.Utils.StripDocNo;
import static za.co.melsania.genesissystems.control.Utils.WrapText;
import static za.co.melsania.genesissystems.control.Utils.buildFuzzyFieldSearch;
import static za.co.melsania.genesissystems.control.Utils.escapeSql;
import static za.co.melsania.genesissystems.control.Utils.getCursorDouble;
import static za.co.melsania.genesissystems.control.Utils.getCursorINT;
import static za.co.melsania.genesissystems.control.Utils.getCursorLONG;
import static za.co.melsania.genesissystems.control.Utils.getCursorString;

/**
 * Reads and writes the STKDocHdr and STKDocDet tables. The public TOTAL_RECORDS, TOTAL_PAGES,
 * PAGE_NUM and PAGE_POS fields hold the paging results of the most recent searchSTKDocHdrs call on
 * this instance, so read them right after that call and before the next one.
 */
public class documentDB{

    private SQLiteDatabase database;
    public int TOTAL_RECORDS=0;
    public int TOTAL_PAGES=0;
    public int PAGE_NUM=0;
    public int PAGE_POS=0;

    /**
     * A query error is logged and returns false, so the caller cannot tell it apart from a header
     * that does not exist.
     */
    public boolean checkSTKDocHdr_CodeExist(String CO, String BRANCH,String TXTP,long DocNo){
        boolean has = false;
        try{
            // Every public method repeats this check: it reopens when the handle is missing or
            // closed, or when this thread holds the database lock.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            try (Cursor cursor = database.query("STKDocHdr",
                    new String[]{"RECID"},
                    "CO=? AND BRANCH=? AND TxTp=" + QuotedStr(TXTP) +" AND DocNo="+QuotedStr(DocNo)
                    , new String[]{String.valueOf(CO), String.valueOf(BRANCH)}, null, null, null)){
                has = cursor.moveToFirst();
            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKDocHdr_CodeExist failed", e);
        }

        return has;
    }
    /**
     * Returns false for a null model and for any insert error. The row is not checked for an
     * existing key first; updateSTKDocHdr is the upsert path.
     */
    public boolean createSTKDocHdr(STKDocHdr _model,boolean live_server){
        boolean create = false;
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            if (_model != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("CO", _model.CO);
                contentValues.put("BRANCH", _model.BRANCH);
                contentValues.put("TxTp", _model.TxTp);
                contentValues.put("DocNo", _model.DocNo);
                contentValues.put("TranDate", _model.TranDate);
                contentValues.put("Reference", _model.Reference);
                contentValues.put("Details", _model.Details);
                contentValues.put("TotalExcl", _model.TotalExcl);
                contentValues.put("TotalIncl", _model.TotalIncl);
                contentValues.put("DocVAT", _model.DocVAT);
                contentValues.put("FromBranch", _model.FromBranch);
                contentValues.put("ToBranch", _model.ToBranch);
                contentValues.put("FromWH", _model.FromWH);
                contentValues.put("ToWH", _model.ToWH);
                contentValues.put("PrintPrice", _model.PrintPrice);
                contentValues.put("PriceCat", _model.PriceCat);
                contentValues.put("Status", _model.Status);
                contentValues.put("CreateUser", _model.CreateUser);
                contentValues.put("CreateDate", _model.CreateDate);
                contentValues.put("CreateTime", _model.CreateTime);
                contentValues.put("CreateMacID", _model.CreateMacID);
                contentValues.put("AuthUser", _model.AuthUser);
                contentValues.put("AuthDate", _model.AuthDate);
                contentValues.put("Authtime", _model.Authtime);
                contentValues.put("AuthMacID", _model.AuthMacID);
                contentValues.put("SapDocNo", _model.SapDocNo);
                contentValues.put("StockTake", _model.StockTake);
                contentValues.put("BaseTxTp", _model.BaseTxTp);
                contentValues.put("BaseDoc", _model.BaseDoc);
                contentValues.put("BaseRef", _model.BaseRef);
                contentValues.put("AP", _model.AP);
                contentValues.put("DetailLines", _model.DetailLines);
                contentValues.put("IBTRebate", _model.IBTRebate);
                contentValues.put("Version", _model.Version);
                contentValues.put("AdjReason", _model.AdjReason);
                contentValues.put("Notes", _model.Notes);
                contentValues.put("GLTrace", _model.GLTrace);
                contentValues.put("IBTType", _model.IBTType);
                contentValues.put("SourceIBT", _model.SourceIBT);
                contentValues.put("IBTReqNo", _model.IBTReqNo);
                contentValues.put("ScanDate", _model.ScanDate);
                contentValues.put("ScanTime", _model.ScanTime);
                contentValues.put("ScanUser", _model.ScanUser);
                contentValues.put("ScanMacID", _model.ScanMacID);

                // DTO and SERVER_UPDATE_DTO get the same formatted string, so a row written with
                // live_server set has both columns equal.
                String current_dto =  GENESIS.DTO.format(new Date());
                if(live_server){
                    contentValues.put("SERVER_UPDATE_DTO", current_dto);
                }
                contentValues.put("DTO", current_dto);

                // insert returns -1 on failure; only a positive row id counts as created.
                long id = database.insert("STKDocHdr", null, contentValues);
                if (id > 0) {
                    create = true;
                }
            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "createSTKDocHdr failed", e);
        }
        return  create;
    }
    /**
     * Updates the row when checkSTKDocHdr finds the model, otherwise inserts it. Either way, true
     * means a row was written.
     */
    public boolean updateSTKDocHdr(STKDocHdr _model,boolean live_server){
        boolean update = false;
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            if (_model != null) {
                // check whether the record already exists
                boolean temp_exist = checkSTKDocHdr(_model);
                if(temp_exist) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("CO", _model.CO);
                    contentValues.put("BRANCH", _model.BRANCH);
                    contentValues.put("TxTp", _model.TxTp);
                    contentValues.put("DocNo", _model.DocNo);
                    contentValues.put("TranDate", _model.TranDate);
                    contentValues.put("Reference", _model.Reference);
                    contentValues.put("Details", _model.Details);
                    contentValues.put("TotalExcl", _model.TotalExcl);
                    contentValues.put("TotalIncl", _model.TotalIncl);
                    contentValues.put("DocVAT", _model.DocVAT);
                    contentValues.put("FromBranch", _model.FromBranch);
                    contentValues.put("ToBranch", _model.ToBranch);
                    contentValues.put("FromWH", _model.FromWH);
                    contentValues.put("ToWH", _model.ToWH);
                    contentValues.put("PrintPrice", _model.PrintPrice);
                    contentValues.put("PriceCat", _model.PriceCat);
                    contentValues.put("Status", _model.Status);
                    contentValues.put("CreateUser", _model.CreateUser);
                    contentValues.put("CreateDate", _model.CreateDate);
                    contentValues.put("CreateTime", _model.CreateTime);
                    contentValues.put("CreateMacID", _model.CreateMacID);
                    contentValues.put("AuthUser", _model.AuthUser);
                    contentValues.put("AuthDate", _model.AuthDate);
                    contentValues.put("Authtime", _model.Authtime);
                    contentValues.put("AuthMacID", _model.AuthMacID);
                    contentValues.put("SapDocNo", _model.SapDocNo);
                    contentValues.put("StockTake", _model.StockTake);
                    contentValues.put("BaseTxTp", _model.BaseTxTp);
                    contentValues.put("BaseDoc", _model.BaseDoc);
                    contentValues.put("BaseRef", _model.BaseRef);
                    contentValues.put("AP", _model.AP);
                    contentValues.put("DetailLines", _model.DetailLines);
                    contentValues.put("IBTRebate", _model.IBTRebate);
                    contentValues.put("Version", _model.Version);
                    contentValues.put("AdjReason", _model.AdjReason);
                    contentValues.put("Notes", _model.Notes);
                    contentValues.put("GLTrace", _model.GLTrace);
                    contentValues.put("IBTType", _model.IBTType);
                    contentValues.put("SourceIBT", _model.SourceIBT);
                    contentValues.put("IBTReqNo", _model.IBTReqNo);
                    contentValues.put("ScanDate", _model.ScanDate);
                    contentValues.put("ScanTime", _model.ScanTime);
                    contentValues.put("ScanUser", _model.ScanUser);
                    contentValues.put("ScanMacID", _model.ScanMacID);

                    String current_dto =  GENESIS.DTO.format(new Date());
                    if(live_server){
                        contentValues.put("SERVER_UPDATE_DTO", current_dto);
                    }
                    contentValues.put("DTO", current_dto);

                    // update data
                    long id = database.update("STKDocHdr", contentValues, "CO=" + QuotedStr(_model.CO) + " AND BRANCH=" + QuotedStr(_model.BRANCH) + " AND TxTp=" + QuotedStr(_model.TxTp) + " AND DocNo=" + QuotedStr(_model.DocNo), null);
                    if (id > 0) {
                        update = true;
                    }
                }else{
                    // make the record
                    boolean created = createSTKDocHdr(_model, live_server);
                    if(created){
                        update=created;
                    }
                }
            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "updateSTKDocHdr failed", e);
        }
        return  update;
    }
    /**
     * The cursor must already sit on a row. If any column read throws, the fields after it keep
     * their defaults and the partly filled object is still returned.
     */
    private STKDocHdr cursorToSTKDocHdr(Cursor cursor) {
        STKDocHdr _data = new STKDocHdr();
        try{
            _data.RecID=getCursorINT(cursor, "RECID");
            _data.CO=getCursorString(cursor, "CO");
            _data.BRANCH=getCursorString(cursor, "BRANCH");
            _data.TxTp=getCursorString(cursor, "TxTp");
            _data.DocNo=getCursorLONG(cursor, "DocNo");
            _data.TranDate=getCursorString(cursor, "TranDate");
            _data.Reference=getCursorString(cursor, "Reference");
            _data.Details=getCursorString(cursor, "Details");
            _data.TotalExcl=getCursorDouble(cursor, "TotalExcl");
            _data.TotalIncl=getCursorDouble(cursor, "TotalIncl");
            _data.DocVAT=getCursorDouble(cursor, "DocVAT");
            _data.FromBranch=getCursorString(cursor, "FromBranch");
            _data.ToBranch=getCursorString(cursor, "ToBranch");
            _data.FromWH=getCursorString(cursor, "FromWH");
            _data.ToWH=getCursorString(cursor, "ToWH");
            _data.PrintPrice=getCursorString(cursor, "PrintPrice");
            _data.PriceCat=getCursorString(cursor, "PriceCat");
            _data.Status=getCursorString(cursor, "Status");
            _data.CreateUser=getCursorString(cursor, "CreateUser");
            _data.CreateDate=getCursorString(cursor, "CreateDate");
            _data.CreateTime=getCursorString(cursor, "CreateTime");
            _data.CreateMacID=getCursorString(cursor, "CreateMacID");
            _data.AuthUser=getCursorString(cursor, "AuthUser");
            _data.AuthDate=getCursorString(cursor, "AuthDate");
            _data.Authtime=getCursorString(cursor, "Authtime");
            _data.AuthMacID=getCursorString(cursor, "AuthMacID");
            _data.SapDocNo=getCursorString(cursor, "SapDocNo");
            _data.StockTake=getCursorString(cursor, "StockTake");
            _data.BaseTxTp=getCursorString(cursor, "BaseTxTp");
            _data.BaseDoc=getCursorString(cursor, "BaseDoc");
            _data.BaseRef=getCursorString(cursor, "BaseRef");
            _data.AP=getCursorINT(cursor, "AP");
            _data.DetailLines=getCursorINT(cursor, "DetailLines");
            _data.IBTRebate=getCursorDouble(cursor, "IBTRebate");
            _data.Version=getCursorString(cursor, "Version");
            _data.AdjReason=getCursorString(cursor, "AdjReason");
            _data.Notes=getCursorString(cursor, "Notes");
            _data.GLTrace=getCursorINT(cursor, "GLTrace");
            _data.IBTType=getCursorString(cursor, "IBTType");
            _data.SourceIBT=getCursorINT(cursor, "SourceIBT");
            _data.IBTReqNo=getCursorINT(cursor, "IBTReqNo");
            _data.ScanDate=getCursorString(cursor, "ScanDate");
            _data.ScanTime=getCursorString(cursor, "ScanTime");
            _data.ScanUser=getCursorString(cursor, "ScanUser");
            _data.ScanMacID=getCursorString(cursor, "ScanMacID");
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToSTKDocHdr failed", e);
        }

        return _data;
    }
    /**
     * Returns null when no row matches or the query fails. If several rows share the key, the one
     * with the lowest RECID is returned.
     */
    public STKDocHdr getSTKDocHdr(String CO,String BRANCH,String TxTp, long DocNo){
        STKDocHdr _data =null;
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            try (Cursor cursor = database.query("STKDocHdr",
                    null, "CO=? AND BRANCH=? AND TxTp=" + QuotedStr(TxTp) +" AND DocNo="+QuotedStr(DocNo),
                    new String[]{String.valueOf(CO), String.valueOf(BRANCH)}, null, null, " RECID ASC")){
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    _data = cursorToSTKDocHdr(cursor);
                    cursor.moveToNext();
                }
            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKDocHdr failed", e);
        }
        return _data;
    }

    /**
     * Builds the header list for one page. A null TXTP, Status or filter throws before any query
     * runs; that is logged and an empty list is returned with the totals already reset to 0. With
     * page_size <= 0, every matching row is returned and TOTAL_RECORDS and TOTAL_PAGES stay 0.
     */
    public List<STKDocHdr> searchSTKDocHdrs(String C0, String Branch,String[] TXTP, String[] Status, String search_text,HashMap<String,String> filter,int page_number,int page_size) {
        List<STKDocHdr> docHdrs = new ArrayList<>();
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            // Values 76 and 77 of USER_TIL_Param are passed to StripDocNo as strp_pos and
            // strp_cnt.
            int strp_pos=String2Int(Number_Map_String(GENESIS.USER_TIL_Param,76));
            int strp_cnt=String2Int(Number_Map_String(GENESIS.USER_TIL_Param,77));
            String docno="";
            // If StripDocNo throws, docno stays empty and the extra DocNo match below is left out;
            // the rest of the search still runs.
            try{
                docno=StripDocNo(search_text,strp_pos,strp_cnt);
            }catch (Exception e){
                e.fillInStackTrace();
                Log.e("documentDB", "searchSTKDocHdrs failed", e);
            }

            // Reset before building the query so a failed search never leaves the previous
            // search's totals behind.
            TOTAL_PAGES=0;
            PAGE_NUM=page_number;
            PAGE_POS=0;
            TOTAL_RECORDS=0;

            StringBuilder GroupPrefix  = new StringBuilder();
            for (String _grp : TXTP) {
                // StringBuilder.isEmpty() exists only from API 35; older devices check the built
                // string instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!GroupPrefix.isEmpty()) {
                        GroupPrefix.append(",");
                    }
                } else {
                    if (!GroupPrefix.toString().isEmpty()) {
                        GroupPrefix.append(",");
                    }
                }
                GroupPrefix.append(QuotedStr(_grp));
            }

            StringBuilder GroupStatus  = new StringBuilder();
            for (String _st : Status) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!GroupStatus.isEmpty()) {
                        GroupStatus.append(",");
                    }
                } else {
                    if (!GroupStatus.toString().isEmpty()) {
                        GroupStatus.append(",");
                    }
                }
                GroupStatus.append(QuotedStr(_st));
            }

            StringBuilder FromBlock = new StringBuilder();
            FromBlock.append(" FROM STKDocHdr T0  ");

            StringBuilder WhereBlock = new StringBuilder();
            WhereBlock.append(" WHERE  T0.CO=");
            WhereBlock.append(QuotedStr(C0));
            WhereBlock.append("  ");

            WhereBlock.append(" AND  T0.BRANCH=");
            WhereBlock.append(QuotedStr(Branch));
            WhereBlock.append("  ");

            // An empty Status array adds no status filter rather than an empty IN list. The same
            // applies to TXTP below.
            if (!GroupStatus.toString().isEmpty()) {
                WhereBlock.append(" AND T0.Status IN (");
                WhereBlock.append(GroupStatus);
                WhereBlock.append(") ");
            }

            if (!GroupPrefix.toString().isEmpty()) {
                WhereBlock.append(" AND T0.TXTP IN (");
                WhereBlock.append(GroupPrefix);
                WhereBlock.append(") ");
            }

            if(search_text!=null && !search_text.isEmpty()){
                final String safe = escapeSql(search_text);
                WhereBlock.append(" AND (");
                // The exact DocNo match uses the text as typed. The fuzzy field matches get the
                // escapeSql form.
                WhereBlock.append("T0.DocNo=").append(QuotedStr(search_text));
                WhereBlock.append(" OR ").append(buildFuzzyFieldSearch("T0.Reference",safe));
                WhereBlock.append(" OR ").append(buildFuzzyFieldSearch("T0.BaseRef",safe));
                WhereBlock.append(" OR ").append(buildFuzzyFieldSearch("T0.Details",safe));
                WhereBlock.append(" ");

                // docno is the document number taken from search_text by StripDocNo. It is added
                // as a second exact DocNo match.
                if(!docno.isEmpty()){
                    WhereBlock.append(" OR  T0.DocNo=");
                    WhereBlock.append(QuotedStr(docno));
                    WhereBlock.append("  ");
                }
                WhereBlock.append(" ) ");
            }

            // Each entry adds one AND equality, so HashMap order does not matter. An empty map
            // adds nothing. Keys go through quoteIdentifier as column names, and values go through
            // QuotedStr.
            for (Map.Entry<String, String> entry : filter.entrySet()) {
                WhereBlock.append(" AND T0.");
                WhereBlock.append(quoteIdentifier(entry.getKey()));
                WhereBlock.append("=");
                WhereBlock.append(QuotedStr(entry.getValue()));
            }

            StringBuilder sqlQuery = new StringBuilder();
            sqlQuery.append(" SELECT T0.* ");
            sqlQuery.append(FromBlock);
            sqlQuery.append(WhereBlock);
            // TranDate then DocNo, both descending, gives a fixed row order so LIMIT pages do not
            // overlap or skip rows.
            sqlQuery.append(" ORDER BY T0.TranDate DESC ,T0.DocNo DESC ");

            /// get total records
            if(page_size>0){
                // Shares FromBlock and WhereBlock with the page query so the total counts exactly
                // the rows being paged.
                String _count_sql = " SELECT COUNT(T0.RECID) AS 'TOT'  "+ FromBlock + WhereBlock;
                try (Cursor cursor = database.rawQuery(_count_sql, null)) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        TOTAL_RECORDS=getCursorINT(cursor, "TOT");
                        cursor.moveToNext();
                    }
                }
                // For example, 23 records at page_size 10 gives TOTAL_PAGES 3. Page 2 gives
                // PAGE_POS 10.
                TOTAL_PAGES=(int) Math.ceil((double) TOTAL_RECORDS / page_size);
                PAGE_POS=(PAGE_NUM-1)*page_size;
                // Page 0 or a negative page would give a negative offset, so it falls back to page
                // 1 at offset 0.
                if(PAGE_POS<0 ){
                    PAGE_NUM=1;
                    PAGE_POS=0;
                }
            }

            if(page_size > 0){
                sqlQuery.append(" LIMIT ");
                // Uses SQLite's "LIMIT offset,count" form. It uses PAGE_NUM after the fallback
                // above, so page 2 at size 10 becomes "LIMIT 10,10".
                sqlQuery.append((PAGE_NUM - 1) * page_size);
                sqlQuery.append(",");
                sqlQuery.append(page_size);
            }

            try (Cursor cursor = database.rawQuery(sqlQuery.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    STKDocHdr _data = cursorToSTKDocHdr(cursor);
                    docHdrs.add(_data);
                    cursor.moveToNext();
                }
            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "searchSTKDocHdrs failed", e);
        }
        return docHdrs;
    }
    /**
     * Counts headers for the company and branch, narrowed by Status when the array is not empty.
     * Errors are logged and return 0.
     */
    public int Total_STKDocHdrs(int _limit, String CO,String BRANCH, String[] Status){
        int trans_tot = 0;
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}

            StringBuilder GroupStatus  = new StringBuilder();
            for (String _st : Status) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!GroupStatus.isEmpty()) {
                        GroupStatus.append(",");
                    }
                } else {
                    if (!GroupStatus.toString().isEmpty()) {
                        GroupStatus.append(",");
                    }
                }
                GroupStatus.append(QuotedStr(_st));
            }

            StringBuilder sqlWhere = new StringBuilder();
            sqlWhere.append(" WHERE  T0.CO=");
            sqlWhere.append(QuotedStr(CO));
            sqlWhere.append("   ");
            sqlWhere.append(" AND  T0.BRANCH=");
            sqlWhere.append(QuotedStr(BRANCH));
            sqlWhere.append("  ");

            if (!GroupStatus.toString().isEmpty()) {
                sqlWhere.append(" AND T0.Status IN (");
                sqlWhere.append(GroupStatus);
                sqlWhere.append(") ");
            }

            StringBuilder sqlQuery = new StringBuilder();
            sqlQuery.append(" SELECT COUNT(T0.RECID) AS 'TOT'  ");
            sqlQuery.append(" FROM STKDocHdr T0  ");
            sqlQuery.append(sqlWhere);

            if(_limit>0){
                sqlQuery.append(" LIMIT ").append(_limit);
            }

            try (Cursor cursor = database.rawQuery(sqlQuery.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    trans_tot=getCursorINT(cursor, "TOT");
                    cursor.moveToNext();
                }
            }

        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "Total_STKDocHdrs failed", e);
        }
        return trans_tot;
    }

    /// STOCK DOCUMENT DETAILS
    public void deleteSTKDocDet(int _id){
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            database.delete("STKDocDet", "RECID='" + _id + "'",null);
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "deleteSTKDocDet failed", e);
        }
    }

    /**
     * TxTp is matched with LIKE against WrapText(TxTp, 5) followed by %, so any stored TxTp
     * starting with that text matches; SQLite's LIKE ignores ASCII case. All other key fields must
     * match exactly. A null model or an error gives false.
     */
    public boolean checkSTKDocDet(STKDocDet _model){
        boolean has = false;
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            if (_model != null) {
                try (Cursor cursor = database.query("STKDocDet",
                        new String[]{"RECID"},
                        "CO=" + QuotedStr(_model.CO) + " AND BRANCH=" + QuotedStr(_model.BRANCH) + " AND  TxTp LIKE ? AND DocNo=" + QuotedStr(_model.DocNo)+"  AND StockCode=" + QuotedStr(_model.StockCode)+" AND LinkCode=" + QuotedStr(_model.LinkCode)+" AND LineNo="+ QuotedStr(_model.LineNo)+" AND AdjustType="+ QuotedStr(_model.AdjustType)
                        , new String[]{WrapText(_model.TxTp,5) + "%"}, null, null, null)) {
                    has = cursor.moveToFirst();
                }
            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKDocDet failed", e);
        }
        return has;
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it, so a"b becomes "a""b". This
     * keeps a filter key acting as a single column name.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
