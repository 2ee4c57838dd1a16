// Stand-in for the Wizzit EMV card-reader SDK's entry point (a vendor payment SDK that no
// registry serves). Written from PayTerminalActivity's calls only. Like every payment stand-in
// here it never takes money: configure reports the reader as not available and every card sale
// comes back declined, through the same callback the SDK would use.
package com.wizzitdigital.emv.sdk.indent;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Indent {

    /** The SDK's answer: one map of results, handed to the caller's callback. */
    public interface Callback {
        Object invoke(Map<String, Object> response);
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {

        /** Reports "success" false: there is no card reader behind this stand-in. */
        public void configure(Context context, Map<String, Object> params, Callback callback) {
            Map<String, Object> response = new HashMap<>();
            response.put("success", false);
            callback.invoke(response);
        }

        /** Declines the card sale, with the reference the caller sent. */
        public void doTransaction(Context context, Map<String, Object> params, Callback callback) {
            Map<String, Object> response = new HashMap<>();
            // The answer is flat: session fields sit under "sessionData:<name>" keys.
            response.put("sessionData:panId", "");
            response.put("sessionData:mid", params.get("mid") == null ? "" : String.valueOf(params.get("mid")));
            response.put("sessionData:tid", params.get("tid") == null ? "" : String.valueOf(params.get("tid")));
            response.put("sessionData:rrn", "");
            response.put("sessionData:issuer", "");
            response.put("sessionData:meta", "{\"ref_id\":\"" + (params.get("ref_id") == null ? "" : params.get("ref_id")) + "\"}");
            response.put("isSuccessful", false);
            response.put("statusCode", "05");
            response.put("reason", "Declined");
            response.put("exception", "");
            callback.invoke(response);
        }
    }
}
