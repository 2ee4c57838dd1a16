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

/*
 * Routes stock triggers to their handlers, both for local and MQTT processing, and builds
 * MQTT mirror payloads for purchase orders, goods received, stock documents and related
 * stock records.
 */
public class StockTriggerHandler extends BaseTriggerHandler implements TriggerHandler
{
    private static final Gson GSON = new Gson();
    private final documentDB DOCDB;
    private final accountDB ACCDB;
    private final stockDB STKDB;
    private final hubDB myDB;
    private final String exchangeName;
    private final ServerPOSConnection serverPOSConnection;
    private final ServerSTKConnection serverSTKConnection;

    /**
     * Reads the RabbitMQ settings from GENESIS.SYSTEM_SETTINGS by numeric key once, at
     * construction, so a later change to those settings is not seen by an existing handler.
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
        // Only "Y", in any case, turns RabbitMQ on. Any other value, including an empty one,
        // leaves it off.
        this.ENABLE_RABBIT = Utils.Number_Map_String( GENESIS.SYSTEM_SETTINGS , 89).equalsIgnoreCase("Y");
        this.RABBIT_HOST = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 80);
        this.RABBIT_USERNAME = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 83);
        this.RABBIT_PWD = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 82);
        this.RABBIT_VHOST = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 84);
        this.RABBIT_AMQ_PORT = Utils.String2Int( Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 85));
        this.RABBIT_PORTAL_PORT = Utils.String2Int( Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 81));
        // A port of zero or below falls back to 5672, the standard AMQP port. RABBIT_PORTAL_PORT
        // gets no such fallback.
        if (this.RABBIT_AMQ_PORT <= 0) this.RABBIT_AMQ_PORT = 5672;
    }

    /**
     * Matching is exact and case-sensitive, so "upload" is not accepted. A null TASK_ACTION throws
     * here.
     */
    private static boolean isApplicableAction( AppTrigger T )
    {
        String action = T.TASK_ACTION;
        return action.equals("INSERT") || action.equals("UPLOAD") || action.equals("UPDATE");
    }

    /**
     * Stamps the result fields with the current date and time in the shared GENESIS formats, and
     * with "SYS" as the user.
     */
    private static void markNotFound( AppTrigger T, Date now, String msg, String status )
    {
        T.RES_MSG = msg;
        T.RES_DATE = GENESIS.dateFormat.format(now);
        T.RES_TIME = GENESIS.timeFormat.format(now);
        T.RES_USER = "SYS";
        T.STATUS = status;
    }

