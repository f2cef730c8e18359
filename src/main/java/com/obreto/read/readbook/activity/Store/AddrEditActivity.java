/*
 * Lets the user edit an existing delivery address, passed in as a Contact extra, and submit it to
 * the server. init fills the form from the intent. The region line can then be replaced by the
 * wheel picker built in wheel() or by a "com.yy.cn" broadcast. On submit, isNull validates the
 * fields, splits the region text back into province, city and area by their suffix characters, and
 * writes them into the shared contact. loadData then sends the edit request, and a successful
 * response is rebroadcast as "com.css.editaddr" with the updated contact before the screen closes.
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

public class AddrEditActivity extends CoreActivity implements View.OnClickListener {

    private Button button;
    private TextView textView;

    private TextView txtAddrs;
    private CheckBox mCheckBox;

    /**
     * Default flag from the "isdefault" extra: 1 checks the default box when the form is
     * prefilled, and any other value unchecks it. The value sent on save comes from the checkbox,
     * not from this field.
     */
    private int isdefault = 0;

    private EditText edtName;
    private EditText edtTell;
    private EditText edtXx;

    private ImageView mImgAddr;
    /**
     * Address being edited, taken from the "edtAddr" extra. isNull writes the validated form
     * values into this same object, and loadData uses its id and rebroadcasts it, so saving needs
     * it to be non-null.
     */
    private Contact contact;

    public CityConfig.WheelType mWheelType = CityConfig.WheelType.PRO_CITY_DIS;
    CityPickerView mCityPickerView = new CityPickerView();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("编辑收货地址");
        hideRightImage();
        // init binds the views that the broadcast receiver and the picker callback later write to,
        // so it runs before either is set up.
        init();
        broadCast();
        CoreUtil.addAppActivity(this);
        //必须先初始化
        mCityPickerView.init(this);
    }

    //底部滑动选择省市区
    private void wheel() {

        // The picker shows province, city and district wheels, opens on the preset province, city
        // and district, and uses the app's own layout for each row.
        CityConfig cityConfig = new CityConfig.Builder()
                .title("选择城市")
                .titleTextSize(12)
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
                //自定义item 布局
                .setCustomItemLayout(R.layout.item_city)
                .setCustomItemTextViewId(R.id.item_city_name_tv)
                .drawShadows(true)
                .setLineColor("#03a9f4")
                .setLineHeigh(5)
                .setShowGAT(true)
                .build();

        mCityPickerView.setConfig(cityConfig);

        mCityPickerView.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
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

                txtAddrs.setText("" + sb.toString());
            }

            @Override
            public void onCancel() {
                ToastUtils.showLongToast(AddrEditActivity.this, "已取消");
            }
        });
        mCityPickerView.showCityPicker();
    }


    public void init() {
        Intent intent = getIntent();

        edtName = (EditText) findViewById(R.id.name_id);
        edtTell = (EditText) findViewById(R.id.tell_id);
        edtXx = (EditText) findViewById(R.id.xx_id);
        mCheckBox = (CheckBox) findViewById(R.id.checkdefault);
        textView = (TextView) findViewById(R.id.addr_id);
        txtAddrs = (TextView) findViewById(R.id.addrs_id);
        button = (Button) findViewById(R.id.btn_id);
        mImgAddr = (ImageView) findViewById(R.id.imga_id);

        if (intent != null) {
            contact = (Contact) intent.getSerializableExtra("edtAddr");
            isdefault = intent.getIntExtra("isdefault", 0);

            if (contact != null) {
                edtName.setText(contact.getName());
                edtXx.setText(contact.getDetailaddress());
                edtTell.setText(contact.getPhone());

                // Builds the region line the same way the picker does, skipping empty parts, so a
                // prefilled value and a picked one look alike to isNull.
                String addr = "";

                if (!TextUtil.isEmpty(contact.getAddressPro())) {
                    addr = contact.getAddressPro();
                }
                if (!TextUtil.isEmpty(contact.getAddressCity())) {
                    addr = addr + contact.getAddressCity();
                }
                if (!TextUtil.isEmpty(contact.getAddressArea())) {
                    addr = addr + contact.getAddressArea();
                }

                txtAddrs.setText(addr);

                if (isdefault == 1) {
                    mCheckBox.setChecked(true);
                } else {
                    mCheckBox.setChecked(false);
                }
            }
        }

        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });


        mImgAddr.setOnClickListener(this);
        button.setOnClickListener(this);
        txtAddrs.setOnClickListener(this);
    }


    @Override
    protected int showContentView() {
        return R.layout.activity_addr_edit;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imga_id:
                // No result is awaited here; the region text only changes afterwards through the
                // picker or MyBroadCast.
                startActivity(new Intent(this, ChooseAddrActivity.class));
                break;
            case R.id.addrs_id:
                wheel();
                break;
            case R.id.btn_id:
                isNull();
                break;
        }
    }

    //注册广播接收回传数据
    public void broadCast() {

        // A new receiver is created on each call and registered for the "com.yy.cn" action.
        // AddressActivity also listens on that action for an "info" extra, while this one reads
        // only "addr".
        IntentFilter intentFilter = new IntentFilter("com.yy.cn");
        MyBroadCast myBroadCast = new MyBroadCast();
        registerReceiver(myBroadCast, intentFilter);

    }

    public class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String addr = intent.getStringExtra("addr");
            txtAddrs.setText(addr);
        }
    }

    //编辑地址
    private void loadData(final Contact contact, String name, String tell, String province, String city, String area, String xxAddr) {
        // exception() does nothing here, so a failed request leaves the form open.
        final com.obreto.read.readbook.core.CoreActivity.AsyncTask editTask = new com.obreto.read.readbook.core.CoreActivity.AsyncTask() {
            @Override
            public void exception() {
            }

            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "changeaddr");
                // Only a respMsg of exactly "SUCCESS" counts; any other value shows the failure
                // toast and keeps the form open for another try.
                if (!"SUCCESS".equals(JSONParseUtil.parseObject(responseInfo, result.class).getRespMsg())) {
                    T.showLong(AddrEditActivity.this, "修改地址失败");
                    return;
                }
                T.showLong(AddrEditActivity.this, "修改地址成功");
                Intent intent = new Intent();
                // AddressActivity listens on this action and stores the contact, so its reloaded
                // list can mark the edited entry as selected.
                intent.setAction("com.css.editaddr");
                intent.putExtra("editaddr", contact);
                sendBroadcast(intent);
                finish();
            }
        };

        RequestParams re = new RequestParams();
        re.put("user_id", Constants.MEMBER_ID_VALUE);
        re.put("address_id", contact.getId());
        re.put("user_name", name);

        // Region parts are sent only when non-empty, so a region with no city, for example, leaves
        // out address_city entirely.
        if (!TextUtil.isEmpty(province)) {
            re.put("address_pro", province);
        }
        if (!TextUtil.isEmpty(city)) {
            re.put("address_city", city);
        }
        if (!TextUtil.isEmpty(area)) {
            re.put("address_area", area);
        }

        if (mCheckBox.isChecked()) {
            re.put("is_default", 1);
        } else {
            re.put("is_default", 0);
        }

        re.put("address_detail", xxAddr);
        re.put("phone", tell);

        editTask.get("/mobile_data/edit_address", re);
    }

    //判断地址
    public void isNull() {

        // Checks run in order, and only the first failing one shows a toast. Nothing is sent until
        // all of them pass, including TextUtil.isPhone on the phone field.
        if (TextUtil.isEmpty(edtName.getText().toString())) {
            T.showShort(this, "请输入收货人姓名");

        } else if (TextUtil.isEmpty(edtTell.getText().toString())) {
            T.showShort(this, "为输入手机号");

        } else if (!TextUtil.isPhone(edtTell.getText().toString())) {
            T.showShort(this, "请输入正确手机号");

        } else if (TextUtil.isEmpty(edtXx.getText().toString())) {
            T.showShort(this, "未填写详细地址");

        } else if (TextUtil.isEmpty(txtAddrs.getText().toString())) {
            T.showShort(this, "未选择地址");

        } else {

            String addr = txtAddrs.getText().toString();

            // Each part is cut out up to and including its suffix character. For 浙江省杭州市滨江区, 省 is
            // at index 2, so province is substring(0,3) = 浙江省. 市 at index 5 gives city
            // substring(3,6) = 杭州市. The first 区 at or after index 5 is at 8, so area is
            // substring(6,9) = 滨江区. province keeps its initial single space when there is no 省.
            String province = " ";
            String city = "";
            String area = "";

            if (addr.indexOf("省") != -1) {
                province = addr.substring(0, addr.indexOf("省") + 1);
                contact.setAddressPro(province);

                if (addr.indexOf("市") != -1) {
                    city = addr.substring(addr.indexOf("省") + 1, addr.indexOf("市") + 1);
                    contact.setAddressCity(city);

                    // The district search starts at the 市 position, so a 区 or 县 inside the earlier
                    // names is not picked up; with neither present, the rest of the text after 市
                    // becomes the area.
                    if (addr.indexOf("区", addr.indexOf("市")) != -1) {
                        area = addr.substring(addr.indexOf("市") + 1, addr.indexOf("区", addr.indexOf("市")) + 1);
                    } else if (addr.indexOf("县", addr.indexOf("市")) != -1) {
                        area = addr.substring(addr.indexOf("市") + 1, addr.indexOf("县", addr.indexOf("市")) + 1);
                    } else {
                        area = addr.substring(addr.indexOf("市") + 1, addr.length());
                    }

                } else {

                    // There is no city suffix, so the area runs from just after 省 to the first 区
                    // or 县, or to the end of the text.
                    if (addr.indexOf("区") != -1) {
                        area = addr.substring(addr.indexOf("省") + 1, addr.indexOf("区") + 1);

                    } else if (addr.indexOf("县") != -1) {
                        area = addr.substring(addr.indexOf("省") + 1, addr.indexOf("县") + 1);
                    } else {
                        area = addr.substring(addr.indexOf("省") + 1, addr.length());
                    }

                }

            } else {


                // There is no province suffix. For 北京市朝阳区, city is 北京市 and area is 朝阳区, while
                // province keeps its initial value.
                if (addr.indexOf("市") != -1) {
                    city = addr.substring(0, addr.indexOf("市") + 1);
                    contact.setAddressCity(city);

                    if (addr.indexOf("区", addr.indexOf("市")) != -1) {
                        area = addr.substring(addr.indexOf("市") + 1, addr.indexOf("区", addr.indexOf("市")) + 1);
                    } else if (addr.indexOf("县", addr.indexOf("市")) != -1) {
                        area = addr.substring(addr.indexOf("市") + 1, addr.indexOf("县", addr.indexOf("市")) + 1);
                    } else {
                        area = addr.substring(addr.indexOf("市") + 1, addr.length());
                    }

                } else {

                    // With neither 省 nor 市, the area is the text up to the first 区 or 县, or the
                    // whole text.
                    if (addr.indexOf("区") != -1) {
                        area = addr.substring(0, addr.indexOf("区") + 1);
                    } else if (addr.indexOf("县") != -1) {
                        area = addr.substring(0, addr.indexOf("县") + 1);
                    } else {
                        area = addr.substring(0, addr.length());
                    }
                }

            }
            // Province and city are only set when their suffix is found, so the contact keeps its
            // old province or city otherwise; area is always overwritten.
            contact.setAddressArea(area);

            // The contact is updated before the request, so the success path rebroadcasts this
            // same object with the new values.
            contact.setDetailaddress(edtXx.getText().toString());
            contact.setPhone(edtTell.getText().toString());
            contact.setName(edtName.getText().toString());

            //修改地址
            loadData(contact, edtName.getText().toString(), edtTell.getText().toString(),
                    province, city, area, edtXx.getText().toString());

        }

    }
}
