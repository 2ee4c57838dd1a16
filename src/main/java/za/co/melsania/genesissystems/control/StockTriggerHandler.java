/*
 * Turns stock-related app triggers into uploads to the server, over one of two routes that the
 * caller picks. handleLocal sends each task to a handler that reads the record and its children
 * from the local documentDB, accountDB, stockDB and hubDB stores. That handler may publish them to
 * RabbitMQ, uploads them through ServerPOSConnection (documents and stock takes) or
 * ServerSTKConnection (stock masters, prices, promotions, cages), and writes the reply back onto
 * the trigger. handleLocalMqtt sends the same tasks to handlers that build an org.json body plus
 * co and branch params and hand them to ServiceTaskMqtt.MirrorPush under a V2/LOCAL-TERMINAL-PUT
 * endpoint. The AppTrigger is the shared state: handlers report through its RES_MSG, RES_DATE,
 * RES_TIME, RES_USER and STATUS fields, while STKFAM runs the other way and pulls a stock family
 * from the server into stockDB.
 */
package za.co.melsania.genesissystems.control;

import android.util.Log;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rabbitmq.client.Channel;

import java.nio.charset.StandardCharsets;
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
import za.co.melsania.genesissystems.model.PURORDDET;
import za.co.melsania.genesissystems.model.PURORDHDR;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKGLOG;
import za.co.melsania.genesissystems.model.STKGRVDAvgCosts;
import za.co.melsania.genesissystems.model.STKGRVDDISC;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVDPrice;
import za.co.melsania.genesissystems.model.STKGRVHDISC;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKTxan;
import android.util.SparseArray;
import com.google.gson.JsonArray;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import za.co.melsania.genesissystems.model.POSVIPRewardDet;
import za.co.melsania.genesissystems.model.POSVIPRewardHdr;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKAltSuppliers;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCageItems;
import za.co.melsania.genesissystems.model.STKCageMst;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKKitSales;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMstSize;
import za.co.melsania.genesissystems.model.STKMstSplitCode;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.model.STKSTakeCounts;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.model.STKSTakeSummary;
import za.co.melsania.genesissystems.model.SysAudit;

/*
 * Routes stock triggers to their handlers, both for local and MQTT processing, and builds
 * MQTT mirror payloads for purchase orders, goods received, stock documents and related
 * stock records.
 */
public class StockTriggerHandler extends BaseTriggerHandler implements TriggerHandler
{
    /**
     * One Gson instance for the whole class, used only by publishRabbit to turn the Gson
     * JsonObject bodies into text; the org.json bodies of the MQTT and server routes are turned
     * into text with toString instead.
     */
    private static final Gson GSON = new Gson();
    /**
     * Store for purchase orders, goods-received documents, stock documents and stock-take batches;
     * every document handler reads its header and lines here before it builds a payload.
     */
    private final documentDB DOCDB;
    /**
     * Used only by the GRV handlers, to produce the supplier balance and to search the creditor
     * transactions of a goods-received document.
     */
    private final accountDB ACCDB;
    /**
     * Source of stock masters, prices, balances, alternate codes, kits, promotions, cages and
     * stock transactions, and the target of the local writes in handleSTKFAM.
     */
    private final stockDB STKDB;
    /**
     * Supplies the pending SysAudit rows sent with stock changes, marks them with updateSysAudit
     * after a reply of "0", records the STKFAM trigger queued by both NEWSTKMST handlers, and is
     * passed to GenerateUpdateTrigger by FORCEUPD.
     */
    private final hubDB myDB;
    /**
     * Exchange that publishRabbit publishes to, always with an empty routing key.
     */
    private final String exchangeName;
    /**
     * Upload target for purchase orders, GRVs, stock documents and every stock-take task on the
     * direct route.
     */
    private final ServerPOSConnection serverPOSConnection;
    /**
     * Upload target for stock masters, prices, balances, splits, kits, alternate codes, quick-scan
     * menus, cages and promotions on the direct route; its replies are SparseArray maps read by
     * key.
     */
    private final ServerSTKConnection serverSTKConnection;

