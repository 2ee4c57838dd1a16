/*
 * Uploads locally saved documents to the server in response to AppTrigger records, choosing a
 * handler first by the trigger's TASK and then by its TASK_ACTION. There are two parallel paths.
 * handleLocal gathers a document's header and related rows from the local databases, sends them
 * through ServerPOSConnection or GENESIS.connection and records the reply with
 * updateTriggerResponse. handleLocalMqtt gathers the same data, builds a JSON body and a
 * V2/LOCAL-TERMINAL-PUT URL, and hands them to ServiceTaskMqtt.MirrorPush. Both dispatchers pass a
 * null Channel, so publishRabbit and the RabbitMQ payload blocks send nothing. Problems are
 * reported by writing RES_MSG and STATUS into the trigger itself.
 */
package za.co.melsania.genesissystems.control;

import android.util.Log;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rabbitmq.client.Channel;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.TriggerHandler;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.CRDBalance;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DEBBalance;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DOCImports;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.GLGAccTxans;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.ORDPickSlipSerials;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillSuperReqAudit;
import za.co.melsania.genesissystems.model.POSTillSupervisorReq;
import za.co.melsania.genesissystems.model.POSVIPDocs;
import za.co.melsania.genesissystems.model.POSVoucher;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.TempSerials;

/**
 * Trigger handler for document tasks. Besides the four databases and the server connection it is
 * given, it reads static state on GENESIS: CurrentProfile, connection, the settings and parameter
 * maps, and the date formats. The RabbitMQ fields assigned in its constructor are not declared
 * here, so they are inherited from BaseTriggerHandler.
 */
public class DocumentTriggerHandler extends BaseTriggerHandler implements TriggerHandler {

    /**
     * A single shared Gson instance, used only to turn a JsonObject payload into JSON text for
     * publishing.
     */
    private static final Gson GSON = new Gson();

    /**
     * Hub database. Branch records and till supervisor requests and audits are read from it, and
     * it is passed to ReCreateSaleTxans.
     */
    private final hubDB myDB;
    /**
     * Document database. Headers, lines, sizes, serials, payments, imports, park-sale tables, pick
     * slips, vouchers, payouts, VIP docs and GL transactions are read through it, and pick-slip
     * and park-sale headers are written back through it.
     */
    private final documentDB DOCDB;
    /**
     * Account database, used for the debtor master and balance, debtor transactions, the creditor
     * balance and creditor payment transactions.
     */
    private final accountDB ACCDB;
    /**
     * Stock database, used to find a sale's stock transactions and passed to ReCreateSaleTxans.
     */
    private final stockDB STKDB;
    /**
     * Exchange that publishRabbit sends to, always with an empty routing key.
     */
    private final String exchangeName;
    /**
     * Server connection used by the handleLocal path for its upload and delete calls; the Mqtt
     * path never touches it.
     */
    private final ServerPOSConnection serverPOSConnection;

