package za.co.melsania.genesissystems.control;

import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.ComboItem;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.GLGAccTxans;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.SALE_SUMMARY;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKLEVEL_SUM;
import za.co.melsania.genesissystems.model.STKPRICE_SUM;
import za.co.melsania.genesissystems.model.SysTender;

/**
 * Builds spreadsheet reports using Apache POI.
 */
public class ReportUtils {

    /**
     * Builds the till cash-up workbook (.xlsx) for one cash-up. It has the sheets Summary, Counts,
     * Department Sales, Statistics, Pay-out, Pay-in, Pickups, Sales, Returns, Stock Refills and
     * Negative Stock, then one "(GL)" sheet per GL account. It writes the workbook to
     * FileNamewPath, or to GENESIS.TEMP_DIR when that is null or empty. It returns the written
     * file, or null when the write throws an IOException. It also changes fields of TillCashup:
     * the tender count fields, PAYOUTS and PICKUPS.
     */
    public static File GenerateTill_Report_Excel(Context context, StatsUtils sts, hubDB phub, documentDB pdoc, stockDB pstk, String FileNamewPath, POSTillMaster TillCashup) {
        try {

            phub.getSysBranch(TillCashup.CO,TillCashup.Branch);

            // Taken once, so every "Generated Time" cell in the workbook shows the same moment.
            Date TimeStamp_Now= new Date();

            Workbook wb = new XSSFWorkbook();
            CellStyle _Title = wb.createCellStyle();
            _Title.setAlignment(HorizontalAlignment.CENTER);
            Font _TitleFont = wb.createFont();
            _TitleFont.setBold(true);
            _TitleFont.setFontHeightInPoints((short)14);
            _Title.setFont(_TitleFont);

            CellStyle _ValueStyle = wb.createCellStyle();
            Font _ValueFont = wb.createFont();
            _ValueFont.setBold(true);
            _ValueFont.setFontHeightInPoints((short)11);
            _ValueStyle.setFont(_ValueFont);

            CellStyle _NEG_ValueStyle = wb.createCellStyle();
            Font _NEG_ValueFont = wb.createFont();
            _NEG_ValueFont.setItalic(true);
            _NEG_ValueFont.setFontHeightInPoints((short)11);
            _NEG_ValueStyle.setFont(_NEG_ValueFont);

            CellStyle _Headings = wb.createCellStyle();
            Font _HeadingFont = wb.createFont();
            _HeadingFont.setBold(true);
            _HeadingFont.setFontHeightInPoints((short)13);
            _Headings.setFont(_HeadingFont);


            // Each count field below is overwritten with its expected amount, so transfers, credit
            // cards, wallets, tenders 1 to 4 and cheques all get a variance difference of zero. On
            // the Counts sheet their Variance column then equals their Picked total. CASHCOUNT and
            // VOUCHERSCOUNT are not touched here and keep their counted values.
            TillCashup.TRANSFERSCOUNT=TillCashup.TRANSFERS;
            TillCashup.CREDITCARDSCOUNT=TillCashup.CREDITCARDS;
            TillCashup.WalletsCount=TillCashup.Wallets;
            TillCashup.TENDER1COUNT=TillCashup.TENDERAMOUNT1;
            TillCashup.TENDER2COUNT=TillCashup.TENDERAMOUNT2;
            TillCashup.TENDER3COUNT=TillCashup.TENDERAMOUNT3;
            TillCashup.TENDER4COUNT=TillCashup.TENDERAMOUNT4;
            TillCashup.CHEQUESCOUNT=TillCashup.CHEQUES;

            double CASHBACKAmount=0;
            double CASHBACKFee=0;

            // Empty filter arrays are passed. These cashback totals cover the whole cash-up for
            // this till and cash-up number.
            CASHBACKAmount=pdoc.Total_DOCHeaders_Till_Cashback(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,new String[]{},new String[]{});
            CASHBACKFee=pdoc.Total_DOCHeaders_Till_Cashback_Fee(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,new String[]{},new String[]{});

            // The same search returns pay-outs or pay-ins depending on the document type code
            // passed: "POSDBP" for pay-outs and "POSDBR" for pay-ins.
            List<POSPayout> Payouts=pdoc.searchPOSPayouts(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"POSDBP", new HashMap<>(),"",0,0 );
            List<POSPayout> PayIns=pdoc.searchPOSPayouts(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"POSDBR", new HashMap<>(),"",0,0 );
            List<POSTillPickup> Pickups=phub.getPOSTillPickups(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO);
            // Sales use the document types POSCSH and POSASL, and returns use POSCSR and POSART.
            // The department totals further down reuse the two sale codes.
            List<SALE_SUMMARY> Sales=pdoc.getSALE_SUMMARY(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"",new String[]{"POSCSH","POSASL"});
            List<SALE_SUMMARY> Reuturns=pdoc.getSALE_SUMMARY(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"",new String[]{"POSCSR","POSART"});
            List<STKLEVEL_SUM> Refills=pstk.getSTK_Refills(TillCashup.CO,TillCashup.Branch,"");
            List<STKLEVEL_SUM> NegativeStock =pstk.getSTK_Negative(TillCashup.CO,TillCashup.Branch,"");
            List<GLGAccMaster> GLAccs=pdoc.searchGLGAccMasters(true,TillCashup.CO,TillCashup.Branch,"","","","",0,0);

            // Each of these is the picked total for one pickup column. It fills the "Picked"
            // column of the matching tender on the Counts sheet.
            double TotalTrans= phub.Sum_POSTillPickup(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"TRANSFERS");
            double TotalCreditCards= phub.Sum_POSTillPickup(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"CREDITCARDS");
            double TotalWallets= phub.Sum_POSTillPickup(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"WALLETS");
            double TotalTender1= phub.Sum_POSTillPickup(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"TENDERAMOUNT1");
            double TotalTender2= phub.Sum_POSTillPickup(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"TENDERAMOUNT2");
            double TotalTender3= phub.Sum_POSTillPickup(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"TENDERAMOUNT3");
            double TotalTender4= phub.Sum_POSTillPickup(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"TENDERAMOUNT4");
            double TotalCheques= phub.Sum_POSTillPickup(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"CHEQUES");
            double TotalVouchers= phub.Sum_POSTillPickup(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"VOUCHERS");
            double TotalCash= phub.Sum_POSTillPickup(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"CASH");



            double PayOut_Total=0;
            for (POSPayout po: Payouts){
                PayOut_Total += po.AMOUNT;
            }

            double PayIn_Total=0;
            for (POSPayout po: PayIns){
                PayIn_Total += po.AMOUNT;
            }

            // PAYOUTS holds the net of pay-outs minus pay-ins and is written back into TillCashup.
            // For example, pay-outs of 150 and pay-ins of 50 give PAYOUTS = 100, which lowers
            // expected cash by 100. The Summary sheet shows the two gross totals separately.
            TillCashup.PAYOUTS=PayOut_Total - PayIn_Total;

            // Resets PICKUPS first, because the loop adds into the existing field value. Each
            // pickup adds its cash, wallets, vouchers, credit cards, cheques and tenders 1 to 4.
            // Its TRANSFERS amount is left out of PICKUPS, although the Pickups sheet still lists
            // and totals transfers.
            TillCashup.PICKUPS=0;
            for (POSTillPickup pu: Pickups){
                TillCashup.PICKUPS += pu.TENDERAMOUNT1 + pu.TENDERAMOUNT2 + pu.TENDERAMOUNT3 + pu.TENDERAMOUNT4 + (pu.CASH+pu.Wallets+pu.VOUCHERS+pu.CREDITCARDS+pu.CHEQUES);
            }

            // Rounding up and rounding down are combined into one figure. It is added into the
            // cash variance and taken back out on the Counts sheet.
            double ROUNDING_=TillCashup.ROUNDINGUP+TillCashup.ROUNDINGDOWN;

            //Checks
            double TotalCashInTill= Utils.FixNegZERO(TillCashup.CASH+TillCashup.OPENFLOAT-TillCashup.PAYOUTS+TillCashup.CHEQUES+TillCashup.CREDITCARDS+TillCashup.Wallets+TillCashup.VOUCHERS+TillCashup.TENDERAMOUNT1+TillCashup.TENDERAMOUNT2+TillCashup.TENDERAMOUNT3+TillCashup.TENDERAMOUNT4);
            // Neither total includes transfers. The counted total leaves out the closing float,
            // which is added separately wherever it is compared.
            double TotalCountedInTill= Utils.FixNegZERO(TillCashup.CASHCOUNT+TillCashup.CHEQUESCOUNT+TillCashup.CREDITCARDSCOUNT+TillCashup.WalletsCount+TillCashup.VOUCHERS+TillCashup.TENDER1COUNT+TillCashup.TENDER2COUNT+TillCashup.TENDER3COUNT+TillCashup.TENDER4COUNT);
            // Cash variance is counted cash + closing float + rounding + cashback − (cash sales +
            // opening float − net payouts). For example, counted 900, close float 500, rounding
            // 0.5, cashback 100, cash 1000, open float 500 and payouts 100 give 1500.5 − 1400 =
            // 100.5.
            double VariencesCash= Utils.FixNegZERO(TillCashup.CASHCOUNT+TillCashup.CLOSEFLOAT+ROUNDING_+CASHBACKAmount-(TillCashup.CASH+TillCashup.OPENFLOAT-TillCashup.PAYOUTS));
            double VariencesCreditCards= Utils.FixNegZERO(TillCashup.CREDITCARDSCOUNT-TillCashup.CREDITCARDS);
            double VariencesTrans= Utils.FixNegZERO(TillCashup.TRANSFERSCOUNT-TillCashup.TRANSFERS);
            double VariencesWallets= Utils.FixNegZERO(TillCashup.WalletsCount-TillCashup.Wallets);
            double VariencesTender1= Utils.FixNegZERO(TillCashup.TENDER1COUNT-TillCashup.TENDERAMOUNT1);
            double VariencesTender2= Utils.FixNegZERO(TillCashup.TENDER2COUNT-TillCashup.TENDERAMOUNT2);
            double VariencesTender3= Utils.FixNegZERO(TillCashup.TENDER3COUNT-TillCashup.TENDERAMOUNT3);
            double VariencesTender4= Utils.FixNegZERO(TillCashup.TENDER4COUNT-TillCashup.TENDERAMOUNT4);
            double VariencesVouchers= Utils.FixNegZERO(TillCashup.VOUCHERSCOUNT-TillCashup.VOUCHERS);
            double VariencesCheques= Utils.FixNegZERO(TillCashup.CHEQUESCOUNT-TillCashup.CHEQUES);
            // Overall balance is total counted + closing float − (expected in till − (pickups +
            // cashback)). For example, counted 1800, close float 500, expected 2600, pickups 300
            // and cashback 100 give 2300 − 2200 = 100, which reads "OVER By 100.00". The result is
            // rounded to 2 places before the tests below, so the exact == 0 check is not defeated
            // by tiny floating residues.
            double Balance_Now= Utils.FixNegZERO(Utils.sg_RoundTo(TotalCountedInTill+TillCashup.CLOSEFLOAT-(TotalCashInTill-(TillCashup.PICKUPS+CASHBACKAmount)),2));

            String DETAILS="";

            if (Balance_Now ==0){
                DETAILS="BALANCES";
            }else if (Balance_Now>0){
                DETAILS="OVER By " + Utils.format2Decimal(Balance_Now);

            }else if (Balance_Now<0){
                DETAILS="SHORT By " + Utils.format2Decimal(-1*Balance_Now);
            }else{
                DETAILS="SHORT";
            }

            // Tender descriptions for tenders 1 to 4 come from BR_Param positions 10 to 13. When a
            // lookup returns null, the headings fall back to "TENDER #n" or "Tender #n".
            SysTender SysTender1 = phub.getSysTender(TillCashup.CO,Utils.Number_Map_String(GENESIS.BR_Param,10));
            SysTender SysTender2 = phub.getSysTender(TillCashup.CO,Utils.Number_Map_String(GENESIS.BR_Param,11));
            SysTender SysTender3 = phub.getSysTender(TillCashup.CO,Utils.Number_Map_String(GENESIS.BR_Param,12));
            SysTender SysTender4 = phub.getSysTender(TillCashup.CO,Utils.Number_Map_String(GENESIS.BR_Param,13));

            // An empty parameter falls back to "01". This value is the price key for the cost and
            // sell figures on the Stock Refills and Negative Stock sheets.
            String CASH_Tender= Utils.Number_Map_String(GENESIS.BR_Param,6);if (CASH_Tender.isEmpty()){CASH_Tender="01";}

            // This department code is passed to every stock-level lookup on the Sales and Returns
            // sheets.
            String DefDeptCode= Utils.Number_Map_String(GENESIS.BR_Param,1);


            // Each row of the statistics result is read by index: 1 is the label, 2 is the "Today"
            // value and 3 is the "Month" value.
            List<String[]> TEST=sts.getDocStats(TillCashup.CO,TillCashup.Branch,TillCashup.DATEOPEN,TillCashup.DATECLOSE );
            double TotalSales=pdoc.getDocTotalAmount_Dept(TillCashup.CO,TillCashup.Branch,"", new String[]{"POSCSH","POSASL"},TillCashup.TILLNO,TillCashup.CASHUPNO,"","");



            // Keyed by DEPTCODE, so a repeated code replaces the earlier entry, while both amounts
            // are still added to TotalSalesWithDept. Because this is a HashMap, the order of rows
            // on the Department Sales sheet does not follow the department list.
            Map<String, ComboItem> SaleByDept=new HashMap<String, ComboItem>();

            List<STKDEPT> Activedepts=pstk.getActiveSTKDept(TillCashup.CO,TillCashup.Branch,"",0,0);

            double TotalSalesWithDept=0;

            // Sales totals can come back negative, so the overall figure and each department
            // figure are made positive before percentages are taken. Both use only the sale
            // document types POSCSH and POSASL. Returns are not part of the department split.
            if (TotalSales<0) TotalSales=-1*TotalSales;

            for(STKDEPT dep:Activedepts){

                double TDE=pdoc.getDocTotalAmount_Dept(TillCashup.CO,TillCashup.Branch,dep.DEPTCODE, new String[]{"POSCSH","POSASL"},TillCashup.TILLNO,TillCashup.CASHUPNO,"","");

                if (TDE<0) TDE=-1*TDE;

                // Departments whose total is zero are left off the Department Sales sheet
                // entirely.
                if(TDE>0) {

                    double TDEPrc = 0;
                    // The guard keeps the percentage at 0 instead of dividing by zero when there
                    // are no sales. For example, a department with 250 out of 1000 gives 25.0.
                    if (TotalSales > 0) TDEPrc = TDE / TotalSales * 100;

                    ComboItem CmbDE =new ComboItem(dep.Description,dep.DEPTCODE);
                    CmbDE.qty1=TDE;
                    CmbDE.qty2=TDEPrc;
                    SaleByDept.put(dep.DEPTCODE,CmbDE);

                    TotalSalesWithDept+=TDE;
                }
            }

            // Whatever part of the sales total no active department claims is shown as an
            // "Unknown" row keyed "N/A". For example, a total of 1000 with departments at 250 and
            // 600 leaves 150, which is 15%. No such row is added when the departments cover the
            // total or exceed it.
            double Unknownbalance=TotalSales-TotalSalesWithDept;
            if (Unknownbalance>0){

                double UnknownPRC=0;
                if (TotalSales>0) UnknownPRC=Unknownbalance/TotalSales*100;

                ComboItem CmbDE =new ComboItem("Unknown","N/A");
                CmbDE.qty1=Unknownbalance;
                CmbDE.qty2=UnknownPRC;
                SaleByDept.put("N/A",CmbDE);

            }


            // Every sheet is built inside its own try block. A failure while building one sheet
            // does not stop the later sheets from being built or the file from being written. Any
            // rows already created on that sheet stay in the workbook.
            Sheet sheet0=null;
            try {
                sheet0 = wb.createSheet("Summary");
                Row rowZero = sheet0.createRow(0);
                Cell c0Z = rowZero.createCell(0);
                c0Z.setCellValue("TILL CASH-UP REPORT");
                // The title spans columns 0 and 1, the same width as the label and value pairs
                // below it.
                sheet0.addMergedRegion(new CellRangeAddress(0,0,0,1));
                c0Z.setCellStyle(_Title);


                Row Row1 = sheet0.createRow(1);
                Cell c0 = Row1.createCell(0);
                c0.setCellStyle(_Headings);
                c0.setCellValue("DETAILS :-");
                sheet0.addMergedRegion(new CellRangeAddress(1,1,0,1));

                Row Row2 = sheet0.createRow(2);
                Cell c1 = Row2.createCell(0);
                c1.setCellStyle(_ValueStyle);
                c1.setCellValue("Till Number");
                Cell c2 = Row2.createCell(1);
                c2.setCellValue(TillCashup.TILLNO);


                Row Row3 = sheet0.createRow(3);
                Cell c3 = Row3.createCell(0);
                c3.setCellStyle(_ValueStyle);
                c3.setCellValue("Store Code");
                Cell c4 = Row3.createCell(1);
                c4.setCellValue(TillCashup.Branch);


                Row Row4 = sheet0.createRow(4);
                Cell c5 = Row4.createCell(0);
                c5.setCellStyle(_ValueStyle);
                c5.setCellValue("Till Name");
                Cell c6 = Row4.createCell(1);
                c6.setCellValue(TillCashup.NAME);

                Row Row5 = sheet0.createRow(5);
                Cell C7 = Row5.createCell(0);
                C7.setCellStyle(_ValueStyle);
                C7.setCellValue("Cashier ID");
                Cell c8 = Row5.createCell(1);
                c8.setCellValue(TillCashup.CASHIERID);

                Row Row6 = sheet0.createRow(6);
                Cell c9 = Row6.createCell(0);
                c9.setCellStyle(_ValueStyle);
                c9.setCellValue("Cash-Up Number");
                Cell c10 = Row6.createCell(1);
                // The cast selects the numeric setCellValue overload, so the cash-up number is
                // stored as a number rather than text.
                c10.setCellValue((double)TillCashup.CASHUPNO);

                Row Row7 = sheet0.createRow(7);
                Cell c11 = Row7.createCell(0);
                c11.setCellStyle(_ValueStyle);
                c11.setCellValue("Open Time");
                Cell c12 = Row7.createCell(1);
                // Open date and time are joined into one text cell, not stored as an Excel date.
                c12.setCellValue(TillCashup.DATEOPEN + " "+ TillCashup.TIMEOPEN);

                // Row 8 is never created, so it stays blank as a gap between the DETAILS and
                // VALUES blocks.
                Row Row9 = sheet0.createRow(9);
                Cell c12z = Row9.createCell(0);
                c12z.setCellStyle(_Headings);
                c12z.setCellValue("VALUES :-");
                sheet0.addMergedRegion(new CellRangeAddress(9,9,0,1));


                Row Row10 = sheet0.createRow(10);
                Cell C13 = Row10.createCell(0);
                C13.setCellStyle(_ValueStyle);
                C13.setCellValue("Opening Float");
                Cell c14 = Row10.createCell(1);
                c14.setCellValue(TillCashup.OPENFLOAT);

                Row Row11 = sheet0.createRow(11);
                Cell c15 = Row11.createCell(0);
                c15.setCellStyle(_ValueStyle);
                c15.setCellValue("CASH COUNT");
                Cell c16 = Row11.createCell(1);
                c16.setCellValue(TillCashup.CASHCOUNT);

                Row Row12 = sheet0.createRow(12);
                Cell c17 = Row12.createCell(0);
                c17.setCellStyle(_ValueStyle);
                c17.setCellValue("Pay-out");
                Cell C18 = Row12.createCell(1);
                // This is the gross pay-out total. The netted figure is held in
                // TillCashup.PAYOUTS.
                C18.setCellValue((double)PayOut_Total);

                Row Row13 = sheet0.createRow(13);
                Cell c19 = Row13.createCell(0);
                c19.setCellStyle(_ValueStyle);
                c19.setCellValue("Pay-in");
                Cell C20 = Row13.createCell(1);
                C20.setCellValue((double)PayIn_Total);

                Row Row14 = sheet0.createRow(14);
                Cell c21 = Row14.createCell(0);
                c21.setCellStyle(_ValueStyle);
                c21.setCellValue("Pickups");
                Cell C22 = Row14.createCell(1);
                C22.setCellValue((double)TillCashup.PICKUPS);

                Row Row15 = sheet0.createRow(15);
                Cell c23 = Row15.createCell(0);
                c23.setCellStyle(_ValueStyle);
                c23.setCellValue("Cashback");
                Cell C24 = Row15.createCell(1);
                C24.setCellValue((double)CASHBACKAmount);

                Row Row16 = sheet0.createRow(16);
                Cell c24 = Row16.createCell(0);
                c24.setCellStyle(_ValueStyle);
                c24.setCellValue("Cashback Fee");
                Cell C25 = Row16.createCell(1);
                C25.setCellValue((double)CASHBACKFee);


                Row Row17 = sheet0.createRow(17);
                Cell c25 = Row17.createCell(0);
                c25.setCellStyle(_ValueStyle);
                c25.setCellValue("Rounding Down");
                Cell C26 = Row17.createCell(1);
                C26.setCellValue((double)TillCashup.ROUNDINGDOWN);

                Row Row18 = sheet0.createRow(18);
                Cell c27 = Row18.createCell(0);
                c27.setCellStyle(_ValueStyle);
                c27.setCellValue("Rounding Up");
                Cell C28 = Row18.createCell(1);
                C28.setCellValue((double)TillCashup.ROUNDINGUP);

                Row Row19 = sheet0.createRow(19);
                Cell c29 = Row19.createCell(0);
                c29.setCellStyle(_ValueStyle);
                c29.setCellValue("Closing Float");
                Cell C30 = Row19.createCell(1);
                C30.setCellValue((double)TillCashup.CLOSEFLOAT);


                // Row 20 is left blank. The OVER, SHORT or BALANCES line is merged across rows 21
                // to 22 and columns 0 to 1.
                Row Row21 = sheet0.createRow(21);
                Cell c31 = Row21.createCell(0);
                c31.setCellValue("TILL " + DETAILS);

                sheet0.addMergedRegion(new CellRangeAddress(21,22,0,1));
                CellStyle _TitleFlaggs = wb.createCellStyle();
                _TitleFlaggs.setAlignment(HorizontalAlignment.CENTER);
                Font _TitleFontFlaggs = wb.createFont();
                _TitleFontFlaggs.setBold(true);
                _TitleFontFlaggs.setFontHeightInPoints((short)14);
                _TitleFlaggs.setFont(_TitleFontFlaggs);
                c31.setCellStyle(_TitleFlaggs);


            }catch (Exception ex){
                ex.fillInStackTrace();
            }

            try {
                Sheet sheet1= wb.createSheet("Counts");

                Row Row1 = sheet1.createRow(0);
                Cell c1 = Row1.createCell(0);
                c1.setCellValue("Counts");
                sheet1.addMergedRegion(new CellRangeAddress(0,0,0,3));
                c1.setCellStyle(_Title);

                Row Row2 = sheet1.createRow(1);
                Cell C1 = Row2.createCell(0);
                Cell C2 = Row2.createCell(1);
                Cell C3 = Row2.createCell(2);
                Cell C4 = Row2.createCell(3);

                C1.setCellStyle(_Headings);C1.setCellValue("Expected");
                C2.setCellStyle(_Headings);C2.setCellValue("Counted");
                C3.setCellStyle(_Headings);C3.setCellValue("Picked");
                C4.setCellStyle(_Headings);C4.setCellValue("Variance");

                Row Row3 = sheet1.createRow(2);
                Cell CZ = Row3.createCell(0);CZ.setCellStyle(_Headings);
                CZ.setCellValue("CASH :-");
                sheet1.addMergedRegion(new CellRangeAddress(2,2,0,3));

                // Expected cash on the Counts sheet is cash sales minus cashback + opening float −
                // net payouts. Counted cash is the cash count + closing float.
                double CALC_expt=TillCashup.CASH-CASHBACKAmount;

                Row Row4 = sheet1.createRow(3);
                Cell C5 = Row4.createCell(0);C5.setCellValue((CALC_expt+TillCashup.OPENFLOAT-TillCashup.PAYOUTS)); //CASH Expected
                Cell C6 = Row4.createCell(1);C6.setCellValue((TillCashup.CASHCOUNT+TillCashup.CLOSEFLOAT)); //CASH Counted
                Cell C7 = Row4.createCell(2);C7.setCellValue((double)TotalCash); //CASH Picked
                // The Variance cell adds the picked cash to VariencesCash and takes the rounding
                // back out again. For example, 100.5 + 200 picked − 0.5 rounding gives 300.
                Cell C8 = Row4.createCell(3);C8.setCellValue(Utils.FixNegZERO(VariencesCash+TotalCash-ROUNDING_)); //CASH Variance


                Row Row5 = sheet1.createRow(4);
                Cell CX = Row5.createCell(0);CX.setCellStyle(_Headings);
                CX.setCellValue("CREDIT CARDS :-");
                sheet1.addMergedRegion(new CellRangeAddress(4,4,0,3));


                Row Row6 = sheet1.createRow(5);
                Cell C9 = Row6.createCell(0);C9.setCellValue((double)TillCashup.CREDITCARDS); //CREDIT CARDS Expected
                Cell C10 = Row6.createCell(1);C10.setCellValue((double)TillCashup.CREDITCARDSCOUNT); //CREDIT CARDS Counted
                Cell C11 = Row6.createCell(2);C11.setCellValue((double)TotalCreditCards);//CREDIT CARDS Picked
                Cell C12 = Row6.createCell(3);C12.setCellValue(VariencesCreditCards+TotalCreditCards);//CREDIT CARDS Variance


                Row Row7 = sheet1.createRow(6);
                Cell CW = Row7.createCell(0);CW.setCellStyle(_Headings);
                CW.setCellValue("WALLETS :-");
                sheet1.addMergedRegion(new CellRangeAddress(6,6,0,3));


                Row Row8 = sheet1.createRow(7);
                Cell C9Y = Row8.createCell(0);C9Y.setCellValue((double)TillCashup.Wallets); //Wallets Expected
                Cell C10Y = Row8.createCell(1);C10Y.setCellValue((double)TillCashup.WalletsCount); //Wallets Counted
                Cell C11Y = Row8.createCell(2);C11Y.setCellValue((double)TotalWallets);//Wallets Picked
                Cell C12Y = Row8.createCell(3);C12Y.setCellValue(VariencesWallets+TotalWallets);//Wallets Variance


                Row Row7a = sheet1.createRow(8);
                Cell CV = Row7a.createCell(0);CV.setCellStyle(_Headings);
                CV.setCellValue("VOUCHER :-");
                sheet1.addMergedRegion(new CellRangeAddress(8,8,0,3));


                Row Row8a = sheet1.createRow(9);
                Cell C9V = Row8a.createCell(0);C9V.setCellValue((double)TillCashup.VOUCHERS); //VOUCHERS Expected
                Cell C10V = Row8a.createCell(1);C10V.setCellValue((double)TillCashup.VOUCHERSCOUNT); //VOUCHERS Counted
                Cell C11V = Row8a.createCell(2);C11V.setCellValue((double)TotalVouchers);//VOUCHERS Picked
                // Vouchers keep their own count, so this variance is VOUCHERSCOUNT − VOUCHERS plus
                // the picked vouchers. It does not reduce to the picked amount alone, unlike the
                // tenders whose counts were copied above.
                Cell C12V = Row8a.createCell(3);C12V.setCellValue(VariencesVouchers+TotalVouchers);//VOUCHERS Variance


                Row Row9a = sheet1.createRow(10);
                Cell C13a = Row9a.createCell(0);C13a.setCellStyle(_Headings);
                C13a.setCellValue("CHEQUES :-");
                sheet1.addMergedRegion(new CellRangeAddress(10,10,0,3));


                Row Row10a = sheet1.createRow(11);
                Cell C14a = Row10a.createCell(0);C14a.setCellValue(TillCashup.CHEQUES); //CHEQUES Expected
                Cell C15a = Row10a.createCell(1);C15a.setCellValue(TillCashup.CHEQUESCOUNT); //CHEQUES Counted
                Cell C16a = Row10a.createCell(2);C16a.setCellValue(TotalCheques);//CHEQUES Picked
                Cell C17a = Row10a.createCell(3);C17a.setCellValue(VariencesCheques+TotalCheques);//CHEQUES Variance



                Row Row11a = sheet1.createRow(12);
                Cell C18a = Row11a.createCell(0);C18a.setCellStyle(_Headings);
                C18a.setCellValue("TRANSFERS :-");
                sheet1.addMergedRegion(new CellRangeAddress(12,12,0,3));

                Row Row12a = sheet1.createRow(13);
                Cell C19a = Row12a.createCell(0);C19a.setCellValue(TillCashup.TRANSFERS); //TRANS Expected
                Cell C20a = Row12a.createCell(1);C20a.setCellValue(TillCashup.TRANSFERSCOUNT); //TRANS Counted
                Cell C21a = Row12a.createCell(2);C21a.setCellValue(TotalTrans);//TRANS Picked
                Cell C22a = Row12a.createCell(3);C22a.setCellValue(VariencesTrans+TotalTrans);//TRANS Variance


                Row Row13a = sheet1.createRow(14);
                Cell C23a = Row13a.createCell(0);C23a.setCellStyle(_Headings);
                C23a.setCellValue(SysTender1 !=null? (SysTender1.TENDERDESC.toUpperCase() + " :-" ) :"TENDER #1 :-");
                sheet1.addMergedRegion(new CellRangeAddress(14,14,0,3));

                Row Row14a = sheet1.createRow(15);
                Cell C24a = Row14a.createCell(0);C24a.setCellValue((double)TillCashup.TENDERAMOUNT1); //TENDERAMOUNT1 Expected
                Cell C25a = Row14a.createCell(1);C25a.setCellValue((double)TillCashup.TENDER1COUNT); //TENDERAMOUNT1 Counted
                Cell C26a = Row14a.createCell(2);C26a.setCellValue((double)TotalTender1);//TENDERAMOUNT1 Picked
                Cell C27a = Row14a.createCell(3);C27a.setCellValue(VariencesTender1+TotalTender1);//TENDERAMOUNT1 Variance

                Row Row15a = sheet1.createRow(16);
                Cell C28a = Row15a.createCell(0);C28a.setCellStyle(_Headings);
                C28a.setCellValue(SysTender2 !=null? (SysTender2.TENDERDESC.toUpperCase() + " :-" ) :"TENDER #2 :-");
                sheet1.addMergedRegion(new CellRangeAddress(16,16,0,3));

                Row Row16a = sheet1.createRow(17);
                Cell C29a = Row16a.createCell(0);C29a.setCellValue(TillCashup.TENDERAMOUNT2); //TENDERAMOUNT2 Expected
                Cell C30a = Row16a.createCell(1);C30a.setCellValue(TillCashup.TENDER2COUNT); //TENDERAMOUNT2 Counted
                Cell C31a = Row16a.createCell(2);C31a.setCellValue(TotalTender2);//TENDERAMOUNT2 Picked
                Cell C32a = Row16a.createCell(3);C32a.setCellValue(VariencesTender2+TotalTender2);//TENDERAMOUNT2 Variance

                Row Row17a = sheet1.createRow(18);
                Cell C33a = Row17a.createCell(0);C33a.setCellStyle(_Headings);
                C33a.setCellValue(SysTender3 !=null? (SysTender3.TENDERDESC.toUpperCase() + " :-" ) :"TENDER #3 :-");
                sheet1.addMergedRegion(new CellRangeAddress(18,18,0,3));

                Row Row18a = sheet1.createRow(19);
                Cell C34a = Row18a.createCell(0);C34a.setCellValue(TillCashup.TENDERAMOUNT3); //TENDERAMOUNT3 Expected
                Cell C35a = Row18a.createCell(1);C35a.setCellValue(TillCashup.TENDER3COUNT); //TENDERAMOUNT3 Counted
                Cell C36a = Row18a.createCell(2);C36a.setCellValue(TotalTender3);//TENDERAMOUNT3 Picked
                Cell C37a = Row18a.createCell(3);C37a.setCellValue(VariencesTender3+TotalTender3);//TENDERAMOUNT3 Variance

                Row Row19a = sheet1.createRow(20);
                Cell C38a = Row19a.createCell(0);C38a.setCellStyle(_Headings);
                C38a.setCellValue(SysTender4 !=null? (SysTender4.TENDERDESC.toUpperCase() + " :-" ) :"TENDER #4 :-");
                sheet1.addMergedRegion(new CellRangeAddress(20,20,0,3));

                Row Row20a = sheet1.createRow(21);
                Cell C39a = Row20a.createCell(0);C39a.setCellValue((double)TillCashup.TENDERAMOUNT4); //TENDERAMOUNT4 Expected
                Cell C40a = Row20a.createCell(1);C40a.setCellValue((double)TillCashup.TENDER4COUNT); //TENDERAMOUNT4 Counted
                Cell C41a = Row20a.createCell(2);C41a.setCellValue((double)TotalTender4);//TENDERAMOUNT4 Picked
                Cell C42a = Row20a.createCell(3);C42a.setCellValue(VariencesTender4+TotalTender4);//TENDERAMOUNT4 Variance

                //COUNTS TOTAL
                Row Row23 = sheet1.createRow(22);
                Cell C43c = Row23.createCell(0);C43c.setCellStyle(_Headings);
                C43c.setCellValue("TOTAL :-");
                sheet1.addMergedRegion(new CellRangeAddress(22,22,0,3));


                Row Row24 = sheet1.createRow(23);
                Cell C43 = Row24.createCell(0);C43.setCellValue(TotalCashInTill); //Total CASH Expected
                // The total counted figure adds the closing float and cashback to the counted
                // amounts, matching the way Balance_Now is built. The Variance cell beside it
                // shows Balance_Now itself.
                Cell C44 = Row24.createCell(1);C44.setCellValue((TotalCountedInTill+TillCashup.CLOSEFLOAT+CASHBACKAmount)); //Total CASH Counted
                Cell C45 = Row24.createCell(2);C45.setCellValue((double)TillCashup.PICKUPS);//Total CASH Picked
                Cell C46 = Row24.createCell(3);C46.setCellValue(Balance_Now);//Total CASH Variance

            }catch (Exception ex){
                ex.fillInStackTrace();
            }

            try {
                Sheet sheet2 = wb.createSheet("Department Sales");

                Row Row1 = sheet2.createRow(0);
                Cell c1 = Row1.createCell(0);
                c1.setCellValue("Department Sales");
                sheet2.addMergedRegion(new CellRangeAddress(0,0,0,2));
                c1.setCellStyle(_Title);

                Row Row2 = sheet2.createRow(1);
                Cell C1 = Row2.createCell(0);
                Cell C2 = Row2.createCell(1);
                Cell C3 = Row2.createCell(2);

                C1.setCellStyle(_Headings);C1.setCellValue("Description");
                C2.setCellStyle(_Headings);C2.setCellValue("Amount");
                C3.setCellStyle(_Headings);C3.setCellValue("Percentage");

                int Counts=2;
                // Department rows start at row 2, directly under the headings.
                for (Map.Entry<String, ComboItem> dept : SaleByDept.entrySet()) {

                    ComboItem Cmb=dept.getValue();

                    Row RowX = sheet2.createRow(Counts);
                    Cell C4X = RowX.createCell(0);
                    C4X.setCellValue(Cmb.title);

                    Cell C5X = RowX.createCell(1);
                    C5X.setCellValue(Cmb.qty1);

                    Cell C6X = RowX.createCell(2);
                    C6X.setCellValue(Cmb.qty2);

                    Counts++;


                }

                // The total row sits one row below the last department, leaving a blank row
                // between them. It always shows 100. It matches the sum of the listed amounts only
                // when the departments do not exceed TotalSales.
                Row RowT = sheet2.createRow(Counts+1);
                Cell C4Y = RowT.createCell(0);
                C4Y.setCellValue("TOTAL");

                Cell C5Y = RowT.createCell(1);
                C5Y.setCellValue(TotalSales);

                Cell C6Y = RowT.createCell(2);
                C6Y.setCellValue(100d);

            }catch (Exception ex){
                ex.fillInStackTrace();
            }

            try {
                Sheet sheet3 = wb.createSheet("Statistics");

                Row Row1 = sheet3.createRow(0);
                Cell c1 = Row1.createCell(0);
                c1.setCellValue("Daily Statistics");
                sheet3.addMergedRegion(new CellRangeAddress(0,0,0,2));
                c1.setCellStyle(_Title);

                Row Row2 = sheet3.createRow(1);
                Cell C1 = Row2.createCell(0);
                Cell C2 = Row2.createCell(1);
                Cell C3 = Row2.createCell(2);

                C1.setCellStyle(_Headings);C1.setCellValue("Description");
                C2.setCellStyle(_Headings);C2.setCellValue("Today");
                C3.setCellStyle(_Headings);C3.setCellValue("Month");

                int CountCR=2;

                for (String[] st:TEST){
                    // A row that fails, for example one with fewer than four entries, is skipped
                    // by this inner catch. CountCR is not advanced for it, so the following rows
                    // close up without a gap.
                    try{
                        String Str1=st[1].trim();
                        double Str2=Utils.String2Double(st[2]);
                        double Str3=Utils.String2Double(st[3]);

                        Row RowX = sheet3.createRow(CountCR);
                        Cell C4X = RowX.createCell(0);
                        Cell C5X = RowX.createCell(1);
                        Cell C6X = RowX.createCell(2);

                        // A label starting with "-" is shown in the italic style. All other labels
                        // use the bold heading style.
                        if(Str1.startsWith("-")){
                            C4X.setCellStyle(_NEG_ValueStyle);
                            C5X.setCellStyle(_NEG_ValueStyle);
                            C6X.setCellStyle(_NEG_ValueStyle);

                        }else{
                            C4X.setCellStyle(_Headings);
                            C5X.setCellStyle(_Headings);
                            C6X.setCellStyle(_Headings);
                        }

                        C4X.setCellValue(Str1);
                        C5X.setCellValue(Str2);
                        C6X.setCellValue(Str3);

                        CountCR++;


                    }catch (Exception ex){
                        ex.fillInStackTrace();
                    }}

            }catch (Exception ex){
                ex.fillInStackTrace();
            }

            try {
                Sheet sheet3 = wb.createSheet("Pay-out");
                Row Row1 = sheet3.createRow(0);
                Cell c1 = Row1.createCell(0);
                c1.setCellValue("Pay-out");
                sheet3.addMergedRegion(new CellRangeAddress(0,0,0,6));
                c1.setCellStyle(_Title);

                Row Row2 = sheet3.createRow(1);
                Cell C1 = Row2.createCell(0);
                Cell C2 = Row2.createCell(1);
                Cell C3 = Row2.createCell(2);
                Cell C4 = Row2.createCell(3);
                Cell C5 = Row2.createCell(4);
                Cell C6 = Row2.createCell(5);
                Cell C7 = Row2.createCell(6);

                C1.setCellStyle(_Headings);C1.setCellValue("Code");
                C2.setCellStyle(_Headings);C2.setCellValue("Details");
                C3.setCellStyle(_Headings);C3.setCellValue("Reference");
                C4.setCellStyle(_Headings);C4.setCellValue("Payee");
                C5.setCellStyle(_Headings);C5.setCellValue("Pay date");
                C6.setCellStyle(_Headings);C6.setCellValue("Pay Time");
                C7.setCellStyle(_Headings);C7.setCellValue("Amount");

                int CountPO=2;
                double TotalPayouts=0;

                for(POSPayout sld:Payouts){

                    Row RowX = sheet3.createRow(CountPO);
                    Cell C1X = RowX.createCell(0);C1X.setCellValue(sld.PAYOUTCODE);
                    Cell C2X = RowX.createCell(1);C2X.setCellValue(sld.DETAILS);
                    Cell C3X = RowX.createCell(2);C3X.setCellValue(sld.REFERENCE);
                    Cell C4X = RowX.createCell(3);C4X.setCellValue(sld.PAYEE);
                    Cell C5X = RowX.createCell(4);C5X.setCellValue(sld.PAYDATE);
                    Cell C6X = RowX.createCell(5);C6X.setCellValue(sld.PAYTIME);
                    Cell C7X = RowX.createCell(6);C7X.setCellValue((double)sld.AMOUNT);

                    TotalPayouts=TotalPayouts+ sld.AMOUNT;
                    CountPO++;
                }

                // The extra increment leaves one blank row between the last pay-out and the
                // totals. With no pay-outs the totals land on row 3.
                CountPO++;
                Row Row5 = sheet3.createRow(CountPO);
                Cell C1X1 = Row5.createCell(0);
                C1X1.setCellValue("TOTALS:");
                Cell C7X1 = Row5.createCell(6);
                C7X1.setCellValue(TotalPayouts);
            }catch (Exception ex){
                ex.fillInStackTrace();
            }

            try {
                Sheet sheet4 = wb.createSheet("Pay-in");
                Row Row1 = sheet4.createRow(0);
                Cell c1 = Row1.createCell(0);
                c1.setCellValue("Pay-in");
                sheet4.addMergedRegion(new CellRangeAddress(0,0,0,6));
                c1.setCellStyle(_Title);

                Row Row2 = sheet4.createRow(1);
                Cell C1 = Row2.createCell(0);
                Cell C2 = Row2.createCell(1);
                Cell C3 = Row2.createCell(2);
                Cell C4 = Row2.createCell(3);
                Cell C5 = Row2.createCell(4);
                Cell C6 = Row2.createCell(5);
                Cell C7 = Row2.createCell(6);

                C1.setCellStyle(_Headings);C1.setCellValue("Code");
                C2.setCellStyle(_Headings);C2.setCellValue("Details");
                C3.setCellStyle(_Headings);C3.setCellValue("Reference");
                C4.setCellStyle(_Headings);C4.setCellValue("Payee");
                C5.setCellStyle(_Headings);C5.setCellValue("Pay date");
                C6.setCellStyle(_Headings);C6.setCellValue("Pay Time");
                C7.setCellStyle(_Headings);C7.setCellValue("Amount");

                int CountPI=2;
                double TotalPayIns=0;

                for(POSPayout sld:PayIns){

                    Row RowX = sheet4.createRow(CountPI);
                    Cell C1X = RowX.createCell(0);C1X.setCellValue(sld.PAYOUTCODE);
                    Cell C2X = RowX.createCell(1);C2X.setCellValue(sld.DETAILS);
                    Cell C3X = RowX.createCell(2);C3X.setCellValue(sld.REFERENCE);
                    Cell C4X = RowX.createCell(3);C4X.setCellValue(sld.PAYEE);
                    Cell C5X = RowX.createCell(4);C5X.setCellValue(sld.PAYDATE);
                    Cell C6X = RowX.createCell(5);C6X.setCellValue(sld.PAYTIME);
                    Cell C7X = RowX.createCell(6);C7X.setCellValue((double)sld.AMOUNT);

                    TotalPayIns=TotalPayIns+ sld.AMOUNT;
                    CountPI++;
                }

                // The extra increment leaves one blank row before the pay-in totals, as on the
                // Pay-out sheet.
                CountPI++;
                Row Row5 = sheet4.createRow(CountPI);
                Cell C1X1 = Row5.createCell(0);
                C1X1.setCellValue("TOTALS:");
                Cell C7X1 = Row5.createCell(6);
                C7X1.setCellValue(TotalPayIns);

            }catch (Exception ex){
                ex.fillInStackTrace();
            }

            try {
                Sheet sheet5 = wb.createSheet("Pickups");

                Row Row1 = sheet5.createRow(0);
                Cell c1 = Row1.createCell(0);
                c1.setCellValue("Pickups");
                sheet5.addMergedRegion(new CellRangeAddress(0,0,0,11));
                c1.setCellStyle(_Title);

                Row Row2 = sheet5.createRow(1);
                Cell C1 = Row2.createCell(0);
                Cell C2 = Row2.createCell(1);
                Cell C3 = Row2.createCell(2);
                Cell C4 = Row2.createCell(3);
                Cell C5 = Row2.createCell(4);
                Cell C6 = Row2.createCell(5);
                Cell C7 = Row2.createCell(6);
                Cell C8 = Row2.createCell(7);

                Cell C9 = Row2.createCell(8);
                Cell C10 = Row2.createCell(9);
                Cell C11 = Row2.createCell(10);
                Cell C12 = Row2.createCell(11);

                C1.setCellStyle(_Headings);C1.setCellValue("Date");
                C2.setCellStyle(_Headings);C2.setCellValue("Time");
                C3.setCellStyle(_Headings);C3.setCellValue("Cash");
                C4.setCellStyle(_Headings);C4.setCellValue("Cheques");
                C5.setCellStyle(_Headings);C5.setCellValue("Credit Cards");
                C6.setCellStyle(_Headings);C6.setCellValue("Vouchers");
                C7.setCellStyle(_Headings);C7.setCellValue("Transfers");
                C8.setCellStyle(_Headings);C8.setCellValue("Wallets");

                C9.setCellStyle(_Headings);C9.setCellValue(SysTender1 !=null? SysTender1.TENDERDESC :"Tender #1");
                C10.setCellStyle(_Headings);C10.setCellValue(SysTender2 !=null? SysTender2.TENDERDESC :"Tender #2");
                C11.setCellStyle(_Headings);C11.setCellValue(SysTender3 !=null? SysTender3.TENDERDESC :"Tender #3");
                C12.setCellStyle(_Headings);C12.setCellValue(SysTender4 !=null? SysTender4.TENDERDESC :"Tender #4");


                double TotalCashPs=0;
                double TotalChequesPs=0;
                double TotalCreditCardsPs=0;
                double TotalVouchersPs=0;
                double TotalTransfersPs=0;
                double TotalWalletsPs=0;

                double TotalTender1Ps=0;
                double TotalTender2Ps=0;
                double TotalTender3Ps=0;
                double TotalTender4Ps=0;

                int Count=2;

                for(POSTillPickup phup:Pickups){

                    Row RowX = sheet5.createRow(Count);
                    Cell C1X = RowX.createCell(0);C1X.setCellValue(phup.PICKUPDATE);
                    Cell C2X = RowX.createCell(1);C2X.setCellValue(phup.PICKUPTIME);
                    Cell C3X = RowX.createCell(2);C3X.setCellValue(phup.CASH);
                    Cell C4X = RowX.createCell(3);C4X.setCellValue(phup.CHEQUES);
                    Cell C5X = RowX.createCell(4);C5X.setCellValue(phup.CREDITCARDS);
                    Cell C6X = RowX.createCell(5);C6X.setCellValue(phup.VOUCHERS);

                    Cell C7X = RowX.createCell(6);C7X.setCellValue(phup.TRANSFERS);
                    Cell C8X = RowX.createCell(7);C8X.setCellValue(phup.Wallets);

                    Cell C9X = RowX.createCell(8);C9X.setCellValue(phup.TENDERAMOUNT1);
                    Cell C10X = RowX.createCell(9);C10X.setCellValue(phup.TENDERAMOUNT2);
                    Cell C11X = RowX.createCell(10);C11X.setCellValue(phup.TENDERAMOUNT3);
                    Cell C12X = RowX.createCell(11);C12X.setCellValue(phup.TENDERAMOUNT4);

                    TotalCashPs=TotalCashPs+phup.CASH;
                    TotalChequesPs=TotalChequesPs+phup.CHEQUES;
                    TotalCreditCardsPs=TotalCreditCardsPs+phup.CREDITCARDS;
                    TotalVouchersPs=TotalVouchersPs+phup.VOUCHERS;
                    TotalTransfersPs=TotalTransfersPs+phup.TRANSFERS;
                    TotalWalletsPs=TotalWalletsPs+phup.Wallets;

                    TotalTender1Ps=TotalTender1Ps+phup.TENDERAMOUNT1;
                    TotalTender2Ps=TotalTender2Ps+phup.TENDERAMOUNT2;
                    TotalTender3Ps=TotalTender3Ps+phup.TENDERAMOUNT3;
                    TotalTender4Ps=TotalTender4Ps+phup.TENDERAMOUNT4;

                    Count++;
                }


                // The totals row is placed one row below the last pickup. Column 1, the time
                // column, has no total.
                Row RowR = sheet5.createRow(Count+1);
                Cell CT1 = RowR.createCell(0);CT1.setCellValue("TOTALS:");
                Cell CT2 = RowR.createCell(2);CT2.setCellValue(TotalCashPs);
                Cell CT3 = RowR.createCell(3);CT3.setCellValue(TotalChequesPs);
                Cell CT4 = RowR.createCell(4);CT4.setCellValue(TotalCreditCardsPs);
                Cell CT5 = RowR.createCell(5);CT5.setCellValue(TotalVouchersPs);
                Cell CT6 = RowR.createCell(6);CT6.setCellValue(TotalTransfersPs);
                Cell CT7 = RowR.createCell(7);CT7.setCellValue(TotalWalletsPs);
                Cell CT8 = RowR.createCell(8);CT8.setCellValue(TotalTender1Ps);
                Cell CT9 = RowR.createCell(9);CT9.setCellValue(TotalTender2Ps);
                Cell CT10 = RowR.createCell(10);CT10.setCellValue(TotalTender3Ps);
                Cell CT11 = RowR.createCell(11);CT11.setCellValue(TotalTender4Ps);

            }catch (Exception ex){
                ex.fillInStackTrace();
            }

            try {
                Sheet sheet6 = wb.createSheet("Sales");

                Row Row1 = sheet6.createRow(0);
                Cell c1 = Row1.createCell(0);
                c1.setCellValue("Sales");
                sheet6.addMergedRegion(new CellRangeAddress(0,0,0,9));
                c1.setCellStyle(_Title);

                Row Row2 = sheet6.createRow(1);

                Cell C1 = Row2.createCell(0);
                Cell C2 = Row2.createCell(1);
                Cell C3 = Row2.createCell(2);
                Cell C4 = Row2.createCell(3);
                Cell C5 = Row2.createCell(4);
                Cell C6 = Row2.createCell(5);
                Cell C7 = Row2.createCell(6);
                Cell C8 = Row2.createCell(7);
                Cell C9 = Row2.createCell(8);
                Cell C10 = Row2.createCell(9);
                Cell C11 = Row2.createCell(10);
                Cell C12 = Row2.createCell(11);
                Cell C13 = Row2.createCell(12);

                C1.setCellStyle(_Headings);C1.setCellValue("Stockcode");
                C2.setCellStyle(_Headings);C2.setCellValue("Linkcode");
                C3.setCellStyle(_Headings);C3.setCellValue("Splitcode");
                C4.setCellStyle(_Headings);C4.setCellValue("Description");
                C5.setCellStyle(_Headings);C5.setCellValue("Mix Level");
                C6.setCellStyle(_Headings);C6.setCellValue("Max Level");
                C7.setCellStyle(_Headings);C7.setCellValue("Current Onhand");
                C8.setCellStyle(_Headings);C8.setCellValue("Quantity");
                C9.setCellStyle(_Headings);C9.setCellValue("Link Quantity");
                C10.setCellStyle(_Headings);C10.setCellValue("Total Cost Excl.");
                C11.setCellStyle(_Headings);C11.setCellValue("Total Cost Incl.");
                C12.setCellStyle(_Headings);C12.setCellValue("Total Excl.");
                C13.setCellStyle(_Headings);C13.setCellValue("Total Incl.");

                double TotalQ=0;
                double TotalLinkQ=0;
                double TotalCostExcl=0;
                double TotalCostIncl=0;
                double TotalExcl=0;
                double TotalIncl=0;
                int CountS=2;


                for (SALE_SUMMARY sis:Sales){

                    // Stock levels for the outlet take priority. When the lookup returns null, the
                    // min, max and on-hand figures come from the sale summary row instead.
                    STKLEVEL_SUM SS_outlet = pstk.getSTKLevel(TillCashup.CO,TillCashup.Branch,sis.STOCKCODE, DefDeptCode);
                    Row RowX = sheet6.createRow(CountS);

                    Cell C1X = RowX.createCell(0);C1X.setCellValue(sis.STOCKCODE);
                    Cell C2X = RowX.createCell(1);C2X.setCellValue(sis.LINKCODE);
                    Cell C3X = RowX.createCell(2);C3X.setCellValue(sis.SPLITCODE);
                    Cell C4X = RowX.createCell(3);C4X.setCellValue(sis.DESCRIPTION);

                    if (SS_outlet !=null) {
                        Cell C5X = RowX.createCell(4);C5X.setCellValue(SS_outlet.MINQTY);
                        Cell C6X = RowX.createCell(5);C6X.setCellValue(SS_outlet.MAXQTY);
                        Cell C6Z = RowX.createCell(6);C6Z.setCellValue(SS_outlet.ONHAND);
                    }else {
                        Cell C5X = RowX.createCell(4);C5X.setCellValue(sis.MIN_LEVEL);
                        Cell C6X = RowX.createCell(5);C6X.setCellValue(sis.MAX_LEVEL);
                        Cell C6Z = RowX.createCell(6);C6Z.setCellValue(sis.CURRENT_ONHAND);
                    }

                    Cell C7X = RowX.createCell(7);C7X.setCellValue(sis.QUANTITY);
                    Cell C8X = RowX.createCell(8);C8X.setCellValue(sis.LINKQUANTITY);
                    Cell C9X = RowX.createCell(9);C9X.setCellValue(sis.TOTALCOSTEXCL);
                    Cell C10X = RowX.createCell(10);C10X.setCellValue(sis.TOTALCOSTINCL);
                    Cell C11X = RowX.createCell(11);C11X.setCellValue(sis.TOTALEXCL);
                    Cell C12X = RowX.createCell(12);C12X.setCellValue(sis.TOTALINCL);

                    TotalQ=TotalQ+sis.QUANTITY;
                    TotalLinkQ=TotalLinkQ+sis.LINKQUANTITY;
                    TotalCostExcl=TotalCostExcl+sis.TOTALCOSTEXCL;
                    TotalCostIncl=TotalCostIncl+sis.TOTALCOSTINCL;
                    TotalExcl=TotalExcl+sis.TOTALEXCL;
                    TotalIncl=TotalIncl+sis.TOTALINCL;
                    CountS++;
                }

                Row RowX = sheet6.createRow(CountS+1);
                Cell C1X = RowX.createCell(0);C1X.setCellValue("TOTALS:");C1X.setCellStyle(_ValueStyle);
                Cell C7X = RowX.createCell(7);C7X.setCellValue(TotalQ);
                Cell C8X = RowX.createCell(8);C8X.setCellValue(TotalLinkQ);
                Cell C9X = RowX.createCell(9);C9X.setCellValue(TotalCostExcl);
                Cell C10X = RowX.createCell(10);C10X.setCellValue(TotalCostIncl);
                Cell C11X = RowX.createCell(11);C11X.setCellValue(TotalExcl);
                Cell C12X = RowX.createCell(12);C12X.setCellValue(TotalIncl);
            }catch (Exception ex){
                ex.fillInStackTrace();
            }

            try {
                Sheet sheet7 = wb.createSheet("Returns");


                Row Row1 = sheet7.createRow(0);
                Cell c1 = Row1.createCell(0);
                c1.setCellValue("Returns");
                sheet7.addMergedRegion(new CellRangeAddress(0,0,0,9));
                c1.setCellStyle(_Title);

                Row Row2 = sheet7.createRow(1);

                Cell C1 = Row2.createCell(0);
                Cell C2 = Row2.createCell(1);
                Cell C3 = Row2.createCell(2);
                Cell C4 = Row2.createCell(3);
                Cell C5 = Row2.createCell(4);
                Cell C6 = Row2.createCell(5);
                Cell C7 = Row2.createCell(6);
                Cell C8 = Row2.createCell(7);
                Cell C9 = Row2.createCell(8);
                Cell C10 = Row2.createCell(9);
                Cell C11 = Row2.createCell(10);
                Cell C12 = Row2.createCell(11);
                Cell C13 = Row2.createCell(12);

                C1.setCellStyle(_Headings);C1.setCellValue("Stockcode");
                C2.setCellStyle(_Headings);C2.setCellValue("Linkcode");
                C3.setCellStyle(_Headings);C3.setCellValue("Splitcode");
                C4.setCellStyle(_Headings);C4.setCellValue("Description");
                C5.setCellStyle(_Headings);C5.setCellValue("Mix Level");
                C6.setCellStyle(_Headings);C6.setCellValue("Max Level");
                C7.setCellStyle(_Headings);C7.setCellValue("Current Onhand");
                C8.setCellStyle(_Headings);C8.setCellValue("Quantity");
                C9.setCellStyle(_Headings);C9.setCellValue("Link Quantity");
                C10.setCellStyle(_Headings);C10.setCellValue("Total Cost Excl.");
                C11.setCellStyle(_Headings);C11.setCellValue("Total Cost Incl.");
                C12.setCellStyle(_Headings);C12.setCellValue("Total Excl.");
                C13.setCellStyle(_Headings);C13.setCellValue("Total Incl.");

                double TotalQR=0;
                double TotalLinkQR=0;
                double TotalCostExclR=0;
                double TotalCostInclR=0;
                double TotalExclR=0;
                double TotalInclR=0;

                int CountS=2;


                for (SALE_SUMMARY rtn:Reuturns){

                    // Uses the same fallback as the Sales sheet: the outlet stock level if it is
                    // found, otherwise the figures from the summary row.
                    STKLEVEL_SUM SS_outletREt = pstk.getSTKLevel(TillCashup.CO,TillCashup.Branch,rtn.STOCKCODE, DefDeptCode);
                    Row RowX = sheet7.createRow(CountS);

                    Cell C1X = RowX.createCell(0);C1X.setCellValue(rtn.STOCKCODE);
                    Cell C2X = RowX.createCell(1);C2X.setCellValue(rtn.LINKCODE);
                    Cell C3X = RowX.createCell(2);C3X.setCellValue(rtn.SPLITCODE);
                    Cell C4X = RowX.createCell(3);C4X.setCellValue(rtn.DESCRIPTION);

                    if (SS_outletREt !=null) {
                        Cell C5X = RowX.createCell(4);C5X.setCellValue(SS_outletREt.MINQTY);
                        Cell C6X = RowX.createCell(5);C6X.setCellValue(SS_outletREt.MAXQTY);
                        Cell C5Z = RowX.createCell(6);C5Z.setCellValue(SS_outletREt.ONHAND);
                    }else {
                        Cell C5X = RowX.createCell(4);C5X.setCellValue(rtn.MIN_LEVEL);
                        Cell C6X = RowX.createCell(5);C6X.setCellValue(rtn.MAX_LEVEL);
                        Cell C5Y = RowX.createCell(6);C5Y.setCellValue(rtn.CURRENT_ONHAND);
                    }

                    Cell C7X = RowX.createCell(7);C7X.setCellValue(rtn.QUANTITY);
                    Cell C8X = RowX.createCell(8);C8X.setCellValue(rtn.LINKQUANTITY);
                    Cell C9X = RowX.createCell(9);C9X.setCellValue(rtn.TOTALCOSTEXCL);
                    Cell C10X = RowX.createCell(10);C10X.setCellValue(rtn.TOTALCOSTINCL);
                    Cell C11X = RowX.createCell(11);C11X.setCellValue(rtn.TOTALEXCL);
                    Cell C12X = RowX.createCell(12);C12X.setCellValue(rtn.TOTALINCL);

                    TotalQR=TotalQR+rtn.QUANTITY;
                    TotalLinkQR=TotalLinkQR+rtn.LINKQUANTITY;
                    TotalCostExclR=TotalCostExclR+rtn.TOTALCOSTEXCL;
                    TotalCostInclR=TotalCostInclR+rtn.TOTALCOSTINCL;
                    TotalExclR=TotalExclR+rtn.TOTALEXCL;
                    TotalInclR=TotalInclR+rtn.TOTALINCL;

                    CountS++;
                }

                Row RowXX = sheet7.createRow(CountS+1);
                Cell C1X1 = RowXX.createCell(0);C1X1.setCellValue("TOTALS:");C1X1.setCellStyle(_ValueStyle);
                Cell C7X1 = RowXX.createCell(7);C7X1.setCellValue(TotalQR);
                Cell C8X1 = RowXX.createCell(8);C8X1.setCellValue(TotalLinkQR);
                Cell C9X1 = RowXX.createCell(9);C9X1.setCellValue(TotalCostExclR);
                Cell C10X1 = RowXX.createCell(10);C10X1.setCellValue(TotalCostInclR);
                Cell C11X1 = RowXX.createCell(11);C11X1.setCellValue(TotalExclR);
                Cell C12X1 = RowXX.createCell(12);C12X1.setCellValue(TotalInclR);
            }catch (Exception ex){
                ex.fillInStackTrace();
            }

            try {
                Sheet sheet8 = wb.createSheet("Stock Refills");

                Row Row1 = sheet8.createRow(0);
                Cell c1 = Row1.createCell(0);
                c1.setCellValue("Stock Refills");
                sheet8.addMergedRegion(new CellRangeAddress(0,0,0,7));
                c1.setCellStyle(_Title);

                Row Row1_A = sheet8.createRow(1);
                Cell c1_A = Row1_A.createCell(0);
                c1_A.setCellStyle(_ValueStyle);
                c1_A.setCellValue("Generated Time");

                Cell c1_B = Row1_A.createCell(1);
                c1_B.setCellValue(GENESIS.DTO.format(TimeStamp_Now) );

                Row Row2 = sheet8.createRow(2);

                Cell C1 = Row2.createCell(0);
                Cell C2 = Row2.createCell(1);
                Cell C3 = Row2.createCell(2);
                Cell C4 = Row2.createCell(3);
                Cell C5 = Row2.createCell(4);
                Cell C6 = Row2.createCell(5);
                Cell C7 = Row2.createCell(6);
                Cell C8 = Row2.createCell(7);
                Cell C9 = Row2.createCell(8);
                Cell C10 = Row2.createCell(9);
                Cell C11 = Row2.createCell(10);
                Cell C12 = Row2.createCell(11);

                C1.setCellStyle(_Headings);C1.setCellValue("Stockcode");
                C2.setCellStyle(_Headings);C2.setCellValue("WH");
                C3.setCellStyle(_Headings);C3.setCellValue("Description");
                C4.setCellStyle(_Headings);C4.setCellValue("Min");
                C5.setCellStyle(_Headings);C5.setCellValue("Max");
                C6.setCellStyle(_Headings);C6.setCellValue("OnHand");
                C7.setCellStyle(_Headings);C7.setCellValue("On Sales Order");
                C8.setCellStyle(_Headings);C8.setCellValue("On Purchasing Order");
                C9.setCellStyle(_Headings);C9.setCellValue("Cost Excl.");
                C10.setCellStyle(_Headings);C10.setCellValue("Sell Excl.");
                C11.setCellStyle(_Headings);C11.setCellValue("OnHand(Cost Value)");
                C12.setCellStyle(_Headings);C12.setCellValue("OnHand(Sell Value)");

                // Data starts at row 3, because row 1 holds the generated time and row 2 the
                // headings.
                int CountR=3;
                double TotalCost_ZZZZZ=0;double TotalSell_CCCC=0;

                for(STKLEVEL_SUM skss:Refills){

                    STKPRICE_SUM stkCost = pstk.getSTKPricingSum(TillCashup.CO,TillCashup.Branch,skss.STOCKCODE,CASH_Tender);

                    Row RowR = sheet8.createRow(CountR);
                    Cell C1X1 = RowR.createCell(0);C1X1.setCellValue(skss.STOCKCODE);
                    Cell C2X1 = RowR.createCell(1);C2X1.setCellValue(skss.WH);
                    Cell C3X1 = RowR.createCell(2);C3X1.setCellValue(skss.DESCRIPTION1);
                    Cell C4X1 = RowR.createCell(3);C4X1.setCellValue(skss.MINQTY);
                    Cell C5X1 = RowR.createCell(4);C5X1.setCellValue(skss.MAXQTY);
                    Cell C6X1 = RowR.createCell(5);C6X1.setCellValue(skss.ONHAND);

                    Cell C7X1 = RowR.createCell(6);C7X1.setCellValue(skss.SALESORDER);
                    Cell C8X1 = RowR.createCell(7);C8X1.setCellValue(skss.PURORDER);


                    // On-hand values are on-hand quantity × price. For example, 12 on hand at an
                    // average cost of 8.50 is 102.00. Items without pricing show zeros and are
                    // left out of the totals.
                    if (stkCost != null){
                        double AvgPrice =stkCost.AvgCostExcl;
                        double SellPriceEcx= stkCost.PRICEEXCL;

                        double OnhandCost=skss.ONHAND * AvgPrice;
                        double OnhandSell=skss.ONHAND * SellPriceEcx;


                        Cell C9X1 = RowR.createCell(8);C9X1.setCellValue(AvgPrice);
                        Cell C10X1 = RowR.createCell(9);C10X1.setCellValue(SellPriceEcx);
                        Cell C11X1 = RowR.createCell(10);C11X1.setCellValue(OnhandCost);
                        Cell C12X1 = RowR.createCell(11);C12X1.setCellValue(OnhandSell);

                        TotalCost_ZZZZZ=TotalCost_ZZZZZ+OnhandCost;
                        TotalSell_CCCC=TotalSell_CCCC+OnhandSell;

                    }
                    else {

                        Cell C9X1 = RowR.createCell(8);C9X1.setCellValue(0);
                        Cell C10X1 = RowR.createCell(9);C10X1.setCellValue(0);
                        Cell C11X1 = RowR.createCell(10);C11X1.setCellValue(0);
                        Cell C12X1 = RowR.createCell(11);C12X1.setCellValue(0);

                    }

                    CountR++;

                }

                Row RowRX = sheet8.createRow(CountR+1);
                Cell C7X1 = RowRX.createCell(0);C7X1.setCellValue("TOTALS:");C7X1.setCellStyle(_ValueStyle);
                Cell C8X1 = RowRX.createCell(10);C8X1.setCellValue(TotalCost_ZZZZZ);
                Cell C9X1 = RowRX.createCell(11);C9X1.setCellValue(TotalSell_CCCC);

            }catch (Exception ex){
                ex.fillInStackTrace();
            }

            try {
                Sheet sheet9 = wb.createSheet("Negative Stock");

                Row Row1 = sheet9.createRow(0);
                Cell c1 = Row1.createCell(0);
                c1.setCellValue("Negative Stock");
                sheet9.addMergedRegion(new CellRangeAddress(0,0,0,7));
                c1.setCellStyle(_Title);

                Row Row1_A = sheet9.createRow(1);
                Cell c1_A = Row1_A.createCell(0);
                c1_A.setCellStyle(_ValueStyle);
                c1_A.setCellValue("Generated Time");

                Cell c1_B = Row1_A.createCell(1);
                c1_B.setCellValue(GENESIS.DTO.format(TimeStamp_Now) );

                Row Row2 = sheet9.createRow(2);

                Cell C1 = Row2.createCell(0);
                Cell C2 = Row2.createCell(1);
                Cell C3 = Row2.createCell(2);
                Cell C4 = Row2.createCell(3);
                Cell C5 = Row2.createCell(4);
                Cell C6 = Row2.createCell(5);
                Cell C7 = Row2.createCell(6);
                Cell C8 = Row2.createCell(7);
                Cell C9 = Row2.createCell(8);
                Cell C10 = Row2.createCell(9);
                Cell C11 = Row2.createCell(10);
                Cell C12 = Row2.createCell(11);

                C1.setCellStyle(_Headings);C1.setCellValue("Stockcode");
                C2.setCellStyle(_Headings);C2.setCellValue("WH");
                C3.setCellStyle(_Headings);C3.setCellValue("Description");
                C4.setCellStyle(_Headings);C4.setCellValue("Min");
                C5.setCellStyle(_Headings);C5.setCellValue("Max");
                C6.setCellStyle(_Headings);C6.setCellValue("OnHand");
                C7.setCellStyle(_Headings);C7.setCellValue("On Sales Order");
                C8.setCellStyle(_Headings);C8.setCellValue("On Purchasing Order");
                C9.setCellStyle(_Headings);C9.setCellValue("Cost Excl.");
                C10.setCellStyle(_Headings);C10.setCellValue("Sell Excl.");
                C11.setCellStyle(_Headings);C11.setCellValue("OnHand(Cost Value)");
                C12.setCellStyle(_Headings);C12.setCellValue("OnHand(Sell Value)");

                int CountRN=3;
                double TotalCostN=0;double TotalSellN=0;


                for(STKLEVEL_SUM skss:NegativeStock){

                    STKPRICE_SUM stkCostN = pstk.getSTKPricingSum(TillCashup.CO,TillCashup.Branch,skss.STOCKCODE, CASH_Tender);

                    Row RowRN = sheet9.createRow(CountRN);
                    Cell C1X1 = RowRN.createCell(0);C1X1.setCellValue(skss.STOCKCODE);
                    Cell C2X1 = RowRN.createCell(1);C2X1.setCellValue(skss.WH);
                    Cell C3X1 = RowRN.createCell(2);C3X1.setCellValue(skss.DESCRIPTION1);
                    Cell C4X1 = RowRN.createCell(3);C4X1.setCellValue(skss.MINQTY);
                    Cell C5X1 = RowRN.createCell(4);C5X1.setCellValue(skss.MAXQTY);
                    Cell C6X1 = RowRN.createCell(5);C6X1.setCellValue(skss.ONHAND);

                    Cell C7X1 = RowRN.createCell(6);C7X1.setCellValue(skss.SALESORDER);
                    Cell C8X1 = RowRN.createCell(7);C8X1.setCellValue(skss.PURORDER);


                    if (stkCostN != null){
                        double AvgPrice =stkCostN.AvgCostExcl;
                        double SellPriceEcx= stkCostN.PRICEEXCL;

                        // On-hand quantities are negative on this sheet, so the values and totals
                        // come out negative. For example, −3 × 8.50 = −25.50.
                        double OnhandCost=skss.ONHAND * AvgPrice;
                        double OnhandSell=skss.ONHAND * SellPriceEcx;


                        Cell C9X1 = RowRN.createCell(8);C9X1.setCellValue(AvgPrice);
                        Cell C10X1 = RowRN.createCell(9);C10X1.setCellValue(SellPriceEcx);
                        Cell C11X1 = RowRN.createCell(10);C11X1.setCellValue(OnhandCost);
                        Cell C12X1 = RowRN.createCell(11);C12X1.setCellValue(OnhandSell);

                        TotalCostN=TotalCostN+OnhandCost;
                        TotalSellN=TotalSellN+OnhandSell;

                    }
                    else {

                        Cell C9X1 = RowRN.createCell(8);C9X1.setCellValue(0);
                        Cell C10X1 = RowRN.createCell(9);C10X1.setCellValue(0);
                        Cell C11X1 = RowRN.createCell(10);C11X1.setCellValue(0);
                        Cell C12X1 = RowRN.createCell(11);C12X1.setCellValue(0);

                    }

                    CountRN++;

                }

                Row RowXN = sheet9.createRow(CountRN+1);

                Cell C1X1N = RowXN.createCell(0);C1X1N.setCellValue("TOTALS:");C1X1N.setCellStyle(_ValueStyle);
                Cell C7X1N = RowXN.createCell(10);C7X1N.setCellValue(TotalCostN);
                Cell C8X1N = RowXN.createCell(11);C8X1N.setCellValue(TotalSellN);

            }catch (Exception ex){
                ex.fillInStackTrace();
            }

            for(GLGAccMaster master:GLAccs){

                try {

                    // Only transactions dated between the cash-up's open and close dates are
                    // listed for this account.
                    List<GLGAccTxans> txans=pdoc.searchGLGAccTxansDates(TillCashup.CO,TillCashup.Branch, master.GLAccNo,0,"",TillCashup.DATEOPEN,TillCashup.DATECLOSE,"",0,0)  ;

                    // Each GL account becomes its own tab. POI rejects a sheet name already used
                    // in the workbook, compared case-insensitively, and names with characters
                    // Excel forbids. It throws IllegalArgumentException, which the catch below
                    // takes, so that account gets no sheet and the loop carries on. Names longer
                    // than 31 characters are shortened, so two descriptions that share their first
                    // 27 characters after "(GL)" collide.
                    String Tabname="(GL)"+master.Description;

                    Sheet sheetDets = wb.createSheet(Tabname);

                    Row Row1 = sheetDets.createRow(0);
                    Cell c1 = Row1.createCell(0);
                    c1.setCellValue(master.Description);
                    sheetDets.addMergedRegion(new CellRangeAddress(0,0,0,6));
                    c1.setCellStyle(_Title);

                    Row Row1_A = sheetDets.createRow(1);
                    Cell c1_A = Row1_A.createCell(0);
                    c1_A.setCellStyle(_ValueStyle);
                    c1_A.setCellValue("Generated Time");

                    Cell c1_B = Row1_A.createCell(1);
                    c1_B.setCellValue(GENESIS.DTO.format(TimeStamp_Now) );

                    Row Row11 = sheetDets.createRow(2);
                    Cell c1_A1 = Row11.createCell(0);
                    c1_A1.setCellStyle(_ValueStyle);
                    c1_A1.setCellValue("From");

                    Cell c1_A11 = Row11.createCell(1);
                    c1_A11.setCellValue(TillCashup.DATEOPEN);


                    Row Row111 = sheetDets.createRow(3);
                    Cell c1_A2 = Row111.createCell(0);
                    c1_A2.setCellStyle(_ValueStyle);
                    c1_A2.setCellValue("To");

                    Cell c1_C1 = Row111.createCell(1);
                    c1_C1.setCellValue(TillCashup.DATECLOSE);

                    Row Row2 = sheetDets.createRow(4);

                    Cell C1 = Row2.createCell(0);
                    Cell C2 = Row2.createCell(1);
                    Cell C3 = Row2.createCell(2);
                    Cell C4 = Row2.createCell(3);
                    Cell C5 = Row2.createCell(4);
                    Cell C6 = Row2.createCell(5);
                    Cell C7 = Row2.createCell(6);

                    C1.setCellStyle(_Headings);C1.setCellValue("Category");
                    C2.setCellStyle(_Headings);C2.setCellValue("Trace");
                    C3.setCellStyle(_Headings);C3.setCellValue("Details");
                    C4.setCellStyle(_Headings);C4.setCellValue("Remarks");
                    C5.setCellStyle(_Headings);C5.setCellValue("TXTP");
                    C6.setCellStyle(_Headings);C6.setCellValue("Debit");
                    C7.setCellStyle(_Headings);C7.setCellValue("Credit");

                    // Data starts at row 5, under the title, generated time, From, To and heading
                    // rows.
                    int CountGL=5;
                    double TotalDebit=0;double TotalCREDIT=0;


                    for (GLGAccTxans gltx: txans) {
                        Row RowXL = sheetDets.createRow(CountGL);

                        Cell C1X = RowXL.createCell(0);C1X.setCellValue(gltx.Category);
                        Cell C2X = RowXL.createCell(1);C2X.setCellValue((double)gltx.GLTrace);
                        Cell C3X = RowXL.createCell(2);C3X.setCellValue(gltx.Details);
                        Cell C4X = RowXL.createCell(3);C4X.setCellValue(gltx.Remarks);
                        Cell C5X = RowXL.createCell(4);C5X.setCellValue(gltx.TxTp);
                        Cell C6X = RowXL.createCell(5);C6X.setCellValue(gltx.Debit);
                        Cell C7X = RowXL.createCell(6);C7X.setCellValue(gltx.Credit);


                        TotalDebit=TotalDebit+gltx.Debit;
                        TotalCREDIT=TotalCREDIT+gltx.Credit;

                        CountGL++;

                    }

                    // Debit and credit are totalled separately, one row below the last
                    // transaction.
                    Row RowRXGL = sheetDets.createRow(CountGL+1);
                    Cell C7X1GL = RowRXGL.createCell(0);C7X1GL.setCellValue("TOTALS:");C7X1GL.setCellStyle(_ValueStyle);
                    Cell C8X1GL = RowRXGL.createCell(5);C8X1GL.setCellValue(TotalDebit);
                    Cell C9X1GL = RowRXGL.createCell(6);C9X1GL.setCellValue(TotalCREDIT);


                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }


            }

            // A non-empty path is used as given. Otherwise the file goes to GENESIS.TEMP_DIR.
            if (FileNamewPath != null && !FileNamewPath.isEmpty()) {

                File wbFile = new File(FileNamewPath);

                try (FileOutputStream out = new FileOutputStream(wbFile)) {
                    wb.write(out);
                    wb.close();
                    return wbFile;
                } catch (IOException e) {
                    e.fillInStackTrace();
                }

            }else {

                String fileName="";
                // The name takes the form gen_CASHUP_<cash-up number>_<transaction id>.xlsx, so
                // repeated exports of the same cash-up get different files.
                fileName="gen_CASHUP_" + TillCashup.CASHUPNO + "_" + Utils.createTransactionID() +".xlsx";

                File wbFile = new File(GENESIS.TEMP_DIR, fileName);

                try (FileOutputStream out = new FileOutputStream(wbFile)) {
                    wb.write(out);
                    wb.close();
                    return wbFile;
                } catch (IOException e) {
                    e.fillInStackTrace();
                }

            }

            // Reached only when writing the file threw an IOException.
            return null;

        }catch (Throwable ex){
            throw rethrow$(ex);
        }

    }

}
