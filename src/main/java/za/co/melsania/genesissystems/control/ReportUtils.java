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
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.CRDMasterSum;
import za.co.melsania.genesissystems.model.ComboItem;
import za.co.melsania.genesissystems.model.DEBMasterSum;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.GLGAccMasterSum;
import za.co.melsania.genesissystems.model.GLGAccTxans;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.SALE_SUMMARY;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKLEVEL_SUM;
import za.co.melsania.genesissystems.model.STKMasterSum;
import za.co.melsania.genesissystems.model.STKPRICE_SUM;
import za.co.melsania.genesissystems.model.VIPMemberSum;

/**
 * Holds only static members, so nothing is instantiated. The report builders
 * (GeneratePickUp_Report, GenerateTill_Report, GenerateDailyZ_Report, GenerateReport_PDF and the
 * *_Excel methods) each write one file and return it, or return null when no output could be
 * produced. GenerateTill_Report_Excel can also rethrow a query failure. Get_FILE_HEADER and
 * GenerateBarcode return HTML fragments that the builders embed in their own markup.
 */
public class ReportUtils {

    /**
     * Opened through Context.getAssets(), so the file must be in the app's assets folder. If it is
     * missing, every PDF conversion fails with an IOException inside buildPdfHtml, and both
     * createPdfFromHtml_file overloads then return null.
     */
    private static final String DOC_TEMPLATE_ASSET = "doc.html";
    /**
     * Template text kept after the first successful read. It is volatile so that the
     * unsynchronized fast-path check in loadDocHtmlTemplate sees a fully built string published by
     * another thread. It stays null after a failed read, so the next call tries the asset again.
     */
    private static volatile String cachedDocHtmlTemplate;

    // -------------------------------------------------------------------------
    // HTML-template reading helpers
    // -------------------------------------------------------------------------

    /**
     * Reads doc.html from app assets.
     * The first call caches the content so subsequent calls are cheap.
     */
    private static String loadDocHtmlTemplate(Context ctx) throws IOException {
        // Fast path. Once the text is cached, no lock is taken and the Context is not used, so
        // later callers may pass any Context, even one whose assets were never opened here.
        if (cachedDocHtmlTemplate != null) return cachedDocHtmlTemplate;
        // A class-level lock ensures that two threads racing on the first call read the asset only
        // once. The second null check inside the block catches a value stored by the other thread
        // while this one waited for the lock.
        synchronized (ReportUtils.class) {
            if (cachedDocHtmlTemplate == null) {
                // Both streams are closed by try-with-resources even when a read throws. The
                // IOException then goes to the caller and the cache stays null, so a temporary
                // failure does not stick.
                try (InputStream in = ctx.getAssets().open(DOC_TEMPLATE_ASSET);
                     ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    // Copies the asset in 4 KB chunks until read returns -1. A 10,000-byte asset
                    // takes three writes, of 4096, 4096 and 1808 bytes; an empty asset caches an
                    // empty string.
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                    // toString(Charset) exists on Android only from API 33 (TIRAMISU). Older
                    // devices use toString(), which decodes with the platform default charset, so
                    // on those devices non-ASCII template text depends on that default.
                    cachedDocHtmlTemplate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? out.toString(StandardCharsets.UTF_8)
                            : out.toString();
                }
            }
        }
        // Reads the volatile field rather than a local copy, so it returns whichever string this
        // thread or another thread stored.
        return cachedDocHtmlTemplate;
    }

