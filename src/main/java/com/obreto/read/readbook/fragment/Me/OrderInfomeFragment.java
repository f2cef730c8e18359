/*
 * Shows one status-filtered list of the member's orders from /mobile_data/center_orders and reacts
 * to order actions broadcast elsewhere in the app. The first time the fragment becomes visible
 * with an attached activity, it reads its arguments and registers seven broadcast receivers. From
 * then on, every setUserVisibleHint call passes the stored status label to data, which maps it to
 * a query value and calls loadOderData. loadOderData replaces the adapter and resets the paging
 * fields, and the scroll listener then appends further pages through loadMoreData. Cancel,
 * return-cancel and receipt-confirm requests reload the list on success, a logistics lookup opens
 * CheckKuaiDiActivity, and onDestroy unregisters the receivers.
 */
package com.obreto.read.readbook.fragment.Me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.syletro.core.widget.PageLoadLayout;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Me.CheckKuaiDiActivity;
import com.obreto.read.readbook.activity.Store.MainActivity;
import com.obreto.read.readbook.adapter.OrderInfoAdapter;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.OrderInfo;
import com.obreto.read.readbook.bean.qxOder;
import com.obreto.read.readbook.core.BaseFragment;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OrderInfomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PageLoadLayout.OnLoadListener {

    /**
     * Receivers are kept in fields so onDestroy can unregister them; they stay null until
     * setUserVisibleHint's first-visible block registers them.
     */
    private BroadcastReceiver receiver6;
    private BroadcastReceiver receiver5;
    private BroadcastReceiver receiver4;
    private BroadcastReceiver receiver7;
    private RecyclerView listView;
    private OrderInfoAdapter orderInfoAdapter;
    private OrderInfo orderInfo;
    private List<OrderInfo.DataListBean> dataListBeans;
    private TextView textView;
    /**
     * Next page number sent as "cur" by loadMoreData; loadOderData fetches the first page without
     * "cur" and resets this to 2, and each non-empty extra page increments it.
     */
    private int page = 2;
    private int loadType;
    /**
     * 是否允许加载更多
     */
    private boolean isLoading = true;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Number of rows the adapter already holds, used as the insertion position for appended pages;
     * loadOderData resets it to the size of the first page.
     */
    private int listSize = 10;
    private RelativeLayout relativeLayout;

    /**
     * Makes argument reading and receiver registration happen once per fragment instance, so no
     * receiver is registered twice.
     */
    private boolean mHasLoadedOnce = false;
    private BroadcastReceiver receiver3;

    /**
     * Status query value last chosen by data; the scroll listener reuses it so extra pages keep
     * the same filter as the first page.
     */
    private String param;

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_info_me, container, false);
    }

    @Override
    public void builderView(View rootView) {
        listView = (RecyclerView) rootView.findViewById(R.id.lv_id);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rv_id);
        textView = (TextView) rootView.findViewById(R.id.btn_id);
        // Triggers paging when the user scrolls down to the end of the list; linearLayoutManager
        // is assigned by loadOderData together with the adapter.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    int vistbleItemCount = linearLayoutManager.getChildCount();
                    int passItemCount = linearLayoutManager.findFirstVisibleItemPosition();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    if (isLoading) {
                        // The end is reached when the visible count plus the first visible
                        // position covers the total, e.g. 4 visible rows starting at position 6 of
                        // 10 gives 10 >= 10.
                        if ((vistbleItemCount + passItemCount) >= totalItemCount) {
                            // Cleared before the request so further scroll events cannot start
                            // duplicate requests while one is in flight; only a non-empty page
                            // sets it back.
                            isLoading = false;
                            loadMoreData(param);
                        }
                    }

                }
            }
        });
    }


    /**
     * 加载更多
     */
    private void loadMoreData(final String parm) {
        // Fetches page "page" with the current filter and appends it to dataListBeans, which is
        // the same list the adapter was built on, so only an insertion notice is needed.
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("loadmore-----------" + responseInfo);
                orderInfo = JSONParseUtil.parseObject(responseInfo, OrderInfo.class);
                if (orderInfo != null) {
                    // An empty page leaves isLoading false and page unchanged, so scrolling stops
                    // requesting more until loadOderData resets the state; a failed request, whose
                    // exception() does nothing, has the same effect.
                    if ((orderInfo.getDataList().size()) != 0) {
                        dataListBeans.addAll(orderInfo.getDataList());
                        // Example: a first page of 10 rows gives listSize 10; a 10-row extra page
                        // is inserted at positions 10 to 19, then listSize becomes 20 and page
                        // becomes 3.
                        orderInfoAdapter.notifyItemRangeInserted(listSize, orderInfo.getDataList().size());
                        listSize = listSize + orderInfo.getDataList().size();
                        isLoading = true;
                        page++;
                    }
                }
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("cur", page);
        // "all" sends no status parameter, so the server is asked for orders of every status; any
        // other value is sent as the status filter.
        if (!parm.equals("all")) {
            requestParams.put("status", parm);
        }
        asyncTask.get("/mobile_data/center_orders", requestParams);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Integer codes that callers pass to newInstance and that setUserVisibleHint reads back into
     * loadType.
     */
    public interface LoadType {
        int UN_SEND = 1;
        int RETURN = 2;
        int UN_PAY = 3;
        int SEND = 4;
        int UNJUDGE = 5;
        int SUCCECE = 6;
        int CLOSE = 7;
        int ALL = 8;
    }

    public static OrderInfomeFragment newInstance(int loadType) {
        OrderInfomeFragment fragment = new OrderInfomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("loadType", loadType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Besides the code, stores the status label under "urlm"; setUserVisibleHint reads it back
     * with getString and passes it to data on each visibility change.
     */
    public static OrderInfomeFragment newInstance(int loadType, String orderInfo) {
        OrderInfomeFragment fragment = new OrderInfomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("loadType", loadType);
        bundle.putSerializable("urlm", orderInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Status label from the arguments, such as "全部"; unset until the first-visible block reads it,
     * so earlier setUserVisibleHint calls do not load anything.
     */
    private String urlm;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Initialisation needs an attached activity, because the receivers are registered on it,
        // and runs only while no adapter exists and nothing has loaded yet.
        if (isVisibleToUser) {
            if (getActivity() != null) {
                if (orderInfoAdapter == null) {
                    if (!mHasLoadedOnce) {
                        mHasLoadedOnce = true;
                        Bundle bundle = getArguments();
                        loadType = bundle.getInt("loadType");
                        urlm = bundle.getString("urlm");
                        broadCancleOrder();
                        broadQueRen();
                        broadCancelHuiji();
                        broadCheckKuaidi();
                        broadPingJia();
                        broadPayOrder();
                        broadPaySeccess();
                    }
                }
            }
        }
        // Runs on every call, whether the fragment is becoming visible or hidden, so each change
        // of page in the host reloads the list from the first page.
        if (!TextUtil.isEmpty(urlm)) {
            data(urlm);
        }

    }

    /**
     * 根据评论刷新
     */
    private void broadPingJia() {
        receiver6 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                data(urlm);
            }
        };
        registerAppReceiver(receiver6, new IntentFilter("com.obreto.pingjia"));
    }

    /**
     * RECEIVER_NOT_EXPORTED exists from API 33; on those releases the receiver gets only
     * broadcasts from this app, while older releases use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 查看物流
     */
    private void broadCheckKuaidi() {
        receiver5 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sender must put the order id under "orderId" here, whereas the cancel and
                // confirm receivers read "orderid".
                String id = intent.getStringExtra("orderId");
                CheckKuaidi(id);
            }
        };
        registerAppReceiver(receiver5, new IntentFilter("com.yy.css.checkkusidi"));
    }

    /**
     * 取消退货
     */
    private void broadCancelHuiji() {
        receiver4 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String orderId = intent.getStringExtra("orderId");
                cancelHuiji(orderId);
            }
        };
        registerAppReceiver(receiver4, new IntentFilter("com.yy.css.cancelhuiji"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Repeats the visibility check once the activity exists, because setUserVisibleHint may
        // have run earlier with getActivity() still null and skipped initialisation.
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public void onPageLoad() {

    }

    /**
     * 取消退货
     */
    public void cancelHuiji(String id) {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                // The response is parsed by hand; only a "respMsg" equal to "SUCCESS" counts as
                // success and reloads the list, any other value shows the failure toast.
                JSONTokener tokener = new JSONTokener(responseInfo);
                try {
                    JSONObject jsonObject = (JSONObject) tokener.nextValue();
                    if ((jsonObject.get("respMsg").toString()).equals("SUCCESS")) {
                        Toast.makeText(getActivity(), "取消成功", Toast.LENGTH_SHORT).show();
                        data(urlm);
                    } else {
                        Toast.makeText(getActivity(), "取消不成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("orderid", id);
        asyncTask.get("/mobile_data/center_order_returnx", requestParams);

    }

    /**
     * Loads the first page for the given status value and rebuilds the list view; it is the reset
     * point for all paging state that loadMoreData relies on.
     */
    public void loadOderData(final String parm) {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("----------orderlist-" + responseInfo);
                orderInfo = JSONParseUtil.parseObject(responseInfo, OrderInfo.class);
                // An empty result hides the list and shows the empty layout, whose button opens
                // MainActivity and finishes the current activity.
                if ((orderInfo.getDataList().size()) == 0) {
                    listView.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.VISIBLE);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                        }
                    });

                } else {
                    relativeLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // The adapter is built on this list object, which loadMoreData later appends
                    // to, so new pages show without creating a new adapter.
                    dataListBeans = orderInfo.getDataList();
                    // A fresh first page: load-more starts again from page 2 after it.
                    page = 2;
                    listSize = dataListBeans.size();
                    isLoading = true;
                    // The status value is handed to the adapter too, so row contents can depend on
                    // which filter produced them.
                    orderInfoAdapter = new OrderInfoAdapter(getActivity(), dataListBeans, parm);
                    linearLayoutManager = new LinearLayoutManager(getContext());
                    listView.setLayoutManager(linearLayoutManager);
                    orderInfoAdapter.notifyDataSetChanged();
                    listView.setAdapter(orderInfoAdapter);
                }
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        if (!parm.equals("all")) {
            requestParams.put("status", parm);

        }
        L.e("-----------" + "/mobile_data/center_orders", requestParams);

        asyncTask.get("/mobile_data/center_orders", requestParams);
    }

    /**
     * Maps a status label to the query value the order endpoints expect, e.g. "待发货" becomes
     * "un_send"; a label matching no case leaves param as it was before the call.
     */
    public void data(String statuo) {
        switch (statuo) {
            case "待付款":
                param = "un_pay";
                break;
            case "待发货":
                param = "un_send";
                break;
            case "已发货":
                param = "send";
                break;
            case "待评价":
                param = "un_judge";
                break;
            case "已完成":
                param = "success";
                break;
            case "已关闭":
                param = "close";
                break;
            case "退换":
                param = "return";
                break;
            case "全部":
                param = "all";
                break;
        }
        loadOderData(param);
    }

    /**
     * 取消订单
     */
    private void cancleOrder(final String attr) {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("========cancleOrder-" + responseInfo);
                // Success means respMsg equals "SUCCESS"; the list is then reloaded with the
                // stored label so the cancelled order moves out of or changes within this status.
                qxOder qx = JSONParseUtil.parseObject(responseInfo, qxOder.class);
                if ((qx.getRespMsg()).equals("SUCCESS")) {
                    T.showLong(getActivity(), "取消订单成功");
                    data(urlm);
                } else
                    T.showLong(getActivity(), "取消订单失败");
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        L.e(attr + "  orderid cancle");
        requestParams.put("order_id", attr);
        asyncTask.get("/mobile_data/center_order_cancel", requestParams);
    }

    private BroadcastReceiver broadcastReceiver;

    public void broadCancleOrder() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Cancel and confirm broadcasts carry the order id under the lowercase key
                // "orderid".
                String id = intent.getStringExtra("orderid");
                cancleOrder(id);
            }
        };
        registerAppReceiver(broadcastReceiver, new IntentFilter("com.yy.cn.cancle.order"));
    }

    private BroadcastReceiver receiver;

    public void broadQueRen() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String id = intent.getStringExtra("orderid");
                loadGood(id);
            }
        };
        registerAppReceiver(receiver, new IntentFilter("com.yy.cn.queren"));
    }

    /**
     * 付款成功后刷新
     */
    public void broadPaySeccess() {
        receiver3 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                data(urlm);
            }
        };
        registerAppReceiver(receiver3, new IntentFilter("com.yy.cn.pay.seccusss"));
    }

    /**
     * 确认收货
     */
    private void loadGood(String id) {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "确认收货");
                qxOder qx = JSONParseUtil.parseObject(responseInfo, qxOder.class);
                if ((qx.getRespMsg()).equals("SUCCESS")) {
                    T.showLong(getActivity(), "确认收货成功");
                    // After a confirmed receipt, a "com.yy.cn.queren.good" broadcast tells other
                    // registered screens, and the list is reloaded.
                    Intent queren = new Intent();
                    queren.setAction("com.yy.cn.queren.good");
                    getActivity().sendBroadcast(queren);
                    data(urlm);
                } else
                    T.showLong(getActivity(), "确认收货失败");
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("order_id", id);
        asyncTask.get("/mobile_data/center_order_receipt", requestParams);
    }

    private BroadcastReceiver getReceiver;

    public void broadPayOrder() {
        getReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                data(urlm);
            }
        };
        registerAppReceiver(getReceiver, new IntentFilter("com.yy.cn.pay.order"));
    }

    /**
     * 查看物流
     */
    public void CheckKuaidi(String id) {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                // "dataList" in the logistics response is itself a JSON object; it is turned back
                // into text and parsed again to read its "id" and "name", which are passed to
                // CheckKuaiDiActivity.
                JSONTokener jsonTokener = new JSONTokener(responseInfo);
                try {
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    String dataList = jsonObject.get("dataList").toString();
                    JSONTokener jsonTokener1 = new JSONTokener(dataList);
                    JSONObject jsonObject1 = (JSONObject) jsonTokener1.nextValue();
                    Intent intent = new Intent(getActivity(), CheckKuaiDiActivity.class);
                    intent.putExtra("id", jsonObject1.get("id").toString());
                    intent.putExtra("name", jsonObject1.get("name").toString());
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("order_id", id);
        asyncTask.get("/mobile_data/center_order_logistics", requestParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if it was created, since registration happens only
        // once the fragment has first been visible with an activity.
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (receiver3 != null) {
            getActivity().unregisterReceiver(receiver3);
        }
        if (getReceiver != null) {
            getActivity().unregisterReceiver(getReceiver);
        }
        if (receiver4 != null) {
            getActivity().unregisterReceiver(receiver4);
        }
        if (receiver5 != null) {
            getActivity().unregisterReceiver(receiver5);
        }
        if (receiver6 != null) {
            getActivity().unregisterReceiver(receiver6);
        }
    }

}
