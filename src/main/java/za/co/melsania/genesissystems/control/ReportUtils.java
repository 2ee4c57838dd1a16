package za.co.melsania.genesissystems.control;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.itextpdf.html2pdf.HtmlConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.ReportTemplate;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTender;

/**
 * Static helpers that turn HTML into PDF files through the doc.html asset template, plus the
 * header, barcode and till pick-up fragments fed into it.
 */
public class ReportUtils {

    private static final String DOC_TEMPLATE_ASSET = "doc.html";
    private static volatile String cachedDocHtmlTemplate;

    // -------------------------------------------------------------------------
    // HTML-template reading helpers
    // -------------------------------------------------------------------------

    /**
     * Reads doc.html from app assets.
     * The first call caches the content so subsequent calls are cheap.
     */
    private static String loadDocHtmlTemplate(Context ctx) throws IOException {
        // Double-checked lazy load; the field is volatile so a thread taking this unlocked path
        // sees a fully built string.
        if (cachedDocHtmlTemplate != null) return cachedDocHtmlTemplate;
        synchronized (ReportUtils.class) {
            if (cachedDocHtmlTemplate == null) {
                // The asset stays open only while it is copied; if reading fails the cache stays
                // null and the next call tries again.
                try (InputStream in = ctx.getAssets().open(DOC_TEMPLATE_ASSET);
                     ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                    // ByteArrayOutputStream.toString(Charset) exists only from API 33; older
                    // devices decode with the platform default charset.
                    cachedDocHtmlTemplate = Build.VERSION.SDK_INT >= 33
                            ? out.toString(StandardCharsets.UTF_8)
                            : out.toString();
                }
            }
        }
        return cachedDocHtmlTemplate;
    }

    /**
     * Builds the HTML passed to HtmlConverter by filling the document template
     * with the document name, body and print time.
     */
    private static String buildPdfHtml(Context ctx,
                                       String documentName,
                                       String body) throws IOException {
        String template = loadDocHtmlTemplate(ctx);

        Date now = new Date();
        String dateTimeStr = GENESIS.DTO.format(now);
        // The user code is appended only when one is set, giving "<date time> User <code>".
        String printTimeStr = GENESIS.CURRENT_USERCODE.isEmpty()
                ? dateTimeStr
                : dateTimeStr + " User " + GENESIS.CURRENT_USERCODE;

        // Tokens are replaced in this order and every occurrence is replaced. Text brought in by
        // an earlier step is searched by later steps, so a document name containing
        // "[DOCUMENT_BODY]" would also receive the body.
        return template
                .replace("[DOCUMENT_TYPE]", "invoice-box")
                .replace("[DOCUMENT_NAME]", documentName)
                .replace("[DOCUMENT_BODY]", body)
                .replace("[PRINT_TIME]", printTimeStr);
    }

    // -------------------------------------------------------------------------
    // SQL template runner helper
    // -------------------------------------------------------------------------

    /**
     * Routes a template query to the correct DAO based on {@code template.DATABASE}.
     *
     * @param coreDb    core-tables DAO
     * @param docDb     document-tables DAO
     * @param stockDb   stock-tables DAO
     * @param accDb     account-tables DAO
     * @param template  the stored report template (drives which DAO + which SQL)
     */
    private static Cursor runTemplateReport(hubDB coreDb,
                                             documentDB docDb,
                                             stockDB stockDb,
                                             accountDB accDb,
                                             ReportTemplate template,
                                             String d1, String d2,
                                             String d3, String d4,
                                             String d5) {
        // The SQL is built before routing, so it is built even when DATABASE matches no case.
        String sql = SQLReportBuilder.build(template, d1, d2, d3, d4, d5);
        // String switch: matching is case-sensitive, and a null DATABASE throws a
        // NullPointerException instead of reaching default.
        switch (template.DATABASE) {
            case "CORE":     return coreDb.RunReport(sql);
            case "DOCUMENT": return docDb.RunReport(sql);
            case "STOCK":    return stockDb.RunReport(sql);
            case "ACCOUNT":  return accDb.RunReport(sql);
            // Callers must handle a null Cursor for any unrecognised database name.
            default:         return null;
        }
    }

    // -------------------------------------------------------------------------
    // Hourly/daily accounting helper
    // -------------------------------------------------------------------------

