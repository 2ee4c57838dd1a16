/*
 * Handles the result returned by the card payment activity. The extras of an OK result are scanned
 * for a result_code value, which decides the path: txn_success starts S2S_SSE_WAIT for the
 * Shop2Shop confirmation, and any other code opens a payment error dialog. A cancelled result
 * shows a cancellation notice instead. The terminal field is shared with the dialog and wait
 * callbacks created here, which read the activity, database and payment state through it.
 */
package za.co.melsania.standalonetill.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import za.co.melsania.genesissystems.GENESIS;

class PayTerminalResultCallback implements ActivityResultCallback<ActivityResult> {
    /**
     * Activity whose payment fields (PAY_REF, WORKING_AMOUNT, tender type), database and dialogs
     * are used by each callback built here.
     */
    final PayTerminalActivity terminal;

    PayTerminalResultCallback(PayTerminalActivity terminal) {
        this.terminal = terminal;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        //If the transaction has happened or no?
        Log.e("RESULT_ACTIVITY", result.toString());
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            //Getting info from the result extras
            String RESULT_CARD = "";
            JsonObject result_json = new JsonObject();
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Every non-null extra is copied as a string into result_json; result_code is
                    // matched ignoring case, and when it is missing RESULT_CARD stays empty.
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        if (value != null) {
                            if (key.equalsIgnoreCase("result_code")) {
                                RESULT_CARD = value.toString();
                            }
                            result_json.add(key, new JsonPrimitive(value.toString()));
                        }
                        Log.d("Bundle Key", "Key: " + key + ", Value: " + value);
                    }
                }
            }

            // Only txn_success, in any case, leads to the wait; S2S_SSE_WAIT gets the profile's
            // S2SCODE, the payment reference and the amount, and its events go to
            // ShopToShopSseCallback.
            if (RESULT_CARD.equalsIgnoreCase("txn_success")) {
                terminal.payUtils.S2S_SSE_WAIT(terminal.curActivity,terminal.mDB,null,null, GENESIS.CurrentProfile.S2SCODE,terminal.PAY_REF,terminal.WORKING_AMOUNT,new ShopToShopSseCallback(this));
            } else {

                // The switch is case-sensitive and maps only two codes to readable text; any other
                // code, including an empty one, is shown as it came, e.g. pin_error becomes
                // Invalid Pin.
                switch (RESULT_CARD) {
                    case "txt_fail":
                        RESULT_CARD = "Transaction Failed";
                        break;
                    case "pin_error":
                        RESULT_CARD = "Invalid Pin";
                        break;
                }
                terminal.curActivity.dlg.PaymentErrorDialog(RESULT_CARD,terminal.mDB,new PaymentDialogCallback(this));
            }

        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            // Only RESULT_CANCELED gets this notice; result codes other than OK and cancelled show
            // nothing.
            terminal.curActivity.dlg.ErrorDialog("The transaction was cancelled. Nothing has been charged.",new DialogCloseCallback(this));
        }
    }
}
