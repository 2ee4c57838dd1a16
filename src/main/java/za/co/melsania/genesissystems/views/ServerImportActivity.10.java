package za.co.melsania.genesissystems.views;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DOCImports;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.STKGLOG;
import za.co.melsania.genesissystems.model.STKGRVDAvgCosts;
import za.co.melsania.genesissystems.model.STKGRVDDISC;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.TempSerials;
import za.co.melsania.genesissystems.widgets.CoreActivity;

/**
 * Imports server documents into local storage through DOCDB. Each table is counted first, then
 * read in pages of 1000 rows ordered by RECID, and progress is reported through curActivity.dlg.
 */
public class ServerImportActivity extends CoreActivity {

    boolean optDocuments;
    JsonArray RESULT;
    JsonObject jsonObj;
    JsonObject obj_result;
    JsonObject obj_result_totals;
    StringBuilder query;
    /**
     * Holds the FROM clause of the section being imported. It is reassigned at the start of each
     * section.
     */
    String TABLES;
    /**
     * Rebuilt at the start of each section and shared by that section's count query and page
     * queries, so both read the same rows.
     */
    String WHERE;
    /**
     * When this or BRANCH is empty, no company/branch filter is sent. Imported rows with an empty
     * CO are then stamped with empty values.
     */
    private String CO;
    private String BRANCH;
    /**
     * Reused by every table section. Each count reply overwrites it before that section's page
     * count is computed.
     */
    int TOTAL_REC;
    int total_pages;
    /**
     * Collects HTML fragments for every failed page or row across all sections, without being
     * cleared between them.
     */
    StringBuilder import_errors;
    /**
     * Collects one HTML line per page fetched successfully, across all sections.
     */
    StringBuilder import_success;

    /**
     * Cutoff date for GRVs and orders. Only GRVDate or TranDate values strictly after it are
     * imported. Park sales ignore it.
     */
    final Date VALID_HISTORY;

