/*
 * Order-detail screen. It reads one order from the intent, chooses the visible action buttons by
 * its status string, fills in ids, totals and the delivery address, and sizes the product list to
 * show every row. For "send", it can request logistics (shown in a dialog) and confirm receipt.
 * For "un_judge", it opens OderTalkActivity with the whole order. For "return", it opens
 * OrderHuijiActivity. For "un_pay" and "un_send", cancel and pay are sent as broadcasts carrying
 * the order id and are handled elsewhere. Network calls go through the request helper's get with
 * loadSuccess and exception callbacks.
 */
package com.obreto.read.readbook.activity.Me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.adapter.OrderxqAdepter;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.OrderInfo;
import com.obreto.read.readbook.bean.WuLiu;
import com.obreto.read.readbook.bean.result;
import com.obreto.read.readbook.core.CoreActivity;

public class OderxqActivity extends CoreActivity  implements View.OnClickListener{

    private ListView listView;
    private OrderxqAdepter orderxqAdepter;
    private TextView txt;
    private LinearLayout lv;
    private RelativeLayout rv, rv1;
    private TextView orderNum;
    private TextView orderTime;
    private TextView isOrder;
    private TextView txtTotalNum;
    private TextView txtyf;
    private TextView txthj;
    private TextView txtwl;
    private TextView txtSure;
    private OrderInfo.DataListBean dataListBean;
    private TextView person;
    private TextView addr;
    private TextView txtPhone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("订单详情");
        hideRightImage();
        CoreUtil.addAppActivity(this);
        Intent intent = getIntent();
        // init needs this to be non-null: the status chain reads it before the later null check.
        dataListBean = (OrderInfo.DataListBean) intent.getSerializableExtra("dataListBean");
        position = intent.getIntExtra("position",0);
        init();

    }

    @Override
    protected int showContentView() {
        return R.layout.activity_oderxq;
    }

    /**
     * Views are looked up first, then buttons are chosen by status, then texts are filled, and
     * only then is the adapter set. setListViewHeightBasedOnChildren needs the adapter in place.
     */
    protected void init() {
        listView = (ListView) findViewById(R.id.lv_id);
        orderNum = (TextView) findViewById(R.id.order_num_id);
        orderTime = (TextView) findViewById(R.id.order_time_id);
        isOrder = (TextView) findViewById(R.id.yfh_id);
        txtPhone = (TextView) findViewById(R.id.num_id);
        txt = (TextView) findViewById(R.id.txt_id);
        person = (TextView) findViewById(R.id.person_id);
        addr = (TextView) findViewById(R.id.addr_id);
        txtTotalNum = (TextView) findViewById(R.id.total_id);
        txtyf = (TextView) findViewById(R.id.yf_id);
        txthj = (TextView) findViewById(R.id.hj_id);
        txtwl = (TextView) findViewById(R.id.wl_id);
        txtSure = (TextView) findViewById(R.id.sure_id);
        rv = (RelativeLayout) findViewById(R.id.rv2_id);
        rv1 = (RelativeLayout) findViewById(R.id.rv1_id);
        lv = (LinearLayout) findViewById(R.id.lv1_id);
        //数据逻辑判断
        if (dataListBean.getStatus().equals("send")) {
            lv.setVisibility(View.VISIBLE);
            txt.setVisibility(View.GONE);
            txtwl.setText("查看物流");
            txtSure.setText("确认收货");
            txtwl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 请求物流信息
                    loadData();
                }
            });
            txtSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //确认收货操作，请求接口
                    loadGood();
                }
            });
        } else if (dataListBean.getStatus().equals("un_judge")) {
            lv.setVisibility(View.GONE);
            txt.setVisibility(View.VISIBLE);
           txt.setText("去评价");
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击去评价按钮
                    Intent intent = new Intent(OderxqActivity.this, OderTalkActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole order goes under the "product" key, which is the key
                    // OderTalkActivity reads.
                    bundle.putSerializable("product", dataListBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } else if (dataListBean.getStatus().equals("success")) {



            lv.setVisibility(View.GONE);
            txt.setVisibility(View.GONE);
        } else if (dataListBean.getStatus().equals("close")) {

            lv.setVisibility(View.GONE);
            txt.setVisibility(View.GONE);
            // Only "close" also hides txtwl and txtSure themselves.
            txtwl.setVisibility(View.GONE);
            txtSure.setVisibility(View.GONE);
        } else if (dataListBean.getStatus().equals("return")) {

            lv.setVisibility(View.GONE);
            txt.setVisibility(View.VISIBLE);
            txt.setText("回寄商品");

            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent huiji = new Intent(OderxqActivity.this, OrderHuijiActivity.class);
                    huiji.putExtra("orderid", dataListBean.getId());
                    startActivity(huiji);
                }
            });
        } else if (dataListBean.getStatus().equals("un_pay")) {
            txt.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            txtwl.setText("取消订单");
            txtSure.setText("去支付");
            txtwl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cancleIntent = new Intent();
                    // This screen does not call the server to cancel; it only broadcasts the order
                    // id on "com.yy.cn.cancle.order" for whatever receiver is registered.
                    cancleIntent.setAction("com.yy.cn.cancle.order");
                    cancleIntent.putExtra("orderid", dataListBean.getId());
                    sendBroadcast(cancleIntent);
                }
            });
            txtSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //支付订单，发广播
                    Intent intent = new Intent();
                    // Payment is likewise handed off by broadcast on "com.yy.cn.pay.order".
                    intent.setAction("com.yy.cn.pay.order");
                    intent.putExtra("orderid", dataListBean.getId());
                    sendBroadcast(intent);
                }
            });

        } else if (dataListBean.getStatus().equals("un_send")) {


            txt.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
           txt.setText("取消订单");

            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //取消订单
                    Intent cancleIntent = new Intent();
                    cancleIntent.setAction("com.yy.cn.cancle.order");
                    cancleIntent.putExtra("orderid", dataListBean.getId());
                    sendBroadcast(cancleIntent);
                }
            });
        }

        if (dataListBean != null) {

            // Matches only the types "book" and "magazine", not "ebook" or "emagazine". The first
            // match shows rv1 and shows rv unless ps is "0". For example, a book with ps "0" hides
            // rv and shows rv1. An order with no such product leaves both at their layout
            // defaults.
            for (int i = 0; i < dataListBean.getProducts().size(); i++) {
                if (dataListBean.getProducts().get(i).getType().equals("book") || dataListBean.getProducts().get(i)
                        .getType().equals("magazine")) {
                   //如果ps为0
                    if(dataListBean.getPs().equals("0")){
                        rv.setVisibility(View.GONE);
                    }else{
                        rv.setVisibility(View.VISIBLE);
                    }
                    rv1.setVisibility(View.VISIBLE);
                    break;
                }
            }
            orderNum.setText("订单编号:" + dataListBean.getId());
            orderTime.setText("下单时间:" + dataListBean.getChangeDate());

            // Sets the status label text independently of the button choice above.
            studio(dataListBean.getStatus());

            txtTotalNum.setText("总共：" + dataListBean.getNum() + "件");
            txtyf.setText("运费：" + dataListBean.getPs() + "元");
            txthj.setText("合计：" + dataListBean.getTotal() + "元");

            person.setText("收货人：" + dataListBean.getRealName());
            addr.setText("收货地址：" + dataListBean.getAddress());
            // Concatenating "" turns the value into text, so a null phone shows as "null".
            txtPhone.setText(dataListBean.getPhone() + "");
        }
        orderxqAdepter = new OrderxqAdepter(this, dataListBean.getProducts());
        listView.setAdapter(orderxqAdepter);
        setListViewHeightBasedOnChildren(listView);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Measures every row and adds the divider heights between them, then fixes the list's height
     * to that sum. For example, three rows of 120 px with a 2 px divider give 360 + 2×2 = 364 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for width and height, so rows are measured without
            // the list's real width.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    private int position;
    /**
     * Maps the status code to a label. Any other code keeps the label's current text.
     */
    public void studio(String studio) {
        switch (studio) {
            case "send":

                //已发货
                isOrder.setText("已发货");
                break;
            case "un_judge":

                //待评价
                isOrder.setText("待评价");
                break;
            case "success":
                isOrder.setText("已完成");
                break;
            case "close":
                //已关闭
                isOrder.setText("已关闭");
                break;
            case "return":
                //退换
                isOrder.setText("退换");
                break;
            case "un_pay":
                //待付款
                isOrder.setText("待付款");
                break;
            case "un_send":
                //待发货
                isOrder.setText("待发货");
                break;
            default:
                break;
        }
    }

    /**
     * Holds the last parsed logistics reply.
     */
    private WuLiu wuLiu;

    /**
     * Requests logistics for this order's id. The dialog title is the carrier name from dataList
     * and the message is its id. A failed request shows nothing.
     */
    private void loadData() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                //在dialog中显示物流信息
                L.e(responseInfo  + "wuliu");
                wuLiu = JSONParseUtil.parseObject(responseInfo, WuLiu.class);
                AlertDialog.Builder builder = new AlertDialog.Builder(OderxqActivity.this);


                builder.setTitle("快递单位："+wuLiu.getDataList().getName() );
                builder.setMessage("快递单号："+wuLiu.getDataList().getId() );
                builder.setNegativeButton("好的",null);
                builder.show();
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("order_id", dataListBean.getId());
        asyncTask.get("/mobile_data/center_order_logistics", requestParams);
    }


    /**
     * Sends the confirm-receipt request for this order and member; the toast tells the server's
     * answer.
     */
    private void loadGood(){
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo  + "wuliu");
                result r = JSONParseUtil.parseObject(responseInfo, result.class);
                // Only a respCode of exactly "ERROR" counts as failure; any other code shows the
                // success toast. The buttons and status label are not refreshed afterwards.
                if (r.getRespCode().equals("ERROR")) {
                    T.showLong(OderxqActivity.this, "确认收货失败");
                } else {
                    T.showLong(OderxqActivity.this, "确认收货成功");
                }
            }


            @Override
            public void exception() {
                // A failed request gives the same failure toast as an "ERROR" reply.
                T.showLong(OderxqActivity.this, "确认收货失败");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id",Constants.MEMBER_ID_VALUE);
        requestParams.put("order_id",dataListBean.getId());
        asyncTask.get("/mobile_data/center_order_receipt", requestParams);

    }
}