    /**
     * Publishes to the configured exchange with an empty routing key and no message properties, as
     * UTF-8 JSON. A null channel sends nothing. A publish failure is only logged, so the caller
     * cannot tell that it happened.
     */
    private void publishRabbit( Channel channel, JsonObject body )
    {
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
     * Dispatches a trigger to its handler by TASK. An unknown TASK falls through to false. Any
     * exception, including the one a null TASK raises in the switch, is logged and reported as
     * true.
     */
    @Override
    public boolean handleLocal( AppTrigger AT ) throws Exception
    {
        try
        {
            switch( AT.TASK )
            {
                case "PURORD":      return handlePURORD(     AT, null );
                case "STKCOUNT":    return handleSTKCOUNT(   AT, null );
                case "STKPRICE":    return handleSTKPRICE( AT, null );
                case "STKSPLIT":    return handleSTKSPLIT(   AT, null );
                case "STKBAL":      return handleSTKBAL(   AT, null );
                case "STKDOC":      return handleSTKDOC(   AT, null );
                // STKFAM, FORCEUPD, CAGEITM and CAGEMST take only the trigger. The others get null
                // as their second argument on this path.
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
            Log.e("GENESIS-SYSTEMS", "Exception in StockTriggerHandler:", E );
            return true;
        }
        return false;
    }

    /**
     * Uses the same TASK list as handleLocal with the same exception and fall-through results. A
     * task added to one switch should be added to the other. STKFAM and FORCEUPD use the same
     * handler on both paths.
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

    private boolean handlePURORDMqtt( AppTrigger trigger ) throws Exception
    {
        // Only UPLOAD and UPDATE push anything. INSERT and every other action return true without
        // touching the trigger.
        if( !trigger.TASK_ACTION.equals("UPLOAD") && !trigger.TASK_ACTION.equals("UPDATE")) return true;
        PURORDHDR HDR = DOCDB.getPURORDHDR( trigger.CO, trigger.BRANCH, Utils.String2Int(trigger.DOCNO) );
        // A missing header or an order number of zero or below marks the trigger with status "2"
        // and pushes nothing. It still returns true.
        if( HDR == null || HDR.ORDERNO <= 0 )
        {
            trigger.RES_MSG = "Document Not Found";
            trigger.STATUS = "2";
            return true;
        }
        // Lines are fetched with the header's own keys rather than the trigger's, so they always
        // belong to the header that was found.
        List<PURORDDET> DETS = DOCDB.getPURORDDETs( HDR.CO, HDR.BRANCH, HDR.ORDERNO );
        String url = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/" + "SAVE_PURORD";
        ListMultimap<String, String> params = ArrayListMultimap.create();
        params.put("co", HDR.CO );
        params.put("branch", HDR.BRANCH );
        // AddGlobalParams returns the map to send, so its result replaces params.
        params = GENESIS.connection.AddGlobalParams( params, false );
        JSONObject obj = GENESIS.connection.getMainPostObject();
        obj.put("master", ObjectJsonUtils.getJSON(HDR));
        JSONArray lines = new JSONArray();
        for( PURORDDET DET : DETS )
        {
            lines.put(  ObjectJsonUtils.getJSON(DET));
        }
        obj.put("lines", lines );
        // The body holds "master" for the header and "lines" for the detail rows. An order with no
        // lines sends an empty array.
        ServiceTaskMqtt.MirrorPush( trigger, url, params, obj.toString());
        return true;
    }

    private boolean handleSTKGRVMqtt( AppTrigger trigger ) throws Exception
    {
        // The GRV is keyed by TXTP and by DOCNO as a string, with no numeric parsing, unlike
        // PURORD and STKDOC.
        if( trigger.TASK_ACTION.equals("UPLOAD") || trigger.TASK_ACTION.equals("UPDATE"))
        {
            STKGRVHEAD S = DOCDB.getSTKGRVHEAD(  trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO );
            // An empty GRVNO is treated the same as a missing header.
            if( S == null || S.GRVNO.isEmpty() )
            {
                trigger.RES_MSG = "Document Not Found";
                trigger.STATUS = "2";
                return true;
            }
            // The creditor balance is generated for the GRV's own account, and its AP value, and
            // is sent as "master_balance".
            CRDBalance CRDBal = ACCDB.GenerateCRDBalance(S.CO, S.Branch, S.Account, S.AP );
            List<STKGLOG> STKGLOGS = DOCDB.getSTKGLOGs( S.CO, S.Branch,  trigger.TXTP, trigger.DOCNO );
            List<STKGRVDETL> DETS =  DOCDB.getSTKGRVDETLs( S.CO, S.Branch, trigger.TXTP, trigger.DOCNO);
            List<STKGRVDDISC> DISC =  DOCDB.getSTKGRVDDISC( S.CO, S.Branch, trigger.TXTP, trigger.DOCNO);
            List<STKGRVHDISC> HDISC =  DOCDB.getSTKGRVHDISC( S.CO, S.Branch, trigger.TXTP, trigger.DOCNO);
            List<STKGRVDAvgCosts> AvgCosts =  DOCDB.getSTKGRVDAvgCosts( S.CO, S.Branch, trigger.TXTP, trigger.DOCNO);
            List<STKGRVDPrice> STKGRVDPrice =  DOCDB.getSTKGRVDPrices( S.CO, S.Branch, trigger.TXTP, trigger.DOCNO);
            // Creditor transactions are looked up under type "CRDINV" with the GRV number, not
            // under the GRV's TXTP.
            List<CRDTxan> CRDTXANS = ACCDB.searchCRDTxans_GRV( S.CO, S.Branch, "CRDINV", trigger.DOCNO, "", 0, 0 );
            List<STKTxan> STKTXANS = STKDB.searchSTKTxan_Doc( S.CO, S.Branch, trigger.TXTP, trigger.DOCNO, "", 0, 0);
            String url = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/" + "SAVE_GRV";
            ListMultimap<String, String> params = ArrayListMultimap.create();
            params.put("co", S.CO );
            params.put("branch", S.Branch );
            params = GENESIS.connection.AddGlobalParams( params, false );
            JSONObject obj = GENESIS.connection.getMainPostObject();
            // Every child list is sent under its own key even when it is empty, so each key is
            // always present in the body.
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
            // A removal sends only the identifying keys as params. The body is the base post
            // object with nothing added.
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

    private boolean handleSTKDOCMqtt( AppTrigger trigger ) throws Exception
    {
        if( trigger.TASK_ACTION.equals("UPLOAD") || trigger.TASK_ACTION.equals("UPDATE"))
        {
            // DOCNO is parsed as a long here. A missing header or a DocNo of zero or below counts
            // as not found.
            STKDocHdr S = DOCDB.getSTKDocHdr( trigger.CO, trigger.BRANCH, trigger.TXTP, Utils.String2Long(trigger.DOCNO));
            if( S == null || S.DocNo <= 0 )
            {
                trigger.RES_MSG = "Document Not Found";
                trigger.STATUS = "2";
                return true;
            }
            // Lines use the parsed DocNo from the header, while the stock transaction search below
            // takes the trigger's DOCNO string.
            List<STKDocDet> DETS =  DOCDB.getSTKDocDets( S.CO, S.BRANCH, trigger.TXTP, S.DocNo );
            List<STKTxan> STKTXANS = STKDB.searchSTKTxan_DocSub( S.CO, S.BRANCH, trigger.TXTP, trigger.DOCNO, "", 0, 0);
            String url = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/" + "SAVE_DOC";
            ListMultimap<String, String> params = ArrayListMultimap.create();
            params.put("co", S.CO );
            params.put("branch", S.BRANCH );
            params = GENESIS.connection.AddGlobalParams( params, false );
            JSONObject obj = GENESIS.connection.getMainPostObject();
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
            // The body holds "master", "lines" and "stktxans", each present even when empty.
            ServiceTaskMqtt.MirrorPush( trigger, url, params, obj.toString());
        }
        // Only UPLOAD and UPDATE push. REMOVE, DELETE and every other action return true with
        // nothing sent.
        return true;
    }

}
