package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CRDBalance;

public class accountDB {
 
    private SQLiteDatabase database;
    private static accountDB instance = null;
    
    public boolean updateCRDBalance(CRDBalance oCRDBalance){
        
        boolean ret = false;
        
        try {
            
            
            if (this.database != null) 
            {
                // Opens the handle when it is closed or when this thread holds the database lock.
                // A null handle is always opened first. The other methods repeat this check.
                if (this.database.isOpen() == false || this.database.isDbLockedByCurrentThread()) {
                        this.open();
                }
            }
            else
            {
                        this.open();
            }
            
            // The handle is opened even for a null argument, which returns false without writing.
            if (oCRDBalance == null)
               return false;
            
            // When no row exists, the result comes from the insert instead of the update.
            if (!checkCRDBalance(oCRDBalance))
               return createCRDBalance(oCRDBalance);
            
            ContentValues args = new ContentValues();
                   
            args.put("CO", oCRDBalance.CO);
            args.put("BRANCH", oCRDBalance.Branch);
            args.put("Account", oCRDBalance.Account);
            
            args.put("DELIVERYBALANCE", oCRDBalance.DELIVERYBALANCE);
            args.put("DTODate", oCRDBalance.DTODate);
            args.put("DTOTime", oCRDBalance.DTOTime);
            args.put("DTOUser", oCRDBalance.DTOUser);
            args.put("DTOMacID", oCRDBalance.DTOMacID);
            
            args.put("AP", oCRDBalance.AP);
            
            args.put("DCurr", oCRDBalance.DCurr);
            args.put("D030", oCRDBalance.D030);
            args.put("D060", oCRDBalance.D060);
            args.put("D090", oCRDBalance.D090);
            args.put("D120", oCRDBalance.D120);
            args.put("D150", oCRDBalance.D150);
            args.put("D180", oCRDBalance.D180);
            args.put("Dover", oCRDBalance.DOver);
            args.put("PDC", oCRDBalance.PDC);
            args.put("BCurr", oCRDBalance.BCurr);
            args.put("B030", oCRDBalance.B030);
            args.put("B060", oCRDBalance.B060);
            args.put("B090", oCRDBalance.B090);
            args.put("B120", oCRDBalance.B120);
            args.put("B150", oCRDBalance.B150);
            args.put("B180", oCRDBalance.B180);
            args.put("Bover", oCRDBalance.BOver);

            // Rows match on CO, Account and AP only. Branch is written but plays no part in the
            // match.
            if (this.database.update("CRDBalance", args, "CO=? AND Account=? AND AP=?",
                    new String[]{oCRDBalance.CO, oCRDBalance.Account, String.valueOf(oCRDBalance.AP)}) > 0) {
               ret = true; 
            }
            
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(
                 "accountDB",
                 "updateCRDBalance failed", e);
        }
        
        
        return ret;
    }
 
