package za.co.melsania.genesissystems.control;

import android.util.Log;
import android.util.SparseArray;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKTxan;

public class DocumentUtil
{
    /**
     * Saves a stock document and its lines. For status 9 or C it also builds stock transactions
     * and, for STKADJ, adjusts balances. Result slots: 0 is the code ("0" on success, "X…" on
     * failure), 1 is the message, 2 is the document number on success.
     */
    public SparseArray<String> SaveSTKDoc(hubDB hubDB, documentDB documentDB, stockDB stockDB, STKDocHdr stkDocHdr, List<STKDocDet> DocDetList, String user, int DocNoDigits)
    {
        int DocNoLen = DocNoDigits;

        SparseArray<String> nError = new SparseArray<String>();
        // This default is returned only if no later step overwrites it.
        nError.put(0,"X-000");nError.put(1,"Failed To Connect");

        try
        {
            if(stkDocHdr != null && (stkDocHdr.FromWH== null || stkDocHdr.FromWH.isEmpty()))
            {
                nError.put(0,"X-0013");nError.put(1,"Please select a warehouse.");nError.put(2,"");
                return nError;
            }

            int CO_DecimalPlaces = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
            if(CO_DecimalPlaces<=0){CO_DecimalPlaces=2;}
            int CO_DecimalPlaces_S = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));

            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            try{calendar.setTime(date);}catch (Exception e){Log.e("DocumentUtil", "error", e);}

            //Generate a new doc no until one is found that is not in use yet
            if(stkDocHdr.DocNo<=0)
            {
                String PreFix = stkDocHdr.TxTp;
                // The loop ends only when GenerateDocNo yields a number not yet stored, so each
                // call must give a new number.
                do
                {
                    stkDocHdr.DocNo = Utils.String2Long(hubDB.GenerateDocNo(stkDocHdr.CO, stkDocHdr.BRANCH, PreFix, "STK", ""+DocNoLen));
                }
                while (documentDB.checkSTKDocHdr_CodeExist(stkDocHdr.CO, stkDocHdr.BRANCH, PreFix, stkDocHdr.DocNo));
            }

            // These checks run after numbering, so a generated number of 0 is still rejected.
            if(stkDocHdr.CO == null || stkDocHdr.CO.isEmpty()){nError.put(0,"X");nError.put(1,"The document header is missing [CO].");return nError;}
            else if(stkDocHdr.BRANCH == null || stkDocHdr.BRANCH.isEmpty()){nError.put(0,"X");nError.put(1,"The document header is missing [BRANCH].");return nError;}
            else if(stkDocHdr.TxTp == null || stkDocHdr.TxTp.isEmpty()){nError.put(0,"X");nError.put(1,"The document header is missing [TXTP].");return nError;}
            else if(stkDocHdr.DocNo == 0){nError.put(0,"X");nError.put(1,"The document header is missing [DocNo].");return nError;}

            double DocVat=0,DocIncl=0,DocExcl=0;
            int i=0;
            List<STKTxan> InsertSTKTxan = new ArrayList<STKTxan>();

