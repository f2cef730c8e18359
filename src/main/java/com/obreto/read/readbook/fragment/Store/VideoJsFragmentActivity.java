/*
 * Shows a video item's description text as a one-row list. loadData reads the id from a Videoinfo
 * held in the local file cache under key "vedio" and requests the same product detail endpoint the
 * book pages use. It parses the reply as BookDetelInfo and hands the description to MuluAdapter1.
 * builderView finds the RecyclerView and sets isFirst, and the visibility hooks then start the
 * request once the page is visible and the activity exists.
 */
package com.obreto.read.readbook.fragment.Store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.adapter.MuluAdapter1;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.BaseFragment;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VideoJsFragmentActivity extends BaseFragment {
    private RecyclerView recyclerView;
    private BookDetelInfo bookDetelInfo;
    private boolean isFirst = false;
    public  static VideoJsFragmentActivity newInstance() {
        return new VideoJsFragmentActivity();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Same layout as the book description page; it must contain the RecyclerView with id lv_id
        // that builderView looks up.
        return inflater.inflate(R.layout.fragment_bookjs, container, false);
    }

    @Override
    public void builderView(View rootView) {
        // Never cleared, so the description is requested again each time this page becomes
        // visible.
        isFirst = true;
        recyclerView = rootView.findViewById(R.id.lv_id);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Skips hints that arrive before the fragment is attached; onActivityCreated replays them.
        if(isVisibleToUser && getActivity() != null && isFirst){
            loadData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the pending load for a page that was already visible before its activity existed.
        setUserVisibleHint(getUserVisibleHint());
    }

    private void loadData() {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false){
            @Override
            public void loadSuccess(String response) {
                L.e(response+"vedio++mulu");
                bookDetelInfo = JSONParseUtil.parseObject(response, BookDetelInfo.class);//解析
                // A fresh single-item list and adapter on each success, so reloading replaces the
                // row.
                List<String> list  = new ArrayList<>();
                list.add(bookDetelInfo.getDataList().getDesc());
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(new MuluAdapter1(getContext(),list));
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        Videoinfo videoinfo = (Videoinfo)FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM,"vedio");
        // With an empty id the request is sent without an id parameter.
        if (!TextUtil.isEmpty(videoinfo.getDataList().getId()))
            requestParams.put("id",videoinfo.getDataList().getId());
        asyncTask.get("/mobile_data/store_product_detail",requestParams);
    }
}
