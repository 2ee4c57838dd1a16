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
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CRDBalance;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDMasterSum;

/**
 * Wraps one SQLiteDatabase handle for creditor account queries. The public paging fields are
 * results, not inputs: callers read them after a search or export has reset and filled them.
 */
public class accountDB {


  private SQLiteDatabase database;


  /**
   * Only filled when the call had PageSize > 0. Otherwise they stay at the zeros set when the call
   * starts.
   */
  public int TOTAL_RECORDS = 0;
  public int TOTAL_PAGES = 0;
  public int PAGE_NUM = 0;
  public int PAGE_POS = 0;

  //@SearchCRDMaster
  public List<CRDMaster> searchCRDMasters(boolean ReturnBalance, String CO, String BRANCH, String[] ExcludeAccts, String[] Status, int AP, String keyword, int PageNum, int PageSize) {
    List<CRDMaster> oldData = new ArrayList<>();
    try {
      // The handle is reopened when it is missing, closed, or held by this thread's lock; every
      // method repeats this check before touching the database.
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        open();
      }
      TOTAL_PAGES = 0;
      PAGE_NUM = PageNum;
      PAGE_POS = 0;
      TOTAL_RECORDS = 0;
      StringBuilder ExcludeAccounts = new StringBuilder();
      for (String acc : ExcludeAccts) {
        // StringBuilder.isEmpty() is only available from API 35, so older devices test the string
        // form instead. Both branches give the same comma-joined list.
        if (Build.VERSION.SDK_INT >= 35) {
          if (!ExcludeAccounts.isEmpty()) {
            ExcludeAccounts.append(",");
          }
        } else {
          if (!ExcludeAccounts.toString().isEmpty()) {
            ExcludeAccounts.append(",");
          }
        }
        // Each account is quoted before joining. For example, {"A1","B2"} becomes the two quoted
        // values separated by one comma.
        ExcludeAccounts.append(Utils.QuotedStr(acc));
      }
      StringBuilder statusChar = new StringBuilder();
      for (String stat : Status) {
        if (Build.VERSION.SDK_INT >= 35) {
          if (!statusChar.isEmpty()) {
            statusChar.append(",");
          }
        } else {
          if (!statusChar.toString().isEmpty()) {
            statusChar.append(",");
          }
        }
        statusChar.append(Utils.QuotedStr(stat));
      }
      StringBuilder fromClause = new StringBuilder();
      fromClause.append(" FROM CRDMaster T0  ");
      // The LEFT JOIN keeps accounts that have no CRDBalance row for this AP. For those accounts
      // DEFAULT_BALANCE comes back NULL, because SQL addition with a NULL operand is NULL.
      fromClause.append(" LEFT JOIN CRDBalance TB ON T0.[CO]=TB.[CO] AND T0.[BRANCH]=TB.[BRANCH] AND T0.[Account]=TB.[Account]  AND TB.[AP]=");
      fromClause.append(Utils.QuotedStr(AP));
      fromClause.append("  ");

      StringBuilder whereClause = new StringBuilder();
      whereClause.append(" WHERE  T0.CO=");
      whereClause.append(Utils.QuotedStr(CO));
      whereClause.append("  ");
      whereClause.append(" AND  T0.BRANCH=");
      whereClause.append(Utils.QuotedStr(BRANCH));
      whereClause.append("  ");
      // An empty Status array applies no status filter at all; it does not match nothing. The same
      // holds for an empty exclusion list below.
      if (!statusChar.toString().isEmpty()) {
        whereClause.append(" AND T0.Status IN (");
        whereClause.append(statusChar);
        whereClause.append(") ");
      }

      if (!ExcludeAccounts.toString().isEmpty()) {
        whereClause.append(" AND T0.Account NOT IN (");
        whereClause.append(ExcludeAccounts);
        whereClause.append(") ");
      }
      whereClause.append(buildCRDKeywordWhere(keyword));
      StringBuilder selectClause = new StringBuilder();
      selectClause.append(" SELECT T0.* ");
      selectClause.append(",(TB.[DCurr]+TB.[D030]+TB.[D060]+TB.[D090]+TB.[D120]+TB.[D150]+TB.[D180]+TB.[Dover]) AS [DEFAULT_BALANCE]");
      selectClause.append(fromClause);
      selectClause.append(whereClause);
      selectClause.append(" ORDER BY T0.Account ASC ,T0.Name ASC ");
      if (PageSize > 0) {
        // The count reuses the same FROM and WHERE text, so TOTAL_RECORDS matches the rows the
        // paged select can return.
        String Counter = " SELECT COUNT(T0.RECID) AS 'TOT'  " +
          fromClause +
          whereClause;
        try (Cursor totalcursor = database.rawQuery(Counter, null)) {
          totalcursor.moveToFirst();
          while (!totalcursor.isAfterLast()) {
            TOTAL_RECORDS = Utils.getCursorINT(totalcursor, "TOT");
            break;
          }
        }
        // Rounds up so a partial last page counts. For example, 45 records at 20 per page gives 3
        // pages; 0 records gives 0 pages.
        TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) PageSize);
        // PageNum is 1-based: page 3 at 20 per page starts at row 40. A PageNum of 0 or less would
        // give a negative offset, so it is clamped to page 1.
        PAGE_POS = (PAGE_NUM - 1) * PageSize;
        if (PAGE_POS < 0) {
          PAGE_NUM = 1;
          PAGE_POS = 0;
        }
      }
      if (PageSize > 0) {
        selectClause.append(" LIMIT ");
        // Uses SQLite's "LIMIT offset,count" form, with the offset taken from PAGE_NUM after
        // clamping. Page 1 at 20 per page gives LIMIT 0,20.
        selectClause.append((PAGE_NUM - 1) * PageSize);
        selectClause.append(",");
        selectClause.append(PageSize);
      }
      try (Cursor cursor = database.rawQuery(selectClause.toString(), null)) {
        cursor.moveToFirst();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs.
        while (!cursor.isAfterLast()) {
          CRDMaster rec = cursorToCRDMaster(cursor);
          oldData.add(rec);
          cursor.moveToNext();
        }
      }

      // When requested, the SQL-computed balance is replaced by the sum from GenerateCRDBalance; a
      // null result keeps the SQL value. The per-record try lets one failing account leave the
      // rest of the list intact.
      if (ReturnBalance) {
        for (CRDMaster rec : oldData) {
          try {
            CRDBalance crdBal = GenerateCRDBalance(rec.CO, rec.Branch, rec.Account, AP);
            if (crdBal != null) {
              rec.Balance = (rec.DEFAULT_BALANCE = crdBal.DCurr
                + crdBal.D030 + crdBal.D060 + crdBal.D090
                + crdBal.D120 + crdBal.D150 + crdBal.D180
                + crdBal.DOver);
            }
          } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "searchCRDMasters failed", e);
          }
        }
      }

    } catch (Exception e) {
      e.fillInStackTrace();
      Log.e("accountDB", "searchCRDMasters failed", e);
    }
    // Errors are only logged. The caller gets whatever rows were read before the failure, possibly
    // an empty list.
    return oldData;
  }

  /**
   * Lists open ('O') accounts that have at least one CRDTxan row, ranked by net movement, highest
   * first. Credits add and debits subtract: C 100 and D 30 give a TOTAL of 70.
   */
  public List<CRDMasterSum> topSellerCRDMasters(String CO, String BRANCH, String keyword, String DateSeler) {
    List<CRDMasterSum> oldData = new ArrayList<>();
    try {
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        open();
      }
      if (database != null) {
        if (database.isOpen()) {
          if (!database.isDbLockedByCurrentThread()) {
            // number of accounts to list comes from system setting 933, defaulting to 10
            int TOP = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 933));
            // A missing, unparsable or non-positive setting falls back to 10 rows.
            if (TOP <= 0) {
              TOP = 10;
            }
            GENESIS.dateFormat.format(new Date());
            String[] args = null;
            StringBuilder fromClause = new StringBuilder();
            fromClause.append(" WHERE  T0.CO=");
            fromClause.append(Utils.QuotedStr(CO));
            fromClause.append(" AND ");
            fromClause.append("T0.BRANCH=");
            fromClause.append(Utils.QuotedStr(BRANCH));
            fromClause.append("   ");
            fromClause.append("AND T0.Status='O' ");
            fromClause.append("  AND EXISTS(SELECT 1 FROM CRDTxan S0  WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account   ");
            // The date only decides which accounts qualify. TOTAL and the ordering still sum all
            // transactions of the account. DateSeler is bound as a parameter and must match the
            // stored TranDate text exactly; an empty string means any date.
            if (!DateSeler.isEmpty()) {
              fromClause.append(" AND S0.TranDate=? ");
              args = new String[]{DateSeler};
            }
            fromClause.append(" ) ");
            fromClause.append(buildCRDKeywordWhere(keyword));
            String Sql = " SELECT T0.RECID,T0.CO,T0.BRANCH,T0.Account,T0.Name" +
              " ,(SELECT SUM(CASE WHEN S0.DrCr='C' THEN S0.Amount ELSE S0.Amount*-1 END)" +
              " FROM CRDTxan S0 " +
              " WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account" +
              " ) AS [TOTAL] " +
              " FROM CRDMaster T0  " +
              fromClause +
              " ORDER BY (SELECT SUM(CASE WHEN S0.DrCr='C' THEN S0.Amount ELSE S0.Amount*-1 END) FROM CRDTxan S0  WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account ) DESC " +
              " LIMIT " + TOP;
            try (Cursor cursor = database.rawQuery(Sql, args)) {
              cursor.moveToFirst();
              while (!cursor.isAfterLast()) {
                CRDMasterSum rec = cursorToCRDMasterSum(cursor);
                oldData.add(rec);
                cursor.moveToNext();
              }
            }
          }
        }
      }
    } catch (Exception e) {
      Log.e("SQL LITE ER", "[topSellerCRDMasters]::" + Objects.requireNonNull(e.getMessage()));
      e.fillInStackTrace();
    }
    return oldData;
  }

  public int Total_CRDMasters(int limit, String CO, String BRANCH, String[] ExcludeAccts, String[] Status) {
    int recordCount = 0;
    try {
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        open();
      }
      StringBuilder ExcludeAccounts = new StringBuilder();
      for (String acc : ExcludeAccts) {
        if (Build.VERSION.SDK_INT >= 35) {
          if (!ExcludeAccounts.isEmpty()) {
            ExcludeAccounts.append(",");
          }
        } else {
          if (!ExcludeAccounts.toString().isEmpty()) {
            ExcludeAccounts.append(",");
          }
        }
        ExcludeAccounts.append(Utils.QuotedStr(acc));
      }
      StringBuilder statusChar = new StringBuilder();
      for (String stat : Status) {
        if (Build.VERSION.SDK_INT >= 35) {
          if (!statusChar.isEmpty()) {
            statusChar.append(",");
          }
        } else {
          if (!statusChar.toString().isEmpty()) {
            statusChar.append(",");
          }
        }
        statusChar.append(Utils.QuotedStr(stat));
      }

      StringBuilder whereClause = new StringBuilder();
      whereClause.append(" WHERE  T0.CO=");
      whereClause.append(Utils.QuotedStr(CO));
      whereClause.append("  ");
      whereClause.append(" AND  T0.BRANCH=");
      whereClause.append(Utils.QuotedStr(BRANCH));
      whereClause.append("  ");
      if (!statusChar.toString().isEmpty()) {
        whereClause.append(" AND T0.Status IN (");
        whereClause.append(statusChar);
        whereClause.append(") ");
      }
      if (!ExcludeAccounts.toString().isEmpty()) {
        whereClause.append(" AND T0.Account NOT IN (");
        whereClause.append(ExcludeAccounts);
        whereClause.append(") ");
      }
      // Unlike the search, this count applies no keyword filter.
      String Counter = " SELECT COUNT(T0.RECID) AS 'TOT'   FROM CRDMaster T0  " +
        whereClause;
      if (limit > 0) {
        Counter += " LIMIT " + limit;
      }
      try (Cursor cursor = database.rawQuery(Counter, null)) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          recordCount = Utils.getCursorINT(cursor, "TOT");
          break;
        }
      }
    } catch (Exception e) {
      e.fillInStackTrace();
      Log.e("accountDB", "Total_CRDMasters failed", e);
    }
    return recordCount;
  }

  //@MarkCRDContacts

  public void deleteCRDContacts() {
    try {
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        open();
      }
      // A null where clause deletes every row in CRDContacts.
      database.delete("CRDContacts", null, null);
    } catch (Exception e) {
      e.fillInStackTrace();
      Log.e("accountDB", "deleteCRDContacts failed", e);
    }
  }

  public void deleteCRDContact(int RecID) {
    try {
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        open();
      }
      database.delete("CRDContacts", "RECID='" + RecID + "'", null);
    } catch (Exception e) {
      e.fillInStackTrace();
      Log.e("accountDB", "deleteCRDContact failed", e);
    }
  }

  public void deleteCRDContacts(String CO, String BRANCH, String Account) {
    try {
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        open();
      }
      // All three keys are bound as arguments, so a contact row is removed only when CO, BRANCH
      // and ACCOUNT all match.
      database.delete("CRDContacts", "CO=? AND BRANCH=?  AND ACCOUNT=?  ", new String[]{CO, BRANCH, Account});
    } catch (Exception e) {
      e.fillInStackTrace();
      Log.e("accountDB", "deleteCRDContacts failed", e);
    }
  }


  //@Export
  public SparseArray<String> exportCRDMastersToCSV(
    String CO,
    String BRANCH,
    String[] ExcludeAccts,
    String[] Status,
    int AP,
    String keyword,
    int PageSize) {
    // The result holds a status at key 0 and a message at key 1. Status "0" means every file was
    // written, "" means at least one file failed with the messages collected, and "EX" means the
    // whole export failed.
    SparseArray<String> mPairs = new SparseArray<>();
    try {
      TOTAL_PAGES = 0;
      PAGE_POS = 0;
      TOTAL_RECORDS = 0;

      StringBuilder ExcludeAccounts = new StringBuilder();
      for (String acc : ExcludeAccts) {
        if (Build.VERSION.SDK_INT >= 35) {
          if (!ExcludeAccounts.isEmpty()) {
            ExcludeAccounts.append(",");
          }
        } else {
          if (!ExcludeAccounts.toString().isEmpty()) {
            ExcludeAccounts.append(",");
          }
        }
        ExcludeAccounts.append(Utils.QuotedStr(acc));
      }
      StringBuilder statusChar = new StringBuilder();
      for (String stat : Status) {
        if (Build.VERSION.SDK_INT >= 35) {
          if (!statusChar.isEmpty()) {
            statusChar.append(",");
          }
        } else {
          if (!statusChar.toString().isEmpty()) {
            statusChar.append(",");
          }
        }
        statusChar.append(Utils.QuotedStr(stat));
      }
      StringBuilder fromClause = new StringBuilder();
      fromClause.append(" FROM CRDMaster T0  ");
      fromClause.append(" LEFT JOIN CRDBalance TB ON T0.[CO]=TB.[CO] AND T0.[BRANCH]=TB.[BRANCH] AND T0.[Account]=TB.[Account]  AND TB.[AP]=");
      fromClause.append(Utils.QuotedStr(AP));
      fromClause.append("  ");

      StringBuilder whereClause = new StringBuilder();
      whereClause.append(" WHERE  T0.CO=");
      whereClause.append(Utils.QuotedStr(CO));
      whereClause.append("  ");
      whereClause.append(" AND  T0.BRANCH=");
      whereClause.append(Utils.QuotedStr(BRANCH));
      whereClause.append("  ");
      if (!statusChar.toString().isEmpty()) {
        whereClause.append(" AND T0.Status IN (");
        whereClause.append(statusChar);
        whereClause.append(") ");
      }
      if (!ExcludeAccounts.toString().isEmpty()) {
        whereClause.append(" AND T0.Account NOT IN (");
        whereClause.append(ExcludeAccounts);
        whereClause.append(") ");
      }
      whereClause.append(buildCRDKeywordWhere(keyword));
      StringBuilder selectClause = new StringBuilder();
      selectClause.append(" SELECT T0.* ");
      selectClause.append(",(TB.[DCurr]+TB.[D030]+TB.[D060]+TB.[D090]+TB.[D120]+TB.[D150]+TB.[D180]+TB.[Dover]) AS [DEFAULT_BALANCE]");
      selectClause.append(fromClause);
      selectClause.append(whereClause);
      selectClause.append(" ORDER BY T0.Account ASC ,T0.Name ASC ");
      if (PageSize > 0) {
        String Counter = " SELECT COUNT(T0.RECID) AS 'TOT'  " +
          fromClause +
          whereClause;
        try (Cursor totalcursor = database.rawQuery(Counter, null)) {
          totalcursor.moveToFirst();
          while (!totalcursor.isAfterLast()) {
            TOTAL_RECORDS = Utils.getCursorINT(totalcursor, "TOT");
            break;
          }
        }
        TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) PageSize);
        PAGE_POS = (PAGE_NUM - 1) * PageSize;
        if (PAGE_POS < 0) {
          PAGE_NUM = 1;
          PAGE_POS = 0;
        }
      }
      StringBuilder errors = new StringBuilder();
      int successCount = 0;
      // When PageSize is 0 or less, or no records match, one file gets the full result. It holds
      // only the header row if nothing matches.
      if (TOTAL_PAGES <= 0) {
        // everything goes into a single file
        String csvFileName = "CRDMaster_" + GENESIS.CurrentProfile.S2SCODE + ".csv";
        File file = new File(GENESIS.EXPORTS_DIR, csvFileName);
        try {
          file.createNewFile();
          // FileWriter truncates an existing file of the same name, so a repeat export replaces
          // the earlier output. createNewFile returning false for an existing file does not stop
          // this.
          FileWriter fileWriter = new FileWriter(file);
          BufferedWriter bw = new BufferedWriter(fileWriter);
          try (Cursor cursor = database.rawQuery(selectClause.toString(), null)) {
            String[] columnNames = cursor.getColumnNames();
            bw.write(TextUtils.join(",", columnNames));
            bw.newLine();
            while (cursor.moveToNext()) {
              List<String> data = new ArrayList<>();
              for (int i = 0; i < columnNames.length; i++) {
                String value = cursor.getString(i);
                // Fields are written unquoted, so commas inside values become spaces to keep the
                // column count fixed. NULL is written as an empty field.
                data.add(value != null ? value.replace(",", " ") : "");
              }
              bw.write(TextUtils.join(",", data));
              bw.newLine();
            }

          }
          bw.flush();
          bw.close();
          successCount++;
        } catch (Exception e) {
          e.fillInStackTrace();
          Log.e("accountDB", "exportCRDMastersToCSV failed", e);
          errors.append("[PAGE] ").append(e.getMessage());
        }
      } else {
        // one file per page
        for (int i = 1; i <= TOTAL_PAGES; i++) {
          // Pages are numbered from 1 in the file name, e.g. CRDMaster_<code>_1.csv,
          // CRDMaster_<code>_2.csv.
          String csvFileName = "CRDMaster_" + GENESIS.CurrentProfile.S2SCODE + "_" + i + ".csv";
          File file = new File(GENESIS.EXPORTS_DIR, csvFileName);
          try {
            file.createNewFile();
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fileWriter);
            // Page i at PageSize 500 reads LIMIT (i-1)*500, 500; page 2 gives LIMIT 500, 500.
            String SQL = selectClause + "  LIMIT " + ((i - 1) * PageSize) + ", " + PageSize;
            try (Cursor cursor = database.rawQuery(SQL, null)) {
              String[] columnNames = cursor.getColumnNames();
              bw.write(TextUtils.join(",", columnNames));
              bw.newLine();
              while (cursor.moveToNext()) {
                List<String> data = new ArrayList<>();
                for (int j = 0; j < columnNames.length; j++) {
                  String value = cursor.getString(j);
                  data.add(value != null ? value.replace(",", " ") : "");
                }
                bw.write(TextUtils.join(",", data));
                bw.newLine();
              }

            }
            bw.flush();
            bw.close();
            successCount++;
          } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "exportCRDMastersToCSV failed", e);
            // A failed page is recorded and the loop goes on, so later pages are still written.
            errors.append("[PAGE_").append(i).append("] ").append(e.getMessage());
          }
        }
      }
      if (errors.toString().isEmpty()) {
        mPairs.put(0, "0");
        // With one file the message reads "Exported 1 File"; with three files it reads "Exported 3
        // Files".
        mPairs.put(1, "Exported " + successCount + " File" + ((successCount > 1) ? "s" : ""));
      } else {
        mPairs.put(0, "");
        mPairs.put(1, errors.toString());
      }
    } catch (Exception e) {
      mPairs.put(0, "EX");
      mPairs.put(1, e.getMessage());
    }
    return mPairs;
  }

}