    /**
     * Accumulates sales into hourly and day-of-week maps, signing by DrCr.
     */
    private static void accumulateHeaderStats(List<DOCHeader> headers,
                                               TreeMap<Integer, Float> hourlyMap,
                                               TreeMap<Integer, Float> dailyMap) {
        Calendar cal = Calendar.getInstance();
        for (DOCHeader h : headers) {
            try {
                int hour = Utils.getHour(h.TranTime);
                // "D" in any case adds the amount and every other value subtracts it. For example,
                // TotalIncl 100 with DrCr "C" adds -100.
                float amt = (float) (h.DrCr.equalsIgnoreCase("D") ? h.TotalIncl : -h.TotalIncl);
                hourlyMap.put(hour, hourlyMap.get(hour) + amt);
                // One Calendar is reused and setTime overwrites it for each row. TranDate must
                // match yyyy/MM/dd.
                cal.setTime(Utils.String2Date("yyyy/MM/dd", h.TranDate));
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
                int dow = cal.get(Calendar.DAY_OF_WEEK);
                dailyMap.put(dow, dailyMap.get(dow) + amt);
            } catch (Exception e) {
                // A row that throws is skipped and the loop carries on. If the throw comes after
                // the hourly update, that row's amount stays in hourlyMap but is left out of
                // dailyMap.
                e.fillInStackTrace();
            }
        }
    }

    // =========================================================================
    // CREATE PDF FROM HTML
    // =========================================================================

    /**
     * Converts an HTML body to a PDF file in the GENESIS temp directory.
     *
     * @param ctx          application context
     * @param documentName used to build the output filename
     * @param body         the HTML content to substitute into the template
     * @return the created {@link File}, or {@code null} on failure
     */
    public static File createPdfFromHtml_file(Context ctx,
                                               String documentName,
                                               String body) {
        try {
            String html = buildPdfHtml(ctx, documentName, body);

            // A blank name gives "gen_pdf_<id>.pdf". Otherwise the name is inserted as-is, so the
            // document name must be valid inside a file name.
            String outputName = "gen_pdf_" + Utils.createTransactionID() + ".pdf";
            if (!documentName.isEmpty()) {
                outputName = "gen_" + documentName + "_" + Utils.createTransactionID() + ".pdf";
            }

            File outFile = new File(GENESIS.TEMP_DIR, outputName);
            try { if (outFile.exists()) outFile.delete(); } catch (Exception e) { e.fillInStackTrace(); }

            // The stream is closed before the File is returned, so callers receive a finished PDF.
            try (FileOutputStream fos = new FileOutputStream(outFile)) {
                HtmlConverter.convertToPdf(html, fos);
            }
            return outFile;
        } catch (IOException e) {
            e.fillInStackTrace();
        } catch (Exception ignored) {
        }
        // Any failure returns null. A file that was partly written before the error is not
        // deleted.
        return null;
    }

