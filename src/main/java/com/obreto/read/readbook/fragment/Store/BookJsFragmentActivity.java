/*
 * Shows one product's description text as a one-row list. When the page becomes visible, loadData
 * reads the product id from a BookDetelInfo held in the local file cache under key "mm". It then
 * requests the product detail endpoint, parses the JSON reply and hands the description to
 * MuluAdapter1. setUserVisibleHint and onActivityCreated together decide when the request runs,
 * and isFirst is the flag between them that says the view exists.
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
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.adapter.MuluAdapter1;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.core.BaseFragment;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BookJsFragmentActivity extends BaseFragment {
    private RecyclerView recyclerView;
    private BookDetelInfo bookDetelInfo;
    private boolean isFirst = false;
    public  static BookJsFragmentActivity newInstance() {
        return new BookJsFragmentActivity();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_bookjs, container, false);
    }

    @Override
    public void builderView(View rootView) {
        // Set once the view exists and never cleared, so every later change to visible starts
        // another request, not just the first one.
        isFirst = true;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility hints can arrive before the fragment is attached, while getActivity() is
        // null; those are skipped, and onActivityCreated replays the hint later.
        if(isVisibleToUser && getActivity() != null && isFirst){
            loadData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays the current hint now that the activity exists, so a page that was already
        // visible before attachment still loads.
        setUserVisibleHint(getUserVisibleHint());
    }

    private void loadData() {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false){
            @Override
            public void loadSuccess(String response) {
                bookDetelInfo = JSONParseUtil.parseObject(response, BookDetelInfo.class);//解析

                // Looked up on each success and given a fresh layout manager and adapter, so a
                // reload replaces the shown row rather than adding one.
                recyclerView = rootView.findViewById(R.id.lv_id);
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
        BookDetelInfo bookInfo = (BookDetelInfo)FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM,"mm");
        // With an empty cached id the request goes out with no id parameter.
        if (!TextUtil.isEmpty(bookInfo.getDataList().getId()))
            requestParams.put("id",bookInfo.getDataList().getId());
        asyncTask.get("/mobile_data/store_product_detail",requestParams);
    }
}
