package za.co.melsania.genesissystems.control;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.TriggerHandler;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.model.STKSTakeCounts;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.model.STKSTakeSummary;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.SysAudit;

/**
 * Turns stock-take and quick-scan triggers into server mirror pushes. For each trigger type, an
 * UPLOAD or UPDATE action sends the current local records, and a REMOVE or DELETE action sends
 * only the keys. A lookup failure sets RES_MSG and STATUS on the trigger and still returns true.
 */
public class StockTriggerHandler extends BaseTriggerHandler implements TriggerHandler {

    private final stockDB STKDB;
    private final documentDB DOCDB;
    private final hubDB myDB;

    /**
     * Full stock-take push: header, summaries, counts and STKAD transactions. Unlike the other
     * handlers, the header is looked up by DOCNO rather than PARAM_1. Returns false only when the
     * action matches neither pair.
     */
    private boolean handleSTKTAKEMqtt(AppTrigger mondo) throws Exception {
        if (mondo.TASK_ACTION.equals("UPLOAD") || mondo.TASK_ACTION.equals("UPDATE")) {

            STKSTakeHead mySTKH = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(mondo.DOCNO));
            // A header with BatchNo of zero or less counts as missing, so nothing is pushed and
            // the trigger ends with status 2.
            if ((mySTKH == null) || (mySTKH.BatchNo <= 0)) {
                mondo.RES_MSG = "Document Not Found";
                mondo.STATUS = "2";
                return true;
            }

            List<STKSTakeSummary> MySTKSMY = DOCDB.getSTKSTakeSummary(mySTKH.CO, mySTKH.BRANCH, mySTKH.BatchNo);
            List<STKSTakeCounts> MySTKSTCC = DOCDB.getSTKSTakeCountss(mySTKH.CO, mySTKH.BRANCH, mySTKH.BatchNo);
            // Transactions are matched on document type STKAD and the raw DOCNO string, while the
            // header lookup above uses DOCNO parsed to an int.
            List<STKTxan> MySTKTXAN = STKDB.searchSTKTxan_DocSub(mySTKH.CO, mySTKH.BRANCH, "STKAD", mondo.DOCNO, "", 0, 0);

            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STOCK_TAKE";
            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            myHashList.put("co", mySTKH.CO);
            myHashList.put("branch", mySTKH.BRANCH);
            // Only this handler sends clear_lines. It is "Y" when local counts exist and "N" when
            // there are none, e.g. 3 counts gives "Y" and 0 counts gives "N".
            myHashList.put("clear_lines", MySTKSTCC.isEmpty()?"N":"Y");
            // AddGlobalParams returns the map that is sent, so its result must replace myHashList.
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

            // Removal sends keys only and takes co and branch from the trigger, not the current
            // profile. Every remove branch in this class works the same way.
            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STOCK_TAKE";
            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            myHashList.put("co", mondo.CO);
            myHashList.put("branch", mondo.BRANCH);
            // An unparsable PARAM_1 still yields a batchno string, whatever String2Long returns
            // for it.
            myHashList.put("batchno", "" + Utils.String2Long(mondo.PARAM_1));
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);
            JSONObject postobj = GENESIS.connection.getMainPostObject();

