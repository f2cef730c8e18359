/*
 * Hosts a discovery web page inside a WebView and turns messages from that page into native
 * screens. After the activity is created, initWebView configures the WebView and loads the page.
 * It keeps same-server links inside the WebView and hands other links to the system. Script on the
 * page calls the bridge object registered as "test" with a JSON item. The bridge reads the item's
 * type, usually logs a page view through loadPV, then either opens a screen directly or first
 * fetches the item's detail. The detail loaders cache the parsed response in the local file cache
 * and only then start the screen, passing the BookInfo as the "book" extra.
 */
package com.obreto.read.readbook.fragment.Find;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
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

/**
 * Screen setup is split across three steps: getRootView inflates the layout, builderView finds the
 * WebView, and onActivityCreated configures and loads it. So webView must be set before
 * onActivityCreated runs.
 */
public class FindFragmentActivity extends BaseFragment {
    /**
     * Set by builderView. Every method that touches the page reads it, including isAppPage.
     */
    public WebView webView;
    /**
     * Becomes true the first time the fragment is visible while attached to an activity, and is
     * never reset.
     */
    private boolean mHasLoadedOnce = false;

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_find, container, false);
    }

    @Override
    public void builderView(View rootView) {
        // Must run before onActivityCreated, because initWebView and isAppPage both dereference
        // this field.
        webView = rootView.findViewById(R.id.web_id);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // All three conditions must hold: the fragment is visible, it is attached (getActivity is
        // non-null), and the flag is not yet set. A later visible hint leaves the flag as it is.
        if (isVisibleToUser && getActivity() != null && !mHasLoadedOnce) {
            mHasLoadedOnce = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays the current hint, so the first-visibility flag is also set when the fragment is
        // already visible as its activity is created, not only when the hint changes later.
        setUserVisibleHint(getUserVisibleHint());
        loadUrlH5();
    }

    private void loadUrlH5() {
        initWebView();
    }

    private void initWebView() {
        // JavaScript must stay enabled, because the page reaches the native screens only through
        // the bridge registered below. DOM storage lets page scripts use local storage.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode lets the page's viewport meta tag set its layout width
        // and zooms the page out to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The URL the WebView is showing at any moment, starting with this one, is the base that
        // isAppPage compares each clicked link against.
        webView.loadUrl("http://www.reader.example//mobile_h5/discovery");
        L.e("http://www.reader.example//mobile_h5/discovery????");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The app's own pages stay in this WebView (they get the bridge); any other link goes
                // to the system.
                if (isAppPage(url)) {
                    // The method returns true in every case, so the WebView never navigates by
                    // itself; same-server links open only through this loadUrl.
                    view.loadUrl(url);
                } else {
                    try {
                        // An ACTION_VIEW intent lets a browser or another app handle the link. If
                        // no app can, the exception is logged and the tap has no effect.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        L.e("no activity for " + url);
                    }
                }
                return true;
            }
        });

        // The page sees this object as "test" and can call only its @JavascriptInterface methods.
        // It receives the hosting activity as its context.
        webView.addJavascriptInterface(new Test(getActivity()), "test");
    }

    private boolean isAppPage(String url) {
        // A null URL counts as external and follows the system branch.
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        // The page itself comes from its own server; links on that server are its own pages.
        Uri base = Uri.parse(String.valueOf(webView.getUrl()));
        // Scheme and host compare case-insensitively, while ports must match exactly, with -1
        // meaning no explicit port. A link whose host differs only in letter case matches. A link
        // that adds an explicit port such as 8080 to a base without one does not match, since the
        // base's port is -1. Before any page has loaded, getUrl is null and String.valueOf gives
        // the text "null", which parses with no scheme, so every link counts as external.
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    // Bridge exposed to the page as "test"; opens the screen matching the item type sent by the page
    class Test {
        /**
         * Captured when the bridge is created. Intents are built with it but started through the
         * fragment's startActivity.
         */
        private Context mContext;
        public Test(Context context) {
            mContext = context;
        }

        /**
         * Called from page script with a JSON object that must carry a non-null type, because
         * getType() is dereferenced before any comparison. Types are tested in order and the first
         * match wins; an unknown type does nothing. Most branches log a page view first, passing
         * the node id as both typeId and nodeId.
         */
        @JavascriptInterface
        public void h5CallAppAnd2And3(String response) {
            L.e(response+"store???????????????");
            BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            // Book items go through loadBookData, which fetches the detail before
            // BookinfoActivity1 opens. The view is logged first, whether or not the fetch later
            // succeeds.
            if(bookInfo.getType().equals("bookDel")){
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                loadBookData(bookInfo);
            }else if(bookInfo.getType().equals("themeBookDel")){
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, ThemeActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }else if(bookInfo.getType().equals("listDel") || bookInfo.getType().equals("themeBookList") || bookInfo.getType().equals("huiList") ){
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, StoreListActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }else if(bookInfo.getType().equals("newsDel")){
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }else if(bookInfo.getType().equals("newsDelC")){
            loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
            Intent intent = new Intent(mContext, InformationDetail.class);
            intent.putExtra("book", bookInfo);
            startActivity(intent);
        }else if(bookInfo.getType().equals("videoDel")){
                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e( response+"vedio???????????");
                loadData(bookInfo);
            }else if(bookInfo.getType().equals("video3Del")){
                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e( response+"vedio???????????");
                loadData(bookInfo);
            }else if(bookInfo.getType().equals("famousZhuan")){
                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }else if(bookInfo.getType().equals("special") || bookInfo.getType().equals("publish") || bookInfo.getType().equals("specialDel") || bookInfo.getType().equals("readDel")){
                loadPV(bookInfo.getId(), "special", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }else if(bookInfo.getType().equals("leaderZhuan") || bookInfo.getType().equals("leaderBook")){
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                L.e("\u9886\u5bfc\u4eba\u4e66\u67b6...."+ bookInfo.getUrl());
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }else if(bookInfo.getType().equals("rank")){
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                L.e("\u9886\u5bfc\u4eba\u4e66\u67b6...."+ bookInfo.getUrl());
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }else if(bookInfo.getType().equals("read")){
                loadPV(bookInfo.getId(), "topic", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, ReaderHuiActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }else if(bookInfo.getType().equals("famousDel") || bookInfo.getType().equals("leaderDel")){
                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlInfoActivity.class);
                intent.putExtra("book", bookInfo);
                if(bookInfo.getType().equals("famousDel")){
                    intent.putExtra("name", "\u540d\u5bb6\u4e13\u680f");
                }else{
                    intent.putExtra("name", "\u9886\u5bfc\u4e13\u680f");
                }
                startActivity(intent);
            }else if(bookInfo.getType().equals("specialDel")){
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }else if(bookInfo.getType().equals("famousList") || bookInfo.getType().equals("leadList")||bookInfo.getType().equals("listDel")){
                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, FamoiusListActivity.class);
                intent.putExtra("book", bookInfo);
                intent.putExtra("name", bookInfo.getName());
                startActivity(intent);
            }else if(bookInfo.getType().equals("readDel")){
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }else if(bookInfo.getType().equals("ad")|| bookInfo.getType().equals("huiDel")){
                Intent intent = new Intent(mContext, AdActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }else if(bookInfo.getType().equals("magazineDel")){
                loadPV(bookInfo.getId(), "magazine", bookInfo.getNodeId(), bookInfo.getNodeId());
                loadBookData(bookInfo);
            }else if(bookInfo.getType().equals("musicDel")){
                loadPV(bookInfo.getId(), "music", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e( response+"vedio???????????");
                loadData(bookInfo);
            }

        }
    }

    private void loadData(final BookInfo bookInfo) {
        // requireNonNull throws a NullPointerException when getAbstractActivity returns null, so
        // the request can only be built while a host activity is available.
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                // The parsed Videoinfo reaches the next screen through the file cache under the
                // key "vedio", not through the intent. It is written before the screen starts.
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,videoinfo, "vedio");
                Intent intent = new Intent(getActivity(), VedioinfoActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                // A failed request shows this long toast instead of opening the screen.
                T.showLong(getActivity(), "\u767b\u9646\u6210\u529f\uff0c\u624d\u80fd\u67e5\u770b\u8be6\u60c5\u54df\uff01");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        // user_id is added only when a member id is set, so a request without one carries just the
        // id.
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        // All three detail loaders call this same endpoint with the same parameters. They differ
        // only in how they parse the response, the cache key and the screen they open.
        asyncTask.get("/mobile_data/store_product_detail", requestParams);

    }

    /**
     * Same request and "vedio" cache key as loadData, but it opens SanFenPActivity instead.
     */
    private void loadData3(final BookInfo bookInfo) {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,videoinfo, "vedio");
                Intent intent = new Intent(getActivity(), SanFenPActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(getActivity(), "\u767b\u9646\u6210\u529f\uff0c\u624d\u80fd\u67e5\u770b\u8be6\u60c5\u54df\uff01");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", requestParams);

    }

    private void loadBookData(final BookInfo bookInfo) {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                // Book details are parsed as BookDetelInfo and cached under the key "mm" before
                // BookinfoActivity1 starts with the BookInfo extra.
                BookDetelInfo textinfo = JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,textinfo, "mm");
                Intent intent = new Intent(getActivity(), BookinfoActivity1.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(getActivity(), "\u767b\u9646\u6210\u529f\uff0c\u624d\u80fd\u67e5\u770b\u8be6\u60c5\u54df\uff01");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", requestParams);

    }

    // Reports a page view; the response is ignored
    private void loadPV(final String resourceId, String resourceType, String typeId, String nodeId) {
        // Both callbacks are empty, so a failed log is silent and never holds up the navigation
        // that follows the call.
        CoreActivity.AsyncTask asyncTask1 = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("source", "android");
        requestParams.put("resourceId", resourceId);
        // source and resourceId are always sent, while each of the other three is dropped when
        // TextUtil.isEmpty reports it empty. For example, loadPV("7", "book", "", "3") sends
        // source, resourceId=7, resourceType=book and nodeId=3, but no typeId.
        if (!TextUtil.isEmpty(resourceType)) {
            requestParams.put("resourceType", resourceType);
        }
        if (!TextUtil.isEmpty(typeId)) {
            requestParams.put("typeId", typeId);
        }
        if (!TextUtil.isEmpty(nodeId)) {
            requestParams.put("nodeId", nodeId);
        }
        asyncTask1.get("/mobile_data/pv_log", requestParams);
    }

}
