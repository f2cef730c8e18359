/*
 * Shows the user's multimedia shelf as a two-column staggered grid, fetched from
 * "/mobile_data/shelf_list" with the member id, type "multimedia" and a sort value. The first
 * load, with sort "name", runs on the first visible hint after builderView. Later loads come from
 * broadcasts: "com.yy.cn.reflash" repeats the sort held in type, and "com.yy.cn.select" carries a
 * new sort in its "value" extra. The three receivers are re-registered on every onResume and
 * removed in onDestroy. An empty result or a missing member id reveals a panel whose button opens
 * MainActivity and finishes the host activity.
 */
package com.obreto.read.readbook.fragment.BookStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Store.MainActivity;
import com.obreto.read.readbook.activity.Store.SanFenPActivity;
import com.obreto.read.readbook.activity.Store.VedioActivity;
import com.obreto.read.readbook.adapter.StaggeredGirdFilmAdapter;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.ShuJia;
import com.obreto.read.readbook.core.BaseFragment;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.utils.RecyclerViewOnItemClickListener;

import java.util.Objects;

public class BookHomeFilmFragmentActivity extends BaseFragment {
    /**
     * Latest parsed response; item clicks read from it, so they always use the list of the most
     * recent load.
     */
    private ShuJia shuJia;
    private RecyclerView recyclerView;

    /**
     * Set by builderView so setUserVisibleHint knows the views exist.
     */
    private boolean mHasLoadedOnce = false;

    private StaggeredGirdFilmAdapter adapter;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver getBroadcastReceiver;
    /**
     * Sort reused by the refresh receiver. It starts as "author" although the first load passes
     * "name", and only the broadPx receiver changes it.
     */
    private String type = "author";
    private BroadcastReceiver getReceiver1;
    /**
     * Empty-shelf panel, shown instead of the grid.
     */
    private RelativeLayout rv;
    private TextView textView;


    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_book_homefilm, container, false);
    }

    public static BookHomeFilmFragmentActivity newInstance() {
        // No arguments are set; all state comes from the lifecycle and broadcasts.
        return new BookHomeFilmFragmentActivity();
    }

    @Override
    public void builderView(View rootView) {
        mHasLoadedOnce = true;

        recyclerView = rootView.findViewById(R.id.recycler_view_id);
        rv = rootView.findViewById(R.id.rv_id);
        textView = rootView.findViewById(R.id.btn_id);

    }

    public void broadOrderSuccess() {
        // onResume runs again on every return; drop the receiver of the previous run first
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads with the field type, so a refresh keeps the last sort chosen through
                // broadPx.
                loadData(type);
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.yy.cn.reflash");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three receivers are replaced on each resume, so each stays registered while paused
        // until onDestroy or the next resume.
        broadOrderSuccess();
        init();
        broadPx();
    }

    public void broadPx() {
        if (getReceiver1 != null) {
            getActivity().unregisterReceiver(getReceiver1);
        }
        getReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stores the sort before loading, so a later "com.yy.cn.reflash" repeats it.
                type = intent.getStringExtra("value");
                loadData(type);
            }
        };
        getActivity().registerReceiver(getReceiver1, new IntentFilter("com.yy.cn.select"));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //没初始化为空
        if (isVisibleToUser && getActivity() != null && mHasLoadedOnce && this.adapter == null) {
            mHasLoadedOnce = true;
            // The login panel is shown, but the load below still runs with the empty id.
            if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                rv.setVisibility(View.VISIBLE);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                        getActivity().finish();
                    }
                });
            }
            loadData("name");
        }
    }


    public void init() {
        if (getBroadcastReceiver != null) {
            getActivity().unregisterReceiver(getBroadcastReceiver);
        }
        getBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This local type shadows the field, so this receiver reloads without changing the
                // sort kept for refreshes.
                String type = intent.getStringExtra("value");
                loadData(type);
            }
        };
        getActivity().registerReceiver(getBroadcastReceiver, new IntentFilter("com.yy.cn.select"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays the hint once the activity is attached, so an already visible page loads its
        // first list.
        setUserVisibleHint(getUserVisibleHint());
    }

    public void loadData(String type) {
        // Objects.requireNonNull throws NullPointerException if getAbstractActivity returns null,
        // for example when the fragment is detached.
        CoreActivity.AsyncTask asyncTask = Objects
                .requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "多媒体");
                shuJia = JSONParseUtil.parseObject(responseInfo, ShuJia.class);
                // A fresh two-column vertical layout manager is set on every successful load.
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
                        StaggeredGridLayoutManager.VERTICAL));
                // Zero items hides the grid and shows the panel; otherwise the panel is hidden and
                // a new adapter is built on the returned list.
                if (shuJia.getDataList().size() <= 0){
                    recyclerView.setVisibility(View.GONE);
                    rv.setVisibility(View.VISIBLE);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                        }
                    });
                } else {
                    rv.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter=new StaggeredGirdFilmAdapter(getActivity(),shuJia.getDataList());
                    adapter.setOnItemListener(new RecyclerViewOnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                            String type=shuJia.getDataList().get(position).getType();
                            // "video3" items open SanFenPActivity with only the item id; every
                            // other type opens VedioActivity with the whole item and "from" set to
                            // "home".
                            if (type.equals("video3")){
                                Log.e("---------",shuJia.getDataList().get(position).getPath());
                                Intent intent=new Intent(getActivity(), SanFenPActivity.class);
                                intent.putExtra("id",shuJia.getDataList().get(position).getId());
                                startActivity(intent);
                            }else {
                                Intent intent=new Intent(getActivity(), VedioActivity.class);
                                intent.putExtra("book",
                                        shuJia
                                                .getDataList()
                                                .get(position)
                                );

                                intent.putExtra("from","home");
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onItemLongClick(RecyclerView.ViewHolder viewHolder, int position) {

                        }
                    });
                    recyclerView.setAdapter(adapter);
                }
            }

            // Failure is ignored, so the grid or panel keeps its previous state.
            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        // Sends the member id, the fixed type "multimedia" and the given sort, e.g. "name" or
        // "author" from the popup.
        requestParams.put("user_id",
                Constants.MEMBER_ID_VALUE);
        requestParams.put("type", "multimedia");
        requestParams.put("sort", type);
        asyncTask
                .get("/mobile_data/shelf_list",
                        requestParams);
        L.e(
                "-----------/mobile_data/shelf_list",
                requestParams);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters each receiver still held, so none outlives the fragment.
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        if (getBroadcastReceiver != null) {
            getActivity().unregisterReceiver(getBroadcastReceiver);
        }
        if (getReceiver1 != null) {
            getActivity().unregisterReceiver(getReceiver1);
        }
    }
}
