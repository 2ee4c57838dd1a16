// Stand-in for the Wiseasy/PayCloud ECR SDK client (payment SDK, not served by any registry).
// There is no payment terminal: the client never connects and every transaction is declined.
package com.wiseasy.ecr.sdk;

import android.content.Context;

import com.wiseasy.ecr.sdk.listener.EcrConnectListener;
import com.wiseasy.ecr.sdk.listener.EcrResponseCallBack;

public class EcrClient {
    private static final EcrClient INSTANCE = new EcrClient();

    public static EcrClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EcrConnectListener listener) {
    }

    public void doTransaction(String request, EcrResponseCallBack callBack) {
        if (callBack != null) {
            callBack.onError("DECLINED", "Transaction declined: no payment terminal is connected.");
        }
    }
}