    /**
     * Builds the HTML passed to HtmlConverter by filling the document template
     * with the document name, body and print time.
     */
    private static String buildPdfHtml(Context ctx,
                                       String documentName,
                                       String body) throws IOException {
        // Throws IOException when the asset can't be read. The caller catches it, and the PDF
        // writer returns null instead of producing a file without a template.
        String template = loadDocHtmlTemplate(ctx);

        // This is the render time, not the time of the data being reported. The same value fills
        // the [PRINT_TIME] placeholder, together with the user code when one is set.
        Date now = new Date();
        String dateTimeStr = GENESIS.DTO.format(now);
        // With a signed-in user the print line is the formatted time, then ' User ', then the
        // code. An empty CURRENT_USERCODE leaves only the formatted time.
        String printTimeStr = GENESIS.CURRENT_USERCODE.isEmpty()
                ? dateTimeStr
                : dateTimeStr + " User " + GENESIS.CURRENT_USERCODE;

        // Each replace swaps every literal occurrence, and the calls run in order, so later
        // placeholders are also searched for inside text inserted earlier. For example, a body
        // containing '[PRINT_TIME]' also receives the print time, and a document name containing
        // '[DOCUMENT_BODY]' is replaced by the body. A null name or body makes replace throw
        // NullPointerException; the PDF writers catch it and return null.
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
        // SQLReportBuilder turns the template and the five caller values into SQL text. How those
        // values are placed in the query is decided there; this helper only chooses the
        // connection.
        String sql = SQLReportBuilder.build(template, d1, d2, d3, d4, d5);
        // The template's DATABASE string selects the DAO that runs the SQL. The match is exact and
        // case-sensitive, so 'core' selects nothing. A null DATABASE makes the string switch throw
        // NullPointerException, which each caller's surrounding catch absorbs.
        switch (template.DATABASE) {
            case "CORE":     return coreDb.RunReport(sql);
            case "DOCUMENT": return docDb.RunReport(sql);
            case "STOCK":    return stockDb.RunReport(sql);
            case "ACCOUNT":  return accDb.RunReport(sql);
            // An unknown database name gives null instead of a cursor. Both template report
            // writers check for it and return null before writing any file.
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
        // One Calendar instance is reused for all headers. setTime replaces its time before each
        // weekday lookup, so no value carries over from the previous header.
        Calendar cal = Calendar.getInstance();
        // The maps must already hold a key for every hour and weekday that can occur. get() on a
        // missing key returns null, unboxing that null throws, and the catch below then skips the
        // header.
        for (DOCHeader h : headers) {
            try {
                // The hour bucket comes from Utils.getHour applied to the header's TranTime
                // string. GenerateDevice_Report_Excel seeds keys 0 to 23 before calling this
                // helper.
                int hour = Utils.getHour(h.TranTime);
                // The sign depends on DrCr. 'D' in any letter case adds TotalIncl and any other
                // value subtracts it: TotalIncl 120.50 with DrCr 'C' adds -120.5 to both buckets.
                // A null DrCr throws and skips the header. The float cast keeps about seven
                // significant digits, so very large daily totals lose cents.
                float amt = (float) (h.DrCr.equalsIgnoreCase("D") ? h.TotalIncl : -h.TotalIncl);
                // The hour bucket is updated before the date is read. If reading TranDate throws,
                // the header still counts in its hour but not in its weekday.
                hourlyMap.put(hour, hourlyMap.get(hour) + amt);
                cal.setTime(Utils.String2Date("yyyy/MM/dd", h.TranDate));
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which matches the
                // 1-to-7 keys the caller seeds.
                int dow = cal.get(Calendar.DAY_OF_WEEK);
                dailyMap.put(dow, dailyMap.get(dow) + amt);
            } catch (Exception e) {
                // fillInStackTrace only refreshes the exception's recorded stack. It does not log
                // or rethrow, so a failing header is dropped silently; the same pattern is used
                // throughout this class.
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

            // The default name is 'gen_pdf_<id>.pdf'. A non-empty documentName replaces it with
            // 'gen_<name>_<id>.pdf', for example 'gen_CASHUP_1057_<id>.pdf' for cash-up 1057, with
            // a second createTransactionID call supplying that id.
            String outputName = "gen_pdf_" + Utils.createTransactionID() + ".pdf";
            if (!documentName.isEmpty()) {
                outputName = "gen_" + documentName + "_" + Utils.createTransactionID() + ".pdf";
            }

            // The file goes into GENESIS.TEMP_DIR, with documentName copied into the file name
            // exactly as given.
            File outFile = new File(GENESIS.TEMP_DIR, outputName);
            // A file with the same name is deleted first, and any failure to delete it is ignored.
            // FileOutputStream would truncate an existing file anyway.
            try { if (outFile.exists()) outFile.delete(); } catch (Exception e) { e.fillInStackTrace(); }

            // iText writes the whole PDF to the stream. The stream closes when this block ends,
            // before the File is returned, so the caller receives a finished file.
            try (FileOutputStream fos = new FileOutputStream(outFile)) {
                HtmlConverter.convertToPdf(html, fos);
            }
            // The File object is returned; callers read or share it from its path.
            return outFile;
        } catch (IOException e) {
            e.fillInStackTrace();
        } catch (Exception ignored) {
        }
        // Reached after any failure: a missing template asset, a null name or body, a file that
        // can't be opened, or a conversion error. Callers must treat null as "no PDF".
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

            // The caller's path is used exactly as given. In this overload documentName only fills
            // the [DOCUMENT_NAME] placeholder and does not affect the file name.
            File outFile = new File(absolutePathFilename);
            // Parent folders are not created. A path into a missing folder makes FileOutputStream
            // throw FileNotFoundException, an IOException, and the method returns null.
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
        // Builds a fragment, not a whole document: a three-cell table row with the business name
        // on the left, contact lines in the middle, and the document type and print information on
        // the right. Callers place it inside their own outer table cell.
        StringBuilder header = new StringBuilder();
        header.append("<table style='width:100%'><tr ><td class='left title col-4'>");

        // The branch name takes priority. Without a branch, the current profile's Name is used;
        // with neither, the left cell stays empty.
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
        // Any of these branch fields may be null. A null makes isEmpty throw; the catch then ends
        // the middle cell early, and the lines already appended stay in the output.
        try {
            if (branch!=null) {
                // Each contact line is written only when it is non-empty, followed by <br/>.
                // Email, telephone, registration and VAT numbers get a label; the four address
                // lines are written without one.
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
        // The right cell always gets the type heading and the printinfo line. An empty printinfo,
        // as passed by the cash-up and Z reports, leaves an empty <h3>.
        header.append("</td><td class='right col-4'>");
        header.append("<h2 class='title right'>");
        // type and printinfo are copied into the markup unchanged, so any tags they contain become
        // part of the HTML. GenerateReport_PDF passes the template description here.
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
            // MultiFormatWriter hands the request to the CODE_128 encoder. width and height give
            // the requested size of the bit matrix; every call in this class asks for 200 by 50.
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // bitMatrixToBitmap turns the matrix into an Android Bitmap. Empty contents or
            // characters CODE_128 can't encode make encode throw, which lands in the catch and
            // gives an empty result.
            Bitmap bitmap = BarcodePdfGenerator.bitMatrixToBitmap(
                    multiFormatWriter.encode(barcodeValue, BarcodeFormat.CODE_128, width, height));
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                // PNG is lossless, so the quality value of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                byte[] imgBytes = outputStream.toByteArray();

                // The PNG is embedded as a base64 data URI, so the HTML needs no separate image
                // file and iText can render it directly. The zero margin and padding keep the
                // barcode close to the text under it.
                String encoded = "<img src='data:image/png;base64,"
                        + Base64.getEncoder().encodeToString(imgBytes)
                        + "' style='margin:0;padding:0'/>";
                return encoded;
            } finally {
                // Recycled in finally so the bitmap's pixel memory is released whether or not PNG
                // compression succeeds. The bytes have already been copied out by that point.
                bitmap.recycle();
            }
        } catch (Exception ignored) {
            ignored.fillInStackTrace();
        }
        // The empty string on failure lets callers append the result without checking it; the
        // report then just has no barcode.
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
        // The outer table puts header and till details in <thead>, the tender table in <tbody>,
        // and an empty <tfoot>.
        StringBuilder doc = new StringBuilder();
        doc.append("<table style='width:100%;Height:100%'><thead><tr><td>");
        // No print information is passed, so the right header cell shows only 'TILL PICK-UP' above
        // an empty line.
        doc.append(Get_FILE_HEADER(branch,"TILL PICK-UP", ""));
        doc.append("</td></tr><tr><td><table style='width:100%'><tr ><td class='col-6 left  p-1'>");

        // A barcode is drawn only for a non-zero cash-up number. It encodes the number's decimal
        // text, for example '1057'.
        if (tillMaster.CASHUPNO != 0) {
            doc.append(GenerateBarcode(tillMaster.CASHUPNO + "", 200, 50));
            doc.append("<br/>");
        }

        // tillMaster and branch are used here without null checks, so both must be non-null for
        // this method, even though Get_FILE_HEADER itself accepts a null branch. Each detail line
        // appears only when its field is non-empty.
        if (!tillMaster.TILLNO.isEmpty()){doc.append("Till Number: <b>");doc.append(tillMaster.TILLNO);doc.append("</b><br/>");}
        if (!branch.Branch.isEmpty()){doc.append("Store Code: <b>");doc.append(branch.Branch);doc.append("</b><br/>");}
        if (!tillMaster.NAME.isEmpty()){doc.append("Name: <b>");doc.append(tillMaster.NAME);doc.append("</b><br/>");}
        if (!tillMaster.CASHIERID.isEmpty()){doc.append("Cashier ID: <b>");doc.append(tillMaster.CASHIERID);doc.append("</b><br/>");}

        doc.append("</td><td class='col-6 right p-1'>");
        doc.append("<table class='bordered' style='width:100%'><tr ><td class='font-size-9 right bg-light-gray p-1 col-5'>");
        doc.append("Time  :");
        doc.append("</td><td class='font-size-9 right p-1 col-7'><b>");
        // Joins the pick-up date and time with a space and passes the text to Utils.FullSizeString
        // with '&nbsp;' and 12.
        doc.append(Utils.FullSizeString(pickup.PICKUPDATE+" "+pickup.PICKUPTIME, "&nbsp;", 12));
        doc.append("</b></td></tr></table>");
        doc.append("</td></tr></table></td></tr></thead><tbody><tr><td><table class='bordered' style='width:100%'><thead class='border'><tr >");
        doc.append("<th class='font-size-9 left bg-light-gray p-1'>Expected</th><th class='font-size-9 center bg-light-gray p-1'>Counted</th><th class='font-size-9 right bg-light-gray p-1'>Variance</th>");
        doc.append("</tr></thead><tbody><tr >");
        // Each section writes a grey title row spanning three columns, then a row with only the
        // picked amount in its first cell. On a pick-up slip the Counted and Variance columns stay
        // empty.
        doc.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>CASH :-</th></tr><tr ><th class='font-size-9 left p-1'>"); doc.append(Utils.format2Decimal(pickup.CASH));doc.append("</th></tr><tr >");
        doc.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>CREDIT CARDS :-</th></tr><tr ><th class='font-size-9 left p-1'>"); doc.append(Utils.format2Decimal(pickup.CREDITCARDS));doc.append("</th></tr><tr >");
        doc.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>WALLETS :-</th></tr><tr ><th class='font-size-9 left p-1'>"); doc.append(Utils.format2Decimal(pickup.Wallets));doc.append("</th></tr><tr >");
        doc.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>TRANSFERS :-</th></tr><tr ><th class='font-size-9 left p-1'>"); doc.append(Utils.format2Decimal(pickup.TRANSFERS));

        doc.append("</th></tr><tr >");
        // The tender label comes from the company's SysTender record whose code is at BR_Param
        // position 10, read with Utils.Number_Map_String. Positions 11, 12 and 13 feed the next
        // three tenders the same way.
        SysTender sysTender = coreDb.getSysTender(tillMaster.CO,Utils.Number_Map_String(GENESIS.BR_Param,10));
        doc.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>");
        // A found tender shows its TENDERDESC in upper case without the ' :-' suffix that the
        // fallback text has. A null TENDERDESC would throw here, and this method has no catch, so
        // the exception reaches the caller.
        if (sysTender!=null)
            doc.append(sysTender.TENDERDESC.toUpperCase());
        else
            doc.append("TENDER #1 :-");
        doc.append("</th></tr><tr >");
        doc.append("<th class='font-size-9 left p-1'>");
        doc.append(Utils.format2Decimal(pickup.TENDERAMOUNT1));
        doc.append("</th></tr><tr >");

        // Second tender: position 11 of BR_Param. Each of the four lookups is its own DAO call on
        // every slip.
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
        // The last tender row also closes the inner table and its cell.
        doc.append("<th class='font-size-9 left p-1'>"); doc.append(Utils.format2Decimal(pickup.TENDERAMOUNT4)); doc.append("</th></tr></tbody></table><br/></td></tr>");

        doc.append("</tbody><tfoot><tr><td></td></tr></tfoot></table>");

        // A non-empty destFilename receives the PDF at exactly that path; otherwise it goes to the
        // temp folder. Both use 'CASHUP_<cash-up number>' as the document name, so a temp file
        // looks like 'gen_CASHUP_1057_<id>.pdf'.
        if(destFilename!=null && !destFilename.isEmpty()) {
            return createPdfFromHtml_file(ctx, "CASHUP_" + tillMaster.CASHUPNO
                    , destFilename, doc.toString());
        }
        return createPdfFromHtml_file(ctx,"CASHUP_"+tillMaster.CASHUPNO,doc.toString());

    }

    /**
     * Builds the full cash-up PDF for one till session. It sums the session's pick-ups per tender,
     * nets pay-outs against pay-ins, works out expected, counted and variance amounts, splits
     * sales by department, and renders the summary, the per-tender table, the pay-out, pay-in,
     * pick-up and department tables, and a balance verdict. SYS_CAS_DATA is changed in place
     * (count fields, PAYOUTS, PICKUPS), so the caller sees those values afterwards. A non-empty
     * BR_Param argument is used as the output file path.
     */
    public static File GenerateTill_Report( Context context , hubDB hub_db, documentDB doc_db, stockDB stk_db, String BR_Param, SysBranch selBranch, POSTillMaster SYS_CAS_DATA, List<POSPayout> lst_out, List<POSPayout> lst_in, double CASHBACK, double CASHBACKFEE){
        // Pick-ups are fetched by company, branch, till and cash-up number, so only this session's
        // pick-ups feed PICKUPS and the pick-up table.
        List<POSTillPickup> lst_pickups    = hub_db.getPOSTillPickups(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO);

        // Pick-up sums per tender, one DAO query per column name. They appear in parentheses in
        // the Counted column; CASHPICKED also enters the cash variance.
        final double TRANSFERS       = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "TRANSFERS");
        final double CREDITCARDS     = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "CREDITCARDS");
        final double WALLETS         = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "WALLETS");
        final double TENDERAMOUNT1   = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "TENDERAMOUNT1");
        final double TENDERAMOUNT2   = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "TENDERAMOUNT2");
        final double TENDERAMOUNT3   = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "TENDERAMOUNT3");
        final double TENDERAMOUNT4   = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "TENDERAMOUNT4");
        final double CHEQUES         = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "CHEQUES");
        final double VOUCHERS        = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "VOUCHERS");
        final double CASHPICKED      = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "CASH");

        // The counts for transfers, cards, wallets, the four tenders and cheques are set equal to
        // their expected amounts. Only the cash and voucher counts keep separately stored values,
        // so for those eight tenders the count-minus-expected difference passed to FixNegZERO is
        // zero.
        SYS_CAS_DATA.TRANSFERSCOUNT   = SYS_CAS_DATA.TRANSFERS;
        SYS_CAS_DATA.CREDITCARDSCOUNT = SYS_CAS_DATA.CREDITCARDS;
        SYS_CAS_DATA.WalletsCount     = SYS_CAS_DATA.Wallets;
        SYS_CAS_DATA.TENDER1COUNT     = SYS_CAS_DATA.TENDERAMOUNT1;
        SYS_CAS_DATA.TENDER2COUNT     = SYS_CAS_DATA.TENDERAMOUNT2;
        SYS_CAS_DATA.TENDER3COUNT     = SYS_CAS_DATA.TENDERAMOUNT3;
        SYS_CAS_DATA.TENDER4COUNT     = SYS_CAS_DATA.TENDERAMOUNT4;
        SYS_CAS_DATA.CHEQUESCOUNT     = SYS_CAS_DATA.CHEQUES;

        // Both lists come from the caller. An empty list gives a total of 0, and a null list would
        // throw here.
        double PAYOUTS                = 0;
        for(POSPayout pay_out : lst_out) PAYOUTS += pay_out.AMOUNT;

        double PAYIN                  = 0;
        for(POSPayout pay_in : lst_in)   PAYIN += pay_in.AMOUNT;

        // PAYOUTS is stored as a net value: pay-outs minus pay-ins, so 50 out and 20 in give 30.
        // It is subtracted in the expected totals below, so pay-ins raise the cash the till should
        // hold.
        SYS_CAS_DATA.PAYOUTS          = PAYOUTS - PAYIN;


        // Reset before summing so that calling the method again on the same object does not add
        // the pick-ups twice.
        SYS_CAS_DATA.PICKUPS        = 0;
        for(POSTillPickup tillPickup : lst_pickups){
            // A pick-up counts its four tender amounts plus cash, wallets, vouchers, cards and
            // cheques. TRANSFERS is not in this sum, so picked transfers never reduce the
            // variance.
            double cashups = tillPickup.TENDERAMOUNT1 + tillPickup.TENDERAMOUNT2 + tillPickup.TENDERAMOUNT3 + tillPickup.TENDERAMOUNT4;
                   cashups += tillPickup.CASH + tillPickup.Wallets + tillPickup.VOUCHERS + tillPickup.CREDITCARDS + tillPickup.CHEQUES;

            SYS_CAS_DATA.PICKUPS   += cashups;
        }

        final double PICKUPTOTAL = SYS_CAS_DATA.PICKUPS;
        // Rounding up and rounding down are added together, so the sign of each stored value
        // decides whether it raises or lowers the cash difference.
        final double ROUNDING_TOTAL  = SYS_CAS_DATA.ROUNDINGUP + SYS_CAS_DATA.ROUNDINGDOWN;

        // Expected = cash sales + opening float - net pay-outs + cheques + cards + wallets +
        // vouchers + the four tenders; transfers are not included. With cash 500, float 100, net
        // pay-outs 30 and nothing else, expected is 570.
        final double TOTAL_EXPECTED      = Utils.FixNegZERO(SYS_CAS_DATA.CASH + SYS_CAS_DATA.OPENFLOAT  - SYS_CAS_DATA.PAYOUTS + SYS_CAS_DATA.CHEQUES + SYS_CAS_DATA.CREDITCARDS + SYS_CAS_DATA.Wallets + SYS_CAS_DATA.VOUCHERS + SYS_CAS_DATA.TENDERAMOUNT1 + SYS_CAS_DATA.TENDERAMOUNT2 + SYS_CAS_DATA.TENDERAMOUNT3 + SYS_CAS_DATA.TENDERAMOUNT4);
        // Counted adds the cash count and the eight other tender counts, leaving transfers out.
        // With only a cash count of 250 it is 250. The closing float is added separately wherever
        // a counted amount is shown.
        final double TOTAL_COUNTED      = Utils.FixNegZERO(SYS_CAS_DATA.CASHCOUNT + SYS_CAS_DATA.CHEQUESCOUNT + SYS_CAS_DATA.CREDITCARDSCOUNT + SYS_CAS_DATA.WalletsCount + SYS_CAS_DATA.VOUCHERSCOUNT + SYS_CAS_DATA.TENDER1COUNT + SYS_CAS_DATA.TENDER2COUNT + SYS_CAS_DATA.TENDER3COUNT + SYS_CAS_DATA.TENDER4COUNT);

        // Cash difference before pick-ups = cash count + closing float + rounding + cashback -
        // (cash sales + opening float - net pay-outs). With count 250, closing float 100, no
        // rounding or cashback and the example figures, 350 - 570 = -220. The cash row adds the
        // cash picked up later.
        final double CASH_COUNTED       = Utils.FixNegZERO(SYS_CAS_DATA.CASHCOUNT + SYS_CAS_DATA.CLOSEFLOAT + ROUNDING_TOTAL + CASHBACK - (SYS_CAS_DATA.CASH + SYS_CAS_DATA.OPENFLOAT  - SYS_CAS_DATA.PAYOUTS));
        // Each tender variance is its count minus its expected amount, passed through FixNegZERO.
        final double CREDITCARD_VAR     = Utils.FixNegZERO(SYS_CAS_DATA.CREDITCARDSCOUNT - SYS_CAS_DATA.CREDITCARDS);
        final double TRANSFER_VAR       = Utils.FixNegZERO(SYS_CAS_DATA.TRANSFERSCOUNT - SYS_CAS_DATA.TRANSFERS);
        final double WALLETS_VAR        = Utils.FixNegZERO(SYS_CAS_DATA.WalletsCount - SYS_CAS_DATA.Wallets);
        final double TENDER1_VAR        = Utils.FixNegZERO(SYS_CAS_DATA.TENDER1COUNT - SYS_CAS_DATA.TENDERAMOUNT1);
        final double TENDER2_VAR        = Utils.FixNegZERO(SYS_CAS_DATA.TENDER2COUNT - SYS_CAS_DATA.TENDERAMOUNT2);
        final double TENDER3_VAR        = Utils.FixNegZERO(SYS_CAS_DATA.TENDER3COUNT - SYS_CAS_DATA.TENDERAMOUNT3);
        final double TENDER4_VAR        = Utils.FixNegZERO(SYS_CAS_DATA.TENDER4COUNT - SYS_CAS_DATA.TENDERAMOUNT4);
        final double VOUCHER_VAR        = Utils.FixNegZERO(SYS_CAS_DATA.VOUCHERSCOUNT - SYS_CAS_DATA.VOUCHERS);
        final double CHEQUES_VAR        = Utils.FixNegZERO(SYS_CAS_DATA.CHEQUESCOUNT - SYS_CAS_DATA.CHEQUES);

        // Overall variance, rounded to 2 places: counted + closing float - (expected - (pick-ups +
        // cashback)). Example: 250 + 100 - (570 - (200 + 0)) = -20, so the till is 20 short. A
        // positive result means more was found than expected.
        final double TOTAL_VARIANCE     = Utils.FixNegZERO(Utils.sg_RoundTo(TOTAL_COUNTED + SYS_CAS_DATA.CLOSEFLOAT - (TOTAL_EXPECTED - (SYS_CAS_DATA.PICKUPS + CASHBACK)), 2));

        // Three-way sign of the variance. A NaN variance fails both tests and gets -1.
        final int VARSIGN               = (TOTAL_VARIANCE > 0) ? 1 : (TOTAL_VARIANCE == 0) ? 0 : -1;

        // Verdict text. Exactly 0 gives 'BALANCES', a positive value gives 'OVER By x', and a
        // negative value gives 'SHORT By x' with x made positive: -20 gives 'SHORT By ' plus
        // format2Decimal(20). Plain 'SHORT' is reached only when the variance is NaN.
        final String VAR_TEXT = (VARSIGN == 0) ? "BALANCES" : (VARSIGN > 0) ? "OVER By " + Utils.format2Decimal(TOTAL_VARIANCE) : (TOTAL_VARIANCE < 0) ? "SHORT By " + Utils.format2Decimal(TOTAL_VARIANCE * -1) : "SHORT";

        /** --------  RETRIEVE DEPARTMENT SALES ----------- **/
        double DEPT_TOTAL       = doc_db.getDocTotalAmount_Dept(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, "", new String[]{"POSCSH","POSASL"}, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "", "");
               // Session total of cash and account-sale documents (POSCSH, POSASL), made positive
               // so that a negatively stored total still gives positive shares. It is the 100%
               // base of the department table.
               DEPT_TOTAL       = (DEPT_TOTAL < 0) ? DEPT_TOTAL * -1 : DEPT_TOTAL;

        // Active departments. Each is queried separately below with the same filters plus its
        // DEPTCODE, which costs one query per department.
        List<STKDEPT> lst_ActiveDepts = stk_db.getActiveSTKDept(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, "", 0, 0);
        Map<String, ComboItem> lst_DeptSales = new HashMap<>();

        double DEPT_VALID_TOTAL = 0;

        for(STKDEPT dept : lst_ActiveDepts){
            double deptTOTAL = doc_db.getDocTotalAmount_Dept(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, dept.DEPTCODE, new String[]{"POSCSH","POSASL"}, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "", "");
                   // After taking the absolute value, the != 0 test below is the same as > 0, so
                   // departments without sales in this session are left out.
                   deptTOTAL = (deptTOTAL < 0) ? deptTOTAL * -1 : deptTOTAL;

            if (deptTOTAL != 0){
                // Share of the session total: 600 of 1000 gives 60. A zero session total leaves
                // every share at 0 instead of dividing by zero.
                double deptPERC  =  (DEPT_TOTAL > 0) ? (deptTOTAL / DEPT_TOTAL  * 100) : 0;

                ComboItem comboItem = new ComboItem(dept.Description, dept.DEPTCODE);
                          comboItem.qty1 = deptTOTAL;
                          comboItem.qty2 = deptPERC; // percentage

                // Keyed by department code. If the active list has the same code twice, only the
                // later entry stays in the map, but both amounts are still added to
                // DEPT_VALID_TOTAL.
                lst_DeptSales.put(dept.DEPTCODE, comboItem);

                DEPT_VALID_TOTAL += deptTOTAL;
            }
        }

        // Sales not matched to any listed department. With a 1000 total and 600 + 300 matched, 100
        // remains and is shown as 'Unknown' at 10%. A negative remainder, where departments add up
        // to more than the total, adds no row.
        double DEPT_UNKNOWNDEPT = DEPT_TOTAL - DEPT_VALID_TOTAL;

        // Both totals are logged under the tag DEPARTMENTS at debug level so the matched and
        // overall figures can be compared in logcat.
        Log.d("DEPARTMENTS", "TOTAL:"       + DEPT_TOTAL);
        Log.d("DEPARTMENTS", "TOTAL VALID:" + DEPT_VALID_TOTAL);

        if (DEPT_UNKNOWNDEPT > 0) {
            double deptPERC   = (DEPT_TOTAL > 0) ? (DEPT_UNKNOWNDEPT / DEPT_TOTAL * 100) : 0;

            ComboItem comboItem = new ComboItem("Unknown", "N/A");
            comboItem.qty1 = DEPT_UNKNOWNDEPT;
            comboItem.qty2 = deptPERC; // percentage

            // Stored under the key 'N/A', so it replaces a real department whose code is 'N/A'.
            lst_DeptSales.put("N/A", comboItem);
        }

        /** GENERATE HTML COPY **/
        StringBuilder hisHTML = new StringBuilder();
                      // Same outer layout as the pick-up slip: header and session details in
                      // <thead>, the tender table and lists in <tbody>, and the balance verdict in
                      // <tfoot>.
                      hisHTML.append("<table style='width:100%;Height:100%'>");
                      hisHTML.append("<thead>");
                      hisHTML.append("<tr>");
                      hisHTML.append("<td>");
                      // The header gets no print information, so only 'TILL CASH-UP REPORT'
                      // appears in its right cell.
                      hisHTML.append(Get_FILE_HEADER(selBranch, "TILL CASH-UP REPORT",""));
                      hisHTML.append("</td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr>");
                      hisHTML.append("<td>");
                      hisHTML.append("<table style='width:100%'>");
                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='col-6 left  p-1'>");

                      // A barcode is drawn only for a non-zero cash-up number, encoding its
                      // decimal text.
                      if (SYS_CAS_DATA.CASHUPNO != 0) {
                          hisHTML.append(GenerateBarcode("" + SYS_CAS_DATA.CASHUPNO, 200, 50));
                          hisHTML.append("<br/>");
                      }

                      if (!SYS_CAS_DATA.TILLNO.isEmpty())     hisHTML.append("Till Number: <b>").append(SYS_CAS_DATA.TILLNO).append("</b><br/>");
                      // selBranch is used here without a null check, so a null branch throws at
                      // this point even though Get_FILE_HEADER above accepts null.
                      if (!selBranch.Branch.isEmpty())        hisHTML.append("Store Code: <b>").append(selBranch.Branch).append("</b><br/>");
                      if (!SYS_CAS_DATA.NAME.isEmpty())       hisHTML.append("Name: <b>").append(SYS_CAS_DATA.NAME).append("</b><br/>");
                      if (!SYS_CAS_DATA.CASHIERID.isEmpty())  hisHTML.append("Cashier ID: <b>").append(SYS_CAS_DATA.CASHIERID).append("</b><br/>");
                      // The cash-up number is printed as text as well as in the barcode, so it can
                      // still be read if the barcode is missing.
                      if (SYS_CAS_DATA.CASHUPNO     != 0)     hisHTML.append("Cash-up Number: <b>").append(SYS_CAS_DATA.CASHUPNO).append("</b><br/>");
                      // Open and close times appear only when the date part is non-empty. The time
                      // part is appended as stored.
                      if (!SYS_CAS_DATA.DATEOPEN.isEmpty())   hisHTML.append("Open Time: <b>").append(SYS_CAS_DATA.DATEOPEN).append(" ").append(SYS_CAS_DATA.TIMEOPEN).append("</b><br/>");
                      if (!SYS_CAS_DATA.DATECLOSE.isEmpty())  hisHTML.append("Close Time: <b>").append(SYS_CAS_DATA.DATECLOSE).append(" ").append(SYS_CAS_DATA.TIMECLOSE).append("</b><br/>");

                      hisHTML.append("</td>");

                      hisHTML.append("<td class='col-6 right p-1'>");
                      hisHTML.append("<table class='bordered' style='width:100%'>");
                      hisHTML.append("<tr >");
                      // Right-hand summary. Each row holds a label and a formatted amount passed
                      // to Utils.FullSizeString with '&nbsp;' and 12.
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>Opening float  :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(Utils.format2Decimal(SYS_CAS_DATA.OPENFLOAT), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>CASH SALES     :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(Utils.format2Decimal(SYS_CAS_DATA.CASH), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>VOUCHER SALES     :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(Utils.format2Decimal(SYS_CAS_DATA.VOUCHERS), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>CARD SALES     :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(Utils.format2Decimal(SYS_CAS_DATA.CREDITCARDS), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>OTHER SALES     :</td>");
                      // OTHER SALES is the sum of the four extra tenders' expected amounts; they
                      // are broken down in the table further on.
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(Utils.format2Decimal(SYS_CAS_DATA.TENDERAMOUNT1 + SYS_CAS_DATA.TENDERAMOUNT2 + SYS_CAS_DATA.TENDERAMOUNT3 + SYS_CAS_DATA.TENDERAMOUNT4), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>CASH COUNT     :</td>");
                      // The '+' on count rows and the '-' on pay-out, pick-up and cashback rows
                      // are added as text in front of the formatted amount, whatever the value's
                      // own sign.
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("+" + Utils.format2Decimal(SYS_CAS_DATA.CASHCOUNT), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>VOUCHER COUNT     :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("+" + Utils.format2Decimal(SYS_CAS_DATA.VOUCHERSCOUNT), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>CARD COUNT     :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("+" + Utils.format2Decimal(SYS_CAS_DATA.CREDITCARDSCOUNT), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>OTHER COUNT     :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("+" + Utils.format2Decimal(SYS_CAS_DATA.TENDER1COUNT + SYS_CAS_DATA.TENDER2COUNT + SYS_CAS_DATA.TENDER3COUNT + SYS_CAS_DATA.TENDER4COUNT), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>PAY-OUT        :</td>");
                      // Gross pay-outs and pay-ins are shown separately here, while the
                      // calculations above use the net PAYOUTS.
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("-" + Utils.format2Decimal(PAYOUTS), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>PAY-IN        :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("+" + Utils.format2Decimal(PAYIN), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>PICKUPS        :</td>");
                      // PICKUPTOTAL is the per-pick-up sum worked out earlier, which does not
                      // include transfers.
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("-" + Utils.format2Decimal(PICKUPTOTAL), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>CASHBACK        :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("-" + Utils.format2Decimal(CASHBACK), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>CASHBACK FEE       :</td>");
                      // The cashback fee is only displayed; it is not part of any total or
                      // variance.
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(Utils.format2Decimal(CASHBACKFEE), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>Closing float  :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(Utils.format2Decimal(SYS_CAS_DATA.CLOSEFLOAT), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("</table>");
                      hisHTML.append("</td>");


                      hisHTML.append("</tr>");
                      hisHTML.append("</table>");

                      hisHTML.append("</td>");
                      hisHTML.append("</tr>");
                      hisHTML.append("</thead>");

                      /****************************************************************
                                        MAIN DATA SECTION
                       ******************************************************************/
                      hisHTML.append("<tbody>");
                      hisHTML.append("<tr>");
                      hisHTML.append("<td>");
                      hisHTML.append("<table class='bordered' style='width:100%'>");
                      hisHTML.append("<thead class='border'>");
                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-9 left bg-light-gray p-1'>Expected</th>");
                      hisHTML.append("<th class='font-size-9 center bg-light-gray p-1'>Counted(Picked)</th>");
                      hisHTML.append("<th class='font-size-9 right bg-light-gray p-1'>Variance</th>");
                      hisHTML.append("</tr>");
                      hisHTML.append("</thead>");
                      hisHTML.append("<tbody>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>CASH :-</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");

                      // Expected cash = cash sales - cashback + opening float - net pay-outs. In
                      // the example with no cashback, 500 + 100 - 30 = 570.
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.CASH - CASHBACK + SYS_CAS_DATA.OPENFLOAT - SYS_CAS_DATA.PAYOUTS)).append("</th>");
                      // Counted cash = cash count + closing float, with the cash picked up in
                      // parentheses. The example shows 350 counted with 200 picked.
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.CASHCOUNT + SYS_CAS_DATA.CLOSEFLOAT)).append("(").append(Utils.format2Decimal(CASHPICKED)).append(")").append("</th>");
                      // Cash variance = difference before pick-ups + cash picked - rounding: -220
                      // + 200 - 0 = -20. When cash is the only tender, this matches the overall
                      // variance.
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(CASH_COUNTED + CASHPICKED - ROUNDING_TOTAL)).append("</th>");

                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>CREDIT CARDS :-</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      // The card, voucher, cheque, wallet, transfer and tender rows all follow one
                      // pattern: expected, then counted with the pick-up sum in parentheses, then
                      // counted minus expected.
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.CREDITCARDS)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.CREDITCARDSCOUNT)).append("(").append(Utils.format2Decimal(CREDITCARDS)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(CREDITCARD_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>VOUCHERS:-</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.VOUCHERS)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.VOUCHERSCOUNT)).append("(").append(Utils.format2Decimal(VOUCHERS)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(VOUCHER_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>CHEQUES :-</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.CHEQUES)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.CHEQUESCOUNT)).append("(").append(Utils.format2Decimal(CHEQUES)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(CHEQUES_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>WALLETS :-</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.Wallets)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.WalletsCount)).append("(").append(Utils.format2Decimal(WALLETS)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(WALLETS_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>TRANSFERS :-</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TRANSFERS)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TRANSFERSCOUNT)).append("(").append(Utils.format2Decimal(TRANSFERS)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(TRANSFER_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      // Tender labels are looked up again here, one DAO call each, using the same
                      // BR_Param positions 10 to 13 as the pick-up slip.
                      SysTender tender_1 = hub_db.getSysTender(SYS_CAS_DATA.CO, Utils.Number_Map_String(GENESIS.BR_Param, 10));
                      hisHTML.append("<tr >");
                      // A found tender shows its TENDERDESC in upper case; the fallback keeps the
                      // 'TENDER #n :-' form.
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>").append((tender_1 != null) ? tender_1.TENDERDESC.toUpperCase() : "TENDER #1 :-").append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDERAMOUNT1)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDER1COUNT)).append("(").append(Utils.format2Decimal(TENDERAMOUNT1)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(TENDER1_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      SysTender tender_2 = hub_db.getSysTender(SYS_CAS_DATA.CO, Utils.Number_Map_String(GENESIS.BR_Param, 11));
                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>").append((tender_2 != null)?tender_2.TENDERDESC.toUpperCase():"TENDER #2 :-").append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDERAMOUNT2)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDER2COUNT)).append("(").append(Utils.format2Decimal(TENDERAMOUNT2)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(TENDER2_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      SysTender tender_3 = hub_db.getSysTender(SYS_CAS_DATA.CO, Utils.Number_Map_String(GENESIS.BR_Param, 12));
                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>").append((tender_3 != null)?tender_3.TENDERDESC.toUpperCase():"TENDER #3 :-").append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDERAMOUNT3)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDER3COUNT)).append("(").append(Utils.format2Decimal(TENDERAMOUNT3)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(TENDER3_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      SysTender tender_4 = hub_db.getSysTender(SYS_CAS_DATA.CO, Utils.Number_Map_String(GENESIS.BR_Param, 13));
                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>").append((tender_4 != null)?tender_4.TENDERDESC.toUpperCase():"TENDER #4 :-").append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDERAMOUNT4)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDER4COUNT)).append("(").append(Utils.format2Decimal(TENDERAMOUNT4)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(TENDER4_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("</tbody>");

                      /***
                                           TOTAL OF EVERYTHING
                      **/
                      hisHTML.append("<tfoot class='border'>");
                      // The totals section has its own heading row before the figures.
                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='left bg-light-gray p-1' colspan='3'>TOTAL :-</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      // Totals row: expected total; counted total plus closing float plus
                      // cashback, with all pick-ups in parentheses; the overall variance. Example:
                      // 570, then 250 + 100 + 0 = 350 with (200), then -20.
                      hisHTML.append("<th class='font-size-9 left bg-light-gray p-1'>").append(Utils.format2Decimal(TOTAL_EXPECTED)).append("</th>");
                      hisHTML.append("<th class='font-size-9 center bg-light-gray p-1'>").append(Utils.format2Decimal(TOTAL_COUNTED + SYS_CAS_DATA.CLOSEFLOAT + CASHBACK)).append("(").append(Utils.format2Decimal(PICKUPTOTAL)).append(")").append("</th>");
                      hisHTML.append("<th class='font-size-9 right bg-light-gray p-1'>").append(Utils.format2Decimal(TOTAL_VARIANCE)).append("</th>");
                      hisHTML.append("</tr>");
                      hisHTML.append("</tfoot>");

                      hisHTML.append("</table>");
                      hisHTML.append("<br/>");

                      // The pay-out, pay-in, pick-up and department sections are left out
                      // completely when their list or map is empty, headings included.
                      if(!lst_out.isEmpty()) {
                          hisHTML.append("<h2>Pay-out</h2>");

                          hisHTML.append("<table class='bordered' style='width:100%'>");

                          hisHTML.append("<thead class='border'>");
                          hisHTML.append("<tr >");
                          hisHTML.append("<th class='left bg-light-gray p-1'>CODE</th>");
                          hisHTML.append("<th class='font-size-9 center bg-light-gray p-1'>DETAILS</th>");
                          hisHTML.append("<th class='font-size-9 right bg-light-gray p-1'>AMOUNT</th>");
                          hisHTML.append("</tr>");
                          hisHTML.append("</thead>");

                          hisHTML.append("<tbody>");
                          // Rows follow the order of the caller's list. PAYOUTCODE and DETAILS are
                          // placed into the HTML as given.
                          for(POSPayout payOut : lst_out){
                              String DETAILS = payOut.DETAILS;

                              hisHTML.append("<tr >");
                              hisHTML.append("<td class='font-size-9 left p-1'>").append(payOut.PAYOUTCODE).append("</th>");
                              hisHTML.append("<td class='font-size-9 center p-1'>").append(DETAILS).append("</th>");
                              hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(payOut.AMOUNT)).append("</th>");
                              hisHTML.append("</tr>");
                          }

                          hisHTML.append("</tbody>");
                          hisHTML.append("</table>");
                          hisHTML.append("<br/>");
                      }

                      if(!lst_in.isEmpty()) {
                          hisHTML.append("<h2>Pay-in</h2>");

                          hisHTML.append("<table class='bordered' style='width:100%'>");

                          hisHTML.append("<thead class='border'>");
                          hisHTML.append("<tr >");
                          hisHTML.append("<th class='left bg-light-gray p-1'>CODE</th>");
                          hisHTML.append("<th class='font-size-9 center bg-light-gray p-1'>DETAILS</th>");
                          hisHTML.append("<th class='font-size-9 right bg-light-gray p-1'>AMOUNT</th>");
                          hisHTML.append("</tr>");
                          hisHTML.append("</thead>");

                          hisHTML.append("<tbody>");
                          for(POSPayout payIn : lst_in){
                              String DETAILS = payIn.DETAILS;

                              hisHTML.append("<tr >");
                              hisHTML.append("<td class='font-size-9 left p-1'>").append(payIn.PAYOUTCODE).append("</th>");
                              hisHTML.append("<td class='font-size-9 center p-1'>").append(DETAILS).append("</th>");
                              hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(payIn.AMOUNT)).append("</th>");
                              hisHTML.append("</tr>");
                          }

                          hisHTML.append("</tbody>");
                          hisHTML.append("</table>");
                          hisHTML.append("<br/>");
                      }

                      // The pick-ups are listed under the heading 'Expenses'. The middle column
                      // shows each pick-up's REF and the right column lists its amounts.
                      if(!lst_pickups.isEmpty()) {
                          hisHTML.append("<h2>Expenses</h2>");
                          hisHTML.append("<table class='bordered' style='width:100%'>");

                          hisHTML.append("<thead class='border'>");
                          hisHTML.append("<tr >");
                          hisHTML.append("<th class='left bg-light-gray p-1'>TIME</th>");
                          hisHTML.append("<th class='font-size-9 center bg-light-gray p-1'>REFERENCE</th>");
                          hisHTML.append("<th class='font-size-9 right bg-light-gray p-1'>AMOUNT</th>");
                          hisHTML.append("</tr>");
                          hisHTML.append("</thead>");

                          hisHTML.append("<tbody>");
                          for(POSTillPickup pickups : lst_pickups){
                              String DETAILS = "";
                              // Builds text such as ' [CASH: …] [CARDS: …]' from the tenders above
                              // zero, each amount formatted with format2Decimal. Transfers and the
                              // four extra tenders are not listed, so a pick-up made only of those
                              // shows an empty amount cell.
                              if(pickups.CASH        > 0) DETAILS += " [CASH: " + Utils.format2Decimal(pickups.CASH) + "]";
                              if(pickups.CREDITCARDS > 0) DETAILS += " [CARDS: " + Utils.format2Decimal(pickups.CREDITCARDS) + "]";
                              if(pickups.CHEQUES     > 0) DETAILS += " [CHEQUES: " + Utils.format2Decimal(pickups.CHEQUES) + "]";
                              if(pickups.VOUCHERS    > 0) DETAILS += " [VOUCHERS: " + Utils.format2Decimal(pickups.VOUCHERS) + "]";
                              if(pickups.Wallets     > 0) DETAILS += " [WALLETS: " + Utils.format2Decimal(pickups.Wallets) + "]";

                              hisHTML.append("<tr >");
                              hisHTML.append("<td class='font-size-9 left p-1'>").append(pickups.PICKUPDATE + " " +pickups.PICKUPTIME).append("</th>");
                              hisHTML.append("<td class='font-size-9 center p-1'>").append(pickups.REF).append("</th>");
                              hisHTML.append("<td class='font-size-9 right p-1'>").append(DETAILS).append("</th>");
                              hisHTML.append("</tr>");
                          }

                          hisHTML.append("</tbody>");
                          hisHTML.append("</table>");
                          hisHTML.append("<br/>");
                      }

                      if(!lst_DeptSales.isEmpty()) {
                          hisHTML.append("<h2>Department Sales</h2>");
                          hisHTML.append("<table class='bordered' style='width:100%'>");

                          hisHTML.append("<thead class='border'>");
                          hisHTML.append("<tr >");
                          hisHTML.append("<th class='left bg-light-gray p-1'>DEPARTMENT</th>");
                          hisHTML.append("<th class='font-size-9 center bg-light-gray p-1'>AMOUNT</th>");
                          hisHTML.append("<th class='font-size-9 right bg-light-gray p-1'>PERC%</th>");
                          hisHTML.append("</tr>");
                          hisHTML.append("</thead>");

                          hisHTML.append("<tbody>");

                          // HashMap iteration order is unspecified, so department rows are not
                          // sorted by name, code or amount and may come out in a different order
                          // between runs.
                          for (Map.Entry<String, ComboItem> entry : lst_DeptSales.entrySet()){
                              ComboItem deptItem = entry.getValue();

                              hisHTML.append("<tr >");
                              hisHTML.append("<td class='font-size-9 left p-1'>").append(deptItem.title).append("</th>");
                              hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(deptItem.qty1)).append("</th>");
                              hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(deptItem.qty2)).append("</th>");
                              hisHTML.append("</tr>");
                          }

                          hisHTML.append("</tbody>");
                          hisHTML.append("<tfoot class='border'>");

                          hisHTML.append("<tr >");
                          hisHTML.append("<th class='left bg-light-gray p-1'>").append("TOTAL").append("</th>");
                          // The total row shows DEPT_TOTAL with a fixed '100%' label. The listed
                          // shares add up to 100 only when the matched departments do not exceed
                          // that total.
                          hisHTML.append("<th class='font-size-9 center bg-light-gray p-1'>").append(Utils.format2Decimal(DEPT_TOTAL)).append("</th>");
                          hisHTML.append("<th class='font-size-9 right bg-light-gray p-1'>100%</th>");
                          hisHTML.append("</tr>");
                          hisHTML.append("</tfoot>");

                          hisHTML.append("</table>");
                          hisHTML.append("<br/>");
                      }

                      // Closes the cell that holds the tender table and every optional section.
                      hisHTML.append("</td>");
                      hisHTML.append("</tr>");
                      hisHTML.append("</tbody>");

                      /*******************************************************
                                          FOOTER NOTES HERE
                       *******************************************************/
                      hisHTML.append("<tfoot>");
                      hisHTML.append("<tr>");
                      hisHTML.append("<td>");

                      // Colour classes: green for balanced, red for over, orange for short. A NaN
                      // variance matches none of the branches, so the footer cell stays empty.
                      if(VARSIGN == 0){
                          hisHTML.append("<h2 class='center p-2 m-1 text-green'>Till ").append(VAR_TEXT).append("</h2>");
                      } else if(VARSIGN > 0){
                          hisHTML.append("<h2 class='center p-2 m-1 text-red'>Till ").append(VAR_TEXT).append("</h2>");
                      } else if(TOTAL_VARIANCE < 0){
                          hisHTML.append("<h2 class='center p-2 m-1 text-orange'>Till ").append(VAR_TEXT).append("</h2>");
                      }

                      hisHTML.append("</td>");
                      hisHTML.append("</tr>");
                      hisHTML.append("</tfoot>");

                      hisHTML.append("</table>");

        // The BR_Param argument is also the output path. When it is non-empty the PDF is written
        // exactly there; otherwise it goes to the temp folder as 'gen_CASHUP_<n>_<id>.pdf'.
        if (BR_Param != null && !BR_Param.isEmpty())
            return createPdfFromHtml_file(context, "CASHUP_" + SYS_CAS_DATA.CASHUPNO, BR_Param, hisHTML.toString());
        else
            return createPdfFromHtml_file(context, "CASHUP_" + SYS_CAS_DATA.CASHUPNO, hisHTML.toString());
    }


    /**
     * Money text with an 'R' prefix and the minus sign placed before it: -12.5 becomes '-R'
     * followed by format2Decimal(12.5), and 12.5 becomes 'R' followed by the same digits.
     */
    private static String ZMoney(double value){
        if (value < 0.0) return "-R" + Utils.format2Decimal(Math.abs(value));
        return "R" + Utils.format2Decimal(value);
    }

    // Amounts that reduce a total are always shown with a leading minus sign
    private static String ZMoneyMinus(double value){
        // Values within half a cent of zero print as zero with no minus sign, so 0.004 and -0.004
        // both become ZMoney(0.0).
        if (Math.abs(value) < 0.005) return ZMoney(0.0);
        // The input's sign is dropped: both 3 and -3 become '-' plus ZMoney(3). Callers therefore
        // pass reductions with either sign.
        return "-" + ZMoney(Math.abs(value));
    }

    /**
     * Section title row spanning both columns of a Z table. ' :-' is added after the title, so
     * 'VAT SUMMARY' shows as 'VAT SUMMARY :-'.
     */
    private static void ZSection(StringBuilder body, String titleText){
        body.append("<tr >");
        body.append("<th class='font-size-10 left bg-light-gray p-1' colspan='2'>");
        body.append(titleText);
        body.append(" :-</th>");
        body.append("</tr>");
    }

    /**
     * Two-column row with the label in col-8 and the value in col-4. strong wraps both cells' text
     * in <b>, which is used for the total lines. Label and value are placed into the markup
     * unchanged.
     */
    private static void ZRow(StringBuilder body, String label, String value, boolean strong){
        body.append("<tr >");
        if (strong){
            body.append("<td class='font-size-9 left p-1 col-8'><b>");
            body.append(label);
            body.append("</b></td>");
            body.append("<td class='font-size-9 right p-1 col-4'><b>");
            body.append(value);
            body.append("</b></td>");
        }else{
            body.append("<td class='font-size-9 left p-1 col-8'>");
            body.append(label);
            body.append("</td>");
            body.append("<td class='font-size-9 right p-1 col-4'>");
            body.append(value);
            body.append("</td>");
        }
        body.append("</tr>");
    }

    /**
     * Renders a Daily Z reading from a prepared MyPrinter.DailyZReport: the header with a sales
     * summary, then VAT, payment type, account payment, voucher, cash drawer, department and
     * cashier activity tables, then a balance verdict. Every figure comes from zReport; nothing is
     * queried here, so the caller must compute the totals.
     */
    public static File GenerateDailyZ_Report(Context context, String css, SysBranch sysBranchObj, POSTillMaster posTillMasterObj, MyPrinter.DailyZReport zReport){
        // A null report is replaced by a default instance so that a document is still produced.
        // The string fields read with isEmpty below must then be non-null in that default.
        if (zReport == null) zReport = new MyPrinter.DailyZReport();

        StringBuilder bodyBuilder = new StringBuilder();
        // Same outer structure as the cash-up: header and sales summary in <thead>, detail tables
        // in <tbody>, verdict in <tfoot>.
        bodyBuilder.append("<table style='width:100%;Height:100%'>");
        bodyBuilder.append("<thead>");

        bodyBuilder.append("<tr><td>");
        // No print information is passed, so the right header cell shows only the report title.
        bodyBuilder.append(Get_FILE_HEADER(sysBranchObj,"DAILY Z READING REPORT",""));
        bodyBuilder.append("</td></tr>");

        bodyBuilder.append("<tr>");
        bodyBuilder.append("<td>");
        bodyBuilder.append("<table style='width:100%'>");
        bodyBuilder.append("<tr ><td class='col-6 left  p-1'>");

        // Unlike the cash-up reports, posTillMasterObj may be null here; the barcode is then
        // skipped.
        if (posTillMasterObj != null && posTillMasterObj.CASHUPNO != 0){
            bodyBuilder.append(GenerateBarcode(posTillMasterObj.CASHUPNO + "",200,50));
            bodyBuilder.append("<br/>");
        }

        // Each header line appears only when its zReport field is non-empty.
        if (!zReport.tillNo.isEmpty()){
            bodyBuilder.append("Till Number: <b>");
            bodyBuilder.append(zReport.tillNo);
            bodyBuilder.append("</b><br/>");
        }
        // The branch is null-checked here, consistent with Get_FILE_HEADER, which falls back to
        // the profile name.
        if (sysBranchObj != null && !sysBranchObj.Branch.isEmpty()){
            bodyBuilder.append("Store Code: <b>");
            bodyBuilder.append(sysBranchObj.Branch);
            bodyBuilder.append("</b><br/>");
        }
        if (!zReport.cashier.isEmpty()){
            bodyBuilder.append("Cashier: <b>");
            bodyBuilder.append(zReport.cashier);
            bodyBuilder.append("</b><br/>");
        }
        if (!zReport.zNumber.isEmpty()){
            bodyBuilder.append("Z Number: <b>");
            bodyBuilder.append(zReport.zNumber);
            bodyBuilder.append("</b><br/>");
        }
        // The date line appears only for a non-empty date; the time is appended even when it is
        // empty.
        if (!zReport.date.isEmpty()){
            bodyBuilder.append("Date: <b>");
            bodyBuilder.append(zReport.date);
            bodyBuilder.append(" ");
            bodyBuilder.append(zReport.time);
            bodyBuilder.append("</b><br/>");
        }
        bodyBuilder.append("</td>");

        bodyBuilder.append("<td class='col-6 right p-1'>");
        bodyBuilder.append("<table class='bordered' style='width:100%'>");
        // The sales summary goes in the right-hand header cell. Counts are printed with
        // String.valueOf and amounts with ZMoney.
        ZSection(bodyBuilder, "SALES SUMMARY");
        ZRow(bodyBuilder, "Transactions", String.valueOf(zReport.transactions), false);
        ZRow(bodyBuilder, "Items Sold", String.valueOf(zReport.itemsSold), false);
        ZRow(bodyBuilder, "Gross Sales", ZMoney(zReport.grossSales), false);
        // Discounts and refunds always print with a leading minus, whatever sign they are stored
        // with.
        ZRow(bodyBuilder, "Discounts", ZMoneyMinus(zReport.discounts), false);
        ZRow(bodyBuilder, "Refunds", ZMoneyMinus(zReport.refunds), false);
        // Printed exactly as stored; it is not checked against gross sales minus discounts and
        // refunds.
        ZRow(bodyBuilder, "TOTAL SALES", ZMoney(zReport.totalSales), true);
        bodyBuilder.append("</table>");
        bodyBuilder.append("</td>");
        bodyBuilder.append("</tr>");
        bodyBuilder.append("</table>");
        bodyBuilder.append("</td>");
        bodyBuilder.append("</tr>");

        bodyBuilder.append("</thead>");

        bodyBuilder.append("<tbody>");
        bodyBuilder.append("<tr>");
        bodyBuilder.append("<td>");

        // Each detail table is its own bordered table, followed by a <br/> for spacing.
        bodyBuilder.append("<table class='bordered' style='width:100%'>");
        ZSection(bodyBuilder, "VAT SUMMARY");
        ZRow(bodyBuilder, "VATABLE SALES", ZMoney(zReport.vatableSales), false);
        // The label joins the string form of vatRate, so its exact text depends on vatRate's type
        // and value.
        ZRow(bodyBuilder, "VAT @" + zReport.vatRate + "%", ZMoney(zReport.vatAmount), false);
        ZRow(bodyBuilder, "ZERO RATED SALES", ZMoney(zReport.zeroRatedSales), false);
        bodyBuilder.append("</table><br/>");

        bodyBuilder.append("<table class='bordered' style='width:100%'>");
        ZSection(bodyBuilder, "PAYMENT TYPES");
        ZRow(bodyBuilder, "Cash Sales", ZMoney(zReport.cashSales), false);
        ZRow(bodyBuilder, "Card Sales", ZMoney(zReport.cardSales), false);
        // The label of the third payment row comes from zReport.otherLabel, so the caller names
        // that tender.
        ZRow(bodyBuilder, zReport.otherLabel, ZMoney(zReport.otherSales), false);
        ZRow(bodyBuilder, "Customer Account Sales", ZMoney(zReport.accountSales), false);
        ZRow(bodyBuilder, "Vouchers Redeemed", ZMoney(zReport.vouchersRedeemed), false);
        ZRow(bodyBuilder, "TOTAL SALES TENDERS", ZMoney(zReport.totalTenders), true);
        bodyBuilder.append("</table><br/>");

        bodyBuilder.append("<table class='bordered' style='width:100%'>");
        ZSection(bodyBuilder, "ACCOUNT PAYMENTS RECEIVED");
        ZRow(bodyBuilder, "Cash Account Payments", ZMoney(zReport.cashAccountPayments), false);
        ZRow(bodyBuilder, "Card Account Payments", ZMoney(zReport.cardAccountPayments), false);
        ZRow(bodyBuilder, "TOTAL ACCOUNT PAYMENTS", ZMoney(zReport.totalAccountPayments), true);
        bodyBuilder.append("</table><br/>");

        bodyBuilder.append("<table class='bordered' style='width:100%'>");
        ZSection(bodyBuilder, "VOUCHER ACTIVITY");
        ZRow(bodyBuilder, "Vouchers Issued", ZMoney(zReport.vouchersIssued), false);
        // Redeemed vouchers appear twice: as a tender in PAYMENT TYPES from vouchersRedeemed, and
        // here as a negative amount from the separate vouchersRedeemedActivity field.
        ZRow(bodyBuilder, "Vouchers Redeemed", ZMoneyMinus(zReport.vouchersRedeemedActivity), false);
        bodyBuilder.append("</table><br/>");

        bodyBuilder.append("<table class='bordered' style='width:100%'>");
        ZSection(bodyBuilder, "CASH DRAWER");
        ZRow(bodyBuilder, "Opening Float", ZMoney(zReport.openingFloat), false);
        ZRow(bodyBuilder, "Cash Sales", ZMoney(zReport.drawerCashSales), false);
        ZRow(bodyBuilder, "Account Payments", ZMoney(zReport.drawerAccountPayments), false);
        ZRow(bodyBuilder, "Pay-In", ZMoney(zReport.payIn), false);
        // Drawer rows are printed as given and no totals are recomputed here, so TOTAL CASH IN,
        // EXPECTED CASH and SHORT / OVER must already agree in zReport.
        ZRow(bodyBuilder, "TOTAL CASH IN", ZMoney(zReport.totalCashIn), true);
        ZRow(bodyBuilder, "Paid Outs", ZMoneyMinus(zReport.paidOuts), false);
        ZRow(bodyBuilder, "Pickups", ZMoneyMinus(zReport.pickups), false);
        // Paid outs and pickups above always show with a minus sign through ZMoneyMinus; expected
        // cash is printed in bold as stored.
        ZRow(bodyBuilder, "EXPECTED CASH", ZMoney(zReport.expectedCash), true);
        ZRow(bodyBuilder, "ACTUAL CASH COUNTED", ZMoney(zReport.actualCashCounted), false);
        ZRow(bodyBuilder, "SHORT / OVER", ZMoney(zReport.shortOver), true);
        bodyBuilder.append("</table><br/>");

        // The department table appears only when the map exists and is non-empty. Rows follow the
        // map's own iteration order.
        if (zReport.departments != null && !zReport.departments.isEmpty()){
            bodyBuilder.append("<table class='bordered' style='width:100%'>");
            ZSection(bodyBuilder, "DEPARTMENT TOTALS");
            Iterator<Map.Entry<String, Double>> iterator = zReport.departments.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Double> entry = iterator.next();
                // A null department amount prints as zero instead of failing the whole report.
                double deptAmount = entry.getValue() == null ? 0.0 : entry.getValue().doubleValue();
                ZRow(bodyBuilder, entry.getKey(), ZMoney(deptAmount), false);
            }
            bodyBuilder.append("</table><br/>");
        }

        // The cashier activity counts are printed with String.valueOf, without the money format.
        bodyBuilder.append("<table class='bordered' style='width:100%'>");
        ZSection(bodyBuilder, "CASHIER ACTIVITY");
        ZRow(bodyBuilder, "Voids", String.valueOf(zReport.voids), false);
        ZRow(bodyBuilder, "Cancelled Sales", String.valueOf(zReport.cancelledSales), false);
        ZRow(bodyBuilder, "Saved Sales", String.valueOf(zReport.savedSales), false);
        bodyBuilder.append("</table><br/>");

        bodyBuilder.append("</td>");
        bodyBuilder.append("</tr>");
        bodyBuilder.append("</tbody>");

        bodyBuilder.append("<tfoot>");
        bodyBuilder.append("<tr>");
        bodyBuilder.append("<td>");
        // The verdict uses a half-cent tolerance. shortOver 0.003 prints 'Till BALANCES', 12.5
        // prints 'OVER By …' in red, and -12.5 prints 'SHORT By …' in orange with the amount made
        // positive. The cash-up report instead tests for exactly zero.
        if (Math.abs(zReport.shortOver) < 0.005){
            bodyBuilder.append("<h2 class='center p-2 m-1 text-green'>Till BALANCES</h2>");
        }else if (zReport.shortOver > 0){
            bodyBuilder.append("<h2 class='center p-2 m-1 text-red'>Till OVER By ");
            bodyBuilder.append(Utils.format2Decimal(zReport.shortOver));
            bodyBuilder.append("</h2>");
        }else{
            bodyBuilder.append("<h2 class='center p-2 m-1 text-orange'>Till SHORT By ");
            bodyBuilder.append(Utils.format2Decimal(zReport.shortOver * -1));
            bodyBuilder.append("</h2>");
        }
        bodyBuilder.append("</td>");
        bodyBuilder.append("</tr>");
        bodyBuilder.append("</tfoot>");

        bodyBuilder.append("</table>");

        // Stays null if the conversion fails, and that null is what the method returns.
        File pdfFile = null;
        // File is named after the Z number, falling back to the cash-up number
        String zFileRef = zReport.zNumber.isEmpty() ? (posTillMasterObj == null ? "" : String.valueOf(posTillMasterObj.CASHUPNO)) : zReport.zNumber;
        // A Z number '0045' gives 'DAILYZ_0045'; no Z number with cash-up 1057 gives
        // 'DAILYZ_1057'; neither gives 'DAILYZ_'. createPdfFromHtml_file then adds the 'gen_'
        // prefix and the transaction id.
        String pdfFileName = "DAILYZ_" + zFileRef;
        // Non-empty css is put in a style block ahead of the body; otherwise the body is rendered
        // as it is.
        if (css != null && !css.isEmpty()){
            // The style block is part of the body string, so it ends up wherever [DOCUMENT_BODY]
            // sits in doc.html.
            pdfFile = createPdfFromHtml_file(context,pdfFileName,"<style>" + css + "</style>" + bodyBuilder.toString());
        }else{
            pdfFile = createPdfFromHtml_file(context,pdfFileName,bodyBuilder.toString());
        }
        return pdfFile;
    }


    /**
     * Builds the cash-up as an XLSX workbook for one till session. It reads pay-outs, pay-ins,
     * pick-ups, sales, returns, stock alerts and GL accounts, and repeats the cash-up arithmetic
     * of GenerateTill_Report. It then writes the Summary, Counts, Department Sales, Statistics,
     * Pay-out, Pay-in, Pickups, Sales, Returns, Stock Refills and Negative Stock sheets, plus one
     * sheet per GL account. Like the PDF version it changes TillCashup's count fields, PAYOUTS and
     * PICKUPS; cashback amounts are read from the document tables instead of being passed in.
     */
    public static File GenerateTill_Report_Excel(Context context, StatsUtils sts, hubDB phub, documentDB pdoc, stockDB pstk, String FileNamewPath, POSTillMaster TillCashup) {
        // A Throwable raised outside the per-sheet try blocks, mostly from the data queries, is
        // passed to rethrow and reaches the caller unchanged. A failure inside a sheet block only
        // stops that sheet.
        try {

            phub.getSysBranch(TillCashup.CO,TillCashup.Branch);

            Date TimeStamp_Now= new Date();

            // XSSFWorkbook writes the .xlsx format. The four styles below are shared by all
            // sheets, because each createCellStyle adds an entry to the workbook.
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

            // Italic style for statistics rows whose description starts with '-'.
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


            // Same overwrite as the PDF cash-up: eight count fields take their expected values,
            // and the cash and voucher counts stay as stored.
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

            // Cashback and its fee are summed from this session's document headers, with empty
            // arrays for both filter arguments.
            CASHBACKAmount=pdoc.Total_DOCHeaders_Till_Cashback(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,new String[]{},new String[]{});
            CASHBACKFee=pdoc.Total_DOCHeaders_Till_Cashback_Fee(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,new String[]{},new String[]{});

            // Pay-outs and pay-ins are told apart by document type, POSDBP and POSDBR, both
            // limited to this company, branch, till and cash-up.
            List<POSPayout> Payouts=pdoc.searchPOSPayouts(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"POSDBP", new HashMap<>(),"",0,0 );
            List<POSPayout> PayIns=pdoc.searchPOSPayouts(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"POSDBR", new HashMap<>(),"",0,0 );
            // Same pick-up query as the PDF cash-up, limited to this session.
            List<POSTillPickup> Pickups=phub.getPOSTillPickups(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO);
            // Sales use the document types POSCSH and POSASL; returns use POSCSR and POSART.
            List<SALE_SUMMARY> Sales=pdoc.getSALE_SUMMARY(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"",new String[]{"POSCSH","POSASL"});
            List<SALE_SUMMARY> Reuturns=pdoc.getSALE_SUMMARY(TillCashup.CO,TillCashup.Branch,TillCashup.TILLNO,TillCashup.CASHUPNO,"",new String[]{"POSCSR","POSART"});
            // The refill and negative-stock lists cover the whole branch, not just this till or
            // session.
            List<STKLEVEL_SUM> Refills=pstk.getSTK_Refills(TillCashup.CO,TillCashup.Branch,"");
            List<STKLEVEL_SUM> NegativeStock =pstk.getSTK_Negative(TillCashup.CO,TillCashup.Branch,"");
            // All GL account masters for the branch; each one gets its own sheet at the end of the
            // workbook.
            List<GLGAccMaster> GLAccs=pdoc.searchGLGAccMasters(true,TillCashup.CO,TillCashup.Branch,"","","","",0,0);

            // Pick-up sums per tender column, used for the Picked column of the Counts sheet and
            // in its variance cells.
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



            // PayOut_Total and PayIn_Total stay gross for the Summary sheet, while
            // TillCashup.PAYOUTS gets the net value used in the formulas.
            double PayOut_Total=0;
            for (POSPayout po: Payouts){
                PayOut_Total += po.AMOUNT;
            }

            double PayIn_Total=0;
            for (POSPayout po: PayIns){
                PayIn_Total += po.AMOUNT;
            }

            TillCashup.PAYOUTS=PayOut_Total - PayIn_Total;

            // Reset first so that a second run on the same object does not add the pick-ups twice.
            TillCashup.PICKUPS=0;
            for (POSTillPickup pu: Pickups){
                // Same pick-up sum as the PDF cash-up: the four tenders plus cash, wallets,
                // vouchers, cards and cheques, without transfers.
                TillCashup.PICKUPS += pu.TENDERAMOUNT1 + pu.TENDERAMOUNT2 + pu.TENDERAMOUNT3 + pu.TENDERAMOUNT4 + (pu.CASH+pu.Wallets+pu.VOUCHERS+pu.CREDITCARDS+pu.CHEQUES);
            }

            // Sum of the two rounding fields, used in the cash variances below.
            double ROUNDING_=TillCashup.ROUNDINGUP+TillCashup.ROUNDINGDOWN;

            //Checks
            double TotalCashInTill= Utils.FixNegZERO(TillCashup.CASH+TillCashup.OPENFLOAT-TillCashup.PAYOUTS+TillCashup.CHEQUES+TillCashup.CREDITCARDS+TillCashup.Wallets+TillCashup.VOUCHERS+TillCashup.TENDERAMOUNT1+TillCashup.TENDERAMOUNT2+TillCashup.TENDERAMOUNT3+TillCashup.TENDERAMOUNT4);
            double TotalCountedInTill= Utils.FixNegZERO(TillCashup.CASHCOUNT+TillCashup.CHEQUESCOUNT+TillCashup.CREDITCARDSCOUNT+TillCashup.WalletsCount+TillCashup.VOUCHERSCOUNT+TillCashup.TENDER1COUNT+TillCashup.TENDER2COUNT+TillCashup.TENDER3COUNT+TillCashup.TENDER4COUNT);
            // Cash difference before pick-ups, with the same formula as CASH_COUNTED in the PDF
            // cash-up; CASHBACKAmount comes from the documents.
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
            // Overall variance with the same formula and example as the PDF version: 250 + 100 -
            // (570 - (200 + 0)) = -20, rounded to 2 places.
            double Balance_Now= Utils.FixNegZERO(Utils.sg_RoundTo(TotalCountedInTill+TillCashup.CLOSEFLOAT-(TotalCashInTill-(TillCashup.PICKUPS+CASHBACKAmount)),2));

            String DETAILS="";

            // Verdict text identical to the PDF version; the final plain 'SHORT' branch is reached
            // only by NaN.
            if (Balance_Now ==0){
                DETAILS="BALANCES";
            }else if (Balance_Now>0){
                DETAILS="OVER By " + Utils.format2Decimal(Balance_Now);

            }else if (Balance_Now<0){
                DETAILS="SHORT By " + Utils.format2Decimal(-1*Balance_Now);
            }else{
                DETAILS="SHORT";
            }

            // The four tender records come from BR_Param positions 10 to 13 and label the Counts
            // and Pickups sheets.
            SysTender SysTender1 = phub.getSysTender(TillCashup.CO,Utils.Number_Map_String(GENESIS.BR_Param,10));
            SysTender SysTender2 = phub.getSysTender(TillCashup.CO,Utils.Number_Map_String(GENESIS.BR_Param,11));
            SysTender SysTender3 = phub.getSysTender(TillCashup.CO,Utils.Number_Map_String(GENESIS.BR_Param,12));
            SysTender SysTender4 = phub.getSysTender(TillCashup.CO,Utils.Number_Map_String(GENESIS.BR_Param,13));

            // Code at BR_Param position 6, '01' when empty, passed to getSTKPricingSum on the
            // Stock Refills and Negative Stock sheets.
            String CASH_Tender= Utils.Number_Map_String(GENESIS.BR_Param,6);if (CASH_Tender.isEmpty()){CASH_Tender="01";}

            // Value at BR_Param position 1, passed to getSTKLevel for the Sales and Returns
            // sheets. No default is applied here, unlike the device report, which falls back to
            // '01'.
            String DefDeptCode= Utils.Number_Map_String(GENESIS.BR_Param,1);


            // Statistics rows for the session's open-to-close date range. Each row is read as
            // description, today and month at indexes 1 to 3 when the Statistics sheet is written.
            List<String[]> TEST=sts.getDocStats(TillCashup.CO,TillCashup.Branch,TillCashup.DATEOPEN,TillCashup.DATECLOSE );
            // Session sales total for POSCSH and POSASL, the 100% base for department shares.
            double TotalSales=pdoc.getDocTotalAmount_Dept(TillCashup.CO,TillCashup.Branch,"", new String[]{"POSCSH","POSASL"},TillCashup.TILLNO,TillCashup.CASHUPNO,"","");



            Map<String, ComboItem> SaleByDept=new HashMap<String, ComboItem>();

            List<STKDEPT> Activedepts=pstk.getActiveSTKDept(TillCashup.CO,TillCashup.Branch,"",0,0);

            double TotalSalesWithDept=0;

            // Made positive so that a negatively stored total still gives positive shares.
            if (TotalSales<0) TotalSales=-1*TotalSales;

            for(STKDEPT dep:Activedepts){

                // One query per active department, with the same till and cash-up filters plus the
                // department code.
                double TDE=pdoc.getDocTotalAmount_Dept(TillCashup.CO,TillCashup.Branch,dep.DEPTCODE, new String[]{"POSCSH","POSASL"},TillCashup.TILLNO,TillCashup.CASHUPNO,"","");

                if (TDE<0) TDE=-1*TDE;

                // Here the test is > 0 after the absolute value, which matches the != 0 test in
                // the PDF version; departments without sales are left out.
                if(TDE>0) {

                    double TDEPrc = 0;
                    if (TotalSales > 0) TDEPrc = TDE / TotalSales * 100;

                    ComboItem CmbDE =new ComboItem(dep.Description,dep.DEPTCODE);
                    CmbDE.qty1=TDE;
                    CmbDE.qty2=TDEPrc;
                    SaleByDept.put(dep.DEPTCODE,CmbDE);

                    TotalSalesWithDept+=TDE;
                }
            }

            // Whatever no department accounts for goes into an 'Unknown' row under key 'N/A', only
            // when that amount is positive.
            double Unknownbalance=TotalSales-TotalSalesWithDept;
            if (Unknownbalance>0){

                double UnknownPRC=0;
                if (TotalSales>0) UnknownPRC=Unknownbalance/TotalSales*100;

                ComboItem CmbDE =new ComboItem("Unknown","N/A");
                CmbDE.qty1=Unknownbalance;
                CmbDE.qty2=UnknownPRC;
                SaleByDept.put("N/A",CmbDE);

            }


            // Declared outside the try, but used only inside it.
            Sheet sheet0=null;
            // Each sheet has its own try. A failure stops that sheet where it is, keeps the rows
            // already made, and the next sheet still runs.
            try {
                sheet0 = wb.createSheet("Summary");
                Row rowZero = sheet0.createRow(0);
                Cell c0Z = rowZero.createCell(0);
                c0Z.setCellValue("TILL CASH-UP REPORT");
                // The title is merged across columns A and B; the label and value layout below
                // uses only those two columns.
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
                // Cast to double so that the cash-up number is stored as a numeric cell.
                c10.setCellValue((double)TillCashup.CASHUPNO);

                Row Row7 = sheet0.createRow(7);
                Cell c11 = Row7.createCell(0);
                c11.setCellStyle(_ValueStyle);
                c11.setCellValue("Open Time");
                Cell c12 = Row7.createCell(1);
                c12.setCellValue(TillCashup.DATEOPEN + " "+ TillCashup.TIMEOPEN);

                // Row 8 is left empty as a gap between the details block and the values block.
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
                C18.setCellValue(PayOut_Total);

                Row Row13 = sheet0.createRow(13);
                Cell c19 = Row13.createCell(0);
                c19.setCellStyle(_ValueStyle);
                c19.setCellValue("Pay-in");
                Cell C20 = Row13.createCell(1);
                C20.setCellValue(PayIn_Total);

                Row Row14 = sheet0.createRow(14);
                Cell c21 = Row14.createCell(0);
                c21.setCellStyle(_ValueStyle);
                c21.setCellValue("Pickups");
                Cell C22 = Row14.createCell(1);
                C22.setCellValue(TillCashup.PICKUPS);

                Row Row15 = sheet0.createRow(15);
                Cell c23 = Row15.createCell(0);
                c23.setCellStyle(_ValueStyle);
                c23.setCellValue("Cashback");
                Cell C24 = Row15.createCell(1);
                C24.setCellValue(CASHBACKAmount);

                Row Row16 = sheet0.createRow(16);
                Cell c24 = Row16.createCell(0);
                c24.setCellStyle(_ValueStyle);
                c24.setCellValue("Cashback Fee");
                Cell C25 = Row16.createCell(1);
                C25.setCellValue(CASHBACKFee);


                Row Row17 = sheet0.createRow(17);
                Cell c25 = Row17.createCell(0);
                c25.setCellStyle(_ValueStyle);
                c25.setCellValue("Rounding Down");
                Cell C26 = Row17.createCell(1);
                C26.setCellValue(TillCashup.ROUNDINGDOWN);

                Row Row18 = sheet0.createRow(18);
                Cell c27 = Row18.createCell(0);
                c27.setCellStyle(_ValueStyle);
                c27.setCellValue("Rounding Up");
                Cell C28 = Row18.createCell(1);
                C28.setCellValue(TillCashup.ROUNDINGUP);

                Row Row19 = sheet0.createRow(19);
                Cell c29 = Row19.createCell(0);
                c29.setCellStyle(_ValueStyle);
                c29.setCellValue("Closing Float");
                Cell C30 = Row19.createCell(1);
                C30.setCellValue(TillCashup.CLOSEFLOAT);


                // The verdict goes in row 21 with 'TILL ' in front, for example 'TILL SHORT By …'.
                Row Row21 = sheet0.createRow(21);
                Cell c31 = Row21.createCell(0);
                c31.setCellValue("TILL " + DETAILS);

                // Merged over rows 21 to 22 and columns A to B so the verdict stands out below the
                // values.
                sheet0.addMergedRegion(new CellRangeAddress(21,22,0,1));
                // A separate title style, identical to _Title, is created for the verdict cell.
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

            // The Counts sheet has four columns: Expected, Counted, Picked, Variance. Each tender
            // has a merged heading row followed by a value row.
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

                // Cash expected = cash sales - cashback + opening float - net pay-outs, the same
                // as the cash row of the PDF cash-up.
                double CALC_expt=TillCashup.CASH-CASHBACKAmount;

                Row Row4 = sheet1.createRow(3);
                Cell C5 = Row4.createCell(0);C5.setCellValue((CALC_expt+TillCashup.OPENFLOAT-TillCashup.PAYOUTS)); //CASH Expected
                Cell C6 = Row4.createCell(1);C6.setCellValue((TillCashup.CASHCOUNT+TillCashup.CLOSEFLOAT)); //CASH Counted
                Cell C7 = Row4.createCell(2);C7.setCellValue(TotalCash); //CASH Picked
                // Cash variance = difference before pick-ups + cash picked - rounding: -220 + 200
                // - 0 = -20 in the running example.
                Cell C8 = Row4.createCell(3);C8.setCellValue(Utils.FixNegZERO(VariencesCash+TotalCash-ROUNDING_)); //CASH Variance


                Row Row5 = sheet1.createRow(4);
                Cell CX = Row5.createCell(0);CX.setCellStyle(_Headings);
                CX.setCellValue("CREDIT CARDS :-");
                sheet1.addMergedRegion(new CellRangeAddress(4,4,0,3));


                Row Row6 = sheet1.createRow(5);
                Cell C9 = Row6.createCell(0);C9.setCellValue(TillCashup.CREDITCARDS); //CREDIT CARDS Expected
                Cell C10 = Row6.createCell(1);C10.setCellValue(TillCashup.CREDITCARDSCOUNT); //CREDIT CARDS Counted
                Cell C11 = Row6.createCell(2);C11.setCellValue(TotalCreditCards);//CREDIT CARDS Picked
                // For the other tenders the Variance cell adds the picked amount to count minus
                // expected. Because the counts were set to the expected values, it equals the
                // picked amount as long as FixNegZERO leaves 0 as 0: 50 picked on cards shows 50.
                Cell C12 = Row6.createCell(3);C12.setCellValue(VariencesCreditCards+TotalCreditCards);//CREDIT CARDS Variance


                Row Row7 = sheet1.createRow(6);
                Cell CW = Row7.createCell(0);CW.setCellStyle(_Headings);
                CW.setCellValue("WALLETS :-");
                sheet1.addMergedRegion(new CellRangeAddress(6,6,0,3));


                Row Row8 = sheet1.createRow(7);
                Cell C9Y = Row8.createCell(0);C9Y.setCellValue(TillCashup.Wallets); //Wallets Expected
                Cell C10Y = Row8.createCell(1);C10Y.setCellValue(TillCashup.WalletsCount); //Wallets Counted
                Cell C11Y = Row8.createCell(2);C11Y.setCellValue(TotalWallets);//Wallets Picked
                Cell C12Y = Row8.createCell(3);C12Y.setCellValue(VariencesWallets+TotalWallets);//Wallets Variance


                Row Row7a = sheet1.createRow(8);
                Cell CV = Row7a.createCell(0);CV.setCellStyle(_Headings);
                CV.setCellValue("VOUCHER :-");
                sheet1.addMergedRegion(new CellRangeAddress(8,8,0,3));


                Row Row8a = sheet1.createRow(9);
                Cell C9V = Row8a.createCell(0);C9V.setCellValue(TillCashup.VOUCHERS); //VOUCHERS Expected
                Cell C10V = Row8a.createCell(1);C10V.setCellValue(TillCashup.VOUCHERSCOUNT); //VOUCHERS Counted
                Cell C11V = Row8a.createCell(2);C11V.setCellValue(TotalVouchers);//VOUCHERS Picked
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
                // Tender headings add ' :-' to the upper-cased description and fall back to
                // 'TENDER #n :-'.
                C23a.setCellValue(SysTender1 !=null? (SysTender1.TENDERDESC.toUpperCase() + " :-" ) :"TENDER #1 :-");
                sheet1.addMergedRegion(new CellRangeAddress(14,14,0,3));

                Row Row14a = sheet1.createRow(15);
                Cell C24a = Row14a.createCell(0);C24a.setCellValue(TillCashup.TENDERAMOUNT1); //TENDERAMOUNT1 Expected
                Cell C25a = Row14a.createCell(1);C25a.setCellValue(TillCashup.TENDER1COUNT); //TENDERAMOUNT1 Counted
                Cell C26a = Row14a.createCell(2);C26a.setCellValue(TotalTender1);//TENDERAMOUNT1 Picked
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
                Cell C39a = Row20a.createCell(0);C39a.setCellValue(TillCashup.TENDERAMOUNT4); //TENDERAMOUNT4 Expected
                Cell C40a = Row20a.createCell(1);C40a.setCellValue(TillCashup.TENDER4COUNT); //TENDERAMOUNT4 Counted
                Cell C41a = Row20a.createCell(2);C41a.setCellValue(TotalTender4);//TENDERAMOUNT4 Picked
                Cell C42a = Row20a.createCell(3);C42a.setCellValue(VariencesTender4+TotalTender4);//TENDERAMOUNT4 Variance

                //COUNTS TOTAL
                Row Row23 = sheet1.createRow(22);
                Cell C43c = Row23.createCell(0);C43c.setCellStyle(_Headings);
                C43c.setCellValue("TOTAL :-");
                sheet1.addMergedRegion(new CellRangeAddress(22,22,0,3));


                Row Row24 = sheet1.createRow(23);
                // Totals row: expected total; counted + closing float + cashback; total pick-ups;
                // overall variance. The example gives 570, 350, 200 and -20.
                Cell C43 = Row24.createCell(0);C43.setCellValue(TotalCashInTill); //Total CASH Expected
                Cell C44 = Row24.createCell(1);C44.setCellValue((TotalCountedInTill+TillCashup.CLOSEFLOAT+CASHBACKAmount)); //Total CASH Counted
                Cell C45 = Row24.createCell(2);C45.setCellValue(TillCashup.PICKUPS);//Total CASH Picked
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

                // Department rows start at row 2 in HashMap order; the total goes one blank row
                // below the last one.
                int Counts=2;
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

                // Counts + 1 leaves one empty row between the last department and TOTAL.
                Row RowT = sheet2.createRow(Counts+1);
                Cell C4Y = RowT.createCell(0);
                C4Y.setCellValue("TOTAL");

                Cell C5Y = RowT.createCell(1);
                // The total is the positive session total, not the sum of the rows shown, so the
                // two differ when departments add up to more than it.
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

                // Rows start at 2. Parsing happens before createRow and the counter advances only
                // after a row is written, so a malformed entry is skipped without leaving a gap.
                int CountCR=2;

                for (String[] st:TEST){
                    try{
                        // Index 1 is the description, indexes 2 and 3 are the today and month
                        // values read with Utils.String2Double; entries with fewer than four
                        // elements throw and are skipped.
                        String Str1=st[1].trim();
                        double Str2=Utils.String2Double(st[2]);
                        double Str3=Utils.String2Double(st[3]);

                        Row RowX = sheet3.createRow(CountCR);
                        Cell C4X = RowX.createCell(0);
                        Cell C5X = RowX.createCell(1);
                        Cell C6X = RowX.createCell(2);

                        // Descriptions starting with '-' get the italic style; all other rows get
                        // the bold heading style.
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

                // Pay-out rows start at row 2. One blank row is skipped before TOTALS, whose
                // amount is summed again from the rows written.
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
                    Cell C7X = RowX.createCell(6);C7X.setCellValue(sld.AMOUNT);

                    TotalPayouts=TotalPayouts+ sld.AMOUNT;
                    CountPO++;
                }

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

                // Same layout and totals as the Pay-out sheet, filled from the POSDBR list.
                for(POSPayout sld:PayIns){

                    Row RowX = sheet4.createRow(CountPI);
                    Cell C1X = RowX.createCell(0);C1X.setCellValue(sld.PAYOUTCODE);
                    Cell C2X = RowX.createCell(1);C2X.setCellValue(sld.DETAILS);
                    Cell C3X = RowX.createCell(2);C3X.setCellValue(sld.REFERENCE);
                    Cell C4X = RowX.createCell(3);C4X.setCellValue(sld.PAYEE);
                    Cell C5X = RowX.createCell(4);C5X.setCellValue(sld.PAYDATE);
                    Cell C6X = RowX.createCell(5);C6X.setCellValue(sld.PAYTIME);
                    Cell C7X = RowX.createCell(6);C7X.setCellValue(sld.AMOUNT);

                    TotalPayIns=TotalPayIns+ sld.AMOUNT;
                    CountPI++;
                }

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

                // These column headings use the raw TENDERDESC, not upper-cased as on the Counts
                // sheet.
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


                // Totals row after a blank row. The date and time columns have no total.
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


                // One getSTKLevel query per sold item. When a level record is found, its min, max
                // and on-hand replace the values carried in the summary.
                for (SALE_SUMMARY sis:Sales){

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

                // Totals cover only the quantity and value columns, written after a blank row.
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


                // Same layout, lookups and totals as the Sales sheet, filled from the return
                // document types.
                for (SALE_SUMMARY rtn:Reuturns){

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

                // Data starts at row 3 because row 1 holds the generation time and row 2 the
                // headings.
                int CountR=3;
                double TotalCost_ZZZZZ=0;double TotalSell_CCCC=0;

                for(STKLEVEL_SUM skss:Refills){

                    // Pricing for each item comes from getSTKPricingSum with the code from
                    // BR_Param position 6.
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


                    if (stkCost != null){
                        double AvgPrice =stkCost.AvgCostExcl;
                        double SellPriceEcx= stkCost.PRICEEXCL;

                        // Value = on-hand × average cost excl. and on-hand × selling price excl.:
                        // 4 on hand at 2.50 cost gives 10.00. Items without a pricing record show
                        // zeros and add nothing to the totals.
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

                // Only the two value totals are written, in columns K and L, after a blank row.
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


                // Same valuation as the refills. Negative on-hand quantities make the products and
                // totals negative.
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

            // One sheet per GL account, each in its own try, so an account whose sheet fails
            // leaves the rest of the workbook untouched.
            for(GLGAccMaster master:GLAccs){

                try {

                    // Transactions for this account between the session's open and close dates.
                    List<GLGAccTxans> txans=pdoc.searchGLGAccTxansDates(TillCashup.CO,TillCashup.Branch, master.GLAccNo,0,"",TillCashup.DATEOPEN,TillCashup.DATECLOSE,"",0,0)  ;

                    String Tabname="(GL)"+master.Description;

                    // The name is '(GL)' plus the account description. POI's createSheet rejects a
                    // name already in the workbook or one with characters not allowed in sheet
                    // names, so of two accounts with the same description only the first gets a
                    // sheet.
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

                    // Transactions start at row 5, after the title, generation time, From, To and
                    // heading rows.
                    int CountGL=5;
                    double TotalDebit=0;double TotalCREDIT=0;


                    for (GLGAccTxans gltx: txans) {
                        Row RowXL = sheetDets.createRow(CountGL);

                        Cell C1X = RowXL.createCell(0);C1X.setCellValue(gltx.Category);
                        // GLTrace is cast to double so that it is stored as a numeric cell.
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

                    // Debit and credit totals are written after a blank row.
                    Row RowRXGL = sheetDets.createRow(CountGL+1);
                    Cell C7X1GL = RowRXGL.createCell(0);C7X1GL.setCellValue("TOTALS:");C7X1GL.setCellStyle(_ValueStyle);
                    Cell C8X1GL = RowRXGL.createCell(5);C8X1GL.setCellValue(TotalDebit);
                    Cell C9X1GL = RowRXGL.createCell(6);C9X1GL.setCellValue(TotalCREDIT);


                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }


            }

            // A non-empty FileNamewPath is used as the exact output path; otherwise the file is
            // 'gen_CASHUP_<n>_<id>.xlsx' in the temp folder.
            if (FileNamewPath != null && !FileNamewPath.isEmpty()) {

                File wbFile = new File(FileNamewPath);

                try (FileOutputStream out = new FileOutputStream(wbFile)) {
                    wb.write(out);
                    // The workbook is closed only after a successful write, inside the same try.
                    wb.close();
                    return wbFile;
                } catch (IOException e) {
                    e.fillInStackTrace();
                }

            }else {

                String fileName="";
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

            // Reached when opening or writing the output file failed with an IOException.
            return null;

        }catch (Throwable ex){
            // Nothing is wrapped: the original Throwable, checked or unchecked, leaves the method
            // as it was thrown.
            throw rethrow(ex);
        }

    }

    /**
     * Runs a stored report template and writes the result as text into one 'Report' sheet: title,
     * description, column headers, then one row per cursor record. Returns null when the
     * template's database is unknown or the file can't be written.
     */
    public static File GenerateReport_Excel(hubDB Db_hub, documentDB Db_document, stockDB Db_stock, accountDB Db_account, String SaveFile, ReportTemplate template, String selected_salesman, String FromDate, String ToDate, String param1, String param2) {
        Workbook workbook = new XSSFWorkbook();
        CellStyle CellStyleReportTitle = workbook.createCellStyle();

        // Title cells are centred, 14 pt and bold; description and headers use a centred 13 pt
        // bold style.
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

            // selected_salesman, FromDate, ToDate, param1 and param2 are passed in that order as
            // the five template values.
            Cursor data = runTemplateReport(Db_hub, Db_document, Db_stock, Db_account, template, selected_salesman, FromDate, ToDate, param1, param2);
            // Returns without writing any file. The empty workbook is not saved.
            if (data == null) return null;
            try {
                String[] columnNames = data.getColumnNames();
                Row rowTitle = sheet.createRow(0);
                Cell cellTitle = rowTitle.createCell(0);
                cellTitle.setCellValue(template.NAME);
                // The title and description rows merge from column 0 to columnNames.length, so a
                // three-column result merges columns A to D.
                sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, columnNames.length));
                cellTitle.setCellStyle(CellStyleReportTitle);

                Row rowDetails = sheet.createRow(1);
                Cell cellDetails = rowDetails.createCell(0);
                cellDetails.setCellValue(template.DESCRIPTION);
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
                // Data rows start at row 3, right after the header row.
                int iNextRowStart = 3;
                while (data.moveToNext()) {
                    Row row = sheet.createRow(iNextRowStart);
                    for (int i = 0; i < columnNames.length; i++) {
                        // Every value is read as a string, so numbers become text cells; nulls
                        // become empty strings and commas become spaces.
                        String val = data.getString(i);
                        if (val != null) {
                            val = val.replace(",", " ");
                        } else val = "";
                        row.createCell(i).setCellValue(val);
                    }
                    iNextRowStart++;
                }
            } finally {
                // The cursor is closed in finally even when building a row throws.
                data.close();
            }
        } catch (Exception e) {
            Log.e("EXCEL", e.getMessage());
            e.fillInStackTrace();
        }
        // The file is still written after a failure inside the try, holding whatever rows were
        // built before it.
        File file;
        if (SaveFile != null && !SaveFile.isEmpty())
            file = new File(SaveFile);
        else
            file = new File(GENESIS.TEMP_DIR, "REPORT_" + template.CODE + "_" + Utils.createTransactionID() + ".xlsx");
        // The default name is 'REPORT_<template code>_<id>.xlsx' in the temp folder. The workbook
        // is closed after a successful write.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            workbook.write(outputStream);
            workbook.close();
        } catch (IOException e) {
            e.fillInStackTrace();
            // A file that can't be opened or written gives null instead of a partial result.
            return null;
        }
        return file;
    }

    /**
     * Runs the same template query as GenerateReport_Excel and renders it as an HTML table in the
     * standard PDF layout. The header block shows the template name and description, and a details
     * box shows store, user, device and generation time. The workbook and styles built first take
     * no part in the HTML.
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
        // site is used here outside any try, so it must be non-null even though Get_FILE_HEADER
        // accepts null. The device line shows GENESIS.DEVICE_ID followed by DEVICE_NAME in square
        // brackets.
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
            // Same routing as the spreadsheet version; a null cursor means the template's database
            // was not recognised.
            data = runTemplateReport(Db_hub, Db_document, Db_stock, Db_account, template, selected_salesman, FromDate, ToDate, param1, param2);
            // An unknown database returns null before any PDF is produced.
            if (data == null) return null;
            try {
                String[] columnNames = data.getColumnNames();

                HTML.append("<thead class='border'>");
                HTML.append("<tr " +
                        ">");
                // Header cells use the cursor's column names unchanged.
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
                            // As in the spreadsheet version, null becomes empty and commas become
                            // spaces before the value is placed in a cell.
                            val = val.replace(",", " ");
                        } else val = "";
                        HTML.append("<td class='font-size-9 left p-1'>").append(val).append("</th>");
                    }
                    HTML.append("</tr>");
                }
                HTML.append("</tbody>");
            } finally {
                // The cursor is closed even if building the HTML throws partway through the rows.
                data.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // The closing tags are added even after a query failure, so the PDF still shows the header
        // and whatever rows were built.
        HTML.append("</table></td></tr></tbody></table>");
        File pdf;
        // A non-empty SaveFile is the exact output path; otherwise the PDF goes to the temp folder
        // as 'gen_REPORT_<code>_<id>.pdf'.
        if (SaveFile != null && !SaveFile.isEmpty())
            pdf = createPdfFromHtml_file(context, "REPORT_" + template.CODE, SaveFile, HTML.toString());
        else
            pdf = createPdfFromHtml_file(context, "REPORT_" + template.CODE, HTML.toString());

        return pdf;
    }


    /**
     * Builds the device's daily workbook for one branch and date: headline totals, department
     * split, statistics, solvency, pay-outs, pay-ins, pick-ups, sales, returns, hourly takings,
     * top lists for stock, creditors, debtors and VIP members, top GL accounts when permitted,
     * stock refills, negative stock, and one sheet per GL account. All data is gathered first,
     * then each sheet is written in its own try. Many 'Today' DAO calls take no date argument, so
     * only the calls given xToday follow zDevice_Report_Date.
     */
    public static File GenerateDevice_Report_Excel(StatsUtils zStatsUtils,hubDB zHubDB, documentDB
                                                   zDocumentDB, stockDB zStockDB, accountDB
                                                   zAccountDB, String Filename, SysBranch zSysBranch, Date zDevice_Report_Date) {

        String xFilename;

        // Hour keys 0 to 23 and weekday keys 1 to 7, seeded with zero later, before
        // accumulateHeaderStats adds into them.
        TreeMap<Integer, Float> xHours = new TreeMap<>();
        TreeMap<Integer, Float> xDays = new TreeMap<>();
        // Name-keyed totals for the top lists. A TreeMap keeps one value per name, so a later row
        // with the same name replaces the earlier one.
        TreeMap<String, Float> xStocks = new TreeMap<>();
        TreeMap<String, Float> xDebitors = new TreeMap<>();
        TreeMap<String, Float> xCreditors = new TreeMap<>();
        TreeMap<String, Float> xVips = new TreeMap<>();
        TreeMap<String, Float> xGLAcc = new TreeMap<>();
        // Field-to-value maps passed to the payout and header searches; each holds the report date
        // under its field name.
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

        // Code at BR_Param position 6, '01' when empty, used for best sellers and stock pricing.
        xTaxCode_Def = Utils.Number_Map_String(GENESIS.BR_Param, 6);
        if (xTaxCode_Def.isEmpty()) {
            xTaxCode_Def = "01";
        }
        // BR_Param position 1. It defaults to '01' later, inside the try below, before the Sales
        // and Returns sheets use it.
        xWarehouse = Utils.Number_Map_String(GENESIS.BR_Param, 1);
        // "From" and "To" dates of the GL sheets
        xFilename = GENESIS.dateFormat.format(zDevice_Report_Date);
        xBranch = GENESIS.dateFormat.format(zDevice_Report_Date);
        // The report date as text, given to the date-bound queries and the sheets.
        String xToday = GENESIS.dateFormat.format(zDevice_Report_Date);

        dynamicQueryFields.put("PAYDATE", xToday);
        dynamicDocQueryFields.put("TranDate", xToday);
        xPayouts = zDocumentDB.searchPOSPayouts(zSysBranch.CO, zSysBranch.Branch, "", 0, "POSDBP", dynamicQueryFields, "", 0, 0);
        xReceipts = zDocumentDB.searchPOSPayouts(zSysBranch.CO, zSysBranch.Branch, "", 0, "POSDBR", dynamicQueryFields, "", 0, 0);
        // xSales is the value from Total_DOCHeaders_Today shown on the 'Sales' row; the leading 0
        // and the empty arrays are passed to the DAO as given.
        xSales = zDocumentDB.Total_DOCHeaders_Today(0, zSysBranch.CO, zSysBranch.Branch, new String[]{}, new String[]{});
        // Totals by document-type group: POSASL with POSART goes on the 'Account Sales' row and
        // POSCSR with POSART on 'Sales Returns'.
        xSalesExclusive_Total_Amount = zDocumentDB.Total_DOCHeaders_Today_Value(zSysBranch.CO, zSysBranch.Branch, new String[]{"POSASL", "POSART"}, new String[]{});
        xSalesInclusive_Total_Amount = zDocumentDB.Total_DOCHeaders_Today_Value(zSysBranch.CO, zSysBranch.Branch, new String[]{"POSCSR", "POSART"}, new String[]{});
        // All four sale and return types together; this value fills the 'Cash Sales' row.
        xTotalAmount = zDocumentDB.Total_DOCHeaders_Today_Value(zSysBranch.CO, zSysBranch.Branch, new String[]{"POSCSH", "POSASL", "POSCSR", "POSART"}, new String[]{});
        // Total of DEBPMX, POSASL, DEBPMT and DEBPMR documents, shown on the 'Payments' row.
        xSalesWithoutRefunds = zDocumentDB.Total_DOCHeaders_Today_Value(zSysBranch.CO, zSysBranch.Branch, new String[]{"DEBPMX", "POSASL", "DEBPMT", "DEBPMR"}, new String[]{});
        // Negated, so the row shows the opposite of the stored sign.
        xSalesWithoutRefunds = xSalesWithoutRefunds * -1;
        xGP = zDocumentDB.Total_DOCHeaders_Today_Profit(zSysBranch.CO, zSysBranch.Branch, new String[]{}, new String[]{});
        xVAT = zDocumentDB.Total_DOCHeaders_Today_VAT(zSysBranch.CO, zSysBranch.Branch, new String[]{}, new String[]{});
        xPayoutsTotal = zDocumentDB.Total_POSPayouts_Today_Value(zSysBranch.CO, zSysBranch.Branch, new String[]{}, new String[]{}, "POSDBP");
        xPayinsTotal = zDocumentDB.Total_POSPayouts_Today_Value(zSysBranch.CO, zSysBranch.Branch, new String[]{}, new String[]{}, "POSDBR");
        xDiscounts = zDocumentDB.Total_Invoice_Discounts_Today(zSysBranch.CO, zSysBranch.Branch);
        xVIPPoints = zDocumentDB.Total_Invoice_VIPPoints_Today(zSysBranch.CO, zSysBranch.Branch);
        xSales_Fees_Total_Transaction = zDocumentDB.Total_TransportFee_Today(zSysBranch.CO, zSysBranch.Branch);
        // Tender names for the Pickups headings, from BR_Param positions 10 to 13.
        xSysTender1 = zHubDB.getSysTender(zSysBranch.CO, Utils.Number_Map_String(GENESIS.BR_Param, 10));
        xSysTender2 = zHubDB.getSysTender(zSysBranch.CO, Utils.Number_Map_String(GENESIS.BR_Param, 11));
        xSysTender3 = zHubDB.getSysTender(zSysBranch.CO, Utils.Number_Map_String(GENESIS.BR_Param, 12));
        xSysTender4 = zHubDB.getSysTender(zSysBranch.CO, Utils.Number_Map_String(GENESIS.BR_Param, 13));

        // Pick-ups and sales or returns summaries for the whole branch on the report date, not for
        // one till.
        zPOSTillPickups = zHubDB.getPOSTillPickups(zSysBranch.CO, zSysBranch.Branch, xToday);
        zSalesSummary = zDocumentDB.getSALE_SUMMARY(zSysBranch.CO, zSysBranch.Branch, xToday, "", new String[]{"POSCSH", "POSASL"});
        zReturnsSummary = zDocumentDB.getSALE_SUMMARY(zSysBranch.CO, zSysBranch.Branch, xToday, "", new String[]{"POSCSR", "POSART"});
        // Branch-wide stock alert lists, independent of the report date.
        xSTKLevel_Sum_List_Refills = zStockDB.getSTK_Refills(zSysBranch.CO, zSysBranch.Branch, "");
        xSTKLevel_Sum_List_NegStock = zStockDB.getSTK_Negative(zSysBranch.CO, zSysBranch.Branch, "");
        List<GLGAccMaster> zGLAccMasters = zDocumentDB.searchGLGAccMasters(true, zSysBranch.CO, zSysBranch.Branch, "", "", "", "", 0, 0);

        // Without a StatsUtils, the Statistics and Solvency sheets keep only their headings.
        if (zStatsUtils != null) {
            docStatTypes = zStatsUtils.getDocStats(zSysBranch.CO, zSysBranch.Branch, xToday, xToday);
            solvencyStatTypes = zStatsUtils.getSolvencySTKStats(zSysBranch.CO, zSysBranch.Branch);
        }

        // Per-department share of today's cash and account sales
        double xDocTotalSales = zDocumentDB.getDocTotalAmount_Dept(zSysBranch.CO, zSysBranch.Branch, "", new String[]{"POSCSH", "POSASL"}, "", 0, "", xToday);
        // Absolute value, as in the cash-up reports, so department shares stay positive.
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
            // Same department split as the cash-up, keyed by DEPTCODE. Departments with no sales
            // are left out, and a department's share is 0 when the day total is 0.
            if (zDocTotalSales_Dept > 0) {
                double zDocTotalSales_Dept_Perc = 0f;
                if (xDocTotalSales > 0) {
                    zDocTotalSales_Dept_Perc = (zDocTotalSales_Dept / xDocTotalSales) * 100d;
                }
                ComboItem zComboItem = new ComboItem(zSTKDept_Item.Description, zSTKDept_Item.DEPTCODE);
                zComboItem.qty1 = zDocTotalSales_Dept;
                zComboItem.qty2 = zDocTotalSales_Dept_Perc;
                xDocTotalSales_Dept_Partial += zDocTotalSales_Dept;
                comboItems.put(zSTKDept_Item.DEPTCODE, zComboItem);
            }
        }
        // Sales not attributed to any active department
        double xDocTotalSales_Dept_Total = xDocTotalSales - xDocTotalSales_Dept_Partial;
        // Added only when the remainder is positive: 1000 total with 900 matched gives an
        // 'Unknown' row of 100 at 10%.
        if (xDocTotalSales_Dept_Total > 0) {
            double xDocTotalSales_Dept_Total_Perc = 0f;
            if (xDocTotalSales > 0) {
                xDocTotalSales_Dept_Total_Perc = (xDocTotalSales_Dept_Total / xDocTotalSales) * 100d;
            }
            ComboItem zComboItem = new ComboItem("Unknown", "N/A");
            zComboItem.qty1 = xDocTotalSales_Dept_Total;
            zComboItem.qty2 = xDocTotalSales_Dept_Total_Perc;
            comboItems.put("N/A", zComboItem);
        }
        // Chart-style totals. A failure stops the remaining ones, and the maps keep what was
        // already filled.
        try {
            int maxHours = 24;

            // The '01' default is applied here, before the best-seller query and the Sales and
            // Returns sheets use xWarehouse.
            if (xWarehouse.isEmpty()) {
                xWarehouse = "01";
            }
            // Seeding every key with zero is required: accumulateHeaderStats reads each bucket
            // before adding, and a missing key would drop the header.
            for (int i = 0; i < maxHours; i++) {
                xHours.put(i, 0f);
            }

            int maxDays = 7;
            for (int j = 1; j <= maxDays; j++) {
                xDays.put(j, 0f);
            }
            // Headers of all four sale and return types, filtered to TranDate equal to the report
            // date through dynamicDocQueryFields. Only the company code is passed, not the branch.
            accumulateHeaderStats(zDocumentDB.searchDOCHeaders(zSysBranch.CO,
                    new String[]{"POSCSH", "POSASL", "POSCSR", "POSART"},
                    new String[]{}, "", dynamicDocQueryFields, 0, 0), xHours, xDays);

            // Best sellers for the report date, with xWarehouse passed for both warehouse
            // arguments.
            List<STKMasterSum> zSTKMaster_Sums = zStockDB.bestSellingSTKMasters(zSysBranch.CO, zSysBranch.Branch, xTaxCode_Def, xWarehouse, xWarehouse, "", xToday, 0);
            for (STKMasterSum zSTKMaster_Sum : zSTKMaster_Sums) {
                try {
                    // Floats keyed by stock description, narrowed from the double TOTAL.
                    xStocks.put(zSTKMaster_Sum.DESCRIPTION1, (float) zSTKMaster_Sum.TOTAL);
                } catch (Exception xEx) {
                    xEx.fillInStackTrace();
                }
            }
            // Top buyers (debtors), top sellers (creditors) and top VIP members fill the Top
            // Buyer, Top Seller and Top Buyer(VIP) sheets.
            List<DEBMasterSum> zDEBMaster_Sums = zAccountDB.topBuyerDEBMasters(zSysBranch.CO, zSysBranch.Branch,
                    "", "", xToday);
            for (DEBMasterSum zDEBMaster_Sum : zDEBMaster_Sums) {
                try {
                    xDebitors.put(zDEBMaster_Sum.Name, (float) zDEBMaster_Sum.TOTAL);
                } catch (Exception xEx) {
                    xEx.fillInStackTrace();
                }
            }
            List<CRDMasterSum> zCRDMaster_Sums = zAccountDB.topSellerCRDMasters(zSysBranch.CO, zSysBranch.Branch,
                    "", xToday);
            for (CRDMasterSum zCRDMaster_Sum : zCRDMaster_Sums) {
                try {
                    xCreditors.put(zCRDMaster_Sum.Name, (float) zCRDMaster_Sum.TOTAL);
                } catch (Exception xEx) {
                    xEx.fillInStackTrace();
                }
            }

            List<VIPMemberSum> zVipMembers_Sums = zAccountDB.topBuyerVIPMembers(zSysBranch.CO, zSysBranch.Branch,
                    "", xToday);
            for (VIPMemberSum zVipMemb_Sum : zVipMembers_Sums) {
                try {
                    xVips.put(zVipMemb_Sum.Name, (float) zVipMemb_Sum.TOTAL);
                } catch (Exception xEx) {
                    xEx.fillInStackTrace();
                }
            }

            // Top GL accounts keyed by description; they reach a sheet only for users with the GL
            // flag.
            List<GLGAccMasterSum> zTopGLGAcc_Sums = zDocumentDB.topGLGAccMasters(zSysBranch.CO, zSysBranch.Branch,
                    "", xToday);
            for (GLGAccMasterSum zTopGLGAcc_Sum_Item : zTopGLGAcc_Sums) {
                try {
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

        // Four styles shared by every sheet of this workbook: a 14 pt bold centred title, 11 pt
        // bold labels, 13 pt bold headings, and 11 pt italic separator rows.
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

        try {
            Sheet sheet1 = workbook.createSheet("Report");

            // Fit-to-page only affects how this sheet prints.
            sheet1.setFitToPage(true);

            Row row = sheet1.createRow(0);
            Cell cell = row.createCell(0);
            cell.setCellValue("DEVICE REPORT");
            sheet1.addMergedRegion(new CellRangeAddress(0, 0, 0, 1));
            cell.setCellStyle(headerStyle);
            /* Device details */

            int xRow = 2;
            // xRow starts at 2 and each row increments it. After the heading and the seven device
            // rows it reaches 10.
            Row row2 = sheet1.createRow(xRow++);
            Cell cell2 = row2.createCell(0);
            cell2.setCellStyle(subTitleHeaderStyle2);
            cell2.setCellValue("DEVICE INFO :-");
            // The merge is fixed at row 2, where the DEVICE INFO heading sits.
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
            DTOcellURL.setCellValue(GENESIS.DTO.format(new Date()));

            /* Device Report Details */
            xRow = xRow + 2;
            // After skipping two rows xRow is 12, which matches the merge below that is fixed at
            // row 12. Adding a device row above would move this heading but not the merge.
            Row row3 = sheet1.createRow(xRow++);
            Cell cell3 = row3.createCell(0);
            cell3.setCellStyle(subTitleHeaderStyle2);
            cell3.setCellValue("DETAILS :-");
            sheet1.addMergedRegion(new CellRangeAddress(12, 12, 0, 1));


            row = sheet1.createRow(xRow++);
            Cell SalesCountcell = row.createCell(0);
            SalesCountcell.setCellStyle(subTitleHeaderStyle1);
            SalesCountcell.setCellValue("Sales");
            Cell SalesCountcellURL = row.createCell(1);
            // Headline figures from the queries above, one label and value pair per row.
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
            // Pay-outs and pay-ins share one text cell as 'out/in', using Java's default
            // double-to-string form, for example '50.0/20.0'.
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

            // Department rows follow HashMap order, then come a blank row and the TOTAL row with
            // the positive day total and 100.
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
            xRow++;
            row = sheetDept.createRow(xRow);
            Cell discTotalTitle = row.createCell(0);
            discTotalTitle.setCellValue("TOTAL");

            Cell discTotalAmountCell = row.createCell(1);
            discTotalAmountCell.setCellValue(xDocTotalSales);

            Cell discPercTotalCell = row.createCell(2);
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

            // Parsing happens before the row is created, so a malformed entry is skipped without
            // leaving a gap, as on the cash-up workbook.
            for (String[] zStatType : docStatTypes) {
                try {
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

            // Solvency rows use index 1 for the text and index 2 for the amount.
            for (String[] zStatType : solvencyStatTypes) {
                try {
                    String zStatDescription = zStatType[1].trim();
                    String zStatAmount = zStatType[2];
                    double zdStatAmount = Utils.String2Double(zStatAmount);

                    row = sheetSolvency.createRow(xRow++);
                    Cell dinfo_Descr = row.createCell(0);
                    Cell dinfo_Today = row.createCell(1);

                    // Descriptions starting with '-' get the italic style here too.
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

            // Resets to 2, the row after the headings; the totals go one blank row below the last
            // entry.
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

                xPayoutsSheetTotal += xItem.AMOUNT;
            }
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
            // Same layout and totals as the Pay-out sheet, filled from the POSDBR receipts.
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
            // The Pickups header cells reuse variable names from the payout sheet. The labels set
            // below define the columns: date, time, cash, cheques, cards, vouchers, transfers,
            // wallets, then the four tenders.
            Sheet sheet3 = workbook.createSheet("Pickups");

            Row zXRow = sheet3.createRow(0);
            Cell cellzXRow = zXRow.createCell(0);
            cellzXRow.setCellValue("Pickups");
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
            // Each pick-up row adds to its column's running total for the TOTALS row.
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
                // Current stock level for the item in xWarehouse, one query per row.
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
            xRow++;
            row = sheet4.createRow(xRow);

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
            // Same columns, lookups and totals as the Sales sheet, filled from the returns
            // summary.
            for (SALE_SUMMARY xItem : zReturnsSummary) {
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
            int i = 2;
            // The TreeMap iterates the hours in ascending order, 0 to 23.
            for (Map.Entry<Integer, Float> entry : (xHours.entrySet())) {
                int xEndHour = (entry.getKey() + 1);

                String xFrom = String.valueOf(entry.getKey());
                String xTo = String.valueOf(xEndHour);

                // Single digits are zero-padded, so hour 7 gives '07H00 - 08H00' and hour 23 gives
                // '23H00 - 24H00'.
                if (xFrom.trim().length() == 1) {
                    xFrom = "0" + xFrom;
                }

                if (xTo.trim().length() == 1) {
                    xTo = "0" + xTo;
                }

                String key = xFrom + "H00" + " - " + xTo + "H00";

                // Net value for the hour as accumulated: 'D' headers added, all others subtracted.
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
            // Utils.sortMap sets the row order; the true flag is passed to it as given.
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
            // Creditors fill 'Top Seller' and debtors fill 'Top Buyer' below.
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
            // VIP members are listed the same way, with names as keys.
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
                // The sheet is created only when position 45 of USER_CRD_Access equals 'Y' in any
                // letter case.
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
            sheet12.addMergedRegion(new CellRangeAddress(0, 0, 0, 7));
            cellzXRow.setCellStyle(headerStyle);

            Row row = sheet12.createRow(1);
            Cell DTOcell = row.createCell(0);
            DTOcell.setCellStyle(subTitleHeaderStyle1);
            DTOcell.setCellValue("Generated Time");
            Cell DTOcellURL = row.createCell(1);
            // Generated Time shows the report date through GENESIS.DTO, not the current time as in
            // the cash-up workbook.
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
            // Data starts at row 3, after the title, generation time and heading rows.
            xRow = 3;
            for (STKLEVEL_SUM zSTKLevel_Sum_Refill : xSTKLevel_Sum_List_Refills) {
                // Pricing uses xTaxCode_Def, from BR_Param position 6 with '01' as the default.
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
                    // On-hand 4 at an average cost of 2.50 gives a cost value of 10.00. A missing
                    // pricing record writes zeros instead.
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

            // One blank row before TOTALS, which carries only the cost and sell value totals.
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
            // On-hand below zero makes the value columns and totals negative.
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
            try {
                // From and To are both the report date, held in xFilename and xBranch.
                List<GLGAccTxans> zGLGAccTxanss = zDocumentDB.searchGLGAccTxansDates(zSysBranch.CO, zSysBranch.Branch, zGLGAccMaster.GLAccNo, 0, "", xFilename, xBranch, "", 0, 0);
                String xSheetHeader = "(GL)" + zGLGAccMaster.Description;
                // Same sheet-name rule as the cash-up workbook: a duplicate or invalid '(GL)' name
                // fails in createSheet, and the catch skips that account.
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
                // Transactions start at row 5, after the title, generation time, From, To and
                // heading rows.
                xRow = 5;
                for (GLGAccTxans zTxans : zGLGAccTxanss) {
                    row = sheet14.createRow(xRow++);
                    Cell xCurRowCell = row.createCell(0);
                    xCurRowCell.setCellValue(zTxans.Category);

                    Cell xCurRowCell2 = row.createCell(1);
                    // Passed without the double cast used in the cash-up workbook; the
                    // setCellValue overload chosen depends on GLTrace's declared type.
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

                // One blank row before the debit and credit totals.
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
        // A non-empty Filename is used as the exact output path.
        if (Filename != null && !Filename.isEmpty()) {
            file = new File(Filename);
        } else {
            // xFilename held the date until this point and is now reused for the default name
            // 'gen_Device_<id>.xlsx' in the temp folder.
            xFilename = "gen_Device_" + Utils.createTransactionID() + ".xlsx";
            file = new File(GENESIS.TEMP_DIR, xFilename);
        }

        // Save the workbook to a file
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // The workbook is closed only after a successful write; the file is returned from
            // inside the try.
            workbook.write(outputStream);
            workbook.close();
            return file;
        } catch (IOException e) {
            e.fillInStackTrace();
        }

        // Reached when the output file can't be opened or written.
        return null;
    }

    // Throws any Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the JVM throws the original object unchanged.
        // Callers write 'throw rethrow(ex)', which tells the compiler the statement ends there,
        // and T is inferred as RuntimeException at that call.
        throw (T) thrown;
    }
}
