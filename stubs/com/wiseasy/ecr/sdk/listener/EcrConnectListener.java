// Stand-in for the Wiseasy/PayCloud ECR SDK's connection listener (payment SDK, not served by any
// registry).
package com.wiseasy.ecr.sdk.listener;

public interface EcrConnectListener {
    void onConnect();

    void onDisconnect();

    void onError(String errorCode, String errorMsg);
}
