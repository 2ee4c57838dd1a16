package za.co.melsania.genesissystems.control;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.CRDMasterSum;
import za.co.melsania.genesissystems.model.ComboItem;
import za.co.melsania.genesissystems.model.DEBMasterSum;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.GLGAccMasterSum;
import za.co.melsania.genesissystems.model.GLGAccTxans;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.SALE_SUMMARY;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKLEVEL_SUM;
import za.co.melsania.genesissystems.model.STKMasterSum;
import za.co.melsania.genesissystems.model.STKPRICE_SUM;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.VIPMemberSum;

/**
 * Builds spreadsheet reports from the database helpers passed into each call.
 */
public class ReportUtils {

    /**
     * Builds a multi-sheet workbook for one branch and one report date and saves it. Every figure
     * is queried first, then each sheet is built in its own try so one failing sheet does not stop
     * the rest. Returns the written file, or null if saving fails.
     */
    public static File GenerateDevice_Report_Excel(StatsUtils zStatsUtils,hubDB zHubDB, documentDB
                                                   zDocumentDB, stockDB zStockDB, accountDB
                                                   zAccountDB, String Filename, SysBranch zSysBranch, Date zDevice_Report_Date) {

        String xFilename;

        TreeMap<Integer, Float> xHours = new TreeMap<>();
        TreeMap<Integer, Float> xDays = new TreeMap<>();
        TreeMap<String, Float> xStocks = new TreeMap<>();
        TreeMap<String, Float> xDebitors = new TreeMap<>();
        TreeMap<String, Float> xCreditors = new TreeMap<>();
        TreeMap<String, Float> xVips = new TreeMap<>();
        TreeMap<String, Float> xGLAcc = new TreeMap<>();
        HashMap<String, String> dynamicQueryFields = new HashMap<>();
        HashMap<String, String> dynamicDocQueryFields = new HashMap<>();

        int xSales;
        double xTotalAmount;
        double xSalesExclusive_Total_Amount;
        double xSalesInclusive_Total_Amount;
        double xGP;
        double xVAT;
        String xBranch;
        List<POSPayout> xPayouts, xReceipts;
        SysTender xSysTender1, xSysTender2, xSysTender3, xSysTender4;
        List<POSTillPickup> zPOSTillPickups;
        List<SALE_SUMMARY> zSalesSummary;
        List<SALE_SUMMARY> zReturnsSummary;

        double xSalesWithoutRefunds;
        double xPayoutsTotal;
        double xPayinsTotal;
        double xDiscounts = 0;
        double xVIPPoints = 0;
        double xSales_Fees_Total_Transaction = 0;
        List<STKLEVEL_SUM> xSTKLevel_Sum_List_Refills;
        List<STKLEVEL_SUM> xSTKLevel_Sum_List_NegStock;
        List<String[]> docStatTypes = new ArrayList<>();
        List<String[]> solvencyStatTypes = new ArrayList<>();

        String xTaxCode_Def, xWarehouse;

        // Tax code "01" is the fallback when the branch parameter is empty. The value is passed to
        // the best-selling query and to every pricing lookup on the refill and negative stock
        // sheets.
        xTaxCode_Def = Utils.Number_Map_String(GENESIS.BR_Param, 6);
        if (xTaxCode_Def.isEmpty()) {
            xTaxCode_Def = "01";
        }
        xWarehouse = Utils.Number_Map_String(GENESIS.BR_Param, 1);
        // "From" and "To" dates of the GL sheets
        xFilename = GENESIS.dateFormat.format(zDevice_Report_Date);
        // xBranch is given the report date, not a branch code. It is read only as the "To" date of
        // the GL sheets, so From and To are always the same day.
        xBranch = GENESIS.dateFormat.format(zDevice_Report_Date);
        // All the date filters below use this one formatted report date.
        String xToday = GENESIS.dateFormat.format(zDevice_Report_Date);

        dynamicQueryFields.put("PAYDATE", xToday);
        dynamicDocQueryFields.put("TranDate", xToday);
        // Pay-outs and pay-ins share one search and differ only in the document type. Both are
        // filtered to the report date through PAYDATE.
        xPayouts = zDocumentDB.searchPOSPayouts(zSysBranch.CO, zSysBranch.Branch, "", 0, "POSDBP", dynamicQueryFields, "", 0, 0);
        xReceipts = zDocumentDB.searchPOSPayouts(zSysBranch.CO, zSysBranch.Branch, "", 0, "POSDBR", dynamicQueryFields, "", 0, 0);
        // Empty include and exclude arrays are passed to the count, the profit, the VAT and the
        // payout totals below, unlike the value totals, which name their document types.
        xSales = zDocumentDB.Total_DOCHeaders_Today(0, zSysBranch.CO, zSysBranch.Branch, new String[]{}, new String[]{});
        xSalesExclusive_Total_Amount = zDocumentDB.Total_DOCHeaders_Today_Value(zSysBranch.CO, zSysBranch.Branch, new String[]{"POSASL", "POSART"}, new String[]{});
        xSalesInclusive_Total_Amount = zDocumentDB.Total_DOCHeaders_Today_Value(zSysBranch.CO, zSysBranch.Branch, new String[]{"POSCSR", "POSART"}, new String[]{});
        xTotalAmount = zDocumentDB.Total_DOCHeaders_Today_Value(zSysBranch.CO, zSysBranch.Branch, new String[]{"POSCSH", "POSASL", "POSCSR", "POSART"}, new String[]{});
        xSalesWithoutRefunds = zDocumentDB.Total_DOCHeaders_Today_Value(zSysBranch.CO, zSysBranch.Branch, new String[]{"DEBPMX", "POSASL", "DEBPMT", "DEBPMR"}, new String[]{});
        // The summed value is negated before it is shown as "Payments". For example, a stored -500
        // is shown as 500.
        xSalesWithoutRefunds = xSalesWithoutRefunds * -1;
        xGP = zDocumentDB.Total_DOCHeaders_Today_Profit(zSysBranch.CO, zSysBranch.Branch, new String[]{}, new String[]{});
        xVAT = zDocumentDB.Total_DOCHeaders_Today_VAT(zSysBranch.CO, zSysBranch.Branch, new String[]{}, new String[]{});
        xPayoutsTotal = zDocumentDB.Total_POSPayouts_Today_Value(zSysBranch.CO, zSysBranch.Branch, new String[]{}, new String[]{}, "POSDBP");
        xPayinsTotal = zDocumentDB.Total_POSPayouts_Today_Value(zSysBranch.CO, zSysBranch.Branch, new String[]{}, new String[]{}, "POSDBR");
        xDiscounts = zDocumentDB.Total_Invoice_Discounts_Today(zSysBranch.CO, zSysBranch.Branch);
        xVIPPoints = zDocumentDB.Total_Invoice_VIPPoints_Today(zSysBranch.CO, zSysBranch.Branch);
        xSales_Fees_Total_Transaction = zDocumentDB.Total_TransportFee_Today(zSysBranch.CO, zSysBranch.Branch);
        xSysTender1 = zHubDB.getSysTender(zSysBranch.CO, Utils.Number_Map_String(GENESIS.BR_Param, 10));
        xSysTender2 = zHubDB.getSysTender(zSysBranch.CO, Utils.Number_Map_String(GENESIS.BR_Param, 11));
        xSysTender3 = zHubDB.getSysTender(zSysBranch.CO, Utils.Number_Map_String(GENESIS.BR_Param, 12));
        xSysTender4 = zHubDB.getSysTender(zSysBranch.CO, Utils.Number_Map_String(GENESIS.BR_Param, 13));

        // Pickups, sales and returns are all filtered to the report date through xToday.
        zPOSTillPickups = zHubDB.getPOSTillPickups(zSysBranch.CO, zSysBranch.Branch, xToday);
        zSalesSummary = zDocumentDB.getSALE_SUMMARY(zSysBranch.CO, zSysBranch.Branch, xToday, "", new String[]{"POSCSH", "POSASL"});
        zReturnsSummary = zDocumentDB.getSALE_SUMMARY(zSysBranch.CO, zSysBranch.Branch, xToday, "", new String[]{"POSCSR", "POSART"});
        xSTKLevel_Sum_List_Refills = zStockDB.getSTK_Refills(zSysBranch.CO, zSysBranch.Branch, "");
        xSTKLevel_Sum_List_NegStock = zStockDB.getSTK_Negative(zSysBranch.CO, zSysBranch.Branch, "");
        // The GL account list is fetched up front. The per-account transactions are queried later,
        // while each account's sheet is built.
        List<GLGAccMaster> zGLAccMasters = zDocumentDB.searchGLGAccMasters(true, zSysBranch.CO, zSysBranch.Branch, "", "", "", "", 0, 0);

        // Without a StatsUtils, both lists stay empty, so the Statistics and Solvency sheets show
        // only their headings.
        if (zStatsUtils != null) {
            docStatTypes = zStatsUtils.getDocStats(zSysBranch.CO, zSysBranch.Branch, xToday, xToday);
            solvencyStatTypes = zStatsUtils.getSolvencySTKStats(zSysBranch.CO, zSysBranch.Branch);
        }

        // Per-department share of today's cash and account sales
        double xDocTotalSales = zDocumentDB.getDocTotalAmount_Dept(zSysBranch.CO, zSysBranch.Branch, "", new String[]{"POSCSH", "POSASL"}, "", 0, "", xToday);
        if (xDocTotalSales < 0) {
            xDocTotalSales = xDocTotalSales * -1;
        }
        List<STKDEPT> zSTKDept = zStockDB.getActiveSTKDept(zSysBranch.CO, zSysBranch.Branch, "", 0, 0);
        Map<String, ComboItem> comboItems = new HashMap<>();
        double xDocTotalSales_Dept_Partial = 0;
        for (STKDEPT zSTKDept_Item : zSTKDept) {
            double zDocTotalSales_Dept = zDocumentDB.getDocTotalAmount_Dept(zSysBranch.CO, zSysBranch.Branch, zSTKDept_Item.DEPTCODE, new String[]{"POSCSH", "POSASL"}, "", 0, "", xToday);
            if (zDocTotalSales_Dept < 0) {
                zDocTotalSales_Dept = zDocTotalSales_Dept * -1;
            }
            // Departments with no sales are left out, so the sheet lists only departments that
            // sold something today.
            if (zDocTotalSales_Dept > 0) {
                double zDocTotalSales_Dept_Perc = 0f;
                if (xDocTotalSales > 0) {
                    // For example, a total of 1000 and a department amount of 600 give 60.0. When
                    // the total is zero, the share stays 0, which avoids a division by zero.
                    zDocTotalSales_Dept_Perc = (zDocTotalSales_Dept / xDocTotalSales) * 100d;
                }
                ComboItem zComboItem = new ComboItem(zSTKDept_Item.Description, zSTKDept_Item.DEPTCODE);
                zComboItem.qty1 = zDocTotalSales_Dept;
                zComboItem.qty2 = zDocTotalSales_Dept_Perc;
                xDocTotalSales_Dept_Partial += zDocTotalSales_Dept;
                // Entries are keyed by DEPTCODE in a HashMap, so the sheet rows come out in no
                // fixed order.
                comboItems.put(zSTKDept_Item.DEPTCODE, zComboItem);
            }
        }
        // Sales not attributed to any active department
        double xDocTotalSales_Dept_Total = xDocTotalSales - xDocTotalSales_Dept_Partial;
        if (xDocTotalSales_Dept_Total > 0) {
            double xDocTotalSales_Dept_Total_Perc = 0f;
            if (xDocTotalSales > 0) {
                xDocTotalSales_Dept_Total_Perc = (xDocTotalSales_Dept_Total / xDocTotalSales) * 100d;
            }
            ComboItem zComboItem = new ComboItem("Unknown", "N/A");
            zComboItem.qty1 = xDocTotalSales_Dept_Total;
            zComboItem.qty2 = xDocTotalSales_Dept_Total_Perc;
            // "N/A" is used as the map key. A department whose code is also "N/A" would be
            // replaced by this row.
            comboItems.put("N/A", zComboItem);
        }
        // Everything in this block fills only the chart maps. If any lookup throws, the maps
        // filled after it stay empty, and the workbook is still built from what was gathered.
        try {
            int maxHours = 24;

            // Warehouse "01" is the fallback when the branch parameter is empty. This default must
            // be set before the best-selling query below and the stock level lookups on the Sales
            // and Returns sheets.
            if (xWarehouse.isEmpty()) {
                xWarehouse = "01";
            }
            // All 24 hours are seeded with zero, so the Hours sheet always lists rows 0 to 23,
            // including hours with no sales.
            for (int i = 0; i < maxHours; i++) {
                xHours.put(i, 0f);
            }

            int maxDays = 7;
            // Days are keyed 1 to 7 and seeded with zero before the document headers are added in.
            for (int j = 1; j <= maxDays; j++) {
                xDays.put(j, 0f);
            }
            // Cash sales, account sales and both return types are all passed together, so returns
            // fall into the same hour and day buckets as sales.
            accumulateHeaderStats(zDocumentDB.searchDOCHeaders(zSysBranch.CO,
                    new String[]{"POSCSH", "POSASL", "POSCSR", "POSART"},
                    new String[]{}, "", dynamicDocQueryFields, 0, 0), xHours, xDays);

            List<STKMasterSum> zSTKMaster_Sums = zStockDB.bestSellingSTKMasters(zSysBranch.CO, zSysBranch.Branch, xTaxCode_Def, xWarehouse, xWarehouse, "", xToday, 0);
            for (STKMasterSum zSTKMaster_Sum : zSTKMaster_Sums) {
                // Each entry has its own try, so one bad row is skipped without dropping the rest
                // of the list.
                try {
                    // Entries are keyed by description in a TreeMap, so two items with the same
                    // description collapse into one. The later TOTAL wins. Each TOTAL is narrowed
                    // to float.
                    xStocks.put(zSTKMaster_Sum.DESCRIPTION1, (float) zSTKMaster_Sum.TOTAL);
                } catch (Exception xEx) {
                    xEx.fillInStackTrace();
                }
            }
            List<DEBMasterSum> zDEBMaster_Sums = zAccountDB.topBuyerDEBMasters(zSysBranch.CO, zSysBranch.Branch,
                    "", "", xToday);
            for (DEBMasterSum zDEBMaster_Sum : zDEBMaster_Sums) {
                try {
                    // Names are the keys, so two debtors with the same name keep only the last
                    // TOTAL.
                    xDebitors.put(zDEBMaster_Sum.Name, (float) zDEBMaster_Sum.TOTAL);
                } catch (Exception xEx) {
                    xEx.fillInStackTrace();
                }
            }
            List<CRDMasterSum> zCRDMaster_Sums = zAccountDB.topSellerCRDMasters(zSysBranch.CO, zSysBranch.Branch,
                    "", xToday);
            for (CRDMasterSum zCRDMaster_Sum : zCRDMaster_Sums) {
                try {
                    // Names are the keys, so two creditors with the same name keep only the last
                    // TOTAL.
                    xCreditors.put(zCRDMaster_Sum.Name, (float) zCRDMaster_Sum.TOTAL);
                } catch (Exception xEx) {
                    xEx.fillInStackTrace();
                }
            }

            List<VIPMemberSum> zVipMembers_Sums = zAccountDB.topBuyerVIPMembers(zSysBranch.CO, zSysBranch.Branch,
                    "", xToday);
            for (VIPMemberSum zVipMemb_Sum : zVipMembers_Sums) {
                try {
                    // Names are the keys, so two VIP members with the same name keep only the last
                    // TOTAL.
                    xVips.put(zVipMemb_Sum.Name, (float) zVipMemb_Sum.TOTAL);
                } catch (Exception xEx) {
                    xEx.fillInStackTrace();
                }
            }

            List<GLGAccMasterSum> zTopGLGAcc_Sums = zDocumentDB.topGLGAccMasters(zSysBranch.CO, zSysBranch.Branch,
                    "", xToday);
            for (GLGAccMasterSum zTopGLGAcc_Sum_Item : zTopGLGAcc_Sums) {
                try {
                    // Descriptions are the keys, so two GL accounts with the same description keep
                    // only the last TOTAL.
                    xGLAcc.put(zTopGLGAcc_Sum_Item.Description, (float) zTopGLGAcc_Sum_Item.TOTAL);
                } catch (Exception xEx) {
                    xEx.fillInStackTrace();
                }
            }

        } catch (Exception xEx) {
            xEx.fillInStackTrace();
        }

        // Create a new workbook
        Workbook workbook = new XSSFWorkbook();

        // The styles are created once and shared by every cell that uses them, across all sheets.
        CellStyle headerStyle = workbook.createCellStyle();
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        Font headerFont = workbook.createFont();
        headerFont.setBold(true);
        headerFont.setFontHeightInPoints((short) 14);
        headerStyle.setFont(headerFont);

        CellStyle subTitleHeaderStyle1 = workbook.createCellStyle();
        Font subTitleHeaderFont1 = workbook.createFont();
        subTitleHeaderFont1.setBold(true);
        subTitleHeaderFont1.setFontHeightInPoints((short) 11);
        subTitleHeaderStyle1.setFont(subTitleHeaderFont1);

        CellStyle subTitleHeaderStyle2 = workbook.createCellStyle();
        Font subTitleHeaderFont2 = workbook.createFont();
        subTitleHeaderFont2.setBold(true);
        subTitleHeaderFont2.setFontHeightInPoints((short) 13);
        subTitleHeaderStyle2.setFont(subTitleHeaderFont2);

        CellStyle emptyRowHeaderStyle = workbook.createCellStyle();
        Font emptyRowHeaderFont = workbook.createFont();
        emptyRowHeaderFont.setItalic(true);
        emptyRowHeaderFont.setFontHeightInPoints((short) 11);
        emptyRowHeaderStyle.setFont(emptyRowHeaderFont);

        // Each sheet is built in its own try. A failure leaves that sheet with the rows written so
        // far, and the following sheets are still created.
        try {
            Sheet sheet1 = workbook.createSheet("Report");

            sheet1.setFitToPage(true);

            Row row = sheet1.createRow(0);
            Cell cell = row.createCell(0);
            cell.setCellValue("DEVICE REPORT");
            // The title cell spans columns 0 and 1 of row 0.
            sheet1.addMergedRegion(new CellRangeAddress(0, 0, 0, 1));
            cell.setCellStyle(headerStyle);
            /* Device details */

            int xRow = 2;
            Row row2 = sheet1.createRow(xRow++);
            Cell cell2 = row2.createCell(0);
            cell2.setCellStyle(subTitleHeaderStyle2);
            cell2.setCellValue("DEVICE INFO :-");
            // Row 2 is literal, but it matches the xRow value used for row2 just above.
            sheet1.addMergedRegion(new CellRangeAddress(2, 2, 0, 1));

            row = sheet1.createRow(xRow++);
            Cell DeviceIDcell = row.createCell(0);
            DeviceIDcell.setCellStyle(subTitleHeaderStyle1);
            DeviceIDcell.setCellValue("Device ID");
            Cell DeviceIDcellURL = row.createCell(1);
            DeviceIDcellURL.setCellValue(GENESIS.DEVICE_ID);

            row = sheet1.createRow(xRow++);
            Cell DeviceNamecell = row.createCell(0);
            DeviceNamecell.setCellStyle(subTitleHeaderStyle1);
            DeviceNamecell.setCellValue("Device Name");
            Cell DeviceNamecellURL = row.createCell(1);
            DeviceNamecellURL.setCellValue(GENESIS.DEVICE_NAME);

            row = sheet1.createRow(xRow++);
            Cell AppIDcell = row.createCell(0);
            AppIDcell.setCellStyle(subTitleHeaderStyle1);
            AppIDcell.setCellValue("Application ID");
            Cell AppIDcellURL = row.createCell(1);
            AppIDcellURL.setCellValue(GENESIS.CURRENT_APPID);

            row = sheet1.createRow(xRow++);
            Cell AppVersioncell = row.createCell(0);
            AppVersioncell.setCellStyle(subTitleHeaderStyle1);
            AppVersioncell.setCellValue("Application Version");
            Cell AppVersioncellURL = row.createCell(1);
            AppVersioncellURL.setCellValue(GENESIS.APP_VERSION);

            row = sheet1.createRow(xRow++);
            Cell Latitudecell = row.createCell(0);
            Latitudecell.setCellStyle(subTitleHeaderStyle1);
            Latitudecell.setCellValue("GEO Latitude");
            Cell LatitudecellURL = row.createCell(1);
            LatitudecellURL.setCellValue(GENESIS.LATITUDE);

            row = sheet1.createRow(xRow++);
            Cell Longitudecell = row.createCell(0);
            Longitudecell.setCellStyle(subTitleHeaderStyle1);
            Longitudecell.setCellValue("GEO Longitude");
            Cell LongitudecellURL = row.createCell(1);
            LongitudecellURL.setCellValue(GENESIS.LONGITUDE);

            row = sheet1.createRow(xRow++);
            Cell DTOcell = row.createCell(0);
            DTOcell.setCellStyle(subTitleHeaderStyle1);
            DTOcell.setCellValue("DTO");
            Cell DTOcellURL = row.createCell(1);
            // This cell shows the moment the file is built, while the "Generated Time" cells on
            // the stock and GL sheets show the report date.
            DTOcellURL.setCellValue(GENESIS.DTO.format(new Date()));

            /* Device Report Details */
            xRow = xRow + 2;
            Row row3 = sheet1.createRow(xRow++);
            Cell cell3 = row3.createCell(0);
            cell3.setCellStyle(subTitleHeaderStyle2);
            cell3.setCellValue("DETAILS :-");
            // Row 12 is hard-coded to match xRow. The "DEVICE INFO" title sits on row 2, the seven
            // device rows fill rows 3 to 9, xRow then reads 10, and adding 2 gives 12. Adding or
            // removing a device row moves this title, and the literal would then merge the wrong
            // row.
            sheet1.addMergedRegion(new CellRangeAddress(12, 12, 0, 1));


            row = sheet1.createRow(xRow++);
            Cell SalesCountcell = row.createCell(0);
            SalesCountcell.setCellStyle(subTitleHeaderStyle1);
            SalesCountcell.setCellValue("Sales");
            Cell SalesCountcellURL = row.createCell(1);
            SalesCountcellURL.setCellValue(xSales);

            row = sheet1.createRow(xRow++);
            Cell SalesAccCountCell = row.createCell(0);
            SalesAccCountCell.setCellStyle(subTitleHeaderStyle1);
            SalesAccCountCell.setCellValue("Account Sales");
            Cell SalesAccCountCellURL = row.createCell(1);
            SalesAccCountCellURL.setCellValue(xSalesExclusive_Total_Amount);

            row = sheet1.createRow(xRow++);
            Cell SalesCashCountCell = row.createCell(0);
            SalesCashCountCell.setCellStyle(subTitleHeaderStyle1);
            SalesCashCountCell.setCellValue("Cash Sales");
            Cell SalesCashCountCellURL = row.createCell(1);
            SalesCashCountCellURL.setCellValue(xTotalAmount);

            row = sheet1.createRow(xRow++);
            Cell RefundCashCountCell = row.createCell(0);
            RefundCashCountCell.setCellStyle(subTitleHeaderStyle1);
            RefundCashCountCell.setCellValue("Sales Returns");
            Cell RefundCashCountCellURL = row.createCell(1);
            RefundCashCountCellURL.setCellValue(xSalesInclusive_Total_Amount);

            row = sheet1.createRow(xRow++);
            Cell AccTotalAmountCell = row.createCell(0);
            AccTotalAmountCell.setCellStyle(subTitleHeaderStyle1);
            AccTotalAmountCell.setCellValue("Payments");
            Cell AccTotalAmountCellURL = row.createCell(1);
            AccTotalAmountCellURL.setCellValue(xSalesWithoutRefunds);

            row = sheet1.createRow(xRow++);
            Cell xGPCell = row.createCell(0);
            xGPCell.setCellStyle(subTitleHeaderStyle1);
            xGPCell.setCellValue("Sales Profit");
            Cell xGPCellURL = row.createCell(1);
            xGPCellURL.setCellValue(xGP);

            row = sheet1.createRow(xRow++);
            Cell xVATCell = row.createCell(0);
            xVATCell.setCellStyle(subTitleHeaderStyle1);
            xVATCell.setCellValue("Sales VAT");
            Cell xVATCellURL = row.createCell(1);
            xVATCellURL.setCellValue(xVAT);

            row = sheet1.createRow(xRow++);
            Cell xPayoutsCell = row.createCell(0);
            xPayoutsCell.setCellStyle(subTitleHeaderStyle1);
            xPayoutsCell.setCellValue("Expenses(Out/In)");
            Cell xPayoutsCellURL = row.createCell(1);
            // This is written as text, not as a number, joining the two doubles with "/". For
            // example, 150 out and 20 in gives "150.0/20.0".
            xPayoutsCellURL.setCellValue(xPayoutsTotal + "/" + xPayinsTotal);

            row = sheet1.createRow(xRow++);
            Cell xTransportFeesCell = row.createCell(0);
            xTransportFeesCell.setCellStyle(subTitleHeaderStyle1);
            xTransportFeesCell.setCellValue("Transport Fees");
            Cell xTransportFeesCellURL = row.createCell(1);
            xTransportFeesCellURL.setCellValue(xSales_Fees_Total_Transaction);

            row = sheet1.createRow(xRow++);
            Cell xDiscountsCell = row.createCell(0);
            xDiscountsCell.setCellStyle(subTitleHeaderStyle1);
            xDiscountsCell.setCellValue("Discounts");
            Cell xDiscountsCellURL = row.createCell(1);
            xDiscountsCellURL.setCellValue(xDiscounts);

            row = sheet1.createRow(xRow++);
            Cell xVIPPointsCell = row.createCell(0);
            xVIPPointsCell.setCellStyle(subTitleHeaderStyle1);
            xVIPPointsCell.setCellValue("VIP Points");
            Cell xVIPPointsCellURL = row.createCell(1);
            xVIPPointsCellURL.setCellValue(xVIPPoints);


        } catch (Exception xEx) {
            xEx.fillInStackTrace();
        }

        try {
            Sheet sheetDept = workbook.createSheet("Department Sales");


            Row row = sheetDept.createRow(0);
            Cell cell = row.createCell(0);
            cell.setCellValue("Department Sales");
            sheetDept.addMergedRegion(new CellRangeAddress(0, 0, 0, 2));
            cell.setCellStyle(headerStyle);

            int xRow = 1;
            row = sheetDept.createRow(xRow++);
            Cell dinfo = row.createCell(0);
            Cell dinfo2 = row.createCell(1);
            Cell dinfo3 = row.createCell(2);
            dinfo.setCellStyle(subTitleHeaderStyle2);
            dinfo.setCellValue("Description");
            dinfo2.setCellStyle(subTitleHeaderStyle2);
            dinfo2.setCellValue("Amount");
            dinfo3.setCellStyle(subTitleHeaderStyle2);
            dinfo3.setCellValue("Percentage");

            for (Map.Entry<String, ComboItem> zComboItem : comboItems.entrySet()) {
                row = sheetDept.createRow(xRow++);
                ComboItem value = zComboItem.getValue();
                Cell dinfo_1 = row.createCell(0);
                dinfo_1.setCellValue(value.title);
                Cell dinfo_2 = row.createCell(1);
                dinfo_2.setCellValue(value.qty1);
                Cell dinfo_3 = row.createCell(2);
                dinfo_3.setCellValue(value.qty2);
            }
            // The extra increment leaves one blank row between the department rows and the TOTAL
            // row.
            xRow++;
            row = sheetDept.createRow(xRow);
            Cell discTotalTitle = row.createCell(0);
            discTotalTitle.setCellValue("TOTAL");

            Cell discTotalAmountCell = row.createCell(1);
            discTotalAmountCell.setCellValue(xDocTotalSales);

            Cell discPercTotalCell = row.createCell(2);
            // The TOTAL row always shows 100 percent and xDocTotalSales, whatever the listed rows
            // add up to.
            discPercTotalCell.setCellValue(100);

        } catch (Exception zEX) {
            zEX.fillInStackTrace();
        }


        try {
            Sheet sheetStats = workbook.createSheet("Statistics");


            Row row = sheetStats.createRow(0);
            Cell cell = row.createCell(0);
            cell.setCellValue("Daily Statistics");
            sheetStats.addMergedRegion(new CellRangeAddress(0, 0, 0, 2));
            cell.setCellStyle(headerStyle);

            int xRow = 1;
            row = sheetStats.createRow(xRow++);
            Cell dinfo = row.createCell(0);
            Cell dinfo2 = row.createCell(1);
            Cell dinfo3 = row.createCell(2);
            dinfo.setCellStyle(subTitleHeaderStyle2);
            dinfo.setCellValue("Description");
            dinfo2.setCellStyle(subTitleHeaderStyle2);
            dinfo2.setCellValue("Today");
            dinfo3.setCellStyle(subTitleHeaderStyle2);
            dinfo3.setCellValue("Month");

            // Each entry has its own try, so a malformed entry skips only its own row.
            for (String[] zStatType : docStatTypes) {
                try {
                    // Index 0 is not read. Index 1 is the label, index 2 is today and index 3 is
                    // the month. All three are read before the row is created, so an entry that is
                    // too short throws without leaving an empty row behind.
                    String zDescription = zStatType[1].trim();
                    String zToday = zStatType[2];
                    double zTodayd = Utils.String2Double(zToday);
                    String zMonth = zStatType[3];
                    double zMonthd = Utils.String2Double(zMonth);

                    row = sheetStats.createRow(xRow++);
                    Cell dinfo_Descr = row.createCell(0);
                    Cell dinfo_Today = row.createCell(1);
                    Cell dinfo_Month = row.createCell(2);

                    // Descriptions starting with "-" are separator rows
                    if (zDescription.startsWith("-")) {
                        dinfo_Descr.setCellStyle(emptyRowHeaderStyle);
                        dinfo_Today.setCellStyle(emptyRowHeaderStyle);
                        dinfo_Month.setCellStyle(emptyRowHeaderStyle);
                    } else {
                        dinfo_Descr.setCellStyle(subTitleHeaderStyle2);
                        dinfo_Today.setCellStyle(subTitleHeaderStyle2);
                        dinfo_Month.setCellStyle(subTitleHeaderStyle2);
                    }
                    dinfo_Descr.setCellValue(zDescription);
                    dinfo_Today.setCellValue(zTodayd);
                    dinfo_Month.setCellValue(zMonthd);
                } catch (Exception zEX) {
                    zEX.fillInStackTrace();
                }
            }

        } catch (Exception zEX) {
            zEX.fillInStackTrace();
        }


        try {
            Sheet sheetSolvency = workbook.createSheet("Solvency");


            Row row = sheetSolvency.createRow(0);
            Cell cell = row.createCell(0);
            cell.setCellValue("Solvency Check");
            sheetSolvency.addMergedRegion(new CellRangeAddress(0, 0, 0, 1));
            cell.setCellStyle(headerStyle);

            int xRow = 1;
            row = sheetSolvency.createRow(xRow++);
            Cell dinfo = row.createCell(0);
            Cell dinfo2 = row.createCell(1);
            dinfo.setCellStyle(subTitleHeaderStyle2);
            dinfo.setCellValue("Description");
            dinfo2.setCellStyle(subTitleHeaderStyle2);
            dinfo2.setCellValue("Amount");

            for (String[] zStatType : solvencyStatTypes) {
                try {
                    // Index 1 is the label and index 2 is the amount. A short entry throws before
                    // its row is created.
                    String zStatDescription = zStatType[1].trim();
                    String zStatAmount = zStatType[2];
                    double zdStatAmount = Utils.String2Double(zStatAmount);

                    row = sheetSolvency.createRow(xRow++);
                    Cell dinfo_Descr = row.createCell(0);
                    Cell dinfo_Today = row.createCell(1);

                    // As on the Statistics sheet, a description starting with "-" is drawn in the
                    // italic style instead of the bold one.
                    if (zStatDescription.startsWith("-")) {
                        dinfo_Descr.setCellStyle(emptyRowHeaderStyle);
                        dinfo_Today.setCellStyle(emptyRowHeaderStyle);
                    } else {
                        dinfo_Descr.setCellStyle(subTitleHeaderStyle2);
                        dinfo_Today.setCellStyle(subTitleHeaderStyle2);
                    }

                    dinfo_Descr.setCellValue(zStatDescription);
                    dinfo_Today.setCellValue(zdStatAmount);

                } catch (Exception zEX) {
                    zEX.fillInStackTrace();
                }
            }

        } catch (Exception zEX) {
            zEX.fillInStackTrace();
        }


        try {
            Sheet sheet2 = workbook.createSheet("Pay-out");

            Row zXRow = sheet2.createRow(0);
            Cell cellzXRow = zXRow.createCell(0);
            cellzXRow.setCellValue("Pay-out");
            // The title spans columns 0 to 6, one per data column.
            sheet2.addMergedRegion(new CellRangeAddress(0, 0, 0, 6));
            cellzXRow.setCellStyle(headerStyle);
            int xRow = 1;
            Row row = sheet2.createRow(xRow++);
            Cell PayoutCodecell = row.createCell(0);
            Cell PayoutCodecellURL = row.createCell(1);
            Cell PayoutCodecellURL_Ref = row.createCell(2);
            Cell PayoutCodecellURL_Payee = row.createCell(3);
            Cell PayoutCodecellPay = row.createCell(4);
            Cell PayoutCodecellPAYTIME = row.createCell(5);
            Cell PayoutCodecellAMOUNT = row.createCell(6);

            PayoutCodecell.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecell.setCellValue("Code");
            PayoutCodecellURL.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellURL.setCellValue("Details");
            PayoutCodecellURL_Ref.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellURL_Ref.setCellValue("Reference");
            PayoutCodecellURL_Payee.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellURL_Payee.setCellValue("Payee");
            PayoutCodecellPay.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellPay.setCellValue("Pay date");
            PayoutCodecellPAYTIME.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellPAYTIME.setCellValue("Pay Time");
            PayoutCodecellAMOUNT.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellAMOUNT.setCellValue("Amount");


            double xPayoutsSheetTotal = 0;

            // Data rows start at 2, directly below the headings.
            xRow = 2;
            for (POSPayout xItem : xPayouts) {
                row = sheet2.createRow(xRow++);
                Cell PayoutCodecell_1 = row.createCell(0);
                PayoutCodecell_1.setCellValue(xItem.PAYOUTCODE);

                Cell PayoutCodecellURL_2 = row.createCell(1);
                PayoutCodecellURL_2.setCellValue(xItem.DETAILS);

                Cell PayoutCodecellURL_3 = row.createCell(2);
                PayoutCodecellURL_3.setCellValue(xItem.REFERENCE);

                Cell PayoutCodecellURL_4 = row.createCell(3);
                PayoutCodecellURL_4.setCellValue(xItem.PAYEE);

                Cell PayoutCodecellPay_5 = row.createCell(4);
                PayoutCodecellPay_5.setCellValue(xItem.PAYDATE);

                Cell PayoutCodecellPAY_6 = row.createCell(5);
                PayoutCodecellPAY_6.setCellValue(xItem.PAYTIME);

                Cell PayoutCodecellAMOUNT_7 = row.createCell(6);
                PayoutCodecellAMOUNT_7.setCellValue(xItem.AMOUNT);

                // The TOTALS cell sums the AMOUNT values listed on this sheet. It is not the
                // xPayoutsTotal shown on the Report sheet.
                xPayoutsSheetTotal += xItem.AMOUNT;
            }
            // One blank row is left before the totals. For example, three pay-outs fill rows 2 to
            // 4 and TOTALS lands on row 6.
            xRow++;
            row = sheet2.createRow(xRow++);
            Cell PayoutCodecell_totals = row.createCell(0);
            PayoutCodecell_totals.setCellValue("TOTALS:");

            Cell PayoutTotal = row.createCell(6);
            PayoutTotal.setCellValue(xPayoutsSheetTotal);

        } catch (Exception xEx) {
            xEx.fillInStackTrace();
        }
        try {
            Sheet sheet2_receipts = workbook.createSheet("Pay-in");

            Row zXRow = sheet2_receipts.createRow(0);
            Cell cellzXRow = zXRow.createCell(0);
            cellzXRow.setCellValue("Pay-in");
            sheet2_receipts.addMergedRegion(new CellRangeAddress(0, 0, 0, 6));
            cellzXRow.setCellStyle(headerStyle);
            int xRow = 1;
            Row row = sheet2_receipts.createRow(xRow++);
            Cell PayoutCodecell = row.createCell(0);
            Cell PayoutCodecellURL = row.createCell(1);
            Cell PayoutCodecellURL_Ref = row.createCell(2);
            Cell PayoutCodecellURL_Payee = row.createCell(3);
            Cell PayoutCodecellPay = row.createCell(4);
            Cell PayoutCodecellPAYTIME = row.createCell(5);
            Cell PayoutCodecellAMOUNT = row.createCell(6);

            PayoutCodecell.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecell.setCellValue("Code");
            PayoutCodecellURL.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellURL.setCellValue("Details");
            PayoutCodecellURL_Ref.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellURL_Ref.setCellValue("Reference");
            PayoutCodecellURL_Payee.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellURL_Payee.setCellValue("Payee");
            PayoutCodecellPay.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellPay.setCellValue("Pay date");
            PayoutCodecellPAYTIME.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellPAYTIME.setCellValue("Pay Time");
            PayoutCodecellAMOUNT.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellAMOUNT.setCellValue("Amount");


            double xPayinsSheetTotal = 0;

            xRow = 2;
            for (POSPayout xItem : xReceipts) {
                row = sheet2_receipts.createRow(xRow++);
                Cell PayoutCodecell_1 = row.createCell(0);
                PayoutCodecell_1.setCellValue(xItem.PAYOUTCODE);

                Cell PayoutCodecellURL_2 = row.createCell(1);
                PayoutCodecellURL_2.setCellValue(xItem.DETAILS);

                Cell PayoutCodecellURL_3 = row.createCell(2);
                PayoutCodecellURL_3.setCellValue(xItem.REFERENCE);

                Cell PayoutCodecellURL_4 = row.createCell(3);
                PayoutCodecellURL_4.setCellValue(xItem.PAYEE);

                Cell PayoutCodecellPay_5 = row.createCell(4);
                PayoutCodecellPay_5.setCellValue(xItem.PAYDATE);

                Cell PayoutCodecellPAY_6 = row.createCell(5);
                PayoutCodecellPAY_6.setCellValue(xItem.PAYTIME);

                Cell PayoutCodecellAMOUNT_7 = row.createCell(6);
                PayoutCodecellAMOUNT_7.setCellValue(xItem.AMOUNT);

                // The TOTALS cell sums the AMOUNT values listed on this sheet. It is not the
                // xPayinsTotal shown on the Report sheet.
                xPayinsSheetTotal += xItem.AMOUNT;
            }
            xRow++;
            row = sheet2_receipts.createRow(xRow++);
            Cell PayoutCodecell_totals = row.createCell(0);
            PayoutCodecell_totals.setCellValue("TOTALS:");

            Cell PayoutTotal = row.createCell(6);
            PayoutTotal.setCellValue(xPayinsSheetTotal);

        } catch (Exception xEx) {
            xEx.fillInStackTrace();
        }


        try {
            Sheet sheet3 = workbook.createSheet("Pickups");

            Row zXRow = sheet3.createRow(0);
            Cell cellzXRow = zXRow.createCell(0);
            cellzXRow.setCellValue("Pickups");
            // The title spans all twelve columns, 0 to 11.
            sheet3.addMergedRegion(new CellRangeAddress(0, 0, 0, 11));
            cellzXRow.setCellStyle(headerStyle);
            int xRow = 1;
            Row row = sheet3.createRow(xRow++);
            Cell PayoutCodecell = row.createCell(0);
            Cell PayoutCodecellURL = row.createCell(1);
            Cell PayoutCodecellURL_Ref = row.createCell(2);
            Cell PayoutCodecellURL_Payee = row.createCell(3);
            Cell PayoutCodecellPay = row.createCell(4);
            Cell PayoutCodecellPAYTIME = row.createCell(5);
            Cell PayoutCodecellAMOUNT = row.createCell(6);
            Cell PayoutCodecellTRANSFERS = row.createCell(7);
            Cell PayoutCodecellVOUCHERS = row.createCell(8);
            Cell PayoutCodecellCREDITCARDS = row.createCell(9);
            Cell PayoutCodecellCHEQUES = row.createCell(10);
            Cell PayoutCodecellCASH = row.createCell(11);

            // The headings follow the data order written below: Date, Time, Cash, Cheques, Credit
            // Cards, Vouchers, Transfers, Wallets, then the four configured tenders.
            PayoutCodecell.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecell.setCellValue("Date");
            PayoutCodecellURL.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellURL.setCellValue("Time");
            PayoutCodecellURL_Ref.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellURL_Ref.setCellValue("Cash");
            PayoutCodecellURL_Payee.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellURL_Payee.setCellValue("Cheques");
            PayoutCodecellPay.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellPay.setCellValue("Credit Cards");
            PayoutCodecellPAYTIME.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellPAYTIME.setCellValue("Vouchers");
            PayoutCodecellAMOUNT.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellAMOUNT.setCellValue("Transfers");
            PayoutCodecellTRANSFERS.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellTRANSFERS.setCellValue("Wallets");
            PayoutCodecellVOUCHERS.setCellStyle(subTitleHeaderStyle2);
            // Each of columns 8 to 11 takes its heading from the configured tender's description.
            // It falls back to "Tender #1" to "Tender #4" when the lookup returns null.
            if (xSysTender1 != null) {
                PayoutCodecellVOUCHERS.setCellValue(xSysTender1.TENDERDESC);
            } else {
                PayoutCodecellVOUCHERS.setCellValue("Tender #1");
            }
            PayoutCodecellCREDITCARDS.setCellStyle(subTitleHeaderStyle2);
            if (xSysTender2 != null) {
                PayoutCodecellCREDITCARDS.setCellValue(xSysTender2.TENDERDESC);
            } else {
                PayoutCodecellCREDITCARDS.setCellValue("Tender #2");
            }
            PayoutCodecellCHEQUES.setCellStyle(subTitleHeaderStyle2);
            if (xSysTender3 != null) {
                PayoutCodecellCHEQUES.setCellValue(xSysTender3.TENDERDESC);
            } else {
                PayoutCodecellCHEQUES.setCellValue("Tender #3");
            }
            PayoutCodecellCASH.setCellStyle(subTitleHeaderStyle2);
            if (xSysTender4 != null) {
                PayoutCodecellCASH.setCellValue(xSysTender4.TENDERDESC);
            } else {
                PayoutCodecellCASH.setCellValue("Tender #4");
            }

            xRow = 2;
            double xCHEQUES_TOT = 0;
            double xCASHS_TOT = 0;
            double xCREDITCARDS_TOT = 0;
            double xVOUCHERS_TOT = 0;
            double xTRANSFERS_TOT = 0;
            double xWallets_TOT = 0;
            double xTENDERAMOUNT1_TOT = 0;
            double xTENDERAMOUNT2_TOT = 0;
            double xTENDERAMOUNT3_TOT = 0;
            double xTENDERAMOUNT4_TOT = 0;
            // Each pickup adds to its own running total per column. These totals are written only
            // on the TOTALS row.
            for (POSTillPickup xItem : zPOSTillPickups) {
                row = sheet3.createRow(xRow++);
                Cell PayoutCodecell_1 = row.createCell(0);
                PayoutCodecell_1.setCellValue(xItem.PICKUPDATE);

                Cell PayoutCodecellURL_2 = row.createCell(1);
                PayoutCodecellURL_2.setCellValue(xItem.PICKUPTIME);

                Cell PayoutCodecellURL_3 = row.createCell(2);
                PayoutCodecellURL_3.setCellValue(xItem.CASH);
                xCASHS_TOT += xItem.CASH;

                Cell PayoutCodecellURL_4 = row.createCell(3);
                PayoutCodecellURL_4.setCellValue(xItem.CHEQUES);
                xCHEQUES_TOT += xItem.CHEQUES;

                Cell PayoutCodecellPay_5 = row.createCell(4);
                PayoutCodecellPay_5.setCellValue(xItem.CREDITCARDS);
                xCREDITCARDS_TOT += xItem.CREDITCARDS;

                Cell PayoutCodecellPAY_6 = row.createCell(5);
                PayoutCodecellPAY_6.setCellValue(xItem.VOUCHERS);
                xVOUCHERS_TOT += xItem.VOUCHERS;

                Cell PayoutCodecellAMOUNT_7 = row.createCell(6);
                PayoutCodecellAMOUNT_7.setCellValue(xItem.TRANSFERS);
                xTRANSFERS_TOT += xItem.TRANSFERS;

                Cell PayoutCodecellWallets = row.createCell(7);
                PayoutCodecellWallets.setCellValue(xItem.Wallets);
                xWallets_TOT += xItem.Wallets;

                Cell PayoutCodecellTENDERAMOUNT1 = row.createCell(8);
                PayoutCodecellTENDERAMOUNT1.setCellValue(xItem.TENDERAMOUNT1);
                xTENDERAMOUNT1_TOT += xItem.TENDERAMOUNT1;

                Cell PayoutCodecellTENDERAMOUNT2 = row.createCell(9);
                PayoutCodecellTENDERAMOUNT2.setCellValue(xItem.TENDERAMOUNT2);
                xTENDERAMOUNT2_TOT += xItem.TENDERAMOUNT2;

                Cell PayoutCodecellTENDERAMOUNT3 = row.createCell(10);
                PayoutCodecellTENDERAMOUNT3.setCellValue(xItem.TENDERAMOUNT3);
                xTENDERAMOUNT3_TOT += xItem.TENDERAMOUNT3;

                Cell PayoutCodecellTENDERAMOUNT4 = row.createCell(11);
                PayoutCodecellTENDERAMOUNT4.setCellValue(xItem.TENDERAMOUNT4);
                xTENDERAMOUNT4_TOT += xItem.TENDERAMOUNT4;
            }
            xRow++;
            row = sheet3.createRow(xRow);
            Cell PayoutCodecell_totals = row.createCell(0);
            PayoutCodecell_totals.setCellValue("TOTALS:");

            Cell PayoutTotal1 = row.createCell(2);
            PayoutTotal1.setCellValue(xCASHS_TOT);
            Cell PayoutTotal2 = row.createCell(3);
            PayoutTotal2.setCellValue(xCHEQUES_TOT);
            Cell PayoutTotal3 = row.createCell(4);
            PayoutTotal3.setCellValue(xCREDITCARDS_TOT);
            Cell PayoutTotal4 = row.createCell(5);
            PayoutTotal4.setCellValue(xVOUCHERS_TOT);
            Cell PayoutTotal5 = row.createCell(6);
            PayoutTotal5.setCellValue(xTRANSFERS_TOT);
            Cell PayoutTotal6 = row.createCell(7);
            PayoutTotal6.setCellValue(xWallets_TOT);
            Cell PayoutTotal7 = row.createCell(8);
            PayoutTotal7.setCellValue(xTENDERAMOUNT1_TOT);
            Cell PayoutTotal8 = row.createCell(9);
            PayoutTotal8.setCellValue(xTENDERAMOUNT2_TOT);
            Cell PayoutTotal9 = row.createCell(10);
            PayoutTotal9.setCellValue(xTENDERAMOUNT3_TOT);
            Cell PayoutTotal10 = row.createCell(11);
            PayoutTotal10.setCellValue(xTENDERAMOUNT4_TOT);

        } catch (Exception xEx) {
            xEx.fillInStackTrace();
        }
        try {
            Sheet sheet4 = workbook.createSheet("Sales");

            Row zXRow = sheet4.createRow(0);
            Cell cellzXRow = zXRow.createCell(0);
            cellzXRow.setCellValue("Sales");
            sheet4.addMergedRegion(new CellRangeAddress(0, 0, 0, 9));
            cellzXRow.setCellStyle(headerStyle);
            int xRow = 1;
            Row row = sheet4.createRow(xRow++);
            Cell PayoutCodecell = row.createCell(0);
            Cell PayoutCodecellURL = row.createCell(1);
            Cell PayoutCodecellURL_Ref = row.createCell(2);
            Cell PayoutCodecellURL_Payee = row.createCell(3);
            Cell PayoutCodecellPay = row.createCell(4);
            Cell PayoutCodecellPAYTIME = row.createCell(5);
            Cell PayoutCodecellAMOUNT = row.createCell(6);
            Cell PayoutCodecellTRANSFERS = row.createCell(7);
            Cell PayoutCodecellVOUCHERS = row.createCell(8);
            Cell PayoutCodecellCREDITCARDS = row.createCell(9);
            Cell PayoutCodecellCHEQUES = row.createCell(10);
            Cell PayoutCodecellCASH = row.createCell(11);
            Cell PayoutCodecellTENDERAMOUNT1 = row.createCell(12);

            PayoutCodecell.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecell.setCellValue("Stockcode");
            PayoutCodecellURL.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellURL.setCellValue("Linkcode");
            PayoutCodecellURL_Ref.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellURL_Ref.setCellValue("Splitcode");
            PayoutCodecellURL_Payee.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellURL_Payee.setCellValue("Description");
            PayoutCodecellPay.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellPay.setCellValue("Mix Level");
            PayoutCodecellPAYTIME.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellPAYTIME.setCellValue("Max Level");
            PayoutCodecellAMOUNT.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellAMOUNT.setCellValue("Current Onhand");
            PayoutCodecellTRANSFERS.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellTRANSFERS.setCellValue("Quantity");
            PayoutCodecellVOUCHERS.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellVOUCHERS.setCellValue("Link Quantity");
            PayoutCodecellCREDITCARDS.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellCREDITCARDS.setCellValue("Total Cost Excl.");
            PayoutCodecellCHEQUES.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellCHEQUES.setCellValue("Total Cost Incl.");
            PayoutCodecellCASH.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellCASH.setCellValue("Total Excl.");
            PayoutCodecellTENDERAMOUNT1.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellTENDERAMOUNT1.setCellValue("Total Incl.");

            xRow = 2;
            double xQUANTITY_TOT = 0;
            double xLINKQUANTITY_TOT = 0;
            double xTOTALCOSTEXCL_TOT = 0;
            double xTOTALCOSTINCL_TOT = 0;
            double xTOTALEXCL_TOT = 0;
            double xTOTALINCL_TOT = 0;


            for (SALE_SUMMARY xItem : zSalesSummary) {
                // This runs one stock level lookup per summary line, in the current warehouse.
                STKLEVEL_SUM xSTKLEVEL_SUM = zStockDB.getSTKLevel(zSysBranch.CO, zSysBranch.Branch, xItem.STOCKCODE, xWarehouse);
                row = sheet4.createRow(xRow++);
                Cell PayoutCodecell_1 = row.createCell(0);
                PayoutCodecell_1.setCellValue(xItem.STOCKCODE);

                Cell PayoutCodecellURL_2 = row.createCell(1);
                PayoutCodecellURL_2.setCellValue(xItem.LINKCODE);

                Cell PayoutCodecellURL_3 = row.createCell(2);
                PayoutCodecellURL_3.setCellValue(xItem.SPLITCODE);

                Cell PayoutCodecellURL_4 = row.createCell(3);
                PayoutCodecellURL_4.setCellValue(xItem.DESCRIPTION);

                // Current stock levels take precedence over the summary's levels
                if (xSTKLEVEL_SUM != null) {
                    Cell PayoutCodecellPay_5 = row.createCell(4);
                    PayoutCodecellPay_5.setCellValue(xSTKLEVEL_SUM.MINQTY);

                    Cell PayoutCodecellPAY_6 = row.createCell(5);
                    PayoutCodecellPAY_6.setCellValue(xSTKLEVEL_SUM.MAXQTY);

                    Cell PayoutCodecellAMOUNT_7 = row.createCell(6);
                    PayoutCodecellAMOUNT_7.setCellValue(xSTKLEVEL_SUM.ONHAND);
                } else {
                    Cell PayoutCodecellPay_5 = row.createCell(4);
                    PayoutCodecellPay_5.setCellValue(xItem.MIN_LEVEL);

                    Cell PayoutCodecellPAY_6 = row.createCell(5);
                    PayoutCodecellPAY_6.setCellValue(xItem.MAX_LEVEL);

                    Cell PayoutCodecellAMOUNT_7 = row.createCell(6);
                    PayoutCodecellAMOUNT_7.setCellValue(xItem.CURRENT_ONHAND);
                }

                Cell PayoutCodecellWallets = row.createCell(7);
                PayoutCodecellWallets.setCellValue(xItem.QUANTITY);
                xQUANTITY_TOT += xItem.QUANTITY;

                Cell PayoutCodecellTENDERAMOUNT5 = row.createCell(8);
                PayoutCodecellTENDERAMOUNT5.setCellValue(xItem.LINKQUANTITY);
                xLINKQUANTITY_TOT += xItem.LINKQUANTITY;

                Cell PayoutCodecellTENDERAMOUNT2 = row.createCell(9);
                PayoutCodecellTENDERAMOUNT2.setCellValue(xItem.TOTALCOSTEXCL);
                xTOTALCOSTEXCL_TOT += xItem.TOTALCOSTEXCL;

                Cell PayoutCodecellTENDERAMOUNT3 = row.createCell(10);
                PayoutCodecellTENDERAMOUNT3.setCellValue(xItem.TOTALCOSTINCL);
                xTOTALCOSTINCL_TOT += xItem.TOTALCOSTINCL;

                Cell PayoutCodecellTENDERAMOUNT4 = row.createCell(11);
                PayoutCodecellTENDERAMOUNT4.setCellValue(xItem.TOTALEXCL);
                xTOTALEXCL_TOT += xItem.TOTALEXCL;

                Cell PayoutCodecellTENDERAMOUNT6 = row.createCell(12);
                PayoutCodecellTENDERAMOUNT6.setCellValue(xItem.TOTALINCL);
                xTOTALINCL_TOT += xItem.TOTALINCL;
            }
            // The row is created at xRow after the increment. This leaves one blank row before
            // TOTALS. Columns 4 to 6 get no total.
            xRow++;
            row = sheet4.createRow(xRow);

            Cell PayoutCodecell_totals = row.createCell(0);
            PayoutCodecell_totals.setCellValue("TOTALS:");

            // The style is applied after the value, and only to the TOTALS label, not to the total
            // amounts.
            PayoutCodecell_totals.setCellStyle(subTitleHeaderStyle1);

            Cell PayoutTotal7 = row.createCell(7);
            PayoutTotal7.setCellValue(xQUANTITY_TOT);
            Cell PayoutTotal8 = row.createCell(8);
            PayoutTotal8.setCellValue(xLINKQUANTITY_TOT);
            Cell PayoutTotal9 = row.createCell(9);
            PayoutTotal9.setCellValue(xTOTALCOSTEXCL_TOT);
            Cell PayoutTotal10 = row.createCell(10);
            PayoutTotal10.setCellValue(xTOTALCOSTINCL_TOT);
            Cell PayoutTotal11 = row.createCell(11);
            PayoutTotal11.setCellValue(xTOTALEXCL_TOT);
            Cell PayoutTotal12 = row.createCell(12);
            PayoutTotal12.setCellValue(xTOTALINCL_TOT);

        } catch (Exception xEx) {
            xEx.fillInStackTrace();
        }

        try {
            Sheet sheet5 = workbook.createSheet("Returns");

            Row zXRow = sheet5.createRow(0);
            Cell cellzXRow = zXRow.createCell(0);
            cellzXRow.setCellValue("Returns");
            sheet5.addMergedRegion(new CellRangeAddress(0, 0, 0, 9));
            cellzXRow.setCellStyle(headerStyle);
            int xRow = 1;
            Row row = sheet5.createRow(xRow++);
            Cell PayoutCodecell = row.createCell(0);
            Cell PayoutCodecellURL = row.createCell(1);
            Cell PayoutCodecellURL_Ref = row.createCell(2);
            Cell PayoutCodecellURL_Payee = row.createCell(3);
            Cell PayoutCodecellPay = row.createCell(4);
            Cell PayoutCodecellPAYTIME = row.createCell(5);
            Cell PayoutCodecellAMOUNT = row.createCell(6);
            Cell PayoutCodecellTRANSFERS = row.createCell(7);
            Cell PayoutCodecellVOUCHERS = row.createCell(8);
            Cell PayoutCodecellCREDITCARDS = row.createCell(9);
            Cell PayoutCodecellCHEQUES = row.createCell(10);
            Cell PayoutCodecellCASH = row.createCell(11);
            Cell PayoutCodecellTENDERAMOUNT1 = row.createCell(12);

            PayoutCodecell.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecell.setCellValue("Stockcode");
            PayoutCodecellURL.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellURL.setCellValue("Linkcode");
            PayoutCodecellURL_Ref.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellURL_Ref.setCellValue("Splitcode");
            PayoutCodecellURL_Payee.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellURL_Payee.setCellValue("Description");
            PayoutCodecellPay.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellPay.setCellValue("Mix Level");
            PayoutCodecellPAYTIME.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellPAYTIME.setCellValue("Max Level");
            PayoutCodecellAMOUNT.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellAMOUNT.setCellValue("Current Onhand");
            PayoutCodecellTRANSFERS.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellTRANSFERS.setCellValue("Quantity");
            PayoutCodecellVOUCHERS.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellVOUCHERS.setCellValue("Link Quantity");
            PayoutCodecellCREDITCARDS.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellCREDITCARDS.setCellValue("Total Cost Excl.");
            PayoutCodecellCHEQUES.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellCHEQUES.setCellValue("Total Cost Incl.");
            PayoutCodecellCASH.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellCASH.setCellValue("Total Excl.");
            PayoutCodecellTENDERAMOUNT1.setCellStyle(subTitleHeaderStyle2);
            PayoutCodecellTENDERAMOUNT1.setCellValue("Total Incl.");

            xRow = 2;
            double xQUANTITY_TOT = 0;
            double xLINKQUANTITY_TOT = 0;
            double xTOTALCOSTEXCL_TOT = 0;
            double xTOTALCOSTINCL_TOT = 0;
            double xTOTALEXCL_TOT = 0;
            double xTOTALINCL_TOT = 0;
            for (SALE_SUMMARY xItem : zReturnsSummary) {
                // This runs one stock level lookup per return line, in the current warehouse.
                // Columns 4 to 6 fall back to the summary values when nothing is found.
                STKLEVEL_SUM xSTKLEVEL_SUM = zStockDB.getSTKLevel(zSysBranch.CO, zSysBranch.Branch, xItem.STOCKCODE, xWarehouse);
                row = sheet5.createRow(xRow++);
                Cell PayoutCodecell_1 = row.createCell(0);
                PayoutCodecell_1.setCellValue(xItem.STOCKCODE);

                Cell PayoutCodecellURL_2 = row.createCell(1);
                PayoutCodecellURL_2.setCellValue(xItem.LINKCODE);

                Cell PayoutCodecellURL_3 = row.createCell(2);
                PayoutCodecellURL_3.setCellValue(xItem.SPLITCODE);

                Cell PayoutCodecellURL_4 = row.createCell(3);
                PayoutCodecellURL_4.setCellValue(xItem.DESCRIPTION);

                if (xSTKLEVEL_SUM != null) {
                    Cell PayoutCodecellPay_5 = row.createCell(4);
                    PayoutCodecellPay_5.setCellValue(xSTKLEVEL_SUM.MINQTY);

                    Cell PayoutCodecellPAY_6 = row.createCell(5);
                    PayoutCodecellPAY_6.setCellValue(xSTKLEVEL_SUM.MAXQTY);

                    Cell PayoutCodecellAMOUNT_7 = row.createCell(6);
                    PayoutCodecellAMOUNT_7.setCellValue(xSTKLEVEL_SUM.ONHAND);
                } else {
                    Cell PayoutCodecellPay_5 = row.createCell(4);
                    PayoutCodecellPay_5.setCellValue(xItem.MIN_LEVEL);

                    Cell PayoutCodecellPAY_6 = row.createCell(5);
                    PayoutCodecellPAY_6.setCellValue(xItem.MAX_LEVEL);

                    Cell PayoutCodecellAMOUNT_7 = row.createCell(6);
                    PayoutCodecellAMOUNT_7.setCellValue(xItem.CURRENT_ONHAND);
                }

                Cell PayoutCodecellWallets = row.createCell(7);
                PayoutCodecellWallets.setCellValue(xItem.QUANTITY);
                xQUANTITY_TOT += xItem.QUANTITY;

                Cell PayoutCodecellTENDERAMOUNT5 = row.createCell(8);
                PayoutCodecellTENDERAMOUNT5.setCellValue(xItem.LINKQUANTITY);
                xLINKQUANTITY_TOT += xItem.LINKQUANTITY;

                Cell PayoutCodecellTENDERAMOUNT2 = row.createCell(9);
                PayoutCodecellTENDERAMOUNT2.setCellValue(xItem.TOTALCOSTEXCL);
                xTOTALCOSTEXCL_TOT += xItem.TOTALCOSTEXCL;

                Cell PayoutCodecellTENDERAMOUNT3 = row.createCell(10);
                PayoutCodecellTENDERAMOUNT3.setCellValue(xItem.TOTALCOSTINCL);
                xTOTALCOSTINCL_TOT += xItem.TOTALCOSTINCL;

                Cell PayoutCodecellTENDERAMOUNT4 = row.createCell(11);
                PayoutCodecellTENDERAMOUNT4.setCellValue(xItem.TOTALEXCL);
                xTOTALEXCL_TOT += xItem.TOTALEXCL;

                Cell PayoutCodecellTENDERAMOUNT6 = row.createCell(12);
                PayoutCodecellTENDERAMOUNT6.setCellValue(xItem.TOTALINCL);
                xTOTALINCL_TOT += xItem.TOTALINCL;
            }
            // One blank row is left before TOTALS, as on the Sales sheet.
            xRow++;
            row = sheet5.createRow(xRow);

            Cell PayoutCodecell_totals = row.createCell(0);
            PayoutCodecell_totals.setCellValue("TOTALS:");

            PayoutCodecell_totals.setCellStyle(subTitleHeaderStyle1);

            Cell PayoutTotal7 = row.createCell(7);
            PayoutTotal7.setCellValue(xQUANTITY_TOT);
            Cell PayoutTotal8 = row.createCell(8);
            PayoutTotal8.setCellValue(xLINKQUANTITY_TOT);
            Cell PayoutTotal9 = row.createCell(9);
            PayoutTotal9.setCellValue(xTOTALCOSTEXCL_TOT);
            Cell PayoutTotal10 = row.createCell(10);
            PayoutTotal10.setCellValue(xTOTALCOSTINCL_TOT);
            Cell PayoutTotal11 = row.createCell(11);
            PayoutTotal11.setCellValue(xTOTALEXCL_TOT);
            Cell PayoutTotal12 = row.createCell(12);
            PayoutTotal12.setCellValue(xTOTALINCL_TOT);

        } catch (Exception xEx) {
            xEx.fillInStackTrace();
        }
        try {
            Sheet sheet6 = workbook.createSheet("Hours");

            Row zXRow = sheet6.createRow(0);
            Cell cellzXRow = zXRow.createCell(0);
            cellzXRow.setCellValue("Hours");
            sheet6.addMergedRegion(new CellRangeAddress(0, 0, 0, 1));
            cellzXRow.setCellStyle(headerStyle);

            Row row = sheet6.createRow(1);
            Cell AppIDcell = row.createCell(0);
            AppIDcell.setCellStyle(subTitleHeaderStyle2);
            AppIDcell.setCellValue("Hours");
            Cell AppIDcellURL = row.createCell(1);
            AppIDcellURL.setCellStyle(subTitleHeaderStyle2);
            AppIDcellURL.setCellValue("Value");
            // Data rows start at 2, below the title (0) and the headings (1).
            int i = 2;
            for (Map.Entry<Integer, Float> entry : (xHours.entrySet())) {
                // Hour 23 gives an end hour of 24, so the last row reads "23H00 - 24H00".
                int xEndHour = (entry.getKey() + 1);

                String xFrom = String.valueOf(entry.getKey());
                String xTo = String.valueOf(xEndHour);

                // Single-digit hours are padded with a zero. For example, hour 9 becomes "09H00 -
                // 10H00".
                if (xFrom.trim().length() == 1) {
                    xFrom = "0" + xFrom;
                }

                if (xTo.trim().length() == 1) {
                    xTo = "0" + xTo;
                }

                String key = xFrom + "H00" + " - " + xTo + "H00";

                float value = entry.getValue();
                row = sheet6.createRow(i);
                Cell codeRow = row.createCell(0);
                codeRow.setCellValue(key);

                Cell valueRow = row.createCell(1);
                valueRow.setCellValue(value);

                i++;
            }

        } catch (Exception xEx) {
            xEx.fillInStackTrace();
        }

        try {
            Sheet sheet7 = workbook.createSheet("Best Selling (Today)");

            Row zXRow = sheet7.createRow(0);
            Cell cellzXRow = zXRow.createCell(0);
            cellzXRow.setCellValue("Best Selling");
            sheet7.addMergedRegion(new CellRangeAddress(0, 0, 0, 1));
            cellzXRow.setCellStyle(headerStyle);

            Row row = sheet7.createRow(1);
            Cell AppIDcell = row.createCell(0);
            AppIDcell.setCellStyle(subTitleHeaderStyle2);
            AppIDcell.setCellValue("Stock");
            Cell AppIDcellURL = row.createCell(1);
            AppIDcellURL.setCellStyle(subTitleHeaderStyle2);
            AppIDcellURL.setCellValue("Quantity");
            int i = 2;
            // Rows follow the order returned by Utils.sortMap, not the alphabetical order of the
            // TreeMap.
            for (Map.Entry<String, Float> zItem : Utils.sortMap(xStocks, true).entrySet()) {

                String key = zItem.getKey();
                float value = zItem.getValue();
                row = sheet7.createRow(i);
                Cell codeRow = row.createCell(0);
                codeRow.setCellValue(key);

                Cell valueRow = row.createCell(1);
                valueRow.setCellValue(value);

                i++;
            }

        } catch (Exception xEx) {
            xEx.fillInStackTrace();
        }

        try {
            Sheet sheet8 = workbook.createSheet("Top Seller");

            Row zXRow = sheet8.createRow(0);
            Cell cellzXRow = zXRow.createCell(0);
            cellzXRow.setCellValue("Top Seller");
            sheet8.addMergedRegion(new CellRangeAddress(0, 0, 0, 1));
            cellzXRow.setCellStyle(headerStyle);

            Row row = sheet8.createRow(1);
            Cell AppIDcell = row.createCell(0);
            AppIDcell.setCellStyle(subTitleHeaderStyle2);
            AppIDcell.setCellValue("Account");
            Cell AppIDcellURL = row.createCell(1);
            AppIDcellURL.setCellStyle(subTitleHeaderStyle2);
            AppIDcellURL.setCellValue("Value");
            int i = 2;
            // The "Top Seller" sheet is built from the creditor totals.
            for (Map.Entry<String, Float> zItem : Utils.sortMap(xCreditors, true).entrySet()) {

                String key = zItem.getKey();
                float value = zItem.getValue();
                row = sheet8.createRow(i);
                Cell codeRow = row.createCell(0);
                codeRow.setCellValue(key);

                Cell valueRow = row.createCell(1);
                valueRow.setCellValue(value);

                i++;
            }

        } catch (Exception xEx) {
            xEx.fillInStackTrace();
        }

        try {
            Sheet sheet9 = workbook.createSheet("Top Buyer");

            Row zXRow = sheet9.createRow(0);
            Cell cellzXRow = zXRow.createCell(0);
            cellzXRow.setCellValue("Top Buyer");
            sheet9.addMergedRegion(new CellRangeAddress(0, 0, 0, 1));
            cellzXRow.setCellStyle(headerStyle);

            Row row = sheet9.createRow(1);
            Cell AppIDcell = row.createCell(0);
            AppIDcell.setCellStyle(subTitleHeaderStyle2);
            AppIDcell.setCellValue("Account");
            Cell AppIDcellURL = row.createCell(1);
            AppIDcellURL.setCellStyle(subTitleHeaderStyle2);
            AppIDcellURL.setCellValue("Value");
            int i = 2;
            // The "Top Buyer" sheet is built from the debtor totals.
            for (Map.Entry<String, Float> zItem : Utils.sortMap(xDebitors, true).entrySet()) {

                String key = zItem.getKey();
                float value = zItem.getValue();
                row = sheet9.createRow(i);
                Cell codeRow = row.createCell(0);
                codeRow.setCellValue(key);

                Cell valueRow = row.createCell(1);
                valueRow.setCellValue(value);

                i++;
            }

        } catch (Exception xEx) {
            xEx.fillInStackTrace();
        }


        try {
            Sheet sheet10 = workbook.createSheet("Top Buyer(VIP)");

            Row zXRow = sheet10.createRow(0);
            Cell cellzXRow = zXRow.createCell(0);
            cellzXRow.setCellValue("Top Buyer(VIP)");
            sheet10.addMergedRegion(new CellRangeAddress(0, 0, 0, 1));
            cellzXRow.setCellStyle(headerStyle);

            Row row = sheet10.createRow(1);
            Cell AppIDcell = row.createCell(0);
            AppIDcell.setCellStyle(subTitleHeaderStyle2);
            AppIDcell.setCellValue("Account");
            Cell AppIDcellURL = row.createCell(1);
            AppIDcellURL.setCellStyle(subTitleHeaderStyle2);
            AppIDcellURL.setCellValue("Value");
            int i = 2;
            for (Map.Entry<String, Float> zItem : Utils.sortMap(xVips, true).entrySet()) {

                String key = zItem.getKey();
                float value = zItem.getValue();
                row = sheet10.createRow(i);
                Cell codeRow = row.createCell(0);
                codeRow.setCellValue(key);

                Cell valueRow = row.createCell(1);
                valueRow.setCellValue(value);

                i++;
            }

        } catch (Exception xEx) {
            xEx.fillInStackTrace();
        }

        try {
            // Only for users with GL access
            if (Utils.Number_Map_String(GENESIS.USER_CRD_Access, 45).equalsIgnoreCase("Y")) {
                Sheet sheet11 = workbook.createSheet("Top GL Accounts");

                Row zXRow = sheet11.createRow(0);
                Cell cellzXRow = zXRow.createCell(0);
                cellzXRow.setCellValue("Top GL Accounts");
                sheet11.addMergedRegion(new CellRangeAddress(0, 0, 0, 1));
                cellzXRow.setCellStyle(headerStyle);

                Row row = sheet11.createRow(1);
                Cell AppIDcell = row.createCell(0);
                AppIDcell.setCellStyle(subTitleHeaderStyle2);
                AppIDcell.setCellValue("Account");
                Cell AppIDcellURL = row.createCell(1);
                AppIDcellURL.setCellStyle(subTitleHeaderStyle2);
                AppIDcellURL.setCellValue("Value");
                int i = 2;
                for (Map.Entry<String, Float> zItem : Utils.sortMap(xGLAcc, true).entrySet()) {

                    String key = zItem.getKey();
                    float value = zItem.getValue();
                    row = sheet11.createRow(i);
                    Cell codeRow = row.createCell(0);
                    codeRow.setCellValue(key);

                    Cell valueRow = row.createCell(1);
                    valueRow.setCellValue(value);

                    i++;
                }
            }
        } catch (Exception xEx) {
            xEx.fillInStackTrace();
        }

        try {
            Sheet sheet12 = workbook.createSheet("Stock Refills");

            Row zXRow = sheet12.createRow(0);
            Cell cellzXRow = zXRow.createCell(0);
            cellzXRow.setCellValue("Stock Refills");
            // The title spans columns 0 to 7, while the data runs to column 11.
            sheet12.addMergedRegion(new CellRangeAddress(0, 0, 0, 7));
            cellzXRow.setCellStyle(headerStyle);

            Row row = sheet12.createRow(1);
            Cell DTOcell = row.createCell(0);
            DTOcell.setCellStyle(subTitleHeaderStyle1);
            DTOcell.setCellValue("Generated Time");
            Cell DTOcellURL = row.createCell(1);
            DTOcellURL.setCellValue(GENESIS.DTO.format(zDevice_Report_Date));

            int xRow = 2;
            row = sheet12.createRow(xRow++);
            Cell Stockcodecell = row.createCell(0);
            Cell StockcodecellURL = row.createCell(1);
            Cell StockcodecellURL_Ref = row.createCell(2);
            Cell StockcodecellURL_Payee = row.createCell(3);
            Cell StockcodecellPay = row.createCell(4);
            Cell StockcodecellPAYTIME = row.createCell(5);
            Cell StockcodecellAMOUNT = row.createCell(6);
            Cell StockcodecellTRANSFERS = row.createCell(7);
            Cell StockcodecellVOUCHERS = row.createCell(8);
            Cell StockcodecellCREDITCARDS = row.createCell(9);

            Stockcodecell.setCellStyle(subTitleHeaderStyle2);
            Stockcodecell.setCellValue("Stockcode");
            StockcodecellURL.setCellStyle(subTitleHeaderStyle2);
            StockcodecellURL.setCellValue("WH");
            StockcodecellURL_Ref.setCellStyle(subTitleHeaderStyle2);
            StockcodecellURL_Ref.setCellValue("Description");
            StockcodecellURL_Payee.setCellStyle(subTitleHeaderStyle2);
            StockcodecellURL_Payee.setCellValue("Min");
            StockcodecellPay.setCellStyle(subTitleHeaderStyle2);
            StockcodecellPay.setCellValue("Max");
            StockcodecellPAYTIME.setCellStyle(subTitleHeaderStyle2);
            StockcodecellPAYTIME.setCellValue("OnHand");
            StockcodecellAMOUNT.setCellStyle(subTitleHeaderStyle2);
            StockcodecellAMOUNT.setCellValue("On Sales Order");
            StockcodecellTRANSFERS.setCellStyle(subTitleHeaderStyle2);
            StockcodecellTRANSFERS.setCellValue("On Purchasing Order");
            StockcodecellVOUCHERS.setCellStyle(subTitleHeaderStyle2);
            StockcodecellVOUCHERS.setCellValue("Cost Excl.");
            StockcodecellCREDITCARDS.setCellStyle(subTitleHeaderStyle2);
            StockcodecellCREDITCARDS.setCellValue("Sell Excl.");

            Cell StockcodecellCHEQUES = row.createCell(10);
            StockcodecellCHEQUES.setCellStyle(subTitleHeaderStyle2);
            StockcodecellCHEQUES.setCellValue("OnHand(Cost Value)");

            Cell StockcodecellCASH = row.createCell(11);
            StockcodecellCASH.setCellStyle(subTitleHeaderStyle2);
            StockcodecellCASH.setCellValue("OnHand(Sell Value)");

            double xTOTAL_COST = 0;
            double xTOTAL_SELL = 0;
            // Data rows start at 3, below the title (0), "Generated Time" (1) and the headings
            // (2).
            xRow = 3;
            for (STKLEVEL_SUM zSTKLevel_Sum_Refill : xSTKLevel_Sum_List_Refills) {
                // This runs one pricing lookup per refill line, using the default tax code.
                STKPRICE_SUM zSTKPrice_Sum_Total = zStockDB.getSTKPricingSum(zSysBranch.CO, zSysBranch.Branch, zSTKLevel_Sum_Refill.STOCKCODE, xTaxCode_Def);
                row = sheet12.createRow(xRow++);
                Cell Stockcodecell_1 = row.createCell(0);
                Stockcodecell_1.setCellValue(zSTKLevel_Sum_Refill.STOCKCODE);

                Cell StockcodecellURL_2 = row.createCell(1);
                StockcodecellURL_2.setCellValue(zSTKLevel_Sum_Refill.WH);

                Cell StockcodecellURL_3 = row.createCell(2);
                StockcodecellURL_3.setCellValue(zSTKLevel_Sum_Refill.DESCRIPTION1);

                Cell StockcodecellURL_4 = row.createCell(3);
                StockcodecellURL_4.setCellValue(zSTKLevel_Sum_Refill.MINQTY);

                Cell StockcodecellPay_5 = row.createCell(4);
                StockcodecellPay_5.setCellValue(zSTKLevel_Sum_Refill.MAXQTY);

                Cell StockcodecellPAY_6 = row.createCell(5);
                StockcodecellPAY_6.setCellValue(zSTKLevel_Sum_Refill.ONHAND);

                Cell StockcodecellAMOUNT_7 = row.createCell(6);
                StockcodecellAMOUNT_7.setCellValue(zSTKLevel_Sum_Refill.SALESORDER);

                Cell StockcodecellWallets = row.createCell(7);
                StockcodecellWallets.setCellValue(zSTKLevel_Sum_Refill.PURORDER);

                if (zSTKPrice_Sum_Total != null) {
                    double xCOSTEACH = zSTKPrice_Sum_Total.AvgCostExcl;
                    double xSELLEACH = zSTKPrice_Sum_Total.PRICEEXCL;
                    // Each line is valued as ONHAND times the unit cost or price. For example, 5
                    // on hand at 12.50 gives 62.50.
                    double xCOST = zSTKLevel_Sum_Refill.ONHAND * xCOSTEACH;
                    double xSELL = zSTKLevel_Sum_Refill.ONHAND * xSELLEACH;
                    xTOTAL_COST += xCOST;
                    xTOTAL_SELL += xSELL;
                    Cell StockcodecellCOSTEACH = row.createCell(8);
                    StockcodecellCOSTEACH.setCellValue(xCOSTEACH);
                    Cell StockcodecellSELLEACH = row.createCell(9);
                    StockcodecellSELLEACH.setCellValue(xSELLEACH);

                    Cell StockcodecellVOUCHERS_TOTAL_COST = row.createCell(10);
                    StockcodecellVOUCHERS_TOTAL_COST.setCellValue(xCOST);

                    Cell StockcodecellVOUCHERS_TOTAL_SELL = row.createCell(11);
                    StockcodecellVOUCHERS_TOTAL_SELL.setCellValue(xSELL);
                } else {
                    // Without pricing, all four value columns show 0 and the line adds nothing to
                    // the totals.
                    Cell StockcodecellCOSTEACH = row.createCell(8);
                    StockcodecellCOSTEACH.setCellValue(0);
                    Cell StockcodecellSELLEACH = row.createCell(9);
                    StockcodecellSELLEACH.setCellValue(0);
                    Cell StockcodecellVOUCHERS_TOTAL_COST = row.createCell(10);
                    StockcodecellVOUCHERS_TOTAL_COST.setCellValue(0);
                    Cell StockcodecellVOUCHERS_TOTAL_SELL = row.createCell(11);
                    StockcodecellVOUCHERS_TOTAL_SELL.setCellValue(0);
                }
            }

            xRow++;
            row = sheet12.createRow(xRow++);
            Cell PayoutCodecell_totals = row.createCell(0);
            PayoutCodecell_totals.setCellValue("TOTALS:");
            PayoutCodecell_totals.setCellStyle(subTitleHeaderStyle1);

            Cell PayoutCodecellVOUCHERS_TOTAL_COST = row.createCell(10);
            PayoutCodecellVOUCHERS_TOTAL_COST.setCellValue(xTOTAL_COST);

            Cell PayoutCodecellVOUCHERS_TOTAL_SELL = row.createCell(11);
            PayoutCodecellVOUCHERS_TOTAL_SELL.setCellValue(xTOTAL_SELL);


        } catch (Exception xEx) {
            xEx.fillInStackTrace();
        }

        try {
            Sheet sheet13 = workbook.createSheet("Negative Stock");

            Row zXRow = sheet13.createRow(0);
            Cell cellzXRow = zXRow.createCell(0);
            cellzXRow.setCellValue("Negative Stock");
            sheet13.addMergedRegion(new CellRangeAddress(0, 0, 0, 7));
            cellzXRow.setCellStyle(headerStyle);

            Row row = sheet13.createRow(1);
            Cell DTOcell = row.createCell(0);
            DTOcell.setCellStyle(subTitleHeaderStyle1);
            DTOcell.setCellValue("Generated Time");
            Cell DTOcellURL = row.createCell(1);
            DTOcellURL.setCellValue(GENESIS.DTO.format(zDevice_Report_Date));

            int xRow = 2;
            row = sheet13.createRow(xRow++);
            Cell Stockcodecell = row.createCell(0);
            Cell StockcodecellURL = row.createCell(1);
            Cell StockcodecellURL_Ref = row.createCell(2);
            Cell StockcodecellURL_Payee = row.createCell(3);
            Cell StockcodecellPay = row.createCell(4);
            Cell StockcodecellPAYTIME = row.createCell(5);
            Cell StockcodecellAMOUNT = row.createCell(6);
            Cell StockcodecellTRANSFERS = row.createCell(7);
            Cell StockcodecellVOUCHERS = row.createCell(8);
            Cell StockcodecellCREDITCARDS = row.createCell(9);

            Stockcodecell.setCellStyle(subTitleHeaderStyle2);
            Stockcodecell.setCellValue("Stockcode");
            StockcodecellURL.setCellStyle(subTitleHeaderStyle2);
            StockcodecellURL.setCellValue("WH");
            StockcodecellURL_Ref.setCellStyle(subTitleHeaderStyle2);
            StockcodecellURL_Ref.setCellValue("Description");
            StockcodecellURL_Payee.setCellStyle(subTitleHeaderStyle2);
            StockcodecellURL_Payee.setCellValue("Min");
            StockcodecellPay.setCellStyle(subTitleHeaderStyle2);
            StockcodecellPay.setCellValue("Max");
            StockcodecellPAYTIME.setCellStyle(subTitleHeaderStyle2);
            StockcodecellPAYTIME.setCellValue("OnHand");
            StockcodecellAMOUNT.setCellStyle(subTitleHeaderStyle2);
            StockcodecellAMOUNT.setCellValue("On Sales Order");
            StockcodecellTRANSFERS.setCellStyle(subTitleHeaderStyle2);
            StockcodecellTRANSFERS.setCellValue("On Purchasing Order");
            StockcodecellVOUCHERS.setCellStyle(subTitleHeaderStyle2);
            StockcodecellVOUCHERS.setCellValue("Cost Excl.");
            StockcodecellCREDITCARDS.setCellStyle(subTitleHeaderStyle2);
            StockcodecellCREDITCARDS.setCellValue("Sell Excl.");

            Cell StockcodecellCHEQUES = row.createCell(10);
            StockcodecellCHEQUES.setCellStyle(subTitleHeaderStyle2);
            StockcodecellCHEQUES.setCellValue("OnHand(Cost Value)");

            Cell StockcodecellCASH = row.createCell(11);
            StockcodecellCASH.setCellStyle(subTitleHeaderStyle2);
            StockcodecellCASH.setCellValue("OnHand(Sell Value)");

            double xTOTAL_COST = 0;
            double xTOTAL_SELL = 0;

            xRow = 3;
            for (STKLEVEL_SUM zSTKLevel_Sum_NegStock : xSTKLevel_Sum_List_NegStock) {
                STKPRICE_SUM zSTKPrice_Sum_Total_2 = zStockDB.getSTKPricingSum(zSysBranch.CO, zSysBranch.Branch, zSTKLevel_Sum_NegStock.STOCKCODE, xTaxCode_Def);
                row = sheet13.createRow(xRow++);
                Cell Stockcodecell_1 = row.createCell(0);
                Stockcodecell_1.setCellValue(zSTKLevel_Sum_NegStock.STOCKCODE);

                Cell StockcodecellURL_2 = row.createCell(1);
                StockcodecellURL_2.setCellValue(zSTKLevel_Sum_NegStock.WH);

                Cell StockcodecellURL_3 = row.createCell(2);
                StockcodecellURL_3.setCellValue(zSTKLevel_Sum_NegStock.DESCRIPTION1);

                Cell StockcodecellURL_4 = row.createCell(3);
                StockcodecellURL_4.setCellValue(zSTKLevel_Sum_NegStock.MINQTY);

                Cell StockcodecellPay_5 = row.createCell(4);
                StockcodecellPay_5.setCellValue(zSTKLevel_Sum_NegStock.MAXQTY);

                Cell StockcodecellPAY_6 = row.createCell(5);
                StockcodecellPAY_6.setCellValue(zSTKLevel_Sum_NegStock.ONHAND);

                Cell StockcodecellAMOUNT_7 = row.createCell(6);
                StockcodecellAMOUNT_7.setCellValue(zSTKLevel_Sum_NegStock.SALESORDER);

                Cell StockcodecellWallets = row.createCell(7);
                StockcodecellWallets.setCellValue(zSTKLevel_Sum_NegStock.PURORDER);

                if (zSTKPrice_Sum_Total_2 != null) {
                    double xCOSTEACH = zSTKPrice_Sum_Total_2.AvgCostExcl;
                    double xSELLEACH = zSTKPrice_Sum_Total_2.PRICEEXCL;
                    // On-hand here is negative, so the values are negative too. For example, -3 at
                    // 10.00 gives -30.00, which lowers both totals.
                    double xCOST = zSTKLevel_Sum_NegStock.ONHAND * xCOSTEACH;
                    double xSELL = zSTKLevel_Sum_NegStock.ONHAND * xSELLEACH;
                    xTOTAL_COST += xCOST;
                    xTOTAL_SELL += xSELL;

                    Cell StockcodecellCOSTEACH = row.createCell(8);
                    StockcodecellCOSTEACH.setCellValue(xCOSTEACH);
                    Cell StockcodecellSELLEACH = row.createCell(9);
                    StockcodecellSELLEACH.setCellValue(xSELLEACH);

                    Cell StockcodecellVOUCHERS_TOTAL_COST = row.createCell(10);
                    StockcodecellVOUCHERS_TOTAL_COST.setCellValue(xCOST);

                    Cell StockcodecellVOUCHERS_TOTAL_SELL = row.createCell(11);
                    StockcodecellVOUCHERS_TOTAL_SELL.setCellValue(xSELL);
                } else {
                    Cell StockcodecellCOSTEACH = row.createCell(8);
                    StockcodecellCOSTEACH.setCellValue(0);
                    Cell StockcodecellSELLEACH = row.createCell(9);
                    StockcodecellSELLEACH.setCellValue(0);
                    Cell StockcodecellVOUCHERS_TOTAL_COST = row.createCell(10);
                    StockcodecellVOUCHERS_TOTAL_COST.setCellValue(0);
                    Cell StockcodecellVOUCHERS_TOTAL_SELL = row.createCell(11);
                    StockcodecellVOUCHERS_TOTAL_SELL.setCellValue(0);
                }
            }

            // One blank row is left before TOTALS. Only the cost and sell value columns are
            // totalled.
            xRow++;
            row = sheet13.createRow(xRow++);
            Cell PayoutCodecell_totals = row.createCell(0);
            PayoutCodecell_totals.setCellValue("TOTALS:");
            PayoutCodecell_totals.setCellStyle(subTitleHeaderStyle1);

            Cell PayoutCodecellVOUCHERS_TOTAL_COST = row.createCell(10);
            PayoutCodecellVOUCHERS_TOTAL_COST.setCellValue(xTOTAL_COST);

            Cell PayoutCodecellVOUCHERS_TOTAL_SELL = row.createCell(11);
            PayoutCodecellVOUCHERS_TOTAL_SELL.setCellValue(xTOTAL_SELL);

        } catch (Exception xEx) {
            xEx.fillInStackTrace();
        }

        // One sheet per GL account with its transactions
        for (GLGAccMaster zGLGAccMaster : zGLAccMasters) {
            // Each GL account gets its own try, so one failing account never stops the remaining
            // accounts or the file write.
            try {
                // The last two date arguments are xFilename and xBranch, which both still hold the
                // formatted report date at this point. The search therefore covers that single
                // day. This loop must keep running before xFilename is reassigned to a file name
                // further down.
                List<GLGAccTxans> zGLGAccTxanss = zDocumentDB.searchGLGAccTxansDates(zSysBranch.CO, zSysBranch.Branch, zGLGAccMaster.GLAccNo, 0, "", xFilename, xBranch, "", 0, 0);
                String xSheetHeader = "(GL)" + zGLGAccMaster.Description;
                // A sheet is named "(GL)" plus the account description. The prefix keeps these
                // names apart from the fixed sheet names. POI rejects a sheet name that repeats an
                // existing one. Because the try is inside the loop, such a failure skips only that
                // account's sheet.
                Sheet sheet14 = workbook.createSheet(xSheetHeader);

                Row zXRow = sheet14.createRow(0);
                Cell cellzXRow = zXRow.createCell(0);
                cellzXRow.setCellValue(zGLGAccMaster.Description);
                sheet14.addMergedRegion(new CellRangeAddress(0, 0, 0, 6));
                cellzXRow.setCellStyle(headerStyle);

                Row row = sheet14.createRow(1);
                Cell xFrom = row.createCell(0);
                xFrom.setCellStyle(subTitleHeaderStyle1);
                xFrom.setCellValue("Generated Time");
                Cell xFromURL = row.createCell(1);
                xFromURL.setCellValue(GENESIS.DTO.format(zDevice_Report_Date));

                int xRow = 2;
                row = sheet14.createRow(xRow++);
                xFrom = row.createCell(0);
                xFrom.setCellStyle(subTitleHeaderStyle1);
                xFrom.setCellValue("From");
                xFromURL = row.createCell(1);
                xFromURL.setCellValue(xFilename);

                row = sheet14.createRow(xRow++);
                Cell xTo = row.createCell(0);
                xTo.setCellStyle(subTitleHeaderStyle1);
                xTo.setCellValue("To");
                Cell xToURL = row.createCell(1);
                xToURL.setCellValue(xBranch);

                row = sheet14.createRow(xRow++);

                Cell HeadNameCell = row.createCell(0);
                Cell HeadNameCell2 = row.createCell(1);
                Cell DocCodecellURL = row.createCell(2);
                Cell StockcodecellPAYTIME = row.createCell(3);
                Cell StockcodecellAMOUNT = row.createCell(4);
                Cell StockcodecellTRANSFERS1 = row.createCell(5);
                Cell StockcodecellVOUCHERS = row.createCell(6);

                HeadNameCell.setCellStyle(subTitleHeaderStyle2);
                HeadNameCell.setCellValue("Category");
                HeadNameCell2.setCellStyle(subTitleHeaderStyle2);
                HeadNameCell2.setCellValue("Trace");
                DocCodecellURL.setCellStyle(subTitleHeaderStyle2);
                DocCodecellURL.setCellValue("Details");
                StockcodecellPAYTIME.setCellStyle(subTitleHeaderStyle2);
                StockcodecellPAYTIME.setCellValue("Remarks");
                StockcodecellAMOUNT.setCellStyle(subTitleHeaderStyle2);
                StockcodecellAMOUNT.setCellValue("TXTP");
                StockcodecellTRANSFERS1.setCellStyle(subTitleHeaderStyle2);
                StockcodecellTRANSFERS1.setCellValue("Debit");
                StockcodecellVOUCHERS.setCellStyle(subTitleHeaderStyle2);
                StockcodecellVOUCHERS.setCellValue("Credit");

                double xDebitsTotal = 0;
                double xCreditsTotal = 0;
                // The transaction rows start at 5, below the title (0), "Generated Time" (1),
                // "From" (2), "To" (3) and the column heading row (4).
                xRow = 5;
                for (GLGAccTxans zTxans : zGLGAccTxanss) {
                    row = sheet14.createRow(xRow++);
                    Cell xCurRowCell = row.createCell(0);
                    xCurRowCell.setCellValue(zTxans.Category);

                    Cell xCurRowCell2 = row.createCell(1);
                    xCurRowCell2.setCellValue(zTxans.GLTrace);

                    Cell xCurRowCell3 = row.createCell(2);
                    xCurRowCell3.setCellValue(zTxans.Details);

                    Cell xCurRowCell4 = row.createCell(3);
                    xCurRowCell4.setCellValue(zTxans.Remarks);

                    Cell xCurRowCell5 = row.createCell(4);
                    xCurRowCell5.setCellValue(zTxans.TxTp);

                    Cell xCurRowCell6 = row.createCell(5);
                    xCurRowCell6.setCellValue(zTxans.Debit);

                    Cell xCurRowCell7 = row.createCell(6);
                    xCurRowCell7.setCellValue(zTxans.Credit);

                    xDebitsTotal += zTxans.Debit;
                    xCreditsTotal += zTxans.Credit;
                }

                // One blank row is left before the totals. For example, three transactions fill
                // rows 5 to 7, row 8 stays empty and TOTALS lands on row 9.
                xRow = xRow + 1;
                row = sheet14.createRow(xRow++);
                Cell xTotalCell = row.createCell(0);
                xTotalCell.setCellStyle(subTitleHeaderStyle1);
                xTotalCell.setCellValue("TOTALS:");

                Cell xTotalDebit = row.createCell(5);
                xTotalDebit.setCellValue(xDebitsTotal);

                Cell xTotalCredit = row.createCell(6);
                xTotalCredit.setCellValue(xCreditsTotal);
            } catch (Exception xEx) {
                xEx.fillInStackTrace();
            }
        }

        File file;
        // A non-empty Filename is used as given. Otherwise a generated ".xlsx" name is placed in
        // GENESIS.TEMP_DIR.
        if (Filename != null && !Filename.isEmpty()) {
            file = new File(Filename);
        } else {
            // xFilename is reused here, so this assignment must stay after the GL account loop,
            // which reads it as the "From" date. Moving it earlier would put a file name into the
            // GL query and into the "From" cell.
            xFilename = "gen_Device_" + Utils.createTransactionID() + ".xlsx";
            file = new File(GENESIS.TEMP_DIR, xFilename);
        }

        // Save the workbook to a file
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            workbook.write(outputStream);
            workbook.close();
            return file;
        } catch (IOException e) {
            e.fillInStackTrace();
        }

        // A null return means no file was written.
        return null;
    }

}
