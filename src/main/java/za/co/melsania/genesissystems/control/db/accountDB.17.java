package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.VIPMember;

/**
 * Local data access for supplier transactions and VIP members. Every public method opens the
 * database itself when needed, catches its own errors, logs them and reports failure through its
 * return value rather than throwing.
 */
public class accountDB
{

  /**
   * Reopened by open() whenever it is null, closed or locked by the current thread.
   */
  private SQLiteDatabase database;


  //keep the transactions of the last days as they are and sum all older ones
  //into one credit and one debit line, then replace the stored transactions
  public void sumCRDTxans(String company, String branch, String account, int days)
  {
    List<CRDTxan> list = new ArrayList<>();
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      // Cutoff date, for example days = 30 on the 31st gives the 1st. Rows dated on or after it
      // are kept; older rows are folded into the summary lines.
      Date date = Utils.IncrementDay(new Date(), days * -1);
      //recent transactions
      String sql = "   SELECT '' AS [LINE],'' AS [OldTxan],0 AS [RECID],T0.[DocType],T0.[PaymentDate],T0.[ProductionDate],T0.[ReasonCode],T0.[CO],T0.[BRANCH],T0.[ACCOUNT],T0.[SUBACCOUNT],T0.[SOURCEBRANCH],T0.[TXNO],T0.[TRANDATE],T0.[TXTP],T0.[DOCNO],T0.[BASEDOCTYPE],T0.[BASEDOCNO],T0.[BASEDOCDATE],T0.[AP],T0.[GRVNO],T0.[GRVDATE],T0.[REFERENCE],T0.[DETAILS],T0.[AMOUNT],T0.[DRCR],T0.[VATAMOUNT],T0.[VATCODE],T0.[VATRATE],T0.[DISCOUNT],T0.[DISCVATRATE],T0.[DISCVATAMOUNT],T0.[TERMCODE],T0.[PAYMENTDUE],T0.[PAYMENTMETHOD],T0.[PAYMENTREF],T0.[DCURR],T0.[D030],T0.[D060],T0.[D090],T0.[D120],T0.[D150],T0.[D180],T0.[DOVER],T0.[BALANCE],T0.[PAIDAMOUNT],T0.[PAYMENTSTATUS],T0.[PREVIOUSPOST],T0.[GLTRACE],T0.[TARGETDOCTYPE],T0.[TARGETDOCNO],T0.[DTODATE],T0.[DTOTIME],T0.[DTOUSER],T0.[DTOMACID],T0.[NOTEPAD],T0.[REBATECODE],T0.[REBATEPERC],T0.[CLAIMCODE],T0.[OTHERINCOME],T0.[ORIGPAYDATE],T0.[RECONNO],T0.[REBATENO],T0.[TALLYCLAIM],T0.[PAYMENTBANK],T0.[POSTINGDATE],T0.[LINKACCOUNT],T0.[ALLOCNO]  FROM [CRDTxan] T0   WHERE  T0.[TranDate]>="
          + Utils.QuotedStr(GENESIS.dateFormat.format(date)) + " ";
      sql += " AND T0.[CO]=" + Utils.QuotedStr(company) + " AND T0.[BRANCH]=" + Utils.QuotedStr(branch)
          + " AND T0.[Account]=" + Utils.QuotedStr(account) + " ";
      sql += " ";
      // UNION ALL matches columns by position, not name. All three selects must list the same
      // number of columns in the same order. The bare 'C' and 'D' literals land in DRCR only
      // because of where they sit.
      sql += " UNION ALL ";
      //older credits summed into one line
      sql += " SELECT 'CREDIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],'' AS [DocType],'' AS [PaymentDate],'' AS [ProductionDate],'' AS [ReasonCode],T0.[CO],T0.[BRANCH],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH],'' AS [TXNO],"
          + Utils.QuotedStr(GENESIS.dateFormat.format(date))
          + " AS [TRANDATE],'' AS [TXTP],'' AS [DOCNO],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],MAX(T0.[AP]) AS [AP],'' AS [GRVNO],MAX(T0.[GRVDATE]) AS [GRVDATE],'' AS [REFERENCE],'OLD CREDIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'C',SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],'' AS [VATCODE],MAX(T0.[VATRATE]) AS [VATRATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],CASE WHEN SUM(T0.[DISCOUNT])<>0 THEN SUM(T0.[DISCVATAMOUNT])/NULLIF(SUM(T0.[DISCOUNT]),0)*100 ELSE MAX(T0.[DISCVATRATE]) END AS [DISCVATRATE],SUM(T0.[DISCVATAMOUNT]) AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [NOTEPAD],'' AS [REBATECODE],'' AS [REBATEPERC],'' AS [CLAIMCODE],'' AS [OTHERINCOME],'' AS [ORIGPAYDATE],'' AS [RECONNO],'' AS [REBATENO],'' AS [TALLYCLAIM],'' AS [PAYMENTBANK],'' AS [POSTINGDATE],'' AS [LINKACCOUNT],'' AS [ALLOCNO] ";
      sql += " FROM [CRDTxan] T0 ";
      sql += " WHERE T0.[DRCR]='C'  AND T0.[TranDate]<"
          + Utils.QuotedStr(GENESIS.dateFormat.format(date)) + " ";
      sql += " AND T0.[CO]=" + Utils.QuotedStr(company) + " AND T0.[BRANCH]=" + Utils.QuotedStr(branch)
          + " AND T0.[Account]=" + Utils.QuotedStr(account) + " ";
      // With GROUP BY and no matching rows, this part returns no row at all, not a zero line. So
      // with no old credits there is no CREDIT line.
      sql += " GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT]";
      sql += " UNION ALL ";
      //older debits summed into one line
      sql += "SELECT 'DEBIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],'' AS [DocType],'' AS [PaymentDate],'' AS [ProductionDate],'' AS [ReasonCode],T0.[CO],T0.[BRANCH],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH],'' AS [TXNO],"
          + Utils.QuotedStr(GENESIS.dateFormat.format(date))
          + " AS [TRANDATE],'' AS [TXTP],'' AS [DOCNO],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],MAX(T0.[AP]) AS [AP],'' AS [GRVNO],MAX(T0.[GRVDATE]) AS [GRVDATE],'' AS [REFERENCE],'OLD DEBIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'D',SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],'' AS [VATCODE],MAX(T0.[VATRATE]) AS [VATRATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],CASE WHEN SUM(T0.[DISCOUNT])<>0 THEN SUM(T0.[DISCVATAMOUNT])/NULLIF(SUM(T0.[DISCOUNT]),0)*100 ELSE MAX(T0.[DISCVATRATE]) END AS [DISCVATRATE],SUM(T0.[DISCVATAMOUNT]) AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [NOTEPAD],'' AS [REBATECODE],'' AS [REBATEPERC],'' AS [CLAIMCODE],'' AS [OTHERINCOME],'' AS [ORIGPAYDATE],'' AS [RECONNO],'' AS [REBATENO],'' AS [TALLYCLAIM],'' AS [PAYMENTBANK],'' AS [POSTINGDATE],'' AS [LINKACCOUNT],'' AS [ALLOCNO] ";
      sql += " FROM [CRDTxan] T0  ";
      sql += " WHERE T0.[DRCR]='D' AND  T0.[TranDate]<"
          + Utils.QuotedStr(GENESIS.dateFormat.format(date)) + " ";
      sql += " AND T0.[CO]=" + Utils.QuotedStr(company) + " AND T0.[BRANCH]=" + Utils.QuotedStr(branch)
          + " AND T0.[Account]=" + Utils.QuotedStr(account) + " ";
      // Same rule as the credit part: no old debits means no DEBIT line.
      sql += " GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT] ";
      //read the summed transactions
      try(Cursor cursor = database.rawQuery(sql, null))
      {
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
          String line = Utils.getCursorString(cursor, "LINE");
          CRDTxan txan = cursorToCRDTxan(cursor);
          // Recent rows carry an empty LINE and are marked "N". The CREDIT and DEBIT summary rows
          // are marked "Y".
          txan.OldTxan = line.isEmpty() ? "N" : "Y";
          list.add(txan);
          cursor.moveToNext();
        }
      }
      //replace the stored transactions
      if(!list.isEmpty())
      {
        deleteCRDTxan(company, branch);
        createCRDTxan(list);
      }
    }
    catch(Throwable ex)
    {
      Log.e("SQL LITE ER", "[sumSTKTxan]::" + ex.getMessage());
      ex.fillInStackTrace();
    }
  }

  /**
   * Removes every VIP member row for every company.
   */
  public void deleteVIPMember()
  {
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      //delete all
      database.delete("VIPMember", null, null);
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "deleteVIPMember failed", ex);
    }
  }

  /**
   * Removes the row with this RECID. RECID is compared against the number written as quoted text.
   */
  public void deleteVIPMember(int recID)
  {
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      //delete specific
      database.delete("VIPMember", "RECID='"+recID+"'", null);
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "deleteVIPMember failed", ex);
    }
  }

  @SuppressWarnings("UnusedReturnValue")
  public boolean deleteVIPMember(String Company, int VIPNo)
  {
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      //delete specific
      database.delete("VIPMember", "CO=? AND VIPNo=?", new String[]{String.valueOf(Company), String.valueOf(VIPNo)});
      return true;
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "deleteVIPMember failed", ex);
    }
    return false;
  }

  /**
   * True when at least one row has this company and VIP number. A caught error also returns false,
   * so false does not prove the number is free.
   */
  public boolean checkVIPMemberNo(String company, int vipNo)
  {
    boolean found = false;
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      //check specific member exists
      try(Cursor cursor = database.query("VIPMember", new String[]{"RECID"},
          "CO=? AND VIPNo=?", new String[]{String.valueOf(company), String.valueOf(vipNo)}, null, null, null))
      {
        if(cursor.moveToFirst())
        {
          found = true;
        }
      }
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "checkVIPMemberNo failed", ex);
    }
    return found;
  }

  /**
   * True when another member of the company already uses this cell number.
   */
  public boolean checkVIPMemberCellNo(String company, String cellNo, int vipNo)
  {
    boolean found = false;
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      //check cell number used by another member
      try(Cursor cursor = database.query("VIPMember", new String[]{"RECID"},
          "CO=? AND CellNo=? AND VIPNo<>?", new String[]{String.valueOf(company), String.valueOf(cellNo), String.valueOf(vipNo)}, null, null, null))
      {
        if(cursor.moveToFirst())
        {
          found = true;
        }
      }
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "checkVIPMemberCellNo failed", ex);
    }
    return found;
  }

  /**
   * Returns false for a null member as well as for a missing one.
   */
  public boolean checkVIPMember(VIPMember vipMember)
  {
    boolean found = false;
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      if(vipMember != null)
      {
        //check specific member exists
        try(Cursor cursor = database.query("VIPMember", new String[]{"RECID"},
            "CO=? AND VIPNo=?", new String[]{String.valueOf(vipMember.CO), String.valueOf(vipMember.VIPNo)}, null, null, null))
        {
          if(cursor.moveToFirst())
          {
            found = true;
          }
        }
      }
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "checkVIPMember failed", ex);
    }
    return found;
  }

  /**
   * Returns false for a null member, on a failed insert, or on a caught error. RECID is not set
   * here and is left to the table.
   */
  public boolean createVIPMember(VIPMember vipMember)
  {
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      //check if not null then insert
      if(vipMember != null)
      {
        ContentValues values = new ContentValues();
        values.put("CO", vipMember.CO);
        values.put("VIPNo", vipMember.VIPNo);
        values.put("SourceBranch", vipMember.SourceBranch);
        values.put("VIPCardNo", vipMember.VIPCardNo);
        values.put("Name", vipMember.Name);
        values.put("Title", vipMember.Title);
        values.put("Address1", vipMember.Address1);
        values.put("Address2", vipMember.Address2);
        values.put("Address3", vipMember.Address3);
        values.put("Address4", vipMember.Address4);
        values.put("PostCode", vipMember.PostCode);
        values.put("CellNo", vipMember.CellNo);
        values.put("Telephone", vipMember.Telephone);
        values.put("EMail", vipMember.EMail);
        values.put("DateJoined", vipMember.DateJoined);
        values.put("BirthDate", vipMember.BirthDate);
        values.put("IDNo", vipMember.IDNo);
        values.put("Gender", vipMember.Gender);
        values.put("Status", vipMember.Status);
        values.put("VIPCatCode", vipMember.VIPCatCode);
        values.put("VIPPackCode", vipMember.VIPPackCode);
        values.put("VIPGradeCode", vipMember.VIPGradeCode);
        values.put("DEBAccount", vipMember.DEBAccount);
        values.put("DTODate", vipMember.DTODate);
        values.put("DTOTime", vipMember.DTOTime);
        values.put("DTOUser", vipMember.DTOUser);
        values.put("DTOMacID", vipMember.DTOMacID);
        values.put("VendorCardNo", vipMember.VendorCardNo);
        values.put("Area", vipMember.Area);
        values.put("Suburb", vipMember.Suburb);
        values.put("MemberPswd", vipMember.MemberPswd);
        //insert
        if(database.insert("VIPMember", null, values) > 0)
        {
          return true;
        }
      }
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "createVIPMember failed", ex);
    }
    return false;
  }


  /**
   * Inserts the member when no row matches its company and VIP number; otherwise overwrites every
   * listed column of that row.
   */
  public boolean updateVIPMember(VIPMember VIPMember)
  {
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      //check if not null then update, or insert when missing
      if(VIPMember != null)
      {
        // checkVIPMember also reports false on a caught error. In that case this falls through to
        // an insert.
        if(!checkVIPMember(VIPMember))
        {
          return createVIPMember(VIPMember);
        }

        ContentValues values = new ContentValues();
        values.put("CO", VIPMember.CO);
        values.put("VIPNo", VIPMember.VIPNo);
        values.put("SourceBranch", VIPMember.SourceBranch);
        values.put("VIPCardNo", VIPMember.VIPCardNo);
        values.put("Name", VIPMember.Name);
        values.put("Title", VIPMember.Title);
        values.put("Address1", VIPMember.Address1);
        values.put("Address2", VIPMember.Address2);
        values.put("Address3", VIPMember.Address3);
        values.put("Address4", VIPMember.Address4);
        values.put("PostCode", VIPMember.PostCode);
        values.put("CellNo", VIPMember.CellNo);
        values.put("Telephone", VIPMember.Telephone);
        values.put("EMail", VIPMember.EMail);
        values.put("DateJoined", VIPMember.DateJoined);
        values.put("BirthDate", VIPMember.BirthDate);
        values.put("IDNo", VIPMember.IDNo);
        values.put("Gender", VIPMember.Gender);
        values.put("Status", VIPMember.Status);
        values.put("VIPCatCode", VIPMember.VIPCatCode);
        values.put("VIPPackCode", VIPMember.VIPPackCode);
        values.put("VIPGradeCode", VIPMember.VIPGradeCode);
        values.put("DEBAccount", VIPMember.DEBAccount);
        values.put("DTODate", VIPMember.DTODate);
        values.put("DTOTime", VIPMember.DTOTime);
        values.put("DTOUser", VIPMember.DTOUser);
        values.put("DTOMacID", VIPMember.DTOMacID);
        values.put("VendorCardNo", VIPMember.VendorCardNo);
        values.put("Area", VIPMember.Area);
        values.put("Suburb", VIPMember.Suburb);
        values.put("MemberPswd", VIPMember.MemberPswd);
        //where statement
        String whereStatement;
        whereStatement = "CO=? AND VIPNo=?";
        //update
        if(database.update("VIPMember", values, whereStatement, new String[]{String.valueOf(VIPMember.CO), String.valueOf(VIPMember.VIPNo)}) > 0)
        {
          return true;
        }
      }
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "updateVIPMember failed", ex);
    }
    return false;
  }

}
