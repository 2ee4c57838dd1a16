package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKGRVDDISC;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHDISC;
import za.co.melsania.genesissystems.model.STKGRVHEAD;

public class documentDB {

  // Database fields
  private SQLiteDatabase database;

  public boolean updateSTKGRVHDISC(STKGRVHDISC D_STKGRVHDISC)
  {
    long I;
    try
    {
      // Reopens when the handle is missing or closed, or when this thread holds its lock.
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        this.open();
      }
      if(D_STKGRVHDISC == null )
        return false;

      // Need to find out if this record exists
      if(!checkSTKGRVHDISC(D_STKGRVHDISC))
        return createSTKGRVHDISC(D_STKGRVHDISC);
      ContentValues values = new ContentValues();
      values.put("CO", D_STKGRVHDISC.CO);
      values.put("BRANCH", D_STKGRVHDISC.Branch);
      values.put("TXTP", D_STKGRVHDISC.TXTP);
      values.put("GRVNO", D_STKGRVHDISC.GRVNO);
      values.put("ACCOUNT", D_STKGRVHDISC.Account);
      values.put("SEQNO", D_STKGRVHDISC.SEQNO);
      values.put("DESCRIPTION", D_STKGRVHDISC.DESCRIPTION);
      values.put("DISCMETHOD", D_STKGRVHDISC.DISCMETHOD);
      values.put("DISCTYPE", D_STKGRVHDISC.DISCTYPE);
      values.put("DISCVALUE", D_STKGRVHDISC.DISCVALUE);
      values.put("DISCOUNT", D_STKGRVHDISC.DISCOUNT);
      values.put("COSTED", D_STKGRVHDISC.COSTED);
      values.put("GLACNO", D_STKGRVHDISC.GLACNO);

      values.put("Code", D_STKGRVHDISC.Code);
      values.put("DiscountVAT", D_STKGRVHDISC.DiscountVAT);
      values.put("DiscountIncl", D_STKGRVHDISC.DiscountIncl);
      values.put("GLAccNo", D_STKGRVHDISC.GLAccNo);
      values.put("GLSubAccNo", D_STKGRVHDISC.GLSubAccNo);
      values.put("DiscountExcl", D_STKGRVHDISC.DiscountExcl);
      values.put("CCYCode", D_STKGRVHDISC.CCYCode);
      values.put("CCYRateDate", D_STKGRVHDISC.CCYRateDate);
      values.put("CCYRate", D_STKGRVHDISC.CCYRate);
      values.put("CCYTotal", D_STKGRVHDISC.CCYTotal);
      // DTO is stamped with the current time on every write.
      values.put("DTO", GENESIS.DTO.format(new Date()));

      I = database.update("STKGRVHDISC",  values, "CO=" +  Utils.QuotedStr(D_STKGRVHDISC.CO) + " " +
              "AND BRANCH=" +  Utils.QuotedStr(D_STKGRVHDISC.Branch) + " " +
              "AND TXTP=" +  Utils.QuotedStr(D_STKGRVHDISC.TXTP) + " " +
              "AND GRVNO=" +  Utils.QuotedStr(D_STKGRVHDISC.GRVNO) + " " +
              "AND SEQNO=" +  Utils.QuotedStr(D_STKGRVHDISC.SEQNO) + " " +
              "AND Code=" +  Utils.QuotedStr(D_STKGRVHDISC.Code), null);

      // No matched row and a caught exception both give false.
      return(I > 0);
    }
    catch (Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("documentDB", "updateSTKGRVHDISC failed" , ex);
      return false;
    }

  }

  /**
   * Matches on RECID alone and never inserts, so an unknown RECID returns false.
   */
  public boolean updateSTKGRVHDISC_ID(STKGRVHDISC D_STKGRVHDISC)
  {
    long I;
    try
    {
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        this.open();
      }
      if(D_STKGRVHDISC == null )
        return false;

      ContentValues values = new ContentValues();
      values.put("CO", D_STKGRVHDISC.CO);
      values.put("BRANCH", D_STKGRVHDISC.Branch);
      values.put("TXTP", D_STKGRVHDISC.TXTP);
      values.put("GRVNO", D_STKGRVHDISC.GRVNO);
      values.put("ACCOUNT", D_STKGRVHDISC.Account);
      values.put("SEQNO", D_STKGRVHDISC.SEQNO);
      values.put("DESCRIPTION", D_STKGRVHDISC.DESCRIPTION);
      values.put("DISCMETHOD", D_STKGRVHDISC.DISCMETHOD);
      values.put("DISCTYPE", D_STKGRVHDISC.DISCTYPE);
      values.put("DISCVALUE", D_STKGRVHDISC.DISCVALUE);
      values.put("DISCOUNT", D_STKGRVHDISC.DISCOUNT);
      values.put("COSTED", D_STKGRVHDISC.COSTED);
      values.put("GLACNO", D_STKGRVHDISC.GLACNO);

      values.put("Code", D_STKGRVHDISC.Code);
      values.put("DiscountVAT", D_STKGRVHDISC.DiscountVAT);
      values.put("DiscountIncl", D_STKGRVHDISC.DiscountIncl);
      values.put("GLAccNo", D_STKGRVHDISC.GLAccNo);
      values.put("GLSubAccNo", D_STKGRVHDISC.GLSubAccNo);
      values.put("DiscountExcl", D_STKGRVHDISC.DiscountExcl);
      values.put("CCYCode", D_STKGRVHDISC.CCYCode);
      values.put("CCYRateDate", D_STKGRVHDISC.CCYRateDate);
      values.put("CCYRate", D_STKGRVHDISC.CCYRate);
      values.put("CCYTotal", D_STKGRVHDISC.CCYTotal);
      values.put("DTO", GENESIS.DTO.format(new Date()));

      I = database.update("STKGRVHDISC",  values, "RECID=" +  Utils.QuotedStr(D_STKGRVHDISC.recID) , null);

      return(I > 0);
    }
    catch (Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("documentDB", "updateSTKGRVHDISC_ID failed" , ex);
      return false;
    }

  }

  /**
   * Never returns null. If a column read fails, the fields not yet read keep whatever the new
   * object started with.
   */
  private STKGRVHDISC cursorToSTKGRVHDISC(Cursor cursor)
  {
    STKGRVHDISC D_STKGRVHDISC = new STKGRVHDISC();
    try
    {
      D_STKGRVHDISC.recID = Utils.getCursorINT(cursor, "RECID");
      D_STKGRVHDISC.CO = Utils.getCursorString(cursor, "CO");
      D_STKGRVHDISC.Branch = Utils.getCursorString(cursor, "BRANCH");
      D_STKGRVHDISC.TXTP = Utils.getCursorString(cursor, "TXTP");
      D_STKGRVHDISC.GRVNO = Utils.getCursorString(cursor, "GRVNO");
      D_STKGRVHDISC.Account = Utils.getCursorString(cursor, "ACCOUNT");
      D_STKGRVHDISC.SEQNO = Utils.getCursorINT(cursor, "SEQNO");
      D_STKGRVHDISC.DESCRIPTION = Utils.getCursorString(cursor, "DESCRIPTION");
      D_STKGRVHDISC.DISCMETHOD = Utils.getCursorString(cursor, "DISCMETHOD");
      D_STKGRVHDISC.DISCTYPE = Utils.getCursorString(cursor, "DISCTYPE");
      D_STKGRVHDISC.DISCVALUE = Utils.getCursorDouble(cursor, "DISCVALUE");
      D_STKGRVHDISC.DISCOUNT = Utils.getCursorDouble(cursor, "DISCOUNT");
      D_STKGRVHDISC.COSTED = Utils.getCursorString(cursor, "COSTED");
      D_STKGRVHDISC.GLACNO = Utils.getCursorString(cursor, "GLACNO");

      D_STKGRVHDISC.Code = Utils.getCursorString(cursor, "Code");
      D_STKGRVHDISC.DiscountVAT = Utils.getCursorDouble(cursor, "DiscountVAT");
      D_STKGRVHDISC.DiscountIncl = Utils.getCursorDouble(cursor, "DiscountIncl");
      D_STKGRVHDISC.GLAccNo = Utils.getCursorINT(cursor, "GLAccNo");
      D_STKGRVHDISC.GLSubAccNo = Utils.getCursorINT(cursor, "GLSubAccNo");
      D_STKGRVHDISC.DiscountExcl = Utils.getCursorDouble(cursor, "DiscountExcl");
      D_STKGRVHDISC.CCYCode = Utils.getCursorString(cursor, "CCYCode");
      D_STKGRVHDISC.CCYRateDate = Utils.getCursorString(cursor, "CCYRateDate");
      D_STKGRVHDISC.CCYRate = Utils.getCursorDouble(cursor, "CCYRate");
      D_STKGRVHDISC.CCYTotal = Utils.getCursorDouble(cursor, "CCYTotal");
    }
    catch (Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("documentDB", "cursorToSTKGRVHDISC failed" , ex);
    }
    return D_STKGRVHDISC;
  }

  /**
   * Returns the rows of one GRV in RECID order. It gives an empty list when none match or the
   * query fails, and a null argument makes the query fail.
   */
  public List<STKGRVHDISC> getSTKGRVHDISC(String CO, String Branch, String TXTP, String GRVNO)
  {
    List<STKGRVHDISC> result = new ArrayList<>();
    try
    {
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        this.open();
      }
      String whereClause = "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=? ";
      String[] whereArgs = new String[] { CO, Branch, TXTP, GRVNO };

      String orderByCause =  " RECID ASC";

      try (Cursor cursor = database.query("STKGRVHDISC",  null, whereClause, whereArgs, null, null, orderByCause))
      {
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
          result.add(cursorToSTKGRVHDISC(cursor));
          cursor.moveToNext();
        }
      }
      return result;
    }
    catch (Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("documentDB", "getSTKGRVHDISC failed" , ex);
      return result;
    }

  }

  // Indices 0-2: uncosted discount, incl and VAT totals; 3-5: the same for costed discounts
  public SparseArray<Double> sagrv_Sum_Discounts(String CO, String Branch, String TXTP, String GRVNO)
  {
    SparseArray<Double> Numbers = new SparseArray<>();
    try {
      double D0;
      double D1;
      double D2;
      double D3;
      double D4;
      double D5;
      STKGRVHDISC pROD = null;

      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        this.open();
      }
      String whereClause = "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?  ";
      String[] whereArgs = new String[] { CO, Branch, TXTP, GRVNO };

      String orderByCause = " RECID ASC";

      D0 = 0.0;
      D1 = 0.0;
      D2 = 0.0;
      D3 = 0.0;
      D4 = 0.0;
      D5 = 0.0;
      try (Cursor cursor = database.query("STKGRVHDISC", null, whereClause, whereArgs, null, null, orderByCause)) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          pROD = cursorToSTKGRVHDISC(cursor);
          // COSTED "Y" in any case counts as costed. Any other value goes to the uncosted totals.
          // For example, rows of 10 costed and 5 uncosted give index 0 = 5 and index 3 = 10.
          if (pROD.COSTED.equalsIgnoreCase("Y")) {
            D3 = D3 + pROD.DISCOUNT;
            D4 = D4 + pROD.DiscountIncl;
            D5 = D5 + pROD.DiscountVAT;
          } else {
            D0 = D0 + pROD.DISCOUNT;
            D1 = D1 + pROD.DiscountIncl;
            D2 = D2 + pROD.DiscountVAT;
          }

          cursor.moveToNext();
        }
      }

      // Keys are only filled after the loop, so if any row fails (a null COSTED, for example), the
      // caller gets an empty array, not zeros.
      Numbers.put(0, D0);
      Numbers.put(1, D1);
      Numbers.put(2, D2);

      Numbers.put(3, D3);
      Numbers.put(4, D4);
      Numbers.put(5, D5);

      return Numbers;
    }
    catch (Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("documentDB", "sagrv_Sum_Discounts failed" , ex);
      return Numbers;
    }

  }

  public int lastSTKGRVDDIS_SEQ(String CO, String Branch, String TXTP, String GRVNO)
  {
    int I = 0;
    try
    {
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        this.open();
      }

      // With no matching rows, MAX still returns one row holding NULL, so the result then depends
      // on how getCursorINT reads NULL. Errors give 0.
      String SQL = " SELECT MAX(SEQNO) AS 'SEQNO' FROM STKGRVDDISC  " +
              " WHERE " +
              "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?  ";


      try (Cursor cursor = database.rawQuery(SQL, new String[] { CO, Branch, TXTP, GRVNO }))
      {
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
          I = Utils.getCursorINT(cursor, "SEQNO");
        }
      }

      return I;
    }
    catch (Exception ex)
    {
      Log.e("SQLDB", ex.getMessage());
      return I;
    }
  }

  /**
   * This method does not catch anything, so a null RECVTAXCODE, TAXINDICATOR or DISCTYPE throws to
   * the caller. Each discount row is saved by RECID.
   */
  public void CalcGRVDiscountLine(hubDB HUB_DB, STKGRVDETL D_STKGRVDETL, double dPower)
  {
    List<STKGRVDDISC> DL_STKGRVDDISC = null;
    double dTaxRate;
    String TaxCode;
    String TaxIndicator;

    double dLineSegValue;

    TaxCode = D_STKGRVDETL.RECVTAXCODE;
    // An empty line tax code falls back to entry 9 of the company parameters.
    if(TaxCode.isEmpty()) TaxCode = Utils.Number_Map_String(GENESIS.CO_Param, 9);

    dTaxRate = Utils.sld_GetVATRate(HUB_DB, TaxCode);

    DL_STKGRVDDISC = getSTKGRVDDISC(D_STKGRVDETL.CO, D_STKGRVDETL.Branch, D_STKGRVDETL.TXTP, D_STKGRVDETL.GRVNO, D_STKGRVDETL.STOCKCODE, D_STKGRVDETL.LINKCODE);


    // A dPower of 0 means the base is worked out from the line: price 115, qty 2 gives 230, and
    // with TAXINDICATOR "I" at TAXRATE 15 that is 230 / 1.15 = 200. Any other dPower is used as
    // the base as it is.
    if(dPower == 0.0)
    {
      dLineSegValue = Utils.sg_RoundTo((D_STKGRVDETL.RECVPRICE * D_STKGRVDETL.RECVQTY), D_STKGRVDETL.CostDecimal);
      if(D_STKGRVDETL.TAXINDICATOR.equalsIgnoreCase("I"))
        dLineSegValue = Utils.sg_RoundTo((dLineSegValue / ((D_STKGRVDETL.TAXRATE / 100) + 1)), D_STKGRVDETL.CostDecimal);
    }
    else
    {
      dLineSegValue = dPower;
    }

    for(STKGRVDDISC D_STKGRVDDISC : DL_STKGRVDDISC)
    {
      TaxIndicator = D_STKGRVDETL.TAXINDICATOR;

      // "P" is a percentage of the base: 10 on 200 gives 20.00. Other types are amounts, used as
      // they are when the line is "E" and otherwise converted to exclusive at dTaxRate.
      if(D_STKGRVDDISC.DISCTYPE.equalsIgnoreCase("P"))
      {
        // A DISCVALUE of zero or below leaves DiscountExcl as it was read from the table; VAT and
        // totals are then rebuilt from that stored value.
        if(D_STKGRVDDISC.DISCVALUE > 0)
          D_STKGRVDDISC.DiscountExcl = Utils.sg_RoundTo((D_STKGRVDDISC.DISCVALUE / 100) * dLineSegValue, 2);

      }
      else
      {
        if(D_STKGRVDDISC.DISCVALUE > 0)
          if(TaxIndicator.equalsIgnoreCase("E"))
            D_STKGRVDDISC.DiscountExcl = Utils.sg_RoundTo(D_STKGRVDDISC.DISCVALUE, 2);
          else
            D_STKGRVDDISC.DiscountExcl = Utils.sg_RoundTo(Utils.CalculateExcl(D_STKGRVDDISC.DISCVALUE, dTaxRate), 2);

      }

      // VAT is zero only for "N". Otherwise 20.00 at 15% gives 3.00, so DiscountIncl is 23.00 and
      // DISCOUNT holds the exclusive 20.00.
      D_STKGRVDDISC.DiscountVAT = 0;
      if(!TaxIndicator.equalsIgnoreCase("N"))
        D_STKGRVDDISC.DiscountVAT = Utils.sg_RoundTo(D_STKGRVDDISC.DiscountExcl * (dTaxRate / 100), 2);

      D_STKGRVDDISC.DiscountIncl = D_STKGRVDDISC.DiscountExcl + D_STKGRVDDISC.DiscountVAT;
      D_STKGRVDDISC.DISCOUNT = D_STKGRVDDISC.DiscountExcl;
      updateSTKGRVDDISC_ID(D_STKGRVDDISC);
    }
  }

  public int lastSTKGRVHDIS_SEQ(String CO, String Branch, String TXTP, String GRVNO)
  {
    int I = 0;
    try
    {
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        this.open();
      }

      // Same rule as lastSTKGRVDDIS_SEQ, applied to header discounts.
      String SQL = " SELECT MAX(SEQNO) AS 'SEQNO' FROM STKGRVHDISC  " +
              " WHERE " +
              "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?  ";


      try (Cursor cursor = database.rawQuery(SQL, new String[] { CO, Branch, TXTP, GRVNO }))
      {
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
          I = Utils.getCursorINT(cursor, "SEQNO");
        }
      }

      return I;
    }
    catch (Exception ex)
    {
      Log.e("SQLDB", ex.getMessage());
      return I;
    }
  }

  /**
   * Header discounts always use the company tax code and the header TAXINDICATOR. The base is
   * GRVTOTALEXCL rounded to 2 places when dPower is 0.
   */
  public void CalcGRVDiscountLines(hubDB HUB_DB, STKGRVHEAD D_STKGRVHEAD, double dPower)
  {
    List<STKGRVHDISC> DL_STKGRVHDISC = null;
    double dTaxRate;
    String TaxCode;
    String TaxIndicator;

    double dLineSegValue;

    TaxCode = Utils.Number_Map_String(GENESIS.CO_Param, 9);

    dTaxRate = Utils.sld_GetVATRate(HUB_DB, TaxCode);

    DL_STKGRVHDISC = getSTKGRVHDISC(D_STKGRVHEAD.CO, D_STKGRVHEAD.Branch, D_STKGRVHEAD.TXTP, D_STKGRVHEAD.GRVNO);
    if(dPower == 0.0)
      dLineSegValue = Utils.sg_RoundTo(D_STKGRVHEAD.GRVTOTALEXCL, 2);
    else
      dLineSegValue = dPower;

    if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
      this.open();
    }
    // Only an exception escaping the loop rolls back. updateSTKGRVHDISC_ID catches its own errors
    // and returns false, so a row that does not save leaves the transaction to commit.
    database.beginTransaction();
    try {
      for (STKGRVHDISC D_STKGRVHDISC : DL_STKGRVHDISC) {
        TaxIndicator = D_STKGRVHEAD.TAXINDICATOR;

        if (D_STKGRVHDISC.DISCTYPE.equalsIgnoreCase("P")) {
          if (D_STKGRVHDISC.DISCVALUE > 0)
            D_STKGRVHDISC.DiscountExcl = Utils.sg_RoundTo((D_STKGRVHDISC.DISCVALUE / 100) * dLineSegValue, 2);

        } else {
          if (D_STKGRVHDISC.DISCVALUE > 0)
            if (TaxIndicator.equalsIgnoreCase("E"))
              D_STKGRVHDISC.DiscountExcl = Utils.sg_RoundTo(D_STKGRVHDISC.DISCVALUE, 2);
            else
              D_STKGRVHDISC.DiscountExcl = Utils.sg_RoundTo(Utils.CalculateExcl(D_STKGRVHDISC.DISCVALUE, dTaxRate), 2);

        }

        D_STKGRVHDISC.DiscountVAT = 0;
        if (!TaxIndicator.equalsIgnoreCase("N"))
          D_STKGRVHDISC.DiscountVAT = Utils.sg_RoundTo(D_STKGRVHDISC.DiscountExcl * (dTaxRate / 100), 2);

        D_STKGRVHDISC.DiscountIncl = D_STKGRVHDISC.DiscountExcl + D_STKGRVHDISC.DiscountVAT;
        D_STKGRVHDISC.DISCOUNT = D_STKGRVHDISC.DiscountExcl;
        updateSTKGRVHDISC_ID(D_STKGRVHDISC);
      }

      database.setTransactionSuccessful();
    }finally {
      database.endTransaction();
    }
  }

  public void deletePURORDHDR(int NO)
  {
    try
    {
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        this.open();
      }
      // RECID is compared as quoted text. Any failure is logged and the call returns normally.
      database.delete("PURORDHDR", "RECID='" + NO + "'", null);
    }
    catch (Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("documentDB", "deletePURORDHDR failed" , ex);
    }
  }

  public void deletePURORDHDR_Days(String CO, String Branch, int daysToRetain)
  {
    String SQL = "";
    try
    {
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        this.open();
      }

      // Cutoff is now minus daysToRetain days; with 30, orders last sent to the server more than
      // 30 days ago are removed. A null date returns without deleting anything.
      Date ZDate = Utils.IncrementDay(new Date(), (daysToRetain * -1));
      if(ZDate == null)
        return;

      // Order numbers are gathered and the cursor is closed before any rows are deleted, so the
      // query never reads a table that is being changed.
      List<String> orderNumbers = new ArrayList<>();

      // Dates are compared as text, so the cutoff only works while GENESIS.DTO produces strings
      // that sort chronologically. Orders whose SERVER_UPDATE_DTO is null or empty are always
      // kept.
      try (Cursor cursor = database.query("PURORDHDR", new String[] { "ORDERNO" }, "CO=? AND BRANCH=? AND (SERVER_UPDATE_DTO IS NOT NULL AND SERVER_UPDATE_DTO != '') AND SERVER_UPDATE_DTO<?", new String[] { CO, Branch, GENESIS.DTO.format(ZDate) }, null, null, " RECID ASC"))
      {
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
          orderNumbers.add(Utils.getCursorString(cursor, "ORDERNO"));

          cursor.moveToNext();
        }
      }

      // Detail rows go before their header, inside one transaction across all orders.
      String[] SQLStatements = new String[] {
              "DELETE FROM PURORDDET WHERE CO=? AND BRANCH=? AND ORDERNO=?; ",
              "DELETE FROM PURORDHDR WHERE CO=? AND BRANCH=? AND  ORDERNO=?; "
      };

      database.beginTransaction();
      try
      {
        for (String ORDERNO : orderNumbers)
        {
          Object[] bindArgs = new Object[] { CO, Branch, ORDERNO };
          for (String s : SQLStatements)
          {
            SQL = s;
            // Each SQLException is caught per statement, so a failed detail delete still lets the
            // header delete run and the transaction still commits.
            try
            {
              database.execSQL(SQL, bindArgs);
            }
            catch (SQLException e)
            {
              e.fillInStackTrace();
              Log.e("documentDB", "deletePURORDHDR_Days failed" , e);
            }
          }
        }


        database.setTransactionSuccessful();
      }
      finally
      {
        database.endTransaction();
      }
    }
    catch (Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("documentDB", "deletePURORDHDR_Days failed" , ex);
    }
  }

}
