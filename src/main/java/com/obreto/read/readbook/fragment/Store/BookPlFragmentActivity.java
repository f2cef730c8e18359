/*
 * Lists comments for a product and pages in more as the user scrolls. The first time the fragment
 * is visible and attached, loadData(FIRST) fetches the comment endpoint with the id from the
 * BookDetelInfo cached under key "mm" and installs a TalkAdapter1. After that, the scroll listener
 * calls loadData(PAGE) when the last item comes into view; this sends the page number as "cur" and
 * appends the results. page, eachSize and loadmore are the shared paging state: loadmore blocks
 * overlapping requests, page is the next page to ask for, and eachSize is the adapter position
 * where the next batch goes.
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
import com.syletro.core.api.EloadType;
import com.syletro.core.utils.CollectionUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.adapter.TalkAdapter1;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.TuShuTalk;
import com.obreto.read.readbook.core.BaseFragment;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.List;
import java.util.Objects;

public class BookPlFragmentActivity extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * Starts at 2 because the first request sends no "cur", so the first scroll-triggered request
     * asks for page 2.
     */
    private int page = 2;
    private boolean loadmore = true;
    /**
     * Start position passed to notifyItemRangeInserted for the next page, advanced by each page's
     * size; the starting value 10 matches a first batch of ten items at positions 0 to 9.
     */
    private int eachSize = 10;
    private List<TuShuTalk.DataListBean> list;
    private TalkAdapter1 talkAdapter;
    private LinearLayoutManager linearLayoutManager;

    public  static BookPlFragmentActivity newInstance() {
        return new BookPlFragmentActivity();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_bookpl, container, false);
    }

    @Override
    public void builderView(View rootView) {
        recyclerView = rootView.findViewById(R.id.lv_id);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls are checked for reaching the end.
                if (dy > 0) {//开始加载更多数据
                    int vistbleItemC = linearLayoutManager.getChildCount();
                    int pastItemC = linearLayoutManager.findFirstVisibleItemPosition();
                    int totalCount = linearLayoutManager.getItemCount();
                    // Visible children plus the first visible position reaching the item count
                    // means the last item is on screen. For example, 10 items, first visible
                    // position 4 and 6 visible children give 10 >= 10. loadmore is cleared before
                    // the request so later scroll events can't start a second one while it is
                    // pending.
                    if (loadmore && vistbleItemC + pastItemC >= totalCount) {
                        loadmore = false;
                        loadData(EloadType.PAGE);
                    }
                }
            }
        });
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The adapter doubles as the first-load flag: once a FIRST load has succeeded, later
        // visibility changes do not refetch. Hints that come before attachment are skipped.
        if(isVisibleToUser && getActivity() != null && talkAdapter == null){
            loadData(EloadType.FIRST);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays the current hint so a page that was already visible loads once the activity
        // exists.
        setUserVisibleHint(getUserVisibleHint());
    }
    private void loadData(final EloadType eloadType) {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false){
            @Override
            public void loadSuccess(String response) {
                L.e(response+"pinglun");
                TuShuTalk tuShuTalk = JSONParseUtil.parseObject(response,TuShuTalk.class);
                list = tuShuTalk.getDataList();
                switch (eloadType){
                    case FIRST:
                        talkAdapter = new TalkAdapter1(list,getContext());
                        linearLayoutManager = new LinearLayoutManager(getContext());
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(talkAdapter);
                        break;
                    case PAGE:
                        // An empty or missing page leaves loadmore false, so scrolling stops
                        // asking for more.
                        if(!CollectionUtil.listIsNull(list)){
                            loadmore = true;

                            talkAdapter.addAll(list);
                            // Trace: with eachSize 10 and page 2, a page of 10 items is inserted
                            // at positions 10 through 19; eachSize then becomes 20 and page
                            // becomes 3.
                            talkAdapter.notifyItemRangeInserted(eachSize, list.size());
                            eachSize += list.size();
                            page++;
                        }
                        break;
                }
            }

            // Nothing happens on failure; after a failed PAGE request loadmore stays false, so no
            // further pages are requested.
            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();//查询图书的参数设置
        BookDetelInfo bookInfo = (BookDetelInfo)FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM,"mm");
        if (!TextUtil.isEmpty(bookInfo.getDataList().getId())){
            requestParams.put("id",bookInfo.getDataList().getId());
            // "cur" is added only for PAGE loads, and only when an id is present.
            if(eloadType!=EloadType.FIRST){
                requestParams.put("cur",page);
            }
        }

        asyncTask.get("/mobile_data/store_book_comment",requestParams);
    }
}
