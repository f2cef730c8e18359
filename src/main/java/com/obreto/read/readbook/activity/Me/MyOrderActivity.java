/*
 * Hosts the order-list fragment and starts WeChat payment for orders announced by broadcast.
 * onResume (re)registers a receiver for the pay-order action. The receiver caches the order id
 * and, when no request is in flight, asks the server for prepay data. A successful response with a
 * prepay id is passed to the static pay method, which first creates and registers the WeChat API
 * object and then sends the request through it. The isget flag is cleared before each server
 * request and set again on either outcome, so broadcasts that arrive during a request are not sent
 * to the server.
 */
package com.obreto.read.readbook.activity.Me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.OrderPay;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.fragment.Me.OrderFragmentActivity;

public class MyOrderActivity extends CoreActivity {
    /**
     * Shared by the static methods and replaced on every payment attempt; pay relies on
     * isWxAppInstalledAndSupported having set it.
     */
    static IWXAPI api;
    private String id;
    /**
     * True while no order_pay request is running.
     */
    private boolean isget=true;
    private BroadcastReceiver broadcastReceiver;
    @Override
    protected int showContentView() {
        return R.layout.activity_order_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("我的订单");
        hideRightImage();
        CoreUtil.addAppActivity(this);
        switchFragmentContent(R.id.frame_content, new OrderFragmentActivity());
    }
    @Override
    protected void onResume() {
        super.onResume();
        // broadDefaultAddr unregisters the previous receiver first, so each resume leaves exactly
        // one registered.
        broadDefaultAddr();
    }
    private void orderPay(String id) {
        AsyncTask task = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo+"orderpay");
                isget=true;
                OrderPay orderPay= JSONParseUtil.parseObject(responseInfo,OrderPay.class);
                // An "ERROR" response code ends with a failure toast. Otherwise, payment starts
                // only when a prepay id is present.
                if (orderPay.getRespCode().equals("ERROR")){
                    showToast("我的订单支付失败");
                }else {
                    if (orderPay.getDataList().getPrepayid()==null){
                        showToast("该订单已提交过");
                    }else {
                        pay(MyOrderActivity.this, orderPay);
                    }
                }
            }

            @Override
            public void exception() {
                isget=true;
            }
        };
        RequestParams params = new RequestParams();
        // Cleared before the request is sent, so a broadcast arriving in the meantime is cached
        // but not forwarded.
        isget=false;
        params.put("order_id", id);
        task.get("/mobile_data/order_pay", params);
    }
    /** Hands an order's prepay request to WeChat; also used by SureOrderActivity. */
    public static void pay(Context context, OrderPay orderPay) {
        // The check also creates and registers the API object that sendReq uses below, so it must
        // run first.
        if (!isWxAppInstalledAndSupported(context)) {
            Toast.makeText(context, "请安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            PayReq payRequest = new PayReq();
            payRequest.appId = "YOUR_WECHAT_APP_ID";//你微信的appid
            payRequest.partnerId = orderPay.getDataList().getPartnerid();      //微信支付分配的商户号
            payRequest.prepayId = orderPay.getDataList().getPrepayid();           //预支付交易会话ID
            payRequest.packageValue = "Sign=WXPay";        //暂填写固定值Sign=WXPay
            payRequest.nonceStr = orderPay.getDataList().getNoncestr();           //随机字符串
            // The numeric timestamp is turned into the string field PayReq expects by
            // concatenating it with an empty string.
            payRequest.timeStamp = orderPay.getDataList().getTimestamp() + "";           //时间戳
            payRequest.sign = orderPay.getDataList().getSign();
            api.sendReq(payRequest);
        }
    }
    private static boolean isWxAppInstalledAndSupported(Context context) {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // True only when WeChat is installed and reports support for the open API.
        return !(!api.isWXAppInstalled() || !api.isWXAppSupportAPI());
    }

    /**
     * The receiver stays registered while the activity is paused; it is replaced on each resume
     * and removed in onDestroy.
     */
    public void broadDefaultAddr() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                id = intent.getStringExtra("orderid");
                // The id is cached under "orderid1" even when a request is already running and
                // this broadcast is not forwarded.
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, id, "orderid1");
                if (isget){
                    orderPay(id);
                }
            }
        };
        //注册
        registerReceiver(broadcastReceiver, new IntentFilter("com.yy.cn.pay.order"));

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver!=null) {
            unregisterReceiver(broadcastReceiver);
        }
    }
}
