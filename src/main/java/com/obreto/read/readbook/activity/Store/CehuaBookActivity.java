/*
 * Shows a book-category search page from the app's mobile H5 site in a WebView and turns taps in
 * that page into native detail screens. onCreate reads a category id and a title from the
 * launching intent, then initWebView loads the page, keeps same-host links inside the WebView and
 * exposes the Test object to page script as "test". Page script calls h5CallAppAnd2And3 with a
 * JSON item, and the item's type picks both a resource type for a page-view log (loadPV) and a
 * detail loader. Each loader fetches the product detail, writes the parsed response to the local
 * file cache and then starts the matching detail activity with the original item.
 */
package com.obreto.read.readbook.activity.Store;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.Objects;

public class CehuaBookActivity extends CoreActivity {

    private WebView webView;
    /**
     * Category id from the "id" extra. It is concatenated into the search URL without checks, so a
     * missing extra produces the literal text category_id=null.
     */
    private String id;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout from showContentView must contain a WebView with id web_id, because
        // initWebView uses this field without a null check.
        webView = (WebView) findViewById(R.id.web_id);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        setTittle2Text(name);
        hideTittleText();
        hideRightImage();

        initWebView();
        CoreUtil.addAppActivity(this);
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_cehua_book;
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {

        final WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");

        //设置能够解析Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        //缩放比例1
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //渲染优先级
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Requests the search page with type=bookC for this category. Everything else on this
        // screen is driven by what that page sends back through the bridge.
        webView.loadUrl(API.getAbsoluteUrl("/mobile_h5") +"/search.do?type=bookC&category_id=" + id);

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
                // This overload is called for subresources as well as the main page; only a failed
                // page shows the toast.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    T.showLong(CehuaBookActivity.this, "加载失败");
                }
            }

            // Returns true on every path, so the WebView never navigates by itself. A same-host
            // link is loaded explicitly into this view. Anything else, such as a mailto: link or a
            // page on another host, goes to whatever app handles ACTION_VIEW.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isAppHostUrl(url)) {
                    view.loadUrl(url);
                } else {
                    // If no installed app can open the URL, the failure is only logged and the
                    // page stays where it was.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        L.e("no activity for " + url);
                    }
                }
                return true;
            }
        });

        webView.addJavascriptInterface(new Test(CehuaBookActivity.this), "test");

    }

    /**
     * Decides whether a link stays in the WebView. The link needs an http or https scheme, in any
     * letter case, and a host equal, ignoring case, to the host of the mobile_h5 base URL. A
     * subdomain of that host, a URL with no scheme, or null all give false.
     */
    private boolean isAppHostUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        // The base host is rebuilt from API.getAbsoluteUrl on each call rather than stored.
        String baseHost = Uri.parse(API.getAbsoluteUrl("/mobile_h5")).getHost();
        String scheme = target.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && target.getHost() != null && target.getHost().equalsIgnoreCase(baseHost);
    }

    class Test {
        private Context mContext;

        public Test(Context context) {
            mContext = context;
        }

        /**
         * 视频
         */
        @JavascriptInterface
        public void h5CallAppAnd2And3(String response) {
            // The WebView calls this on its own background bridge thread, not the UI thread. Items
            // typed bookDel or magazineDel go to loadBookData. Items typed videoDel, video3Del or
            // musicDel go to loadData. Each of these first logs a page view as book, magazine,
            // video or music. Any other type does nothing, and a null type makes the first equals
            // call throw.
            L.e(response + "视频");
            BookInfo bookInfo1 = JSONParseUtil.parseObject(response, BookInfo.class);
            if (bookInfo1.getType().equals("bookDel")) {
                // The item's node id fills both the typeId and the nodeId of the page-view log.
                loadPV(bookInfo1.getId(), "book", bookInfo1.getNodeId(), bookInfo1.getNodeId());
                loadBookData(bookInfo1);
            } else if (bookInfo1.getType().equals("videoDel")) {
                loadPV(bookInfo1.getId(), "video", bookInfo1.getNodeId(), bookInfo1.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo1);
            } else if (bookInfo1.getType().equals("video3Del")) {
                loadPV(bookInfo1.getId(), "video", bookInfo1.getNodeId(), bookInfo1.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo1);
            } else if (bookInfo1.getType().equals("magazineDel")) {
                loadPV(bookInfo1.getId(), "magazine", bookInfo1.getNodeId(), bookInfo1.getNodeId());
                loadBookData(bookInfo1);
            } else if (bookInfo1.getType().equals("musicDel")) {
                loadPV(bookInfo1.getId(), "music", bookInfo1.getNodeId(), bookInfo1.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo1);
            }
        }
    }

    /**
     * 视频
     *
     * @param bookInfo
     */
    private void loadData(final BookInfo bookInfo) {

        // AsyncTask is an inner class of the object that getAbstractActivity returns, so it is
        // built with a qualified new. requireNonNull turns a null there into an immediate
        // NullPointerException before any request is made.
        final AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                // The detail response reaches VedioinfoActivity only through this cache entry
                // under the key vedio, because the intent carries just the list item. That is why
                // the write comes before startActivity.
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio"); //缓存课程信息
                Intent intent = new Intent(CehuaBookActivity.this, VedioinfoActivity.class);
                intent.putExtra("book", bookInfo);
                CehuaBookActivity.this.startActivity(intent);


            }

            @Override
            public void exception() {
                // Every failure the task reports shows this same toast asking the user to log in.
                T.showLong(CehuaBookActivity.this, "登陆成功，才能查看详情哟！");

            }
        };

        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        if (Constants.MEMBER_ID_VALUE != "") {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", requestParams);


    }

    /**
     * 视频
     *
     * @param bookInfo
     */
    private void loadData3(final BookInfo bookInfo) {

        // Makes the same detail request and writes the same vedio cache entry as loadData, but the
        // screen it opens is SanFenPActivity.
        final AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio"); //缓存课程信息
                Intent intent = new Intent(CehuaBookActivity.this, SanFenPActivity.class);
                intent.putExtra("book", bookInfo);
                CehuaBookActivity.this.startActivity(intent);


            }

            @Override
            public void exception() {
                T.showLong(CehuaBookActivity.this, "登陆成功，才能查看详情哟！");

            }
        };

        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        if (Constants.MEMBER_ID_VALUE != "") {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", requestParams);


    }

    /**
     * 绘本
     *
     * @param bookInfo
     */
    private void loadBookData(final BookInfo bookInfo) {


        // Loader for book and magazine items. The detail is parsed as BookDetelInfo and cached
        // under the key mm before BookinfoActivity1 opens with the list item.
        final AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm"); //缓存课程信息
                Intent intent = new Intent(CehuaBookActivity.this, BookinfoActivity1.class);
                intent.putExtra("book", bookInfo);
                CehuaBookActivity.this.startActivity(intent);


            }

            @Override
            public void exception() {
                T.showLong(CehuaBookActivity.this, "登陆成功，才能查看详情哟！");

            }
        };

        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        if (Constants.MEMBER_ID_VALUE != "") {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", requestParams);


    }


    /**
     * Reports a resource view to /mobile_data/pv_log without acting on the result. Both callbacks
     * are empty, so a failed log is dropped and does not affect the detail request started right
     * after it.
     */
    private void loadPV(String resourceId, String resourceType, String typeId, String nodeId) {

        RequestParams paramsPV = new RequestParams();

        AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
            }

            @Override
            public void exception() {
            }

        };

        // source is always android and resourceId is always sent. The three optional fields are
        // left out entirely when empty rather than sent blank.
        paramsPV.put("source", "android");
        paramsPV.put("resourceId", resourceId);
        if (!TextUtil.isEmpty(resourceType))//资源的类型(book、video、music、magazine)
            paramsPV.put("resourceType", resourceType);
        if (!TextUtil.isEmpty(typeId))//书架id
            paramsPV.put("typeId", typeId);
        if (!TextUtil.isEmpty(nodeId))//栏目id
            paramsPV.put("nodeId", nodeId);
        asyncTask.get("/mobile_data/pv_log", paramsPV);

    }
}
