package com.obreto.read.readbook.activity.Me;

import android.os.Bundle;
import android.widget.TextView;

import com.syletro.core.utils.CoreUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.core.CoreActivity;

/**
 * 查看回寄快递: shows the courier ("name") and tracking number ("id") of a returned parcel. The
 * caller has already read both from /mobile_data/center_order_logistics, so nothing is loaded
 * here.
 */
public class CheckKuaiDiActivity extends CoreActivity {
    private TextView companyNameView;
    private TextView trackingNumberView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("查看快递");
        hideRightImage();
        companyNameView = (TextView) findViewById(R.id.dwz_id);
        trackingNumberView = (TextView) findViewById(R.id.dhz_id);
        companyNameView.setText(getIntent().getStringExtra("name") + "");
        trackingNumberView.setText(getIntent().getStringExtra("id") + "");
        CoreUtil.addAppActivity(this);
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_check_kuai_di;
    }
}