            for (STKDocDet stkDocDet : DocDetList)
            {
                // Lines are renumbered 1..n in list order, replacing any LineNo they carried.
                i++;
                stkDocDet.CO = stkDocHdr.CO;
                stkDocDet.BRANCH = stkDocHdr.BRANCH;
                stkDocDet.DocNo = stkDocHdr.DocNo;
                stkDocDet.LineNo=i;

                stkDocDet.Price = Utils.sg_RoundTo(stkDocDet.Price,CO_DecimalPlaces);
                // VAT is taken from the unrounded totals and then rounded. For example, incl
                // 114.996 minus excl 99.997 gives 14.999, which rounds to 15.00.
                stkDocDet.TotalVAT  = Utils.sg_RoundTo(stkDocDet.TotalIncl - stkDocDet.TotalExcl,CO_DecimalPlaces);
                stkDocDet.TotalVAT = Utils.sg_RoundTo(stkDocDet.TotalVAT,CO_DecimalPlaces);
                stkDocDet.TotalExcl = Utils.sg_RoundTo(stkDocDet.TotalExcl,CO_DecimalPlaces);
                stkDocDet.TotalIncl = Utils.sg_RoundTo(stkDocDet.TotalIncl,CO_DecimalPlaces);

                // Header totals sum the rounded line values and are rounded again at the end to
                // drop floating-point drift.
                DocExcl+= stkDocDet.TotalExcl;
                DocIncl+= stkDocDet.TotalIncl;
                DocVat+= stkDocDet.TotalVAT;

                documentDB.updateSTKDocDet_ID(stkDocDet);

                // With any other status, only line and header data are saved and no transactions
                // are built.
                if(stkDocHdr.Status.equalsIgnoreCase("9") || stkDocHdr.Status.equalsIgnoreCase("C"))
                {
                    if(stkDocHdr.TxTp.equalsIgnoreCase("STKADJ"))
                    {
                        String DrCr = "C";
                        if(stkDocDet.TxTp.equalsIgnoreCase("STKADD")){DrCr = "D";}

                        double Qty = stkDocDet.LinkQty; double Cases = stkDocDet.Cases;
                        // Every line not typed STKADD is a credit, so LinkQty 5 and Cases 2 become
                        // -5 and -2.
                        if(!DrCr.equalsIgnoreCase("D")){Qty = (stkDocDet.LinkQty * -1);Cases = (stkDocDet.Cases * -1);}

                        // The stock type is upper-cased before lookup, so set entries must be
                        // upper case to match.
                        if (BALANCE_STOCK_TYPES.contains(stkDocDet.StockType.toUpperCase()))
                        {
                            STKBalance stkBal = stockDB.CalcSTKBalances(stkDocDet.CO,stkDocDet.BRANCH,stkDocDet.StockCode,stkDocHdr.FromWH);
                            // With no existing balance row, one is started from zero for this
                            // company, branch, stock code and warehouse.
                            if (stkBal == null)
                            {
                                stkBal=new STKBalance();stkBal.STOCKCODE = stkDocDet.StockCode;stkBal.CO=stkDocDet.CO;stkBal.BRANCH=stkDocDet.BRANCH;stkBal.WH=stkDocHdr.FromWH;
                            }

                            // The cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes
                            // -2.
                            stkBal.Cases+=(int)Cases;
                            stkBal.Onhand+=Utils.sg_RoundTo(Qty,CO_DecimalPlaces_S);
                            // Balances are written per line before the header save, and a failed
                            // header save does not reverse them.
                            stockDB.updateSTKBalance(stkBal);
                            hubDB.createAppTrigger(stkBal.CO, stkBal.BRANCH, "STKBAL", "UPDATE", "", "", stkBal.STOCKCODE, "", "", stkBal.WH, "");
                        }

                        STKTxan stkTxan = Utils.GetSTKTxan(stkDocDet, stkDocHdr);
                        stkTxan.DETAILS = stkDocHdr.Details;
                        // A transaction date already supplied by GetSTKTxan is kept.
                        if (stkTxan.TRANDATE == null || stkTxan.TRANDATE.isEmpty()) {stkTxan.TRANDATE = GENESIS.dateFormat.format(date);}
                        stkTxan.TRANTIME = GENESIS.timeFormat.format(date);
                        stkTxan.DRCR = DrCr;
                        stkTxan.VersionNo = GENESIS.APP_VERSION;
                        stkTxan.DTODate = GENESIS.dateFormat.format(new Date());
                        stkTxan.DTOTime = GENESIS.timeFormat.format(new Date());
                        stkTxan.DTOUser = user;
                        stkTxan.DTOMacID = GENESIS.DEVICE_ID;

                        InsertSTKTxan.add(stkTxan);
                    }
                }
            }

            stkDocHdr.DocVAT = Utils.sg_RoundTo(DocVat,CO_DecimalPlaces);
            stkDocHdr.TotalExcl = Utils.sg_RoundTo(DocExcl,CO_DecimalPlaces);
            stkDocHdr.TotalIncl = Utils.sg_RoundTo(DocIncl,CO_DecimalPlaces);
            stkDocHdr.Version = GENESIS.APP_VERSION;

