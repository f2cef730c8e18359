/*
 * Shows a store page from a fixed web address in a WebView and turns taps on it into native
 * screens. The page path comes from the fragment arguments and loads once, the first time the
 * fragment becomes visible while the network flag is on. Links to the page's own server stay in
 * the WebView; other links go to the system. The page calls the bridge object registered as "test"
 * with a JSON item. The bridge picks a screen from the item's type, logs a page view, and for
 * books, videos and music first fetches details into the local file cache.
 */
package com.obreto.read.readbook.fragment.Information;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.NetWorkUtil;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.syletro.core.widget.PageLoadLayout;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Find.ReaderHuiActivity;
import com.obreto.read.readbook.activity.Information.InformationDetail;
import com.obreto.read.readbook.activity.Store.AdActivity;
import com.obreto.read.readbook.activity.Store.BookinfoActivity1;
import com.obreto.read.readbook.activity.Store.FamoiusListActivity;
import com.obreto.read.readbook.activity.Store.MingjzlActivity;
import com.obreto.read.readbook.activity.Store.MingjzlInfoActivity;
import com.obreto.read.readbook.activity.Store.SanFenPActivity;
import com.obreto.read.readbook.activity.Store.StoreListActivity;
import com.obreto.read.readbook.activity.Store.ThemeActivity;
import com.obreto.read.readbook.activity.Store.VedioinfoActivity;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.BaseFragment;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.Objects;

