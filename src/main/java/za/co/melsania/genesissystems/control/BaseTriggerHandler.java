package za.co.melsania.genesissystems.control;

import android.util.SparseArray;

import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.DOCHeader;

public abstract class BaseTriggerHandler {

    public boolean ENABLE_RABBIT;
    public String RABBIT_HOST;
    public int RABBIT_PORTAL_PORT;
    public int RABBIT_AMQ_PORT;
    public String RABBIT_USERNAME;
    public String RABBIT_PWD;
    public String RABBIT_VHOST;

    /**
     * Slot 0 of response_array holds the result code and slot 1 the message. "0" maps to STATUS
     * "9" and "13.3" maps to "0". Any other code maps to "5" when a message exists and to "2" when
     * it does not.
     */
    protected void updateTriggerResponse(AppTrigger trigger, SparseArray<String> response_array, Date now) {
        trigger.RES_MSG = Utils.Number_Map_String(response_array, 1);
        trigger.RES_DATE = GENESIS.dateFormat.format(now);
        trigger.RES_TIME = GENESIS.timeFormat.format(now);
        trigger.RES_USER = "SYS";
        String resCode = Utils.Number_Map_String(response_array, 0);
        if (resCode.equalsIgnoreCase("0")) {
            trigger.STATUS = "9";
        } else if (resCode.equalsIgnoreCase("13.3")) {
            trigger.STATUS = "0";
        } else {
            trigger.STATUS = trigger.RES_MSG.isEmpty() ? "2" : "5";
        }
    }

    /** The same for a server answer held as JSON: its CODE and MESSAGE stand for slots 0 and 1. */
    protected void updateTriggerResponse(AppTrigger trigger, org.json.JSONObject response, Date now) {
        SparseArray<String> response_array = new SparseArray<>();
        response_array.put(0, Utils.Number_Map_String(response, 0));
        response_array.put(1, Utils.Number_Map_String(response, 1));
        updateTriggerResponse(trigger, response_array, now);
    }

    /**
     * Reads trigger.STATUS, so it must run after updateTriggerResponse. Only "9" keeps the
     * header's server fields. Every other status resets them before saving.
     */
    protected void finalizeHeaderStatus(DOCHeader hdr, AppTrigger trigger, documentDB db) {
        if ("9".equals(trigger.STATUS)) {
            db.updateDOCHeader(hdr, true);
        } else {
            hdr.ServerStatus = "N";
            hdr.ServerDate = "";
            hdr.ServerTime = "";
            db.updateDOCHeader(hdr, false);
        }
    }

}
