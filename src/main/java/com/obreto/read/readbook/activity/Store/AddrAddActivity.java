/*
 * Form for adding a delivery address: the user enters a name, a phone number and a detailed
 * address, and picks a region text from a province-city-district wheel. The region text can also
 * be replaced by a "com.yy.cn" broadcast, handled by a receiver that onCreate registers and
 * onDestroy unregisters. On submit, the fields are checked in order and the region text is split
 * into province, city and area using the 省, 市, 区 and 县 markers. The result is sent to
 * "/mobile_data/add_address". After a "SUCCESS" reply, the screen broadcasts the new Contact as
 * "com.css.editaddr" and finishes.
 */
package com.obreto.read.readbook.activity.Store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Contact;
import com.obreto.read.readbook.bean.result;
import com.obreto.read.readbook.core.CoreActivity;

//添加收货地址

public class AddrAddActivity extends CoreActivity implements View.OnClickListener {

    private EditText edtName, edtTell, edtXx;
    private TextView textView, txtAddrs;
    private Button button;
    private CheckBox mCheckBox;
    private ImageView mImgAddr;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Built only after the server accepts the address, then sent in the broadcast.
     */
    private Contact contact;

    public CityConfig.WheelType mWheelType = CityConfig.WheelType.PRO_CITY_DIS;
    /**
     * Created when the activity is constructed but only usable after init(this) in onCreate, which
     * runs before any click can call wheel().
     */
    CityPickerView mCityPickerView = new CityPickerView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("添加收货地址");
        hideRightImage();