public class StoreFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PageLoadLayout.OnLoadListener {
    /**
     * Starts false so no load can run before builderView has looked up the views; it stays true
     * until a load is started, so an offline attempt is retried on a later visible hint.
     */
    private boolean isFirst = false;
    private boolean mHasLoadedOnce = true;
    public WebView webView;
    /**
     * Relative page path read from the "urlm" argument; initWebView appends it to the fixed base
     * address.
     */
    private String urlm;
    /**
     * Retry panel from the fragment layout, shown instead of the WebView when the network flag is
     * off.
     */
    private RelativeLayout errow;
    /**
     * Loading overlay, hidden by onPageFinished.
     */
    private RelativeLayout loading_over;
    /**
     * Error view built lazily by initErrorPage and reused for every later error.
     */
    private View mErrorView;
    /**
     * Set while the error view is inserted above the WebView, cleared by the retry button.
     */
    boolean mIsErrorPage;


    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }


    @Override
    public void builderView(View rootView) {
        isFirst = true;
        // isFirst is raised before the views are looked up; both happen in this method, so they
        // are ready together for the check in setUserVisibleHint.
        webView = (WebView) rootView.findViewById(R.id.web_id);
        loading_over = (RelativeLayout) rootView.findViewById(R.id.loading_over);
        errow = (RelativeLayout) rootView.findViewById(R.id.online_error_btn_retry);
    }

    /**
     * The argument is only a path: newInstance("home") later loads the base address followed by
     * "home".
     */
    public static StoreFragment newInstance(String loadType) {
        StoreFragment fragment = new StoreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("urlm", loadType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the fragment is visible, attached to an activity and not yet loaded;
        // hints that come before builderView are dropped and caught up by onActivityCreated.
        if (isVisibleToUser && getActivity() != null && isFirst) {
            if (NetWorkUtil.NETWORK == false) {
                // Offline: isFirst stays true here, so the next time the fragment becomes visible
                // it checks again and loads if the flag has turned on.
                errow.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            } else {
                urlm = getArguments().getString("urlm");
                initWebView(urlm);
                isFirst = false;
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays the current hint once the activity exists, so a fragment that was already
        // visible when its hint arrived still gets its first load.
        setUserVisibleHint(getUserVisibleHint());
    }


    @Override
    public void onPageLoad() {

    }

    @Override
    public void onRefresh() {

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 显示错误页面
     */
    protected void showErrorPage() {
        // Assumes the WebView sits directly in a LinearLayout; the cast fails with any other
        // parent.
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        initErrorPage();

        // Drops children from the front until only the last one is left, e.g. [header, bar, web]
        // becomes [web]; the error view then goes in at index 0 above it.
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;
    }

    // 初始化错误界面
    protected void initErrorPage() {
        // Inflated only once; later errors reuse the same view and the same retry listener.
        if (mErrorView == null) {
            mErrorView = View.inflate(getActivity(), R.layout.activity_url_error, null);
            RelativeLayout button = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) webView.getParent()).removeView(mErrorView);
                    mIsErrorPage = false;
                    webView.reload();
                }
            });
            // 拦截错误页面的点击事件
            mErrorView.setOnClickListener(null);
        }
    }


    private void initWebView(String urlm) {
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page to reach the "test" bridge; DOM storage is on for
        // pages that use web storage.
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);// 自适应手机屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollbarOverlay(true); //垂直滚动条覆盖在内容上
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条风格，覆盖在内容外侧
        webView.loadUrl("http://www.bookstore.example//mobile_h5/" + urlm);
        L.e("？？？？？？？？？？？http://www.bookstore.example//mobile_h5/" + urlm);
        // The client replaces any earlier one on this WebView, so each call to initWebView leaves
        // only one set of callbacks.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, including pages opened later inside the WebView;
                // hiding an overlay that is already gone changes nothing.
                loading_over.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the page itself shows the error view; a failing image or
                // script inside a page that did load is ignored.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The app's own pages stay in this WebView (they get the bridge); any other link goes
                // to the system.
                if (isAppPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        // Hands the link to whatever app handles the address; if none does, the
                        // link is logged and dropped and the WebView stays on its current page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        L.e("no activity for " + url);
                    }
                }
                // Always true, so the WebView never follows a link by itself; in-app pages are
                // loaded explicitly by the line above.
                return true;
            }
        });

        webView.addJavascriptInterface(new StoreFragment.Test(getActivity()), "test");
    }

    /**
     * Treats a link as in-app when its scheme, host and port all match the page now shown. Scheme
     * and host match ignoring case; a null link or a missing scheme or host gives false.
     */
    private boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        // The page itself comes from its own server; links on that server are its own pages.
        Uri base = Uri.parse(String.valueOf(webView.getUrl()));
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }


    /**
     * Bridge object exposed to page script as "test"; it holds the activity context passed in by
     * initWebView to build intents.
     */
    class Test {
        private Context mContext;

        public Test(Context context) {
            mContext = context;
        }

        /**
         * Called by page script with a JSON item; as a JavascriptInterface method it runs on the
         * WebView's bridge thread, not the UI thread.
         */
        @JavascriptInterface
        public void h5CallAppAnd2And3(String response) {
            L.e(response + "store???????????????");
            final BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            // The if/else chain is checked in order and only the first type that matches runs; a
            // type that matches nothing does nothing.
            if (bookInfo.getType().equals("bookDel")) {
                // typeId and nodeId both get the item's node id in this and every other page view
                // call here.
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                // Book and magazine items fetch the product detail before opening the book screen;
                // the screen opens only if that request succeeds.
                loadBookData(bookInfo);
            } else if (bookInfo.getType().equals("themeBookDel")) {
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent1 = new Intent(mContext, ThemeActivity.class);
                intent1.putExtra("book", bookInfo);
                startActivity(intent1);
            } else if (bookInfo.getType().equals("listDel") || bookInfo.getType().equals("themeBookList") || bookInfo.getType().equals("huiList")) {
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent1 = new Intent(mContext, StoreListActivity.class);
                intent1.putExtra("book", bookInfo);
                startActivity(intent1);
            } else if (bookInfo.getType().equals("newsDel")) {
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent1 = new Intent(mContext, InformationDetail.class);
                intent1.putExtra("book", bookInfo);
                startActivity(intent1);
            } else if (bookInfo.getType().equals("newsDelC")) {
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent1 = new Intent(mContext, InformationDetail.class);
                intent1.putExtra("book", bookInfo);
                startActivity(intent1);
            } else if (bookInfo.getType().equals("videoDel")) {
                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                // Video and music items go through loadData, which caches the detail and then
                // opens the video screen.
                loadData(bookInfo);
            } else if (bookInfo.getType().equals("video3Del")) {
                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo);
            } else if (bookInfo.getType().equals("famousZhuan")) {
                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent1 = new Intent(mContext, MingjzlActivity.class);
                intent1.putExtra("book", bookInfo);
                startActivity(intent1);
            } else if (bookInfo.getType().equals("special") || bookInfo.getType().equals("publish") || bookInfo.getType().equals("specialDel") || bookInfo.getType().equals("readDel")) {
                loadPV(bookInfo.getId(), "special", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent1 = new Intent(mContext, MingjzlActivity.class);
                intent1.putExtra("book", bookInfo);
                startActivity(intent1);
            } else if (bookInfo.getType().equals("leaderZhuan") || bookInfo.getType().equals("leaderBook") || bookInfo.getType().equals("rank")) {
                // These types and the ad types below open their screen without logging a page
                // view.
                Intent intent1 = new Intent(mContext, MingjzlActivity.class);
                L.e("领导人书架...." + bookInfo.getUrl());
                intent1.putExtra("book", bookInfo);
                startActivity(intent1);
            } else if (bookInfo.getType().equals("read")) {
                loadPV(bookInfo.getId(), "topic", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent inten = new Intent(mContext, ReaderHuiActivity.class);
                inten.putExtra("book", bookInfo);
                startActivity(inten);
            } else if (bookInfo.getType().equals("famousDel") || bookInfo.getType().equals("leaderDel")) {

                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent1 = new Intent(mContext, MingjzlInfoActivity.class);
                intent1.putExtra("book", bookInfo);
                if (bookInfo.getType().equals("famousDel")) {
                    // The column title shown on the next screen depends on the type: famous
                    // authors' column for "famousDel", leaders' column for "leaderDel".
                    intent1.putExtra("name", "名家专栏");
                } else {
                    intent1.putExtra("name", "领导专栏");
                }
                startActivity(intent1);
            } else if (bookInfo.getType().equals("specialDel")) {
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent1 = new Intent(mContext, InformationDetail.class);
                intent1.putExtra("book", bookInfo);
                startActivity(intent1);
            } else if (bookInfo.getType().equals("famousList") || bookInfo.getType().equals("leadList") || bookInfo.getType().equals("listDel")) {
                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent1 = new Intent(mContext, FamoiusListActivity.class);
                intent1.putExtra("book", bookInfo);
                // The list screen also gets the item's name as its title.
                intent1.putExtra("name", bookInfo.getName());
                startActivity(intent1);
            } else if (bookInfo.getType().equals("readDel")) {
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent1 = new Intent(mContext, InformationDetail.class);
                intent1.putExtra("book", bookInfo);
                startActivity(intent1);
            } else if (bookInfo.getType().equals("ad") || bookInfo.getType().equals("huiDel")) {
                Intent intent = new Intent(mContext, AdActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("magazineDel")) {
                loadPV(bookInfo.getId(), "magazine", bookInfo.getNodeId(), bookInfo.getNodeId());
                loadBookData(bookInfo);
            } else if (bookInfo.getType().equals("musicDel")) {
                loadPV(bookInfo.getId(), "music", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo);
            }
        }
    }


    /**
     * get请求 获取视频/音频详情
     */
    private void loadData(final BookInfo bookInfo) {
        // Needs the fragment to be attached; requireNonNull throws a NullPointerException if the
        // activity is gone when the bridge fires.
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                // The parsed detail is passed on only through the file cache under "vedio"; the
                // intent carries just the bridge item, so the write has to happen before the
                // screen starts.
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(getActivity(), VedioinfoActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                // Any failed request shows a long toast saying details can be viewed only after
                // logging in.
                T.showLong(getActivity(), "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        // The user id goes with the request only when a member id is set; with an empty id the
        // request carries the product id alone.
        if (!"".equals(Constants.MEMBER_ID_VALUE)) {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }

    /**
     * get请求
     */
    private void loadData3(final BookInfo bookInfo) {
        // Same request and cache key as loadData; only the screen opened on success differs.
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(getActivity(), SanFenPActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(getActivity(), "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        if (!"".equals(Constants.MEMBER_ID_VALUE)) {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }


    /**
     * get请求
     */
    private void loadBookData(final BookInfo bookInfo) {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                // Book detail goes to the system cache under "mm" before the book screen starts;
                // the intent carries only the bridge item.
                BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");
                Intent intent = new Intent(getActivity(), BookinfoActivity1.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(getActivity(), "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        if (!"".equals(Constants.MEMBER_ID_VALUE)) {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }


    /**
     * get请求 获取pv
     */
    private void loadPV(String resourceId, String resourceType, String typeId, String nodeId) {
        // Page views are logged without waiting: both callbacks are empty, so success and failure
        // look the same to the caller.
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {

            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        // source and resourceId are always sent; the other three are sent only when
        // TextUtil.isEmpty says they are not empty, e.g. a null node id leaves out both typeId and
        // nodeId.
        requestParams.put("source", "android");
        requestParams.put("resourceId", resourceId);
        if (!TextUtil.isEmpty(resourceType)) {
            requestParams.put("resourceType", resourceType);
        }
        if (!TextUtil.isEmpty(typeId)) {
            requestParams.put("typeId", typeId);
        }
        if (!TextUtil.isEmpty(nodeId)) {
            requestParams.put("nodeId", nodeId);
        }


        asyncTask.get("/mobile_data/pv_log", requestParams);
    }
}
