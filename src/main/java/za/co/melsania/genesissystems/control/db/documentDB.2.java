package za.co.melsania.genesissystems.control.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCHeader;

public class documentDB {
    private SQLiteDatabase database;

    public HashMap<String, String> getCashupValues(String co, String branch,
                                                   String tillNo, String cashUpNumber) {
        HashMap<String, String> returnObj = new HashMap<>();
        try {
            if (this.database != null ) {
                if (!(this.database.isOpen()) ||
                        (this.database.isDbLockedByCurrentThread())) {
                    this.open();
                }
            } else
                this.open();

            String strSQL = " SELECT '' AS [LINE] ,"+
                    " (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.Cash  ELSE (S0.Cash* -1) END) AS TOT FROM [DOCHeader] S0 WHERE S0.[CO]="+Utils.QuotedStr(co)+" AND S0.[BRANCH]="+Utils.QuotedStr(branch)+" AND S0.[TillNo]="+Utils.QuotedStr(tillNo)+" AND S0.[CashUpnumber]="+Utils.QuotedStr(cashUpNumber) +" ) AS [DOC_CASH] "+
                    " , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.Cheques  ELSE (S0.Cheques* -1) END) AS TOT FROM [DOCHeader] S0 WHERE S0.[CO]="+Utils.QuotedStr(co)+" AND S0.[BRANCH]="+Utils.QuotedStr(branch)+" AND S0.[TillNo]="+Utils.QuotedStr(tillNo)+" AND S0.[CashUpnumber]="+Utils.QuotedStr(cashUpNumber) +" ) AS [DOC_Cheques]"+
                    " , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.CreditCards  ELSE (S0.CreditCards* -1) END) AS TOT FROM [DOCHeader] S0 WHERE S0.[CO]="+Utils.QuotedStr(co)+" AND S0.[BRANCH]="+Utils.QuotedStr(branch)+" AND S0.[TillNo]="+Utils.QuotedStr(tillNo)+" AND S0.[CashUpnumber]="+Utils.QuotedStr(cashUpNumber) +" ) AS [DOC_CreditCards] "+
                    " , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.Vouchers  ELSE (S0.Vouchers* -1) END) AS TOT FROM [DOCHeader] S0 WHERE S0.[CO]="+Utils.QuotedStr(co)+" AND S0.[BRANCH]="+Utils.QuotedStr(branch)+" AND S0.[TillNo]="+Utils.QuotedStr(tillNo)+" AND S0.[CashUpnumber]="+Utils.QuotedStr(cashUpNumber) +" ) AS [DOC_Vouchers] "+
                    " , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.Transfers  ELSE (S0.Transfers* -1) END) AS TOT FROM [DOCHeader] S0 WHERE S0.[CO]="+Utils.QuotedStr(co)+" AND S0.[BRANCH]="+Utils.QuotedStr(branch)+" AND S0.[TillNo]="+Utils.QuotedStr(tillNo)+" AND S0.[CashUpnumber]="+Utils.QuotedStr(cashUpNumber) +" ) AS [DOC_Transfers]"+
                    " , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.Wallets  ELSE (S0.Wallets* -1) END) AS TOT FROM [DOCHeader] S0 WHERE S0.[CO]="+Utils.QuotedStr(co)+" AND S0.[BRANCH]="+Utils.QuotedStr(branch)+" AND S0.[TillNo]="+Utils.QuotedStr(tillNo)+" AND S0.[CashUpnumber]="+Utils.QuotedStr(cashUpNumber) +" ) AS [DOC_Wallets]"+
                    " , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.TenderAmount1  ELSE (S0.TenderAmount1* -1) END) AS TOT FROM [DOCHeader] S0 WHERE S0.[CO]="+Utils.QuotedStr(co)+" AND S0.[BRANCH]="+Utils.QuotedStr(branch)+" AND S0.[TillNo]="+Utils.QuotedStr(tillNo)+" AND S0.[CashUpnumber]="+Utils.QuotedStr(cashUpNumber) +" ) AS [DOC_TenderAmount1]"+
                    " , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.TenderAmount2  ELSE (S0.TenderAmount2* -1) END) AS TOT FROM [DOCHeader] S0 WHERE S0.[CO]="+Utils.QuotedStr(co)+" AND S0.[BRANCH]="+Utils.QuotedStr(branch)+" AND S0.[TillNo]="+Utils.QuotedStr(tillNo)+" AND S0.[CashUpnumber]="+Utils.QuotedStr(cashUpNumber)+" ) AS [DOC_TenderAmount2]"+
                    " , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.TenderAmount3  ELSE (S0.TenderAmount3* -1) END) AS TOT FROM [DOCHeader] S0 WHERE S0.[CO]="+Utils.QuotedStr(co)+" AND S0.[BRANCH]="+Utils.QuotedStr(branch)+" AND S0.[TillNo]="+Utils.QuotedStr(tillNo)+" AND S0.[CashUpnumber]="+Utils.QuotedStr(cashUpNumber) +" ) AS [DOC_TenderAmount3]"+
                    " , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.TenderAmount4  ELSE (S0.TenderAmount4* -1) END) AS TOT FROM [DOCHeader] S0 WHERE S0.[CO]="+Utils.QuotedStr(co)+" AND S0.[BRANCH]="+Utils.QuotedStr(branch)+" AND S0.[TillNo]="+Utils.QuotedStr(tillNo)+" AND S0.[CashUpnumber]="+Utils.QuotedStr(cashUpNumber) +" ) AS [DOC_TenderAmount4]"+
                    " , (SELECT  SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.RoundingDown  ELSE (S0.RoundingDown* -1) END) AS TOT FROM [DOCHeader] S0 WHERE S0.[CO]="+Utils.QuotedStr(co)+" AND S0.[BRANCH]="+Utils.QuotedStr(branch)+" AND S0.[TillNo]="+Utils.QuotedStr(tillNo)+" AND S0.[CashUpnumber]="+Utils.QuotedStr(cashUpNumber) +" ) AS [DOC_RoundingDown]"+
                    " , (SELECT  SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.RoundingUp  ELSE (S0.RoundingUp* -1) END) AS TOT FROM [DOCHeader] S0 WHERE S0.[CO]="+Utils.QuotedStr(co)+" AND S0.[BRANCH]="+Utils.QuotedStr(branch)+" AND S0.[TillNo]="+Utils.QuotedStr(tillNo)+" AND S0.[CashUpnumber]="+Utils.QuotedStr(cashUpNumber) +" ) AS [DOC_RoundingUp]"+
                    " , (SELECT SUM( S0.AMOUNT) AS TOT FROM [POSPayouts] S0  WHERE S0.[CO]="+Utils.QuotedStr(co)+" AND S0.[BRANCH]="+Utils.QuotedStr(branch)+"  AND S0.[TillNo]="+Utils.QuotedStr(tillNo)+" AND S0.[CASHUPNO]="+Utils.QuotedStr(cashUpNumber) +" ) AS [DOC_POSPAYOUTS]"+
                    " , (SELECT S0.[DOCNO] FROM [DOCHeader] S0  WHERE S0.[CO]="+Utils.QuotedStr(co)+" AND S0.[BRANCH]="+Utils.QuotedStr(branch)+"  AND S0.[TillNo]="+Utils.QuotedStr(tillNo)+" AND S0.[CashUpnumber]="+Utils.QuotedStr(cashUpNumber) +" ORDER BY S0.[TRANDATE] DESC,S0.[TRANTIME] DESC,S0.[DOCNO] DESC LIMIT 1) AS [LAST_DOCNO]"+
                    " , (SELECT S0.[TXTP] FROM [DOCHeader] S0  WHERE S0.[CO]="+Utils.QuotedStr(co)+" AND S0.[BRANCH]="+Utils.QuotedStr(branch)+" AND S0.[TillNo]="+Utils.QuotedStr(tillNo)+" AND S0.[CashUpnumber]="+Utils.QuotedStr(cashUpNumber) +" ORDER BY S0.[TRANDATE] DESC,S0.[TRANTIME] DESC,S0.[DOCNO] DESC LIMIT 1) AS [LAST_TXTP]  " +
                    " ";

            try(Cursor cursor =  database.rawQuery( strSQL,null )){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    returnObj.put("DOC_CASH",Utils.getCursorString(cursor,"DOC_CASH") );
                    returnObj.put("DOC_Cheques",Utils.getCursorString(cursor,"DOC_Cheques") );
                    returnObj.put("DOC_CreditCards",Utils.getCursorString(cursor,"DOC_CreditCards") );
                    returnObj.put("DOC_Vouchers",Utils.getCursorString(cursor,"DOC_Vouchers") );
                    returnObj.put("DOC_Transfers",Utils.getCursorString(cursor,"DOC_Transfers") );
                    returnObj.put("DOC_Wallets",Utils.getCursorString(cursor,"DOC_Wallets") );
                    returnObj.put("DOC_TenderAmount1",Utils.getCursorString(cursor,"DOC_TenderAmount1") );
                    returnObj.put("DOC_TenderAmount2",Utils.getCursorString(cursor,"DOC_TenderAmount2") );
                    returnObj.put("DOC_TenderAmount3",Utils.getCursorString(cursor,"DOC_TenderAmount3") );
                    returnObj.put("DOC_TenderAmount4",Utils.getCursorString(cursor,"DOC_TenderAmount4") );
                    returnObj.put("DOC_RoundingDown",Utils.getCursorString(cursor,"DOC_RoundingDown") );
                    returnObj.put("DOC_RoundingUp",Utils.getCursorString(cursor,"DOC_RoundingUp") );
                    returnObj.put("DOC_POSPAYOUTS",Utils.getCursorString(cursor,"DOC_POSPAYOUTS") );
                    returnObj.put("LAST_DOCNO",Utils.getCursorString(cursor,"LAST_DOCNO") );
                    returnObj.put("LAST_TXTP",Utils.getCursorString(cursor,"LAST_TXTP") );
                    cursor.moveToNext();
                }
            }
        }catch (Exception ex){
            ex.fillInStackTrace();
            Log.e("documentDB", "getCashupValues failed", ex);
        }
        return returnObj;
    }

    public  void  clearDOCHeaders(){
        try {
            if (this.database != null ) {
                if (!(this.database.isOpen()) ||
                        (this.database.isDbLockedByCurrentThread())) {
                    this.open();
                }
            } else
                this.open();

            this.database.delete("DOCHeader", null, null);
        }catch (Exception ex){ex.fillInStackTrace(); Log.e("documentDB", "clearDOCHeaders failed", ex);}
    }

    public void deleteDOCHeader(int SAP_RECID) {
        try {
            if (this.database != null ) {
                if (!(this.database.isOpen()) ||
                        (this.database.isDbLockedByCurrentThread())) {
                    this.open();
                }
            } else
                this.open();

            database.delete("DOCHeader", "RECID='" + SAP_RECID + "'", null);
        } catch (Exception ex) {
            ex.fillInStackTrace(); Log.e("documentDB", "deleteDOCHeader failed", ex);
        }
    }

    public void deleteDOCHeader_Days(String co, String branch, int DAYS)
    {
        try
        {
            if (this.database != null ) {
                if (!(this.database.isOpen()) ||
                        (this.database.isDbLockedByCurrentThread())) {
                    this.open();
                }
            } else
                this.open();

            Date checkDate=Utils.IncrementDay(new Date(), DAYS*-1);
            if(checkDate!=null)
            {
                StringBuilder line=new StringBuilder();
                List<String> statements = new ArrayList<String>();
                try(Cursor c=database.query("DOCHeader", new String[]{"TXTP", "DocNo"}, "CO='" + co + "' AND BRANCH='" + branch + "' AND (SERVER_UPDATE_DTO IS NOT NULL AND SERVER_UPDATE_DTO != '') AND SERVER_UPDATE_DTO<"+ Utils.QuotedStr(GENESIS.DTO.format(checkDate)),null,null,null ," RECID ASC"))
                {
                    c.moveToFirst();

                    while(!c.isAfterLast()){

                        String txtp=Utils.getCursorString(c,"TXTP");
                        String docNo=Utils.getCursorString(c,"DocNo");

                        line.append("DELETE FROM DOCDetails WHERE CO='");
                        line.append(co);
                        line.append("' AND BRANCH='");
                        line.append(branch);
                        line.append("' AND TXTP='");
                        line.append(txtp);
                        line.append("' AND DocNo='");
                        line.append(docNo);
                        line.append("'; ");
                        statements.add(line.toString());
                        line.setLength(0);

                        line.append("DELETE FROM DOCPayments WHERE CO='");
                        line.append(co);
                        line.append("' AND BRANCH='");
                        line.append(branch);
                        line.append("' AND TXTP='");
                        line.append(txtp);
                        line.append("' AND DocNo='");
                        line.append(docNo);
                        line.append("'; ");
                        statements.add(line.toString());
                        line.setLength(0);

                        line.append("DELETE FROM DOCHeader WHERE CO='");
                        line.append(co);
                        line.append("' AND BRANCH='");
                        line.append(branch);
                        line.append("' AND TXTP='");
                        line.append(txtp);
                        line.append("' AND DocNo='");
                        line.append(docNo);
                        line.append("'; ");
                        statements.add(line.toString());
                        line.setLength(0);

                        line.append("DELETE FROM DOCImports WHERE CO='");
                        line.append(co);
                        line.append("' AND BRANCH='");
                        line.append(branch);
                        line.append("' AND TXTP='");
                        line.append(txtp);
                        line.append("' AND DocNo='");
                        line.append(docNo);
                        line.append("'; ");
                        statements.add(line.toString());
                        line.setLength(0);

                        line.append("DELETE FROM DOCSizes WHERE CO='");
                        line.append(co);
                        line.append("' AND BRANCH='");
                        line.append(branch);
                        line.append("' AND TXTP='");
                        line.append(txtp);
                        line.append("' AND DocNo='");
                        line.append(docNo);
                        line.append("'; ");
                        statements.add(line.toString());
                        line.setLength(0);

                        line.append("DELETE FROM DOCSerials WHERE CO='");
                        line.append(co);
                        line.append("' AND BRANCH='");
                        line.append(branch);
                        line.append("' AND TXTP='");
                        line.append(txtp);
                        line.append("' AND DocNo='");
                        line.append(docNo);
                        line.append("'; ");
                        statements.add(line.toString());
                        line.setLength(0);

                        c.moveToNext();
                    }
                }

                if(!line.toString().isEmpty()) {
                    statements.add(line.toString());
                    line.setLength(0);
                }

                database.beginTransaction();
                try {
                    for (String statement : statements) {
                        try {
                            database.execSQL(statement);
                        } catch (SQLException ex) {
                            Log.e("SQL LITE ER", "[deleteDOCHeader_Days]::" + Objects.requireNonNull(ex.getMessage()));ex.fillInStackTrace();
                        }
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        }
        catch (Exception ex){Log.e("SQL LITE ER", "[deleteDOCHeader_Days]::" + Objects.requireNonNull(ex.getMessage()));ex.fillInStackTrace();}
    }

    public boolean checkDOCHeader(DOCHeader requestObj){
        boolean returnVar=false;
        try {
            if (this.database != null ) {
                if (!(this.database.isOpen()) ||
                        (this.database.isDbLockedByCurrentThread())) {
                    this.open();
                }
            } else
                this.open();

            if(requestObj!=null) {
                try(Cursor c=this.database.query("DOCHeader", new String[]{"RECID"},
                        "CO=" + Utils.QuotedStr(requestObj.CO) + " AND TXTP=" + Utils.QuotedStr(requestObj.TXTP) + " AND DocNo="  + Utils.QuotedStr(requestObj.DocNo) + " ",
                        null, null, null, null)){
                    returnVar= c.moveToFirst();
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace(); Log.e("documentDB", "checkDOCHeader failed", ex);
        }
        return returnVar;
    }

    public boolean checkDOCHeader_CodeExist(String _CO,String _BRANCH,String _TXTP,String _DocNo){
        boolean returnVar=false;
        try {
            if (this.database != null ) {
                if (!(this.database.isOpen()) ||
                        (this.database.isDbLockedByCurrentThread())) {
                    this.open();
                }
            } else
                this.open();

                try(Cursor c=this.database.query("DOCHeader", new String[]{"RECID"},
                        "CO=? AND BRANCH=? AND TXTP=?  AND DocNo=? ",
                        new String[]{String.valueOf(_CO), String.valueOf(_BRANCH), String.valueOf(_TXTP), String.valueOf(_DocNo)},
                        null, null, null)){
                    returnVar= c.moveToFirst();
                }
        } catch (Exception ex) {
            ex.fillInStackTrace(); Log.e("documentDB", "checkDOCHeader_CodeExist failed", ex);
        }
        return returnVar;
    }

}
