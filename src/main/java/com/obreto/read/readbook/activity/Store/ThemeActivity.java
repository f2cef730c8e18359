/*
 * Displays a remote theme page for the item passed under the "book" extra and turns the page's
 * taps into native detail screens. initWebView loads API.getAbsoluteUrl("/mobile_h5") plus the
 * item's URL and registers a JavaScript bridge named "test". Through that bridge the page calls
 * h5CallAppAnd2And3 with a JSON item. Each book, magazine or music item logs a view, fetches the
 * product detail, caches it and opens the matching detail screen. A main-frame load failure puts
 * an inflated error layout ahead of the WebView in its LinearLayout parent, and that layout's
 * retry removes it and reloads.
 */
package com.obreto.read.readbook.activity.Store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.NetWorkUtil;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Find.FindSearchReadHActivity;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.CoreActivity;

/**
 * The layout from showContentView must hold web_id, loading_over and online_error_btn_retry. The
 * WebView's parent must be a LinearLayout, because showErrorPage and the retry handler cast it.
 */
public class ThemeActivity extends CoreActivity {

    private BookInfo bookInfo;
    private WebView webView;
    private RelativeLayout loading_over;
    private RelativeLayout errow;
    /**
     * Set true when the error view is inserted and false when its retry is tapped.
     */
    boolean mIsErrorPage;
    /**
     * Inflated at most once by initErrorPage and reused for every later failure.
     */
    private View mErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("主题图书");
        webView = (WebView) findViewById(R.id.web_id);
        // The caller must pass a BookInfo with a non-null type, since the check below dereferences
        // both at once.
        bookInfo = (BookInfo) getIntent().getSerializableExtra("book");
        loading_over = (RelativeLayout) findViewById(R.id.loading_over);
        errow = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        // Only "themeBookDel" items get the title-bar button; it opens the search screen with the
        // item's node id as "nodeid".
        if (bookInfo.getType().equals("themeBookDel")) {
            showRightImage(R.mipmap.right, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ThemeActivity.this, FindSearchReadHActivity.class);
                    intent.putExtra("nodeid", bookInfo.getNodeId());
                    startActivity(intent);
                }
            });
        } else {
            hideRightImage();
        }
        CoreUtil.addAppActivity(this);
        // With no network the WebView is hidden and not configured until the retry view is
        // tapped, so no page load starts and no bridge is attached before then.
        if (NetWorkUtil.NETWORK == false) {
            errow.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            errow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errow.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    initWebView();
                }
            });
        } else {
            initWebView();
        }
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_theme;
    }

    /**
     * Removes children from index 0 while more than one remains, so only the last child, expected
     * to be the WebView, survives; the error view then goes in front of it at full size. Example:
     * [header, webView] becomes [webView], then [errorView, webView]. A second failure before any
     * retry removes the old error view the same way, so the error view is never added twice.
     */
    protected void showErrorPage() {
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        initErrorPage();   // 初始化自定义错误页面

        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);   // 移除WebView以外的其他view
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView, 0, lp);

        mIsErrorPage = true;
    }
    /**
     * Builds the error view and its retry listener only on the first call; later calls reuse them.
     */
    protected void initErrorPage() {
        if (mErrorView == null) {
            mErrorView = View.inflate(this, R.layout.activity_url_error, null);

            RelativeLayout button = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Retry takes the error view out again; a failing reload shows it anew.
                   ((LinearLayout) webView.getParent()).removeView(mErrorView);
                   mIsErrorPage = false;
                   webView.reload();
                }
            });

            mErrorView.setOnClickListener(null);
        }
    }

    /**
     * JavaScript and DOM storage must be on for the page to run and reach the bridge. Wide
     * viewport with overview mode fits the page to the screen width.
     */
    private void initWebView() {
        final WebSettings ws = webView.getSettings();
        ws.setDefaultTextEncodingName("UTF-8");

        ws.setJavaScriptEnabled(true);

        ws.setDomStorageEnabled(true);

        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // No separator is added between the base path and getUrl(), so the item's URL must carry
        // its own leading "/" or query. For example, "/theme?id=5" requests the absolute
        // "/mobile_h5/theme?id=5".
        webView.loadUrl(API.getAbsoluteUrl("/mobile_h5") + bookInfo.getUrl());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading overlay once a page finishes.
                loading_over.setVisibility(View.GONE);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures swap in the error page; failed images, scripts or other
                // sub-resources leave the page as it is.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }
        });
        // Page script reaches the bridge as window.test; only methods marked @JavascriptInterface
        // are callable from it.
        webView.addJavascriptInterface(new Test(this), "test");
    }

    class Test {
        private Context mContext;

        public Test(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void h5CallAppAnd2And3(final String response) {
            L.e(response + "themeactivity??????");
            // This local item shadows the activity's bookInfo field, so the parsed item is the one
            // forwarded to the detail screens.
            final BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            if (bookInfo.getType().equals("bookDel")) {
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                loadBookData(bookInfo);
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
     * Requests store_product_detail for the item's id, adding user_id when a member id is set. On
     * success the parsed Videoinfo is written to the system cache under "vedio", and only the
     * BookInfo goes into the intent for VedioinfoActivity.
     */
    private void loadData(final BookInfo  bookInfo) {
        AsyncTask task = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String result) {
                L.e("------------------------>" + result);
                Videoinfo videoinfo = JSONParseUtil.parseObject(result, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(ThemeActivity.this, VedioinfoActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(ThemeActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        if (Constants.MEMBER_ID_VALUE != "") {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        task.get("/mobile_data/store_product_detail", params);
    }
    /**
     * Same request and "vedio" cache write as loadData, but the item opens in SanFenPActivity
     * instead.
     */
    private void loadData3(final BookInfo  bookInfo) {
        AsyncTask task = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String result) {
                L.e("------------------------>" + result);
                Videoinfo videoinfo = JSONParseUtil.parseObject(result, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(ThemeActivity.this, SanFenPActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(ThemeActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        if (Constants.MEMBER_ID_VALUE != "") {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        task.get("/mobile_data/store_product_detail", params);
    }

    /**
     * Same detail request as loadData, but the response is parsed as BookDetelInfo, cached under
     * "mm", and the item opens in BookinfoActivity1.
     */
    private void loadBookData(final BookInfo bookInfo) {
        AsyncTask task = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String result) {
                L.e("------------------------>" + result);
                BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(result, BookDetelInfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");

                Intent intent = new Intent(ThemeActivity.this, BookinfoActivity1.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(ThemeActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        if (Constants.MEMBER_ID_VALUE != "") {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        task.get("/mobile_data/store_product_detail", params);
    }

    /**
     * Posts a view record to pv_log and ignores the outcome, since both callbacks are empty. The
     * resource id is always sent, while type, typeId and nodeId are left out when TextUtil.isEmpty
     * reports them empty.
     */
    private void loadPV(String resourceId, String resourceType, String typeId, String nodeId) {
        AsyncTask task = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String result) {

            }

            @Override
            public void exception() {

            }
        };
        RequestParams params = new RequestParams();
        params.put("source", "android");
        params.put("resourceId", resourceId);
        if (!TextUtil.isEmpty(resourceType)) {
            params.put("resourceType", resourceType);
        }
        if (!TextUtil.isEmpty(typeId)) {
            params.put("typeId", typeId);
        }
        if (!TextUtil.isEmpty(nodeId)) {
            params.put("nodeId", nodeId);
        }
        task.get("/mobile_data/pv_log", params);
    }


}
