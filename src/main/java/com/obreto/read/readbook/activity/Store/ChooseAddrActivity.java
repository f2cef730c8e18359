/*
 * Lets the user pick a province, city and district on a wheel picker opened by tapping one row,
 * and reports the chosen place to the address form that opened this screen. The picker is
 * initialised once in onCreate. It is configured afresh on every tap in wheel, just before it is
 * shown. A selection writes the joined name into the row's text view, broadcasts it and closes the
 * screen; a cancel leaves the screen open.
 */
package com.obreto.read.readbook.activity.Store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.syletro.core.utils.CoreUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.core.CoreActivity;

//选择所在地区

/**
 * Province/city/district choice for AddrAddActivity and AddrEditActivity. The chosen text goes
 * back in the "com.yy.cn" broadcast as the String extra "addr", and the screen closes.
 */
public class ChooseAddrActivity extends CoreActivity {

    private RelativeLayout mChooseLayout;
    private TextView txtAddrs;

    /**
     * Created with the activity; its init in onCreate must run before wheel can show it.
     */
    CityPickerView mCityPickerView = new CityPickerView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("选择地区");
        hideRightImage();
        mChooseLayout = (RelativeLayout) findViewById(R.id.rv_id);
        txtAddrs = (TextView) findViewById(R.id.addrs_id);
        mChooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheel();
            }
        });
        CoreUtil.addAppActivity(this);
        mCityPickerView.init(this);
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_choose_addr;
    }

    private void wheel() {
        // Three linked, non-cyclic wheels (province, city, district) with seven rows visible,
        // starting at the preset province, city and district, with setShowGAT(true) as given.
        CityConfig cityConfig = new CityConfig.Builder()
                .title("选择城市")
                .titleTextSize(18)
                .titleTextColor("#585858")
                .titleBackgroundColor("#E9E9E9")
                .confirTextColor("#585858")
                .confirmText("确定")
                .confirmTextSize(16)
                .cancelTextColor("#585858")
                .cancelText("取消")
                .cancelTextSize(16)
                .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)
                .showBackground(true)
                .visibleItemsCount(7)
                .province("浙江省")
                .city("杭州市")
                .district("滨江区")
                .provinceCyclic(false)
                .cityCyclic(false)
                .districtCyclic(false)
                .setCustomItemLayout(R.layout.item_city)
                .setCustomItemTextViewId(R.id.item_city_name_tv)
                .drawShadows(false)
                .setLineColor("#03a9f4")
                .setLineHeigh(5)
                .setShowGAT(true)
                .build();
        mCityPickerView.setConfig(cityConfig);
        mCityPickerView.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // Parts are joined with no separator and null parts are skipped, so 浙江省, 杭州市 and
                // 滨江区 give "浙江省杭州市滨江区".
                StringBuilder sb = new StringBuilder();
                if (province != null) {
                    sb.append(province.getName());
                }
                if (city != null) {
                    sb.append(city.getName());
                }
                if (district != null) {
                    sb.append(district.getName());
                }
                txtAddrs.setText(sb.toString());
                // Read by the "com.yy.cn" receiver of the address form that started this screen.
                Intent intent = new Intent();
                intent.setAction("com.yy.cn");
                // setPackage limits delivery to receivers in this app.
                intent.setPackage(getPackageName());
                intent.putExtra("addr", sb.toString());
                sendBroadcast(intent);
                // Closing right after the broadcast returns the user to the form whose receiver
                // takes the text.
                finish();
            }

            @Override
            public void onCancel() {
                // Cancelling keeps this screen open so the row can be tapped again.
                ToastUtils.showLongToast(ChooseAddrActivity.this, "已取消");
            }
        });
        mCityPickerView.showCityPicker();
    }
}
