/*
 * Shows a product's catalog as text rows taken from HTML. When the page is visible, loadData reads
 * the product id from the BookDetelInfo cached under key "mm" and fetches the product detail. On
 * success it uses Jsoup to pull the text of every span element out of the catalog HTML into a list
 * for MuluAdapter1. builderView finds the RecyclerView once and sets isFirst, which the visibility
 * hooks check before they request.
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
import com.obreto.read.readbook.adapter.MuluAdapter;
import com.obreto.read.readbook.adapter.MuluAdapter1;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.core.BaseFragment;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BookMlFragmentActivity extends BaseFragment {
    private RecyclerView recyclerView;
    private BookDetelInfo bookDetelInfo;
    private MuluAdapter muluAdapter;
    private List<String> list;
    private boolean isFirst = false;
    public  static BookMlFragmentActivity newInstance() {
        return new BookMlFragmentActivity();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_bookml, container, false);
    }

    @Override
    public void builderView(View rootView) {
        recyclerView = rootView.findViewById(R.id.lv_id);

        // Never cleared, so the catalog is fetched again each time this page becomes visible.
        isFirst = true;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hints delivered before the fragment is attached are skipped; onActivityCreated replays
        // the hint once the activity exists.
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
                bookDetelInfo = JSONParseUtil.parseObject(response, BookDetelInfo.class);//解析
                // A new list on each success, so a reload replaces the rows instead of adding to
                // the previous ones.
                list  = new ArrayList<>();
                // When the reply has no catalog, no adapter is set and the RecyclerView keeps
                // whatever it showed before, or stays empty.
                if (bookDetelInfo.getDataList().getCatalog()!=null){
                    Document document = Jsoup.parse(bookDetelInfo.getDataList().getCatalog());
                    // Only span text is kept, in document order, with markup dropped. For example,
                    // "<span>Ch 1</span><span>Ch 2</span>" gives two rows, "Ch 1" and "Ch 2".
                    Elements element = document.getElementsByTag("span");
                    for (Element link : element) {
                        String linkhref = link.text();
                        list.add(linkhref);
                    }
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(new MuluAdapter1(getContext(),list));
                }


            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        BookDetelInfo bookInfo = (BookDetelInfo)FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM,"mm");
        // An empty cached id sends the request without an id parameter.
        if (!TextUtil.isEmpty(bookInfo.getDataList().getId()))
            requestParams.put("id",bookInfo.getDataList().getId());
        asyncTask.get("/mobile_data/store_product_detail",requestParams);
    }
}
