/*
 * Lists comments for a video and loads further pages on scroll. newInstance stores a
 * caller-supplied origin in a static field, and getRootView reads it to pick between the book
 * comment layout and a video-playback comment layout. The first attached, visible display calls
 * loadData(FIRST) with the id from the Videoinfo cached under key "vedio". After that, the scroll
 * listener calls loadData(PAGE) at the end of the list, which sends "cur" and appends results to
 * TalkAdapter1. page, eachSize and loadmore hold the paging state across these calls.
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
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.adapter.TalkAdapter1;
import com.obreto.read.readbook.bean.TuShuTalk;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.BaseFragment;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.List;
import java.util.Objects;

public class VideoPlFragmentActivity extends BaseFragment {
    /**
     * Static, so every instance shares it: the value from the most recent newInstance call is the
     * one read whenever any instance inflates its view. It must be set before getRootView runs,
     * because equals is called on it.
     */
    private static String fromW;
    private RecyclerView recyclerView;
    private int page = 2;
    private boolean loadmore = true;
    private int eachSize = 10;
    private List<TuShuTalk.DataListBean> list;
    private TalkAdapter1 talkAdapter;
    private LinearLayoutManager linearLayoutManager;

    public  static VideoPlFragmentActivity newInstance(String from) {
        fromW=from;
        return new VideoPlFragmentActivity();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "videoinfoAc" chooses fragment_bookpl; any other value chooses
        // fragment_video_play_pl. Both layouts need a RecyclerView with id lv_id for builderView.
        if(fromW.equals("videoinfoAc")){
            return inflater.inflate(R.layout.fragment_bookpl, container, false);
        }else{
            return inflater.inflate(R.layout.fragment_video_play_pl, container, false);

        }

    }

    @Override
    public void builderView(View rootView) {
        recyclerView = rootView.findViewById(R.id.lv_id);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger the next page.
                if (dy > 0) {//开始加载更多数据
                    int vistbleItemC = linearLayoutManager.getChildCount();
                    int pastItemC = linearLayoutManager.findFirstVisibleItemPosition();
                    int totalCount = linearLayoutManager.getItemCount();
                    // Reaching the end: with 20 items, first visible position 15 and 5 visible
                    // children, 5 + 15 >= 20 triggers. loadmore is cleared first so no second
                    // request starts while this one is pending.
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

        // Loads only until a FIRST load succeeds and the adapter exists; hints that come before
        // attachment are skipped.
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
                L.e(response+"vidio  ++++pinglun");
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
                        // An empty or missing page leaves loadmore false and ends paging.
                        if(!CollectionUtil.listIsNull(list)){
                            loadmore = true;

                            talkAdapter.addAll(list);
                            // Trace: after a first batch of 10 and a second page of 7, eachSize is
                            // 17, so a next page of 10 goes to positions 17 through 26; eachSize
                            // then becomes 27 and page becomes 4.
                            talkAdapter.notifyItemRangeInserted(eachSize, list.size());
                            eachSize += list.size();
                            page++;
                        }
                        break;
                    default:
                        break;
                }
            }

            // Nothing happens on failure; after a failed PAGE request loadmore stays false, so
            // scrolling triggers no more requests.
            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        Videoinfo videoinfo =  (Videoinfo) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM,"vedio");

            // Unlike the book comment page, the id is sent even when it is empty.
            requestParams.put("id",videoinfo.getDataList().getId());
            // "cur" is sent only for PAGE loads; the first request omits it.
            if(eloadType!=EloadType.FIRST){
                requestParams.put("cur",page);
            }
        asyncTask.get("/mobile_data/store_book_comment",requestParams);
    }
}
