/*
 * Confirms a purchase. onCreate takes the lines and goods total from the Intent, fills the list
 * and item count, registers the address and delivery receivers, then asks
 * /mobile_data/cart_express for the default contact and delivery method. contact, delivery and
 * isCommit are shared by the click handler, the receivers and the request callbacks, and showAddr
 * and showDelivery redraw from them after every change. Confirm commits only once both are set. A
 * successful /mobile_data/cart_commit broadcasts com.css.finish and passes the new order id to
 * /mobile_data/order_pay, whose result hands off to WeChat payment and closes the screen.
 */
package com.obreto.read.readbook.activity.Store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Me.MyOrderActivity;
import com.obreto.read.readbook.adapter.SureOderAdpter;
import com.obreto.read.readbook.bean.Addressinfo;
import com.obreto.read.readbook.bean.CarBookinfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Contact;
import com.obreto.read.readbook.bean.Delivery;
import com.obreto.read.readbook.bean.OrderPay;
import com.obreto.read.readbook.core.CoreActivity;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//确认订单

/**
 * Order confirmation for the cart checkout and the detail screens' "buy now". Shows the lines
 * ("car") and the goods total ("mn"), the receiving address and the delivery method (the defaults
 * come from /mobile_data/cart_express, other choices come back from AddressActivity and
 * PeisongActivity by broadcast), then commits the order and pays it through WeChat.
 */
public class SureOrderActivity extends CoreActivity implements View.OnClickListener {

    private ListView listView;
    private RelativeLayout addrLayout, psLayout;
    private TextView txtPerson, txtTell, txtAddr, txtPs, txtNum, txtYf, txtHj, txtCommit;
    /**
     * From the "car" extra. It must be non-null and every getNum must parse as an int, since init
     * counts and adapts it right away.
     */
    private List<CarBookinfo.DataListBean> dataListBeans;
    /**
     * Goods total passed by the caller; the delivery fee is added to it for the amount shown.
     */
    private float mn;
    /**
     * Chosen receiving address; null until cart_express returns a contact or AddressActivity sends
     * one.
     */
    private Contact contact;
    /**
     * Chosen delivery method; null until loaded or picked. Its id goes to cart_commit as the
     * logistics id.
     */
    private Delivery delivery;
    /**
     * Both receivers are kept so onDestroy can unregister them.
     */
    private BroadcastReceiver addrReceiver;
    private BroadcastReceiver psReceiver;
    /**
     * Set once the order is sent, so a second tap cannot commit it twice.
     */
    private boolean isCommit = false;

    @Override
    protected int showContentView() {
        return R.layout.activity_sure_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("确认订单");
        hideRightImage();
        // The extra must hold a List of DataListBean; the cast is unchecked.
        dataListBeans = (List<CarBookinfo.DataListBean>) getIntent().getSerializableExtra("car");
        mn = getIntent().getFloatExtra("mn", 0);
        // init runs before loadData, so the prompt texts show while the defaults load. The
        // receivers are registered before either picker can be opened.
        init();
        broadAddr();
        broadDelivery();
        loadData();
        CoreUtil.addAppActivity(this);
    }