    // Pulls open GRVs, open orders/quotations and active park sales from the server
    // in pages of 1000 rows and saves each row locally.
    private void import_Documents(){

        // With optDocuments false the method returns without touching the server or the result
        // builders.
        if(optDocuments) {
            // The module comparison ignores case. Any module other than STK, TIL or POS imports
            // nothing, including park sales.
            if ((GENESIS.CURRENT_MODULE.equalsIgnoreCase("STK")||GENESIS.CURRENT_MODULE.equalsIgnoreCase("TIL") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("POS"))) {
                // Setting 924 gates all five GRV tables: header, lines, average costs, discounts
                // and log. With any other value, none of them is fetched.
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 924).equalsIgnoreCase("Y")) {

                    // Status text is sent as markup. The strong tags are meant to be rendered by
                    // the progress dialog, not shown as text.
                    curActivity.dlg.publishStatus("Importing <strong>Open GRVs</strong>...");
                    TABLES = "" + "  FROM [STKGRVHead] WITH(NOLOCK)";
                    // The detail, cost, discount and log sections copy this status list into their
                    // EXISTS clauses. Keep all five lists identical.
                    WHERE = " WHERE [GRVStatus] IN ('O','X','5','0') ";
                    // The comparison is strict, so a GRV dated exactly at VALID_HISTORY is left
                    // out. The date text comes from GENESIS.dateFormat and is quoted by
                    // Utils.QuotedStr, so that format must be one the server can compare against
                    // [GRVDate].
                    WHERE += "  AND [GRVDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + " ";
                    // The company/branch filter is added only when both CO and BRANCH are
                    // non-empty. If either one is empty, rows from every company and branch on the
                    // server are counted and imported.
                    if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                        // The same filter text is appended to the count query and to every page
                        // query. This keeps the page count and the paged rows describing the same
                        // row set.
                        WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                    }
                    // The count query runs once per table before any page is fetched. A null
                    // result, a CODE other than "0", or a non-array RESULT leaves TOTAL_REC
                    // untouched and adds nothing to import_errors.
                    obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                    if (obj_result_totals != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                                // These locals named RESULT and jsonObj shadow the fields of the
                                // same names. The count parse therefore never disturbs the field
                                // RESULT that the page loop reads. COUNT returns one row, and if
                                // more rows came back, the last TOT would win.
                                JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    JsonObject jsonObj = (JsonObject) RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                    }
                                }
                            }
                        }
                    }
                    // Ceil of a floating division gives the page count, so a partial last page
                    // still gets fetched. For example, 2500 rows gives 2.5, which rounds up to 3
                    // pages. 1000 rows gives exactly 1 page, and 0 rows gives 0 pages, so the loop
                    // below never runs. Integer division (TOTAL_REC / 1000) would turn 2500 into 2
                    // and drop the last 500 rows.
                    total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                    for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                        // A fresh builder on each page keeps the previous page's SQL out of the
                        // next request.
                        query = new StringBuilder();
                        query.append("SELECT").append("  ");
                        // The column list is appended together with TABLES and WHERE in one call.
                        // The trailing space keeps [CCYDOCTAX] apart from FROM.
                        query.append("  [RECID], [CO], [BRANCH], [ACCOUNT], [SUBACCOUNT], [TXTP], [GRVNO], [GRVDATE], [DOCNO], [DOCDATE], [DOCTYPE], [DOCREFERENCE], [DOCTOTALINCL], [DOCTOTALEXCL], [DOCTAX], [GRVTOTALEXCL], [GRVTOTALINCL], [GRVTAX], [GRVDISCOUNT], [CREDITORPOST], [TAXINDICATOR], [CURRENCY], [RATE], [ORDERNO], [WH], [DRIVER], [TRUCKREGNO], [GRVSTATUS], [CREATEDATE], [CREATETIME], [CREATEUSER], [CREATEMACID], [AUTHUSER], [AUTHDATE], [AUTHTIME], [AUTHMACID], [INVTOTAL], [INVTAX], [SAPDOCNO], [POSTDATE], [DUEDATE], [INVDATE], [AP], [DETAILLINES], [VERSION], [INUSE], [FREESTOCKGRV], [GRVTALLYEXCL], [GRVTALLYINCL], [GRVRETURNSEXCL], [GRVRETURNSVAT], [TONNAGE], [TONNAGEREBEXCL], [TONNAGEREBINCL], [INTERCO], [CCYCODE], [CCYRATEDATE], [CCYRATE], [CCYDOCTOTAL], [CCYDOCTAX]" + " ").append(TABLES).append(WHERE);
                        // SQL Server only accepts OFFSET/FETCH after an ORDER BY. Ordering on the
                        // unique [RECID] also keeps every page query's row order the same, so
                        // consecutive pages neither repeat nor skip rows.
                        query.append(" ORDER BY [RECID] ");
                        // The server evaluates the offset expression, not Java. For example, page
                        // 3 becomes "OFFSET (3-1)*1000 ROWS FETCH NEXT 1000 ROWS ONLY", which
                        // skips 2000 rows and returns rows 2001 to 3000. The page size 1000 here
                        // must stay equal to the divisor in the total_pages calculation, or pages
                        // will overlap or leave gaps.
                        query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                        obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                        // A null reply skips this page silently. The loop moves on to the next
                        // page number, so later pages are still fetched.
                        if (obj_result != null) {
                            // The server signals success with CODE "0". Any other code sends its
                            // MESSAGE to import_errors, and that page saves nothing.
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                // A missing or non-array RESULT on a successful reply produces
                                // neither a success line nor an error line for this page.
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    // This assigns the field RESULT, not the local declared in the
                                    // count block. The success line below reads its size after the
                                    // row loop finishes.
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        // Gson's getAsJsonObject throws IllegalStateException when
                                        // the element is not a JSON object. Such a row would end
                                        // the whole import with an exception, not a logged error.
                                        jsonObj = RESULT.get(i).getAsJsonObject();

                                        if (jsonObj != null) {

                                            STKGRVHEAD stkgrvhead = JSONObjectConvert.JSON2GRVHEAD(jsonObj);
                                            // Rows whose GRVNO comes back empty are dropped
                                            // without an entry in import_errors.
                                            if (!stkgrvhead.GRVNO.isEmpty()) {
                                                // A server row with an empty CO takes both CO and
                                                // Branch from this activity's fields. Branch is
                                                // overwritten even when the row carried its own
                                                // value. If the row has CO set, both fields are kept
                                                // as received.
                                                if (stkgrvhead.CO.isEmpty()) {
                                                    stkgrvhead.CO = CO;
                                                    stkgrvhead.Branch = BRANCH;
                                                }
                                                // The local save reports failure by returning false.
                                                // The failure is logged with GRVNO and TXTP, and the
                                                // import continues with the next row.
                                                if (!DOCDB.updateSTKGRVHEAD(stkgrvhead, true)) {
                                                    // Error and success entries are HTML fragments
                                                    // ending in a line break, so the accumulated text
                                                    // can be shown as one block with one entry per line.
                                                    import_errors.append("Failed Local Save GRV ").append("<strong>").append(stkgrvhead.GRVNO).append("(").append(stkgrvhead.TXTP).append(")").append("</strong>").append("!").append("<br/>");
                                                }
                                            }
                                        }
                                    }
                                    // The reported count is the number of rows the page returned.
                                    // It includes rows skipped for an empty GRVNO and rows whose
                                    // local save failed, so it is not the number actually saved.
                                    import_success.append("GRV(s)").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");

                                }
                            } else {
                                // Only the GRV header import prefixes the server MESSAGE with its
                                // page number. The later sections append the message text alone,
                                // with no separator or line break.
                                import_errors.append(" Part ").append("#").append(pagenum).append(": ").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                            }
                        }
                    }

                    //---START DETAIL STKGRVDETL
                    TABLES = "" + "  FROM [STKGRVDETL]  WITH(NOLOCK)";
                    WHERE = "" + " WHERE ";
                    // Detail rows are limited by the same test as the header import: the same CO,
                    // Branch, TxTp and GRVNo, the same GRVStatus list, and the same GRVDate
                    // cutoff. If the header WHERE changes, this EXISTS clause must change with it.
                    // Otherwise lines arrive for headers that were never imported, or lines of
                    // imported headers are missed.
                    WHERE += " " + " EXISTS (SELECT 1 FROM [STKGRVHead] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[STKGRVDETL].[CO] AND S0.[Branch]=[STKGRVDETL].[Branch] AND S0.[TxTp]=[STKGRVDETL].[TxTp] AND S0.[GRVNo]=[STKGRVDETL].[GRVNo] AND S0.[GRVStatus] IN ('O','X','5','0')" + " AND S0.[GRVDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                    if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                        // In this WHERE the unqualified [CO] and [BRANCH] refer to the outer
                        // STKGRVDETL table, not to S0 inside the EXISTS.
                        WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                    }
                    // The same paging scheme as the GRV headers, applied to detail rows. The count
                    // covers only lines whose header passes the EXISTS test, so it can differ from
                    // the header count.
                    obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                    if (obj_result_totals != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                                JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    JsonObject jsonObj = (JsonObject) RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                    }
                                }
                            }
                        }
                    }
                    // A GRV with many lines can need more pages than the headers did. For example,
                    // 300 headers with 10 lines each give 3000 lines, which is 3 pages of lines
                    // against 1 page of headers.
                    total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                    for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                        query = new StringBuilder();
                        query.append("SELECT  ");
                        query.append(" [RECID], [CO], [BRANCH], [ACCOUNT], [SUBACCOUNT], [TXTP], [GRVNO], [LINENO], [STOCKCODE], [LINKCODE], [DESCRIPTION1], [DESCRIPTION2], [STOCKTYPE], [WH], [RECVQTY], [RECVFREEQTY], [RECVPRICE], [RECVDISCOUNT], [RECVTOTAL], [RECVTAX], [RECVNETUNIT], [RECVNNET], [TAXRATE], [UNITS], [RECVTAXCODE], [RECVTOTALINCL], [RECVDOCCHARGES], [RECVDOCDISC], [PACKSIZE], [SUPPCODE], [BARCODE], [ORDERQTY], [ORDERFREEQTY], [ORDERPRICE], [INVQTY], [INVFREEQTY], [INVPRICE], [INVTOTAL], [INVDISCOUNT], [INVTAX], [SQMBOX], [CASES], [FOREIGNCCY], [RATE], [REBATECOST], [REBATENCOST], [INPUTRTOTAL], [INPUTITOTAL], [LINKQTY], [LINKCODENETCOST], [DTODATE], [DTOTIME], [DTOUSER], [DTOMACID], [BASETYPE], [BASEREF], [BASELINE], [AP], [GRVDATE], [TAXINDICATOR], [RETURNLINE], [INVLINKQTY], [RECVFREELINKQTY], [INVFREELINKQTY], [DOCCHARGES], [DOCDISCOUNTS], [SERIALTRACK], [VIRTUALCARD], [DOCTALLYEXCL], [DOCTALLYINCL], [LINETALLYEXCL], [LINETALLYINCL], [TONNAGEREBCOSTED], [TONNAGEREBNONCOSTED], [INVWEIGHT], [RECVWEIGHT], [SCALEITEM], [SCALETYPE], [INVCASES], [RECVCASES], [STATUS], [RETURNREASON], [QTYDECIMAL], [COSTDECIMAL], [TILEITEM], [TILEBATCHTRACK], [SIZEITEM], [INVCCYPRICE], [INVCCYDISCOUNT], [INVCCYTOTALEXCL], [INVCCYTAX], [INVCCYTOTALINCL], [RECVCCYPRICE], [RECVCCYDISCOUNT], [RECVCCYTOTALEXCL], [RECVCCYTAX], [RECVCCYTOTALINCL], [ORDERNO], [ORDERLINENO], [ORDERLINERECID]" + " ").append(TABLES).append(WHERE);
                        query.append(" ORDER BY [RECID] ");
                        query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                        obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj != null) {
                                            STKGRVDETL stkgrvdetl = JSONObjectConvert.JSON2GRVDET(jsonObj);
                                            // Lines with an empty GRVNO are skipped silently, as
                                            // at header level.
                                            if (!stkgrvdetl.GRVNO.isEmpty()) {
                                                if (stkgrvdetl.CO.isEmpty()) {
                                                    stkgrvdetl.CO = CO;
                                                    stkgrvdetl.Branch = BRANCH;
                                                }
                                                // Line failures are logged with the GRV number and
                                                // TXTP only, without the line number.
                                                if (!DOCDB.updateSTKGRVDETL(stkgrvdetl)) {
                                                    import_errors.append("Failed Local Save GRV Line ").append("<strong>").append(stkgrvdetl.GRVNO).append("(").append(stkgrvdetl.TXTP).append(")").append("</strong>").append("!").append("<br/>");
                                                }
                                            }
                                        }
                                    }
                                    import_success.append("GRV Line(s)").append(" Part ").append("#").append(pagenum).append("  ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");

                                }
                            } else {
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                            }
                        }
                    }

                    //---STKGRVDAvgCosts
                    TABLES = "" + "  FROM [STKGRVDAvgCosts]  WITH(NOLOCK)";
                    WHERE = "" + " WHERE ";
                    // Average cost rows follow the same header link and status/date test as the
                    // GRV lines.
                    WHERE += " " + " EXISTS (SELECT 1 FROM [STKGRVHead] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[STKGRVDAvgCosts].[CO] AND S0.[Branch]=[STKGRVDAvgCosts].[Branch] AND S0.[TxTp]=[STKGRVDAvgCosts].[TxTp] AND S0.[GRVNo]=[STKGRVDAvgCosts].[GRVNo] AND S0.[GRVStatus] IN ('O','X','5','0')" + " AND S0.[GRVDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                    if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                        WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                    }
                    obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                    if (obj_result_totals != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                                JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    JsonObject jsonObj = (JsonObject) RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                    }
                                }
                            }
                        }
                    }
                    total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                    for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                        query = new StringBuilder();
                        query.append("SELECT  ");
                        query.append(" [RECID], [CO], [BRANCH], [ACCOUNT], [SUBACCOUNT], [TXTP], [GRVNO], [STOCKCODE], [LINKCODE], [DESCRIPTION1], [UNITS], [COSTDECIMAL], [ONHAND], [LASTCOSTEXCL], [LASTCOSTINCL], [AVGCOSTEXCL], [AVGCOSTINCL], [BUYCOSTEXCL], [BUYCOSTINCL], [REBATEAVGEXCL], [REBATELASTEXCL], [RECVQTY], [RECVFREEQTY], [RECVUNITQTY], [RECVUNITFREEQTY], [RECVCOSTEXCL], [RECVREBAMNT], [RECVUNITCOSTEX], [RECVUNITREBAMNT], [RECVTOTALEXCL], [CURRSTKVALUE], [CURRREBVALUE], [NEWONHAND], [NEWVALUE], [NEWREBVALUE], [NEWUNITAVGCOST], [NEWUNITREBAMNT], [COSTEDREBATE], [AVGCOSTADJVALUE]" + " ").append(TABLES).append(WHERE);
                        query.append(" ORDER BY [RECID] ");
                        query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                        obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();

                                        if (jsonObj != null) {
                                            // Same CO/Branch fill rule as the GRV header. Costs
                                            // rows with an empty GRVNO never reach the local
                                            // store.
                                            STKGRVDAvgCosts costs = JSONObjectConvert.JSON2GRVDCOSTS(jsonObj);
                                            if (!costs.GRVNO.isEmpty()) {
                                                if (costs.CO.isEmpty()) {
                                                    costs.CO = CO;
                                                    costs.Branch = BRANCH;
                                                }
                                                if (!DOCDB.updateSTKGRVDAvgCosts(costs)) {
                                                    import_errors.append("Failed Local Save GRV Costs ").append("<strong>").append(costs.GRVNO).append("(").append(costs.TXTP).append(")").append("</strong>").append("!").append("<br/>");
                                                }
                                            }
                                        }
                                    }
                                    import_success.append("GRV Avg Costs(s)").append(" Part ").append("#").append(pagenum).append("  ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                                }
                            } else {
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                            }
                        }
                    }

                    //---STKGRVDDISC
                    TABLES = "" + "  FROM [STKGRVDDisc]  WITH(NOLOCK)";
                    WHERE = "" + " WHERE ";
                    // Discount rows follow the same header link and status/date test as the GRV
                    // lines.
                    WHERE += " " + " EXISTS (SELECT 1 FROM [STKGRVHead] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[STKGRVDDisc].[CO] AND S0.[Branch]=[STKGRVDDisc].[Branch] AND S0.[TxTp]=[STKGRVDDisc].[TxTp] AND S0.[GRVNo]=[STKGRVDDisc].[GRVNo] AND S0.[GRVStatus] IN ('O','X','5','0')" + " AND S0.[GRVDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                    if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                        WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                    }
                    obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                    if (obj_result_totals != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                                JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    JsonObject jsonObj = (JsonObject) RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                    }
                                }
                            }
                        }
                    }
                    total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                    for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                        query = new StringBuilder();
                        query.append("SELECT  ");
                        // No trailing space is needed here, because TABLES begins with its own
                        // leading spaces before FROM.
                        query.append(" [RECID], [CO], [BRANCH], [ACCOUNT], [TXTP], [GRVNO], [LINENO], [STOCKCODE], [LINKCODE], [SEQNO], [DESCRIPTION], [DISCMETHOD], [DISCTYPE], [DISCVALUE], [DISCOUNT], [RECVPRICE], [COSTED], [GLACNO], [CODE], [DISCOUNTVAT], [DISCOUNTINCL], [GLACCNO], [GLSUBACCNO], [DISCOUNTEXCL], [CCYCODE], [CCYRATEDATE], [CCYRATE], [CCYTOTAL]");
                        query.append(TABLES).append(WHERE);
                        query.append(" ORDER BY [RECID] ");
                        query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                        obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();

                                        if (jsonObj != null) {
                                            STKGRVDDISC stkgrvddisc = JSONObjectConvert.JSON2GRVDISC(jsonObj);
                                            if (!stkgrvddisc.GRVNO.isEmpty()) {
                                                if (stkgrvddisc.CO.isEmpty()) {
                                                    stkgrvddisc.CO = CO;
                                                    stkgrvddisc.Branch = BRANCH;
                                                }
                                                if (!DOCDB.updateSTKGRVDDISC(stkgrvddisc)) {
                                                    import_errors.append("Failed Local Save GRV Disc ").append("<strong>").append(stkgrvddisc.GRVNO).append("(").append(stkgrvddisc.TXTP).append(")").append("</strong>").append("!").append("<br/>");
                                                }
                                            }
                                        }
                                    }
                                    import_success.append("GRV Disc").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                                }
                            } else {
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                            }
                        }
                    }
                    //---STKGLOG
                    TABLES = "" + "  FROM [STKGLog]  WITH(NOLOCK)";
                    WHERE = "" + " WHERE ";
                    // Log rows follow the same header link and status/date test as the GRV lines.
                    WHERE += " " + " EXISTS (SELECT 1 FROM [STKGRVHead] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[STKGLog].[CO] AND S0.[Branch]=[STKGLog].[Branch] AND S0.[TxTp]=[STKGLog].[TxTp] AND S0.[GRVNo]=[STKGLog].[GRVNo] AND S0.[GRVStatus] IN ('O','X','5','0')" + " AND S0.[GRVDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                    if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                        WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                    }
                    obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                    if (obj_result_totals != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                                JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    JsonObject jsonObj = (JsonObject) RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                    }
                                }
                            }
                        }
                    }
                    total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                    for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                        query = new StringBuilder();
                        query.append("SELECT  ");
                        // The trailing space separates the column list from TABLES, which also
                        // starts with spaces.
                        query.append(" [RECID], [CO], [BRANCH], [ACCOUNT], [SUBACCOUNT], [TXTP], [GRVTYPE], [GRVNO], [GRVDATE], [DOCTYPE], [RECVDATE], [RECVTIME], [RECVUSER], [RECVMACID], [PRINTDATE], [PRINTTIME], [PRINTUSER], [PRINTMACID], [RECONDATE], [RECONTIME], [RECONUSER], [RECONMACID], [AUTHDATE], [AUTHTIME], [AUTHUSER], [AUTHMACID], [POSTDATE], [POSTTIME], [POSTUSER], [POSTMACID], [SCANDATE], [SCANTIME], [SCANUSER], [SCANMACID], [TRANSPORTER] ");
                        query.append(TABLES).append(WHERE);
                        query.append(" ORDER BY [RECID] ");
                        query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                        obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();

                                        if (jsonObj != null) {
                                            STKGLOG stkglog = JSONObjectConvert.JSON2GLOG(jsonObj);
                                            if (!stkglog.GRVNO.isEmpty()) {
                                                if (stkglog.CO.isEmpty()) {
                                                    stkglog.CO = CO;
                                                    stkglog.Branch = BRANCH;
                                                }
                                                if (!DOCDB.updateSTKGLOG(stkglog)) {
                                                    import_errors.append("Failed Local Save GRV Log ").append("<strong>").append(stkglog.GRVNO).append("(").append(stkglog.TXTP).append(")").append("</strong>").append("!").append("<br/>");
                                                }
                                            }
                                        }
                                    }
                                    import_success.append("GRV Log").append(" Part ").append("#").append(pagenum).append("  ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                                }
                            } else {
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                            }
                        }
                    }
                }

                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 935).equalsIgnoreCase("Y")) {
                    // Setting 935 gates only the ORDHeader import inside this block. Its child
                    // tables run after the block closes.
                    curActivity.dlg.publishStatus("Importing <strong>Open Orders and Quotations</strong>...");
                    TABLES = "" + "  FROM [ORDHeader]  WITH(NOLOCK)";
                    WHERE = "" + " WHERE " + " ";
                    // Order lines, serials, imports and sizes repeat this status list and the
                    // TranDate cutoff in their EXISTS clauses. Keep them in step with it.
                    WHERE += " [Status] IN ('3','5') " + " ";
                    // Strictly after the cutoff, as for GRVs. An order dated exactly at
                    // VALID_HISTORY is excluded, and so are its child rows.
                    WHERE += "  AND [TranDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + " ";
                    if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                        WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                    }
                    obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                    if (obj_result_totals != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                                JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    JsonObject jsonObj = (JsonObject) RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                    }
                                }
                            }
                        }
                    }
                    total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                    for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                        query = new StringBuilder();
                        query.append("SELECT  ");
                        // This column list is the same as the POSParkHeader list further down.
                        // Both feed JSON2DOCHEAD, so a column added to one should be added to the
                        // other.
                        query.append("  [RECID],[CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [TRANTIME], [NAME], [ADDRESS1], [ADDRESS2], [ADDRESS3], [ADDRESS4], [CONTACT], [TELEPHONE], [FAX], [VATNUMBER], [SALESREP], [REFERENCE], [BASETYPE], [BASEREF], [VATINDICATOR], [DOCDISCOUNT], [TOTALVAT], [TOTALEXCL], [TOTALINCL], [TOTALTAXABLE], [TOTALEXEMPT], [TOTALCOSTEXCL], [TOTALCOSTINCL], [PROFIT], [AP], [WH], [PAYMENTDATE], [DETAILS], [NOTES], [DELIVERYMETHOD], [DELIVERYDATE], [DISPATCH], [CASH], [CHEQUES], [CREDITCARDS], [VOUCHERS], [TRANSFERS], [TENDERAMOUNT1], [TENDERAMOUNT2], [TENDERAMOUNT3], [TENDERAMOUNT4], [TENDERED], [TENDERCHANGE], [ROUNDINGDOWN], [ROUNDINGUP], [DTODATE], [DTOTIME], [DTOUSER], [DTOMACID], [CASHUPNUMBER], [CASHUPDATE], [CASHUPTIME], [UFIELD1], [UFIELD2], [UFIELD3], [UFIELD4], [UNALLOCATED], [RETURNINVOICE], [DEPOSIT], [PAID], [BALANCE], [REFINV], [ORDERBY], [PURCHASEORDER], [TERMDAYS], [STATUS], [PRINTCOUNT], [SBO_TIMESTAMP], [DELIVERYADDRESS1], [DELIVERYADDRESS2], [DELIVERYADDRESS3], [DELIVERYADDRESS4], [EODDATE], [SUPERVISOR], [SAPDOCNO], [SERVERSTATUS], [SERVERDATE], [SERVERTIME], [DCURR], [D030], [D060], [D090], [D120], [D150], [D180], [DOVER], [TOTALLINEDISC], [TOTALREBAMNT], [WEIGHT], [CASES], [PALLETS], [DIMENSIONS], [DRCR], [DETAILLINES], [TOTALDISCOUNT], [FINALTOTAL], [MANPROFIT], [MANDISCOUNT], [MANVAT], [MANTOTAL], [VERSION], [SCANUSER], [SCANDATE], [SCANTIME], [SOURCEBRANCH], [INUSE], [CELLPHONE], [DOCDISCVAT], [DROPSAFE], [DISPATCHBRANCH], [ONLINEACCOUNT], [WALLETS], [LOYALTYPNTS], [LICENSENO], [LICENSEEXPDATE], [CASHIERID], [EXPORTDOC], [TRANSPORT], [CCYSALE], [REGNO], [SALLYDISCEXCL], [SALLYDISCINCL], [SALLYDISCVAT], [INUSEPICK], [DOCORIGIN], [DOCORIGINREF]" + " ").append(TABLES).append(WHERE);
                        query.append(" ORDER BY [RECID] ");
                        query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                        obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();

                                        if (jsonObj != null) {
                                            DOCHeader docHeader = JSONObjectConvert.JSON2DOCHEAD(jsonObj);
                                            // Unlike the GRV and park-sale headers, orders have no
                                            // empty DocNo check. Every returned row goes to
                                            // updateORDHeader.
                                            if (docHeader.CO.isEmpty()) {
                                                docHeader.CO = CO;
                                                docHeader.BRANCH = BRANCH;
                                            }
                                            // The second argument matches the one passed to
                                            // updateSTKGRVHEAD and updateParkDOCHeader for
                                            // headers. Child tables call their update methods
                                            // without it.
                                            if (!DOCDB.updateORDHeader(docHeader, true)) {
                                                import_errors.append("Failed Local Save Order/Quotation ").append("<strong>").append(docHeader.DocNo).append("</strong>").append("!").append("<br/>");
                                            }
                                        }
                                    }
                                    import_success.append("Order/Quotation(s)").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                                }
                            } else {
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                            }
                        }
                    }
                }

                //---START DETAIL ORDDetails
                TABLES = "" + "  FROM [ORDDetails]  WITH(NOLOCK)";
                // Only the order header import above depends on setting 935. Order lines, serials,
                // imports and sizes run whenever the module check passes. When 935 is off, they
                // still pull rows for every ORDHeader that matches the status and date test.
                WHERE = "" + " WHERE ";
                // The child rows are tied to their header on CO, Branch, TxTp and DocNo, and on
                // the same Status and TranDate test as the header import.
                WHERE += " " + " EXISTS (SELECT 1 FROM [ORDHeader] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[ORDDetails].[CO] AND S0.[Branch]=[ORDDetails].[Branch] AND S0.[TxTp]=[ORDDetails].[TxTp] AND S0.[DocNo]=[ORDDetails].[DocNo] AND S0.[Status] IN ('3','5') " + " AND S0.[TranDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                    WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                }
                obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                if (obj_result_totals != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                            JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                JsonObject jsonObj = (JsonObject) RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                }
                            }
                        }
                    }
                }
                total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                    query = new StringBuilder();
                    query.append("SELECT  ");
                    // This list closely matches the POSParkDetails list below, because both go
                    // through JSON2DOCDET. FABRICITEM and SIZEITEM appear in a different order
                    // there, which does not matter for a keyed JSON row.
                    query.append(" [RECID],[CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [LINENO], [STOCKCODE], [LINKCODE], [DESCRIPTION1], [DESCRIPTION2], [QUANTITY], [PRICE], [PRICEEXCL], [PRICEINCL], [DISCOUNTTYPE], [DISCOUNTVALUE], [LINEDISCOUNT], [LINEVAT], [LINETOTAL], [LINETOTALEXCL], [LINETOTALINCL], [LINKQTY], [VATCODE], [VATRATE], [VATINDICATOR], [COSTEXCL], [COSTINCL], [TOTALCOSTEXCL], [TOTALCOSTINCL], [PROFIT], [WH], [SALESREP], [DEPT], [SUBDEPT], [UNITS], [WEIGHT], [STOCKTYPE], [AP], [TEXT1], [TEXT2], [PRICECODE], [PROMOTION], [PROMOTIONTYPE], [PROMOTIONCODE], [AUTHORISECODE], [PACKSIZE], [SERIALTRACK], [SERIALCOUNT], [OLDPRICE], [SQMBOX], [TILESIZE], [TILEGRADE], [NOOFBOX], [CASES], [PALETTES], [DISPATCHQTY], [DISPATCHRETURNS], [DISPATCHBALANCE], [STATUS], [BASETYPE], [BASEREF], [BASELINE], [REBAMNT], [FREELINEIND], [CREDITNOTEREASON], [BARCODE], [EODDATE], [SUPERVISOR], [SAPDOCNO], [QTYINVOICE], [QTYRETURNED], [QTYBALANCE], [BASEDOCAMNT], [BASEDOCBAL], [BASEPAYAMNT], [BASEPAYDISC], [DIMENSIONS], [DRCR], [TOTALDISCOUNT], [FINALTOTAL], [MANPROFIT], [MANDISCOUNT], [MANVAT], [MANTOTAL], [ONHAND], [AVGWEEKSALE], [AVGCOSTEXCL], [AVGCOSTINCL], [SUPERVISOR2], [REBAVGAMNT], [VARIANT], [SOURCEBRANCH], [BASEPRICE], [BASEPRICECODE], [PRICECHANGE], [SALEGROUP], [MANQTY], [MANPRICE], [DISPATCHBRANCH], [DISPATCHBOX], [SPLITCODE], [SPLITQTY], [SPLITUNITS], [SPLITPRICEEXCL], [SPLITPRICEINCL], [LOYALTYPNTS], [PICKQTY], [PICKBOX], [SIZEITEM], [SIZECODE], [FABRICITEM], [DELMTHD], [CCYCODE], [CCYRATEDATE], [CCYRATE], [CCYPRICEEXCL], [CCYPRICEINCL], [CCYTOTALEXCL], [CCYTOTALINCL], [CCYTAX], [TEXT3], [TEXT4], [IMPORTTXTP], [IMPORTDOCNO], [IMPORTRECID], [DISPATCHID], [SALLYDISCEXCL], [SALLYDISCINCL], [LINENOTES], [DISPATCHITEM], [POREQUEST], [POREQNO], [POREQQTY]");
                    query.append(TABLES).append(WHERE);
                    query.append(" ORDER BY [RECID] ");
                    query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                    obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        // The variable is named docHeader but holds a DOCDetails
                                        // line. Each row is saved through updateORDDetails.
                                        DOCDetails docHeader = JSONObjectConvert.JSON2DOCDET(jsonObj);
                                        if (docHeader.CO.isEmpty()) {
                                            docHeader.CO = CO;
                                            docHeader.BRANCH = BRANCH;
                                        }
                                        if (!DOCDB.updateORDDetails(docHeader)) {
                                            // The message carries only DocNo, so several failed
                                            // lines of one order show up as repeated entries with
                                            // the same number.
                                            import_errors.append("Failed Local Save  Line ").append("<strong>").append(docHeader.DocNo).append("</strong>").append("!").append("<br/>");
                                        }
                                    }
                                }
                                import_success.append("Order Line(s)").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                            }
                        } else {
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                        }
                    }
                }

                //---START ORDSerials
                TABLES = "" + "  FROM [ORDSerials]  WITH(NOLOCK)";
                WHERE = "" + " WHERE ";
                // Serials use the same header link and filter as order lines.
                WHERE += " " + " EXISTS (SELECT 1 FROM [ORDHeader] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[ORDSerials].[CO] AND S0.[Branch]=[ORDSerials].[Branch] AND S0.[TxTp]=[ORDSerials].[TxTp] AND S0.[DocNo]=[ORDSerials].[DocNo] AND S0.[Status] IN ('3','5') " + " AND S0.[TranDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                    WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                }
                obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                if (obj_result_totals != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                            JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                JsonObject jsonObj = (JsonObject) RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                }
                            }
                        }
                    }
                }
                total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                    query = new StringBuilder();
                    query.append("SELECT  ");
                    query.append(" [RECID], [CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [LINENO], [STOCKCODE], [LINKCODE], [SERIALNO], [LINKEDSERIALNO], [NOOFBOX], [DISPATCHNO]");
                    query.append(TABLES).append(WHERE);
                    query.append(" ORDER BY [RECID] ");
                    query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                    obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        // ORDSerials rows go through the same converter and type,
                                        // TempSerials, as POSParkSerials. The two column lists are
                                        // kept identical for that reason.
                                        TempSerials docSerial = JSONObjectConvert.JSON2DOCSERIALS(jsonObj);
                                        if (docSerial.CO.isEmpty()) {
                                            docSerial.CO = CO;
                                            docSerial.BRANCH = BRANCH;
                                        }
                                        if (!DOCDB.updateORDSerials(docSerial)) {
                                            import_errors.append("Failed Local Save Line ").append("<strong>").append(docSerial.DOCNO).append("</strong>").append("!").append("<br/>");
                                        }
                                    }
                                }
                                import_success.append("Order Serials(s)").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                            }
                        } else {
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                        }
                    }
                }

                //---START ORDDOCImports
                TABLES = "" + "  FROM [ORDDOCImports]  WITH(NOLOCK)";
                WHERE = "" + " WHERE ";
                // Order import links use the same header link and filter as order lines.
                WHERE += " " + " EXISTS (SELECT 1 FROM [ORDHeader] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[ORDDOCImports].[CO] AND S0.[Branch]=[ORDDOCImports].[Branch] AND S0.[TxTp]=[ORDDOCImports].[TxTp] AND S0.[DocNo]=[ORDDOCImports].[DocNo] AND S0.[Status] IN ('3','5') " + " AND S0.[TranDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                    WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                }
                obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                if (obj_result_totals != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                            JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                JsonObject jsonObj = (JsonObject) RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                }
                            }
                        }
                    }
                }
                total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                    query = new StringBuilder();
                    query.append("SELECT  ");
                    // This is the only order child table selected without TILLNO, TRANDATE and
                    // LINENO.
                    query.append(" [RECID], [CO], [BRANCH], [TXTP], [DOCNO], [ACCOUNT], [SOURCEBRANCH], [IMPTXTP], [IMPDOCNO], [IMPACCOUNT], [IMPTILLNO], [IMPDOCDATE], [IMPDOCTYPE] ");
                    query.append(TABLES).append(WHERE);
                    query.append(" ORDER BY [RECID] ");
                    query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                    obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        DOCImports docImports = JSONObjectConvert.JSON2DOCIMPORTS(jsonObj);
                                        if (docImports.CO.isEmpty()) {
                                            docImports.CO = CO;
                                            docImports.BRANCH = BRANCH;
                                        }
                                        if (!DOCDB.updateORDImports(docImports)) {
                                            import_errors.append("Failed Local Save Line ").append("<strong>").append(docImports.DOCNO).append("</strong>").append("!").append("<br/>");
                                        }
                                    }
                                }
                                import_success.append("Order Import(s)").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                            }
                        } else {
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                        }
                    }
                }

                //---START ORDSizes
                TABLES = "" + "  FROM [ORDSizes]  WITH(NOLOCK)";
                WHERE = "" + " WHERE ";
                // Order sizes use the same header link and filter as order lines.
                WHERE += " " + " EXISTS (SELECT 1 FROM [ORDHeader] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[ORDSizes].[CO] AND S0.[Branch]=[ORDSizes].[Branch] AND S0.[TxTp]=[ORDSizes].[TxTp] AND S0.[DocNo]=[ORDSizes].[DocNo] AND S0.[Status] IN ('3','5') " + " AND S0.[TranDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                    WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                }
                obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                if (obj_result_totals != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                            JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                JsonObject jsonObj = (JsonObject) RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                }
                            }
                        }
                    }
                }
                total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                    query = new StringBuilder();
                    query.append("SELECT  ");
                    query.append(" [RECID], [CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [LINENO], [STOCKCODE], [SIZECODE], [QUANTITY], [COSTEXCL], [COSTINCL], [SELLEXCL], [SELLINCL], [SEQ] ");
                    query.append(TABLES).append(WHERE);
                    query.append(" ORDER BY [RECID] ");
                    query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                    obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();

                                    if (jsonObj != null) {
                                        DOCSizes docSizes = JSONObjectConvert.JSON2DOCSIZE(jsonObj);
                                        if (docSizes.CO.isEmpty()) {
                                            docSizes.CO = CO;
                                            docSizes.BRANCH = BRANCH;
                                        }
                                        if (!DOCDB.updateORDSizes(docSizes)) {
                                            import_errors.append("Failed Local Save Line ").append("<strong>").append(docSizes.DOCNO).append("</strong>").append("!").append("<br/>");
                                        }
                                    }
                                }
                                import_success.append("Order Size(s)").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                            }
                        } else {
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                        }
                    }
                }
                // Park sales depend on no system setting and have no date cutoff. Every header
                // with [Status]='A' is pulled, filtered by CO and BRANCH only when both are set.
                curActivity.dlg.publishStatus("Importing <strong>Active Park Sales</strong>...");
                TABLES = "" + "  FROM [POSParkHeader]  WITH(NOLOCK)";
                WHERE = "" + " WHERE ";
                // Only active park headers qualify. The two park child tables repeat this test in
                // their EXISTS clauses.
                WHERE += "  [Status]='A' ";
                if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                    WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                }
                obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                if (obj_result_totals != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                            JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                JsonObject jsonObj = (JsonObject) RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                }
                            }
                        }
                    }
                }

                total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                    query = new StringBuilder();
                    query.append("SELECT  ");
                    query.append("  [RECID], [CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [TRANTIME], [NAME], [ADDRESS1], [ADDRESS2], [ADDRESS3], [ADDRESS4], [CONTACT], [TELEPHONE], [FAX], [VATNUMBER], [SALESREP], [REFERENCE], [BASETYPE], [BASEREF], [VATINDICATOR], [DOCDISCOUNT], [TOTALVAT], [TOTALEXCL], [TOTALINCL], [TOTALTAXABLE], [TOTALEXEMPT], [TOTALCOSTEXCL], [TOTALCOSTINCL], [PROFIT], [AP], [WH], [PAYMENTDATE], [DETAILS], [NOTES], [DELIVERYMETHOD], [DELIVERYDATE], [DISPATCH], [CASH], [CHEQUES], [CREDITCARDS], [VOUCHERS], [TRANSFERS], [TENDERAMOUNT1], [TENDERAMOUNT2], [TENDERAMOUNT3], [TENDERAMOUNT4], [TENDERED], [TENDERCHANGE], [ROUNDINGDOWN], [ROUNDINGUP], [DTODATE], [DTOTIME], [DTOUSER], [DTOMACID], [CASHUPNUMBER], [CASHUPDATE], [CASHUPTIME], [UFIELD1], [UFIELD2], [UFIELD3], [UFIELD4], [UNALLOCATED], [RETURNINVOICE], [DEPOSIT], [PAID], [BALANCE], [REFINV], [ORDERBY], [PURCHASEORDER], [TERMDAYS], [STATUS], [PRINTCOUNT], [SBO_TIMESTAMP], [DELIVERYADDRESS1], [DELIVERYADDRESS2], [DELIVERYADDRESS3], [DELIVERYADDRESS4], [EODDATE], [SUPERVISOR], [SAPDOCNO], [SERVERSTATUS], [SERVERDATE], [SERVERTIME], [DCURR], [D030], [D060], [D090], [D120], [D150], [D180], [DOVER], [TOTALLINEDISC], [TOTALREBAMNT], [WEIGHT], [CASES], [PALLETS], [DIMENSIONS], [DRCR], [DETAILLINES], [TOTALDISCOUNT], [FINALTOTAL], [MANPROFIT], [MANDISCOUNT], [MANVAT], [MANTOTAL], [VERSION], [SCANUSER], [SCANDATE], [SCANTIME], [SOURCEBRANCH], [INUSE], [CELLPHONE], [DOCDISCVAT], [DROPSAFE], [DISPATCHBRANCH], [ONLINEACCOUNT], [WALLETS], [LOYALTYPNTS], [LICENSENO], [LICENSEEXPDATE], [CASHIERID], [EXPORTDOC], [TRANSPORT], [CCYSALE], [REGNO], [SALLYDISCEXCL], [SALLYDISCINCL], [SALLYDISCVAT], [INUSEPICK], [DOCORIGIN], [DOCORIGINREF]" + " ").append(TABLES).append(WHERE);
                    query.append(" ORDER BY [RECID] ");
                    query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                    obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();

                                    if (jsonObj != null) {

                                        DOCHeader docHeader = JSONObjectConvert.JSON2DOCHEAD(jsonObj);
                                        // Park headers with an empty DocNo are skipped without an
                                        // error entry, as GRV headers with an empty GRVNO are.
                                        if (!docHeader.DocNo.isEmpty()) {
                                            if (docHeader.CO.isEmpty()) {
                                                docHeader.CO = CO;
                                                docHeader.BRANCH = BRANCH;
                                            }
                                            if (!DOCDB.updateParkDOCHeader(docHeader, true)) {
                                                import_errors.append("Failed Local Save Park Sale ").append("<strong>").append(docHeader.DocNo).append("(").append(docHeader.TXTP).append(")").append("</strong>").append("!").append("<br/>");
                                            }
                                        }
                                    }
                                }
                                import_success.append("Park Sale(s)").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                            }
                        } else {
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                        }
                    }
                }

                //---START DETAIL POSParkSerials
                TABLES = "" + "  FROM [POSParkSerials] WITH(NOLOCK)";
                WHERE = "" + " WHERE ";
                // There is no date test here, matching the park header import, so serials of every
                // active park sale are pulled.
                WHERE += " " + " EXISTS (SELECT 1 FROM [POSParkHeader] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[POSParkSerials].[CO] AND S0.[Branch]=[POSParkSerials].[Branch] AND S0.[TxTp]=[POSParkSerials].[TxTp] AND S0.[DocNo]=[POSParkSerials].[DocNo] AND S0.[Status]='A') ";
                if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                    WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                }
                obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                if (obj_result_totals != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                            JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                JsonObject jsonObj = (JsonObject) RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                }
                            }
                        }
                    }
                }
                total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                    query = new StringBuilder();
                    query.append("SELECT  ");
                    query.append(" [RECID], [CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [LINENO], [STOCKCODE], [LINKCODE], [SERIALNO], [LINKEDSERIALNO], [NOOFBOX], [DISPATCHNO] ");
                    query.append(TABLES).append(WHERE);
                    query.append(" ORDER BY [RECID] ");
                    query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                    obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        TempSerials docParkSerials = JSONObjectConvert.JSON2DOCSERIALS(jsonObj);
                                        // Rows with an empty DOCNO are skipped without logging.
                                        // Rows with a DOCNO but an empty CO take this activity's
                                        // CO and BRANCH.
                                        if (!docParkSerials.DOCNO.isEmpty()) {
                                            if (docParkSerials.CO.isEmpty()) {
                                                docParkSerials.CO = CO;
                                                docParkSerials.BRANCH = BRANCH;
                                            }
                                            if (!DOCDB.updateParkDOCSerials(docParkSerials)) {
                                                // The failure message names the line number and
                                                // serial, not the park document number.
                                                import_errors.append("Failed Local Save ").append("<strong>").append(docParkSerials.LINENO).append("(").append(docParkSerials.SerialNo).append(")").append("</strong>").append("!").append("<br/>");
                                            }
                                        }
                                    }
                                }
                                import_success.append("Park Sale Serials").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                            }
                        } else {
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                        }
                    }
                }

                TABLES = "" + "  FROM [POSParkDetails]  WITH(NOLOCK)";
                WHERE = "" + " WHERE ";
                // Lines are tied to active park headers on CO, Branch, TxTp and DocNo, the same
                // link used for park serials.
                WHERE += " " + " EXISTS (SELECT 1 FROM [POSParkHeader] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[POSParkDetails].[CO] AND S0.[Branch]=[POSParkDetails].[Branch] AND S0.[TxTp]=[POSParkDetails].[TxTp] AND S0.[DocNo]=[POSParkDetails].[DocNo] AND S0.[Status]='A') ";
                if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                    WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                }
                obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                if (obj_result_totals != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                            JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                JsonObject jsonObj = (JsonObject) RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                }
                            }
                        }
                    }
                }
                total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                    query = new StringBuilder();
                    query.append("SELECT  ");
                    // This column list must stay in step with the ORDDetails list, because both
                    // are read by JSON2DOCDET.
                    query.append("  [RECID], [CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [LINENO], [STOCKCODE], [LINKCODE], [DESCRIPTION1], [DESCRIPTION2], [QUANTITY], [PRICE], [PRICEEXCL], [PRICEINCL], [DISCOUNTTYPE], [DISCOUNTVALUE], [LINEDISCOUNT], [LINEVAT], [LINETOTAL], [LINETOTALEXCL], [LINETOTALINCL], [LINKQTY], [VATCODE], [VATRATE], [VATINDICATOR], [COSTEXCL], [COSTINCL], [TOTALCOSTEXCL], [TOTALCOSTINCL], [PROFIT], [WH], [SALESREP], [DEPT], [SUBDEPT], [UNITS], [WEIGHT], [STOCKTYPE], [AP], [TEXT1], [TEXT2], [PRICECODE], [PROMOTION], [PROMOTIONTYPE], [PROMOTIONCODE], [AUTHORISECODE], [PACKSIZE], [SERIALTRACK], [SERIALCOUNT], [OLDPRICE], [SQMBOX], [TILESIZE], [TILEGRADE], [NOOFBOX], [CASES], [PALETTES], [DISPATCHQTY], [DISPATCHRETURNS], [DISPATCHBALANCE], [STATUS], [BASETYPE], [BASEREF], [BASELINE], [REBAMNT], [FREELINEIND], [CREDITNOTEREASON], [BARCODE], [EODDATE], [SUPERVISOR], [SAPDOCNO], [QTYINVOICE], [QTYRETURNED], [QTYBALANCE], [BASEDOCAMNT], [BASEDOCBAL], [BASEPAYAMNT], [BASEPAYDISC], [DIMENSIONS], [DRCR], [TOTALDISCOUNT], [FINALTOTAL], [MANPROFIT], [MANDISCOUNT], [MANVAT], [MANTOTAL], [ONHAND], [AVGWEEKSALE], [AVGCOSTEXCL], [AVGCOSTINCL], [SUPERVISOR2], [REBAVGAMNT], [VARIANT], [SOURCEBRANCH], [BASEPRICE], [BASEPRICECODE], [PRICECHANGE], [SALEGROUP], [MANQTY], [MANPRICE], [DISPATCHBRANCH], [DISPATCHBOX], [SPLITCODE], [SPLITQTY], [SPLITUNITS], [SPLITPRICEEXCL], [SPLITPRICEINCL], [LOYALTYPNTS], [PICKQTY], [PICKBOX], [FABRICITEM], [SIZEITEM], [SIZECODE], [DELMTHD], [CCYCODE], [CCYRATEDATE], [CCYRATE], [CCYPRICEEXCL], [CCYPRICEINCL], [CCYTOTALEXCL], [CCYTOTALINCL], [CCYTAX], [TEXT3], [TEXT4], [IMPORTTXTP], [IMPORTDOCNO], [IMPORTRECID], [DISPATCHID], [SALLYDISCEXCL], [SALLYDISCINCL], [LINENOTES], [DISPATCHITEM], [POREQUEST], [POREQNO], [POREQQTY] ");
                    query.append(TABLES).append(WHERE);
                    query.append(" ORDER BY [RECID] ");
                    query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                    obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        DOCDetails docParkHeader = JSONObjectConvert.JSON2DOCDET(jsonObj);
                                        // Rows with an empty DocNo are skipped without logging, as
                                        // for park serials.
                                        if (!docParkHeader.DocNo.isEmpty()) {
                                            if (docParkHeader.CO.isEmpty()) {
                                                docParkHeader.CO = CO;
                                                docParkHeader.BRANCH = BRANCH;
                                            }
                                            if (!DOCDB.updateParkDOCDetails(docParkHeader)) {
                                                // The failure message names LineNo and StockCode,
                                                // not the park document number.
                                                import_errors.append("Failed Local Save ").append("<strong>").append(docParkHeader.LineNo).append("(").append(docParkHeader.StockCode).append(")").append("</strong>").append("!").append("<br/>");
                                            }
                                        }
                                    }
                                }
                                import_success.append("Park Sale Lines").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                            }
                        } else {
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                        }
                    }
                }
            }
        }
    }

}
