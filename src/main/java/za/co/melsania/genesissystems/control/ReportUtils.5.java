package za.co.melsania.genesissystems.control;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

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
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.ReportTemplate;
import za.co.melsania.genesissystems.model.SysBranch;

public class ReportUtils {

    /**
     * Builds one sheet in this order: title, description, header row, then one row per cursor
     * record. It returns the written file, or null.
     */
    public static File GenerateReport_Excel(hubDB Db_hub, documentDB Db_document, stockDB Db_stock, accountDB Db_account, String SaveFile, ReportTemplate template, String selected_salesman, String FromDate, String ToDate, String param1, String param2) {
        Workbook workbook = new XSSFWorkbook();
        CellStyle CellStyleReportTitle = workbook.createCellStyle();

        CellStyleReportTitle.setAlignment(HorizontalAlignment.CENTER);
        Font font = workbook.createFont();
        font.setBold(true);
        font.setFontHeightInPoints((short) 14);
        CellStyleReportTitle.setFont(font);

        CellStyle CellStyleReportInformation = workbook.createCellStyle();
        font = workbook.createFont();
        font.setBold(true);
        font.setFontHeightInPoints((short) 11);
        CellStyleReportInformation.setFont(font);

        CellStyle CellStyleReportDescription = workbook.createCellStyle();
        font = workbook.createFont();
        font.setBold(true);
        font.setFontHeightInPoints((short) 13);
        CellStyleReportDescription.setFont(font);
        CellStyleReportDescription.setAlignment(HorizontalAlignment.CENTER);

        try {
            Sheet sheet = workbook.createSheet("Report");

            Cursor data = runTemplateReport(Db_hub, Db_document, Db_stock, Db_account, template, selected_salesman, FromDate, ToDate, param1, param2);
            // A null cursor returns null before any file is written.
            if (data == null) return null;
            try {
                String[] columnNames = data.getColumnNames();
                Row rowTitle = sheet.createRow(0);
                Cell cellTitle = rowTitle.createCell(0);
                cellTitle.setCellValue(template.NAME);
                // The merge spans columns 0 through columnNames.length, so with 4 result columns
                // the title covers columns 0 to 4.
                sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, columnNames.length));
                cellTitle.setCellStyle(CellStyleReportTitle);

                Row rowDetails = sheet.createRow(1);
                Cell cellDetails = rowDetails.createCell(0);
                cellDetails.setCellValue(template.DESCRIPTION);
                // The description row uses the same span as the title row.
                sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, columnNames.length));
                cellDetails.setCellStyle(CellStyleReportDescription);

                Row rowHeader = sheet.createRow(2);
                int iNextColStart = 0;
                for (String Column : columnNames) {
                    Cell cell = rowHeader.createCell(iNextColStart);
                    cell.setCellStyle(CellStyleReportDescription);
                    cell.setCellValue(Column);
                    iNextColStart++;
                }
                // Data starts at row 3 because rows 0 to 2 hold the title, description and column
                // headers.
                int iNextRowStart = 3;
                while (data.moveToNext()) {
                    Row row = sheet.createRow(iNextRowStart);
                    for (int i = 0; i < columnNames.length; i++) {
                        String val = data.getString(i);
                        if (val != null) {
                            // A null value becomes an empty string, so every row gets one cell per
                            // column. Commas in values are replaced by spaces.
                            val = val.replace(",", " ");
                        } else val = "";
                        row.createCell(i).setCellValue(val);
                    }
                    iNextRowStart++;
                }
            } finally {
                // The cursor is closed even when writing a cell throws.
                data.close();
            }
        } catch (Exception e) {
            // Any failure while filling the sheet is only logged, and the workbook is still
            // written below, so a partly filled sheet can be saved.
            Log.e("EXCEL", e.getMessage());
            e.fillInStackTrace();
        }
        File file;
        // A non-empty SaveFile path is used as given. Otherwise the file goes to the temp
        // directory as REPORT_<template code>_<transaction id>.xlsx.
        if (SaveFile != null && !SaveFile.isEmpty())
            file = new File(SaveFile);
        else
            file = new File(GENESIS.TEMP_DIR, "REPORT_" + template.CODE + "_" + Utils.createTransactionID() + ".xlsx");
        // The stream is closed by try-with-resources. An IOException returns null instead of the
        // file.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            workbook.write(outputStream);
            workbook.close();
        } catch (IOException e) {
            e.fillInStackTrace();
            return null;
        }
        return file;
    }

    /**
     * Builds an HTML page with the site header and a table of the report rows, then renders it to
     * a PDF file.
     */
    public static File GenerateReport_PDF(Context context, hubDB Db_hub, documentDB Db_document, stockDB Db_stock, accountDB Db_account, String SaveFile, SysBranch site, ReportTemplate template, String selected_salesman, String FromDate, String ToDate, String param1, String param2) {
        Cursor data=null;
        Workbook workbook = new XSSFWorkbook();

        CellStyle CellStyleReportTitle = workbook.createCellStyle();

        CellStyleReportTitle.setAlignment(HorizontalAlignment.CENTER);
        Font font = workbook.createFont();
        font.setBold(true);
        font.setFontHeightInPoints((short) 14);
        CellStyleReportTitle.setFont(font);

        CellStyle CellStyleReportInformation = workbook.createCellStyle();
        font = workbook.createFont();
        font.setBold(true);
        font.setFontHeightInPoints((short) 11);
        CellStyleReportInformation.setFont(font);

        CellStyle CellStyleReportDescription = workbook.createCellStyle();
        font = workbook.createFont();
        font.setBold(true);
        font.setFontHeightInPoints((short) 13);
        CellStyleReportDescription.setFont(font);

        StringBuilder HTML = new StringBuilder();
        // The store code and name lines are left out when those values are empty.
        HTML.append("<table style='width:100%;Height:100%'><thead><tr><td>"

        ).append(Get_FILE_HEADER(site, template.NAME, template.DESCRIPTION)
        ).append("</td></tr><tr><td><table style='width:100%'><tr " +
                ">") .append("<td class='col-6 left  p-1'>"
        ).append((site.Branch.isEmpty()) ? "" : "Store Code: <b>" + site.Branch + "</b><br/>"
        ).append((site.BRName.isEmpty()) ? "" : "Name: <b>" + site.BRName + "</b><br/>"
        ).append("</td><td class='col-6 right p-1'><table class='bordered' style='width:100%'><tr " +
                ">").append("<td class='font-size-9 right bg-light-gray p-1 col-5'>Generated By   :</td><td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(GENESIS.CURRENT_USERCODE, "&nbsp;", 12)).append("</b></td></tr><tr " +
                ">").append("<td class='font-size-9 right bg-light-gray p-1 col-5'>Generated On   :</td><td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(GENESIS.DEVICE_ID + "[" + GENESIS.DEVICE_NAME + "]", "&nbsp;", 12)).append("</b></td></tr><tr " +
                ">").append("<td class='font-size-9 right bg-light-gray p-1 col-5'>Generated Time :</td><td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(GENESIS.DTO.format(new Date()), "&nbsp;", 12)).append("</b></td></tr></table></td></tr></table></td></tr></thead><tbody><tr><td><table style='width:100%'>");
        try {
            data = runTemplateReport(Db_hub, Db_document, Db_stock, Db_account, template, selected_salesman, FromDate, ToDate, param1, param2);
            // A null cursor returns null before any PDF is created.
            if (data == null) return null;
            try {
                String[] columnNames = data.getColumnNames();

                HTML.append("<thead class='border'>");
                HTML.append("<tr " +
                        ">");
                for (String Column : columnNames) {
                    HTML.append("<th class='left bg-light-gray p-1'>").append(Column).append("</th>");
                }
                HTML.append("</tr>");
                HTML.append("</thead>");
                HTML.append("<tbody>");
                while (data.moveToNext()) {
                    HTML.append("<tr " +
                            ">");
                    for (int i = 0; i < columnNames.length; i++) {
                        String val = data.getString(i);
                        if (val != null) {
                            // This uses the same value rule as the Excel report: null becomes
                            // empty and commas become spaces.
                            val = val.replace(",", " ");
                        } else val = "";
                        HTML.append("<td class='font-size-9 left p-1'>").append(val).append("</th>");
                    }
                    HTML.append("</tr>");
                }
                HTML.append("</tbody>");
            } finally {
                data.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // Closes the outer tables opened in the page header.
        HTML.append("</table></td></tr></tbody></table>");
        File pdf;
        // A non-empty SaveFile path is passed through. Otherwise the helper picks the location.
        if (SaveFile != null && !SaveFile.isEmpty())
            pdf = createPdfFromHtml_file(context, "REPORT_" + template.CODE, SaveFile, HTML.toString());
        else
            pdf = createPdfFromHtml_file(context, "REPORT_" + template.CODE, HTML.toString());

        return pdf;
    }
}
