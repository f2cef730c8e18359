/* Stand-in for the WeChat SDK, which no reachable registry serves: the API handle the app uses to register its app id and send pay requests. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    /** Registers the app id with WeChat; true when it was accepted. */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Hands a request to the WeChat client; true when it was sent. */
    boolean sendReq(PayReq req);
}