            if(stkDocHdr.Status.equalsIgnoreCase("9") || stkDocHdr.Status.equalsIgnoreCase("C"))
            {
                stkDocHdr.AuthDate = GENESIS.dateFormat.format(new Date());
                stkDocHdr.Authtime = GENESIS.timeFormat.format(new Date());
                stkDocHdr.AuthUser = user;
                stkDocHdr.AuthMacID = GENESIS.DEVICE_ID;
            }

            if (documentDB.updateSTKDocHdr(stkDocHdr, false))
            {
                // Existing transactions for this document are removed first, so re-saving does not
                // duplicate them. With a non-posting status this leaves none.
                stockDB.deleteSTKTxan(stkDocHdr.CO,stkDocHdr.BRANCH,stkDocHdr.TxTp,String.valueOf(stkDocHdr.DocNo));
                stockDB.createSTKTxan(InsertSTKTxan);

                AppTrigger appTrigger = new AppTrigger();
                appTrigger.CO = stkDocHdr.CO;
                appTrigger.BRANCH = stkDocHdr.BRANCH;
                appTrigger.TASK_ACTION = "UPLOAD";
                appTrigger.TASK = "STKDOC";
                appTrigger.TXTP = stkDocHdr.TxTp;
                appTrigger.DOCNO = String.valueOf(stkDocHdr.DocNo);
                appTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                appTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                appTrigger.REQ_USER = user;
                appTrigger.STATUS = "0";

                if (hubDB.createAppTrigger(appTrigger)) {
                    nError.put(0,"0");nError.put(1,"Saved!");nError.put(2, String.valueOf(stkDocHdr.DocNo));
                }
                else{nError.put(0,"0");nError.put(1,"Failed To Create Trigger!");}
            }
            else{nError.put(0,"X");nError.put(1,"Failed To Save Document Header[LOCAL]!");return nError;}
        }
        catch (Exception ex){ nError.put(0, "X-0013"); nError.put(1, ex.getMessage());nError.put(2,""); }

        return nError;
    }

    /**
     * Rewrites STKADJ transactions from the header's authorisation stamps and leaves balances
     * untouched. The header should already carry AuthDate, Authtime and AuthUser.
     */
    public SparseArray<String> ReCreateSTKDocTxans(stockDB stockDB,STKDocHdr stkDocHdr, List<STKDocDet> DocDetList)
    {
        SparseArray<String> nError = new SparseArray<String>();
        nError.put(0,"X-000");nError.put(1,"Failed To Connect");

        try
        {
            for (STKDocDet stkDocDet : DocDetList)
            {
                if(stkDocHdr.TxTp.equalsIgnoreCase("STKADJ")) {
                    String DrCr = "C";
                    if(stkDocDet.TxTp.equalsIgnoreCase("STKADD")){DrCr = "D";}

                    STKTxan stkTxan = Utils.GetSTKTxan(stkDocDet, stkDocHdr);
                    stkTxan.DETAILS = stkDocHdr.Details;
                    if (stkTxan.TRANDATE == null || stkTxan.TRANDATE.isEmpty()) {stkTxan.TRANDATE = stkDocHdr.AuthDate;}
                    stkTxan.TRANTIME = stkDocHdr.Authtime;
                    stkTxan.DRCR = DrCr;
                    stkTxan.VersionNo = GENESIS.APP_VERSION;
                    stkTxan.DTODate = GENESIS.dateFormat.format(new Date());
                    stkTxan.DTOTime = GENESIS.timeFormat.format(new Date());
                    stkTxan.DTOUser = stkDocHdr.AuthUser;
                    stkTxan.DTOMacID = GENESIS.DEVICE_ID;

                    stockDB.updateSTKTxan(stkTxan);
                }
            }
        }
        catch (Exception ex){ ex.fillInStackTrace(); nError.put(0, "X-0013"); nError.put(1, ex.getMessage());nError.put(2,""); }

        return nError;
    }

    private static final Set<String> BALANCE_STOCK_TYPES = new HashSet<String>();

}