            ServiceTaskMqtt.MirrorPush(mondo, strURL, myHashList, postobj.toString());
            return true;
        }

        return false;
    }

    /**
     * Same as the stock-take push but without transactions or clear_lines. The header is found by
     * PARAM_1.
     */
    private boolean handleSTKCOUNTMqtt(AppTrigger mondo) throws Exception {
        if (mondo.TASK_ACTION.equals("UPLOAD") || mondo.TASK_ACTION.equals("UPDATE")) {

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
     * Pushes a single count page. PARAM_1 is the batch and PARAM_4 the page when saving. The
     * remove branch reads the page from PARAM_2.
     */
    private boolean handleSTKCNTPAGEMqtt(AppTrigger mondo) throws Exception {
        if (mondo.TASK_ACTION.equals("UPLOAD") || mondo.TASK_ACTION.equals("UPDATE")) {

            STKSTakeHead mySTKH = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(mondo.PARAM_1));
            if ((mySTKH == null) || (mySTKH.BatchNo <= 0)) {
                mondo.RES_MSG = "Document Not Found";
                mondo.STATUS = "2";
                return true;
            }

            List<STKSTakeCounts> MySTKSTCC = DOCDB.getSTKSTakeCounts_Page(mySTKH.CO, mySTKH.BRANCH, mySTKH.BatchNo, mondo.PARAM_4);

            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STOCK_TAKE";
            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            myHashList.put("co", mySTKH.CO);
            myHashList.put("branch", mySTKH.BRANCH);
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);
            JSONObject postobj = GENESIS.connection.getMainPostObject();

            postobj.put("master", ObjectJsonUtils.getJSON(mySTKH));
            // An empty summary array is sent on purpose, so the server receives a page of counts
            // without summary rows.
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

            // Page removal has its own endpoint and needs pageno as well as batchno.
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
     * Pushes or removes one count line. The keys are PARAM_1 batch, PARAM_2 stock code, PARAM_3
     * link code, PARAM_4 page, PARAM_5 line number and PARAM_6 count name. The lookup and the
     * remove parameters must keep this mapping.
     */
    private boolean handleSTKCNTLINEMqtt(AppTrigger mondo) throws Exception {
        if (mondo.TASK_ACTION.equals("UPLOAD") || mondo.TASK_ACTION.equals("UPDATE")) {
            STKSTakeHead mySTKH = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(mondo.PARAM_1));
            if ((mySTKH == null) || (mySTKH.BatchNo <= 0)) {
                mondo.RES_MSG = "Document Not Found";
                // This handler reports failures with status 9, unlike the status 2 used by the
                // handlers above.
                mondo.STATUS = "9";
                return true;
            }

            // Argument order here is page, line, stock code, link code, count name. It differs
            // from the PARAM numbering, so check it against getSTKSTakeCount before changing it.
            STKSTakeCounts myCount = DOCDB.getSTKSTakeCount(mySTKH.CO, mySTKH.BRANCH, mySTKH.BatchNo, mondo.PARAM_4, Utils.String2Int(mondo.PARAM_5), mondo.PARAM_2, mondo.PARAM_3, mondo.PARAM_6);
            if ((myCount == null) || (myCount.BatchNo <= 0)) {
                mondo.RES_MSG = "Count Not Found";
                mondo.STATUS = "9";
                return true;
            }

            // A single count goes to SAVE_STOCK_TAKE_COUNT with only a counts array and no master.
            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STOCK_TAKE_COUNT";
            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            myHashList.put("co", myCount.CO);
            myHashList.put("branch", myCount.BRANCH);
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);
            JSONObject postobj = GENESIS.connection.getMainPostObject();
            JSONArray cnts = new JSONArray();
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
            myHashList.put("lineno", "" + Utils.String2Int(mondo.PARAM_5));
            myHashList.put("pageno", mondo.PARAM_4);
            myHashList.put("countname", mondo.PARAM_6);
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);
            JSONObject postobj = GENESIS.connection.getMainPostObject();

            ServiceTaskMqtt.MirrorPush(mondo, strURL, myHashList, postobj.toString());
            return true;
        }

        // For an unmatched action, status 9 is set and false is returned.
        mondo.RES_MSG = "EVEN ME I DONT KNOW";
        mondo.STATUS = "9";
        return false;
    }

    /**
     * Quick-scan menu push with its pending STK audits. Unlike the stock-take handlers, it returns
     * true even when no branch matches.
     */
    private boolean handleSTKQCKMENUMqtt(AppTrigger mondo) throws Exception {
        if (isApplicableAction(mondo)) {

            // First tries the record id in PARAM_1. Failing that, it falls back to the natural
            // key: profile co and branch, ACCOUNT as the menu code, STOCKCODE and LINKCODE.
            STKQuickScan myQck = STKDB.getSTKQuickScan(Utils.String2Int(mondo.PARAM_1));
            // Audits are loaded before the record check, so this query also runs when the record
            // then turns out to be missing.
            List<SysAudit> myAUDS = myDB.getSysAuditsToBeUploaded(mondo.CO, mondo.BRANCH, "STK", "", "", mondo.STOCKCODE, mondo.LINKCODE);
            if (myQck == null) myQck = STKDB.getSTKQuickScan(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, mondo.ACCOUNT, mondo.STOCKCODE, mondo.LINKCODE);
            if (myQck == null) {
                mondo.RES_MSG = "That record could not be found.";
                mondo.STATUS = "2";
                return true;
            }

            // The quick-scan endpoints end with a slash, unlike the stock-take ones.
            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKQUICKSCAN/";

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
            String strURL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKQUICKSCAN/";

            ListMultimap<String, String> myHashList = ArrayListMultimap.create();
            // ACCOUNT travels as menucode, matching the fallback lookup key.
            myHashList.put("menucode", mondo.ACCOUNT);
            myHashList.put("stockcode", mondo.STOCKCODE);
            myHashList.put("linkcode", mondo.LINKCODE);
            myHashList.put("co", mondo.CO);
            myHashList.put("branch", mondo.BRANCH);
            myHashList = GENESIS.connection.AddGlobalParams(myHashList, false);

            JSONObject postobj = GENESIS.connection.getMainPostObject();

            JSONArray cnts = new JSONArray();
            // Pending audits go with the removal as well, so the server receives them even though
            // no record is sent.
            for (SysAudit cnt : myAUDS) cnts.put(ObjectJsonUtils.getJSON(cnt));
            postobj.put("audits", cnts);

            ServiceTaskMqtt.MirrorPush(mondo, strURL, myHashList, postobj.toString());
            return true;
        }

        return true;
    }

    /**
     * Sub-menu version of the quick-scan push. It has the same shape, but the fallback lookup uses
     * the trigger's co and branch rather than the profile's.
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

            // Audits are only fetched once the record is known to exist.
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

        // An unmatched action still counts as handled and leaves RES_MSG and STATUS unchanged.
        return true;
    }
}
