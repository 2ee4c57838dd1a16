// Stand-in for the Wiseasy/PayCloud ECR SDK's transaction callback (payment SDK, not served by any
// registry).
package com.wiseasy.ecr.sdk.listener;

public interface EcrResponseCallBack {
    void onSuccess(String result);

    void onError(String errorCode, String errorMsg);
}
