/*
 * Shows the products of one order so each can be rated, and then posts the ratings. Tapping a row
 * registers a receiver for "com.yy.cn.talk.order" and opens PingjiaActivity with that product.
 * When the reply arrives, its "content" extra is written into the product and the list is rebuilt.
 * Tapping txt_id walks all products and posts a comment for each one whose content is no longer
 * the placeholder "显示评价内容". The order in dataListBean is shared by the list, the click handlers
 * and the receiver.
 */
package com.obreto.read.readbook.activity.Me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Store.PingjiaActivity;
import com.obreto.read.readbook.adapter.OrderTalkAdapter;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.OrderInfo;
import com.obreto.read.readbook.bean.PingJia;
import com.obreto.read.readbook.core.CoreActivity;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class OderTalkActivity extends CoreActivity implements View.OnClickListener{


   private ListView  listView;
   /**
    * Holds the order passed under the "product" extra; the receiver edits its product list in
    * place, and onClick later reads it.
    */
   private  OrderInfo.DataListBean  dataListBean ;
   private OrderTalkAdapter orderTalkAdapter;
   /**
    * Only used to delay finish() after a comment response.
    */
   Handler mHandler = new  Handler();
   private TextView txt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittle2Text("发表评价");
        hideTittleText();
        hideRightImage();
        CoreUtil.addAppActivity(this);
        init();
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_oder_talk;
    }

    /**
     * Requires the intent to carry extras with a serializable "product"; without extras,
     * getExtras() returns null and this method throws.
     */
    public void init() {
        listView = (ListView) findViewById(R.id.lv_id);
         txt = (TextView) findViewById(R.id.txt_id);
         txt.setOnClickListener(this);
        Intent intent = getIntent();
        dataListBean = (OrderInfo.DataListBean) intent.getExtras().getSerializable("product");
          orderTalkAdapter = new OrderTalkAdapter(this, dataListBean.getProducts());
         listView.setAdapter(orderTalkAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到发布评价Activity，传递所选商品数据
                broadCast(position);
                Intent intent =new  Intent(OderTalkActivity.this, PingjiaActivity.class);
                Bundle bundle  = new  Bundle();
                // A serialized copy of the product goes to the rating screen. Its edits never
                // touch this list, which is why the content comes back by broadcast.
                bundle.putSerializable("product",dataListBean.getProducts().get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


    }

    private String commentType;
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.txt_id:
                // Makes one request per rated product. For example, with three products of which
                // one still shows the placeholder, there is one toast and two posts.
                for (int i = 0;i < dataListBean.getProducts().size();i++){
                    // Types collapse to four values: ebook is sent as book, emagazine as magazine.
                    // For any other type, commentType keeps whatever an earlier product or earlier
                    // click set.
                    if(dataListBean.getProducts().get(i).getType().equals("video")){
                        commentType = "video";
                    }else if(dataListBean.getProducts().get(i)
                            .getType().equals("book")){
                        commentType = "book";
                    }else if(dataListBean.getProducts().get(i)
                            .getType().equals("ebook")){
                        commentType = "book";
                    }else if(dataListBean.getProducts().get(i)
                            .getType().equals("emagazine")||dataListBean.getProducts().get(i)
                            .getType().equals("magazine")){
                        commentType = "magazine";
                    }else if(dataListBean.getProducts().get(i)
                            .getType().equals("music")){
                        commentType = "music";
                    }
                    // An exact match with the placeholder text marks a product the user has not
                    // rated yet.
                    if(dataListBean.getProducts().get(i).getContent().equals("显示评价内容")){
                        Toast.makeText(this,"未评价商品",Toast.LENGTH_SHORT).show();
                    }else{
                        pushComment( commentType, dataListBean.getProducts().get(i)
                                .getId(), dataListBean.getProducts().get(i)
                                .getContent() );
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the row index from MyBroadCast's constructor into the outer position field. The
     * message is handled on the main looper, so the copy happens after construction returns.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
           position = (int) msg.obj;
        }
    };
    private BroadcastReceiver broadcastReceiver;

    /**
     * Each tap replaces the receiver of the row tapped before (left without rating) by one for the
     * tapped row, so one receiver at a time handles the reply.
     */
    public void broadCast(int position) {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        // The new receiver captures the tapped row index, so the reply updates that row even if
        // another row is tapped later.
        broadcastReceiver = new MyBroadCast(position);
        registerReceiver(broadcastReceiver, new IntentFilter("com.yy.cn.talk.order"));
    }

    private int position;
    /**
     * Keeps its own row index, separate from the outer position field; onReceive uses only this
     * one.
     */
    public class MyBroadCast extends BroadcastReceiver {
        private int position;
        public MyBroadCast(int position) {

            this.position = position;
            Message message = new Message();
            message.obj  = position;
            handler.sendMessage(message);

        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // The rating text sent back by the rating screen under the "content" extra.
            String content = intent.getStringExtra("content");
            //修改list集合中的内容数据
            dataListBean.getProducts().get(position).setContent(content);
          // A fresh adapter over the same list, so the row shows the new content instead of the
          // placeholder, and a later submit sends it.
          orderTalkAdapter= new OrderTalkAdapter(OderTalkActivity.this,dataListBean.getProducts());
            listView.setAdapter(orderTalkAdapter);
            orderTalkAdapter.notifyDataSetChanged();

            // The receiver handles one reply only.
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        }
    }
    /**
     * Posts one comment. On response it broadcasts "com.obreto.pingjia" and closes this screen one
     * second later, so with several products the screen closes about a second after the first
     * reply.
     */
    private void pushComment(String type,String id,String content){
        // Its loadSuccess callback parses the reply as PingJia. Only a respMsg of exactly
        // "SUCCESS" gives the success toast.
        AsyncTask asyncTask=new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                PingJia pingJia = JSONParseUtil.parseObject(responseInfo, PingJia.class);
                if(pingJia.getRespMsg().equals("SUCCESS")){
                    showToast("评论成功");
                }else{
                    showToast("评论失败");
                }
                //收到响应后发广播
                Intent intent = new Intent();
                // Sent without extras, after success and failure alike.
                intent.setAction("com.obreto.pingjia");
                sendBroadcast(intent);

                //延时关闭
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },1000);
            }

            @Override
            public void exception() {

            }
        };

        // article_id is the product id, order_id is the enclosing order's id and user_id is the
        // member id kept in Constants.
        RequestParams requestParams=new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("article_id",id);
        requestParams.put("type", type);
        requestParams.put("content", content);
        // May be null when getLocalIpAddress finds no suitable address.
        requestParams.put("ip", getLocalIpAddress());
        requestParams.put("order_id", dataListBean.getId());
        Log.e("=======order_id ",dataListBean.getId());
        requestParams.put("source","android");
        asyncTask.get("/mobile_data/news_comment", requestParams );
    }
    //拿到本机第一个非回环、非链路本地的IP地址
    public static String getLocalIpAddress() {
        try {
            // Returns the first match in enumeration order, which can be an IPv4 or IPv6 address.
            // isLinkLocalAddress skips 169.254.x.x and fe80:: addresses.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()&&!inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            L.e("WifiPreference IpAddress",ex.toString());
        }
        // Reached when no interface has a qualifying address, or after a SocketException was
        // logged.
        return null;
    }
}