    /**
     * The object is returned even if a read fails partway. Fields read before the failure are set
     * and the rest keep their defaults.
     */
    private CRDBalance cursorToCRDBalance(Cursor cursor) {
        CRDBalance oCRDBalance = new CRDBalance();        
        
        try {
            
            oCRDBalance.recID = Utils.getCursorINT(cursor, "RECID");
            
            oCRDBalance.CO = Utils.getCursorString(cursor, "CO");
            oCRDBalance.Branch = Utils.getCursorString(cursor, "BRANCH");
            oCRDBalance.Account = Utils.getCursorString(cursor, "Account");

            oCRDBalance.DTODate = Utils.getCursorString(cursor, "DTODate");
            oCRDBalance.DTOTime = Utils.getCursorString(cursor, "DTOTime");
            oCRDBalance.DTOUser = Utils.getCursorString(cursor, "DTOUser");
            oCRDBalance.DTOMacID  = Utils.getCursorString(cursor, "DTOMacID");
            oCRDBalance.AP  = Utils.getCursorINT(cursor, "AP");
            
            oCRDBalance.DCurr = Utils.getCursorDouble(cursor, "DCurr");
            oCRDBalance.DOver = Utils.getCursorDouble(cursor, "Dover");
            oCRDBalance.PDC = Utils.getCursorDouble(cursor, "PDC");
            oCRDBalance.D030 = Utils.getCursorDouble(cursor, "D030");
            oCRDBalance.D060 = Utils.getCursorDouble(cursor, "D060");
            oCRDBalance.D090 = Utils.getCursorDouble(cursor, "D090");
            oCRDBalance.D120 = Utils.getCursorDouble(cursor, "D120");
            oCRDBalance.D150 = Utils.getCursorDouble(cursor, "D150");
            oCRDBalance.D180 = Utils.getCursorDouble(cursor, "D180");
            
            oCRDBalance.BCurr = Utils.getCursorDouble(cursor, "BCurr");
            oCRDBalance.BOver = Utils.getCursorDouble(cursor, "Bover");
            oCRDBalance.B030 = Utils.getCursorDouble(cursor, "B030");
            oCRDBalance.B060 = Utils.getCursorDouble(cursor, "B060");
            oCRDBalance.B090 = Utils.getCursorDouble(cursor, "B090");
            oCRDBalance.B120 = Utils.getCursorDouble(cursor, "B120");
            oCRDBalance.B150 = Utils.getCursorDouble(cursor, "B150");
            oCRDBalance.B180= Utils.getCursorDouble(cursor, "B180");
            
            oCRDBalance.DELIVERYBALANCE = Utils.getCursorDouble(cursor, "DELIVERYBALANCE");
            
        } catch (Exception e) 
        {
            e.fillInStackTrace();
            Log.e(
                    "accountDB",
                    "cursorToCRDBalance failed", e);
        }
        
        return oCRDBalance;
    }
    
    
    