    private void init() {
        listView = (ListView) findViewById(R.id.lv_id);
        addrLayout = (RelativeLayout) findViewById(R.id.rv1_id);
        psLayout = (RelativeLayout) findViewById(R.id.rv2_id);
        txtPerson = (TextView) findViewById(R.id.person_id);
        txtTell = (TextView) findViewById(R.id.tell_id);
        txtAddr = (TextView) findViewById(R.id.addr_id);
        txtPs = (TextView) findViewById(R.id.ps_id);
        txtNum = (TextView) findViewById(R.id.total_id);
        txtYf = (TextView) findViewById(R.id.yf_id);
        txtHj = (TextView) findViewById(R.id.hj_id);
        txtCommit = (TextView) findViewById(R.id.sure_id);

        listView.setAdapter(new SureOderAdpter(this, dataListBeans));
        int num = 0;
        // Counts units, not lines: nums "2" and "3" show 共5件商品.
        for (int i = 0; i < dataListBeans.size(); i++) {
            num += Integer.parseInt(dataListBeans.get(i).getNum());
        }
        txtNum.setText("共" + num + "件商品");
        // Both fields are still null here, so these draw the prompt texts.
        showAddr();
        showDelivery();

        addrLayout.setOnClickListener(this);
        psLayout.setOnClickListener(this);
        txtCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv1_id:
                // AddressActivity checks the row equal to this contact; the row the user checks
                // comes back through the "com.yy.cn" broadcast.
                Intent addrIntent = new Intent(this, AddressActivity.class);
                addrIntent.putExtra("checkedAddr", contact);
                startActivity(addrIntent);
                break;
            case R.id.rv2_id:
                if (delivery != null) {
                    // The chosen method comes back through the "com.yy.cn.ps" broadcast.
                    Intent psIntent = new Intent(this, PeisongActivity.class);
                    psIntent.putExtra("choosedDelivery", delivery.getId());
                    startActivity(psIntent);
                }
                break;
            case R.id.sure_id:
                // Checks run in order: address, then delivery, then the commit flag. A tap while a
                // commit is in flight does nothing.
                if (contact == null) {
                    showToast("请选择收货地址");
                } else if (delivery == null) {
                    showToast("请选择配送方式");
                } else if (!isCommit) {
                    commitOrder();
                }
                break;
        }
    }

    /**
     * 默认收货地址和配送方式: the first contact (the default address) of the user's cart_express
     * data, and the delivery method chosen last, or else the first one listed.
     */
    private void loadData() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "sureorder addr");
                try {
                    JSONObject ob = new JSONObject(responseInfo);
                    // getJSONObject and getString throw when a key is missing. That skips the rest
                    // of the contact, but not the delivery parsing below.
                    JSONArray jsonArray = ob.getJSONObject("dataList").getJSONArray("contact");
                    if (jsonArray.length() > 0) {
                        JSONObject temp = jsonArray.getJSONObject(0);
                        contact = new Contact();
                        contact.setName(temp.getString("name"));
                        contact.setId(temp.getString("id"));
                        // Empty address parts are left unset, so showAddr skips them.
                        if (!TextUtil.isEmpty(temp.getString("addressPro"))) {
                            contact.setAddressPro(temp.getString("addressPro"));
                        }
                        if (!TextUtil.isEmpty(temp.getString("addressCity"))) {
                            contact.setAddressCity(temp.getString("addressCity"));
                        }
                        if (!TextUtil.isEmpty(temp.getString("addressArea"))) {
                            contact.setAddressArea(temp.getString("addressArea"));
                        }
                        contact.setDetailaddress(temp.getString("detailAddress"));
                        contact.setPhone(temp.getString("phone"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Addressinfo addressinfo = JSONParseUtil.parseObject(responseInfo, Addressinfo.class);
                List<Delivery> deliveries = addressinfo.getDatalist().getDelivery();
                // An empty delivery list leaves delivery null, so the prompt stays and confirm
                // asks for a method.
                if (deliveries.size() > 0) {
                    delivery = deliveries.get(0);
                    // The method PeisongAdapter cached as chosen last, while the server still lists it.
                    Delivery chosen = (Delivery) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "delivery" + Constants.MEMBER_ID_VALUE);
                    // If no listed id matches the cached one, the first method stays chosen.
                    // chosen is null when nothing was cached for this member.
                    for (Delivery d : deliveries) {
                        if (chosen != null && d.getId().equals(chosen.getId())) {
                            delivery = d;
                        }
                    }
                }
                showAddr();
                showDelivery();
            }

            @Override
            public void exception() {
                showToast("加载失败");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        asyncTask.get("/mobile_data/cart_express", requestParams);
    }

    private void showAddr() {
        if (contact == null) {
            txtPerson.setText("请选择收货地址");
            txtTell.setText("");
            txtAddr.setText("");
            return;
        }
        // Joins only the non-empty parts before the detail. 浙江省, an empty city, 滨江区 and detail 1号
        // give 浙江省滨江区1号.
        String addressStr = "";
        if (!TextUtil.isEmpty(contact.getAddressPro())) {
            addressStr = contact.getAddressPro();
        }
        if (!TextUtil.isEmpty(contact.getAddressCity())) {
            addressStr = addressStr + contact.getAddressCity();
        }
        if (!TextUtil.isEmpty(contact.getAddressArea())) {
            addressStr = addressStr + contact.getAddressArea();
        }
        txtPerson.setText("收货人：" + contact.getName());
        txtTell.setText(contact.getPhone());
        txtAddr.setText("收货地址：" + addressStr + contact.getDetailaddress());
    }

    /**
     * Shows the delivery method and its fee, and the amount to pay (goods total plus fee).
     */
    private void showDelivery() {
        // The pattern prints at least one integer digit and two decimals: 0 → 0.00 and 12.5 →
        // 12.50.
        DecimalFormat df = new DecimalFormat("######0.00");
        float fee = 0;
        if (delivery == null) {
            txtPs.setText("请选择配送方式");
        } else {
            txtPs.setText(delivery.getName());
            if (!TextUtil.isEmpty(delivery.getPrice())) {
                // An empty price counts as free; a price that is not a number throws
                // NumberFormatException.
                fee = Float.parseFloat(delivery.getPrice());
            }
        }
        txtYf.setText("运费：¥" + df.format(fee));
        // mn 58.5 with a price of "10" shows 运费：¥10.00 and 合计：¥68.50. This total is only shown and
        // is not sent with the order.
        txtHj.setText("合计：¥" + df.format(mn + fee));
    }

    /**
     * 提交订单: the lines go as comma lists in list order. Buy-now lines have no cart id, so
     * cartids only lists the lines that came from the cart.
     */
    private void commitOrder() {
        String cartids = "";
        String ids = "";
        String nums = "";
        String types = "";
        for (int i = 0; i < dataListBeans.size(); i++) {
            CarBookinfo.DataListBean bean = dataListBeans.get(i);
            // A cart line (cartid c1, id 7, num 2) followed by a buy-now line (id 9, num 1) gives
            // cartids "c1", ids "7,9" and nums "2,1"; types follow the same order.
            if (!TextUtil.isEmpty(bean.getCartid())) {
                cartids += bean.getCartid() + ",";
            }
            ids += bean.getId() + ",";
            nums += bean.getNum() + ",";
            types += bean.getType() + ",";
        }
        // cartids may stay empty when every line is buy-now, so only it is guarded. The other
        // three lists get one entry per line and need at least one line.
        if (cartids.length() > 0) {
            cartids = cartids.substring(0, cartids.length() - 1);
        }
        ids = ids.substring(0, ids.length() - 1);
        nums = nums.substring(0, nums.length() - 1);
        types = types.substring(0, types.length() - 1);

        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "cart_commit");
                try {
                    JSONObject ob = new JSONObject(responseInfo);
                    // Only a respCode of ERROR counts as failure. Any other code must carry
                    // dataList.id, and a missing one lands in the catch below.
                    if (ob.getString("respCode").equals("ERROR")) {
                        // Clearing the flag lets the user tap confirm again after a failure.
                        isCommit = false;
                        showToast("提交订单失败");
                    } else {
                        String orderId = ob.getJSONObject("dataList").getString("id");
                        // The book detail screens close themselves on this broadcast.
                        Intent intent = new Intent();
                        intent.setAction("com.css.finish");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        // On success isCommit stays set, so no second commit can start before
                        // orderPay closes the screen.
                        orderPay(orderId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isCommit = false;
                    showToast("提交订单失败");
                }
            }

            @Override
            public void exception() {
                isCommit = false;
                showToast("提交订单失败");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put(Constants.MEMBER_ID, Constants.MEMBER_ID_VALUE);
        requestParams.put(Constants.CAR_TDS, cartids);
        requestParams.put(Constants.product_ids, ids);
        requestParams.put(Constants.product_nums, nums);
        requestParams.put(Constants.product_types, types);
        requestParams.put(Constants.logistics_id, delivery.getId());
        requestParams.put(Constants.addressId, contact.getId());
        // Set before the request goes out, so a second tap during the request is ignored.
        isCommit = true;
        asyncTask.get("/mobile_data/cart_commit", requestParams);
    }

    /**
     * Pays the committed order through MyOrderActivity's WeChat request. The order now exists,
     * so this screen closes whatever the outcome; an unpaid order can be paid from 我的订单.
     */
    private void orderPay(String id) {
        AsyncTask task = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "orderpay");
                OrderPay orderPay = JSONParseUtil.parseObject(responseInfo, OrderPay.class);
                if (orderPay.getRespCode().equals("ERROR")) {
                    showToast("订单支付失败");
                } else {
                    // A null prepayid shows the already-submitted toast instead of starting
                    // payment.
                    if (orderPay.getDataList().getPrepayid() == null) {
                        showToast("该订单已提交过");
                    } else {
                        MyOrderActivity.pay(SureOrderActivity.this, orderPay);
                    }
                }
                // finish runs after any parsed response, whether payment started or not.
                finish();
            }

            @Override
            public void exception() {
                showToast("订单支付失败");
                finish();
            }
        };
        RequestParams params = new RequestParams();
        params.put("order_id", id);
        task.get("/mobile_data/order_pay", params);
    }

    /**
     * AddressActivity's list sends the checked contact as "info". ChooseAddrActivity uses the
     * same action with a String "addr" only, which is skipped here.
     */
    private void broadAddr() {
        addrReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getSerializableExtra("info") != null) {
                    contact = (Contact) intent.getSerializableExtra("info");
                    showAddr();
                }
            }
        };
        registerAppReceiver(addrReceiver, new IntentFilter("com.yy.cn"));
    }

    private void broadDelivery() {
        psReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without info sets delivery to null; showDelivery then shows the prompt
                // and confirm asks for a method.
                delivery = (Delivery) intent.getSerializableExtra("info");
                showDelivery();
            }
        };
        registerAppReceiver(psReceiver, new IntentFilter("com.yy.cn.ps"));
    }

    private void registerAppReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        // The export flag exists from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps out of these receivers.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate; unregistering here stops them from being
        // called, or holding this activity, after it is destroyed.
        if (addrReceiver != null) {
            unregisterReceiver(addrReceiver);
        }
        if (psReceiver != null) {
            unregisterReceiver(psReceiver);
        }
    }
}