    /**
     * Stores the collaborators and loads the RabbitMQ settings from GENESIS.SYSTEM_SETTINGS by
     * their numeric keys, converting the two port settings to integers.
     */
    public DocumentTriggerHandler(hubDB myDB, documentDB DOCDB, accountDB ACCDB, stockDB STKDB,
                                  String exchangeName, ServerPOSConnection serverPOSConnection) {
        this.myDB = myDB;
        this.DOCDB = DOCDB;
        this.ACCDB = ACCDB;
        this.STKDB = STKDB;
        this.exchangeName = exchangeName;
        this.serverPOSConnection = serverPOSConnection;

        // The enable flag is true only when the setting equals Y, in any letter case.
        ENABLE_RABBIT = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 89).equalsIgnoreCase("Y");
        RABBIT_HOST = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 80);
        RABBIT_USERNAME = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 83);
        RABBIT_PWD = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 82);
        RABBIT_VHOST = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 84);
        RABBIT_AMQ_PORT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 85));
        RABBIT_PORTAL_PORT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 81));
        // Falls back to 5672, the standard AMQP port, when the port setting converts to zero or
        // less. The portal port gets no such default.
        if (RABBIT_AMQ_PORT <= 0) RABBIT_AMQ_PORT = 5672;
    }

    /**
     * True only for the exact, case-sensitive actions INSERT, UPLOAD and UPDATE. The VIPDOCS, GL,
     * POSVOUCHER, PAYOUT and CRDPMT handlers return true without doing anything for any other
     * action. The PARKSALES handlers use it to separate uploads from removals. TASK_ACTION must be
     * non-null.
     */
    private static boolean isApplicableAction(AppTrigger trigger) {
        String action = trigger.TASK_ACTION;
        return action.equals("INSERT") || action.equals("UPLOAD") || action.equals("UPDATE");
    }

    /**
     * Stamps a result onto the trigger: the given message, the current date and time in the
     * GENESIS formats, the user SYS and the given status. Names can mislead here, because
     * successes go through it too: the park-sale removal passes Done with status 9.
     */
    private static void markNotFound(AppTrigger trigger, Date now, String message, String status) {
        trigger.RES_MSG = message;
        trigger.RES_DATE = GENESIS.dateFormat.format(now);
        trigger.RES_TIME = GENESIS.timeFormat.format(now);
        trigger.RES_USER = "SYS";
        trigger.STATUS = status;
    }

    /**
     * Sends the payload as UTF-8 JSON to exchangeName with an empty routing key and no message
     * properties. A null channel makes it a no-op. Any publish exception is logged and swallowed,
     * so the calling handler carries on with its upload.
     */
    private void publishRabbit(Channel channel, JsonObject payload) {
        if (channel == null) return;
        try {
            channel.basicPublish(exchangeName, "", null,
                    GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "RabbitMQ Publish Error: " + e.getMessage());
        }
    }

    /**
     * Routes a trigger by TASK to the direct-upload handlers; ORDERS and ORDER share one handler.
     * An unknown TASK returns false. If a handler throws, the exception is logged and true is
     * returned, the same as a normal finish. The trigger then keeps whatever fields were written
     * before the failure.
     */
    @Override
    public boolean handleLocal(AppTrigger trigger) throws Exception
    {
        try {
            return switch (trigger.TASK) {
                case "ORDERS", "ORDER" -> handleOrders(trigger, null);
                case "INVOICE" -> handleInvoices(trigger, null);
                case "ORDPICK" -> handleOrderPicking(trigger, null);
                case "SALES" -> handleSales(trigger, null);
                case "VIPDOCS" -> handleVIPDOCS(trigger, null);
                case "GL" -> handleGL(trigger, null);
                case "POSVOUCHER" -> handlePOSVOUCHER(trigger, null);
                case "PAYOUT" -> handlePAYOUT(trigger, null);
                case "CRDPMT" -> handleCRDPMT(trigger, null);
                case "PARKSALES" -> handlePARKSALES(trigger, null);
                default -> false;
            };
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Exception in DocumentTriggerHandler", e);
            return true;
        }
    }

    /**
     * Server-side triggers need no work from this handler; it returns true without looking at the
     * trigger.
     */
    @Override
    public boolean handleServer(AppTrigger trigger) throws Exception {
        return true;
    }

    /**
     * Uses the same TASK routing as handleLocal, but sends each task to its Mqtt variant, which
     * queues the upload through ServiceTaskMqtt.MirrorPush instead of calling the server directly.
     * Unknown tasks return false, and exceptions are logged and return true.
     */
    public boolean handleLocalMqtt(AppTrigger trigger) throws Exception {
        // Channel is null here, so nothing is published to RabbitMQ; uploads go through MirrorPush.
        try {
            return switch (trigger.TASK) {
                case "ORDERS", "ORDER" -> handleOrdersMqtt(trigger, null);
                case "INVOICE" -> handleInvoicesMqtt(trigger, null);
                case "ORDPICK" -> handleOrderPickingMqtt(trigger, null);
                case "SALES" -> handleSalesMqtt(trigger, null);
                case "POSVOUCHER" -> handlePOSVOUCHERMqtt(trigger, null);
                case "PAYOUT" -> handlePAYOUTMqtt(trigger, null);
                case "CRDPMT" -> handleCRDPMTMqtt(trigger, null);
                case "GL" -> handleGLMqtt(trigger, null);
                case "VIPDOCS" -> handleVIPDOCSMqtt(trigger, null);
                case "PARKSALES" -> handlePARKSALESMqtt(trigger, null);
                default -> false;
            };
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Exception in DocumentTriggerHandler (Mqtt)", e);
            return true;
        }
    }

    /**
     * REMOVE and DELETE only publish a delete notice. UPLOAD, UPDATE and SALES go to uploadSales,
     * but that method acts only on UPLOAD and UPDATE, so SALES returns true without touching the
     * trigger. Any other action returns false.
     */
    private boolean handleSales(AppTrigger trigger, Channel channel) throws Exception {
        return switch (trigger.TASK_ACTION) {
            case "REMOVE", "DELETE" -> deletedSales(trigger, channel);
            case "UPLOAD", "UPDATE", "SALES" -> uploadSales(trigger, channel);
            default -> false;
        };
    }

    /**
     * Publishes task, action, TXTP and DOCNO as a notice for listeners. With the null channel both
     * dispatchers pass, it sends nothing and leaves the trigger unchanged, yet still returns true.
     */
    private boolean deletedSales(AppTrigger trigger, Channel channel) throws Exception {
        JsonObject payload = new JsonObject();
        payload.addProperty("task", trigger.TASK);
        payload.addProperty("action_type", trigger.TASK_ACTION);
        payload.addProperty("txtp", trigger.TXTP);
        payload.addProperty("docno", trigger.DOCNO);
        publishRabbit(channel, payload);
        return true;
    }

    /**
     * Collects the whole sale and sends it in one UpdateSales call: header, debtor master and
     * balance, sizes, lines, payments, serials, imports, supervisor requests and audits, and
     * debtor and stock transactions. The header and line lookups use the trigger's keys. The
     * supervisor and transaction lookups use the header's own CO, BRANCH, Account and AP.
     */
    private boolean uploadSales(AppTrigger trigger, Channel channel) throws Exception {
        if (trigger.TASK_ACTION.equals("UPLOAD") || trigger.TASK_ACTION.equals("UPDATE")) {
            DOCHeader sale = DOCDB.getDOCHeader_DOCNO(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
            // A missing header, or one whose DocNo is empty, counts as not found. DocNo must be
            // non-null, because isEmpty is called on it.
            if (sale != null && !sale.DocNo.isEmpty()) {
                Date now = new Date();
                DocumentUtil docUtil = new DocumentUtil();
                DEBMaster master = ACCDB.getDEBMaster(sale.CO, sale.BRANCH, sale.Account, sale.AP, "");
                DEBBalance balance = ACCDB.GenerateDEBBalance(sale.CO, sale.BRANCH, sale.Account, sale.AP);
                List<DOCSizes> docSizes = DOCDB.getDOCSizes(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<DOCDetails> docDetails = DOCDB.getDOCDetails(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<TempPayments> docPayments = DOCDB.getDOCPayments(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<TempSerials> docSerials = DOCDB.getDOCSerials(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<DOCImports> docImports = DOCDB.getDOCImports(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<POSTillSuperReqAudit> posTillSuperReqAudits = myDB.searchPOSTillSuperReqAudit(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo, "", 0, 0);
                List<POSTillSupervisorReq> posTillSupervisorReq = myDB.searchPOSTillSupervisorReq(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo, "", 0, 0);

                // Debtor transactions are searched under the document's own TXTP, adding POSPMC
                // for POSCSH and POSPCR for POSCSR; the match is case-insensitive. For example, a
                // POSCSR sale searches {POSCSR, POSPCR} for the same DOCNO on the sale's account,
                // and any other type searches its TXTP alone.
                List<DEBTxan> debTxans;
                if (trigger.TXTP.equalsIgnoreCase("POSCSH")) {
                    debTxans = ACCDB.searchDEBTxans_DOC(sale.CO, sale.Account, new String[]{trigger.TXTP, "POSPMC"}, trigger.DOCNO, "", 0, 0, 0, 0);
                } else if (trigger.TXTP.equalsIgnoreCase("POSCSR")) {
                    debTxans = ACCDB.searchDEBTxans_DOC(sale.CO, sale.Account, new String[]{trigger.TXTP, "POSPCR"}, trigger.DOCNO, "", 0, 0, 0, 0);
                } else {
                    debTxans = ACCDB.searchDEBTxans_DOC(sale.CO, sale.Account, new String[]{trigger.TXTP}, trigger.DOCNO, "", 0, 0, 0, 0);
                }

                // When no debtor transactions exist, the sale's transactions are rebuilt from the
                // header and lines and the same search runs again, so the upload carries the
                // rebuilt rows. If the rebuild still finds none, an empty list is sent.
                if (debTxans.isEmpty()) {
                    docUtil.ReCreateSaleTxans(myDB, DOCDB, STKDB, ACCDB, master, sale, docDetails);
                    if (trigger.TXTP.equalsIgnoreCase("POSCSH")) {
                        debTxans = ACCDB.searchDEBTxans_DOC(sale.CO, sale.Account, new String[]{trigger.TXTP, "POSPMC"}, trigger.DOCNO, "", 0, 0, 0, 0);
                    } else if (trigger.TXTP.equalsIgnoreCase("POSCSR")) {
                        debTxans = ACCDB.searchDEBTxans_DOC(sale.CO, sale.Account, new String[]{trigger.TXTP, "POSPCR"}, trigger.DOCNO, "", 0, 0, 0, 0);
                    } else {
                        debTxans = ACCDB.searchDEBTxans_DOC(sale.CO, sale.Account, new String[]{trigger.TXTP}, trigger.DOCNO, "", 0, 0, 0, 0);
                    }
                }

                // Stock transactions get the same rebuild-and-search-again step, except for POSPMC
                // and POSPMX documents. That exception is tested on the header's TXTP, not the
                // trigger's. When both lists start empty, ReCreateSaleTxans runs twice for the
                // same sale.
                List<STKTxan> stkTxans = STKDB.searchSTKTxan_Doc(sale.CO, sale.BRANCH, trigger.TXTP, trigger.DOCNO, "", 0, 0);
                if (stkTxans.isEmpty() && !sale.TXTP.equalsIgnoreCase("POSPMC") && !sale.TXTP.equalsIgnoreCase("POSPMX")) {
                    docUtil.ReCreateSaleTxans(myDB, DOCDB, STKDB, ACCDB, master, sale, docDetails);
                    stkTxans = STKDB.searchSTKTxan_Doc(sale.CO, sale.BRANCH, trigger.TXTP, trigger.DOCNO, "", 0, 0);
                }

                // The header is stamped with status 9 and the current server date and time before
                // it is serialised, so the server receives the stamped copy.
                sale.ServerStatus = "9";
                sale.ServerDate = GENESIS.dateFormat.format(now);
                sale.ServerTime = GENESIS.timeFormat.format(now);
                // A missing branch record makes the category T, and a missing debtor master makes
                // the BEES indicator N. Both values go to the server with the document.
                SysBranch branch = myDB.getSysBranch(sale.CO, sale.BRANCH);
                String branchCategory = branch != null ? branch.BranchCategory : "T";
                String masterBeesInd = master != null ? master.BEESInd : "N";

                // Reached only with a live channel. The payload mirrors the upload, with the
                // header and the balance each wrapped as a one-element array.
                if (channel != null) {
                    JsonObject payload = new JsonObject();
                    payload.addProperty("task", trigger.TASK);
                    payload.addProperty("action_type", trigger.TASK_ACTION);
                    payload.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(sale)));
                    payload.add("BALANCE", ObjectJsonUtils.toJsonArray(Collections.singletonList(balance)));
                    payload.add("DETAILS", ObjectJsonUtils.toJsonArray(docDetails));
                    payload.add("IMPORTS", ObjectJsonUtils.toJsonArray(docImports));
                    payload.add("SERIALS", ObjectJsonUtils.toJsonArray(docSerials));
                    payload.add("PAYMENTS", ObjectJsonUtils.toJsonArray(docPayments));
                    payload.add("DEBTXAN", ObjectJsonUtils.toJsonArray(debTxans));
                    payload.add("STKTXAN", ObjectJsonUtils.toJsonArray(stkTxans));
                    publishRabbit(channel, payload);
                }

                // The server reply is passed to updateTriggerResponse together with now, the same
                // instant used for the header stamp.
                updateTriggerResponse(trigger, serverPOSConnection.UpdateSales(
                        branchCategory, masterBeesInd, sale, docDetails, docPayments, docSizes, docSerials, docImports,
                        stkTxans, posTillSuperReqAudits, posTillSupervisorReq, debTxans, balance), now);
                // Runs only after the reply has been recorded on the trigger, and receives the
                // stamped header and the document database.
                finalizeHeaderStatus(sale, trigger, DOCDB);
            } else {
                // Unlike markNotFound, this sets only the message and status 2, leaving RES_DATE,
                // RES_TIME and RES_USER as they were.
                trigger.RES_MSG = "Document Not Found";
                trigger.STATUS = "2";
            }
        }
        return true;
    }

    /**
     * Every listed action, DELETE and REMOVE included, goes to uploadOrder, which reads the order
     * again and uploads it; orders have no separate delete call. Other actions return false.
     */
    private boolean handleOrders(AppTrigger trigger, Channel channel) throws Exception {
        return switch (trigger.TASK_ACTION) {
            case "UPLOAD", "UPDATE", "DELETE", "REMOVE" -> uploadOrder(trigger, channel);
            default -> false;
        };
    }

    /**
     * UPLOAD and UPDATE upload the invoice, while REMOVE and DELETE only publish a notice. Other
     * actions return false.
     */
    private boolean handleInvoices(AppTrigger trigger, Channel channel) throws Exception {
        return switch (trigger.TASK_ACTION) {
            case "UPLOAD", "UPDATE" -> uploadInvoice(trigger, channel);
            case "REMOVE", "DELETE" -> deletedInvoice(trigger, channel);
            default -> false;
        };
    }

    /**
     * Uploads an invoice with the same header and related rows as a sale, except that there is no
     * debtor balance, no debtor or stock transactions and no rebuild step. The branch category and
     * BEES indicator get the same defaults as for sales.
     */
    private boolean uploadInvoice(AppTrigger trigger, Channel channel) throws Exception {
        if (trigger.TASK_ACTION.equals("UPLOAD") || trigger.TASK_ACTION.equals("UPDATE")) {
            DOCHeader invoice = DOCDB.getDOCHeader_DOCNO(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
            if (invoice != null && !invoice.DocNo.isEmpty()) {
                Date now = new Date();
                DEBMaster master = ACCDB.getDEBMaster(invoice.CO, invoice.BRANCH, invoice.Account, invoice.AP, "");
                SysBranch branch = myDB.getSysBranch(invoice.CO, invoice.BRANCH);
                String branchCategory = branch != null ? branch.BranchCategory : "T";
                String beesInd = master != null ? master.BEESInd : "N";

                List<DOCSizes> docSizes = DOCDB.getDOCSizes(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<DOCDetails> docDetails = DOCDB.getDOCDetails(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<TempPayments> docPayments = DOCDB.getDOCPayments(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<TempSerials> docSerials = DOCDB.getDOCSerials(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<DOCImports> docImports = DOCDB.getDOCImports(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<POSTillSuperReqAudit> posTillSuperReqAudits = myDB.searchPOSTillSuperReqAudit(invoice.CO, invoice.BRANCH, invoice.TXTP, invoice.DocNo, "", 0, 0);
                List<POSTillSupervisorReq> posTillSupervisorReq = myDB.searchPOSTillSupervisorReq(invoice.CO, invoice.BRANCH, invoice.TXTP, invoice.DocNo, "", 0, 0);

                // Stamped with status 9, like a sale, before it goes to UpdateInvoice.
                invoice.ServerStatus = "9";
                invoice.ServerDate = GENESIS.dateFormat.format(now);
                invoice.ServerTime = GENESIS.timeFormat.format(now);

                if (channel != null) {
                    JsonObject payload = new JsonObject();
                    payload.addProperty("task", trigger.TASK);
                    payload.addProperty("action_type", trigger.TASK_ACTION);
                    payload.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(invoice)));
                    payload.add("DETAILS", ObjectJsonUtils.toJsonArray(docDetails));
                    payload.add("IMPORTS", ObjectJsonUtils.toJsonArray(docImports));
                    payload.add("SERIALS", ObjectJsonUtils.toJsonArray(docSerials));
                    payload.add("PAYMENTS", ObjectJsonUtils.toJsonArray(docPayments));
                    publishRabbit(channel, payload);
                }

                updateTriggerResponse(trigger, serverPOSConnection.UpdateInvoice(
                        branchCategory, beesInd, invoice, docDetails, docPayments, docSizes, docSerials, docImports,
                        posTillSuperReqAudits, posTillSupervisorReq), now);
                // Called after the reply is stored on the trigger, with the stamped invoice.
                finalizeHeaderStatus(invoice, trigger, DOCDB);
            } else {
                // Not found sets only the message and status 2.
                trigger.RES_MSG = "Document Not Found";
                trigger.STATUS = "2";
            }
        }
        return true;
    }

    /**
     * Sends the same notice as deletedSales. Invoices have no server delete call, so with a null
     * channel the trigger stays as it was.
     */
    private boolean deletedInvoice(AppTrigger trigger, Channel channel) throws Exception {
        JsonObject payload = new JsonObject();
        payload.addProperty("task", trigger.TASK);
        payload.addProperty("action_type", trigger.TASK_ACTION);
        payload.addProperty("txtp", trigger.TXTP);
        payload.addProperty("docno", trigger.DOCNO);
        publishRabbit(channel, payload);
        return true;
    }

    /**
     * Reads an order from the order tables (the getORD calls) rather than the document tables, and
     * sends no payments. DELETE and REMOVE also end up here and are uploaded like an update.
     */
    private boolean uploadOrder(AppTrigger trigger, Channel channel) throws Exception {
        DOCHeader order = DOCDB.getORDHeader_DOCNO(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
        if (order != null && !order.DocNo.isEmpty()) {
            Date now = new Date();
            List<DOCSizes> docSizes = DOCDB.getORDSizes(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
            List<DOCDetails> docDetails = DOCDB.getORDDetails(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
            List<TempSerials> docSerials = DOCDB.getORDSerials(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
            List<DOCImports> docImports = DOCDB.getORDImports(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
            List<POSTillSuperReqAudit> posTillSuperReqAudits = myDB.searchPOSTillSuperReqAudit(order.CO, order.BRANCH, order.TXTP, order.DocNo, "", 0, 0);
            List<POSTillSupervisorReq> posTillSupervisorReq = myDB.searchPOSTillSupervisorReq(order.CO, order.BRANCH, order.TXTP, order.DocNo, "", 0, 0);

            // Orders are stamped with status Y, not the 9 that sales and invoices get.
            order.ServerStatus = "Y";
            order.ServerDate = GENESIS.dateFormat.format(now);
            order.ServerTime = GENESIS.timeFormat.format(now);

            DEBMaster master = ACCDB.getDEBMaster(order.CO, order.BRANCH, order.Account, order.AP, "");
            SysBranch branch = myDB.getSysBranch(order.CO, order.BRANCH);
            String branchCategory = branch != null ? branch.BranchCategory : "T";
            String masterBeesInd = master != null ? master.BEESInd : "N";
            // An order whose DocOrigin is B2B_APP, in any letter case, is sent with BEES indicator
            // Y even when its debtor master says otherwise or is missing. For example, master
            // BEESInd N with DocOrigin b2b_app gives Y, while no master with DocOrigin POS stays
            // N. DocOrigin must be non-null.
            if (!masterBeesInd.equalsIgnoreCase("Y") && order.DocOrigin.equalsIgnoreCase("B2B_APP")) {
                masterBeesInd = "Y";
            }

            if (channel != null) {
                JsonObject payload = new JsonObject();
                payload.addProperty("task", trigger.TASK);
                payload.addProperty("action_type", trigger.TASK_ACTION);
                payload.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(order)));
                payload.add("DETAILS", ObjectJsonUtils.toJsonArray(docDetails));
                payload.add("IMPORTS", ObjectJsonUtils.toJsonArray(docImports));
                payload.add("SERIALS", ObjectJsonUtils.toJsonArray(docSerials));
                publishRabbit(channel, payload);
            }

            // The leading true is passed to UpdateOrders on every call from this path.
            updateTriggerResponse(trigger, serverPOSConnection.UpdateOrders(true, branchCategory, masterBeesInd, order,
                    docDetails, docSizes, docSerials, docImports, posTillSuperReqAudits, posTillSupervisorReq), now);
            finalizeHeaderStatus(order, trigger, DOCDB);
        } else {
            trigger.RES_MSG = "Document Not Found";
            trigger.STATUS = "2";
        }
        return true;
    }

    /**
     * UPLOAD and UPDATE send the pick slip, and DELETE and REMOVE ask the server to delete it.
     * Other actions return false.
     */
    private boolean handleOrderPicking(AppTrigger trigger, Channel channel) throws Exception {
        return switch (trigger.TASK_ACTION) {
            case "UPLOAD", "UPDATE" -> uploadOrderPicking(trigger, channel);
            case "DELETE", "REMOVE" -> deleteOrderPicking(trigger, channel);
            default -> false;
        };
    }

    private boolean uploadOrderPicking(AppTrigger trigger, Channel channel) throws Exception {
        // Pick slips are keyed by CO, BRANCH and the trigger's DOCNO converted to an integer.
        // Unlike the document handlers, a null DocNo on the header also counts as not found.
        ORDPickSlipHdr order = DOCDB.getORDPickSlipHdr(trigger.CO, trigger.BRANCH, Utils.String2Int(trigger.DOCNO));
        if (order != null && order.DocNo != null && !order.DocNo.isEmpty()) {
            List<ORDPickSlipDet> ordPickSlipDets = DOCDB.getORDPickSlipDets(trigger.CO, trigger.BRANCH, Utils.String2Int(trigger.DOCNO));
            List<ORDPickSlipSerials> orderPickSlipSerials = DOCDB.getORDPickSlipSerials(trigger.CO, trigger.BRANCH, Utils.String2Int(trigger.DOCNO));
            updateTriggerResponse(trigger,
                    serverPOSConnection.UpdateOrderPicking(order, ordPickSlipDets, orderPickSlipSerials), new Date());
            // The local header is written back only after the server reply has been stored on the
            // trigger.
            DOCDB.updateORDPickSlipHdr(order, false);
        } else {
            trigger.RES_MSG = "Document Not Found";
            trigger.STATUS = "2";
        }
        return true;
    }

    /**
     * Publishes a notice, then asks the server to delete the pick slip by the raw DOCNO string and
     * records the reply on the trigger. The local pick slip is left in place.
     */
    private boolean deleteOrderPicking(AppTrigger trigger, Channel channel) throws Exception {
        JsonObject payload = new JsonObject();
        payload.addProperty("task", trigger.TASK);
        payload.addProperty("action_type", trigger.TASK_ACTION);
        payload.addProperty("txtp", trigger.TXTP);
        payload.addProperty("docno", trigger.DOCNO);
        publishRabbit(channel, payload);

        updateTriggerResponse(trigger,
                serverPOSConnection.DeleteOrderPicking(trigger.CO, trigger.BRANCH, trigger.DOCNO), new Date());
        return true;
    }

    /**
     * Looks up VIP documents by CO, the STOCKCODE field read as an integer, TXTP and DOCNO. It
     * then sends them through GENESIS.connection under the current profile's company and branch
     * rather than the trigger's. An empty list is still sent; there is no not-found case.
     */
    private boolean handleVIPDOCS(AppTrigger trigger, Channel channel) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        List<POSVIPDocs> vipDocs = DOCDB.getPOSVIPDocs(trigger.CO, Utils.String2Int(trigger.STOCKCODE), trigger.TXTP, trigger.DOCNO);
        updateTriggerResponse(trigger, GENESIS.connection.UpdatePOSDocs(
                GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, vipDocs), new Date());
        return true;
    }

    /**
     * Posts the GL transactions of one batch through GENESIS.connection. The batch is identified
     * by PARAM_1 as an integer, and that same number is used for both the lookup and the post.
     */
    private boolean handleGL(AppTrigger trigger, Channel channel) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        List<GLGAccTxans> glgAccTxans = DOCDB.getGLGAccTxans(trigger.CO, trigger.BRANCH, Utils.String2Int(trigger.PARAM_1));
        updateTriggerResponse(trigger,
                GENESIS.connection.PostGL(trigger.CO, trigger.BRANCH, Utils.String2Int(trigger.PARAM_1), glgAccTxans),
                new Date());
        return true;
    }

    /**
     * A missing voucher is reported with status 2. Otherwise UpdatePOSVoucher, which also receives
     * the document database, is called and its reply is stored on the trigger.
     */
    private boolean handlePOSVOUCHER(AppTrigger trigger, Channel channel) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date now = new Date();
        POSVoucher posVoucher = DOCDB.getPOSVoucher(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
        if (posVoucher != null) {
            updateTriggerResponse(trigger, serverPOSConnection.UpdatePOSVoucher(
                    GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, posVoucher, DOCDB), now);
        } else {
            markNotFound(trigger, now, "That voucher could not be found.", "2");
        }
        return true;
    }

    /**
     * The payout is looked up under the current profile's company and branch, but uploaded under
     * the trigger's. A missing payout gets the message Unknown with status 9, the same status that
     * the park-sale removal uses for Done.
     */
    private boolean handlePAYOUT(AppTrigger trigger, Channel channel) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date now = new Date();
        POSPayout posPayout = DOCDB.getPOSPayouts(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                trigger.TXTP, trigger.DOCNO);
        if (posPayout != null) {
            updateTriggerResponse(trigger, serverPOSConnection.UpdatePOSPayout(trigger.CO, trigger.BRANCH, posPayout), now);
        } else {
            markNotFound(trigger, now, "Unknown", "9");
        }
        return true;
    }

    /**
     * A DOCNO that converts to 0 counts as not found. Otherwise the creditor balance for
     * trigger.ACCOUNT is worked out as of the period that GENESIS.APFormat gives for today, read
     * as an integer. It is sent with the payment transactions numbered docNo.
     */
    private boolean handleCRDPMT(AppTrigger trigger, Channel channel) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date now = new Date();
        int docNo = Utils.String2Int(trigger.DOCNO);
        if (docNo != 0) {
            CRDBalance byrBalance = ACCDB.GenerateCRDBalance(trigger.CO, trigger.BRANCH, trigger.ACCOUNT,
                    Utils.String2Int(GENESIS.APFormat.format(now)));
            List<CRDTxan> paymentTxans = ACCDB.searchCRDTxans_Payments(trigger.CO, trigger.BRANCH, docNo, "", 0, 0);
            updateTriggerResponse(trigger, serverPOSConnection.UpdateCRDPayment(paymentTxans, byrBalance), now);
        } else {
            markNotFound(trigger, now, "Document Not Found", "2");
        }
        return true;
    }

    /**
     * Handles park sales. INSERT, UPLOAD and UPDATE read the parked header again under the current
     * profile and upload it. REMOVE and DELETE wipe the parked document locally and tell the
     * server. Any other action returns true untouched.
     */
    private boolean handlePARKSALES(AppTrigger trigger, Channel channel) throws Exception {
        if (isApplicableAction(trigger)) {
            DOCHeader sale = DOCDB.getParkDOCHeader_DOCNO(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                    trigger.TXTP, trigger.DOCNO);
            if (sale != null && !sale.DocNo.isEmpty()) {
                List<DOCDetails> docDetails = DOCDB.getParkDOCDetails(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo);
                // A parked header with no lines is not uploaded. Instead it is reset to server
                // status N with a blank date and time and saved, so it no longer carries an upload
                // stamp.
                if (!docDetails.isEmpty()) {
                    Date now = new Date();
                    List<TempSerials> docSerials = DOCDB.getParkDOCSerials(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo);
                    List<POSTillSuperReqAudit> posTillSuperReqAudits = myDB.searchPOSTillSuperReqAudit(
                            sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo, "", 0, 0);
                    List<POSTillSupervisorReq> posTillSupervisorReq = myDB.searchPOSTillSupervisorReq(
                            sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo, "", 0, 0);

                    // The copy of the header that is sent is stamped with status Y.
                    sale.ServerStatus = "Y";
                    sale.ServerDate = GENESIS.dateFormat.format(now);
                    sale.ServerTime = GENESIS.timeFormat.format(now);

                    updateTriggerResponse(trigger, serverPOSConnection.UpdateParkSales(
                            sale, docDetails, docSerials, posTillSuperReqAudits, posTillSupervisorReq), now);
                } else {
                    trigger.RES_MSG = "Empty Document";
                    trigger.STATUS = "2";
                    sale.ServerStatus = "N";
                    sale.ServerDate = "";
                    sale.ServerTime = "";
                    DOCDB.updateParkDOCHeader(sale, false);
                }
            } else {
                markNotFound(trigger, new Date(), "Document Not Found", "2");
            }
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            Date now = new Date();
            // Header, lines, serials and sizes are cleared locally before the server is told. If
            // the server call then throws, the local rows are already gone.
            DOCDB.clearParkDOCHeader(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.TXTP, trigger.DOCNO);
            DOCDB.clearParkDOCDetails(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.TXTP, trigger.DOCNO);
            DOCDB.clearParkDOCSerials(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.TXTP, trigger.DOCNO);
            DOCDB.clearParkDOCSizes(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.TXTP, trigger.DOCNO);
            // Posts a PARKSALE/REMOVE server trigger with TXTP and DOCNO as its first two
            // parameters. Its result is not recorded; the trigger is stamped Done with status 9
            // straight after.
            GENESIS.connection.UpdatePostServerTrigger(false, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                    "PARKSALE", "REMOVE", "Remove Park Sale", "", trigger.TXTP, trigger.DOCNO, "", "", "");
            markNotFound(trigger, now, "Done", "9");
        }
        return true;
    }

    /**
     * Uses the same action routing as handleSales. Deletes share deletedSales, uploads go to the
     * Mqtt builder, and SALES again ends without changes.
     */
    private boolean handleSalesMqtt(AppTrigger trigger, Channel channel) throws Exception {
        return switch (trigger.TASK_ACTION) {
            case "REMOVE", "DELETE" -> deletedSales(trigger, channel);
            case "UPLOAD", "UPDATE", "SALES" -> uploadSalesMqtt(trigger, channel);
            default -> false;
        };
    }

    /**
     * Gathers the same data as uploadSales, including the rebuild of missing debtor and stock
     * transactions, but queues a SAVE_SALES request through MirrorPush instead of calling the
     * server. Unlike uploadSales, the header is not stamped with a server status, and neither
     * updateTriggerResponse nor finalizeHeaderStatus is called.
     */
    private boolean uploadSalesMqtt(AppTrigger trigger, Channel channel) throws Exception {
        if (trigger.TASK_ACTION.equals("UPLOAD") || trigger.TASK_ACTION.equals("UPDATE")) {
            DOCHeader sale = DOCDB.getDOCHeader_DOCNO(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
            if (sale != null && !sale.DocNo.isEmpty()) {
                DocumentUtil docUtil = new DocumentUtil();
                DEBMaster master = ACCDB.getDEBMaster(sale.CO, sale.BRANCH, sale.Account, sale.AP, "");
                DEBBalance balance = ACCDB.GenerateDEBBalance(sale.CO, sale.BRANCH, sale.Account, sale.AP);
                List<DOCSizes> docSizes = DOCDB.getDOCSizes(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<DOCDetails> docDetails = DOCDB.getDOCDetails(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<TempPayments> docPayments = DOCDB.getDOCPayments(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<TempSerials> docSerials = DOCDB.getDOCSerials(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<DOCImports> docImports = DOCDB.getDOCImports(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<POSTillSuperReqAudit> posTillSuperReqAudits = myDB.searchPOSTillSuperReqAudit(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo, "", 0, 0);
                List<POSTillSupervisorReq> posTillSupervisorReq = myDB.searchPOSTillSupervisorReq(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo, "", 0, 0);

                List<DEBTxan> debTxans;
                if (trigger.TXTP.equalsIgnoreCase("POSCSH")) {
                    debTxans = ACCDB.searchDEBTxans_DOC(sale.CO, sale.Account, new String[]{trigger.TXTP, "POSPMC"}, trigger.DOCNO, "", 0, 0, 0, 0);
                } else if (trigger.TXTP.equalsIgnoreCase("POSCSR")) {
                    debTxans = ACCDB.searchDEBTxans_DOC(sale.CO, sale.Account, new String[]{trigger.TXTP, "POSPCR"}, trigger.DOCNO, "", 0, 0, 0, 0);
                } else {
                    debTxans = ACCDB.searchDEBTxans_DOC(sale.CO, sale.Account, new String[]{trigger.TXTP}, trigger.DOCNO, "", 0, 0, 0, 0);
                }

                // Same rebuild step as uploadSales: an empty result triggers ReCreateSaleTxans and
                // a second search with the same set of TXTP values.
                if (debTxans.isEmpty()) {
                    docUtil.ReCreateSaleTxans(myDB, DOCDB, STKDB, ACCDB, master, sale, docDetails);
                    if (trigger.TXTP.equalsIgnoreCase("POSCSH")) {
                        debTxans = ACCDB.searchDEBTxans_DOC(sale.CO, sale.Account, new String[]{trigger.TXTP, "POSPMC"}, trigger.DOCNO, "", 0, 0, 0, 0);
                    } else if (trigger.TXTP.equalsIgnoreCase("POSCSR")) {
                        debTxans = ACCDB.searchDEBTxans_DOC(sale.CO, sale.Account, new String[]{trigger.TXTP, "POSPCR"}, trigger.DOCNO, "", 0, 0, 0, 0);
                    } else {
                        debTxans = ACCDB.searchDEBTxans_DOC(sale.CO, sale.Account, new String[]{trigger.TXTP}, trigger.DOCNO, "", 0, 0, 0, 0);
                    }
                }

                List<STKTxan> stkTxans = STKDB.searchSTKTxan_Doc(sale.CO, sale.BRANCH, trigger.TXTP, trigger.DOCNO, "", 0, 0);
                // Same POSPMC and POSPMX exclusion, tested on the header's TXTP.
                if (stkTxans.isEmpty() && !sale.TXTP.equalsIgnoreCase("POSPMC") && !sale.TXTP.equalsIgnoreCase("POSPMX")) {
                    docUtil.ReCreateSaleTxans(myDB, DOCDB, STKDB, ACCDB, master, sale, docDetails);
                    stkTxans = STKDB.searchSTKTxan_Doc(sale.CO, sale.BRANCH, trigger.TXTP, trigger.DOCNO, "", 0, 0);
                }

                SysBranch branch = myDB.getSysBranch(sale.CO, sale.BRANCH);
                String branchCategory = branch != null ? branch.BranchCategory : "T";
                String masterBeesInd = master != null ? master.BEESInd : "N";

                if (channel != null) {
                    JsonObject payload = new JsonObject();
                    payload.addProperty("task", trigger.TASK);
                    payload.addProperty("action_type", trigger.TASK_ACTION);
                    payload.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(sale)));
                    payload.add("BALANCE", ObjectJsonUtils.toJsonArray(Collections.singletonList(balance)));
                    payload.add("DETAILS", ObjectJsonUtils.toJsonArray(docDetails));
                    payload.add("IMPORTS", ObjectJsonUtils.toJsonArray(docImports));
                    payload.add("SERIALS", ObjectJsonUtils.toJsonArray(docSerials));
                    payload.add("PAYMENTS", ObjectJsonUtils.toJsonArray(docPayments));
                    payload.add("DEBTXAN", ObjectJsonUtils.toJsonArray(debTxans));
                    payload.add("STKTXAN", ObjectJsonUtils.toJsonArray(stkTxans));
                    publishRabbit(channel, payload);
                }

                // The URL is the server base plus the V2 local-terminal sales path. Company and
                // branch come from the header. The multimap returned by AddGlobalParams replaces
                // the local one and is the one sent.
                String updateURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_SALES";
                ListMultimap<String, String> urlParameters = ArrayListMultimap.create();
                urlParameters.put("co", sale.CO);
                urlParameters.put("branch", sale.BRANCH);
                urlParameters = GENESIS.connection.AddGlobalParams(urlParameters, false);

                // The body starts from the connection's main post object, and the header is placed
                // under master.
                JSONObject payload = GENESIS.connection.getMainPostObject();
                payload.put("master", ObjectJsonUtils.getJSON(sale));

                // activate_bees and activate_inter_company are read by number from the system and
                // company parameter maps on each upload. beesind and branch_category carry the
                // defaults worked out above.
                JSONObject master_parameters = new JSONObject();
                master_parameters.put("activate_bees", Utils.Number_Map_String(GENESIS.SYS_Param, 198));
                master_parameters.put("beesind", masterBeesInd);
                master_parameters.put("branch_category", branchCategory);
                master_parameters.put("activate_inter_company", Utils.Number_Map_String(GENESIS.CO_Param, 44));
                payload.put("master_parameters", master_parameters);

                payload.put("master_balance", ObjectJsonUtils.getJSON(balance));

                // Lines are serialised with getJSON_DB, while every other list uses getJSON. Empty
                // lists still become empty arrays, so the body always contains every key.
                JSONArray lines = new JSONArray();
                for (DOCDetails obj : docDetails) lines.put(ObjectJsonUtils.getJSON_DB(obj));
                payload.put("lines", lines);

                JSONArray serials = new JSONArray();
                for (TempSerials obj : docSerials) serials.put(ObjectJsonUtils.getJSON(obj));
                payload.put("serials", serials);

                JSONArray sizes = new JSONArray();
                for (DOCSizes obj : docSizes) sizes.put(ObjectJsonUtils.getJSON(obj));
                payload.put("sizes", sizes);

                JSONArray payments = new JSONArray();
                for (TempPayments obj : docPayments) payments.put(ObjectJsonUtils.getJSON(obj));
                payload.put("payments", payments);

                JSONArray imports = new JSONArray();
                for (DOCImports obj : docImports) imports.put(ObjectJsonUtils.getJSON(obj));
                payload.put("imports", imports);

                JSONArray stktxans = new JSONArray();
                for (STKTxan obj : stkTxans) stktxans.put(ObjectJsonUtils.getJSON(obj));
                payload.put("stktxans", stktxans);

                JSONArray debtxans = new JSONArray();
                for (DEBTxan obj : debTxans) debtxans.put(ObjectJsonUtils.getJSON(obj));
                payload.put("debtxans", debtxans);

                JSONArray supervisor_request = new JSONArray();
                for (POSTillSupervisorReq obj : posTillSupervisorReq) supervisor_request.put(ObjectJsonUtils.getJSON(obj));
                payload.put("supervisor_request", supervisor_request);

                JSONArray supervisor_audits = new JSONArray();
                for (POSTillSuperReqAudit obj : posTillSuperReqAudits) supervisor_audits.put(ObjectJsonUtils.getJSON(obj));
                payload.put("supervisor_audits", supervisor_audits);

                // Hands over the trigger, URL, parameters and serialised body. On success this
                // method writes nothing to the trigger itself.
                ServiceTaskMqtt.MirrorPush(trigger, updateURL, urlParameters, payload.toString());
            } else {
                // Not found sets only the message and status 2.
                trigger.RES_MSG = "Document Not Found";
                trigger.STATUS = "2";
            }
        }
        return true;
    }

    /**
     * Invoice routing for the queued path; deletes reuse deletedInvoice.
     */
    private boolean handleInvoicesMqtt(AppTrigger trigger, Channel channel) throws Exception {
        return switch (trigger.TASK_ACTION) {
            case "UPLOAD", "UPDATE" -> uploadInvoiceMqtt(trigger, channel);
            case "REMOVE", "DELETE" -> deletedInvoice(trigger, channel);
            default -> false;
        };
    }

    /**
     * Queues an invoice upload to UPDATE_INVOICE. The body has the same shape as for sales, minus
     * master_balance, stock transactions and debtor transactions. The header is sent unstamped.
     */
    private boolean uploadInvoiceMqtt(AppTrigger trigger, Channel channel) throws Exception {
        if (trigger.TASK_ACTION.equals("UPLOAD") || trigger.TASK_ACTION.equals("UPDATE")) {
            DOCHeader invoice = DOCDB.getDOCHeader_DOCNO(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
            if (invoice != null && !invoice.DocNo.isEmpty()) {
                DEBMaster master = ACCDB.getDEBMaster(invoice.CO, invoice.BRANCH, invoice.Account, invoice.AP, "");
                SysBranch branch = myDB.getSysBranch(invoice.CO, invoice.BRANCH);
                String branchCategory = branch != null ? branch.BranchCategory : "T";
                String beesInd = master != null ? master.BEESInd : "N";

                List<DOCSizes> docSizes = DOCDB.getDOCSizes(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<DOCDetails> docDetails = DOCDB.getDOCDetails(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<TempPayments> docPayments = DOCDB.getDOCPayments(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<TempSerials> docSerials = DOCDB.getDOCSerials(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<DOCImports> docImports = DOCDB.getDOCImports(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
                List<POSTillSuperReqAudit> posTillSuperReqAudits = myDB.searchPOSTillSuperReqAudit(invoice.CO, invoice.BRANCH, invoice.TXTP, invoice.DocNo, "", 0, 0);
                List<POSTillSupervisorReq> posTillSupervisorReq = myDB.searchPOSTillSupervisorReq(invoice.CO, invoice.BRANCH, invoice.TXTP, invoice.DocNo, "", 0, 0);

                if (channel != null) {
                    JsonObject payload = new JsonObject();
                    payload.addProperty("task", trigger.TASK);
                    payload.addProperty("action_type", trigger.TASK_ACTION);
                    payload.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(invoice)));
                    payload.add("DETAILS", ObjectJsonUtils.toJsonArray(docDetails));
                    payload.add("IMPORTS", ObjectJsonUtils.toJsonArray(docImports));
                    payload.add("SERIALS", ObjectJsonUtils.toJsonArray(docSerials));
                    payload.add("PAYMENTS", ObjectJsonUtils.toJsonArray(docPayments));
                    publishRabbit(channel, payload);
                }

                String updateURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/UPDATE_INVOICE";
                ListMultimap<String, String> urlParameters = ArrayListMultimap.create();
                urlParameters.put("co", invoice.CO);
                urlParameters.put("branch", invoice.BRANCH);
                urlParameters = GENESIS.connection.AddGlobalParams(urlParameters, false);

                JSONObject payload = GENESIS.connection.getMainPostObject();
                payload.put("master", ObjectJsonUtils.getJSON(invoice));

                JSONObject master_parameters = new JSONObject();
                master_parameters.put("activate_bees", Utils.Number_Map_String(GENESIS.SYS_Param, 198));
                master_parameters.put("beesind", beesInd);
                master_parameters.put("branch_category", branchCategory);
                master_parameters.put("activate_inter_company", Utils.Number_Map_String(GENESIS.CO_Param, 44));
                payload.put("master_parameters", master_parameters);

                // As for sales, lines use getJSON_DB and the other lists use getJSON.
                JSONArray lines = new JSONArray();
                for (DOCDetails obj : docDetails) lines.put(ObjectJsonUtils.getJSON_DB(obj));
                payload.put("lines", lines);

                JSONArray serials = new JSONArray();
                for (TempSerials obj : docSerials) serials.put(ObjectJsonUtils.getJSON(obj));
                payload.put("serials", serials);

                JSONArray sizes = new JSONArray();
                for (DOCSizes obj : docSizes) sizes.put(ObjectJsonUtils.getJSON(obj));
                payload.put("sizes", sizes);

                JSONArray payments = new JSONArray();
                for (TempPayments obj : docPayments) payments.put(ObjectJsonUtils.getJSON(obj));
                payload.put("payments", payments);

                JSONArray imports = new JSONArray();
                for (DOCImports obj : docImports) imports.put(ObjectJsonUtils.getJSON(obj));
                payload.put("imports", imports);

                JSONArray supervisor_request = new JSONArray();
                for (POSTillSupervisorReq obj : posTillSupervisorReq) supervisor_request.put(ObjectJsonUtils.getJSON(obj));
                payload.put("supervisor_request", supervisor_request);

                JSONArray supervisor_audits = new JSONArray();
                for (POSTillSuperReqAudit obj : posTillSuperReqAudits) supervisor_audits.put(ObjectJsonUtils.getJSON(obj));
                payload.put("supervisor_audits", supervisor_audits);

                ServiceTaskMqtt.MirrorPush(trigger, updateURL, urlParameters, payload.toString());
            } else {
                trigger.RES_MSG = "Document Not Found";
                trigger.STATUS = "2";
            }
        }
        return true;
    }

    /**
     * Every listed action uploads the order, as in handleOrders; other actions return false.
     */
    private boolean handleOrdersMqtt(AppTrigger trigger, Channel channel) throws Exception {
        return switch (trigger.TASK_ACTION) {
            case "UPLOAD", "UPDATE", "DELETE", "REMOVE" -> uploadOrderMqtt(trigger, channel);
            default -> false;
        };
    }

    /**
     * Queues an order upload to SAVE_ORDERS with the order tables' lines, serials, sizes and
     * imports plus the supervisor rows. There are no payments, and the header is sent unstamped.
     */
    private boolean uploadOrderMqtt(AppTrigger trigger, Channel channel) throws Exception {
        DOCHeader order = DOCDB.getORDHeader_DOCNO(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
        if (order != null && !order.DocNo.isEmpty()) {
            List<DOCSizes> docSizes = DOCDB.getORDSizes(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
            List<DOCDetails> docDetails = DOCDB.getORDDetails(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
            List<TempSerials> docSerials = DOCDB.getORDSerials(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
            List<DOCImports> docImports = DOCDB.getORDImports(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
            List<POSTillSuperReqAudit> posTillSuperReqAudits = myDB.searchPOSTillSuperReqAudit(order.CO, order.BRANCH, order.TXTP, order.DocNo, "", 0, 0);
            List<POSTillSupervisorReq> posTillSupervisorReq = myDB.searchPOSTillSupervisorReq(order.CO, order.BRANCH, order.TXTP, order.DocNo, "", 0, 0);

            DEBMaster master = ACCDB.getDEBMaster(order.CO, order.BRANCH, order.Account, order.AP, "");
            SysBranch branch = myDB.getSysBranch(order.CO, order.BRANCH);
            String branchCategory = branch != null ? branch.BranchCategory : "T";
            String masterBeesInd = master != null ? master.BEESInd : "N";
            // Same B2B_APP override as uploadOrder.
            if (!masterBeesInd.equalsIgnoreCase("Y") && order.DocOrigin.equalsIgnoreCase("B2B_APP")) {
                masterBeesInd = "Y";
            }

            if (channel != null) {
                JsonObject payload = new JsonObject();
                payload.addProperty("task", trigger.TASK);
                payload.addProperty("action_type", trigger.TASK_ACTION);
                payload.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(order)));
                payload.add("DETAILS", ObjectJsonUtils.toJsonArray(docDetails));
                payload.add("IMPORTS", ObjectJsonUtils.toJsonArray(docImports));
                payload.add("SERIALS", ObjectJsonUtils.toJsonArray(docSerials));
                publishRabbit(channel, payload);
            }

            String updateURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_ORDERS";
            ListMultimap<String, String> urlParameters = ArrayListMultimap.create();
            urlParameters.put("co", order.CO);
            urlParameters.put("branch", order.BRANCH);
            urlParameters = GENESIS.connection.AddGlobalParams(urlParameters, false);

            JSONObject payload = GENESIS.connection.getMainPostObject();
            payload.put("master", ObjectJsonUtils.getJSON(order));

            JSONObject master_parameters = new JSONObject();
            // When the indicator is Y, activate_bees is forced to Y instead of taking the system
            // parameter, so a B2B_APP order always arrives with both flags set. For example,
            // system parameter N with DocOrigin B2B_APP sends Y and Y. A POS order whose master
            // has N sends the system parameter and N.
            if (masterBeesInd.equalsIgnoreCase("Y")) {
                master_parameters.put("activate_bees", "Y");
                master_parameters.put("beesind", "Y");
            } else {
                master_parameters.put("activate_bees", Utils.Number_Map_String(GENESIS.SYS_Param, 198));
                master_parameters.put("beesind", masterBeesInd);
            }
            master_parameters.put("branch_category", branchCategory);
            master_parameters.put("activate_inter_company", Utils.Number_Map_String(GENESIS.CO_Param, 44));
            payload.put("master_parameters", master_parameters);

            JSONArray lines = new JSONArray();
            for (DOCDetails obj : docDetails) lines.put(ObjectJsonUtils.getJSON_DB(obj));
            payload.put("lines", lines);

            JSONArray serials = new JSONArray();
            for (TempSerials obj : docSerials) serials.put(ObjectJsonUtils.getJSON(obj));
            payload.put("serials", serials);

            JSONArray sizes = new JSONArray();
            for (DOCSizes obj : docSizes) sizes.put(ObjectJsonUtils.getJSON(obj));
            payload.put("sizes", sizes);

            JSONArray imports = new JSONArray();
            for (DOCImports obj : docImports) imports.put(ObjectJsonUtils.getJSON(obj));
            payload.put("imports", imports);

            JSONArray supervisor_request = new JSONArray();
            for (POSTillSupervisorReq obj : posTillSupervisorReq) supervisor_request.put(ObjectJsonUtils.getJSON(obj));
            payload.put("supervisor_request", supervisor_request);

            JSONArray supervisor_audits = new JSONArray();
            for (POSTillSuperReqAudit obj : posTillSuperReqAudits) supervisor_audits.put(ObjectJsonUtils.getJSON(obj));
            payload.put("supervisor_audits", supervisor_audits);

            ServiceTaskMqtt.MirrorPush(trigger, updateURL, urlParameters, payload.toString());
        } else {
            trigger.RES_MSG = "Document Not Found";
            trigger.STATUS = "2";
        }
        return true;
    }

    /**
     * UPLOAD and UPDATE queue the pick slip, and DELETE and REMOVE queue its removal. Other
     * actions return false.
     */
    private boolean handleOrderPickingMqtt(AppTrigger trigger, Channel channel) throws Exception {
        return switch (trigger.TASK_ACTION) {
            case "UPLOAD", "UPDATE" -> uploadOrderPickingMqtt(trigger, channel);
            case "DELETE", "REMOVE" -> deleteOrderPickingMqtt(trigger, channel);
            default -> false;
        };
    }

    /**
     * Queues a pick-slip upload to SAVE_ORDER_PICK, with the slip header as master, its detail
     * rows as lines and its serials.
     */
    private boolean uploadOrderPickingMqtt(AppTrigger trigger, Channel channel) throws Exception {
        ORDPickSlipHdr order = DOCDB.getORDPickSlipHdr(trigger.CO, trigger.BRANCH, Utils.String2Int(trigger.DOCNO));
        if (order != null && order.DocNo != null && !order.DocNo.isEmpty()) {
            List<ORDPickSlipDet> ordPickSlipDets = DOCDB.getORDPickSlipDets(trigger.CO, trigger.BRANCH, Utils.String2Int(trigger.DOCNO));
            List<ORDPickSlipSerials> orderPickSlipSerials = DOCDB.getORDPickSlipSerials(trigger.CO, trigger.BRANCH, Utils.String2Int(trigger.DOCNO));

            String updateURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_ORDER_PICK";
            ListMultimap<String, String> urlParameters = ArrayListMultimap.create();
            urlParameters.put("co", order.CO);
            urlParameters.put("branch", order.BRANCH);
            urlParameters = GENESIS.connection.AddGlobalParams(urlParameters, false);

            JSONObject payload = GENESIS.connection.getMainPostObject();
            payload.put("master", ObjectJsonUtils.getJSON(order));

            JSONArray lines = new JSONArray();
            for (ORDPickSlipDet detail : ordPickSlipDets) lines.put(ObjectJsonUtils.getJSON(detail));
            payload.put("lines", lines);

            JSONArray serials = new JSONArray();
            for (ORDPickSlipSerials detail : orderPickSlipSerials) serials.put(ObjectJsonUtils.getJSON(detail));
            payload.put("serials", serials);

            ServiceTaskMqtt.MirrorPush(trigger, updateURL, urlParameters, payload.toString());
            // The local header is updated right after the request is queued, with the same call
            // the direct path makes after the server replies.
            DOCDB.updateORDPickSlipHdr(order, false);
        } else {
            trigger.RES_MSG = "Document Not Found";
            trigger.STATUS = "2";
        }
        return true;
    }

    /**
     * Publishes the notice, then queues REMOVE_ORDER_PICK with the raw DOCNO as pickslipno and the
     * plain main post object as the body.
     */
    private boolean deleteOrderPickingMqtt(AppTrigger trigger, Channel channel) throws Exception {
        JsonObject payload = new JsonObject();
        payload.addProperty("task", trigger.TASK);
        payload.addProperty("action_type", trigger.TASK_ACTION);
        payload.addProperty("txtp", trigger.TXTP);
        payload.addProperty("docno", trigger.DOCNO);
        publishRabbit(channel, payload);

        String updateURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_ORDER_PICK";
        ListMultimap<String, String> urlParameters = ArrayListMultimap.create();
        urlParameters.put("co", trigger.CO);
        urlParameters.put("branch", trigger.BRANCH);
        urlParameters.put("pickslipno", trigger.DOCNO);
        urlParameters = GENESIS.connection.AddGlobalParams(urlParameters, false);

        JSONObject mainPostParameters = GENESIS.connection.getMainPostObject();
        ServiceTaskMqtt.MirrorPush(trigger, updateURL, urlParameters, mainPostParameters.toString());
        return true;
    }

    /**
     * Queues a VIP docs upload. The URL carries the current profile's company and branch, and the
     * rows go under txans even when the list is empty.
     */
    private boolean handleVIPDOCSMqtt(AppTrigger trigger, Channel channel) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        List<POSVIPDocs> vipDocs = DOCDB.getPOSVIPDocs(trigger.CO, Utils.String2Int(trigger.STOCKCODE), trigger.TXTP, trigger.DOCNO);

        String updateURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_POSVIPDOCS";
        ListMultimap<String, String> urlParameters = ArrayListMultimap.create();
        urlParameters.put("co", GENESIS.CurrentProfile.CO);
        urlParameters.put("branch", GENESIS.CurrentProfile.BRANCH);
        urlParameters = GENESIS.connection.AddGlobalParams(urlParameters, false);

        JSONObject payload = GENESIS.connection.getMainPostObject();
        JSONArray txans = new JSONArray();
        for (POSVIPDocs obj : vipDocs) txans.put(ObjectJsonUtils.getJSON(obj));
        payload.put("txans", txans);

        ServiceTaskMqtt.MirrorPush(trigger, updateURL, urlParameters, payload.toString());
        return true;
    }

    /**
     * Queues a GL post to SAVE_GL, with the batch's rows under txans.
     */
    private boolean handleGLMqtt(AppTrigger trigger, Channel channel) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        List<GLGAccTxans> glgAccTxans = DOCDB.getGLGAccTxans(trigger.CO, trigger.BRANCH, Utils.String2Int(trigger.PARAM_1));

        String updateURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_GL";
        ListMultimap<String, String> urlParameters = ArrayListMultimap.create();
        urlParameters.put("co", trigger.CO);
        urlParameters.put("branch", trigger.BRANCH);
        // Sends the integer form of PARAM_1, the same value the rows were looked up with, rather
        // than PARAM_1's raw text.
        urlParameters.put("gltrace", String.valueOf(Utils.String2Int(trigger.PARAM_1)));
        urlParameters = GENESIS.connection.AddGlobalParams(urlParameters, false);

        JSONObject payload = GENESIS.connection.getMainPostObject();
        JSONArray txans = new JSONArray();
        for (GLGAccTxans obj : glgAccTxans) txans.put(ObjectJsonUtils.getJSON(obj));
        payload.put("txans", txans);

        ServiceTaskMqtt.MirrorPush(trigger, updateURL, urlParameters, payload.toString());
        return true;
    }

    /**
     * Queues a voucher upload under the current profile's company and branch. A missing voucher
     * gets status 2.
     */
    private boolean handlePOSVOUCHERMqtt(AppTrigger trigger, Channel channel) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date now = new Date();
        POSVoucher posVoucher = DOCDB.getPOSVoucher(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
        if (posVoucher != null) {
            String updateURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_POSVOUCHER";
            ListMultimap<String, String> urlParameters = ArrayListMultimap.create();
            urlParameters.put("co", GENESIS.CurrentProfile.CO);
            urlParameters.put("branch", GENESIS.CurrentProfile.BRANCH);
            urlParameters = GENESIS.connection.AddGlobalParams(urlParameters, false);

            JSONObject payload = GENESIS.connection.getMainPostObject();
            payload.put("master", ObjectJsonUtils.getJSON(posVoucher));
            ServiceTaskMqtt.MirrorPush(trigger, updateURL, urlParameters, payload.toString());
        } else {
            markNotFound(trigger, now, "That voucher could not be found.", "2");
        }
        return true;
    }

    /**
     * As in handlePAYOUT, the lookup uses the current profile and the URL uses the trigger's
     * company and branch. Not found gives Unknown with status 9.
     */
    private boolean handlePAYOUTMqtt(AppTrigger trigger, Channel channel) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date now = new Date();
        POSPayout posPayout = DOCDB.getPOSPayouts(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.TXTP, trigger.DOCNO);
        if (posPayout != null) {
            String updateURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_POSPAYOUTS";
            ListMultimap<String, String> urlParameters = ArrayListMultimap.create();
            urlParameters.put("co", trigger.CO);
            urlParameters.put("branch", trigger.BRANCH);
            urlParameters = GENESIS.connection.AddGlobalParams(urlParameters, false);

            JSONObject payload = GENESIS.connection.getMainPostObject();
            payload.put("master", ObjectJsonUtils.getJSON(posPayout));
            ServiceTaskMqtt.MirrorPush(trigger, updateURL, urlParameters, payload.toString());
        } else {
            markNotFound(trigger, now, "Unknown", "9");
        }
        return true;
    }

    /**
     * Queues a creditor payment, with the balance under master_balance and the payment rows under
     * crdtxans. The URL carries the current profile's company and branch, while the data is read
     * with the trigger's.
     */
    private boolean handleCRDPMTMqtt(AppTrigger trigger, Channel channel) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date now = new Date();
        int docNo = Utils.String2Int(trigger.DOCNO);
        if (docNo != 0) {
            CRDBalance byrBalance = ACCDB.GenerateCRDBalance(trigger.CO, trigger.BRANCH, trigger.ACCOUNT,
                    Utils.String2Int(GENESIS.APFormat.format(now)));
            List<CRDTxan> paymentTxans = ACCDB.searchCRDTxans_Payments(trigger.CO, trigger.BRANCH, docNo, "", 0, 0);

            String updateURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_CRD_PAYMENT";
            ListMultimap<String, String> urlParameters = ArrayListMultimap.create();
            urlParameters.put("co", GENESIS.CurrentProfile.CO);
            urlParameters.put("branch", GENESIS.CurrentProfile.BRANCH);
            urlParameters = GENESIS.connection.AddGlobalParams(urlParameters, false);

            JSONObject payload = GENESIS.connection.getMainPostObject();
            payload.put("master_balance", ObjectJsonUtils.getJSON(byrBalance));
            JSONArray txans = new JSONArray();
            for (CRDTxan obj : paymentTxans) txans.put(ObjectJsonUtils.getJSON(obj));
            payload.put("crdtxans", txans);

            ServiceTaskMqtt.MirrorPush(trigger, updateURL, urlParameters, payload.toString());
        } else {
            markNotFound(trigger, now, "Document Not Found", "2");
        }
        return true;
    }

    /**
     * Mirrors handlePARKSALES for the queued path. The upload body holds master, lines, serials
     * and the supervisor rows, and the header goes without the Y stamp that the direct path adds.
     */
    private boolean handlePARKSALESMqtt(AppTrigger trigger, Channel channel) throws Exception {
        if (isApplicableAction(trigger)) {
            DOCHeader sale = DOCDB.getParkDOCHeader_DOCNO(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                    trigger.TXTP, trigger.DOCNO);
            if (sale != null && !sale.DocNo.isEmpty()) {
                List<DOCDetails> docDetails = DOCDB.getParkDOCDetails(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo);
                if (!docDetails.isEmpty()) {
                    List<TempSerials> docSerials = DOCDB.getParkDOCSerials(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo);
                    List<POSTillSuperReqAudit> posTillSuperReqAudits = myDB.searchPOSTillSuperReqAudit(
                            sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo, "", 0, 0);
                    List<POSTillSupervisorReq> posTillSupervisorReq = myDB.searchPOSTillSupervisorReq(
                            sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo, "", 0, 0);

                    String updateURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_PARKSALES";
                    ListMultimap<String, String> urlParameters = ArrayListMultimap.create();
                    urlParameters.put("co", sale.CO);
                    urlParameters.put("branch", sale.BRANCH);
                    urlParameters = GENESIS.connection.AddGlobalParams(urlParameters, false);

                    JSONObject payload = GENESIS.connection.getMainPostObject();
                    payload.put("master", ObjectJsonUtils.getJSON(sale));

                    JSONArray lines = new JSONArray();
                    for (DOCDetails obj : docDetails) lines.put(ObjectJsonUtils.getJSON_DB(obj));
                    payload.put("lines", lines);

                    JSONArray serials = new JSONArray();
                    for (TempSerials obj : docSerials) serials.put(ObjectJsonUtils.getJSON(obj));
                    payload.put("serials", serials);

                    JSONArray supervisor_request = new JSONArray();
                    for (POSTillSupervisorReq obj : posTillSupervisorReq) supervisor_request.put(ObjectJsonUtils.getJSON(obj));
                    payload.put("supervisor_request", supervisor_request);

                    JSONArray supervisor_audits = new JSONArray();
                    for (POSTillSuperReqAudit obj : posTillSuperReqAudits) supervisor_audits.put(ObjectJsonUtils.getJSON(obj));
                    payload.put("supervisor_audits", supervisor_audits);

                    ServiceTaskMqtt.MirrorPush(trigger, updateURL, urlParameters, payload.toString());
                } else {
                    // Same reset and save of an empty parked header as the direct path.
                    trigger.RES_MSG = "Empty Document";
                    trigger.STATUS = "2";
                    sale.ServerStatus = "N";
                    sale.ServerDate = "";
                    sale.ServerTime = "";
                    DOCDB.updateParkDOCHeader(sale, false);
                }
            } else {
                markNotFound(trigger, new Date(), "Document Not Found", "2");
            }
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            Date now = new Date();
            // The local clear happens before the request is queued.
            DOCDB.clearParkDOCHeader(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.TXTP, trigger.DOCNO);
            DOCDB.clearParkDOCDetails(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.TXTP, trigger.DOCNO);
            DOCDB.clearParkDOCSerials(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.TXTP, trigger.DOCNO);
            DOCDB.clearParkDOCSizes(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.TXTP, trigger.DOCNO);

            // Instead of calling UpdatePostServerTrigger, queues the same server trigger to
            // POST_SERVER_TRIGGER. Its fields go as URL parameters: PARKSALE, REMOVE, the title,
            // TXTP as param1 and DOCNO as param2.
            String updateURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/POST_SERVER_TRIGGER";
            ListMultimap<String, String> urlParameters = ArrayListMultimap.create();
            urlParameters.put("co", GENESIS.CurrentProfile.CO);
            urlParameters.put("branch", GENESIS.CurrentProfile.BRANCH);
            urlParameters.put("task", "PARKSALE");
            urlParameters.put("task_action", "REMOVE");
            urlParameters.put("title", "Remove Park Sale");
            urlParameters.put("description", "");
            urlParameters.put("param1", trigger.TXTP);
            urlParameters.put("param2", trigger.DOCNO);
            urlParameters.put("param3", "");
            urlParameters.put("param4", "");
            urlParameters.put("param5", "");
            // use_db is fixed to N on this path.
            urlParameters.put("use_db", "N");
            // The group topic is the profile's S2SCODE when it is set and non-empty, otherwise
            // GENESIS: followed by ServerCode. For example, a null S2SCODE with ServerCode HQ
            // gives GENESIS:HQ. The null check keeps isEmpty from being called on null.
            if(GENESIS.CurrentProfile.S2SCODE != null && !GENESIS.CurrentProfile.S2SCODE.isEmpty()){
                urlParameters.put("group_topic",  GENESIS.CurrentProfile.S2SCODE);
            }else{
                urlParameters.put("group_topic", "GENESIS:" + GENESIS.CurrentProfile.ServerCode);
            }
            urlParameters = GENESIS.connection.AddGlobalParams(urlParameters, false);

            JSONObject mainPostParameters = GENESIS.connection.getMainPostObject();
            ServiceTaskMqtt.MirrorPush(trigger, updateURL, urlParameters, mainPostParameters.toString());

            // Reported as Done with status 9 as soon as the request is queued.
            markNotFound(trigger, now, "Done", "9");
        }
        return true;
    }
}