    /**
     * Keeps the store and connection handles as given and fills the RabbitMQ settings inherited
     * from BaseTriggerHandler from GENESIS.SYSTEM_SETTINGS. The settings are copied once, when the
     * handler is built, so a change to SYSTEM_SETTINGS made later does not reach an existing
     * instance.
     */
    public StockTriggerHandler( hubDB myDB, documentDB D, accountDB A, stockDB S, String exchangeName, ServerPOSConnection serverPOSConnection, ServerSTKConnection serverSTKConnection )
    {
        this.DOCDB    = D;
        this.ACCDB    = A;
        this.STKDB    = S;
        this.myDB     = myDB;
        this.exchangeName = exchangeName;
        this.serverPOSConnection = serverPOSConnection;
        this.serverSTKConnection = serverSTKConnection;
        // ENABLE_RABBIT is true only when the setting text equals "Y" ignoring case; any other
        // text leaves it false.
        this.ENABLE_RABBIT = Utils.Number_Map_String( GENESIS.SYSTEM_SETTINGS , 89).equalsIgnoreCase("Y");
        this.RABBIT_HOST = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 80);
        this.RABBIT_USERNAME = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 83);
        this.RABBIT_PWD = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 82);
        this.RABBIT_VHOST = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 84);
        // Both ports are parsed from the setting text with String2Int, and only the AMQP port gets
        // a fallback below; the portal port keeps whatever value the parse gives.
        this.RABBIT_AMQ_PORT = Utils.String2Int( Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 85));
        this.RABBIT_PORTAL_PORT = Utils.String2Int( Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 81));
        // A parsed AMQP port of zero or less is replaced with 5672, the standard AMQP port. For
        // example, a setting that parses to 0 still gives a port of 5672, while "5673" is kept as
        // 5673.
        if (this.RABBIT_AMQ_PORT <= 0) this.RABBIT_AMQ_PORT = 5672;
    }

    /**
     * Matches INSERT, UPLOAD and UPDATE case-sensitively, so "update" or "REMOVE" give false. Most
     * handlers use it to pick their save branch. handlePURORD, handleSTKGRV, handleSTKDOC, the
     * stock-take handlers and their MQTT twins test only UPLOAD and UPDATE, so an INSERT trigger
     * falls through there. A null TASK_ACTION throws NullPointerException, which the dispatch
     * methods catch.
     */
    private static boolean isApplicableAction( AppTrigger T )
    {
        String action = T.TASK_ACTION;
        return action.equals("INSERT") || action.equals("UPLOAD") || action.equals("UPDATE");
    }

    /**
     * Stamps the trigger's result: the message, the date and time formatted from the one instant
     * given, user "SYS", and the status. Every shown caller passes "Done" with status "9" after a
     * loop has finished.
     */
    private static void markNotFound( AppTrigger T, Date now, String msg, String status )
    {
        T.RES_MSG = msg;
        // Date and time come from the same Date, so RES_DATE and RES_TIME always name a single
        // instant.
        T.RES_DATE = GENESIS.dateFormat.format(now);
        T.RES_TIME = GENESIS.timeFormat.format(now);
        T.RES_USER = "SYS";
        T.STATUS = status;
    }

    /**
     * Sends the Gson body as UTF-8 JSON text to exchangeName, with an empty routing key and null
     * message properties. Any exception is logged and swallowed. Every caller publishes before it
     * calls the server, so a failed publish never stops the upload that follows.
     */
    private void publishRabbit( Channel channel, JsonObject body )
    {
        // The RabbitMQ branches of the direct handlers already test for null; this guard keeps the
        // method itself from failing if it is handed a null channel.
        if( channel == null ) return;
        try
        {
            channel.basicPublish(exchangeName, "", null, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        catch( Exception E )
        {
            Log.e("GENESIS-SYSTEMS", "RabbitMQ Publish Error: " + E.getMessage());
        }
    }

    /**
     * Sends a trigger to its direct-upload handler by TASK and returns that handler's result; an
     * unknown TASK returns false. Every channel argument here is null, so the RabbitMQ publish
     * blocks inside those handlers do not run from this route. Any exception is logged and turned
     * into true, including a NullPointerException that a null TASK raises in the string switch.
     */
    @Override
    public boolean handleLocal( AppTrigger AT ) throws Exception
    {
        try
        {
            // The switch compares TASK case-sensitively, so "stkmst" matches no case and ends at
            // the return of false.
            switch( AT.TASK )
            {
                case "PURORD":      return handlePURORD(     AT, null );
                case "STKCOUNT":    return handleSTKCOUNT(   AT, null );
                case "STKPRICE":    return handleSTKPRICE( AT, null );
                case "STKSPLIT":    return handleSTKSPLIT(   AT, null );
                case "STKBAL":      return handleSTKBAL(   AT, null );
                case "STKDOC":      return handleSTKDOC(   AT, null );
                // STKFAM, FORCEUPD, CAGEITM and CAGEMST take no channel argument; STKFAM and
                // FORCEUPD also run the same methods from the MQTT route.
                case "STKFAM":      return handleSTKFAM(     AT );
                case "STKGRV":      return handleSTKGRV(     AT, null );
                case "STKKIT":      return handleSTKKIT(    AT, null );
                case "STKMST":      return handleSTKMST(   AT, null);
                case "VARHDR":      return handleVARHDR(   AT, null );
                case "STKCNTLINE":  return handleSTKCNTLINE( AT, null );
                case "STKCNTPAGE":  return handleSTKCNTPAGE( AT, null );
                case "NEWSTKMST":   return handleNEWSTKMST(  AT, null );
                case "STKTAKE":     return handleSTKTAKE(   AT, null );
                case "REWARDHDR":   return handleREWARDHDR(  AT, null );
                case "COMBOHDR":    return handleCOMBOHDR(   AT, null );
                case "STKALTBAR":   return handleSTKALTBAR( AT, null );
                case "STKALTCODE":  return handleSTKALTCODE( AT, null );
                case "FORCEUPD":    return handleFORCEUPD( AT );
                case "CAGEITM":     return handleCAGEITM( AT );
                case "CAGEMST":     return handleCAGEMST( AT );
                case "STKQCKMENUSUB":    return handleSTKQCKMENUSUB( AT, null );
                case "CPRHDR":      return handleCPRHDR(  AT, null );
                case "STKQCKMENU":  return handleSTKQCKMENU(  AT, null );
            }
        }
        catch( Exception E )
        {
            // Returning true after logging means a thrown handler exits the same way as a
            // completed one; the trigger fields hold whatever the handler set before it threw.
            Log.e("GENESIS-SYSTEMS", "Exception in StockTriggerHandler:", E );
            return true;
        }
        return false;
    }

    /**
     * Uses the same task table as handleLocal but routes to the MirrorPush handlers, which build a
     * JSON body instead of calling the connection classes. STKFAM and FORCEUPD go to the same
     * methods as on the direct route, so STKFAM still makes live HTTP requests here. Exceptions
     * are logged and give true; an unknown TASK gives false.
     */
    public boolean handleLocalMqtt( AppTrigger trigger ) throws Exception
    {
        try
        {
            switch( trigger.TASK )
            {
                case "PURORD":      return handlePURORDMqtt( trigger );
                case "STKCOUNT":    return handleSTKCOUNTMqtt( trigger );
                case "STKPRICE":    return handleSTKPRICEMqtt( trigger );
                case "STKSPLIT":    return handleSTKSPLITMqtt( trigger );
                case "STKBAL":      return handleSTKBALMqtt( trigger );
                case "STKDOC":      return handleSTKDOCMqtt( trigger );
                case "STKFAM":      return handleSTKFAM( trigger );
                case "STKGRV":      return handleSTKGRVMqtt( trigger );
                case "STKKIT":      return handleSTKKITMqtt( trigger );
                case "STKMST":      return handleSTKMSTMqtt( trigger );
                case "VARHDR":      return handleVARHDRMqtt( trigger );
                case "STKCNTLINE":  return handleSTKCNTLINEMqtt( trigger );
                case "STKCNTPAGE":  return handleSTKCNTPAGEMqtt( trigger );
                case "NEWSTKMST":   return handleNEWSTKMSTMqtt( trigger );
                case "STKTAKE":     return handleSTKTAKEMqtt( trigger );
                case "REWARDHDR":   return handleREWARDHDRMqtt( trigger );
                case "COMBOHDR":    return handleCOMBOHDRMqtt( trigger );
                case "STKALTBAR":   return handleSTKALTBARMqtt( trigger );
                case "STKALTCODE":  return handleSTKALTCODEMqtt( trigger );
                case "FORCEUPD":    return handleFORCEUPD( trigger );
                case "CAGEITM":     return handleCAGEITMMqtt( trigger );
                case "CAGEMST":     return handleCAGEMSTMqtt( trigger );
                case "STKQCKMENUSUB":    return handleSTKQCKMENUSUBMqtt( trigger );
                case "CPRHDR":      return handleCPRHDRMqtt( trigger );
                case "STKQCKMENU":  return handleSTKQCKMENUMqtt( trigger );
            }
        }
        catch( Exception E )
        {
            Log.e("GENESIS-SYSTEMS", "Exception in StockTriggerHandler (Mqtt):", E );
            return true;
        }
        return false;
    }

    /**
     * Mirrors a purchase order and its lines to SAVE_PURORD. Actions other than UPLOAD and UPDATE,
     * INSERT and REMOVE among them, return true and leave the trigger untouched. DOCNO is parsed
     * as an int order number. A missing header, or an ORDERNO of zero or less, marks the trigger
     * "Document Not Found" with status "2" and pushes nothing.
     */
    private boolean handlePURORDMqtt( AppTrigger trigger ) throws Exception
    {
        if( !trigger.TASK_ACTION.equals("UPLOAD") && !trigger.TASK_ACTION.equals("UPDATE")) return true;
        PURORDHDR HDR = DOCDB.getPURORDHDR( trigger.CO, trigger.BRANCH, Utils.String2Int(trigger.DOCNO) );
        if( HDR == null || HDR.ORDERNO <= 0 )
        {
            trigger.RES_MSG = "Document Not Found";
            trigger.STATUS = "2";
            return true;
        }
        // Lines are read with the header's own CO, BRANCH and ORDERNO, so they belong to the
        // record that was found and not to the raw trigger text.
        List<PURORDDET> DETS = DOCDB.getPURORDDETs( HDR.CO, HDR.BRANCH, HDR.ORDERNO );
        // The endpoint is ServerURL followed by the fixed V2/LOCAL-TERMINAL-PUT/ path and the
        // operation name; every MQTT handler builds its URL this way.
        String url = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/" + "SAVE_PURORD";
        ListMultimap<String, String> params = ArrayListMultimap.create();
        params.put("co", HDR.CO );
        params.put("branch", HDR.BRANCH );
        // AddGlobalParams returns the list to use, and the result replaces the local list, so the
        // params pushed are whatever it returned for co and branch.
        params = GENESIS.connection.AddGlobalParams( params, false );
        // The body starts from getMainPostObject and gets "master" plus a "lines" array with one
        // JSON object per detail row, in the order getPURORDDETs returns them.
        JSONObject obj = GENESIS.connection.getMainPostObject();
        obj.put("master", ObjectJsonUtils.getJSON(HDR));
        JSONArray lines = new JSONArray();
        for( PURORDDET DET : DETS )
        {
            lines.put(  ObjectJsonUtils.getJSON(DET));
        }
        obj.put("lines", lines );
        // MirrorPush is handed the trigger itself along with the URL, params and body text; this
        // handler sets no result fields on success.
        ServiceTaskMqtt.MirrorPush( trigger, url, params, obj.toString());
        return true;
    }

    /**
     * Mirrors a goods-received document. UPLOAD or UPDATE sends the header with its supplier
     * balance and eight lists to SAVE_GRV. REMOVE, or DELETE in any case, sends only the keys to
     * REMOVE_GRV with the plain main body. Other actions return true without a push. The header is
     * looked up by CO, BRANCH, TXTP and DOCNO as text, and an empty GRVNO counts as not found.
     */
    private boolean handleSTKGRVMqtt( AppTrigger trigger ) throws Exception
    {
        if( trigger.TASK_ACTION.equals("UPLOAD") || trigger.TASK_ACTION.equals("UPDATE"))
        {
            STKGRVHEAD S = DOCDB.getSTKGRVHEAD(  trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO );
            if( S == null || S.GRVNO.isEmpty() )
            {
                trigger.RES_MSG = "Document Not Found";
                trigger.STATUS = "2";
                return true;
            }
            // The supplier balance comes from GenerateCRDBalance, called each time with the
            // header's Account and AP, not from a stored row passed in by the trigger.
            CRDBalance CRDBal = ACCDB.GenerateCRDBalance(S.CO, S.Branch, S.Account, S.AP );
            // Child rows use the header's CO and Branch but the trigger's TXTP and DOCNO, so every
            // collection is keyed to the same document.
            List<STKGLOG> STKGLOGS = DOCDB.getSTKGLOGs( S.CO, S.Branch,  trigger.TXTP, trigger.DOCNO );
            List<STKGRVDETL> DETS =  DOCDB.getSTKGRVDETLs( S.CO, S.Branch, trigger.TXTP, trigger.DOCNO);
            List<STKGRVDDISC> DISC =  DOCDB.getSTKGRVDDISC( S.CO, S.Branch, trigger.TXTP, trigger.DOCNO);
            List<STKGRVHDISC> HDISC =  DOCDB.getSTKGRVHDISC( S.CO, S.Branch, trigger.TXTP, trigger.DOCNO);
            List<STKGRVDAvgCosts> AvgCosts =  DOCDB.getSTKGRVDAvgCosts( S.CO, S.Branch, trigger.TXTP, trigger.DOCNO);
            List<STKGRVDPrice> STKGRVDPrice =  DOCDB.getSTKGRVDPrices( S.CO, S.Branch, trigger.TXTP, trigger.DOCNO);
            // Creditor transactions are searched under the fixed type "CRDINV" with the GRV
            // number, while stock transactions use the trigger's TXTP; both searches take an empty
            // filter and zero paging arguments.
            List<CRDTxan> CRDTXANS = ACCDB.searchCRDTxans_GRV( S.CO, S.Branch, "CRDINV", trigger.DOCNO, "", 0, 0 );
            List<STKTxan> STKTXANS = STKDB.searchSTKTxan_Doc( S.CO, S.Branch, trigger.TXTP, trigger.DOCNO, "", 0, 0);
            String url = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/" + "SAVE_GRV";
            ListMultimap<String, String> params = ArrayListMultimap.create();
            params.put("co", S.CO );
            params.put("branch", S.Branch );
            params = GENESIS.connection.AddGlobalParams( params, false );
            JSONObject obj = GENESIS.connection.getMainPostObject();
            // The body keys are master, master_balance, lines, line_costs, line_disc, head_disc,
            // crdtxans, stktxans, stkglog and stkgrvdprice. Each list becomes an array even when
            // it is empty, so the body always has all ten keys.
            obj.put("master", ObjectJsonUtils.getJSON( S ));
            obj.put("master_balance", ObjectJsonUtils.getJSON( CRDBal ));
            JSONArray lines = new JSONArray();
            for( STKGRVDETL DET : DETS )
            {
                lines.put(  ObjectJsonUtils.getJSON( DET ) );
            }
            obj.put("lines", lines );

            JSONArray linecosts = new JSONArray();
            for( STKGRVDAvgCosts DET : AvgCosts )
            {
                linecosts.put(  ObjectJsonUtils.getJSON( DET ) );
            }
            obj.put("line_costs", linecosts );

            JSONArray linedisc = new JSONArray();
            for( STKGRVDDISC DET : DISC )
            {
                linedisc.put(  ObjectJsonUtils.getJSON( DET ) );
            }
            obj.put("line_disc", linedisc );

            JSONArray headdisc = new JSONArray();
            for( STKGRVHDISC DET : HDISC )
            {
                headdisc.put(  ObjectJsonUtils.getJSON( DET ) );
            }
            obj.put("head_disc", headdisc );

            JSONArray crdtxans = new JSONArray();
            for( CRDTxan DET : CRDTXANS )
            {
                crdtxans.put(  ObjectJsonUtils.getJSON( DET ) );
            }
            obj.put("crdtxans", crdtxans );

            JSONArray stktxan = new JSONArray();
            for( STKTxan DET : STKTXANS )
            {
                stktxan.put(  ObjectJsonUtils.getJSON( DET ) );
            }
            obj.put("stktxans", stktxan );

            JSONArray glog = new JSONArray();
            for( STKGLOG DET : STKGLOGS )
            {
                glog.put(  ObjectJsonUtils.getJSON( DET ) );
            }
            obj.put("stkglog", glog );

            JSONArray price = new JSONArray();
            for( STKGRVDPrice DET : STKGRVDPrice )
            {
                price.put(  ObjectJsonUtils.getJSON( DET ) );
            }
            obj.put("stkgrvdprice", price );

            ServiceTaskMqtt.MirrorPush( trigger, url, params, obj.toString());
        }
        else if(  trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equalsIgnoreCase("DELETE") )
        {
            // The removal sends txtp and grvno as params and does no local lookup, so a removal is
            // pushed even when the document is no longer in the local store.
            String url = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/" + "REMOVE_GRV";
            ListMultimap<String, String> params = ArrayListMultimap.create();
            params.put("co", trigger.CO );
            params.put("branch", trigger.BRANCH );
            params.put("txtp", trigger.TXTP );
            params.put("grvno", trigger.DOCNO );
            params = GENESIS.connection.AddGlobalParams( params, false );
            JSONObject obj = GENESIS.connection.getMainPostObject();
            ServiceTaskMqtt.MirrorPush( trigger, url, params, obj.toString());
        }
        return true;
    }

    /**
     * Mirrors a stock document with its lines and stock transactions to SAVE_DOC for UPLOAD or
     * UPDATE; other actions, removals among them, return true without a push. DOCNO is parsed as a
     * long for the header lookup, and a DocNo of zero or less counts as not found.
     */
    private boolean handleSTKDOCMqtt( AppTrigger trigger ) throws Exception
    {
        if( trigger.TASK_ACTION.equals("UPLOAD") || trigger.TASK_ACTION.equals("UPDATE"))
        {
            STKDocHdr S = DOCDB.getSTKDocHdr( trigger.CO, trigger.BRANCH, trigger.TXTP, Utils.String2Long(trigger.DOCNO));
            if( S == null || S.DocNo <= 0 )
            {
                trigger.RES_MSG = "Document Not Found";
                trigger.STATUS = "2";
                return true;
            }
            List<STKDocDet> DETS =  DOCDB.getSTKDocDets( S.CO, S.BRANCH, trigger.TXTP, S.DocNo );
            // Transactions are searched through searchSTKTxan_DocSub with the trigger's DOCNO
            // text, while lines use the header's numeric DocNo.
            List<STKTxan> STKTXANS = STKDB.searchSTKTxan_DocSub( S.CO, S.BRANCH, trigger.TXTP, trigger.DOCNO, "", 0, 0);
            String url = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/" + "SAVE_DOC";
            ListMultimap<String, String> params = ArrayListMultimap.create();
            params.put("co", S.CO );
            params.put("branch", S.BRANCH );
            params = GENESIS.connection.AddGlobalParams( params, false );
            JSONObject obj = GENESIS.connection.getMainPostObject();
            // Body keys are master, lines and stktxans; an empty list still goes out as an empty
            // array.
            obj.put("master", ObjectJsonUtils.getJSON( S ));
            JSONArray lines = new JSONArray();
            for( STKDocDet DET : DETS )
            {
                lines.put(  ObjectJsonUtils.getJSON( DET ) );
            }
            obj.put("lines", lines );
            JSONArray stktxan = new JSONArray();
            for( STKTxan DET : STKTXANS )
            {
                stktxan.put(  ObjectJsonUtils.getJSON( DET ) );
            }
            obj.put("stktxans", stktxan );
            ServiceTaskMqtt.MirrorPush( trigger, url, params, obj.toString());
        }
        return true;
    }


    /**
     * Mirrors a whole stock-take batch to SAVE_STOCK_TAKE: the header, the summary rows, the
     * counts, and the "STKAD" stock transactions posted under the same document number. The header
     * is read under the current profile's CO and BRANCH with DOCNO as the batch, not under the
     * trigger's own CO and BRANCH. Removals send the batch from PARAM_1 to REMOVE_STOCK_TAKE. Any
     * other action returns false.
     */
    private boolean handleSTKTAKEMqtt(AppTrigger mondo) throws Exception {
        if (mondo.TASK_ACTION.equals("UPLOAD") || mondo.TASK_ACTION.equals("UPDATE")) {

            STKSTakeHead mySTKH = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(mondo.DOCNO));
            if ((mySTKH == null) || (mySTKH.BatchNo <= 0)) {
                mondo.RES_MSG = "Document Not Found";
                mondo.STATUS = "2";
                return true;
            }

            List<STKSTakeSummary> MySTKSMY = DOCDB.getSTKSTakeSummary(mySTKH.CO, mySTKH.BRANCH, mySTKH.BatchNo);
            List<STKSTakeCounts> MySTKSTCC = DOCDB.getSTKSTakeCountss(mySTKH.CO, mySTKH.BRANCH, mySTKH.BatchNo);
            // Adjustment transactions are fetched with the fixed type "STKAD" and the trigger's
            // DOCNO, the stock movements filed under this batch number.
            List<STKTxan> MySTKTXAN = STKDB.searchSTKTxan_DocSub(mySTKH.CO, mySTKH.BRANCH, "STKAD", mondo.DOCNO, "", 0, 0);

            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STOCK_TAKE";
            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            myHashList.put("co", mySTKH.CO);
            myHashList.put("branch", mySTKH.BRANCH);
            // clear_lines is "Y" when the batch has count rows and "N" when it has none. For
            // example, 12 counts give "Y" and zero counts give "N", so the flag matches whether
            // the "counts" array below is empty.
            myHashList.put("clear_lines", MySTKSTCC.isEmpty()?"N":"Y");
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);
            JSONObject postobj = GENESIS.connection.getMainPostObject();

            postobj.put("master", ObjectJsonUtils.getJSON(mySTKH));

            JSONArray cnts = new JSONArray();
            for (STKSTakeSummary cnt : MySTKSMY) {
                cnts.put(ObjectJsonUtils.getJSON(cnt));
            }
            postobj.put("summary", cnts);

            cnts = new JSONArray();
            for (STKSTakeCounts cnt : MySTKSTCC) {
                cnts.put(ObjectJsonUtils.getJSON(cnt));
            }
            postobj.put("counts", cnts);

            cnts = new JSONArray();
            for (STKTxan cnt : MySTKTXAN) {
                cnts.put(ObjectJsonUtils.getJSON(cnt));
            }
            postobj.put("stktxans", cnts);

            ServiceTaskMqtt.MirrorPush(mondo, strURL, myHashList, postobj.toString());
            return true;
        }
        else if (mondo.TASK_ACTION.equals("REMOVE") || mondo.TASK_ACTION.equals("DELETE")) {

            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STOCK_TAKE";
            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            myHashList.put("co", mondo.CO);
            myHashList.put("branch", mondo.BRANCH);
            // The batch number is parsed from PARAM_1 as a long and turned back into text, so the
            // param is always plain digits rather than PARAM_1 exactly as typed.
            myHashList.put("batchno", "" + Utils.String2Long(mondo.PARAM_1));
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);
            JSONObject postobj = GENESIS.connection.getMainPostObject();

            ServiceTaskMqtt.MirrorPush(mondo, strURL, myHashList, postobj.toString());
            return true;
        }

        return false;
    }

    /**
     * Sends the same save body as handleSTKTAKEMqtt, but looks the batch up by PARAM_1 instead of
     * DOCNO and leaves out both the adjustment transactions and the clear_lines param. The removal
     * branch matches the stock-take one exactly. Other actions return false.
     */
    private boolean handleSTKCOUNTMqtt(AppTrigger mondo) throws Exception {
        if (mondo.TASK_ACTION.equals("UPLOAD") || mondo.TASK_ACTION.equals("UPDATE")) {

            // The lookup uses the current profile's CO and BRANCH; the trigger's CO and BRANCH are
            // used only by the removal params.
            STKSTakeHead mySTKH = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(mondo.PARAM_1));
            if ((mySTKH == null) || (mySTKH.BatchNo <= 0)) {
                mondo.RES_MSG = "Document Not Found";
                mondo.STATUS = "2";
                return true;
            }

            List<STKSTakeSummary> MySTKSMY = DOCDB.getSTKSTakeSummary(mySTKH.CO, mySTKH.BRANCH, mySTKH.BatchNo);
            List<STKSTakeCounts> MySTKSTCC = DOCDB.getSTKSTakeCountss(mySTKH.CO, mySTKH.BRANCH, mySTKH.BatchNo);

            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STOCK_TAKE";
            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            myHashList.put("co", mySTKH.CO);
            myHashList.put("branch", mySTKH.BRANCH);
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);
            JSONObject postobj = GENESIS.connection.getMainPostObject();

            postobj.put("master", ObjectJsonUtils.getJSON(mySTKH));

            JSONArray cnts = new JSONArray();
            for (STKSTakeSummary cnt : MySTKSMY) {
                cnts.put(ObjectJsonUtils.getJSON(cnt));
            }
            postobj.put("summary", cnts);

            cnts = new JSONArray();
            for (STKSTakeCounts cnt : MySTKSTCC) {
                cnts.put(ObjectJsonUtils.getJSON(cnt));
            }
            postobj.put("counts", cnts);

            ServiceTaskMqtt.MirrorPush(mondo, strURL, myHashList, postobj.toString());
            return true;
        }
        else if (mondo.TASK_ACTION.equals("REMOVE") || mondo.TASK_ACTION.equals("DELETE")) {

            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STOCK_TAKE";
            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            myHashList.put("co", mondo.CO);
            myHashList.put("branch", mondo.BRANCH);
            myHashList.put("batchno", "" + Utils.String2Long(mondo.PARAM_1));
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);
            JSONObject postobj = GENESIS.connection.getMainPostObject();

            ServiceTaskMqtt.MirrorPush(mondo, strURL, myHashList, postobj.toString());
            return true;
        }

        return false;
    }

    /**
     * Pushes one count page of a batch: the header, an empty summary array and only the counts on
     * page PARAM_4. The empty summary keeps the SAVE_STOCK_TAKE body the same shape as the
     * full-batch push. Removals go to REMOVE_STOCK_TAKE_PAGE with the batch from PARAM_1 and the
     * page from PARAM_2, so save and remove read the page from different parameters.
     */
    private boolean handleSTKCNTPAGEMqtt(AppTrigger mondo) throws Exception {
        if (mondo.TASK_ACTION.equals("UPLOAD") || mondo.TASK_ACTION.equals("UPDATE")) {

            STKSTakeHead mySTKH = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(mondo.PARAM_1));
            if ((mySTKH == null) || (mySTKH.BatchNo <= 0)) {
                mondo.RES_MSG = "Document Not Found";
                mondo.STATUS = "2";
                return true;
            }

            // getSTKSTakeCounts_Page receives PARAM_4 as text; no parsing happens here.
            List<STKSTakeCounts> MySTKSTCC = DOCDB.getSTKSTakeCounts_Page(mySTKH.CO, mySTKH.BRANCH, mySTKH.BatchNo, mondo.PARAM_4);

            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STOCK_TAKE";
            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            myHashList.put("co", mySTKH.CO);
            myHashList.put("branch", mySTKH.BRANCH);
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);
            JSONObject postobj = GENESIS.connection.getMainPostObject();

            postobj.put("master", ObjectJsonUtils.getJSON(mySTKH));
            postobj.put("summary", new JSONArray());

            JSONArray cnts = new JSONArray();
            for (STKSTakeCounts cnt : MySTKSTCC) {
                cnts.put(ObjectJsonUtils.getJSON(cnt));
            }
            postobj.put("counts", cnts);

            ServiceTaskMqtt.MirrorPush(mondo, strURL, myHashList, postobj.toString());
            return true;
        }
        else if (mondo.TASK_ACTION.equals("REMOVE") || mondo.TASK_ACTION.equals("DELETE")) {

            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STOCK_TAKE_PAGE";
            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            myHashList.put("co", mondo.CO);
            myHashList.put("branch", mondo.BRANCH);
            myHashList.put("batchno", "" + Utils.String2Long(mondo.PARAM_1));
            myHashList.put("pageno", mondo.PARAM_2);
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);
            JSONObject postobj = GENESIS.connection.getMainPostObject();

            ServiceTaskMqtt.MirrorPush(mondo, strURL, myHashList, postobj.toString());
            return true;
        }

        return false;
    }

    /**
     * Pushes or removes a single count line. The removal params show the mapping: PARAM_1 batch,
     * PARAM_2 stock code, PARAM_3 link code, PARAM_4 page, PARAM_5 line number, PARAM_6 count
     * name. A missing header or count sets status "9" here rather than the "2" the other
     * stock-take handlers use. An action that is neither save nor removal sets a message and
     * status "9" and returns false.
     */
    private boolean handleSTKCNTLINEMqtt(AppTrigger mondo) throws Exception {
        if (mondo.TASK_ACTION.equals("UPLOAD") || mondo.TASK_ACTION.equals("UPDATE")) {
            STKSTakeHead mySTKH = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(mondo.PARAM_1));
            if ((mySTKH == null) || (mySTKH.BatchNo <= 0)) {
                mondo.RES_MSG = "Document Not Found";
                mondo.STATUS = "9";
                return true;
            }

            // The lookup takes page, line number, stock code, link code and count name in that
            // order, which differs from the order of the PARAM fields; keep this call and the
            // removal params below in step when changing either.
            STKSTakeCounts myCount = DOCDB.getSTKSTakeCount(mySTKH.CO, mySTKH.BRANCH, mySTKH.BatchNo, mondo.PARAM_4, Utils.String2Int(mondo.PARAM_5), mondo.PARAM_2, mondo.PARAM_3, mondo.PARAM_6);
            if ((myCount == null) || (myCount.BatchNo <= 0)) {
                mondo.RES_MSG = "Count Not Found";
                mondo.STATUS = "9";
                return true;
            }

            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STOCK_TAKE_COUNT";
            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            myHashList.put("co", myCount.CO);
            myHashList.put("branch", myCount.BRANCH);
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);
            JSONObject postobj = GENESIS.connection.getMainPostObject();
            JSONArray cnts = new JSONArray();
            // The single count is wrapped in a one-element "counts" array, and no master is sent
            // with it.
            cnts.put(ObjectJsonUtils.getJSON(myCount));
            postobj.put("counts", cnts);

            ServiceTaskMqtt.MirrorPush(mondo, strURL, myHashList, postobj.toString());
            return true;
        }
        else if (mondo.TASK_ACTION.equals("REMOVE") || mondo.TASK_ACTION.equals("DELETE")) {
            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STOCK_TAKE_COUNT";
            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            myHashList.put("co", mondo.CO);
            myHashList.put("branch", mondo.BRANCH);
            myHashList.put("batchno", "" + Utils.String2Long(mondo.PARAM_1));
            myHashList.put("stockcode", mondo.PARAM_2);
            myHashList.put("linkcode", mondo.PARAM_3);
            // The line number is parsed to an int and turned back into text, so the param is plain
            // digits whatever PARAM_5 held.
            myHashList.put("lineno", "" + Utils.String2Int(mondo.PARAM_5));
            myHashList.put("pageno", mondo.PARAM_4);
            myHashList.put("countname", mondo.PARAM_6);
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);
            JSONObject postobj = GENESIS.connection.getMainPostObject();

            ServiceTaskMqtt.MirrorPush(mondo, strURL, myHashList, postobj.toString());
            return true;
        }

        mondo.RES_MSG = "EVEN ME I DONT KNOW";
        mondo.STATUS = "9";
        return false;
    }

    /**
     * Mirrors a quick-scan menu entry with its pending STK audits. The record is first looked up
     * by the int parsed from PARAM_1. If that finds nothing, it is looked up by the current
     * profile's CO and BRANCH with ACCOUNT, STOCKCODE and LINKCODE. Removals send ACCOUNT as
     * menucode plus the stock keys and the audits. Any other action returns true and changes
     * nothing.
     */
    private boolean handleSTKQCKMENUMqtt(AppTrigger mondo) throws Exception {
        if (isApplicableAction(mondo)) {

            STKQuickScan myQck = STKDB.getSTKQuickScan(Utils.String2Int(mondo.PARAM_1));
            // Audits are read before the lookup is known to succeed, selected by CO, BRANCH, the
            // fixed "STK" argument and the stock and link codes.
            List<SysAudit> myAUDS = myDB.getSysAuditsToBeUploaded(mondo.CO, mondo.BRANCH, "STK", "", "", mondo.STOCKCODE, mondo.LINKCODE);
            if (myQck == null) myQck = STKDB.getSTKQuickScan(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, mondo.ACCOUNT, mondo.STOCKCODE, mondo.LINKCODE);
            if (myQck == null) {
                mondo.RES_MSG = "That record could not be found.";
                mondo.STATUS = "2";
                return true;
            }

            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKQUICKSCAN/";

            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            // Params take the current profile's CO and BRANCH, not the trigger's, even when the
            // record was found through the trigger's keys.
            myHashList.put("co", GENESIS.CurrentProfile.CO);
            myHashList.put("branch", GENESIS.CurrentProfile.BRANCH);
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);

            JSONObject postobj = GENESIS.connection.getMainPostObject();

            postobj.put("master", ObjectJsonUtils.getJSON(myQck));

            JSONArray cnts = new JSONArray();
            for (SysAudit cnt : myAUDS) cnts.put(ObjectJsonUtils.getJSON(cnt));
            postobj.put("audits", cnts);

            ServiceTaskMqtt.MirrorPush(mondo, strURL, myHashList, postobj.toString());
            return true;

        }
        else if (mondo.TASK_ACTION.equals("REMOVE") || mondo.TASK_ACTION.equals("DELETE")) {
            List<SysAudit> myAUDS = myDB.getSysAuditsToBeUploaded(mondo.CO, mondo.BRANCH, "STK", "", "", mondo.STOCKCODE, mondo.LINKCODE);
            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKQUICKSCAN/";

            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            myHashList.put("menucode", mondo.ACCOUNT);
            myHashList.put("stockcode", mondo.STOCKCODE);
            myHashList.put("linkcode", mondo.LINKCODE);
            myHashList.put("co", mondo.CO);
            myHashList.put("branch", mondo.BRANCH);
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);

            JSONObject postobj = GENESIS.connection.getMainPostObject();

            JSONArray cnts = new JSONArray();
            for (SysAudit cnt : myAUDS) cnts.put(ObjectJsonUtils.getJSON(cnt));
            postobj.put("audits", cnts);

            ServiceTaskMqtt.MirrorPush(mondo, strURL, myHashList, postobj.toString());
            return true;
        }

        return true;
    }

    /**
     * Sub-menu counterpart of handleSTKQCKMENUMqtt, using the ...SUBMENU endpoints. Its fallback
     * lookup uses the trigger's own CO and BRANCH rather than the current profile's, and the
     * audits are read only once a record is found. The save params still carry the current
     * profile's CO and BRANCH.
     */
    private boolean handleSTKQCKMENUSUBMqtt(AppTrigger mondo) throws Exception {
        if (isApplicableAction(mondo)) {
            STKQuickScan myQck = STKDB.getSTKQuickScanSubMenu(Utils.String2Int(mondo.PARAM_1));
            if (myQck == null) myQck = STKDB.getSTKQuickScanSubMenu(mondo.CO, mondo.BRANCH, mondo.ACCOUNT, mondo.STOCKCODE, mondo.LINKCODE);
            if (myQck == null) {
                mondo.RES_MSG = "That record could not be found.";
                mondo.STATUS = "2";
                return true;
            }

            List<SysAudit> myAUDS = myDB.getSysAuditsToBeUploaded(mondo.CO, mondo.BRANCH, "STK", "", "", mondo.STOCKCODE, mondo.LINKCODE);

            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKQUICKSCANSUBMENU/";
            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            myHashList.put("co", GENESIS.CurrentProfile.CO);
            myHashList.put("branch", GENESIS.CurrentProfile.BRANCH);
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);

            JSONObject postobj = GENESIS.connection.getMainPostObject();

            postobj.put("master", ObjectJsonUtils.getJSON(myQck));

            JSONArray cnts = new JSONArray();
            for (SysAudit cnt : myAUDS) cnts.put(ObjectJsonUtils.getJSON(cnt));
            postobj.put("audits", cnts);

            ServiceTaskMqtt.MirrorPush(mondo, strURL, myHashList, postobj.toString());
            return true;

        }
        else if (mondo.TASK_ACTION.equals("REMOVE") || mondo.TASK_ACTION.equals("DELETE")) {
            List<SysAudit> myAUDS = myDB.getSysAuditsToBeUploaded(mondo.CO, mondo.BRANCH, "STK", "", "", mondo.STOCKCODE, mondo.LINKCODE);
            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKQUICKSCANSUBMENU/";
            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            myHashList.put("menucode", mondo.ACCOUNT);
            myHashList.put("stockcode", mondo.STOCKCODE);
            myHashList.put("linkcode", mondo.LINKCODE);
            myHashList.put("co", mondo.CO);
            myHashList.put("branch", mondo.BRANCH);
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);

            JSONObject postobj = GENESIS.connection.getMainPostObject();

            JSONArray cnts = new JSONArray();
            for (SysAudit cnt : myAUDS) cnts.put(ObjectJsonUtils.getJSON(cnt));
            postobj.put("audits", cnts);

            ServiceTaskMqtt.MirrorPush(mondo, strURL, myHashList, postobj.toString());
            return true;
        }

        return true;
    }


    /**
     * Builds and pushes the full SAVE_STKMASTER body for one master row: master, pending audits,
     * prices, alternate barcodes, alternate stock codes, alternate suppliers, balances, kit sales,
     * daily stats and kit masters. Prices and the alternate records use the master's LINKCODE, so
     * in a family loop each push carries that member's own rows. Audits still use the trigger's
     * LINKCODE.
     */
    private void mirrorSTKMaster(AppTrigger trigger, STKMaster stkMaster) throws Exception {
        Date now = new Date();
        // startBusday and startPeriod are the current date formatted with dayNoFormat and APFormat
        // and parsed as ints; they are the start values passed to the kit-sales and daily-stats
        // searches.
        int startBusday = Utils.String2Int(GENESIS.dayNoFormat.format(now));
        int startPeriod = Utils.String2Int(GENESIS.APFormat.format(now));
        List<STKBalance> stkBalances = Collections.emptyList();

        // A TXTP of "N", in any case, skips balances, so "stkbalances" goes out as an empty array.
        if (!trigger.TXTP.equalsIgnoreCase("N")) {
            stkBalances = STKDB.getSTKBalances(trigger.CO, trigger.BRANCH, trigger.STOCKCODE);

            // When no stored balance exists and the master's STOCKTYPE matches an entry of
            // stockDB.balance_stock ignoring case, one balance is computed for the master's
            // DEFAULTWH; otherwise the list stays empty. A new ArrayList is made so that the add
            // does not go into the list getSTKBalances returned.
            if (stkBalances.isEmpty()) {
                stkBalances = new ArrayList<>();
                if (Arrays.stream(stockDB.balance_stock).anyMatch(s -> s.equalsIgnoreCase(stkMaster.STOCKTYPE))) {
                    stkBalances.add(STKDB.CalcSTKBalances(stkMaster.CO, stkMaster.BRANCH, stkMaster.STOCKCODE, stkMaster.DEFAULTWH));
                }
            }
        }
        // Kit sales, daily stats and kit masters are searched by stock code only, so every member
        // of a family repeats the same rows in its push.
        List<STKKitSales> stkKitSales = STKDB.searchSTKKitSales(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, startPeriod, startBusday, "", 0, 0);
        List<STKDailyStats> stkDailyStats = STKDB.searchSTKDailyStats(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, startPeriod, startBusday, "", 0, 0);
        List<STKKitMaster> stkKitMasters = STKDB.searchSTKKitMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, "", 0, 0);
        List<STKPrice> stkPrices = STKDB.getSTKPrices(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, stkMaster.LINKCODE);
        List<STKAltBarcode> stkAltBarcodes = STKDB.getSTKAltBarcodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, stkMaster.LINKCODE);
        List<STKAltStockCode> stkAltStockCodes = STKDB.getSTKAltStockCodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, stkMaster.LINKCODE);
        List<STKAltSuppliers> stkAltSuppliers = STKDB.getSTKAltSuppliers(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, stkMaster.LINKCODE);
        List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

        String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKMASTER/";
        ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
        PARAMS.put("co", trigger.CO);
        PARAMS.put("branch", trigger.BRANCH);
        // The returned global params list is the one pushed; the local PARAMS holds only co and
        // branch as built here.
        ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);
        JSONObject jSONObject = GENESIS.connection.getMainPostObject();
        // Every array key is written even when its list is empty, giving the receiver a fixed set
        // of keys; the alternate-code handlers below send the same keys with empty arrays.
        jSONObject.put("master", ObjectJsonUtils.getJSON(stkMaster));

        //audits
        JSONArray AuditsArr = new JSONArray();
        for (SysAudit audit : audits) {
            AuditsArr.put(ObjectJsonUtils.getJSON(audit));
        }
        jSONObject.put("audits", AuditsArr);

        //prices
        JSONArray PricesArr = new JSONArray();
        for (STKPrice iPrice : stkPrices) {
            PricesArr.put(ObjectJsonUtils.getJSON(iPrice));
        }
        jSONObject.put("prices", PricesArr);

        //Add BARCODES and STOCK CODES_ALT..
        //Add alternative barcodes
        JSONArray BarcodesArr = new JSONArray();
        for (STKAltBarcode iBarcode : stkAltBarcodes) {
            BarcodesArr.put(ObjectJsonUtils.getJSON(iBarcode));
        }
        jSONObject.put("barcodes", BarcodesArr);

        //Add alternative stock codes
        JSONArray StockCodesArr = new JSONArray();
        for (STKAltStockCode iStkAltStockCode : stkAltStockCodes) {
            StockCodesArr.put(ObjectJsonUtils.getJSON(iStkAltStockCode));
        }
        jSONObject.put("altstockcodes", StockCodesArr);

        //alt suppliers
        JSONArray AltSuppliersArr = new JSONArray();
        for (STKAltSuppliers iSupplier : stkAltSuppliers) {
            AltSuppliersArr.put(ObjectJsonUtils.getJSON(iSupplier));
        }
        jSONObject.put("altsuppliers", AltSuppliersArr);

        //balances
        JSONArray BalancesArr = new JSONArray();
        for (STKBalance iBalance : stkBalances) {
            BalancesArr.put(ObjectJsonUtils.getJSON(iBalance));
        }
        jSONObject.put("stkbalances", BalancesArr);

        //stock kit sales
        JSONArray KitSalesArr = new JSONArray();
        for (STKKitSales iKitSale : stkKitSales) {
            KitSalesArr.put(ObjectJsonUtils.getJSON(iKitSale));
        }
        jSONObject.put("stkkitsales", KitSalesArr);

        //stock daily stats
        JSONArray DayliStatsArr = new JSONArray();
        for (STKDailyStats iDayliStat : stkDailyStats) {
            DayliStatsArr.put(ObjectJsonUtils.getJSON(iDayliStat));
        }
        jSONObject.put("stkdailystats", DayliStatsArr);

        //stock kit masters
        JSONArray StkKitMastersArr = new JSONArray();
        for (STKKitMaster stkKitMaster : stkKitMasters) {
            StkKitMastersArr.put(ObjectJsonUtils.getJSON(stkKitMaster));
        }
        jSONObject.put("stkkitmasters", StkKitMastersArr);

        ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());
    }

    /**
     * With a non-empty LINKCODE, pushes that one master and returns without touching the trigger's
     * result. With an empty LINKCODE, pushes every master of the STOCKCODE family and then marks
     * "Done" with status "9", even when the family is empty. Removals push REMOVE_STKMASTER with
     * the stock and link code plus audits; other actions return true.
     */
    private boolean handleSTKMSTMqtt(AppTrigger trigger) throws Exception {
        if (isApplicableAction(trigger)) {
            Date now = new Date();

            // LINKCODE must not be null; an empty string selects the whole family, not a record
            // with a blank link code.
            if (!trigger.LINKCODE.isEmpty()) {
                STKMaster master = STKDB.getSTKMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);

                if (master == null) {
                    trigger.RES_MSG = "That record could not be found.";
                    trigger.STATUS = "2";
                    return true;
                }

                mirrorSTKMaster(trigger, master);
                return true;

            } else {
                // Each family member goes through mirrorSTKMaster, so three members mean three
                // separate SAVE_STKMASTER pushes; an exception in one stops the loop and reaches
                // the dispatcher's catch.
                List<STKMaster> stkMasters = STKDB.getSTKMasters_Family(trigger.CO, trigger.BRANCH, trigger.STOCKCODE);
                for (STKMaster stkMaster : stkMasters) {
                    mirrorSTKMaster(trigger, stkMaster);
                }

            }
            markNotFound(trigger, now, "Done", "9");
            return true;
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKMASTER/";
            ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
            PARAMS.put("stockcode", trigger.STOCKCODE);
            PARAMS.put("linkcode", trigger.LINKCODE);
            PARAMS.put("co", trigger.CO);
            PARAMS.put("branch", trigger.BRANCH);
            ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);
            JSONObject jSONObject = GENESIS.connection.getMainPostObject();

            //audits
            JSONArray AuditsArr = new JSONArray();
            for (SysAudit audit : audits) {
                AuditsArr.put(ObjectJsonUtils.getJSON(audit));
            }
            jSONObject.put("audits", AuditsArr);

            ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());

            return true;
        }

        return true;
    }

    /**
     * Mirrors the cage master found by DOCNO, with its items, to SAVE_STKCAGEMST, and sends the
     * cage code as a param as well. Non-save actions return true untouched, so cage removals are
     * not mirrored here.
     */
    private boolean handleCAGEMSTMqtt(AppTrigger trigger) throws Exception {
        if (!isApplicableAction(trigger)) {
            return true;
        }
        STKCageMst cageMst = STKDB.getSTKCageMst(trigger.CO, trigger.BRANCH, trigger.DOCNO);

        if (cageMst == null) {
            trigger.RES_MSG = "That record could not be found.";
            trigger.STATUS = "2";
            return true;
        }

        // Items are browsed by the master's CAGECODE with an empty filter map, an empty string and
        // zero paging arguments.
        List<STKCageItems> cageItems = STKDB.browserSTKCageItems(trigger.CO, trigger.BRANCH, cageMst.CAGECODE, new HashMap<>(), "", 0, 0);
        String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKCAGEMST/";
        ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
        PARAMS.put("co", GENESIS.CurrentProfile.CO);
        PARAMS.put("branch", GENESIS.CurrentProfile.BRANCH);
        PARAMS.put("cagecode", cageMst.CAGECODE);
        ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);
        JSONObject jSONObject = GENESIS.connection.getMainPostObject();
        jSONObject.put("master", ObjectJsonUtils.getJSON(cageMst));

        //cage items
        JSONArray ItemsArr = new JSONArray();
        for (STKCageItems cageItem : cageItems) {
            ItemsArr.put(ObjectJsonUtils.getJSON(cageItem));
        }
        jSONObject.put("lines", ItemsArr);

        //push
        ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());

        return true;
    }

    /**
     * Pushes one cage item, found by DOCNO as the cage with STOCKCODE and LINKCODE, as "master" to
     * SAVE_STKCAGEITEM. Params come from the current profile; non-save actions return true
     * untouched.
     */
    private boolean handleCAGEITMMqtt(AppTrigger trigger) throws Exception {
        if (!isApplicableAction(trigger)) {
            return true;
        }
        //lookup
        STKCageItems cageItem = STKDB.getSTKCageItem(trigger.CO, trigger.BRANCH, trigger.DOCNO, trigger.STOCKCODE, trigger.LINKCODE);

        if (cageItem == null) {
            trigger.RES_MSG = "That record could not be found.";
            trigger.STATUS = "2";
            return true;
        }

        String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKCAGEITEM/";
        ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
        PARAMS.put("co", GENESIS.CurrentProfile.CO);
        PARAMS.put("branch", GENESIS.CurrentProfile.BRANCH);
        ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);
        JSONObject jSONObject = GENESIS.connection.getMainPostObject();
        jSONObject.put("master", ObjectJsonUtils.getJSON(cageItem));

        //send
        ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());

        return true;
    }

    /**
     * Pushes a newly created stock master to NEW_STKMASTER with the collections of mirrorSTKMaster
     * plus its stock transactions, and passes PARAM_1 as import_family. After the push it queues
     * an STKFAM UPDATE trigger for the stock code, which this class's dispatch sends to
     * handleSTKFAM to pull the family back. A TXTP of "N" sends no transactions and no balances.
     */
    private boolean handleNEWSTKMSTMqtt(AppTrigger trigger) throws Exception {
        if (isApplicableAction(trigger)) {
            Date now = new Date();
            int startBusday = Utils.String2Int(GENESIS.dayNoFormat.format(now));
            int startPeriod = Utils.String2Int(GENESIS.APFormat.format(now));
            STKMaster master = STKDB.getSTKMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            if (master == null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }
            List<STKTxan> lastTxans = Collections.emptyList();
            List<STKBalance> stkBalances = Collections.emptyList();
            // Audits are read before the TXTP check, so they go out whatever TXTP holds.
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            if (!trigger.TXTP.equalsIgnoreCase("N")) {
                // Transactions are searched with false as the first argument and both stock and
                // link code; they go out as the "stktxans" array.
                lastTxans = STKDB.searchSTKTxan(false, trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, "", "", 0, 0);


                stkBalances = STKDB.getSTKBalances(trigger.CO, trigger.BRANCH, trigger.STOCKCODE);

                if (stkBalances.isEmpty()) {
                    stkBalances = new ArrayList<>();
                    // Same balance rule as mirrorSTKMaster: a computed balance for DEFAULTWH only
                    // when none is stored and STOCKTYPE is in stockDB.balance_stock.
                    if (Arrays.stream(stockDB.balance_stock).anyMatch(s -> s.equalsIgnoreCase(master.STOCKTYPE))) {
                        stkBalances.add(STKDB.CalcSTKBalances(master.CO, master.BRANCH, master.STOCKCODE, master.DEFAULTWH));
                    }
                }
            }

            List<STKKitSales> stkKitSales = STKDB.searchSTKKitSales(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, startPeriod, startBusday, "", 0, 0);
            List<STKDailyStats> stkDailyStats = STKDB.searchSTKDailyStats(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, startPeriod, startBusday, "", 0, 0);
            List<STKKitMaster> stkKitMasters = STKDB.searchSTKKitMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, "", 0, 0);
            // Prices and alternate records use the trigger's LINKCODE here, since this handler
            // pushes a single master.
            List<STKPrice> stkPrices = STKDB.getSTKPrices(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            List<STKAltBarcode> stkAltBarcodes = STKDB.getSTKAltBarcodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            List<STKAltStockCode> stkAltStockCodes = STKDB.getSTKAltStockCodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            List<STKAltSuppliers> stkAltSuppliers = STKDB.getSTKAltSuppliers(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);

            String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/NEW_STKMASTER/";
            ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
            PARAMS.put("co", trigger.CO);
            PARAMS.put("branch", trigger.BRANCH);
            PARAMS.put("import_family", trigger.PARAM_1);
            ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);
            JSONObject jSONObject = GENESIS.connection.getMainPostObject();
            jSONObject.put("master", ObjectJsonUtils.getJSON(master));

            //audits
            JSONArray AuditsArr = new JSONArray();
            for (SysAudit audit : audits) {
                AuditsArr.put(ObjectJsonUtils.getJSON(audit));
            }
            jSONObject.put("audits", AuditsArr);

            //prices
            JSONArray PricesArr = new JSONArray();
            for (STKPrice iPrice : stkPrices) {
                PricesArr.put(ObjectJsonUtils.getJSON(iPrice));
            }
            jSONObject.put("prices", PricesArr);

            //Add BARCODES and STOCK CODES_ALT..
            //Add alternative barcodes
            JSONArray BarcodesArr = new JSONArray();
            for (STKAltBarcode iBarcode : stkAltBarcodes) {
                BarcodesArr.put(ObjectJsonUtils.getJSON(iBarcode));
            }
            jSONObject.put("barcodes", BarcodesArr);

            //Add alternative stock codes
            JSONArray StockCodesArr = new JSONArray();
            for (STKAltStockCode iStkAltStockCode : stkAltStockCodes) {
                StockCodesArr.put(ObjectJsonUtils.getJSON(iStkAltStockCode));
            }
            jSONObject.put("altstockcodes", StockCodesArr);

            //alt suppliers
            JSONArray AltSuppliersArr = new JSONArray();
            for (STKAltSuppliers iSupplier : stkAltSuppliers) {
                AltSuppliersArr.put(ObjectJsonUtils.getJSON(iSupplier));
            }
            jSONObject.put("altsuppliers", AltSuppliersArr);

            //balances
            JSONArray BalancesArr = new JSONArray();
            for (STKBalance iBalance : stkBalances) {
                BalancesArr.put(ObjectJsonUtils.getJSON(iBalance));
            }
            jSONObject.put("stkbalances", BalancesArr);

            //kit sales
            JSONArray KitSalesArr = new JSONArray();
            for (STKKitSales iKitSale : stkKitSales) {
                KitSalesArr.put(ObjectJsonUtils.getJSON(iKitSale));
            }
            jSONObject.put("stkkitsales", KitSalesArr);

            //daily Stats
            JSONArray DayliStatsArr = new JSONArray();
            for (STKDailyStats iDayliStat : stkDailyStats) {
                DayliStatsArr.put(ObjectJsonUtils.getJSON(iDayliStat));
            }
            jSONObject.put("stkdailystats", DayliStatsArr);

            //Kit masters
            JSONArray StkKitMastersArr = new JSONArray();
            for (STKKitMaster stkKitMaster : stkKitMasters) {
                StkKitMastersArr.put(ObjectJsonUtils.getJSON(stkKitMaster));
            }
            jSONObject.put("stkkitmasters", StkKitMastersArr);


            //Add transactions..
            JSONArray TxansArr = new JSONArray();
            for (STKTxan txan : lastTxans) {
                TxansArr.put(ObjectJsonUtils.getJSON(txan));
            }
            jSONObject.put("stktxans", TxansArr);

            ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());

            // The STKFAM trigger is created once MirrorPush returns; only CO, BRANCH, task, action
            // and STOCKCODE are filled, so it targets the whole family rather than one link code.
            myDB.createAppTrigger(trigger.CO, trigger.BRANCH, "STKFAM", "UPDATE", "", "", trigger.STOCKCODE, "", "", "", "");

            // The removal here goes to REMOVE_STKMASTER, keyed by the stock code and link code,
            // with the trigger's ACCOUNT also sent as "menucode".
            return true;
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKMASTER/";
            ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
            PARAMS.put("menucode", trigger.ACCOUNT);
            PARAMS.put("stockcode", trigger.STOCKCODE);
            PARAMS.put("linkcode", trigger.LINKCODE);
            PARAMS.put("co", trigger.CO);
            PARAMS.put("branch", trigger.BRANCH);
            ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);
            JSONObject jSONObject = GENESIS.connection.getMainPostObject();

            //audits
            JSONArray AuditsArr = new JSONArray();
            for (SysAudit audit : audits) {
                AuditsArr.put(ObjectJsonUtils.getJSON(audit));
            }
            jSONObject.put("audits", AuditsArr);

            ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());

            return true;
        }

        return true;
    }

    /**
     * Sends the master with only its alternate stock codes to SAVE_STKMASTER, and fills the other
     * collection arrays with empty ones so the body has the same keys as a full master push. A
     * missing master sets status "2". Removals go to REMOVE_STKALTCODE with DOCNO as the code.
     */
    private boolean handleSTKALTCODEMqtt(AppTrigger trigger) throws Exception {
        if (isApplicableAction(trigger)) {
            STKMaster master = STKDB.getSTKMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            if (master == null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            List<STKAltStockCode> stkAltStockCodes = STKDB.getSTKAltStockCodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            //create json...
            String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKMASTER/";
            ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
            PARAMS.put("co", trigger.CO);
            PARAMS.put("branch", trigger.BRANCH);
            ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);

            JSONObject jSONObject = GENESIS.connection.getMainPostObject();
            jSONObject.put("master", ObjectJsonUtils.getJSON(master));
            JSONArray AuditsArr = new JSONArray();
            for (SysAudit audit : audits) {
                AuditsArr.put(ObjectJsonUtils.getJSON(audit));
            }
            jSONObject.put("audits", AuditsArr);

            // Empty arrays, not absent keys, so every collection key of the full master body is
            // present.
            jSONObject.put("prices", new JSONArray());
            jSONObject.put("barcodes", new JSONArray());

            JSONArray StockCodesArr = new JSONArray();
            for (STKAltStockCode iStkAltStockCode : stkAltStockCodes) {
                StockCodesArr.put(ObjectJsonUtils.getJSON(iStkAltStockCode));
            }
            jSONObject.put("altstockcodes", StockCodesArr);

            jSONObject.put("altsuppliers", new JSONArray());
            jSONObject.put("stkbalances", new JSONArray());
            jSONObject.put("stkkitsales", new JSONArray());
            jSONObject.put("stkdailystats", new JSONArray());
            jSONObject.put("stkkitmasters", new JSONArray());

            ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());

            return true;
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKALTCODE/";
            ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
            // DOCNO names the alternate code to remove; the stock and link code name its master.
            PARAMS.put("code", trigger.DOCNO);
            PARAMS.put("stockcode", trigger.STOCKCODE);
            PARAMS.put("linkcode", trigger.LINKCODE);
            PARAMS.put("co", trigger.CO);
            PARAMS.put("branch", trigger.BRANCH);
            ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);
            JSONObject jSONObject = GENESIS.connection.getMainPostObject();
            //audits..
            JSONArray AuditsArr = new JSONArray();
            for (SysAudit audit : audits) {
                AuditsArr.put(ObjectJsonUtils.getJSON(audit));
            }
            jSONObject.put("audits", AuditsArr);
            ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());

            return true;
        }

        return true;
    }


    /**
     * Barcode counterpart of handleSTKALTCODEMqtt: the SAVE_STKMASTER body carries only the
     * alternate barcodes, and removals go to REMOVE_STKBARCODE with DOCNO as the code. OK never
     * changes, so every path returns true.
     */
    private boolean handleSTKALTBARMqtt(AppTrigger trigger) throws Exception {
        boolean OK = true;

        if (isApplicableAction(trigger)) {

            STKMaster time_STKMaster = STKDB.getSTKMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            // Audits are read before the master is known to exist; when it is missing they are
            // read and not sent.
            List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            if (null != time_STKMaster) {

                List<STKAltBarcode> vals_STKAltBarcodes = STKDB.getSTKAltBarcodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);

                String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKMASTER/";

                ListMultimap<String, String> params = ArrayListMultimap.create();
                params.put("co", trigger.CO);
                params.put("branch", trigger.BRANCH);

                params = GENESIS.connection.AddGlobalParams(params, false);
                JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                jsonObject.put("master", ObjectJsonUtils.getJSON(time_STKMaster));
                org.json.JSONArray jsonArray = new org.json.JSONArray();
                for (SysAudit thisObject : vals_SysAudits) { jsonArray.put(ObjectJsonUtils.getJSON(thisObject)); }
                jsonObject.put("audits", jsonArray);
                jsonObject.put("prices", new org.json.JSONArray());
                org.json.JSONArray jsonArray_RNGS = new org.json.JSONArray();
                for (STKAltBarcode thisObject : vals_STKAltBarcodes) { jsonArray_RNGS.put(ObjectJsonUtils.getJSON(thisObject)); }
                jsonObject.put("barcodes", jsonArray_RNGS);
                jsonObject.put("altstockcodes", new org.json.JSONArray());
                jsonObject.put("altsuppliers", new org.json.JSONArray());
                jsonObject.put("stkbalances", new org.json.JSONArray());
                jsonObject.put("stkkitsales", new org.json.JSONArray());
                jsonObject.put("stkdailystats", new org.json.JSONArray());
                jsonObject.put("stkkitmasters", new org.json.JSONArray());

                ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

            } else {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
            }

        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {

            List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKBARCODE/";

            ListMultimap<String, String> params = ArrayListMultimap.create();
            params.put("code", trigger.DOCNO);
            params.put("stockcode", trigger.STOCKCODE);
            params.put("linkcode", trigger.LINKCODE);
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);

            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject jsonObject = GENESIS.connection.getMainPostObject();
            org.json.JSONArray jsonArray = new org.json.JSONArray();
            for (SysAudit thisObject : vals_SysAudits) { jsonArray.put(ObjectJsonUtils.getJSON(thisObject)); }
            jsonObject.put("audits", jsonArray);

            ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

        }

        return OK;
    }

    /**
     * With an empty PARAM_1, pushes each stored balance of the stock code as its own
     * SAVE_STKBALANCE body and then marks "Done" with status "9". With a non-empty PARAM_1,
     * nothing is sent and the trigger reads "Not Needed" with status "9". Removals and other
     * actions are ignored. For example, three stored balances give three pushes and one result
     * stamp.
     */
    private boolean handleSTKBALMqtt(AppTrigger trigger) throws Exception {
        boolean OK = true;

        if (isApplicableAction(trigger)) {

            Date dt = new Date();
            if (trigger.PARAM_1.isEmpty()) {

                // Balances are pushed as stored; unlike the master pushes, no computed balance is
                // added when none exist, so an item with no balance rows still ends as "Done".
                List<STKBalance> vals_STKBalance = STKDB.getSTKBalances(trigger.CO, trigger.BRANCH, trigger.STOCKCODE);
                for (STKBalance
                    time_STKBalance : vals_STKBalance) {
                    // Null entries in the returned list are skipped rather than serialised.
                    if (null != time_STKBalance) {
                    String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKBALANCE/";
                    ListMultimap<String, String> params = ArrayListMultimap.create();
                    params.put("co", trigger.CO);
                    params.put("branch", trigger.BRANCH);
                    params.put("wh", trigger.PARAM_1);
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    org.json.JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                    jsonObject.put("master", ObjectJsonUtils.getJSON(time_STKBalance));
                    ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());
                } 
                }
                markNotFound(trigger, dt, "Done", "9");
            } else {
                trigger.RES_MSG = "Not Needed";
                trigger.RES_DATE = GENESIS.dateFormat.format(dt);
                trigger.RES_TIME = GENESIS.timeFormat.format(dt);
                trigger.RES_USER = "SYS";
                trigger.STATUS = "9";
            }

        }
        return OK;
    }

    /**
     * Takes the price code from DOCNO, or from PARAM_1 when DOCNO is empty. With a code, one price
     * is pushed with its pending audits, or the trigger gets status "2" when that price is
     * missing. Removals send DOCNO as pricecode to REMOVE_STKPRICE, with no PARAM_1 fallback. OK
     * never changes, so every path returns true.
     */
    private boolean handleSTKPRICEMqtt(AppTrigger trigger) throws Exception {
        boolean OK = true;

        if (isApplicableAction(trigger)) {

            String pCode = trigger.DOCNO;
            if (pCode.isEmpty()) { pCode = trigger.PARAM_1; }
            // with no price code given, every price of the stock item is pushed
            if (pCode.isEmpty()) {

                List<STKPrice> vals_STKPrices = STKDB.getSTKPrices(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
                for (STKPrice time_STKPrice : vals_STKPrices) {
                    String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKPRICE/";

                    ListMultimap<String, String> params = ArrayListMultimap.create();
                    params.put("co", trigger.CO);
                    params.put("branch", trigger.BRANCH);

                    params = GENESIS.connection.AddGlobalParams(params, false);
                    JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                    jsonObject.put("master", ObjectJsonUtils.getJSON(time_STKPrice));
                    // In the all-prices branch each push carries an empty audits array, and the
                    // trigger is stamped "Done All" with status "9" once after the loop, even when
                    // the item has no prices.
                    jsonObject.put("audits", new org.json.JSONArray());

                    ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());
                }
                trigger.RES_MSG = "Done All";
                trigger.RES_DATE = GENESIS.dateFormat.format(new Date());
                trigger.RES_TIME = GENESIS.timeFormat.format(new Date());
                trigger.RES_USER = "SYS";
                trigger.STATUS = "9";

            } else {

                // The single price is looked up by stock code, link code and the chosen code, and
                // the audits are read whether or not it exists.
                STKPrice time_STKPrice = STKDB.getSTKPrice(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, pCode);
                List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

                if (null != time_STKPrice) {

                    String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKPRICE/";

                    ListMultimap<String, String> params = ArrayListMultimap.create();
                    params.put("co", trigger.CO);
                    params.put("branch", trigger.BRANCH);

                    params = GENESIS.connection.AddGlobalParams(params, false);
                    JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                    jsonObject.put("master", ObjectJsonUtils.getJSON(time_STKPrice));
                    org.json.JSONArray jsonArray_SysAudits = new org.json.JSONArray();
                    for (SysAudit thisObject : vals_SysAudits) { jsonArray_SysAudits.put(ObjectJsonUtils.getJSON(thisObject)); }
                    jsonObject.put("audits", jsonArray_SysAudits);

                    ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

                } else {
                    trigger.RES_MSG = "That record could not be found.";
                    trigger.STATUS = "2";
                }
            }

        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {

            List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKPRICE/";

            ListMultimap<String, String> params = ArrayListMultimap.create();
            params.put("pricecode", trigger.DOCNO);
            params.put("stockcode", trigger.STOCKCODE);
            params.put("linkcode", trigger.LINKCODE);
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);

            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject jsonObject = GENESIS.connection.getMainPostObject();
            org.json.JSONArray jsonArray = new org.json.JSONArray();
            for (SysAudit thisObject : vals_SysAudits) { jsonArray.put(ObjectJsonUtils.getJSON(thisObject)); }
            jsonObject.put("audits", jsonArray);

            ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

        }

        return OK;
    }

    /**
     * Pushes one split code, keyed by the int parsed from PARAM_1, to SAVE_STKMSTSPLITCODES with
     * pending audits. Removals send that same int, as text, as "code". A missing record sets
     * status "2"; every path returns true.
     */
    private boolean handleSTKSPLITMqtt(AppTrigger trigger) throws Exception {
        boolean OK = true;

        if (isApplicableAction(trigger)) {

            STKMstSplitCode time_STKMstSplits = STKDB.getSTKMstSplitCodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, Utils.String2Int(trigger.PARAM_1));
            List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            if (null != time_STKMstSplits) {

                String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKMSTSPLITCODES/";

                ListMultimap<String, String> params = ArrayListMultimap.create();
                params.put("co", trigger.CO);
                params.put("branch", trigger.BRANCH);

                params = GENESIS.connection.AddGlobalParams(params, false);
                JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                jsonObject.put("master", ObjectJsonUtils.getJSON(time_STKMstSplits));
                org.json.JSONArray jsonArray = new org.json.JSONArray();
                for (SysAudit thisObject : vals_SysAudits) { jsonArray.put(ObjectJsonUtils.getJSON(thisObject)); }
                jsonObject.put("audits", jsonArray);

                ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

            } else {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
            }

        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {

            List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKMSTSPLITCODES/";

            ListMultimap<String, String> params = ArrayListMultimap.create();
            // Parsing and turning the code back into text means the param is plain digits rather
            // than PARAM_1 as typed.
            params.put("code", String.valueOf(Utils.String2Int(trigger.PARAM_1)));
            params.put("stockcode", trigger.STOCKCODE);
            params.put("linkcode", trigger.LINKCODE);
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);

            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject jsonObject = GENESIS.connection.getMainPostObject();
            org.json.JSONArray jsonArray = new org.json.JSONArray();
            for (SysAudit thisObject : vals_SysAudits) { jsonArray.put(ObjectJsonUtils.getJSON(thisObject)); }
            jsonObject.put("audits", jsonArray);

            ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

        }

        return OK;
    }

    /**
     * Pushes one kit line, found by STOCKCODE, LINKCODE and PARAM_1, wrapped in a one-element
     * "masters" array with the pending audits. A missing kit sets status "2"; every path returns
     * true.
     */
    private boolean handleSTKKITMqtt(AppTrigger trigger) throws Exception {
        boolean OK = true;

        if (isApplicableAction(trigger)) {

            STKKitMaster time_STKKitMasters = STKDB.getSTKKitMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, trigger.PARAM_1);
            List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            if (null != time_STKKitMasters) {

                String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKKITMASTER/";

                ListMultimap<String, String> params = ArrayListMultimap.create();
                params.put("co", trigger.CO);
                params.put("branch", trigger.BRANCH);

                params = GENESIS.connection.AddGlobalParams(params, false);
                JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                org.json.JSONArray jsonArray = new org.json.JSONArray();
                jsonArray.put(ObjectJsonUtils.getJSON(time_STKKitMasters));
                jsonObject.put("masters", jsonArray);
                org.json.JSONArray jsonArray1 = new org.json.JSONArray();
                for (SysAudit thisObject : vals_SysAudits) { jsonArray1.put(ObjectJsonUtils.getJSON(thisObject)); }
                jsonObject.put("audits", jsonArray1);

                ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

            } else {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
            }

        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {

            List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKKITMASTER/";

            ListMultimap<String, String> params = ArrayListMultimap.create();
            // In the removal params the trigger's STOCKCODE and LINKCODE are sent as kitstockcode
            // and kitlinkcode, and PARAM_1 as stockcode, the same three values the save lookup
            // uses.
            params.put("stockcode", trigger.PARAM_1);
            params.put("kitlinkcode", trigger.LINKCODE);
            params.put("kitstockcode", trigger.STOCKCODE);
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);

            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject jsonObject = GENESIS.connection.getMainPostObject();
            org.json.JSONArray jsonArray = new org.json.JSONArray();
            for (SysAudit thisObject : vals_SysAudits) { jsonArray.put(ObjectJsonUtils.getJSON(thisObject)); }
            jsonObject.put("audits", jsonArray);

            ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

        }

        return OK;
    }

    /**
     * Mirrors the contract-price header found by DOCNO under the current profile's CO and BRANCH,
     * with its lines and a clear_lines flag, to SAVE_STKCPRHDR. Removals send DOCNO as cprno to
     * REMOVE_STKCPRHDR. DELETE is matched in any case, REMOVE only in upper case.
     */
    private boolean handleCPRHDRMqtt(AppTrigger trigger) throws Exception {
        boolean OK = true;
        
        if (isApplicableAction(trigger)) {

            STKCPRHDR time_STKCPRHDR = STKDB.getSTKCPRHDR(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);
            if (null != time_STKCPRHDR) {

                List<STKCprDet> vals_STKCPRLines = STKDB.getPROMO_CONTRACT_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);

                String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKCPRHDR/";
                ListMultimap<String, String> params = ArrayListMultimap.create(); 
                params.put("co", trigger.CO);
                params.put("branch", trigger.BRANCH);
                // clear_lines follows the line list: four lines give "Y", none give "N".
                params.put("clear_lines", (vals_STKCPRLines.isEmpty() ? "N" : "Y")); 
                params = GENESIS.connection.AddGlobalParams(params, false);
                JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                jsonObject.put("master", ObjectJsonUtils.getJSON(time_STKCPRHDR));
                JSONArray jsonArray1 = new JSONArray();
                for (STKCprDet thisObject : vals_STKCPRLines) { jsonArray1.put(ObjectJsonUtils.getJSON(thisObject)); }
                jsonObject.put("lines", jsonArray1);
                ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

            } else {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
            }

        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equalsIgnoreCase("DELETE")) {

            String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/" + "REMOVE_STKCPRHDR";
            ListMultimap<String, String> params = ArrayListMultimap.create(); 
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);
            params.put("cprno", trigger.DOCNO);
            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject jsonObject = GENESIS.connection.getMainPostObject();
            ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

        }
        
        return OK;
    }

    /**
     * Combo-promotion twin of handleCPRHDRMqtt: the header and its PROMO_COMBO_PRICE lines go to
     * SAVE_STKCOMBOHDR with clear_lines, and removals send DOCNO as combono.
     */
    private boolean handleCOMBOHDRMqtt(AppTrigger trigger) throws Exception {
        boolean OK = true;
        
        if (isApplicableAction(trigger)) {

            PROMO_COMBO_HDR time_PROMO_COMBO_HDR = STKDB.getPROMO_COMBO_HDR(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);
            if (null != time_PROMO_COMBO_HDR) {

                List<PROMO_COMBO_PRICE> vals_STKCPRLines = STKDB.getPROMO_COMBO_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);

                String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKCOMBOHDR/";
                ListMultimap<String, String> params = ArrayListMultimap.create(); 
                params.put("co", trigger.CO);
                params.put("branch", trigger.BRANCH);
                params.put("clear_lines", (vals_STKCPRLines.isEmpty() ? "N" : "Y")); 
                params = GENESIS.connection.AddGlobalParams(params, false);
                JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                jsonObject.put("master", ObjectJsonUtils.getJSON(time_PROMO_COMBO_HDR));
                JSONArray jsonArray1 = new JSONArray();
                for (PROMO_COMBO_PRICE thisObject : vals_STKCPRLines) { jsonArray1.put(ObjectJsonUtils.getJSON(thisObject)); }
                jsonObject.put("lines", jsonArray1);
                ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

            } else {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
            }

        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equalsIgnoreCase("DELETE")) {

            String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/" + "REMOVE_STKCOMBOHDR";
            ListMultimap<String, String> params = ArrayListMultimap.create(); 
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);
            params.put("combono", trigger.DOCNO);
            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject jsonObject = GENESIS.connection.getMainPostObject();
            ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

        }
        
        return OK;
    }

    /**
     * Handles stock-related triggers: publishing documents, sending master and line data to
     * the server, and removing or updating stock take records.
     */

    private boolean handleVARHDRMqtt( AppTrigger trigger) throws Exception {

        // Variant-promotion push: the header found by DOCNO under the current profile, its
        // PROMO_VARIANT_PRICE lines and a clear_lines flag go to SAVE_STKVARHDR. Removals send
        // DOCNO as varpromno; other actions fall through and return true.
        if (isApplicableAction(trigger)) {
            PROMO_VARIANT_HDR VARHDR = STKDB.getPROMO_VARIANT_HDR(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);

            if(VARHDR==null)
            {
                trigger.RES_MSG= "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            List<PROMO_VARIANT_PRICE> VARPRCs = STKDB.getPROMO_VARIANT_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);

            String URL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKVARHDR/";
            ListMultimap<String, String> params = ArrayListMultimap.create();
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);
            // Same rule as the other promotion pushes: "Y" only when at least one variant price
            // line exists.
            params.put("clear_lines",VARPRCs.isEmpty()?"N":"Y");
            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject json =  GENESIS.connection.getMainPostObject();
            json.put("master", ObjectJsonUtils.getJSON(VARHDR));
            JSONArray varPrcList = new JSONArray();
            for (PROMO_VARIANT_PRICE variantPrc : VARPRCs) {
                varPrcList.put(ObjectJsonUtils.getJSON(variantPrc));
            }
            json.put("lines", varPrcList);
            ServiceTaskMqtt.MirrorPush(trigger, URL, params, json.toString());
            return true;
        }
        //delete
        if(trigger.TASK_ACTION.equals("REMOVE")||trigger.TASK_ACTION.equalsIgnoreCase("DELETE")){
            String URL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/".concat("REMOVE_STKVARHDR");
            ListMultimap<String, String> params = ArrayListMultimap.create();
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);
            params.put("varpromno", trigger.DOCNO);
            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject json = GENESIS.connection.getMainPostObject();
            ServiceTaskMqtt.MirrorPush(trigger, URL, params, json.toString());
        }
        return true;
    }

    /**
     * Pushes a VIP reward header and its detail rows to SAVE_VIPREWARDS, with clear_lines set by
     * whether any rows exist. Only save actions are mirrored; removals return true untouched.
     */
    private boolean handleREWARDHDRMqtt( AppTrigger trigger) throws Exception {
        if (!isApplicableAction(trigger)) {
            return true;
        }

        POSVIPRewardHdr VIPHDR = STKDB.getPOSVIPRewardHdr(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);
        if(VIPHDR==null)
        {
            trigger.RES_MSG= "That record could not be found.";
            trigger.STATUS = "2";
            return true;
        }

        // Detail rows are browsed with an empty string and zero paging arguments, under the
        // current profile's CO and BRANCH like the header.
        List<POSVIPRewardDet> VIPDET = STKDB.browserPOSVIPRewardDets(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO, "", 0, 0);

        String URL = GENESIS.connection.ServerURL+"V2/LOCAL-TERMINAL-PUT/SAVE_VIPREWARDS/";
        ListMultimap<String, String> params = ArrayListMultimap.create();
        params.put("co", trigger.CO);
        params.put("branch", trigger.BRANCH);
        params.put("clear_lines",VIPDET.isEmpty()?"N":"Y");
        params = GENESIS.connection.AddGlobalParams(params, false);
        JSONObject json = GENESIS.connection.getMainPostObject();
        json.put("master", ObjectJsonUtils.getJSON(VIPHDR));
        JSONArray vipDETList = new JSONArray();
        for (POSVIPRewardDet linDET : VIPDET) {
            vipDETList.put(ObjectJsonUtils.getJSON(linDET));
        }
        json.put("lines", vipDETList);
        ServiceTaskMqtt.MirrorPush(trigger, URL, params, json.toString());
        return true;

    }

    /**
     * Direct upload of a purchase order. After the same lookup as the MQTT route, it may publish
     * the task, action, header and lines to RabbitMQ, then sends the header and lines through
     * serverPOSConnection.UpdatePURORD. updateTriggerResponse then stamps the trigger from the
     * reply. Only UPLOAD and UPDATE act.
     */
    private boolean handlePURORD( AppTrigger trigger, Channel channel) throws Exception {
        if(!(trigger.TASK_ACTION.equals("UPLOAD")||trigger.TASK_ACTION.equals("UPDATE")))
            return true;

        PURORDHDR HDR = DOCDB.getPURORDHDR(trigger.CO, trigger.BRANCH, Utils.String2Int(trigger.DOCNO));
        if((HDR==null)||HDR.ORDERNO<=0)
        {
            trigger.RES_MSG= "Document Not Found";
            trigger.STATUS = "2";
            return true;
        }
        List<PURORDDET> DET = DOCDB.getPURORDDETs(HDR.CO, HDR.BRANCH, HDR.ORDERNO);

        if(channel!=null) {
            JsonObject JSONOBJECT = new JsonObject();

            JSONOBJECT.addProperty("task", trigger.TASK);
            JSONOBJECT.addProperty("action_type", trigger.TASK_ACTION);
            // The header goes out as a one-element RESULT array, the shape every RabbitMQ body in
            // this class uses for its main record.
            JSONOBJECT.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(HDR)));
            JSONOBJECT.add("DETAILS", ObjectJsonUtils.toJsonArray(DET));

            publishRabbit(channel, JSONOBJECT);
        }

        JSONObject res = serverPOSConnection.UpdatePURORD(HDR, DET);
        // The stamp time is taken after the server call returns, so it records when the reply came
        // back.
        updateTriggerResponse(trigger,res, new Date());
        return true;
    }

    /**
     * Direct GRV upload. REMOVE, or DELETE in any case, publishes the keys and calls DeleteSTKGRV;
     * other non-save actions return true untouched. Saves gather the same header, supplier balance
     * and eight lists as handleSTKGRVMqtt and pass all ten to UpdateSTKGRV.
     */
    private boolean handleSTKGRV( AppTrigger trigger, Channel channel) throws Exception {
        if(!(trigger.TASK_ACTION.equals("UPLOAD")||trigger.TASK_ACTION.equals("UPDATE"))) {
            //delete
            if(trigger.TASK_ACTION.equals("REMOVE")||trigger.TASK_ACTION.equalsIgnoreCase("DELETE")){
                if(channel!=null) {
                    JsonObject JSONOBJECT = new JsonObject();

                    JSONOBJECT.addProperty("task", trigger.TASK);
                    JSONOBJECT.addProperty("action_type", trigger.TASK_ACTION);
                    JSONOBJECT.addProperty("txtp", trigger.TXTP);
                    JSONOBJECT.addProperty("docno", trigger.DOCNO);
                    publishRabbit(channel,JSONOBJECT);
                }
                // The delete reply is stamped onto the trigger through updateTriggerResponse, the
                // same way as a save reply.
                JSONObject res = serverPOSConnection.DeleteSTKGRV(trigger.CO,trigger.BRANCH,trigger.TXTP,trigger.DOCNO);
                updateTriggerResponse(trigger,res, new Date());
            }
            return true;
        }

        STKGRVHEAD HDR = DOCDB.getSTKGRVHEAD(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
        if((HDR==null)||HDR.GRVNO.isEmpty())
        {
            trigger.RES_MSG= "Document Not Found";
            trigger.STATUS = "2";
            return true;
        }
        // The balance comes from GenerateCRDBalance on every save, as on the MQTT route, using the
        // header's Account and AP.
        CRDBalance BAL = ACCDB.GenerateCRDBalance(HDR.CO,HDR.Branch,HDR.Account,HDR.AP);
        List<STKGLOG> GLOGs = DOCDB.getSTKGLOGs(HDR.CO, HDR.Branch, trigger.TXTP, trigger.DOCNO);
        List<STKGRVDETL> GRVDET = DOCDB.getSTKGRVDETLs(HDR.CO, HDR.Branch, trigger.TXTP, trigger.DOCNO);
        List<STKGRVDDISC> LINEDISCS = DOCDB.getSTKGRVDDISC(HDR.CO, HDR.Branch, trigger.TXTP, trigger.DOCNO);
        List<STKGRVHDISC> HDRDISCS = DOCDB.getSTKGRVHDISC(HDR.CO, HDR.Branch, trigger.TXTP, trigger.DOCNO);
        List<STKGRVDAvgCosts> AVGCOSTS = DOCDB.getSTKGRVDAvgCosts(HDR.CO, HDR.Branch, trigger.TXTP, trigger.DOCNO);
        List<STKGRVDPrice> PRICES = DOCDB.getSTKGRVDPrices(HDR.CO, HDR.Branch, trigger.TXTP, trigger.DOCNO);
        List<CRDTxan> CRDTXAN = ACCDB.searchCRDTxans_GRV(HDR.CO, HDR.Branch, "CRDINV", trigger.DOCNO, "", 0, 0);
        List<STKTxan> STKTXAN = STKDB.searchSTKTxan_Doc(HDR.CO, HDR.Branch, trigger.TXTP, trigger.DOCNO, "", 0, 0);

        if(channel!=null) {
            JsonObject JSONOBJECT = new JsonObject();

            JSONOBJECT.addProperty("task", trigger.TASK);
            JSONOBJECT.addProperty("action_type", trigger.TASK_ACTION);
            JSONOBJECT.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(HDR)));
            JSONOBJECT.add("BALANCE", ObjectJsonUtils.toJsonArray(Collections.singletonList(BAL)));
            JSONOBJECT.add("STKGLOG", ObjectJsonUtils.toJsonArray(GLOGs));
            JSONOBJECT.add("STKGRVDPRICE", ObjectJsonUtils.toJsonArray(PRICES));
            JSONOBJECT.add("DETAILS", ObjectJsonUtils.toJsonArray(GRVDET));
            JSONOBJECT.add("LINEDDISC", ObjectJsonUtils.toJsonArray(LINEDISCS));
            JSONOBJECT.add("AVGCOSTS", ObjectJsonUtils.toJsonArray(AVGCOSTS));
            JSONOBJECT.add("CRDTXAN", ObjectJsonUtils.toJsonArray(CRDTXAN));
            JSONOBJECT.add("STKTXAN", ObjectJsonUtils.toJsonArray(STKTXAN));

            publishRabbit(channel,JSONOBJECT);
        }

        // UpdateSTKGRV takes the lists in its own order (details, prices, average costs, line
        // discounts, creditor and stock transactions, logs, header discounts) with the balance
        // last; keep that order when changing the call.
        JSONObject res =  serverPOSConnection.UpdateSTKGRV(HDR,GRVDET,PRICES,AVGCOSTS,LINEDISCS,CRDTXAN,STKTXAN,GLOGs,HDRDISCS,BAL);
        updateTriggerResponse(trigger,res, new Date());
        return true;
    }

    /**
     * Direct upload of a stock document: header, lines and transactions go to UpdateSTKDOC after
     * an optional publish. Only UPLOAD and UPDATE act; removals return true without contacting the
     * server.
     */
    private boolean handleSTKDOC( AppTrigger trigger, Channel channel) throws Exception {
        if(!(trigger.TASK_ACTION.equals("UPLOAD")||trigger.TASK_ACTION.equals("UPDATE"))) return true;

        STKDocHdr HDR = DOCDB.getSTKDocHdr(trigger.CO, trigger.BRANCH, trigger.TXTP, Utils.String2Long(trigger.DOCNO));
        if((HDR==null)||HDR.DocNo<=0)
        {
            trigger.RES_MSG= "Document Not Found";
            trigger.STATUS = "2";
            return true;
        }
        List<STKDocDet> DET = DOCDB.getSTKDocDets(HDR.CO, HDR.BRANCH, trigger.TXTP, HDR.DocNo);
        // Transactions are searched with the trigger's DOCNO text, while lines use the header's
        // numeric DocNo, matching the MQTT route.
        List<STKTxan> TXAN = STKDB.searchSTKTxan_DocSub(HDR.CO, HDR.BRANCH, trigger.TXTP, trigger.DOCNO,"", 0, 0);

        if(channel!=null) {
            JsonObject JSONOBJECT = new JsonObject();

            JSONOBJECT.addProperty("task", trigger.TASK);
            JSONOBJECT.addProperty("action_type", trigger.TASK_ACTION);
            JSONOBJECT.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(HDR)));
            JSONOBJECT.add("DETAILS", ObjectJsonUtils.toJsonArray(DET));
            JSONOBJECT.add("TXAN", ObjectJsonUtils.toJsonArray(TXAN));

            publishRabbit(channel,JSONOBJECT);
        }

        JSONObject res = serverPOSConnection.UpdateSTKDOC(HDR,DET,TXAN);
        updateTriggerResponse(trigger,res, new Date());
        return true;
    }

    /**
     * Direct upload of a stock-take batch through UpdateSTKTake, with summary, counts and STKAD
     * adjustments. Removal calls RemoveSTKTakeCount with the batch from PARAM_1 and copies key 1
     * of the reply into RES_MSG. Removal always ends with status "9", whatever the reply holds.
     * Other actions return false.
     */
    private boolean handleSTKTAKE( AppTrigger trigger, Channel channel) throws Exception {
        if(trigger.TASK_ACTION.equals("UPLOAD")||trigger.TASK_ACTION.equals("UPDATE"))
        {
            // As on the MQTT route, the batch is read under the current profile's CO and BRANCH
            // with DOCNO as the batch number.
            STKSTakeHead HDR = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(trigger.DOCNO));
            if((HDR==null)||HDR.BatchNo<=0)
            {
                trigger.RES_MSG= "Document Not Found";
                trigger.STATUS = "2";
                return true;
            }
            List<STKSTakeSummary> SUMMARY = DOCDB.getSTKSTakeSummary(HDR.CO, HDR.BRANCH, HDR.BatchNo);
            List<STKSTakeCounts> COUNTS = DOCDB.getSTKSTakeCountss(HDR.CO, HDR.BRANCH, HDR.BatchNo);
            List<STKTxan> ADJUSTMENTS = STKDB.searchSTKTxan_DocSub(HDR.CO, HDR.BRANCH,"STKAD", trigger.DOCNO,"", 0, 0);

            if(channel!=null) {
                JsonObject JSONOBJECT = new JsonObject();

                JSONOBJECT.addProperty("task", trigger.TASK);
                JSONOBJECT.addProperty("action_type", trigger.TASK_ACTION);
                JSONOBJECT.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(HDR)));
                JSONOBJECT.add("SUMMARY", ObjectJsonUtils.toJsonArray(SUMMARY));
                JSONOBJECT.add("COUNTS", ObjectJsonUtils.toJsonArray(COUNTS));
                JSONOBJECT.add("TXAN", ObjectJsonUtils.toJsonArray(ADJUSTMENTS));

                publishRabbit(channel,JSONOBJECT);
            }

            JSONObject res = serverPOSConnection.UpdateSTKTake(HDR, SUMMARY, COUNTS, ADJUSTMENTS);
            updateTriggerResponse(trigger,res, new Date());
            return true;
        }
        else if (trigger.TASK_ACTION.equals("REMOVE")||trigger.TASK_ACTION.equals("DELETE")) {
            // The removal goes through RemoveSTKTakeCount, the same call the count handler uses,
            // with the batch parsed from PARAM_1 as a long.
            JSONObject res = serverPOSConnection.RemoveSTKTakeCount(trigger.CO,trigger.BRANCH,Utils.String2Long(trigger.PARAM_1));
            trigger.RES_MSG = Utils.Number_Map_String(res,1);
            trigger.RES_DATE = GENESIS.dateFormat.format(new Date());
            trigger.RES_TIME = GENESIS.timeFormat.format(new Date());
            trigger.RES_USER = "SYS";
            trigger.STATUS = "9";
            return true;
        }

        return false;
    }

    private boolean handleSTKCOUNT( AppTrigger trigger, Channel channel) throws Exception {
        if (trigger.TASK_ACTION.equals("UPLOAD") || trigger.TASK_ACTION.equals("UPDATE")) {
            // PARAM_1 holds the batch number for count triggers, where the stock-take handler uses
            // DOCNO.
            STKSTakeHead HDR = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(trigger.PARAM_1));
            if ((HDR == null) || HDR.BatchNo <= 0) {
                trigger.RES_MSG = "Document Not Found";
                trigger.STATUS = "2";
                return true;
            }
            List<STKSTakeSummary> SUMMARY = DOCDB.getSTKSTakeSummary(HDR.CO, HDR.BRANCH, HDR.BatchNo);
            List<STKSTakeCounts> COUNTS = DOCDB.getSTKSTakeCountss(HDR.CO, HDR.BRANCH, HDR.BatchNo);

            if (channel != null) {
                JsonObject JSONOBJECT = new JsonObject();

                JSONOBJECT.addProperty("task", trigger.TASK);
                JSONOBJECT.addProperty("action_type", trigger.TASK_ACTION);
                JSONOBJECT.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(HDR)));
                JSONOBJECT.add("SUMMARY", ObjectJsonUtils.toJsonArray(SUMMARY));
                JSONOBJECT.add("COUNTS", ObjectJsonUtils.toJsonArray(COUNTS));

                publishRabbit(channel, JSONOBJECT);
            }

            // Counts are sent through UpdateSTKTakeCount with the summary, and without the
            // adjustment transactions the full stock-take upload carries.
            JSONObject res = serverPOSConnection.UpdateSTKTakeCount(HDR, SUMMARY, COUNTS);
            updateTriggerResponse(trigger, res, new Date());
            return true;
        }
        else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            JSONObject res = serverPOSConnection.RemoveSTKTakeCount(trigger.CO, trigger.BRANCH, Utils.String2Long(trigger.PARAM_1));
            trigger.RES_MSG = Utils.Number_Map_String(res,1);
            trigger.RES_DATE = GENESIS.dateFormat.format(new Date());
            trigger.RES_TIME = GENESIS.timeFormat.format(new Date());
            trigger.RES_USER = "SYS";
            trigger.STATUS = "9";
            return true;
        }

        return false;
    }

    /**
     * Page upload that reuses UpdateSTKTakeCount with an empty summary list, so only the page's
     * counts are sent. Removal calls RemoveSTKTakeCountPage with the batch from PARAM_1 and the
     * page from PARAM_2 and always sets status "9".
     */
    private boolean handleSTKCNTPAGE( AppTrigger trigger, Channel channel) throws Exception {
        if (trigger.TASK_ACTION.equals("UPLOAD") || trigger.TASK_ACTION.equals("UPDATE")) {
            STKSTakeHead HDR = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(trigger.PARAM_1));
            if ((HDR == null) || HDR.BatchNo <= 0) {
                trigger.RES_MSG = "Document Not Found";
                trigger.STATUS = "2";
                return true;
            }
            // Only the counts on page PARAM_4 are read, so the upload carries one page of the
            // batch.
            List<STKSTakeCounts> COUNTS = DOCDB.getSTKSTakeCounts_Page(HDR.CO, HDR.BRANCH, HDR.BatchNo,trigger.PARAM_4);

            if (channel != null) {
                JsonObject JSONOBJECT = new JsonObject();

                JSONOBJECT.addProperty("task", trigger.TASK);
                JSONOBJECT.addProperty("action_type", trigger.TASK_ACTION);
                JSONOBJECT.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(HDR)));
                // The page's count list is sent as a flat array, as in the other handlers.
                JSONOBJECT.add("COUNTS", ObjectJsonUtils.toJsonArray(COUNTS));

                publishRabbit(channel, JSONOBJECT);
            }

            JSONObject res = serverPOSConnection.UpdateSTKTakeCount(HDR, new ArrayList<STKSTakeSummary>(), COUNTS);
            updateTriggerResponse(trigger, res, new Date());
            return true;
        }
        else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            JSONObject res = serverPOSConnection.RemoveSTKTakeCountPage(trigger.CO, trigger.BRANCH, Utils.String2Long(trigger.PARAM_1), trigger.PARAM_2);
            trigger.RES_MSG = Utils.Number_Map_String(res,1);
            trigger.RES_DATE = GENESIS.dateFormat.format(new Date());
            trigger.RES_TIME = GENESIS.timeFormat.format(new Date());
            trigger.RES_USER = "SYS";
            trigger.STATUS = "9";
            return true;
        }

        return false;
    }


    /**
     * Direct upload of one count line. It does not use updateTriggerResponse: RES_MSG takes key 1
     * of the reply and status is always "9", so a rejected line ends as finished with the server's
     * message. A missing header or count also ends at status "9". Unknown actions are stamped with
     * status "9" and return false.
     */
    private boolean handleSTKCNTLINE(AppTrigger triggerItem, Channel channel) throws Exception {
        if(triggerItem.TASK_ACTION.equals("UPLOAD") || triggerItem.TASK_ACTION.equals("UPDATE"))
        {
            STKSTakeHead head = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,Utils.String2Int(triggerItem.PARAM_1));
            if (head != null && head.BatchNo > 0)
            {
                // The lookup uses the same PARAM mapping as handleSTKCNTLINEMqtt; the removal call
                // below passes the same values in stock code, link code, page, line, count name
                // order.
                STKSTakeCounts count = DOCDB.getSTKSTakeCount(
                        head.CO,
                        head.BRANCH,
                        head.BatchNo,
                        triggerItem.PARAM_4,
                        Utils.String2Int(triggerItem.PARAM_5),
                        triggerItem.PARAM_2,
                        triggerItem.PARAM_3,
                        triggerItem.PARAM_6

                );
                if (count != null && count.BatchNo > 0)
                {
                    // The RabbitMQ body carries the header and the single count, each as a
                    // one-element array.
                    if(channel!=null){
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("task", triggerItem.TASK);
                        jsonObject.addProperty("action_type", triggerItem.TASK_ACTION);
                        jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(java.util.Collections.singletonList(head)));
                        jsonObject.add("COUNTS", ObjectJsonUtils.toJsonArray(java.util.Collections.singletonList(count)));
                        publishRabbit(channel, jsonObject);
                    }
                    triggerItem.RES_MSG = Utils.Number_Map_String(serverPOSConnection.UpdateSTKTakeCountLine(
                            count
                    ), 1);
                    triggerItem.RES_DATE = GENESIS.dateFormat.format(new Date());
                    triggerItem.RES_TIME = GENESIS.timeFormat.format(new Date());
                    triggerItem.RES_USER = "SYS";
                    triggerItem.STATUS = "9";
                    return true;
                } else {
                    triggerItem.RES_MSG = "Count Not Found";
                    triggerItem.STATUS = "9";
                    return true;
                }
            }
            else
            {
                triggerItem.RES_MSG = "Document Not Found";
                triggerItem.STATUS = "9";
                return true;
            }
        }
        else if(triggerItem.TASK_ACTION.equals("REMOVE") || triggerItem.TASK_ACTION.equals("DELETE"))
        {
            triggerItem.RES_MSG = Utils.Number_Map_String(serverPOSConnection.RemoveSTKTakeCountLine(
                    triggerItem.CO,
                    triggerItem.BRANCH,
                    Utils.String2Long(triggerItem.PARAM_1),
                    triggerItem.PARAM_2,
                    triggerItem.PARAM_3,
                    triggerItem.PARAM_4,
                    Utils.String2Int(triggerItem.PARAM_5),
                    triggerItem.PARAM_6
            ),1);
            triggerItem.RES_DATE = GENESIS.dateFormat.format(new Date());
            triggerItem.RES_TIME = GENESIS.timeFormat.format(new Date());
            triggerItem.RES_USER = "SYS";
            triggerItem.STATUS = "9";
            return true;
        }
        triggerItem.RES_MSG = "EVEN ME I DONT KNOW";
        triggerItem.RES_DATE = GENESIS.dateFormat.format(new Date());
        triggerItem.RES_TIME = GENESIS.timeFormat.format(new Date());
        triggerItem.RES_USER = "SYS";
        triggerItem.STATUS = "9";
        return false;
    }


    /**
     * Direct quick-scan upload through UpdateSTKQuickScan, using the current profile's CO and
     * BRANCH and the pending audits. The record is found by PARAM_1's int, with the profile-keyed
     * lookup as fallback. Removals call RemoveSTKQuickScan with ACCOUNT and the stock keys. Every
     * path returns true.
     */
    private boolean handleSTKQCKMENU(AppTrigger triggerItem, Channel channel) throws Exception {
        if(isApplicableAction(triggerItem)){
            STKQuickScan quickScan = STKDB.getSTKQuickScan(
                    Utils.String2Int(triggerItem.PARAM_1)
            );

            // Audits are read before the lookup, so they are fetched even when no record turns out
            // to exist.
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(triggerItem.CO, triggerItem.BRANCH, "STK","", "", triggerItem.STOCKCODE, triggerItem.LINKCODE);

            if(quickScan == null){
                quickScan = STKDB.getSTKQuickScan(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, triggerItem.ACCOUNT,  triggerItem.STOCKCODE, triggerItem.LINKCODE);
            }

            if(quickScan!=null){

                if(channel!=null){
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("task", triggerItem.TASK);
                    jsonObject.addProperty("action_type", triggerItem.TASK_ACTION);
                    jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(java.util.Collections.singletonList(quickScan)));
                    publishRabbit(channel, jsonObject);
                }


                SparseArray<String> spResponse = serverSTKConnection.UpdateSTKQuickScan(
                        GENESIS.CurrentProfile.CO,
                        GENESIS.CurrentProfile.BRANCH,
                        quickScan,
                        audits
                );

                updateTriggerResponse(
                        triggerItem,
                        spResponse,
                        new Date()
                );

                // Only a reply code of "0" at key 0 marks the audits through updateSysAudit; any
                // other code leaves them as read.
                if (Utils.Number_Map_String(spResponse, 0).equalsIgnoreCase("0")) {
                    for (SysAudit audit : audits) {
                        myDB.updateSysAudit(audit);
                    }
                }
            }else {
                triggerItem.RES_MSG = "That record could not be found.";
                triggerItem.STATUS = "2";
            }
        }
        else if(triggerItem.TASK_ACTION.equals("REMOVE") || triggerItem.TASK_ACTION.equals("DELETE"))
        {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(triggerItem.CO, triggerItem.BRANCH, "STK","", "", triggerItem.STOCKCODE, triggerItem.LINKCODE);

            SparseArray<String> spResponse =  serverSTKConnection.RemoveSTKQuickScan(
                    triggerItem.CO,
                    triggerItem.BRANCH,
                    triggerItem.ACCOUNT,
                    triggerItem.STOCKCODE,
                    triggerItem.LINKCODE,
                    audits
            );

            updateTriggerResponse(
                    triggerItem,
                    spResponse,
                    new Date()
            );

            if (Utils.Number_Map_String(spResponse, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : audits) {
                    myDB.updateSysAudit(audit);
                }
            }

        }
        return true;
    }


    /**
     * Direct sub-menu counterpart of handleSTKQCKMENU. Its fallback lookup uses the trigger's CO
     * and BRANCH, the audits are read only after a record is found, and the upload still passes
     * the current profile's CO and BRANCH.
     */
    private boolean handleSTKQCKMENUSUB(AppTrigger triggerItem, Channel channel) throws Exception {
        if(isApplicableAction(triggerItem)) {
            STKQuickScan quickScanSubMenu = STKDB.getSTKQuickScanSubMenu(
                    Utils.String2Int(triggerItem.PARAM_1)
            );

            if(quickScanSubMenu == null) {
                quickScanSubMenu = STKDB.getSTKQuickScanSubMenu(
                        triggerItem.CO,
                        triggerItem.BRANCH,
                        triggerItem.ACCOUNT,
                        triggerItem.STOCKCODE,
                        triggerItem.LINKCODE
                );
            }

            if (quickScanSubMenu != null) {

                if (channel != null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("task", triggerItem.TASK);
                    jsonObject.addProperty("action_type", triggerItem.TASK_ACTION);
                    jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(java.util.Collections.singletonList(quickScanSubMenu)));
                    publishRabbit(channel, jsonObject);
                }


                // Reading the audits only after the record is known keeps a missing record from
                // fetching audits it will not send.
                List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(triggerItem.CO, triggerItem.BRANCH, "STK","", "", triggerItem.STOCKCODE, triggerItem.LINKCODE);
                SparseArray<String> spResponse = serverSTKConnection.UpdateSTKQuickScanSubMenu(
                        GENESIS.CurrentProfile.CO,
                        GENESIS.CurrentProfile.BRANCH,
                        quickScanSubMenu,
                        audits
                );

                updateTriggerResponse(
                        triggerItem,
                        spResponse,
                        new Date()
                );

                if (Utils.Number_Map_String(spResponse, 0).equalsIgnoreCase("0")) {
                    for (SysAudit audit : audits) {
                        myDB.updateSysAudit(audit);
                    }
                }
            } else {
                triggerItem.RES_MSG = "That record could not be found.";
                triggerItem.STATUS = "2";
            }

        }else if(triggerItem.TASK_ACTION.equals("REMOVE") || triggerItem.TASK_ACTION.equals("DELETE")) {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(triggerItem.CO, triggerItem.BRANCH, "STK","", "", triggerItem.STOCKCODE, triggerItem.LINKCODE);

            SparseArray<String> spResponse =  serverSTKConnection.RemoveSTKQuickScanSubMenu(
                    triggerItem.CO,
                    triggerItem.BRANCH,
                    triggerItem.ACCOUNT,
                    triggerItem.STOCKCODE,
                    triggerItem.LINKCODE,
                    audits
            );

            updateTriggerResponse(
                    triggerItem,
                    spResponse,
                    new Date()
            );

            if (Utils.Number_Map_String(spResponse, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : audits) {
                    myDB.updateSysAudit(audit);
                }
            }
        }
        return true;
    }

    /**
     * Direct stock-master upload through UpdateStkMaster. With a LINKCODE, one master and its
     * collections are sent and the reply stamps the trigger. Without a LINKCODE, each family
     * member is sent in turn and the failures are gathered into one message. Removals call
     * RemoveStkMaster; other actions return true untouched.
     */
    private boolean handleSTKMST(AppTrigger triggerItem, Channel channel) throws Exception {
        if(isApplicableAction(triggerItem)){
            Date rightNow = new Date();
            // dayno and ap are the current date formatted with dayNoFormat and APFormat and parsed
            // as ints; they are passed to the kit-sales and daily-stats searches.
            int dayno = Utils.String2Int(GENESIS.dayNoFormat.format(rightNow));
            int ap = Utils.String2Int(GENESIS.APFormat.format(rightNow));

            if(!triggerItem.LINKCODE.isEmpty()){
                STKMaster master = STKDB.getSTKMaster(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE, triggerItem.LINKCODE);

                if(master!=null){

                    List<?> txans = java.util.Collections.emptyList();
                    List<STKBalance> balances = java.util.Collections.emptyList();
                    if (!triggerItem.TXTP.equalsIgnoreCase("N")) {

                        STKDB.searchSTKTxan(false, triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE, triggerItem.LINKCODE, "", "", 0, 0);

                        // Balances follow the same rule as mirrorSTKMaster: stored rows, or, when
                        // there are none and STOCKTYPE is in stockDB.balance_stock, one balance
                        // computed for DEFAULTWH.
                        balances = STKDB.getSTKBalances(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE);

                        if(balances.isEmpty()){
                            balances = new ArrayList<>();
                            boolean blContinue = Arrays.stream(stockDB.balance_stock).anyMatch(it -> it.equalsIgnoreCase(master.STOCKTYPE));
                            if(blContinue){
                                balances.add(STKDB.CalcSTKBalances(master.CO, master.BRANCH, master.STOCKCODE, master.DEFAULTWH));
                            }
                        }
                    }

                    List<STKKitSales> kits =  STKDB.searchSTKKitSales(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE, ap, dayno, "", 0, 0);

                    List<STKDailyStats> dailystats =  STKDB.searchSTKDailyStats(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE, ap, dayno, "", 0, 0);

                    List<STKKitMaster> kitmasters = STKDB.searchSTKKitMaster(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE,"", 0, 0);

                    List<STKPrice> prices = STKDB.getSTKPrices(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,triggerItem.LINKCODE);

                    List<STKAltBarcode> altBarcode = STKDB.getSTKAltBarcodes(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,triggerItem.LINKCODE);

                    List<STKAltStockCode> altStockCode = STKDB.getSTKAltStockCodes(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,triggerItem.LINKCODE);

                    List<STKAltSuppliers> altSuppliers = STKDB.getSTKAltSuppliers(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,triggerItem.LINKCODE);


                    List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(triggerItem.CO, triggerItem.BRANCH, "STK", "", "",  triggerItem.STOCKCODE, triggerItem.LINKCODE);

                    // The RabbitMQ body puts the master as RESULT and each collection under its
                    // own upper-case key; audits are not published.
                    if (channel != null) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("task", triggerItem.TASK);
                        jsonObject.addProperty("action_type", triggerItem.TASK_ACTION);
                        jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(java.util.Collections.singletonList(master)));
                        jsonObject.add("BALANCE", ObjectJsonUtils.toJsonArray(balances));
                        jsonObject.add("KITSALE", ObjectJsonUtils.toJsonArray(kits));
                        jsonObject.add("DAILYSTATS", ObjectJsonUtils.toJsonArray(dailystats));
                        jsonObject.add("KITMASTER", ObjectJsonUtils.toJsonArray(kitmasters));
                        jsonObject.add("PRICE", ObjectJsonUtils.toJsonArray(prices));
                        jsonObject.add("ALTBARCODE", ObjectJsonUtils.toJsonArray(altBarcode));
                        jsonObject.add("ALTSTOCKCODE", ObjectJsonUtils.toJsonArray(altStockCode));
                        jsonObject.add("ALTSUPPLIERS", ObjectJsonUtils.toJsonArray(altSuppliers));
                        publishRabbit(channel, jsonObject);
                    }


                    // The argument order is master, prices, alternate suppliers, alternate
                    // barcodes, alternate stock codes, balances, kit sales, daily stats, kit
                    // masters and audits; the alternate-code handlers depend on this order when
                    // they pass empty lists.
                    SparseArray<String> response = serverSTKConnection.UpdateStkMaster(
                            triggerItem.CO,
                            triggerItem.BRANCH,
                            master,
                            prices,
                            altSuppliers,
                            altBarcode,
                            altStockCode,
                            balances,
                            kits,
                            dailystats,
                            kitmasters,
                            audits
                    );


                    // The stamp uses rightNow, the instant taken when the handler started, rather
                    // than the time of the reply.
                    updateTriggerResponse(
                            triggerItem,
                            response,
                            rightNow
                    );


                    if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                        for (SysAudit audit : audits) {
                            myDB.updateSysAudit(audit);
                        }
                    }
                    return true;
                }else {
                    triggerItem.RES_MSG = "That record could not be found.";
                    triggerItem.STATUS = "2";
                    return true;
                }
            }else {
                // The family branch loops over getSTKMasters_Family and gives each member its own
                // publish, upload and audit update.
                List<STKMaster> masters = STKDB.getSTKMasters_Family(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE);

                // Gathers key 1 of each failed reply, joined with no separator. For a family of
                // three where only the second fails with "Price missing", it ends as "Price
                // missing" and the trigger gets status "5".
                StringBuilder response = new StringBuilder();
                for (STKMaster master :
                        masters) {

                    // Here balances are always read, whatever TXTP holds, and the computed
                    // fallback uses each member's own STOCKTYPE and DEFAULTWH.
                    List<STKBalance> balances = STKDB.getSTKBalances(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE);

                    if(balances.isEmpty()){
                        balances = new ArrayList<>();
                        boolean blContinue = Arrays.stream(stockDB.balance_stock).anyMatch(it -> it.equalsIgnoreCase( master.STOCKTYPE));
                        if(blContinue){
                            balances.add(STKDB.CalcSTKBalances(master.CO, master.BRANCH,  master.STOCKCODE, master.DEFAULTWH));
                        }
                    }

                    List<STKKitSales> kits =  STKDB.searchSTKKitSales(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE, ap, dayno, "", 0, 0);

                    List<STKDailyStats> dailystats =  STKDB.searchSTKDailyStats(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE, ap, dayno, "", 0, 0);

                    List<STKKitMaster> kitmasters = STKDB.searchSTKKitMaster(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE,"", 0, 0);

                    // Prices and alternate records are read by each member's LINKCODE, so every
                    // upload carries that member's own rows.
                    List<STKPrice> prices = STKDB.getSTKPrices(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,master.LINKCODE);

                    List<STKAltBarcode> altBarcode = STKDB.getSTKAltBarcodes(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,master.LINKCODE);

                    List<STKAltStockCode> altStockCode = STKDB.getSTKAltStockCodes(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,master.LINKCODE);

                    List<STKAltSuppliers> altSuppliers = STKDB.getSTKAltSuppliers(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,master.LINKCODE);


                    // Audits are read with the trigger's LINKCODE, which is empty on this branch,
                    // once per member.
                    List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(triggerItem.CO, triggerItem.BRANCH,  "STK","", "", triggerItem.STOCKCODE, triggerItem.LINKCODE);

                    if(channel!=null){
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("task", triggerItem.TASK);
                        jsonObject.addProperty("action_type", triggerItem.TASK_ACTION);
                        jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(java.util.Collections.singletonList(master)));
                        jsonObject.add("BALANCE", ObjectJsonUtils.toJsonArray(balances));
                        jsonObject.add("KITSALE", ObjectJsonUtils.toJsonArray(kits));
                        jsonObject.add("DAILYSTATS", ObjectJsonUtils.toJsonArray(dailystats));
                        jsonObject.add("KITMASTER", ObjectJsonUtils.toJsonArray(kitmasters));
                        jsonObject.add("PRICE", ObjectJsonUtils.toJsonArray(prices));
                        jsonObject.add("ALTBARCODE", ObjectJsonUtils.toJsonArray(altBarcode));
                        jsonObject.add("ALTSTOCKCODE", ObjectJsonUtils.toJsonArray(altStockCode));
                        jsonObject.add("ALTSUPPLIERS", ObjectJsonUtils.toJsonArray(altSuppliers));
                        publishRabbit(channel,jsonObject);
                    }


                    SparseArray<String> spResponse = serverSTKConnection.UpdateStkMaster(
                            triggerItem.CO,
                            triggerItem.BRANCH,
                            master,
                            prices,
                            altSuppliers,
                            altBarcode,
                            altStockCode,
                            balances,
                            kits,
                            dailystats,
                            kitmasters,
                            audits
                    );

                    // A failed member does not stop the loop; the later members are still sent,
                    // and only successful ones mark their audits.
                    if(!Utils.Number_Map_String(spResponse, 0).equalsIgnoreCase("0")){
                        response.append(Utils.Number_Map_String(spResponse,1));
                    }

                    if(Utils.Number_Map_String(spResponse, 0).equalsIgnoreCase("0")){
                        for (SysAudit audit : audits) {
                            myDB.updateSysAudit(audit);
                        }
                    }
                }

                // An empty buffer means every reply was "0", or the family had no members, giving
                // "Done" with status "9".
                if(response.length() == 0) {
                    markNotFound(triggerItem, rightNow, "Done", "9");
                }else {
                    triggerItem.RES_MSG = response.toString();
                    triggerItem.RES_DATE = GENESIS.dateFormat.format(rightNow);
                    triggerItem.RES_TIME = GENESIS.timeFormat.format(rightNow);
                    triggerItem.RES_USER = "SYS";
                    triggerItem.STATUS = "5";
                }
                return true;
            }
        }else if(triggerItem.TASK_ACTION.equals("REMOVE") || triggerItem.TASK_ACTION.equals("DELETE")) {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(triggerItem.CO, triggerItem.BRANCH,  "STK","", "", triggerItem.STOCKCODE, triggerItem.LINKCODE);

            // The removal passes the stock and link code with the pending audits, and the audits
            // are marked only on a "0" reply.
            SparseArray<String> spResponse =  serverSTKConnection.RemoveStkMaster(
                    triggerItem.CO,
                    triggerItem.BRANCH,
                    triggerItem.STOCKCODE,
                    triggerItem.LINKCODE,
                    audits
            );

            updateTriggerResponse(
                    triggerItem,
                    spResponse,
                    new Date()
            );

            if (Utils.Number_Map_String(spResponse, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : audits) {
                    myDB.updateSysAudit(audit);
                }
            }



        }
            return true;
    }


    /**
     * Pulls a stock family from the server and writes it into stockDB, for INSERT or UPDATE with a
     * non-empty STOCKCODE. It fetches the family's masters, then for each master with a stock code
     * saves it and fetches and saves its prices, sizes, kit masters, alternate barcodes, alternate
     * stock codes, recent transactions and daily stats. Every outcome, exceptions included,
     * returns true with a status set: "9" with "Saved", otherwise "5".
     */
    private boolean handleSTKFAM(AppTrigger trigger) throws Exception {
        Date now = new Date();

        // Response date and time are fixed on entry, so every exit stamps the same instant however
        // long the requests take.
        String ResponseDate = GENESIS.dateFormat.format(now);
        String ResponseTime = GENESIS.timeFormat.format(now);


        try {
            // All requests in this method use ServerURL plus "V2" joined with a LOCAL-STOCK path
            // through CombineURL, and the same main post body.
            String ServerURL = GENESIS.connection.ServerURL + "V2";
            JSONObject MainPostObject = GENESIS.connection.getMainPostObject();

            String CO = trigger.CO;
            String BRANCH = trigger.BRANCH;


            //	@API:/V2/LOCAL-STOCK/FULL-STKMASTERS + Query Parameters {stkco,stkbranch,stockcode,page,pagemax,pagination}
            if (trigger.TASK_ACTION.equals("UPDATE") || trigger.TASK_ACTION.equals("INSERT")) {
                if (!trigger.STOCKCODE.isEmpty()) {
                    // The look-back is the setting value negated: a setting of 30 gives -30, and
                    // fromDate is derived from now with that offset. It feeds only the fromdate
                    // param of the transaction request.
                    int BarcodeDays = (Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250)) * -1);
                    Date fromDate = Utils.IncrementDay(new Date(), BarcodeDays);

                    String MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/FULL-STKMASTERS");
                    Log.d("STKFAM", MainURL);
                    ListMultimap<String, String> PostValues = ArrayListMultimap.create();
                    PostValues.put("stkco", trigger.CO);
                    PostValues.put("stkbranch", trigger.BRANCH);
                    PostValues.put("stockcode", trigger.STOCKCODE);
                    // Every request asks for page 1, pagemax 1000 and pagination "N", and no
                    // further pages are requested.
                    PostValues.put("page", String.valueOf(1));
                    PostValues.put("pagemax", String.valueOf(1000));
                    PostValues.put("pagination", "N");
                    PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                    // A null reply ends as "Failed" with status "5"; a reply whose CODE is not "0"
                    // ends with its MESSAGE and status "5".
                    JsonObject JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());

                    if (JsonResult != null) {
                        Log.d("STKFAM", "RESULT: " + JsonResult);
                        // Only this first reply's CODE decides the final result. The per-master
                        // requests below reuse JsonResult, but a failure there only skips that one
                        // collection, and the trigger still ends as "Saved".
                        if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {

                            // A RESULT that is not a JSON array is skipped without error, which
                            // also ends as "Saved" with nothing written.
                            if (JsonResult.get("RESULT") instanceof JsonArray) {
                                JsonArray Results = JsonResult.getAsJsonArray("RESULT");

                                for (int i = 0; i < Results.size(); i++) {
                                    JsonObject JObj = Results.get(i).getAsJsonObject();
                                    if (JObj != null) {
                                        // Each server row is converted with JSONObjectConvert
                                        // before any field is checked.
                                        STKMaster stkMaster = JSONObjectConvert.JSON2STOCK(JObj);

                                        // Rows with an empty stock code are skipped. A row with no
                                        // CO takes the trigger's CO and BRANCH; BRANCH is replaced
                                        // only in that case.
                                        if (!stkMaster.STOCKCODE.isEmpty()) {
                                            if (stkMaster.CO.isEmpty()) {
                                                stkMaster.CO = trigger.CO;
                                                stkMaster.BRANCH = trigger.BRANCH;
                                            }

                                            // The master is saved before its children are fetched,
                                            // so a failure in a later request leaves the master
                                            // already written.
                                            STKDB.updateSTKMaster(stkMaster);
                                            // The quick-menu update runs with each saved master,
                                            // straight after updateSTKMaster.
                                            STKDB.updateQuickMenuStocks(stkMaster);

                                            //	@API:/V2/LOCAL-STOCK/STKPRICE + Query Parameters {stkco,stkbranch,stockcode,linkcode,page,pagemax,pagination}
                                            MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/STKPRICE");
                                            // Child requests send the master's own STOCKCODE and
                                            // LINKCODE, so each family member pulls its own rows,
                                            // while stkco and stkbranch stay the trigger's.
                                            PostValues = ArrayListMultimap.create();
                                            PostValues.put("stkco", CO);
                                            PostValues.put("stkbranch", BRANCH);
                                            PostValues.put("stockcode", stkMaster.STOCKCODE);
                                            PostValues.put("linkcode", stkMaster.LINKCODE);
                                            PostValues.put("page", String.valueOf(1));
                                            PostValues.put("pagemax", String.valueOf(1000));
                                            PostValues.put("pagination", "N");
                                            PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                                            JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());

                                            if (JsonResult != null) {
                                                if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {

                                                    if (JsonResult.get("RESULT") instanceof JsonArray) {
                                                        JsonArray JSONList = JsonResult.getAsJsonArray("RESULT");

                                                        for (int j = 0; j < JSONList.size(); j++) {
                                                            JObj = JSONList.get(j).getAsJsonObject();
                                                            if (JObj != null) {
                                                                STKPrice stkPrice = JSONObjectConvert.JSON2STOCKPRICE(JObj);

                                                                // Prices without a PRICECODE are dropped; CO and
                                                                // BRANCH are filled in the same way as for the
                                                                // master.
                                                                if (!stkPrice.PRICECODE.isEmpty()) {
                                                                    if (stkPrice.CO.isEmpty()) {
                                                                        stkPrice.CO = CO;
                                                                        stkPrice.BRANCH = BRANCH;
                                                                    }

                                                                    STKDB.updateSTKPrice(stkPrice);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                                                }
                                            }

                                            //	@API:/V2/LOCAL-STOCK/STKMSTSIZES + Query Parameters {stkco,stkbranch,stockcode,linkcode,page,pagemax,pagination}
                                            MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/STKMSTSIZES");
                                            // Size rows are requested with the same paging params
                                            // as the other child requests.
                                            PostValues = ArrayListMultimap.create();
                                            PostValues.put("stkco", CO);
                                            PostValues.put("stkbranch", BRANCH);
                                            PostValues.put("stockcode", stkMaster.STOCKCODE);
                                            PostValues.put("linkcode", stkMaster.LINKCODE);
                                            PostValues.put("page", String.valueOf(1));
                                            PostValues.put("pagemax", String.valueOf(1000));
                                            PostValues.put("pagination", "N");
                                            PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                                            JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());

                                            if (JsonResult != null) {
                                                if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {

                                                    if (JsonResult.get("RESULT") instanceof JsonArray) {
                                                        JsonArray JSONList = JsonResult.getAsJsonArray("RESULT");

                                                        for (int j = 0; j < JSONList.size(); j++) {
                                                            JObj = JSONList.get(j).getAsJsonObject();
                                                            if (JObj != null) {
                                                                STKMstSize stkMstSize = JSONObjectConvert.JSON2STOCKSIZE(JObj);

                                                                // Sizes without a SIZECODE are dropped before
                                                                // updateSTKMstSizes.
                                                                if (!stkMstSize.SIZECODE.isEmpty()) {
                                                                    if (stkMstSize.CO.isEmpty()) {
                                                                        stkMstSize.CO = CO;
                                                                        stkMstSize.BRANCH = BRANCH;
                                                                    }

                                                                    STKDB.updateSTKMstSizes(stkMstSize);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                                                }
                                            }

                                            //	@API:/V2/LOCAL-STOCK/STKKITMASTER + Query Parameters {stkco,stkbranch,stockcode,linkcode,page,pagemax,pagination}
                                            MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/STKKITMASTER");
                                            PostValues = ArrayListMultimap.create();
                                            PostValues.put("stkco", CO);
                                            PostValues.put("stkbranch", BRANCH);
                                            PostValues.put("stockcode", stkMaster.STOCKCODE);
                                            PostValues.put("linkcode", stkMaster.LINKCODE);
                                            PostValues.put("page", String.valueOf(1));
                                            PostValues.put("pagemax", String.valueOf(1000));
                                            PostValues.put("pagination", "N");
                                            PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                                            JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());

                                            if (JsonResult != null) {
                                                if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {

                                                    if (JsonResult.get("RESULT") instanceof JsonArray) {
                                                        JsonArray JSONList = JsonResult.getAsJsonArray("RESULT");

                                                        for (int j = 0; j < JSONList.size(); j++) {
                                                            JObj = JSONList.get(j).getAsJsonObject();
                                                            if (JObj != null) {
                                                                STKKitMaster stkKitMaster = JSONObjectConvert.JSON2KITMST(JObj);

                                                                // Kit rows need a non-empty STOCKCODE to be saved.
                                                                if (!stkKitMaster.STOCKCODE.isEmpty()) {
                                                                    if (stkKitMaster.CO.isEmpty()) {
                                                                        stkKitMaster.CO = CO;
                                                                        stkKitMaster.BRANCH = BRANCH;
                                                                    }

                                                                    STKDB.updateSTKKitMaster(stkKitMaster);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                                                }
                                            }

                                            //	@API:/V2/LOCAL-STOCK/STKALTBARCODES + Query Parameters {stkco,stkbranch,stockcode,linkcode,page,pagemax,pagination}
                                            MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/STKALTBARCODES");
                                            PostValues = ArrayListMultimap.create();
                                            PostValues.put("stkco", CO);
                                            PostValues.put("stkbranch", BRANCH);
                                            PostValues.put("stockcode", stkMaster.STOCKCODE);
                                            PostValues.put("linkcode", stkMaster.LINKCODE);
                                            PostValues.put("page", String.valueOf(1));
                                            PostValues.put("pagemax", String.valueOf(1000));
                                            PostValues.put("pagination", "N");
                                            PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                                            JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());

                                            if (JsonResult != null) {
                                                if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {

                                                    if (JsonResult.get("RESULT") instanceof JsonArray) {
                                                        JsonArray JSONList = JsonResult.getAsJsonArray("RESULT");

                                                        for (int j = 0; j < JSONList.size(); j++) {
                                                            JObj = JSONList.get(j).getAsJsonObject();
                                                            if (JObj != null) {
                                                                STKAltBarcode stkAltBarcode = JSONObjectConvert.JSON2ALTBARCDOE(JObj);

                                                                // Alternate barcodes without a BARCODE value are
                                                                // dropped.
                                                                if (!stkAltBarcode.BARCODE.isEmpty()) {
                                                                    if (stkAltBarcode.CO.isEmpty()) {
                                                                        stkAltBarcode.CO = CO;
                                                                        stkAltBarcode.BRANCH = BRANCH;
                                                                    }

                                                                    STKDB.updateSTKAltBarcodes(stkAltBarcode);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                                                }
                                            }

                                            //	@API:/V2/LOCAL-STOCK/STKALTSTOCKCODES + Query Parameters {stkco,stkbranch,stockcode,linkcode,page,pagemax,pagination}
                                            MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/STKALTSTOCKCODES");
                                            PostValues = ArrayListMultimap.create();
                                            PostValues.put("stkco", CO);
                                            PostValues.put("stkbranch", BRANCH);
                                            PostValues.put("stockcode", stkMaster.STOCKCODE);
                                            PostValues.put("linkcode", stkMaster.LINKCODE);
                                            PostValues.put("page", String.valueOf(1));
                                            PostValues.put("pagemax", String.valueOf(1000));
                                            PostValues.put("pagination", "N");
                                            PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                                            JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());

                                            if (JsonResult != null) {
                                                if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {

                                                    if (JsonResult.get("RESULT") instanceof JsonArray) {
                                                        JsonArray JSONList = JsonResult.getAsJsonArray("RESULT");

                                                        for (int j = 0; j < JSONList.size(); j++) {
                                                            JObj = JSONList.get(j).getAsJsonObject();
                                                            if (JObj != null) {
                                                                STKAltStockCode stkAltStockCode = JSONObjectConvert.JSON2ALTCDOE(JObj);

                                                                // Alternate stock codes without an ALTCODE value are
                                                                // dropped.
                                                                if (!stkAltStockCode.ALTCODE.isEmpty()) {
                                                                    if (stkAltStockCode.CO.isEmpty()) {
                                                                        stkAltStockCode.CO = CO;
                                                                        stkAltStockCode.BRANCH = BRANCH;
                                                                    }

                                                                    STKDB.updateSTKAltStockCodes(stkAltStockCode);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                                                }
                                            }

                                            //	@API:/V2/LOCAL-STOCK/STKTXAN-SUMMARY + Query Parameters {stkco,stkbranch,fromdate,stockcode,linkcode,page,pagemax,pagination}
                                            MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/STKTXAN-SUMMARY");
                                            PostValues = ArrayListMultimap.create();
                                            PostValues.put("stkco", CO);
                                            PostValues.put("stkbranch", BRANCH);
                                            // fromdate is the settings-based cut-off formatted
                                            // with GENESIS.dateFormat; this is the only child
                                            // request that sends it.
                                            PostValues.put("fromdate", GENESIS.dateFormat.format(fromDate));
                                            PostValues.put("stockcode", stkMaster.STOCKCODE);
                                            PostValues.put("linkcode", stkMaster.LINKCODE);
                                            PostValues.put("page", String.valueOf(1));
                                            PostValues.put("pagemax", String.valueOf(1000));
                                            PostValues.put("pagination", "N");
                                            PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                                            JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());

                                            if (JsonResult != null) {
                                                if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {

                                                    if (JsonResult.get("RESULT") instanceof JsonArray) {
                                                        JsonArray JSONList = JsonResult.getAsJsonArray("RESULT");

                                                        for (int j = 0; j < JSONList.size(); j++) {
                                                            JObj = JSONList.get(j).getAsJsonObject();
                                                            if (JObj != null) {
                                                                // LINE is read from the raw JSON before conversion;
                                                                // a non-empty LINE makes the transaction's OldTxan
                                                                // "Y", an empty one "N".
                                                                String Line = ObjectJsonUtils.JSON_String(JObj, "LINE");
                                                                STKTxan stkTxan = JSONObjectConvert.JSON2STOCKTXAN(JObj);

                                                                // A transaction is saved only when it has both a
                                                                // stock code and a warehouse.
                                                                if (!stkTxan.STOCKCODE.isEmpty() && !stkTxan.WH.isEmpty()) {
                                                                    if (stkTxan.CO.isEmpty()) {
                                                                        stkTxan.CO = CO;
                                                                        stkTxan.BRANCH = BRANCH;
                                                                    }

                                                                    stkTxan.OldTxan = Line.isEmpty() ? "N" : "Y";

                                                                    // A missing DRCR is inferred from TXTP, ignoring
                                                                    // case: POSCSH, POSASL and STKRTD become "C";
                                                                    // STKGRV, POSCSR and POSART become "D"; any other
                                                                    // type keeps an empty DRCR. For example, a row with
                                                                    // TXTP "posasl" and no DRCR is saved as "C".
                                                                    if (stkTxan.DRCR.isEmpty()) {
                                                                        if (stkTxan.TXTP.equalsIgnoreCase("POSCSH") || stkTxan.TXTP.equalsIgnoreCase("POSASL")
                                                                                || stkTxan.TXTP.equalsIgnoreCase("STKRTD")) {
                                                                            stkTxan.DRCR = "C";
                                                                        } else if (stkTxan.TXTP.equalsIgnoreCase("STKGRV") || stkTxan.TXTP.equalsIgnoreCase("POSCSR")
                                                                                || stkTxan.TXTP.equalsIgnoreCase("POSART")) {
                                                                            stkTxan.DRCR = "D";
                                                                        }
                                                                    }

                                                                    // A DRCR already present in the server row is kept
                                                                    // as sent.
                                                                    STKDB.updateSTKTxan(stkTxan);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                                                }
                                            }

                                            //	@API:/V2/LOCAL-STOCK/STKDAILYSTATS + Query Parameters {stkco,stkbranch,stockcode,linkcode,page,pagemax,pagination}
                                            MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/STKDAILYSTATS");
                                            PostValues = ArrayListMultimap.create();
                                            PostValues.put("stkco", CO);
                                            PostValues.put("stkbranch", BRANCH);
                                            PostValues.put("stockcode", stkMaster.STOCKCODE);
                                            PostValues.put("linkcode", stkMaster.LINKCODE);
                                            PostValues.put("page", String.valueOf(1));
                                            PostValues.put("pagemax", String.valueOf(1000));
                                            PostValues.put("pagination", "N");
                                            PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                                            JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());
                                            if (JsonResult != null) {

                                                if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {
                                                    if (JsonResult.get("RESULT") instanceof JsonArray) {
                                                        JsonArray ResultArray = JsonResult.getAsJsonArray("RESULT");

                                                        for (int j = 0; j < ResultArray.size(); j++) {
                                                            JObj = ResultArray.get(j).getAsJsonObject();

                                                            if (JObj != null) {
                                                                STKDailyStats stkDailyStat = JSONObjectConvert.JSON2DAILYSTATS(JObj);

                                                                // Daily stats name their fields StockCode, CO and
                                                                // Branch; rows without a stock code are skipped.
                                                                if (!stkDailyStat.StockCode.isEmpty()) {
                                                                    if (stkDailyStat.CO.isEmpty()) {
                                                                        stkDailyStat.CO = CO;
                                                                        stkDailyStat.Branch = BRANCH;
                                                                    }

                                                                    // updateSTKDailyStats is called with false as its
                                                                    // second argument for every pulled row.
                                                                    STKDB.updateSTKDailyStats(stkDailyStat, false);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                                                }
                                            }


                                        }
                                    }
                                }
                            }

                            trigger.RES_DATE = ResponseDate;
                            trigger.RES_TIME = ResponseTime;
                            trigger.RES_USER = "SYS";
                            trigger.RES_MSG = "Saved";
                            trigger.STATUS = "9";

                            return true;
                        } else {
                            // On a non-"0" first reply its MESSAGE becomes RES_MSG with status
                            // "5", and nothing has been written locally.
                            String JSONResponseMessage = ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                            trigger.RES_DATE = ResponseDate;
                            trigger.RES_TIME = ResponseTime;
                            trigger.RES_USER = "SYS";
                            trigger.RES_MSG = JSONResponseMessage;
                            trigger.STATUS = "5";
                            return true;
                        }
                    } else {
                        trigger.RES_DATE = ResponseDate;
                        trigger.RES_TIME = ResponseTime;
                        trigger.RES_USER = "SYS";
                        trigger.RES_MSG = "Failed";
                        trigger.STATUS = "5";
                        return true;
                    }
                } else {
                    // An empty STOCKCODE is refused before any request is made.
                    trigger.RES_DATE = ResponseDate;
                    trigger.RES_TIME = ResponseTime;
                    trigger.RES_USER = "SYS";
                    trigger.RES_MSG = "Missing Stock Code";
                    trigger.STATUS = "5";
                    return true;
                }
            } else {
                // Actions other than UPDATE and INSERT, compared case-sensitively, are refused
                // with status "5"; REMOVE is among them.
                trigger.RES_DATE = ResponseDate;
                trigger.RES_TIME = ResponseTime;
                trigger.RES_USER = "SYS";
                trigger.RES_MSG = "That action is not available.";
                trigger.STATUS = "5";
                return true;
            }
        } catch (Exception ex) {
            // Any exception during the pull becomes status "5" with the exception's message; rows
            // already saved before the failure stay in stockDB.
            trigger.RES_DATE = ResponseDate;
            trigger.RES_TIME = ResponseTime;
            trigger.RES_USER = "SYS";
            trigger.RES_MSG = ex.getMessage();
            trigger.STATUS = "5";
            return true;
        }
    }

    /**
     * Passes hubDB and the trigger's CO and BRANCH to stockDB.GenerateUpdateTrigger and returns
     * true; the trigger's action and result fields are neither read nor set here.
     */
    private boolean handleFORCEUPD(AppTrigger trigger) throws Exception {
        STKDB.GenerateUpdateTrigger(myDB, trigger.CO, trigger.BRANCH);
        return true;
    }

    /**
     * Direct upload of a cage master and its items through UpdateSTKCageMst, using the current
     * profile's CO and BRANCH. Only save actions act, and this task has no RabbitMQ publish.
     */
    private boolean handleCAGEMST(AppTrigger trigger) throws Exception {
        if (!isApplicableAction(trigger)) return true;

        STKCageMst cageMst = STKDB.getSTKCageMst(trigger.CO, trigger.BRANCH, trigger.DOCNO);

        if (cageMst == null) {
            trigger.RES_MSG = "That record could not be found.";
            trigger.STATUS = "2";
            return true;
        }

        // Items are browsed the same way as on the MQTT route: by CAGECODE, with an empty filter
        // map and zero paging.
        List<STKCageItems> cageItems = STKDB.browserSTKCageItems(trigger.CO, trigger.BRANCH, cageMst.CAGECODE, new HashMap<>(), "", 0, 0);
        updateTriggerResponse(trigger,
                serverSTKConnection.UpdateSTKCageMst(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, cageMst, cageItems),
                new Date());
        return true;
    }

    //STK Trigger Handler

    private boolean handleCAGEITM(AppTrigger trigger) throws Exception {
        // Direct upload of one cage item found by DOCNO, STOCKCODE and LINKCODE, through
        // UpdateSTKCageItem with the current profile's CO and BRANCH; non-save actions return true
        // untouched.
        if (isApplicableAction(trigger)) {
            Date current_time = new Date();

            //Get STKCageItem
            STKCageItems record = STKDB.getSTKCageItem(trigger.CO, trigger.BRANCH, trigger.DOCNO, trigger.STOCKCODE, trigger.LINKCODE);
            // A missing item sets status "2" and skips the upload.
            if(record==null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            SparseArray<String> response = serverSTKConnection.UpdateSTKCageItem(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,record);
            updateTriggerResponse(trigger, response, current_time);

        }

        return true;
    }

    /**
     * Direct creation upload. The master, its transactions and balances (both skipped when TXTP is
     * "N"), kit data, prices, alternate records and pending audits go to CreateStkMaster with
     * PARAM_1, after an optional publish. Audits are marked only on a "0" reply, but the STKFAM
     * UPDATE trigger is queued whatever the reply. Removals call RemoveStkMaster.
     */
    private boolean handleNEWSTKMST(AppTrigger trigger, Channel channel) throws Exception {

        if (isApplicableAction(trigger)) {
            //Get current date/time
            Date current_time = new Date();
            int currAPNo = Utils.String2Int(GENESIS.dayNoFormat.format(current_time));
            int currDayNo = Utils.String2Int(GENESIS.APFormat.format(current_time));

            //Get stock
            STKMaster currRecord = STKDB.getSTKMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            if (currRecord == null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            //Get child records
            List stkTxans = Collections.EMPTY_LIST;
            // The raw lists start empty so the publish and upload receive empty collections when
            // TXTP is "N".
            List stkBalances = Collections.EMPTY_LIST;
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            if (!trigger.TXTP.equalsIgnoreCase("N")) {
                //Get Txans and balances based on trigger txtp
                stkTxans = STKDB.searchSTKTxan(false, trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, "", "", 0, 0);

                stkBalances = STKDB.getSTKBalances(trigger.CO, trigger.BRANCH, trigger.STOCKCODE);

                //No stored balances: calculate one for stock types that carry a balance
                if (stkBalances.isEmpty()) {
                    stkBalances = new ArrayList<>();
                    // A balance is computed only when none is stored and STOCKTYPE is in
                    // stockDB.balance_stock, for the master's DEFAULTWH.
                    if(Arrays.stream(stockDB.balance_stock).anyMatch(stk_balance -> stk_balance.equalsIgnoreCase(currRecord.STOCKTYPE)))
                        stkBalances.add(STKDB.CalcSTKBalances(currRecord.CO, currRecord.BRANCH, currRecord.STOCKCODE, currRecord.DEFAULTWH));
                }
            }

            //Get kit records
            List<STKKitSales> kitSales = STKDB.searchSTKKitSales(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, currDayNo, currAPNo, "", 0, 0);
            List<STKDailyStats> dailyStats = STKDB.searchSTKDailyStats(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, currDayNo, currAPNo, "", 0, 0);
            List<STKKitMaster> kitMasters = STKDB.searchSTKKitMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, "", 0, 0);

            //Get other data
            List<STKPrice> stkPrices = STKDB.getSTKPrices(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            List<STKAltBarcode> altBarcodes = STKDB.getSTKAltBarcodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            List<STKAltStockCode> altCodes = STKDB.getSTKAltStockCodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            List<STKAltSuppliers> supplierRefs = STKDB.getSTKAltSuppliers(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);

            if (channel != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("task", trigger.TASK);
                jsonObject.addProperty("action_type", trigger.TASK_ACTION);
                jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(currRecord)));
                jsonObject.add("TXAN", ObjectJsonUtils.toJsonArray(stkTxans));
                jsonObject.add("BALANCE", ObjectJsonUtils.toJsonArray(stkBalances));
                jsonObject.add("KITSALE", ObjectJsonUtils.toJsonArray(kitSales));
                jsonObject.add("DAILYSTATS", ObjectJsonUtils.toJsonArray(dailyStats));
                jsonObject.add("KITMASTER", ObjectJsonUtils.toJsonArray(kitMasters));
                jsonObject.add("PRICE", ObjectJsonUtils.toJsonArray(stkPrices));
                jsonObject.add("ALTBARCODE", ObjectJsonUtils.toJsonArray(altBarcodes));
                jsonObject.add("ALTSTOCKCODE", ObjectJsonUtils.toJsonArray(altCodes));
                jsonObject.add("ALTSUPPLIERS", ObjectJsonUtils.toJsonArray(supplierRefs));

                publishRabbit(channel, jsonObject);
            }

            // CreateStkMaster takes PARAM_1 right after the master, then prices, suppliers,
            // barcodes, stock codes, balances, kit sales, daily stats, kit masters, transactions
            // and audits.
            SparseArray<String> response = serverSTKConnection.CreateStkMaster(trigger.CO, trigger.BRANCH, currRecord, trigger.PARAM_1, stkPrices, supplierRefs, altBarcodes, altCodes, stkBalances, kitSales, dailyStats, kitMasters, stkTxans, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            //Update all SysAudit
            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }

            // Queued on every save that reached the upload, failed replies included, with only CO,
            // BRANCH and STOCKCODE set so the pull covers the whole family.
            myDB.createAppTrigger(trigger.CO, trigger.BRANCH, "STKFAM", "UPDATE", "", "", trigger.STOCKCODE, "", "", "", "");
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            Date current_time = new Date();

            //Get child records where response has not come from main
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            // A removal is keyed by stock code and link code only.
            SparseArray<String> response = serverSTKConnection.RemoveStkMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                //Update all SysAudit
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        }
        return true;
    }

    /**
     * Uploads a master with only its alternate stock codes through UpdateStkMaster, with empty
     * lists in the other collection slots. The RabbitMQ body carries only the alternate codes as
     * RESULT, not the master. Removals call RemoveSTKAltStockCode with DOCNO as the code.
     */
    private boolean handleSTKALTCODE(AppTrigger trigger, Channel channel) throws Exception {
        if (isApplicableAction(trigger)) {
            Date current_time = new Date();

            //Get STKMaster
            STKMaster record = STKDB.getSTKMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            // A missing master stops the upload with status "2", before the alternate codes and
            // audits are read.
            if(record==null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            //Get Altcodes
            List<STKAltStockCode> altCodes = STKDB.getSTKAltStockCodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);

            //Get child records where response has not come from main
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);


            if (channel != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("task", trigger.TASK);
                jsonObject.addProperty("action_type", trigger.TASK_ACTION);
                jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(altCodes));

                publishRabbit(channel, jsonObject);
            }

            // In UpdateStkMaster's order (prices, suppliers, barcodes, stock codes, balances, kit
            // sales, daily stats, kit masters), altCodes sits in the fourth list slot here, and
            // altBars in the third in handleSTKALTBAR.
            SparseArray<String> response = serverSTKConnection.UpdateStkMaster(trigger.CO, trigger.BRANCH, record, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, altCodes, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            //Update all SysAudit
            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            Date current_time = new Date();

            //Get child records where response has not come from main
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            SparseArray<String> response = serverSTKConnection.RemoveSTKAltStockCode(trigger.CO, trigger.BRANCH, trigger.DOCNO, trigger.STOCKCODE, trigger.LINKCODE, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                //Update all SysAudit
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        }
        return true;
    }

    /**
     * Barcode counterpart of handleSTKALTCODE: it uploads the master with only its alternate
     * barcodes, publishes the barcodes as RESULT, and removes through RemoveSTKAltBarcode with
     * DOCNO as the code. Audits are marked only on a "0" reply.
     */
    private boolean handleSTKALTBAR(AppTrigger trigger, Channel channel) throws Exception {
        if (isApplicableAction(trigger)) {
            Date current_time = new Date();

            //Get STKMaster
            STKMaster record = STKDB.getSTKMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);

            //Get child records where response has not come from main
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            // Unlike handleSTKALTCODE, the audits are read before this null check.
            if(record==null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            //Get Altbarcodes
            List<STKAltBarcode> altBars = STKDB.getSTKAltBarcodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);

            if (channel != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("task", trigger.TASK);
                jsonObject.addProperty("action_type", trigger.TASK_ACTION);
                jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(altBars));

                publishRabbit(channel, jsonObject);
            }

            SparseArray<String> response = serverSTKConnection.UpdateStkMaster(trigger.CO,trigger.BRANCH, record, Collections.EMPTY_LIST, Collections.EMPTY_LIST, altBars, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            //Update all SysAudit
            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            Date current_time = new Date();

            //Get child records where response has not come from main
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            SparseArray<String> response = serverSTKConnection.RemoveSTKAltBarcode(trigger.CO, trigger.BRANCH, trigger.DOCNO, trigger.STOCKCODE, trigger.LINKCODE, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                //Update all SysAudit
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        }
        return true;
    }

    /**
     * When PARAM_1 is empty, uploads each stored balance separately through UpdateSTKBalance,
     * ignoring each reply, then marks "Done" with status "9". A non-empty PARAM_1 skips the upload
     * with "Not Needed" and status "9". Removals do nothing, and this task has no RabbitMQ
     * publish.
     */
    private boolean handleSTKBAL(AppTrigger trigger, Channel channel) throws Exception {
        if (isApplicableAction(trigger)) {
            Date current_time = new Date();

            //Send all balances to the server when no param is given
            if (trigger.PARAM_1.isEmpty()) {
                List<STKBalance> balRecords = STKDB.getSTKBalances(trigger.CO, trigger.BRANCH, trigger.STOCKCODE);
                for (STKBalance record : balRecords) {
                    if (record != null) {
                        // The replies are not read, so one failed balance upload does not change
                        // the final "Done".
                        serverSTKConnection.UpdateSTKBalance(trigger.CO, trigger.BRANCH, trigger.PARAM_1, record);
                    }
                }
                //only need to update once
                markNotFound(trigger, current_time, "Done", "9");
            } else {
                trigger.RES_MSG = "Not Needed";
                trigger.RES_DATE = GENESIS.dateFormat.format(current_time);
                trigger.RES_TIME = GENESIS.timeFormat.format(current_time);
                trigger.RES_USER = "SYS";
                trigger.STATUS = "9";
            }
        }
        return true;
    }

    /**
     * The price code comes from DOCNO, or from PARAM_1 when DOCNO is empty. With a code, one price
     * is published and uploaded with the pending audits, which are marked on a "0" reply. Without
     * a code, every price of the item is uploaded with an empty audit list and the replies are
     * ignored, so the trigger reads "Done All" even if some uploads failed.
     */
    private boolean handleSTKPRICE(AppTrigger trigger, Channel channel) throws Exception {
        if (isApplicableAction(trigger)) {
            Date current_time = new Date();

            //Local Variables
            String docNo = trigger.DOCNO;
            if (docNo.isEmpty()) docNo = trigger.PARAM_1;
            //Get specific
            if (!docNo.isEmpty()) {
                //Find matching SysAudit
                List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

                // A missing price sets status "2"; the audits already read are left as they are.
                STKPrice record = STKDB.getSTKPrice(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, docNo);
                if(record==null) {
                    trigger.RES_MSG = "That record could not be found.";
                    trigger.STATUS = "2";
                    return true;
                }

                if (channel != null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("task", trigger.TASK);
                    jsonObject.addProperty("action_type", trigger.TASK_ACTION);
                    jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(record)));

                    publishRabbit(channel, jsonObject);
                }

                SparseArray<String> response = serverSTKConnection.UpdateSTKPrice(trigger.CO, trigger.BRANCH, record, childAudits);
                updateTriggerResponse(trigger, response, current_time);

                //Update all SysAudit
                if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                    for (SysAudit audit : childAudits)
                        myDB.updateSysAudit(audit);
                }
            } else {
                // Prices are read by stock and link code, and each is sent in its own
                // UpdateSTKPrice call.
                List<STKPrice> priceRecords = STKDB.getSTKPrices(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
                for (STKPrice record : priceRecords) {
                    serverSTKConnection.UpdateSTKPrice(trigger.CO, trigger.BRANCH,record, new ArrayList<>());
                }

                //Done All
                trigger.RES_MSG = "Done All";
                trigger.RES_DATE = GENESIS.dateFormat.format(current_time);
                trigger.RES_TIME = GENESIS.timeFormat.format(current_time);
                trigger.RES_USER = "SYS";
                trigger.STATUS = "9";
            }
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            Date current_time = new Date();

            //Get child records where response has not come from main
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            // Removal sends DOCNO as the price code, without the PARAM_1 fallback the save branch
            // uses.
            SparseArray<String> response = serverSTKConnection.RemoveSTKPrice(trigger.CO, trigger.BRANCH, trigger.DOCNO, trigger.STOCKCODE, trigger.LINKCODE, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                //Update all SysAudit
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        }

        return true;
    }

    /**
     * Direct split-code upload keyed by the int parsed from PARAM_1, through UpdateSTKSplit with
     * pending audits; removals call RemoveSTKSplit with the same int. Audits are marked only on a
     * "0" reply.
     */
    private boolean handleSTKSPLIT(AppTrigger trigger, Channel channel) throws Exception {
        if (isApplicableAction(trigger)) {
            Date current_time = new Date();

            //Find matching split code and SysAudit
            STKMstSplitCode record = STKDB.getSTKMstSplitCodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, Utils.String2Int(trigger.PARAM_1));
            // Audits are read before the null check, so a missing split still fetches them.
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            if(record==null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            if (channel != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("task", trigger.TASK);
                jsonObject.addProperty("action_type", trigger.TASK_ACTION);
                jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(record)));

                publishRabbit(channel, jsonObject);
            }

            SparseArray<String> response = serverSTKConnection.UpdateSTKSplit(trigger.CO,trigger.BRANCH, record, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            //Update all SysAudit
            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            Date current_time = new Date();

            //Get child records where response has not come from main
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            SparseArray<String> response = serverSTKConnection.RemoveSTKSplit(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, Utils.String2Int(trigger.PARAM_1), childAudits);
            updateTriggerResponse(trigger, response, current_time);

            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                //Update all SysAudit
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        }

        return true;
    }


    /**
     * Uploads one kit line as a one-element list through UpdateSTKKits, with PARAM_1 also passed
     * on its own. Removals call RemoveSTKKIT with stock code, link code and PARAM_1. Audits are
     * marked only on a "0" reply.
     */
    private boolean handleSTKKIT(AppTrigger trigger, Channel channel) throws Exception {

        if (isApplicableAction(trigger)) {
            // get the kit
            STKKitMaster stkKit = this.STKDB.getSTKKitMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, trigger.PARAM_1);
            List<SysAudit> sysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            if (stkKit == null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            if (channel != null) {
                JsonObject reportObject = new JsonObject();
                reportObject.addProperty("task", trigger.TASK);
                reportObject.addProperty("action_type", trigger.TASK_ACTION);
                reportObject.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(stkKit)));
                publishRabbit(channel, reportObject);
            }

            // upload kit to online as is, call kit update
            final SparseArray<String> kitUpdate = this.serverSTKConnection.UpdateSTKKits(trigger.CO, trigger.BRANCH, trigger.PARAM_1, Collections.singletonList(stkKit), sysAudits);
            // The trigger is stamped from the reply before the audits are touched, so an exception
            // in updateSysAudit leaves the stamp in place.
            this.updateTriggerResponse(trigger, kitUpdate, new Date());
            if (Utils.Number_Map_String(kitUpdate, 0).equalsIgnoreCase("0")) {
                for (SysAudit sysAudit : sysAudits) {
                    this.myDB.updateSysAudit(sysAudit);
                }
            }
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            List<SysAudit> sysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);
            SparseArray<String> uploadDeleteResult = this.serverSTKConnection.RemoveSTKKIT(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, trigger.PARAM_1, sysAudits);
            this.updateTriggerResponse(trigger, uploadDeleteResult, new Date());
            if (Utils.Number_Map_String(uploadDeleteResult, 0).equalsIgnoreCase("0")) {
                // Update sysAudits
                for (SysAudit sysaudit : sysAudits) {
                    this.myDB.updateSysAudit(sysaudit);
                }
            }
        }
        return true;
    }

    /**
     * Direct contract-price upload or delete; the header and lines are read under the current
     * profile's CO and BRANCH, and the upload passes the trigger's CO and BRANCH.
     */
    private boolean handleCPRHDR(AppTrigger trigger, Channel channel) throws Exception {
        // Both action branches assign uploadResponse and any other action returns before it is
        // read, which satisfies Java's definite assignment without an initial value.
        SparseArray<String> uploadResponse;
        if (isApplicableAction(trigger)) {
            // get the contract promo
            STKCPRHDR contractHDR = this.STKDB.getSTKCPRHDR(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);
            if (contractHDR == null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }
            List<STKCprDet> stkCprDets = this.STKDB.getPROMO_CONTRACT_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);
            // upload to web
            uploadResponse = this.serverSTKConnection.UpdateCPR(trigger.CO, trigger.BRANCH, contractHDR, stkCprDets);
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equalsIgnoreCase("DELETE")) {
            // Deletion needs only DOCNO, with no local lookup, so it is sent even if the header is
            // gone locally.
            uploadResponse = this.serverSTKConnection.DeleteContractPromotion(trigger.CO, trigger.BRANCH, trigger.DOCNO);
        } else {
            return true;
        }
        this.updateTriggerResponse(trigger, uploadResponse, new Date());
        return true;
    }

    /**
     * Direct combo-promotion upload or delete, built like handleCPRHDR around one shared reply
     * stamp.
     */
    private boolean handleCOMBOHDR(AppTrigger trigger, Channel channel) throws Exception {
        SparseArray<String> uploadResponse;
        if (isApplicableAction(trigger)) {
            // get the combo promo
            PROMO_COMBO_HDR comboHDR = this.STKDB.getPROMO_COMBO_HDR(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);
            // A missing header returns with status "2" before any server call.
            if (comboHDR == null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }
            List<PROMO_COMBO_PRICE> comboPrices = this.STKDB.getPROMO_COMBO_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);
            // upload to web
            uploadResponse = this.serverSTKConnection.UpdateComboPromotion(trigger.CO, trigger.BRANCH, comboHDR, comboPrices);
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equalsIgnoreCase("DELETE")) {
            uploadResponse = this.serverSTKConnection.DeleteComboPromotion(trigger.CO, trigger.BRANCH, trigger.DOCNO);
        } else return true;

        this.updateTriggerResponse(trigger, uploadResponse, new Date());
        return true;
    }

    /**
     * Direct variant-promotion upload or delete, built like handleCPRHDR around one shared reply
     * stamp.
     */
    private boolean handleVARHDR(AppTrigger trigger, Channel channel) throws Exception {
        SparseArray<String> uploadResponse;
        if (isApplicableAction(trigger)) {
            // get the variant promo
            PROMO_VARIANT_HDR varHDR = this.STKDB.getPROMO_VARIANT_HDR(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);
            if (varHDR == null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }
            List<PROMO_VARIANT_PRICE> varPrices = this.STKDB.getPROMO_VARIANT_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);
            // upload to web
             uploadResponse = this.serverSTKConnection.UpdateVarPromotion(trigger.CO, trigger.BRANCH, varHDR, varPrices);
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equalsIgnoreCase("DELETE")) {
            uploadResponse = this.serverSTKConnection.DeleteVariantPromotion(trigger.CO, trigger.BRANCH, trigger.DOCNO);
        } else return true;

        this.updateTriggerResponse(trigger, uploadResponse, new Date());
        return true;
    }

    /**
     * Uploads a reward header and its details through UpdateVIPRewards; removals and other actions
     * return true without contacting the server.
     */
    private boolean handleREWARDHDR(AppTrigger trigger, Channel channel) throws Exception {
        if (isApplicableAction(trigger)) {
            // get the reward campaign
            POSVIPRewardHdr reward = this.STKDB.getPOSVIPRewardHdr(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);
            if (reward == null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }
            // Details are browsed with an empty string and zero paging arguments, as on the MQTT
            // route.
            List<POSVIPRewardDet> stockRewards = this.STKDB.browserPOSVIPRewardDets(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO, "", 0,0);
            SparseArray<String> uploadResponse = this.serverSTKConnection.UpdateVIPRewards(trigger.CO, trigger.BRANCH, reward, stockRewards);
            this.updateTriggerResponse(trigger, uploadResponse, new Date());
        }
        return true;
    }

    /**
     * Server-side handling does nothing for stock triggers and always returns true.
     */
    @Override
    public boolean handleServer(AppTrigger trigger) throws Exception {
        return true;
    }
}