    /**
     * Overload that writes to a caller-specified absolute path.
     */
    public static File createPdfFromHtml_file(Context ctx,
                                               String documentName,
                                               String absolutePathFilename,
                                               String body) {
        try {
            String html = buildPdfHtml(ctx, documentName, body);

            // The path is used exactly as given. Its parent directory must already exist.
            File outFile = new File(absolutePathFilename);
            try { if (outFile.exists()) outFile.delete(); } catch (Exception e) { e.fillInStackTrace(); }

            try (FileOutputStream fos = new FileOutputStream(outFile)) {
                HtmlConverter.convertToPdf(html, fos);
            }
            return outFile;
        } catch (IOException e) {
            e.fillInStackTrace();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Converts HTML to PDF without a target stream; always returns {@code null}.
     */
    public static OutputStream createPdfFromHtml_stream(String body) {
        try {
            HtmlConverter.convertToPdf(body, (OutputStream) null);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return null;
    }

    // =========================================================================
    // GET FILE HEADER
    // =========================================================================

    /**
     * Builds the standard HTML header block for printed documents, using the
     * branch name and address, or the current profile name when no branch is given.
     */
    public static String Get_FILE_HEADER(SysBranch branch,String type, String printinfo) {
        StringBuilder header = new StringBuilder();
        header.append("<table style='width:100%'><tr ><td class='left title col-4'>");

        // With no branch the profile name is used. If both are null the left cell is left empty.
        if (branch!=null) {
            header.append("<h2>");
            header.append(branch.BRName);
            header.append("</h2>");
        }else{
            if (GENESIS.CurrentProfile!=null) {
                header.append("<h2>");
                header.append(GENESIS.CurrentProfile.Name);
                header.append("</h2>");
            }
        }
        header.append("</td><td class='font-size-11 col-4 center'>");
        // Every address field is dereferenced. A null field throws, the lines after it are
        // dropped, and the header is still closed below.
        try {
            if (branch!=null) {
                if (!branch.BRBusAddress1.isEmpty()) {
                    header.append(branch.BRBusAddress1);
                    header.append("<br/>");
                }
                if (!branch.BRBusAddress2.isEmpty()) {
                    header.append(branch.BRBusAddress2);
                    header.append("<br/>");
                }
                if (!branch.BRBusAddress3.isEmpty()) {
                    header.append(branch.BRBusAddress3);
                    header.append("<br/>");
                }
                if (!branch.BRBusAddress4.isEmpty()) {
                    header.append(branch.BRBusAddress4);
                    header.append("<br/>");
                }
                if (!branch.BREmail.isEmpty()) {
                    header.append("EMAIL: ");
                    header.append(branch.BREmail);
                    header.append("<br/>");
                }
                if (!branch.BRTel.isEmpty()) {
                    header.append("TEL: ");
                    header.append(branch.BRTel);
                    header.append("<br/>");
                }
                if (!branch.BRRegNo.isEmpty()) {
                    header.append("Reg No.: ");
                    header.append(branch.BRRegNo);
                    header.append("<br/>");
                }
                if (!branch.BRVATNo.isEmpty()) {
                    header.append("VAT No.: ");
                    header.append(branch.BRVATNo);
                    header.append("<br/>");
                }
            }
        } catch (Exception ignored) {
            ignored.fillInStackTrace();
        }
        header.append("</td><td class='right col-4'>");
        header.append("<h2 class='title right'>");
        // type and printinfo are inserted without escaping, so they may carry markup.
        header.append(type);
        header.append("</h2><h3>");
        header.append(printinfo);
        header.append("</h3></td></tr></table>");
        return header.toString();
    }

    // =========================================================================
    // GENERATE BARCODE
    // =========================================================================

    /**
     * Generates a CODE-128 barcode and returns an inline HTML {@code <img>} tag,
     * or an empty string on failure.
     */
    public static String GenerateBarcode(String barcodeValue,int width,int height) {
        try {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            Bitmap bitmap = BarcodePdfGenerator.bitMatrixToBitmap(
                    multiFormatWriter.encode(barcodeValue, BarcodeFormat.CODE_128, width, height));
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                // PNG is lossless, so Android ignores the quality argument for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                byte[] imgBytes = outputStream.toByteArray();

                String encoded = "<img src='data:image/png;base64,"
                        + Base64.getEncoder().encodeToString(imgBytes)
                        + "' style='margin:0;padding:0'/>";
                return encoded;
            } finally {
                // Runs after the return value has been built, freeing the bitmap's pixel memory
                // before the tag is handed back.
                bitmap.recycle();
            }
        } catch (Exception ignored) {
            ignored.fillInStackTrace();
        }
        return "";
    }

    // =========================================================================
    // GEN PICK-UP REPORT
    // =========================================================================

    /**
     * Generates a till pick-up (cash-up) report and returns it as a PDF file.
     *
     * @param ctx          application context
     * @param coreDb       core-tables DAO used to look up tender names
     * @param destFilename target file path; if blank a generated name is used
     * @param branch       branch record for the header block
     * @param tillMaster   till-master record for the header block
     * @param pickup       the pick-up record to render
     */
    public static File GeneratePickUp_Report(Context ctx, hubDB coreDb,
                                             String destFilename,
                                             SysBranch branch, POSTillMaster tillMaster,
                                             POSTillPickup pickup) {
        StringBuilder doc = new StringBuilder();
        doc.append("<table style='width:100%;Height:100%'><thead><tr><td>");
        // Empty print info leaves the header's right cell with only the title.
        doc.append(Get_FILE_HEADER(branch,"TILL PICK-UP", ""));
        doc.append("</td></tr><tr><td><table style='width:100%'><tr ><td class='col-6 left  p-1'>");

        // A CASHUPNO of 0 means no barcode is drawn.
        if (tillMaster.CASHUPNO != 0) {
            doc.append(GenerateBarcode(tillMaster.CASHUPNO + "", 200, 50));
            doc.append("<br/>");
        }

        if (!tillMaster.TILLNO.isEmpty()){doc.append("Till Number: <b>");doc.append(tillMaster.TILLNO);doc.append("</b><br/>");}
        // branch is dereferenced directly here, so this report needs a non-null branch even though
        // Get_FILE_HEADER accepts null.
        if (!branch.Branch.isEmpty()){doc.append("Store Code: <b>");doc.append(branch.Branch);doc.append("</b><br/>");}
        if (!tillMaster.NAME.isEmpty()){doc.append("Name: <b>");doc.append(tillMaster.NAME);doc.append("</b><br/>");}
        if (!tillMaster.CASHIERID.isEmpty()){doc.append("Cashier ID: <b>");doc.append(tillMaster.CASHIERID);doc.append("</b><br/>");}

        doc.append("</td><td class='col-6 right p-1'>");
        doc.append("<table class='bordered' style='width:100%'><tr ><td class='font-size-9 right bg-light-gray p-1 col-5'>");
        doc.append("Time  :");
        doc.append("</td><td class='font-size-9 right p-1 col-7'><b>");
        doc.append(Utils.FullSizeString(pickup.PICKUPDATE+" "+pickup.PICKUPTIME, "&nbsp;", 12));
        doc.append("</b></td></tr></table>");
        doc.append("</td></tr></table></td></tr></thead><tbody><tr><td><table class='bordered' style='width:100%'><thead class='border'><tr >");
        doc.append("<th class='font-size-9 left bg-light-gray p-1'>Expected</th><th class='font-size-9 center bg-light-gray p-1'>Counted</th><th class='font-size-9 right bg-light-gray p-1'>Variance</th>");
        doc.append("</tr></thead><tbody><tr >");
        // Each section is a label row spanning the three columns, followed by a one-cell amount
        // row.
        doc.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>CASH :-</th></tr><tr ><th class='font-size-9 left p-1'>"); doc.append(Utils.format2Decimal(pickup.CASH));doc.append("</th></tr><tr >");
        doc.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>CREDIT CARDS :-</th></tr><tr ><th class='font-size-9 left p-1'>"); doc.append(Utils.format2Decimal(pickup.CREDITCARDS));doc.append("</th></tr><tr >");
        doc.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>WALLETS :-</th></tr><tr ><th class='font-size-9 left p-1'>"); doc.append(Utils.format2Decimal(pickup.Wallets));doc.append("</th></tr><tr >");
        doc.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>TRANSFERS :-</th></tr><tr ><th class='font-size-9 left p-1'>"); doc.append(Utils.format2Decimal(pickup.TRANSFERS));

        doc.append("</th></tr><tr >");
        // Tender labels come from GENESIS.BR_Param slots 10 to 13, paired in order with
        // TENDERAMOUNT1 to 4. A missing tender falls back to a numbered label, so slot, label and
        // amount must stay aligned if one is added or moved.
        SysTender sysTender = coreDb.getSysTender(tillMaster.CO,Utils.Number_Map_String(GENESIS.BR_Param,10));
        doc.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>");
        if (sysTender!=null)
            doc.append(sysTender.TENDERDESC.toUpperCase());
        else
            doc.append("TENDER #1 :-");
        doc.append("</th></tr><tr >");
        doc.append("<th class='font-size-9 left p-1'>");
        doc.append(Utils.format2Decimal(pickup.TENDERAMOUNT1));
        doc.append("</th></tr><tr >");

        sysTender = coreDb.getSysTender(tillMaster.CO,Utils.Number_Map_String(GENESIS.BR_Param,11));
        doc.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>");
        if (sysTender!=null)
            doc.append(sysTender.TENDERDESC.toUpperCase());
        else
            doc.append("TENDER #2 :-");
        doc.append("</th></tr><tr >");
        doc.append("<th class='font-size-9 left p-1'>"); doc.append(Utils.format2Decimal(pickup.TENDERAMOUNT2)); doc.append("</th></tr><tr >");

        sysTender = coreDb.getSysTender(tillMaster.CO,Utils.Number_Map_String(GENESIS.BR_Param,12));
        doc.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>");
        if (sysTender!=null)
            doc.append(sysTender.TENDERDESC.toUpperCase());
        else
            doc.append("TENDER #3 :-");
        doc.append("</th></tr><tr >");
        doc.append("<th class='font-size-9 left p-1'>"); doc.append(Utils.format2Decimal(pickup.TENDERAMOUNT3)); doc.append("</th></tr><tr >");

        sysTender = coreDb.getSysTender(tillMaster.CO,Utils.Number_Map_String(GENESIS.BR_Param,13));
        doc.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>");
        if (sysTender!=null)
            doc.append(sysTender.TENDERDESC.toUpperCase());
        else
            doc.append("TENDER #4 :-");
        doc.append("</th></tr><tr >");
        doc.append("<th class='font-size-9 left p-1'>"); doc.append(Utils.format2Decimal(pickup.TENDERAMOUNT4)); doc.append("</th></tr></tbody></table><br/></td></tr>");

        doc.append("</tbody><tfoot><tr><td></td></tr></tfoot></table>");

        // A null or empty destFilename writes to GENESIS.TEMP_DIR under a generated name. For
        // example, CASHUPNO 57 gives "gen_CASHUP_57_<id>.pdf".
        if(destFilename!=null && !destFilename.isEmpty()) {
            return createPdfFromHtml_file(ctx, "CASHUP_" + tillMaster.CASHUPNO
                    , destFilename, doc.toString());
        }
        return createPdfFromHtml_file(ctx,"CASHUP_"+tillMaster.CASHUPNO,doc.toString());

    }

}
