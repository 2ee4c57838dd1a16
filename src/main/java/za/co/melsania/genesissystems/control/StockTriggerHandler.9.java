package za.co.melsania.genesissystems.control;

import android.util.SparseArray;
import com.google.gson.JsonObject;
import com.rabbitmq.client.Channel;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.TriggerHandler;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.POSVIPRewardDet;
import za.co.melsania.genesissystems.model.POSVIPRewardHdr;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.SysAudit;

/**
 * Pushes stock triggers (kits, promotions, rewards) from this device to the server and records
 * each server response on the trigger itself.
 */
public class StockTriggerHandler extends BaseTriggerHandler implements TriggerHandler {

    private final stockDB STKDB;
    private final ServerSTKConnection serverSTKConnection;
    private final hubDB myDB;

    /**
     * Every path returns true, so the return value never signals failure; the outcome is carried
     * in the trigger's status and response fields. Actions that are neither applicable nor
     * REMOVE/DELETE fall through untouched.
     */
    private boolean handleSTKKIT(AppTrigger trigger, Channel channel) throws Exception {

        if (isApplicableAction(trigger)) {
            // get the kit
            STKKitMaster stkKit = this.STKDB.getSTKKitMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, trigger.PARAM_1);
            // Pending audits are read before the kit lookup, so they are fetched even when the kit
            // turns out to be missing.
            List<SysAudit> sysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            // Status "2" with a message marks the trigger as handled without contacting the
            // server.
            if (stkKit == null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            // Publishing the report is optional; with no channel the kit is still uploaded.
            if (channel != null) {
                JsonObject reportObject = new JsonObject();
                reportObject.addProperty("task", trigger.TASK);
                reportObject.addProperty("action_type", trigger.TASK_ACTION);
                reportObject.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(stkKit)));
                publishRabbit(channel, reportObject);
            }

            // upload kit to online as is, call kit update
            final SparseArray<String> kitUpdate = this.serverSTKConnection.UpdateSTKKits(trigger.CO, trigger.BRANCH, trigger.PARAM_1, Collections.singletonList(stkKit), sysAudits);
            this.updateTriggerResponse(trigger, kitUpdate, new Date());
            // Audits are updated only when the response code under key 0 is "0". Any other code
            // leaves them pending, so they are sent again with the next upload.
            if (Utils.Number_Map_String(kitUpdate, 0).equalsIgnoreCase("0")) {
                for (SysAudit sysAudit : sysAudits) {
                    this.myDB.updateSysAudit(sysAudit);
                }
            }
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            List<SysAudit> sysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);
            SparseArray<String> uploadDeleteResult = this.serverSTKConnection.RemoveSTKKIT(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, trigger.PARAM_1, sysAudits);
            this.updateTriggerResponse(trigger, uploadDeleteResult, new Date());
            // Same rule as the update path: audits change only on a "0" response.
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
     * Returns true in every case. Only the update and delete paths write a response to the
     * trigger.
     */
    private boolean handleCPRHDR(AppTrigger trigger, Channel channel) throws Exception {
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
            uploadResponse = this.serverSTKConnection.DeleteContractPromotion(trigger.CO, trigger.BRANCH, trigger.DOCNO);
        } else {
            // Any other action leaves the trigger's response fields as they were.
            return true;
        }
        // The response is recorded for both update and delete, using the time of handling.
        this.updateTriggerResponse(trigger, uploadResponse, new Date());
        return true;
    }

    private boolean handleCOMBOHDR(AppTrigger trigger, Channel channel) throws Exception {
        SparseArray<String> uploadResponse;
        if (isApplicableAction(trigger)) {
            // get the combo promo
            PROMO_COMBO_HDR comboHDR = this.STKDB.getPROMO_COMBO_HDR(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);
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
     * Only applicable actions are handled. Reward campaigns have no delete path here, so REMOVE or
     * DELETE leaves the trigger unchanged.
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
            List<POSVIPRewardDet> stockRewards = this.STKDB.browserPOSVIPRewardDets(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO, "", 0,0);
            SparseArray<String> uploadResponse = this.serverSTKConnection.UpdateVIPRewards(trigger.CO, trigger.BRANCH, reward, stockRewards);
            this.updateTriggerResponse(trigger, uploadResponse, new Date());
        }
        return true;
    }

    /**
     * Does nothing and always reports the trigger as handled.
     */
    @Override
    public boolean handleServer(AppTrigger trigger) throws Exception {
        return true;
    }

}