    public CRDBalance getCRDBalance(String CO,String Branch,String Account, int AP)
    {


        CRDBalance ret = null;
        
        try {
            
            String sql = "";
            
            if (this.database != null) 
            {
                if (this.database.isOpen() == false || this.database.isDbLockedByCurrentThread()) {
                        this.open();
                }
            }
            else
            {
                        this.open();
            }
            
            String sTABLE_NAME = "CRDBalance";
            
            
            sql = " SELECT" +
         
            " T0.*" +
            

            "  FROM " + sTABLE_NAME + " T0 ";   
                 
          

        sql += " WHERE "; 
        
        sql += " T0.CO=" + Utils.QuotedStr(CO);
        sql += " AND T0.BRANCH=" + Utils.QuotedStr(Branch);
        sql += "   AND  T0.Account=" + Utils.QuotedStr(Account);
      
        sql += " AND  T0.AP=" + Utils.QuotedStr(AP);

        sql += "  ";

        sql += " ORDER BY T0.Account ASC";
        
        sql += " ," + "T0.AP ASC";

        Cursor cursor = this.database.rawQuery(sql, null);

        try {
            
        
            // Only the first matching row is used. Any others are ignored.
            cursor.moveToFirst();
            if (cursor.isAfterLast() == false) {
               ret  = cursorToCRDBalance(cursor);
               cursor.moveToNext();
            }
            
        } finally {
            // Make sure to close the cursor
            cursor.close();
        }


        } catch (Exception e) {
            
            Log.e("SQL LITE ER", "[getCRDBalance]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        } 
        

      
        return ret;
    }
    
    
     public CRDBalance GenerateCRDBalance(String CO, String Branch, String Account, int AP) {

        CRDBalance oCRD = new CRDBalance();

        try {

            double Debits = 0;
            double Credits = 0;
            double whicheaver = 0;

            int AP0 = AP;
            int AP030 = 0;
            int AP060 = 0;
            int AP090 = 0;
            int AP120 = 0;
            int AP150 = 0;
            int AP180 = 0;

            int SEQ = 0;
            int SEQT = 0;

            SimpleDateFormat apFormat = new SimpleDateFormat("yyyyMMdd");

            try {
                // AP plus "01" is read as the first day of that period's month. SimpleDateFormat
                // is lenient by default, so an out-of-range month rolls over instead of throwing.
                Date accountingDate = apFormat.parse(AP + "01");

                if (accountingDate != null) {

                    // The requested period and the six periods before it
                    for (int i = 0; i < 7; i++) {

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(accountingDate);
                        // Calendar.add steps back across the year boundary when the month goes
                        // below January.
                        cal.add(Calendar.MONTH, (i * -1));
                        int _AP = Utils.String2Int(GENESIS.APFormat.format(cal.getTime()));

                        if (i == 0) {
                            AP0 = _AP;
                        } else if (i == 1) {
                            AP030 = _AP;
                        } else if (i == 2) {
                            AP060 = _AP;
                        } else if (i == 3) {
                            AP090 = _AP;
                        } else if (i == 4) {
                            AP120 = _AP;
                        } else if (i == 5) {
                            AP150 = _AP;
                        } else {
                            AP180 = _AP;
                        }

                    }
                }
            } catch (ParseException e) {
                e.fillInStackTrace();
                Log.e("accountDB", "GenerateCRDBalance failed", e);
            }

            if (this.database != null) {
                if (this.database.isOpen() == false || this.database.isDbLockedByCurrentThread()) {
                    this.open();
                }
            } else {
                this.open();
            }

            String sTABLE_NAME = "CRDTxan";
            String sql = "";

            sql = "SELECT" +
                    " T0.Account," +
                    " T0.AP, " +
                    " ROUND(SUM(CASE WHEN T0.DrCr=" + Utils.QuotedStr("D") + " THEN T0.Amount ELSE 0 END),3) AS 'Debits', ";
            // Credits are the negated sum of every non-'D' amount, so positive credit amounts
            // yield a negative total. Both columns are rounded to 3 decimals.
            sql += " ROUND(SUM(CASE WHEN T0.DrCr=" + Utils.QuotedStr("D") + " THEN 0 ELSE T0.Amount*-1 END),3) AS Credits ";

            sql += " FROM " + sTABLE_NAME + " T0  ";

            sql += " WHERE ";

            sql += " T0.CO=" + Utils.QuotedStr(CO);
            sql += " AND T0.BRANCH=" + Utils.QuotedStr(Branch);
            sql += "   AND  T0.Account=" + Utils.QuotedStr(Account);

            // Periods after AP are left out, so later activity never reaches these buckets.
            sql += "   AND  T0.AP<=" + Utils.QuotedStr(AP);

            sql += "  ";

            sql += " GROUP BY T0.Account," + "T0.AP ";
            sql += " ORDER BY " + "T0.AP ";

            int colAP1 = 0;
            int colSEQ = 1;
            int colDebits = 2;
            int colCredits = 3;

            Object[][] oTable;
            double dCurrBal = 0.0;
            double dSumCredits = 0.0;

            try (Cursor cursor = this.database.rawQuery(sql, null)) {
                cursor.moveToFirst();

                // One table row per grouped period, holding AP, SEQ, debits and credits. An empty
                // result gives a zero-length table: both loops are skipped and every debit bucket
                // stays 0.
                oTable = (Object[][]) Array.newInstance(Object.class, new int[]{cursor.getCount(), 4});

                int Row = 0;

                // SEQ counts periods that have transaction rows, not calendar months. A month with
                // no rows takes no bucket, so the D buckets follow row order while the B buckets
                // use the month values computed above.
                while (cursor.isAfterLast() == false) {

                    int opAP = Utils.getCursorINT(cursor, "AP");
                    Debits = Utils.getCursorDouble(cursor, "Debits");
                    Credits = Utils.getCursorDouble(cursor, "Credits");

                    if (oTable[Row][colAP1] != null) {
                        SEQ = (Integer) oTable[Row][colAP1];
                    } else {
                        SEQ = opAP;
                    }


                    if (SEQ == opAP) {

                        oTable[Row][colAP1] = opAP;
                        oTable[Row][colSEQ] = 0;
                        oTable[Row][colDebits] = Debits;
                        oTable[Row][colCredits] = Credits;
                        // This is the total credit across every period up to AP. It is not kept
                        // per bucket, because the offset below spreads it.
                        dSumCredits += Credits;

                    }

                    Row++;
                    cursor.moveToNext();
                }
            }

            SEQT = 1;

            // Number the periods from the newest (1) back, everything from 8 on is "over"
            for (int i = oTable.length - 1; i >= 0; i--) {
                oTable[i][colSEQ] = SEQT;
                SEQT++;
                if (SEQT > 8) {
                    SEQT = 8;
                }
            }

            double sumDCurr = 0;
            double sumD030 = 0;
            double sumD060 = 0;
            double sumD090 = 0;
            double sumD120 = 0;
            double sumD150 = 0;
            double sumD180 = 0;
            double sumDOver = 0;

            for (int i = oTable.length - 1; i >= 0; i--) {

                SEQ = (Integer) oTable[i][colSEQ];
                whicheaver = (Double) oTable[i][colDebits];
                // SEQ 1 to 7 each occur at most once, so those buckets are assigned. Only SEQ 8
                // rows are added together.
                if (SEQ == 1) {
                    sumDCurr = whicheaver;
                }

                if (SEQ == 2) {
                    sumD030 = whicheaver;
                }
                if (SEQ == 3) {
                    sumD060 = whicheaver;
                }
                if (SEQ == 4) {
                    sumD090 = whicheaver;
                }
                if (SEQ == 5) {
                    sumD120 = whicheaver;
                }
                if (SEQ == 6) {
                    sumD150 = whicheaver;
                }
                if (SEQ == 7) {
                    sumD180 = whicheaver;
                }
                if (SEQ >= 8) {
                    sumDOver += whicheaver;
                }

            }

            // Set the summed credits off against the debits, oldest period first
            double ret = dSumCredits;

            // Credits come out negative, so the running credit is applied to each bucket in turn.
            // A bucket that goes negative passes its shortfall on and is floored at 0; a bucket
            // that stays non-negative absorbs it all. For example, with credits of -150, DOver 100
            // and D180 80: DOver ends at 0 and passes -50 on, D180 ends at 30, and every later
            // bucket gets 0.
            sumDOver = sumDOver + ret;
            if (sumDOver < 0) ret = sumDOver;
            if (sumDOver >= 0) ret = 0;
            if (sumDOver < 0) sumDOver = 0;


            sumD180 = sumD180 + ret;
            if (sumD180 < 0) ret = sumD180;
            if (sumD180 >= 0) ret = 0;
            if (sumD180 < 0) sumD180 = 0;

            sumD150 = sumD150 + ret;
            if (sumD150 < 0) ret = sumD150;
            if (sumD150 >= 0) ret = 0;
            if (sumD150 < 0) sumD150 = 0;


            sumD120 = sumD120 + ret;
            if (sumD120 < 0) ret = sumD120;
            if (sumD120 >= 0) ret = 0;
            if (sumD120 < 0) sumD120 = 0;


            sumD090 = sumD090 + ret;
            if (sumD090 < 0) ret = sumD090;
            if (sumD090 >= 0) ret = 0;
            if (sumD090 < 0) sumD090 = 0;

            sumD060 = sumD060 + ret;
            if (sumD060 < 0) ret = sumD060;
            if (sumD060 >= 0) ret = 0;
            if (sumD060 < 0) sumD060 = 0;

            sumD030 = sumD030 + ret;
            if (sumD030 < 0) ret = sumD030;
            if (sumD030 >= 0) ret = 0;
            if (sumD030 < 0) sumD030 = 0;

            // Credit not absorbed by the older periods stays on the current balance
            sumDCurr = sumDCurr + ret;
            if (sumDCurr < 0) ret = sumDCurr;
            if (sumDCurr >= 0) {
                ret = 0;
                dCurrBal = sumDCurr;
            }
            // Both branches leave dCurrBal equal to sumDCurr. DCurr is the only debit bucket that
            // can end negative, and it holds any credit the older buckets could not absorb.
            dCurrBal = dCurrBal + ret;

            double sumBCurr = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP0, "N");
            double sumB030 = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP030, "N");
            double sumB060 = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP060, "N");
            double sumB090 = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP090, "N");
            double sumB120 = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP120, "N");
            double sumB150 = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP150, "N");
            double sumB180 = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP180, "N");
            // "Y" selects every period strictly before AP180, that is, everything older than the
            // seventh period.
            double sumBOver = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP180, "Y");

            oCRD.CO = CO;
            oCRD.Branch = Branch;
            oCRD.Account = Account;
            oCRD.AP = AP;
            oCRD.DCurr = dCurrBal;
            oCRD.DOver = sumDOver;
            oCRD.D030 = sumD030;
            oCRD.D060 = sumD060;
            oCRD.D090 = sumD090;
            oCRD.D120 = sumD120;
            oCRD.D150 = sumD150;
            oCRD.D180 = sumD180;
            oCRD.BCurr = sumBCurr;
            oCRD.BOver = sumBOver;
            oCRD.B030 = sumB030;
            oCRD.B060 = sumB060;
            oCRD.B090 = sumB090;
            oCRD.B120 = sumB120;
            oCRD.B150 = sumB150;
            oCRD.B180 = sumB180;


            Date oCurrentDate = new Date(System.currentTimeMillis());
            oCRD.DTODate = GENESIS.dateFormat.format(oCurrentDate);
            oCRD.DTOTime = GENESIS.timeFormat.format(oCurrentDate);

            oCRD.DTOUser = GENESIS.CURRENT_USERCODE;
            oCRD.DTOMacID = GENESIS.DEVICE_ID;

            // When no row exists, updateCRDBalance creates one, so the stored row always tracks
            // this result.
            updateCRDBalance(oCRD);


            // The offset only moves amounts between buckets. This total therefore equals all
            // debits plus all credits up to AP, as rounded by the query.
            double dBaltot =  oCRD.DCurr + oCRD.D030 + oCRD.D060 + oCRD.D090 + oCRD.D120 + oCRD.D150 + oCRD.D180 + oCRD.DOver;

            ContentValues values = new ContentValues();
            values.put("Balance", dBaltot);

            // The update result is not checked. If there is no matching CRDMaster row, nothing is
            // written and the method still returns oCRD.
            this.database.update("CRDMaster", values, "CO=? AND BRANCH=? AND Account=?", new String[]{CO, Branch, Account});

            return oCRD;

        } catch (Exception e) {

            Log.e("SQL LITE ER", "[GenerateCRDBalance]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }


        // Returned on any failure, even if the balance row was already written above.
        return null;

    }



    public double GetOpeningCRDBalance(String CO, String Branch, String Account, int AP)
    {


        double ret = 0.0;
        
        try {
            
            String sql = "";
            
            if (this.database != null) 
            {
                if (this.database.isOpen() == false || this.database.isDbLockedByCurrentThread()) {
                        this.open();
                }
            }
            else
            {
                        this.open();
            }
            
            String sTABLE_NAME = "CRDTxan";
          
        sql = " SELECT";
        
        // This covers periods strictly before AP, giving the balance brought forward into AP.
        // Debits count positive and other entries negative.
        sql += " SUM(CASE WHEN T0.[DrCr]='D' THEN T0.[Amount] ELSE T0.[Amount]*-1 END) AS 'TOT' ";
        
        
        sql += "  FROM " + sTABLE_NAME + " T0 ";
       
        
        sql += " WHERE ";
          
         sql += " T0.CO=" + Utils.QuotedStr(CO);
         sql += " AND T0.BRANCH=" + Utils.QuotedStr(Branch);
        sql += "   AND  T0.Account=" + Utils.QuotedStr(Account);
      
         sql += "   AND  T0.AP<" + Utils.QuotedStr(AP);

        sql += "  ";

        Cursor cursor = this.database.rawQuery(sql, null);

        try {
            
        
            cursor.moveToFirst();
            if (cursor.isAfterLast() == false) {
               
                ret = Utils.getCursorDouble(cursor, "TOT");
                
            }
            
        } finally {
            // Make sure to close the cursor
            cursor.close();
        }


        } catch (Exception e) {
            
            Log.e("SQL LITE ER", "[GetOpeningCRDBalance]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        } 
        

      
        return ret;
    }
    
    
    
    public double CRD_Calc_Balance(String CO, String Branch, String Account, int AP)
    {


        double ret = 0.0;
        
        try {
            
            String sql = "";
            
            if (this.database != null) 
            {
                if (this.database.isOpen() == false || this.database.isDbLockedByCurrentThread()) {
                        this.open();
                }
            }
            else
            {
                        this.open();
            }
            
            String sTABLE_NAME = "CRDTxan";
          
        sql = " SELECT";
        
        // Same sum as the opening balance, but AP itself is included.
        sql += " SUM(CASE WHEN T0.[DrCr]='D' THEN T0.[Amount] ELSE T0.[Amount]*-1 END) AS 'TOT' ";
        
        
        sql += "  FROM " + sTABLE_NAME + " T0 ";
       
        
        sql += " WHERE ";
          
         sql += " T0.CO=" + Utils.QuotedStr(CO);
         sql += " AND T0.BRANCH=" + Utils.QuotedStr(Branch);
        sql += "   AND  T0.Account=" + Utils.QuotedStr(Account);
      
         sql += "   AND  T0.AP<=" + Utils.QuotedStr(AP);

        sql += "  ";

        Cursor cursor = this.database.rawQuery(sql, null);

        try {
            
        
            cursor.moveToFirst();
            if (cursor.isAfterLast() == false) {
               
                ret = Utils.getCursorDouble(cursor, "TOT");
                
            }
            
        } finally {
            // Make sure to close the cursor
            cursor.close();
        }


        } catch (Exception e) {
            
            Log.e("SQL LITE ER", "[CRD_Calc_Balance]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        } 
        

      
        return ret;
    }



    
    /**
     * This method does not check or reopen the handle, so database must already be open. It sums
     * the Balance column, not Amount.
     */
    public double dbal_Calc_CRDBalance_By_Period(String CO,String Branch,String Account, int AP,String ThisMonth)
    {


        double ret = 0.0;
        
        try {
            
            String sql = "";
       
            String sTABLE_NAME = "CRDTxan";
          
        sql = " SELECT";
        
        sql += " SUM(CASE WHEN T0.[DrCr]='D' THEN T0.[Balance] ELSE T0.[Balance]*-1 END) AS 'TOT' ";
        
        sql += "  FROM " + sTABLE_NAME + " T0 ";
       
        
        sql += " WHERE ";
          
         sql += " T0.CO=" + Utils.QuotedStr(CO);
         sql += " AND T0.BRANCH=" + Utils.QuotedStr(Branch);
        sql += "   AND  T0.Account=" + Utils.QuotedStr(Account);

        sql += "  ";
        
        // "N": only the given period, otherwise every period before it
        if (ThisMonth.equalsIgnoreCase("N")) 
        {
            sql += " AND AP = ";
        }
        else
        {
            sql += " AND AP < ";
        }
        sql += Utils.QuotedStr(AP);

        Cursor cursor = database.rawQuery(sql, null);

        try {
            
        
            cursor.moveToFirst();
            if (cursor.isAfterLast() == false) {
               
                ret = Utils.getCursorDouble(cursor, "TOT");
                
            }
            
        } finally {
            // Make sure to close the cursor
            cursor.close();
        }


        } catch (Exception e) {
            
            Log.e("SQL LITE ER", "[dbal_Calc_CRDBalance_By_Period]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        } 
        

      
        return ret;
    }


        public void deleteDEBTxan() {
            
        
        
        try {
            
            if (this.database != null) 
            {
                if (this.database.isOpen() == false || this.database.isDbLockedByCurrentThread()) 
                {
                        this.open();
                }
            }
            else
            {
                        this.open();
            }
             
           // A null where clause removes every row in DEBTxan.
           this.database.delete("DEBTxan",  null, null);
             
            
        } catch (Exception e) 
        {
            e.fillInStackTrace();
            Log.e(
                    "accountDB",
                    "deleteDEBTxan failed", e);
        }
    
    }
        
            public void deleteDEBTxan(int  RecID) {
            
        
        
        try {
            
            if (this.database != null) 
            {
                if (this.database.isOpen() == false || this.database.isDbLockedByCurrentThread()) 
                {
                        this.open();
                }
            }
            else
            {
                        this.open();
            }
            
             String sql = "";
             // Removes only the row with this RECID. Nothing happens when no row matches.
             sql = "RECID='" + RecID + "'";
          
             this.database.delete("DEBTxan",  sql, null);
             
            
        } catch (Exception e) 
        {
            e.fillInStackTrace();
            Log.e(
                    "accountDB",
                    "deleteDEBTxan failed", e);
        }
    
    }
    
}
