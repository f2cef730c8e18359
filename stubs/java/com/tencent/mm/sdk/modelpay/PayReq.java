/* Stand-in for the WeChat SDK, which no reachable registry serves: the pay request the app fills in before handing it to IWXAPI.sendReq. */
package com.tencent.mm.sdk.modelpay;

public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
