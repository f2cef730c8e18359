/*
 * Shows the logistics record for one order. init reads the "orderid" extra and requests
 * center_order_logistics with it as order_id. On success the response is parsed into WuLiu, and
 * its data list's id and name fill the tracking-number and company text views; a failure leaves
 * both views unchanged.
 */
package com.obreto.read.readbook.activity.Store;

import android.os.Bundle;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.WuLiu;
import com.obreto.read.readbook.core.CoreActivity;

public class SeeWuliuActivity extends CoreActivity {
    private TextView companyNameView;
    private TextView trackingNumberView;
    private String id;
    private WuLiu wuLiu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("查看物流");
        hideRightImage();
        init();

    }

    public void init() {
        companyNameView = findViewById(R.id.dwz_id);
        trackingNumberView = findViewById(R.id.dhz_id);
        id = getIntent().getStringExtra("orderid");
        // Starts the request after both views are found, so they exist when loadSuccess writes to
        // them.
        loadDataWuLiu(id);
    }


    @Override
    protected int showContentView() {
        return R.layout.activity_see_wuliu;
    }

    private void loadDataWuLiu(String id) {
        AsyncTask asyncTask = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(final String responseInfo) {
                L.e(responseInfo + "wuliu");
                wuLiu = JSONParseUtil.parseObject(responseInfo, WuLiu.class);
                // Concatenating with "" hands setText a String whatever type getId and getName
                // return; a null value shows as "null".
                trackingNumberView.setText(wuLiu.getDataList().getId() + "");
                companyNameView.setText(wuLiu.getDataList().getName() + "");
            }

            @Override
            public void exception() {

            }
        };
        RequestParams params = new RequestParams();
        params.put("order_id", id);
        asyncTask.get("/mobile_data/center_order_logistics", params);
    }
}
