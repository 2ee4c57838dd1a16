package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CRDBalance;
import za.co.melsania.genesissystems.model.DEBBalance;

/**
 * Aging and balance queries over DEBTxan, plus upkeep of the CRDBalance table, on one shared
 * SQLiteDatabase.
 */
public class accountDB {    
    private static accountDB instance;
    private SQLiteDatabase database;
    
    public DEBBalance GenerateDEBBalance(String company,String branch, String debCode, int lastAP){
        DEBBalance data=new DEBBalance();
        try{
            SimpleDateFormat fromUser = new SimpleDateFormat("yyyyMMdd");
            int cur=lastAP,ap1=0,ap2=0,ap3=0,ap4=0,ap5=0,ap6=0;
            try {
                Date parsed = fromUser.parse(lastAP+"01");
                if(parsed!=null){
                    // The seven passes give cur and ap1..ap6, each one month earlier than the
                    // last, formatted by GENESIS.APFormat. lastAP must parse as yyyyMM once "01"
                    // is added. If parsing fails, cur stays lastAP and ap1..ap6 stay 0.
                    for (int z = 0; z <7; z++) {
                        // Initialize a calendar and set the date.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(parsed);

                        // Subtract z months.
                        cal.add(Calendar.MONTH, (z)*-1);
                        // Format the modified date as an accounting period.
                        int txTime = Utils.String2Int(GENESIS.APFormat.format(cal.getTime()));
                        if(z==0){ cur=txTime;}else
                            if(z==1){
                                ap1=txTime;
                            }else
                                if(z==2){
                                    ap2=txTime;
                                }else
                                    if(z==3){
                                        ap3=txTime;
                                    }else
                                        if(z==4){
                                            ap4=txTime;
                                        }else
                                            if(z==5){
                                                ap5=txTime;
                                            }else{
                                                ap6=txTime;
                                            }
                    }

                }
            } catch (ParseException pe) {
                pe.fillInStackTrace();
                Log.e("accountDB", "GenerateDEBBalance failed", pe);
            }
            String strQ="";
            // The connection is (re)opened when it is missing, closed, or locked by this thread.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            strQ=" WHERE  T0.CO=? AND T0.BRANCH=?   AND  T0.Account=?   AND  T0.AP<=?  ";
            String strSel="SELECT T0.Account, T0.AP,  ROUND(SUM(CASE WHEN T0.DrCr="+Utils.QuotedStr("D")+" THEN T0.Amount ELSE 0 END),3) AS 'Debits', ";
            // Credits are summed negated, so a positive credit amount shows up as a negative value
            // in Credits and in totCredit.
            strSel=strSel+" ROUND(SUM(CASE WHEN T0.DrCr="+Utils.QuotedStr("D")+" THEN 0 ELSE T0.Amount*-1 END),3) AS Credits ";
            strSel=strSel+" FROM DEBTxan T0  "+strQ;
            strSel=strSel+" GROUP BY T0.Account,T0.AP ";
            strSel=strSel+" ORDER BY T0.AP ";
            Object[][] aging;
            double totCredit=0;
            try (Cursor svh = database.rawQuery(strSel, new String[]{company, branch, debCode, String.valueOf(lastAP)})) {
                svh.moveToFirst();
                aging = new Object[svh.getCount()][4]; //Aging Table
                int loop=0;
                while (!svh.isAfterLast()) {
                    int ap=Utils.getCursorINT(svh,"AP");
                    double Debits=Utils.getCursorDouble(svh,"Debits");
                    double Credits=Utils.getCursorDouble(svh,"Credits");

                    // A new row's slot is always null, so every cursor row is stored in its own
                    // slot.
                    if(aging[loop][0]==null || (int)aging[loop][0]==ap){
                        aging[loop][0]=ap;
                        aging[loop][1]=0;//Init aging row
                        aging[loop][2]=Debits;//Curr Debit
                        aging[loop][3]=Credits;
                        totCredit=totCredit+Credits;
                    }

                    loop++;
                    svh.moveToNext();
                }
            }
            
            int loop=aging.length;
            // Bucket numbers go by row position, not by calendar gap. The newest period returned
            // gets 1, the next older 2, and so on, capped at 8. A month with no transactions does
            // not use up a bucket, and every row from the eighth-newest back shares bucket 8.
            int Run=1;for(int v=loop-1;v>=0;v--){aging[v][1]=Run;Run++;if(Run>8){Run=8;}}
            double agd00=0,agd01=0,agd02=0,agd03=0,agd04=0,agd05=0,agd06=0,agdov=0,agdTot=0,agdTotRev=0,agdTotCurr=0;
            for(int v=loop-1;v>=0;v--){
                int id=(int)aging[v][1];
                // Only the Debits column feeds the buckets. Credits are applied once, as a total,
                // by the cascade below.
                double tot=(double)aging[v][2];
                if(id==1){agd00=tot;}
                if(id==2){agd01=tot;}
                if(id==3){agd02=tot;}
                if(id==4){agd03=tot;}
                if(id==5){agd04=tot;}
                if(id==6){agd05=tot;}
                if(id==7){agd06=tot;}
                if(id>=8){agdov=agdov+tot;}   
            }
        
        
            //AGED UNALLOCATED CREDITS BALANCES
            agdTotRev=totCredit;
            // Unallocated credits (a negative total) are set against the oldest bucket first. Each
            // bucket that would go negative is zeroed and the rest carries to the next younger
            // bucket. Example: overdue 30, 30-day 50, current 100 and credits -70 give overdue 0,
            // 30-day 10, current 100, for a total of 110 (180 - 70).
            agdov=agdov+agdTotRev;
            if(agdov<0){agdTotRev=agdov;}
            if(agdov>=0){agdTotRev=0;}else{agdov=0;}
            agd06=agd06+agdTotRev;
            if(agd06<0){agdTotRev=agd06;}
            if(agd06>=0){agdTotRev=0;}else{agd06=0;}
            agd05=agd05+agdTotRev;
            if(agd05<0){agdTotRev=agd05;}
            if(agd05>=0){agdTotRev=0;}else{agd05=0;}
            agd04=agd04+agdTotRev;
            if(agd04<0){agdTotRev=agd04;}
            if(agd04>=0){agdTotRev=0;}else{agd04=0;}
            agd03=agd03+agdTotRev;
            if(agd03<0){agdTotRev=agd03;}
            if(agd03>=0){agdTotRev=0;}else{agd03=0;}
            agd02=agd02+agdTotRev;
            if(agd02<0){agdTotRev=agd02;}
            if(agd02>=0){agdTotRev=0;}else{agd02=0;}
            agd01=agd01+agdTotRev;
            if(agd01<0){agdTotRev=agd01;}
            if(agd01>=0){agdTotRev=0;}else{agd01=0;}
            agd00=agd00+agdTotRev;
            if(agd00<0){agdTotRev=agd00;}
            if(agd00>=0){agdTotRev=0;}else{agd00=0;}
            // Credit left over after the current bucket is cleared ends up here, so the current
            // aged balance is the only one that can be negative.
            agdTotCurr=agd00+agdTotRev;

            //PERIOD BALANCES
            double CurrBal=dbal_Calc_Balance_By_Period(company,branch,debCode,cur,"N");
            double P1Bal=dbal_Calc_Balance_By_Period(company,branch,debCode,ap1,"N");
            double P2Bal=dbal_Calc_Balance_By_Period(company,branch,debCode,ap2,"N");
            double P3Bal=dbal_Calc_Balance_By_Period(company,branch,debCode,ap3,"N");
            double P4Bal=dbal_Calc_Balance_By_Period(company,branch,debCode,ap4,"N");
            double P5Bal=dbal_Calc_Balance_By_Period(company,branch,debCode,ap5,"N");
            double P6Bal=dbal_Calc_Balance_By_Period(company,branch,debCode,ap6,"N");
            // "Y" selects every period before ap6, so this is the balance older than the sixth
            // period back. The period balances sum the Balance column, while the aging above sums
            // Amount.
            double POvrBal=dbal_Calc_Balance_By_Period(company,branch,debCode,ap6,"Y");
            
            
            data.CO = company;
            data.Branch = branch;
            data.Account = debCode;                
            data.AP = lastAP;
            
            data.DCurr = agdTotCurr;
            data.DOver = agdov;
            data.D030 = agd01;
            data.D060 = agd02;
            data.D090 = agd03;
            data.D120 = agd04; 
            data.D150 = agd05;
            data.D180 = agd06;
            
            data.BCurr = CurrBal;
            data.BOver = POvrBal;
            data.B030 = P1Bal;
            data.B060 = P2Bal;
            data.B090 = P3Bal; 
            data.B120 = P4Bal; 
            data.B150 = P5Bal;
            data.B180 = P6Bal; 
            
            
            Date time = new Date();
            data.DTODate = GENESIS.dateFormat.format(time);
            data.DTOTime = GENESIS.timeFormat.format(time);
            data.DTOUser = GENESIS.CURRENT_USERCODE;
            data.DTOMacID = GENESIS.DEVICE_ID;
            
            //SAVE AGED BALANCE
            updateDEBBalance(data);
            //UPDATE MASTER FILE BALANCE
            agdTot=data.DCurr+data.D030+data.D060+data.D090+data.D120+data.D150+data.D180+data.DOver;
            ContentValues argValue = new ContentValues();
            argValue.put("Balance", agdTot);         
            // This update runs after the aged balance is saved, so both stores hold the same
            // figures.
            database.update("DEBMaster", argValue, "CO=? AND BRANCH=? AND Account=?", new String[] {company,branch,debCode});
           
        }catch (Exception e) {
            Log.e("SQL LITE ER", "[" + "GenerateDEBBalance" + "]" + "::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
            // Any failure, including one part-way through after the aged balance was saved,
            // returns null rather than partial data.
            return null;
        }
        return data;
    }
    public double GetOpeningBalance(String company, String branch, String debCode, int lastAP){
        double retval=0.0;        
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String strQ="";            
            // Strictly earlier periods only, so lastAP's own transactions are excluded.
            // DEB_Calc_Balance uses <= instead.
            strQ=" WHERE  T0.CO=? AND T0.BRANCH=?   AND  T0.Account=?   AND  T0.AP<?  ";
            strQ=" SELECT SUM(CASE WHEN T0.[DrCr]='D' THEN T0.[Amount] ELSE T0.[Amount]*-1 END) AS 'TOT'   FROM DEBTxan T0  "+strQ;
            try (Cursor svh = database.rawQuery(strQ, new String[]{company, branch, debCode, String.valueOf(lastAP)})) {
                svh.moveToFirst();
                if (!svh.isAfterLast()) {
                    retval= Utils.getCursorDouble(svh,"TOT");
                }
            }
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[" + "GetOpeningBalance" + "]" + "::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
            return retval;
        }
        return retval;
    }
    public double DEB_Calc_Balance(String company, String branch, String debCode, int lastAP){
        double retval=0.0;        
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String strQ="";            
            strQ=" WHERE  T0.CO=? AND T0.BRANCH=?   AND  T0.Account=?   AND  T0.AP<=?  ";
            strQ=" SELECT SUM(CASE WHEN T0.[DrCr]='D' THEN T0.[Amount] ELSE T0.[Amount]*-1 END) AS 'TOT'   FROM DEBTxan T0  "+strQ;
            try (Cursor svh = database.rawQuery(strQ, new String[]{company, branch, debCode, String.valueOf(lastAP)})) {
                svh.moveToFirst();
                if (!svh.isAfterLast()) {
                    retval= Utils.getCursorDouble(svh,"TOT");
                }
            }
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[" + "DEB_Calc_Balance" + "]" + "::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
            return retval;
        }
        return retval;
    }   
    /**
     * This method never calls open(), so the database must already be open. GenerateDEBBalance
     * opens it before calling here.
     */
    public double dbal_Calc_Balance_By_Period(String company, String branch, String debCode, int lastAP, String matchExact){
        double retval=0.0;        
        try {
            String strQ=" WHERE  T0.CO=? AND T0.BRANCH=?   AND  T0.Account=?  ";
            strQ=" SELECT SUM(CASE WHEN T0.[DrCr]='D' THEN T0.[Balance] ELSE T0.[Balance]*-1 END) AS 'TOT'   FROM DEBTxan T0  "+strQ;
            // "N" (any case) matches the period exactly. Any other value sums all periods before
            // lastAP.
            if(matchExact.equalsIgnoreCase("N")){
                strQ=strQ+" AND AP = ?";
            }else{
                strQ=strQ+" AND AP < ?";
            }            
                        
            try (Cursor svh = database.rawQuery(strQ, new String[]{company, branch, debCode, String.valueOf(lastAP)})) {
                svh.moveToFirst();
                if (!svh.isAfterLast()) {
                    retval= Utils.getCursorDouble(svh,"TOT");
                }
            }
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[" + "dbal_Calc_Balance_By_Period" + "]" + "::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
            return retval;
        }
        return retval;
    } 

    public void deleteCRDBalance() {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("CRDBalance", null, null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteCRDBalance failed", e);
        }
    }
    public void deleteCRDBalance(int recid) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // RECID is compared against a quoted value, so the match relies on SQLite type
            // affinity.
            database.delete("CRDBalance", "RECID='" + recid + "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteCRDBalance failed", e);
        }
    }
    /**
     * For each CO/AP/Account group with more than one row, this keeps the row with the highest
     * RECID and deletes the rest.
     */
    public void deleteCRDBalance_Duplicates(String company) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String deleteSql="DELETE FROM CRDBalance WHERE CO=? AND AP=? AND Account=? AND  RECID<>?";
            List<String[]> deleteArgs=new ArrayList<>();
            String debCode,lastRev;int lastAP;
            String strQ="";            
            strQ=" WHERE  T0.CO=?  ";
            strQ=" SELECT T0.CO,T0.Account,T0.AP,  COUNT(1) AS [TOT],MAX(T0.[RECID]) AS [LAST_ID]    FROM CRDBalance T0  "+strQ;
            strQ=strQ+" GROUP BY T0.CO ,T0.AP, T0.Account   HAVING COUNT(1)>1 ";
            // The delete arguments are gathered first and run only after the cursor is closed, so
            // rows are not deleted under an open query.
            try (Cursor cash = database.rawQuery(strQ, new String[]{company})) {
                cash.moveToFirst();
                while (!cash.isAfterLast()) {
                    debCode = Utils.getCursorString(cash, "Account");
                    lastAP = Utils.getCursorINT(cash, "AP");
                    lastRev = Integer.toString(Utils.getCursorINT(cash, "LAST_ID"));
                    deleteArgs.add(new String[]{company, String.valueOf(lastAP), debCode, lastRev});
                    cash.moveToNext();
                }
            }
            // All deletes share one transaction. A delete that throws is logged and skipped, and
            // the others are still committed.
            database.beginTransaction();
            try {
                for (String[] args : deleteArgs) {
                    SQLException e;
                    try {
                        database.execSQL(deleteSql, args);
                    } catch (SQLException sqlException) {
                        e = sqlException;
                        e.fillInStackTrace();
                        Log.e("accountDB", "deleteCRDBalance_Duplicates failed", e);
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            Log.e("SQLDB", e.getMessage());
        }
    }
    public boolean checkCRDBalance(CRDBalance dbr) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (dbr != null) {
                // A match is by company, account and period only, so the same account in another
                // branch counts as existing.
                try (Cursor cursor = database.query("CRDBalance", new String[]{"RECID"}, "CO=? AND Account=?  AND AP=? ", new String[]{dbr.CO, dbr.Account, String.valueOf(dbr.AP)}, null, null, null)) {
                    if (cursor.moveToFirst()) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkCRDBalance failed", e);
        }
        return result;
    }
    public boolean createCRDBalance(CRDBalance dbr) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (dbr != null) {
                ContentValues values = new ContentValues();
                values.put("CO", dbr.CO);
                values.put("BRANCH", dbr.Branch);
                values.put("Account", dbr.Account);
                values.put("DTODate", dbr.DTODate);
                values.put("DTOTime", dbr.DTOTime);
                values.put("DTOUser", dbr.DTOUser);
                values.put("DTOMacID", dbr.DTOMacID);
                values.put("AP", dbr.AP);
                values.put("DCurr", dbr.DCurr);
                values.put("D030", dbr.D030);
                values.put("D060", dbr.D060);
                values.put("D090", dbr.D090);
                values.put("D120", dbr.D120);
                values.put("D150", dbr.D150);
                values.put("D180", dbr.D180);
                values.put("Dover", dbr.DOver);
                values.put("PDC", dbr.PDC);
                values.put("BCurr", dbr.BCurr);
                values.put("B030", dbr.B030);
                values.put("B060", dbr.B060);
                values.put("B090", dbr.B090);
                values.put("B120", dbr.B120);
                values.put("B150", dbr.B150);
                values.put("B180", dbr.B180);
                values.put("Bover", dbr.BOver);
                values.put("DELIVERYBALANCE", dbr.DELIVERYBALANCE);
                // insert returns -1 on failure, so only a positive row id counts as created.
                if (database.insert("CRDBalance", null, values) > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "createCRDBalance failed", e);
        }
        return result;
    }
}
