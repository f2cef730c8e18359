/* Stand-in for the WeChat SDK, which no reachable registry serves: creates an IWXAPI that
 * records the registered app id. No WeChat client can be reached from here, so it reports the
 * client as not installed and sends nothing (a payment is never made). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXAPI(appId);
    }

    private static class LocalWXAPI implements IWXAPI {

        private String appId;

        LocalWXAPI(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }

        @Override
        public boolean sendReq(PayReq req) {
            return false;
        }
    }
}
