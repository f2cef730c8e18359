/*
 * Records the courier a customer used to send an ordered item back. The order id comes in the
 * "orderid" extra, and the tracking number is typed into a field. The courier company comes from
 * OrderHuijiNameActivity, which this screen opens and which answers by broadcasting
 * "com.yy.cn.kd". The receiver for that broadcast is registered in onResume and removed only in
 * onDestroy, so it keeps listening while the picker is in front. Confirming runs pd, which checks
 * both inputs before loadHuiJiData sends the three values; on success it broadcasts
 * "com.obreto.pingjia" and closes the screen two seconds later.
 */
package com.obreto.read.readbook.activity.Me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.result;
import com.obreto.read.readbook.core.CoreActivity;

/**
 * 回寄物流
 */
public class OrderHuijiActivity extends CoreActivity implements View.OnClickListener {

    private EditText wlNum;
    private RelativeLayout rv;
    private TextView cancle, sure, kd;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Stays true until the picker row is tapped, and pd refuses to send while it is true. It
     * records only that the picker was opened, not that a company was chosen.
     */
    private boolean isClickss = true;
    /**
     * id is the order id from the launching intent. kdcode is the company last received from the
     * picker and is null until a broadcast arrives.
     */
    private String id, kdcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("回寄商品");
        hideRightImage();
        id=getIntent().getStringExtra("orderid");
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        wlNum = (EditText) findViewById(R.id.num_id);
        rv = (RelativeLayout) findViewById(R.id.rv_id);
        sure = (TextView) findViewById(R.id.sure_id);
        cancle = (TextView) findViewById(R.id.cancle_id);
        kd = (TextView) findViewById(R.id.kd_name_id);
        cancle.setOnClickListener(this);
        sure.setOnClickListener(this);
        rv.setOnClickListener(this);
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_order_huiji;
    }

    //回寄商品
    private void loadHuiJiData(String orderId, String wuliuId,String wuliuName) {
        // wuliuId, which pd fills with the typed tracking number, goes out as logistics_id, and
        // wuliuName, the picked company, goes out as logistics_name. Any respCode other than
        // "ERROR" counts as success.
        AsyncTask asyncTask = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "回寄商品");
                result r = JSONParseUtil.parseObject(responseInfo, result.class);
                if (r.getRespCode().equals("ERROR")) {
                    showToast("回寄商品失败");
                } else {
                    T.showShort(OrderHuijiActivity.this,"回寄商品成功");
                    Intent intent=new Intent();
                    // Lets any receiver registered for "com.obreto.pingjia" react once the item has
                    // been sent back.
                    intent.setAction("com.obreto.pingjia");
                    sendBroadcast(intent);
                    // The 2000 ms delay leaves the success toast visible before the screen closes.
                    // mHandler was created on the main thread, so finish runs there.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },2000);
                }
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("order_id", orderId);
        requestParams.put("logistics_id", wuliuId);
        requestParams.put("logistics_name",wuliuName);
        asyncTask.get("/mobile_data/center_reback_product", requestParams);

    }


    Handler mHandler=new Handler();
    @Override
    protected void onResume() {
        super.onResume();
        broadCast();
    }

    /**
     * 自定义广播
     */
    public void broadCast() {
        // register only once; onResume runs again after returning from the picker
        if (broadcastReceiver == null) {
            broadcastReceiver = new MyBroadCast();
            registerReceiver(broadcastReceiver, new IntentFilter("com.yy.cn.kd"));
        }
    }

    /**
     * 广播
     */
    public class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the company the picker sent under the "kd" extra and keeps it for the request;
            // each new broadcast replaces the one before.
            kdcode = intent.getStringExtra("kd");
            kd.setText(kdcode);

        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle_id:
                finish();
                break;
            // Opening the picker clears isClickss; the chosen company then arrives through
            // MyBroadCast.
            case R.id.rv_id:
                isClickss = false;
                creatActivity(OrderHuijiNameActivity.class);
                break;
            case R.id.sure_id:
                pd();
                break;
        }
    }

    /**
     * 判断数据操作
     */
    public void pd() {
        // The tracking number is checked first, so an empty field only gets an error mark and the
        // company check is not reached. The request is sent only when both checks pass.
        if (TextUtil.isEmpty(wlNum.getText().toString())) {
            wlNum.setError("请输入快递单号");
        } else {
            if (isClickss == true) {
                showToast("请选择物流公司");
            } else {
                loadHuiJiData(id,wlNum.getText().toString(),kdcode);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a screen destroyed before onResume ever registered the receiver.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }
}