        init();
        // Registering here pairs with the unregister in onDestroy; the null check there covers the
        // case where this line was never reached.
        broadCast();
        //程序管理
        CoreUtil.addAppActivity(this);
        mCityPickerView.init(this);
    }

    /**
     * Rebuilds the picker config on every tap, starting on the preset province, city and district,
     * and shows a three-level province-city-district wheel.
     */
    private void wheel() {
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
        mCityPickerView.setOnCityItemClickListener(new OnCityItemClickListener() {//返回的数据
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // Names are joined with no separator, e.g. "浙江省" + "杭州市" + "滨江区" gives
                // "浙江省杭州市滨江区", which isNull later splits again on those markers.
                StringBuilder sb = new StringBuilder();
                // A null level is skipped, so a selection with no district yields just province
                // plus city.
                if (province != null) {
                    sb.append(province.getName());
                }
                if (city != null) {
                    sb.append(city.getName());
                }
                if (district != null) {
                    sb.append(district.getName());
                }
                txtAddrs.setText(sb.toString() + "");
            }

            @Override
            public void onCancel() {
                ToastUtils.showLongToast(AddrAddActivity.this, "已取消");
            }
        });
        mCityPickerView.showCityPicker();//显示数据
    }

    public void init() {

        edtName = (EditText) findViewById(R.id.name_id);
        edtTell = (EditText) findViewById(R.id.tell_id);
        edtXx = (EditText) findViewById(R.id.xx_id);
        textView = (TextView) findViewById(R.id.addr_id);
        txtAddrs = (TextView) findViewById(R.id.addrs_id);
        button = (Button) findViewById(R.id.btn_id);
        mCheckBox = (CheckBox) findViewById(R.id.checkdefault);
        mImgAddr = (ImageView) findViewById(R.id.imga_id);

        mImgAddr.setOnClickListener(this);
        button.setOnClickListener(this);
        txtAddrs.setOnClickListener(this);
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_addr_edit;
    }

    //设置默认地址
    private void defaultAddr(String attr) {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {

                L.e(responseInfo+"defaut addr");
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("address_id", attr);
        asyncTask.get("/mobile_data/set_default_address", requestParams);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addrs_id:
                wheel();
                break;

            case R.id.btn_id:
                isNull();
                break;
            case R.id.imga_id:
                // Opens another address chooser; a "com.yy.cn" broadcast can then overwrite the
                // region text through MyBroadCast.
                startActivity(new Intent(this, ChooseAddrActivity.class));
                break;

        }
    }

    //添加收货信息
    private void loadData(final String name, final String tell, final String pro, final String city, final String area, final String xxAddr) {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {

                L.e(responseInfo+"addraddr");
                // Only a respMsg of exactly "SUCCESS" counts as success; anything else shows a
                // failure toast and keeps the form open.
                if (!"SUCCESS".equals(JSONParseUtil.parseObject(responseInfo, result.class).getRespMsg())) {
                    T.showLong(AddrAddActivity.this, "添加地址失败");
                    return;
                }
                T.showLong(AddrAddActivity.this, "添加地址成功");
                contact = new Contact();
                contact.setAddressPro(pro);
                contact.setAddressCity(city);
                contact.setAddressArea(area);
                contact.setDetailaddress(xxAddr);
                contact.setName(name);
                contact.setPhone(tell);
                Intent intent = new Intent();
                // Listeners for "com.css.editaddr" receive the new Contact under "editaddr" before
                // this screen closes.
                intent.setAction("com.css.editaddr");
                intent.putExtra("editaddr", contact);
                sendBroadcast(intent);
                finish();
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("user_name", name);
        if (mCheckBox.isChecked()) {
            requestParams.put("is_default", 1);
        } else {
            requestParams.put("is_default", 0);
        }
        requestParams.put("address_detail", xxAddr);
        if (!TextUtil.isEmpty(pro)) {
            requestParams.put("address_pro", pro);
        }
        if (!TextUtil.isEmpty(city)) {
            requestParams.put("address_city", city);
        }
        if (!TextUtil.isEmpty(area)) {
            requestParams.put("address_area", area);
        }

        requestParams.put("phone", tell);
        asyncTask.get("/mobile_data/add_address", requestParams);

    }

    //判断是否为空
    public void isNull() {
        if (TextUtil.isEmpty(edtName.getText().toString())) {
            T.showShort(this, "请输入收货人姓名");
        } else if (TextUtil.isEmpty(edtTell.getText().toString())) {
            T.showShort(this, "未输入手机号");
        } else if (!TextUtil.isPhone(edtTell.getText().toString())) {
            showToast("手机号格式不正确");
        } else if (TextUtil.isEmpty(edtXx.getText().toString())) {
            T.showShort(this, "未填写详细地址");
        } else if (TextUtil.isEmpty(txtAddrs.getText().toString())) {//省-市-区县
            T.showShort(this, "未选择地址");

        } else {
            //分割地址
            String addr = txtAddrs.getText().toString();

            String pro = "";
            String city = "";
            String area = "";
            // With a province marker, the province is everything up to and including 省. For
            // example, "浙江省杭州市滨江区" gives pro "浙江省", city "杭州市" and area "滨江区".
            if (addr.indexOf("省") != -1) {
                pro = addr.substring(0, addr.indexOf("省") + 1);
                if (addr.indexOf("市") != -1) {
                    city = addr.substring(addr.indexOf("省") + 1, addr.indexOf("市") + 1);
                    // The search for 区 or 县 starts at the 市 position, so a 区 or 县 that comes
                    // before 市 is not taken as the area's end.
                    if (addr.indexOf("区", addr.indexOf("市")) != -1) {//省-市-区
                        area = addr.substring(addr.indexOf("市") + 1, addr.indexOf("区", addr.indexOf("市")) + 1);
                    } else if (addr.indexOf("县", addr.indexOf("市")) != -1) {
                        area = addr.substring(addr.indexOf("市") + 1, addr.indexOf("县", addr.indexOf("市")) + 1);
                    } else {
                        // With no 区 or 县 after 市, everything after 市 becomes the area, possibly an
                        // empty string.
                        area = addr.substring(addr.indexOf("市") + 1, addr.length());
                    }
                } else {//省-区、县
                    if (addr.indexOf("区") != -1) {
                        area = addr.substring(addr.indexOf("省") + 1, addr.indexOf("区") + 1);
                    } else if (addr.indexOf("县") != -1) {
                        area = area + addr.substring(addr.indexOf("省") + 1, addr.indexOf("县") + 1);
                    } else {
                        area = area + addr.substring(addr.indexOf("省") + 1, addr.length());
                    }
                }
            } else if (addr.indexOf("市") != -1) {
                city = addr.substring(0, addr.indexOf("市") + 1);
                if (addr.indexOf("区", addr.indexOf("市")) != -1) {//市-区
                    area = addr.substring(addr.indexOf("市") + 1, addr.indexOf("区", addr.indexOf("市")) + 1);
                } else if (addr.indexOf("县", addr.indexOf("市")) != -1) {
                    area = addr.substring(addr.indexOf("市") + 1, addr.indexOf("县", addr.indexOf("市")) + 1);
                } else {
                    area = addr.substring(addr.indexOf("市") + 1, addr.length());
                }

            } else if (addr.indexOf("区") != -1) {//区
                area = addr.substring(0, addr.indexOf("区") + 1);
            } else if (addr.indexOf("县") != -1) {
                area = addr.substring(0, addr.indexOf("县") + 1);
            } else {
                area = addr.substring(0, addr.length());
            }

            loadData(edtName.getText().toString(), edtTell.getText().toString(),
                    pro, city, area, edtXx.getText().toString());
        }

    }

    //注册广播，选择收货地址
    public void broadCast() {
        broadcastReceiver = new MyBroadCast();
        registerReceiver(broadcastReceiver, new IntentFilter("com.yy.cn"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    //广播
    public class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the region text with the "addr" extra; if that extra is missing, the field
            // is cleared.
            txtAddrs.setText(intent.getStringExtra("addr"));
        }
    }
}
