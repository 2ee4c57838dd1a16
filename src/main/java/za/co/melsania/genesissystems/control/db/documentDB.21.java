package za.co.melsania.genesissystems.control.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;

/**
 * Holds the paging results of the last search or export in public fields, so callers read them
 * after the call returns.
 */
public class documentDB {


  // Database fields
  private SQLiteDatabase database;

  /**
   * These are reset on each search or export. They are only filled when a positive page size is
   * given.
   */
  public int TOTAL_RECORDS = 0;
  public int TOTAL_PAGES = 0;
  public  int PAGE_NUM = 0;
  public  int PAGE_POS = 0;

  public List<DOCHeader> searchParkDOCHeaders(String company_code, String[] tranTypesArr, String liveSearchWarehouseStr, HashMap<String,String> Search_Filters,int pgNumber,int pgRecCount) {

    List<DOCHeader> MainList = new ArrayList<DOCHeader>();
    Cursor cur = null;
    String selectQuery = "";

    try {
      // Calls open() when there is no handle, the handle is closed, or the current thread holds
      // the lock.
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) open();

      int Barcode_min=0;
      int Barcode_max=0;
      String Barcode="";


      Barcode_min = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param,76));
      Barcode_max = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param,77));

      // Barcode stays empty unless the search text is numeric. If stripping fails, the search
      // still runs on keywords alone.
      if (liveSearchWarehouseStr!=null) {
        try {
          if (!liveSearchWarehouseStr.isEmpty() && Utils.isNumber(liveSearchWarehouseStr)) {
            Barcode =  Utils.StripDocNo(liveSearchWarehouseStr,Barcode_min,Barcode_max);
            Log.i("BARCODE", liveSearchWarehouseStr + " | " + Barcode);
          }
        } catch (Exception e) {
            //bypass
          e.fillInStackTrace();
          Log.e(documentDB.class.getSimpleName(),"searchParkDOCHeaders failed",e);
        }
      }

      TOTAL_PAGES=0;
      PAGE_NUM= pgNumber;
      PAGE_POS= 0;
      TOTAL_RECORDS= 0;


      //statuses
      StringBuilder tranTypesStr = new StringBuilder();
      tranTypesStr.delete(0,tranTypesStr.length());
      for (String arr : tranTypesArr){
        // StringBuilder.isEmpty() is only available from API 35, so older devices check
        // toString().isEmpty() instead.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.VANILLA_ICE_CREAM) {
          if (!tranTypesStr.isEmpty()) {
            tranTypesStr.append(",");
          }
        } else {
          if (!tranTypesStr.toString().isEmpty()) {
            tranTypesStr.append(",");
          }
        }
        // Types are joined with commas. An empty array adds no Status filter.
        tranTypesStr.append(Utils.QuotedStr(arr));
      }

      StringBuilder select_top = new StringBuilder();
      select_top.delete(0,select_top.length());
      select_top.append( " SELECT T0.* " );

      StringBuilder query = new StringBuilder();
      query.delete(0, query.length());
      query.append( " FROM ParkDOCHeader T0  ");

      StringBuilder where = new StringBuilder();
      where.delete(0, where.length());
      where.append( " WHERE  T0.CO=" +Utils.QuotedStr(company_code) + "  " );
      //using status
      if (!tranTypesStr.toString().isEmpty()) {
        where.append(" AND T0.Status IN (" +tranTypesStr + ") ");
      }

      //using search criteria >> keywords, document number.
      if (liveSearchWarehouseStr!=null && !liveSearchWarehouseStr.isEmpty()) {
        where.append(buildDocKeywordWhere(liveSearchWarehouseStr));
        // The closing bracket added after this relies on the keyword fragment having opened one,
        // so the barcode match is ORed inside that group.
        if (!Barcode.isEmpty()) {
          where.append(" OR  T0.DocNo=" + Utils.QuotedStr(Barcode) + "  ");
        }
        where.append( " ) " );
      }

      //using filters
      List<String> whereArgs = new ArrayList<>();
      // Column names cannot be bound as parameters, so keys are quoted as identifiers and only the
      // values are bound. whereArgs must stay in the same order as the placeholders, and the count
      // and main queries must share this WHERE.
      for (Map.Entry<String, String> entry : Search_Filters.entrySet()) {
        where.append(" AND T0."+quoteIdentifier(entry.getKey())+"=?");
        whereArgs.add(entry.getValue());
      }

      // DocNo is the last sort key, so rows with equal dates and times keep a fixed order across
      // pages.
      selectQuery = select_top.toString() + query + where + " ORDER BY T0.TranDate DESC ,T0.TranTime DESC,T0.DocNo DESC " ;

      //limit search
      if (pgRecCount>0){
        // total
        String sqlCount = " SELECT COUNT(T0.RECID) AS 'TOT'  " + query+ where  ;
        try (Cursor cursCount = database.rawQuery(sqlCount, whereArgs.toArray(new String[0]))) {
          cursCount.moveToFirst();
          if (!cursCount.isAfterLast()) {
            TOTAL_RECORDS = Utils.getCursorINT(cursCount, "TOT");
          }
        }

        // Pages are rounded up, e.g. 45 records at 20 per page give 3 pages, and page 2 starts at
        // PAGE_POS 20.
        TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / pgRecCount);
        PAGE_POS = (PAGE_NUM - 1) * pgRecCount;

        // A page number of 0 or below would give a negative offset, so it is reset to page 1 at
        // offset 0.
        if (PAGE_POS < 0) {
          PAGE_NUM = 1;
          PAGE_POS = 0;
        }

      }


      if (pgRecCount>0){
        // This uses PAGE_NUM after the reset above, so the offset always equals PAGE_POS, e.g.
        // page 3 of 20 gives LIMIT 40,20.
        selectQuery += " LIMIT " + ((PAGE_NUM - 1) * pgRecCount) + "," + pgRecCount;
      }

      cur = database.rawQuery(selectQuery,whereArgs.toArray(new String[0]));
      for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
        MainList.add(cursorToDOCHeader(cur));
      }

    } catch (Exception e) {
      e.fillInStackTrace();
      Log.e(documentDB.class.getSimpleName(),"searchParkDOCHeaders failed",e);
    }finally {
      if(cur != null) cur.close();

    }


    // Never null. On any failure it holds whatever rows were read before the error, possibly none.
    return MainList;
  }

  public SparseArray<String> exportParkDOCHeadersToCSV(String company_code, String Branch, String liveSearchWarehouseStr, HashMap<String, String> Search_Filters, int pgRecCount)   {


    SparseArray<String> Main_Result=new SparseArray<>();

    try {

      TOTAL_PAGES = 0;
      PAGE_POS = 0;
      TOTAL_RECORDS = 0;

      String mainStart = GENESIS.dateFormat.format(new Date());

      int Barcode_min = 0;
      int Barcode_max = 0;
      String Barcode = "";

      Barcode_min = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 76));
      Barcode_max = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 77));

      if (liveSearchWarehouseStr!=null) {
        try {
          if (!liveSearchWarehouseStr.isEmpty() && Utils.isNumber(liveSearchWarehouseStr)) {
            Barcode = Utils.StripDocNo(liveSearchWarehouseStr, Barcode_min, Barcode_max);
            Log.i("BARCODE", liveSearchWarehouseStr + " | " + Barcode);
          }
        } catch (Exception e) {
          e.fillInStackTrace();
          Log.e(documentDB.class.getSimpleName(),"exportParkDOCHeadersToCSV failed",e);
        }
      }


      String mainQuery = "";

      StringBuilder query = new StringBuilder();
      query.delete(0, query.length());
      query.append(" FROM ParkDOCHeader T0  ");

      StringBuilder where = new StringBuilder();
      where.delete(0, where.length());
      where.append(" WHERE  T0.CO=" + Utils.QuotedStr(company_code) + "  ");


      //using search criteria >> keywords, document number.
      if (liveSearchWarehouseStr!=null && !liveSearchWarehouseStr.isEmpty()) {
        where.append(buildDocKeywordWhere(liveSearchWarehouseStr));
        if (!Barcode.isEmpty()) {
          where.append(" OR  T0.DocNo=" + Utils.QuotedStr(Barcode) + "  ");
        }
        where.append(" ) ");
      }

      //using filters
      List<String> whereArgs = new ArrayList<>();
      for (Map.Entry<String, String> entry : Search_Filters.entrySet()) {
        where.append(" AND T0." + quoteIdentifier(entry.getKey()) + "=?");
        whereArgs.add(entry.getValue());
      }

      // The ascending order makes the pages run from oldest to newest.
      mainQuery = " SELECT T0.* " + query + where + " ORDER BY T0.TranDate ASC ,T0.TranTime ASC,T0.DocNo ASC ";

      //limit search
      if (pgRecCount > 0) {
        // total
        String sqlCount = " SELECT COUNT(T0.RECID) AS 'TOT'  " + query + where;
        try (Cursor cursCount = database.rawQuery(sqlCount, whereArgs.toArray(new String[0]))) {
          cursCount.moveToFirst();
          if (!cursCount.isAfterLast()) {
            TOTAL_RECORDS = Utils.getCursorINT(cursCount, "TOT");
          }
        }

        TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / pgRecCount);
        PAGE_POS = (PAGE_NUM - 1) * pgRecCount;

        if (PAGE_POS < 0) {
          PAGE_NUM = 1;
          PAGE_POS = 0;
        }

      }


      StringBuilder ex_errors = new StringBuilder();
      int totalExported = 0;

      // No pages happens when pgRecCount is 0 or below, or when nothing matches. One unsuffixed
      // file is written, holding all rows or only the header.
      if (TOTAL_PAGES <= 0) {

        String fileName = "ParkDOCHeader" + "_" + GENESIS.CurrentProfile.S2SCODE + ".csv";
        File file = new File(GENESIS.EXPORTS_DIR, fileName);

        try {
          // An existing file is kept here, but the FileWriter below truncates it, so a re-export
          // overwrites earlier output.
          file.createNewFile();

          try (
                  FileWriter fw = new FileWriter(file);
                  BufferedWriter bw = new BufferedWriter(fw);
                  Cursor cur = database.rawQuery(mainQuery.toString(), whereArgs.toArray(new String[0]))
          ) {

            // Write the column names to the CSV file
            String[] columnNames = cur.getColumnNames();
            String header = TextUtils.join(",", columnNames);
            bw.write(header);
            bw.newLine();

            // Write the data to the CSV file
            while (cur.moveToNext()) {
              List<String> row = new ArrayList<>();
              for (int i = 0; i < columnNames.length; i++) {
                String fldVal = cur.getString(i);
                if (fldVal != null) {
                  // Values are written unquoted, so commas become spaces to keep each row at the
                  // header's column count. Null columns become empty fields.
                  fldVal = fldVal.replace(",", " "); //replace comas
                } else {
                  fldVal = "";
                }
                row.add(fldVal);
              }
              String line = TextUtils.join(",", row);
              bw.write(line);
              bw.newLine();
            }
            bw.flush();
            // This counts files written, not rows.
            totalExported++;

          } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(documentDB.class.getSimpleName(),"exportParkDOCHeadersToCSV failed",e);
            ex_errors.append("[PAGE] " + e.getMessage());
          }
        } catch (Exception e) {
          e.fillInStackTrace();
          Log.e(documentDB.class.getSimpleName(),"exportParkDOCHeadersToCSV failed",e);
          ex_errors.append("[PAGE] " + e.getMessage());
        }


      } else {

        int total_pages = TOTAL_PAGES;

        for (int pgx = 1; pgx <= total_pages; pgx++) {

          // write page
          String fileName = "ParkDOCHeader" + "_" + GENESIS.CurrentProfile.S2SCODE + "_"+pgx+".csv";
          File file = new File(GENESIS.EXPORTS_DIR, fileName);

          try {
            file.createNewFile();

            try (
                    FileWriter fw = new FileWriter(file) ;
                    BufferedWriter bw = new BufferedWriter(fw);
                    Cursor cur = database.rawQuery(mainQuery + " " + " LIMIT " + ((pgx - 1) * pgRecCount) + ", " + pgRecCount, whereArgs.toArray(new String[0]))
            ) {

              // Write the column names to the CSV file
              String[] columnNames = cur.getColumnNames();
              String header = TextUtils.join(",", columnNames);
              bw.write(header);
              bw.newLine();

              // Write the data to the CSV file
              while (cur.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < columnNames.length; i++) {
                  String fldVal = cur.getString(i);
                  if (fldVal != null) {
                    fldVal = fldVal.replace(",", " "); //replace comas
                  } else {
                    fldVal = "";
                  }
                  row.add(fldVal);
                }
                String line = TextUtils.join(",", row);
                bw.write(line);
                bw.newLine();
              }
              bw.flush();
              totalExported++;

            } catch (Exception e) {
              e.fillInStackTrace();
              Log.e(documentDB.class.getSimpleName(),"exportParkDOCHeadersToCSV failed",e);
              ex_errors.append("[PAGE_"+pgx+"] " + e.getMessage());
            }
          } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(documentDB.class.getSimpleName(),"exportParkDOCHeadersToCSV failed",e);
            ex_errors.append("[PAGE_"+pgx+"] " + e.getMessage());
          }

        }

      }

      // Key 0 holds "0" when every file was written, "" when any page failed (key 1 then lists the
      // errors), and "EX" for a failure outside the file loop.
      if (ex_errors.toString().isEmpty()){

        Main_Result.put(0,"0");
        Main_Result.put(1,"Exported "+ totalExported + " File"+ ( totalExported > 1 ? "s" : "") );

      } else {

        Main_Result.put(0,"");
        Main_Result.put(1,ex_errors.toString());

      }

    } catch (Exception e) {
      Main_Result.put(0,"EX");
      Main_Result.put(1,e.getMessage());
    }


    return Main_Result;
  }

  /**
   * Counts documents for one company, leaving out document numbers that start with '-'. Empty
   * status or type arrays add no filter. Returns 0 on error.
   */
  public int Total_ParkDOCHeaders(int rowCount,String company_code, String[] tranTypesArr, String[] tranStatusArr) {

    int recordCount=0;
    Cursor cur = null;
    String selectQuery = "";

    try {
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) open();

      //tran types
      StringBuilder tranTypesStr = new StringBuilder();
      tranTypesStr.delete(0,tranTypesStr.length());
      for (String arr : tranTypesArr){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.VANILLA_ICE_CREAM) {
          if (!tranTypesStr.isEmpty()) {
            tranTypesStr.append(",");
          }
        } else {
          if (!tranTypesStr.toString().isEmpty()) {
            tranTypesStr.append(",");
          }
        }
        tranTypesStr.append(Utils.QuotedStr(arr));
      }

      //tran status
      StringBuilder tranStatusStr = new StringBuilder();
      tranStatusStr.delete(0,tranStatusStr.length());
      for (String arr : tranStatusArr){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.VANILLA_ICE_CREAM) {
          if (!tranStatusStr.isEmpty()) {
            tranStatusStr.append(",");
          }
        } else {
          if (!tranStatusStr.toString().isEmpty()) {
            tranStatusStr.append(",");
          }
        }
        tranStatusStr.append(Utils.QuotedStr(arr));
      }

      StringBuilder select_top = new StringBuilder();
      select_top.delete(0,select_top.length());
      select_top.append(" SELECT COUNT(T0.RECID) AS 'TOT'  " );

      StringBuilder query = new StringBuilder();
      query.delete(0, query.length());
      query.append( " FROM ParkDOCHeader T0  ");

      StringBuilder where = new StringBuilder();
      where.delete(0, where.length());
      where.append( " WHERE  T0.CO=" +Utils.QuotedStr(company_code) );

      //skip negative document numbers
      where.append( " AND T0.DocNo NOT LIKE '-%'  " );

      //using status
      if (!tranStatusStr.toString().isEmpty()) {
        where.append(" AND T0.Status IN (" +tranStatusStr + ") ");
      }
      //using types
      if (!tranTypesStr.toString().isEmpty()) {
        where.append(" AND T0.TXTP IN (" +tranTypesStr + ") ");
      }


      selectQuery = select_top.toString() + query + where ;

      //limit search
      if (rowCount>0){
        // COUNT returns a single row, so a positive rowCount does not change the total counted.
        selectQuery += " LIMIT " + rowCount;
      }


      cur = database.rawQuery(selectQuery,null);
      cur.moveToFirst();

      if (!cur.isAfterLast()) {
        recordCount=Utils.getCursorINT(cur,"TOT");
      }

    } catch (Exception e) {
      e.fillInStackTrace();
      Log.e(documentDB.class.getSimpleName(),"Total_ParkDOCHeaders failed",e);
    }finally {
      if(cur != null) cur.close();

    }


    return recordCount;
  }

  /**
   * String.valueOf turns a null argument into the text "null", so such a call matches only rows
   * holding that text.
   */
  public void clearParkDOCDetails(String company_code,String Branch,String DocType,String DocNo) {
    try {
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) open();
      database.delete("ParkDOCDetails", "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ",
              new String[]{String.valueOf(company_code), String.valueOf(Branch), String.valueOf(DocType), String.valueOf(DocNo)});
    } catch (Exception e) {
      e.fillInStackTrace();
      Log.e(documentDB.class.getSimpleName(),"clearParkDOCDetails failed",e);
    }
  }

  public void deleteParkDOCDetails(int recid) {
    try {
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) open();
      // An unknown recid deletes nothing.
      database.delete("ParkDOCDetails", "RECID='" + recid + "'", null);
    } catch (Exception e) {
      e.fillInStackTrace();
      Log.e(documentDB.class.getSimpleName(),"deleteParkDOCDetails failed",e);
    }
  }

  /**
   * True only when a row matches all six fields of rec. A null rec or any error gives false.
   */
  public boolean checkParkDOCDetails(DOCDetails rec) {
    boolean itmExists = false;
    Cursor cur = null;
    try {
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) open();

      if (rec!=null) {

        cur = database.query("ParkDOCDetails", new String[]{"RECID"}, "CO="+ Utils.QuotedStr(rec.CO)+" AND TXTP="+ Utils.QuotedStr(rec.TXTP)+" AND DocNo="+ Utils.QuotedStr(rec.DocNo) +" AND StockCode="+ Utils.QuotedStr(rec.StockCode) +" AND LinkCode="+ Utils.QuotedStr(rec.LinkCode) +" AND LineNo="+ Utils.QuotedStr(rec.LineNo) +" ", null, null, null, null);
        // moveToFirst is false on an empty cursor, so this reports whether any match exists.
        itmExists = cur.moveToFirst();

      }

    } catch (Exception e) {
      e.fillInStackTrace();
      Log.e(documentDB.class.getSimpleName(),"checkParkDOCDetails failed",e);
    }finally {
      if(cur!=null) cur.close();
    }

    return itmExists;
  }

  private static String quoteIdentifier(String name) {
    // Embedded double quotes are doubled, e.g. a"b becomes "a""b".
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }








}
