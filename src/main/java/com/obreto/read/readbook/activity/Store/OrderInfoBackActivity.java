/*
 * Shows the details of one order passed in as the serialized "order" extra. The header fields come
 * from the first entry of its data list, and the product list shows that entry's products.
 * onCreate reads the extra, then init binds the views, fills the texts and hides parts by status
 * and shipping fee; studio maps the status code to a label. The logistics and receipt links each
 * send a GET request with the same order id: the first shows carrier data in a dialog, the second
 * reports the confirmation in a toast. Back, whether the title image or the system key, opens
 * MyOrderActivity and closes this screen.
 */
package com.obreto.read.readbook.activity.Store;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Me.MyOrderActivity;
import com.obreto.read.readbook.adapter.OrderxqBackAdepter;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.WuLiu;
import com.obreto.read.readbook.bean.backOrderInfo;
import com.obreto.read.readbook.bean.qxOder;
import com.obreto.read.readbook.core.CoreActivity;

public class OrderInfoBackActivity extends CoreActivity implements View.OnClickListener {

    /**
     * 订单返回bean
     */
    private backOrderInfo backOrderInfo1;
    /**
     * 返回列表数据
     */
    private ListView listView;
    /**
     * 适配器
     */
    private OrderxqBackAdepter orderxqAdepter;
    /**
     * 定位
     */
    private int position;
    /**
     * 编号
     */
    private TextView orderNum;
    /**
     * 时间
     */
    private TextView orderTime;
    /**
     * 是否付款发货
     */
    private TextView isOrder;
    /**
     * 物品数
     */
    private TextView txtTotalNum;
    /**
     * 运费
     */
    private TextView txtyf;
    /**
     * 合计
     */
    private TextView txthj;
    /**
     * 物流信息
     */
    private TextView txtwl;
    /**
     * 收货
     */
    private TextView txtSure;
    /**
     * 收货人名字
     */
    private TextView person;
    /**
     * 收货地址
     */
    private TextView addr;
    /**
     * Shows the receiver's phone; the value is prefixed with an empty string so that whatever
     * getPhone returns becomes text.
     */
    private TextView txtPhone;
    /**
     * The left image in the title bar; tapping it opens the order list screen rather than only
     * closing this one.
     */
    private ImageView imageview;
    /**
     * Last logistics response; each successful request from loadData replaces it.
     */
    private WuLiu wuLiu;
    /**
     * Block hidden in init when the shipping fee is the string "0"; rv_rl1 below is made visible
     * there without a condition.
     */
    private RelativeLayout rv_rl;
    private RelativeLayout rv_rl1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("订单详情");
        hideRightImage();
        CoreUtil.addAppActivity(this);
        if (getIntent() != null) {
            // The caller must put a backOrderInfo under "order"; init reads element 0 of its data
            // list, so that list needs at least one entry.
            backOrderInfo1 = (backOrderInfo) getIntent().getSerializableExtra("order");
            L.e("orderinfoback======" + backOrderInfo1.getDataList().toString());
        } else {
            L.e("orderinfoback======bookinfo为空");
        }
        // Runs after the bean is read because every text init sets is taken from backOrderInfo1.
        init();
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_oderxq;
    }

    /**
     * 初始化
     */
    protected void init() {
        rv_rl =(RelativeLayout)findViewById(R.id.rv2_id);
        rv_rl1 =(RelativeLayout)findViewById(R.id.rv1_id);
        listView = (ListView) findViewById(R.id.lv_id);
        orderNum = (TextView) findViewById(R.id.order_num_id);
        orderTime = (TextView) findViewById(R.id.order_time_id);
        isOrder = (TextView) findViewById(R.id.yfh_id);
        txtPhone = (TextView) findViewById(R.id.num_id);
        person = (TextView) findViewById(R.id.person_id);
        addr = (TextView) findViewById(R.id.addr_id);
        txtTotalNum = (TextView) findViewById(R.id.total_id);
        txtyf = (TextView) findViewById(R.id.yf_id);
        txthj = (TextView) findViewById(R.id.hj_id);
        txtwl = (TextView) findViewById(R.id.wl_id);
        txtSure = (TextView) findViewById(R.id.sure_id);
        imageview = (ImageView) findViewById(R.id.left_img);
        imageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the order list explicitly, instead of relying on the back stack, and then
                // finishes, the same as onBackPressed.
                creatActivity(MyOrderActivity.class);
                finish();
            }
        });
        txtwl.setOnClickListener(this);
        txtSure.setOnClickListener(this);
        if (backOrderInfo1.getDataList() != null) {
            // Orders still waiting to ship have no tracking yet, so the logistics link is removed.
            if(backOrderInfo1.getDataList().get(0).getStatus().equals("un_send")){
                txtwl.setVisibility(View.GONE);
            }
            // Only the exact string "0" hides the fee block; the fee text below is still set
            // either way.
            if( backOrderInfo1.getDataList().get(0).getPs().equals("0")){
                rv_rl.setVisibility(View.GONE);
            }
            rv_rl1.setVisibility(View.VISIBLE);
            orderNum.setText("订单编号:" + backOrderInfo1.getDataList().get(0).getId());
            orderTime.setText("下单时间:" + backOrderInfo1.getDataList().get(0).getChangeDate());
            // A status that studio does not list leaves the isOrder label unchanged.
            studio(backOrderInfo1.getDataList().get(0).getStatus());

            txtTotalNum.setText("总共：" + backOrderInfo1.getDataList().get(0).getNum()  + "件");
            // An empty fee is displayed as zero: ps "" gives 运费：0元, while ps "12" gives 运费：12元.
            if(TextUtil.isEmpty(backOrderInfo1.getDataList().get(0).getPs())){
                txtyf.setText("运费：" + 0 + "元");
            }
            else
            txtyf.setText("运费：" + backOrderInfo1.getDataList().get(0).getPs() + "元");
            txthj.setText("合计：" + backOrderInfo1.getDataList().get(0).getTotal() + "元");
            person.setText("收货人：" + backOrderInfo1.getDataList().get(0).getRealName());
            addr.setText("收货地址：" + backOrderInfo1.getDataList().get(0).getAddress());
            txtPhone.setText("" + backOrderInfo1.getDataList().get(0).getPhone());

        }
        // The adapter receives the products of the first data entry only.
        orderxqAdepter = new OrderxqBackAdepter(this, backOrderInfo1.getDataList().get(0).getProducts());
        listView.setAdapter(orderxqAdepter);
    }

    /**
     * 根据订单状态显示状态文字
     */
    public void studio(String studio) {
        // A code matching no case leaves the label as it was; a null code throws
        // NullPointerException, as any String switch does.
        switch (studio) {
            case "send":
                isOrder.setText("已发货");
                break;
            case "un_judge":
                isOrder.setText("待评价");
                break;
            case "success":
                isOrder.setText("已完成");
                break;
            case "close":
                isOrder.setText("已关闭");
                break;
            case "return":
                isOrder.setText("退换");
                break;
            case "un_pay":
                isOrder.setText("待付款");
                break;
            case "un_send":
                isOrder.setText("待发货");
                break;
        }
    }

    /**
     * 加载物流信息
     */

    private void loadData() {
        // loadSuccess receives the response as a string, parses it into WuLiu and builds a dialog
        // from its carrier name and tracking number.
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "wuliu");
                wuLiu = JSONParseUtil.parseObject(responseInfo, WuLiu.class);
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderInfoBackActivity.this);
                // The carrier name and the tracking number each get their own 暂无更新 placeholder, so
                // the dialog can show one real value next to one placeholder.
                if(TextUtil.isEmpty(wuLiu.getDataList().getName())){
                    builder.setTitle("快递单位：暂无更新");
                }else{
                    builder.setTitle("快递单位："+wuLiu.getDataList().getName());
                }
                if(TextUtil.isEmpty(wuLiu.getDataList().getId())){
                    builder.setMessage("快递单号：暂无更新");
                }else{
                    builder.setMessage("快递单号："+wuLiu.getDataList().getId());
                }
                // Passing a null listener makes the button only dismiss the dialog.
                builder.setNegativeButton("好的", null);
                builder.show();
            }

            @Override
            public void exception() {
            }
        };
        RequestParams requestParams = new RequestParams();
        // Logistics are looked up by order id alone, without the user id that loadGood also sends.
        requestParams.put("order_id", backOrderInfo1.getDataList().get(0).getId());//订单id
        asyncTask.get("/mobile_data/center_order_logistics", requestParams);
    }

    /**
     * Sends the receipt confirmation for this order on behalf of the current member and tells the
     * user whether the server confirmed it.
     */
    private void loadGood() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "wuliu");
                qxOder qx = JSONParseUtil.parseObject(responseInfo, qxOder.class);
                // Only a respMsg of exactly "SUCCESS" counts as confirmed; any other value, null
                // included, shows the failure text, because equals is called on the constant.
                T.showLong(OrderInfoBackActivity.this, "SUCCESS".equals(qx.getRespMsg()) ? "确认收货成功" : "确认收货失败");
            }

            @Override
            public void exception() {
                T.showLong(OrderInfoBackActivity.this, "确认收货失败");
            }
        };
        RequestParams requestParams = new RequestParams();
        // The receipt is confirmed for the member id held in Constants, together with the order
        // id.
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("order_id", backOrderInfo1.getDataList().get(0).getId());//订单id
        asyncTask.get("/mobile_data/center_order_receipt", requestParams);
    }

    @Override
    public void onClick(View v) {
        // txtwl and txtSure are the only views registered with this listener, so these two ids are
        // the only ones handled.
        switch (v.getId()) {
            case R.id.wl_id:
                loadData();
                break;
            case R.id.sure_id:
                loadGood();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Matches the title back image, so both ways out return to the order list.
        creatActivity(MyOrderActivity.class);
        finish();
    }
}
