/*
 * Shows a store list page in a WebView for the BookInfo passed in the "book" extra, or an error
 * view when the device is offline at creation or the main page fails to load. The page's script
 * reaches the app through the "test" bridge: it sends an item as JSON, and the item's type picks
 * what happens. Detail items are fetched from /mobile_data/store_product_detail, saved to the file
 * cache and then opened in a detail activity. List items open another StoreListActivity, and
 * articles and specials open their own screens. Each handled type first or afterwards logs a page
 * view through /mobile_data/pv_log.
 */
package com.obreto.read.readbook.activity.Store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.obreto.read.readbook.activity.Information.InformationDetail;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.Objects;

public class StoreListActivity extends CoreActivity {

    private WebView webView;
    /**
     * Loading overlay; it is hidden once the WebView reports a finished page.
     */
    private RelativeLayout loading_over;
    /**
     * Retry layout from the activity's own layout; it is shown only when the network flag is off
     * in onCreate.
     */
    private RelativeLayout errow;
    /**
     * Item this screen was opened for; it supplies the title, the type that decides the right-hand
     * button, and the path appended to the H5 base URL.
     */
    private BookInfo bookInfo;
    /**
     * Error view inflated lazily by initErrorPage and reused for every later failure.
     */
    private View mErrorView;
    /**
     * True while the error view is inserted; the retry click clears it.
     */
    boolean mIsErrorPage;

    @Override
    protected int showContentView() {
        return R.layout.activity_store_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.web_id);
        // The extra must be present and have a non-null type, since getName and getType are called
        // on it without checks.
        bookInfo = (BookInfo) getIntent().getSerializableExtra("book");
        setTittleText(bookInfo.getName());
        // Only a "themeBookList" item gets the right-hand button. Items opened from the bridge
        // carry types such as "listDel", so those screens hide it.
        if (bookInfo.getType().equals("themeBookList")) {
            showRightImage(R.mipmap.right, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StoreListActivity.this, FindSearchReadHActivity.class);
                    intent.putExtra("nodeid","themeBook");
                    startActivity(intent);

                }
            });
        } else {
            hideRightImage();
        }
        loading_over = (RelativeLayout) findViewById(R.id.loading_over);
        errow = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        CoreUtil.addAppActivity(this);
        // When the flag is off, initWebView is never called, so this instance shows the retry
        // layout and loads no page.
        if (!NetWorkUtil.NETWORK) {
            errow.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            initWebView();
        }
    }

    protected void showErrorPage() {
        // The cast assumes the WebView sits directly in a LinearLayout.
        LinearLayout webParentView = (LinearLayout) webView.getParent();

        initErrorPage();
        // Every child but the last is removed. This keeps the WebView only if it is the last
        // child. It also removes an error view left from an earlier failure, because a view that
        // still has a parent cannot be added again. Example: [errorView, webView] becomes
        // [webView], then [errorView, webView] again.
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;
    }

    protected void initErrorPage() {
        if (mErrorView == null) {
            // Inflated with no parent; showErrorPage supplies the layout params when it adds the
            // view.
            mErrorView = View.inflate(this, R.layout.activity_url_error, null);
            RelativeLayout button = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the error view out again; a failing reload shows it anew.
                    ((LinearLayout) webView.getParent()).removeView(mErrorView);
                    mIsErrorPage = false;
                    webView.reload();
                }
            });
            // Passing null still marks the view clickable, so taps on the error view outside the
            // retry button are consumed rather than reaching views below.
            mErrorView.setOnClickListener(null);
        }
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);
        // 设置垂直滚动条
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The page URL is the "/mobile_h5" absolute URL followed by the item's own path, so getUrl
        // must begin with whatever separator that path needs.
        webView.loadUrl(API.getAbsoluteUrl("/mobile_h5") + bookInfo.getUrl());
        L.e("？？？？？？？？？？？http://www.host.example//mobile_h5" + bookInfo.getUrl());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This also fires after a failed load, so the overlay goes away in both cases.
                loading_over.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of sub-resources such as images or scripts are ignored. Only a failing
                // top-level page swaps in the error view.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }
        });

        // Page script calls the bridge as window.test. Only methods marked @JavascriptInterface
        // are reachable from it.
        webView.addJavascriptInterface(new Test(this), "test");
    }

    //详情
    private void loadData(final BookInfo bookInfo) {
        // requireNonNull throws at once if getAbstractActivity returns null, before any request is
        // sent.
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                // The parsed detail is not put in the intent. It is stored in the file cache under
                // "vedio" before the detail activity starts.
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(StoreListActivity.this, VedioinfoActivity.class);
                intent.putExtra("book", bookInfo);
                StoreListActivity.this.startActivity(intent);
            }

            @Override
            public void exception() {
                // On failure it shows a long toast telling the user to log in to see details, and
                // no activity is opened.
                T.showLong(StoreListActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        // user_id is sent only when a member id is set. Anonymous requests carry just the item id.
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }
    //详情
    private void loadData3(final BookInfo bookInfo) {
        // Same request and cache entry as loadData, but it opens SanFenPActivity, which reads the
        // "id" extra.
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(StoreListActivity.this, SanFenPActivity.class);
                intent.putExtra("book", bookInfo);
                intent.putExtra("id", bookInfo.getId());
                StoreListActivity.this.startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(StoreListActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }
    //详情
    private void loadBookData(final BookInfo bookInfo) {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);
                // Book and magazine details use the same endpoint as loadData. They are parsed as
                // BookDetelInfo and cached under "mm" instead of "vedio".
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");
                Intent intent = new Intent(StoreListActivity.this, BookinfoActivity1.class);
                intent.putExtra("book", bookInfo);
                StoreListActivity.this.startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(StoreListActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }


    /**
     * Page-view logging is fire-and-forget. Both callbacks are empty, so a failed log is silent
     * and never blocks navigation.
     */
    private void loadPV(String resourceId, String resourceType, String typeId, String nodeId) {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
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
        // Empty optional values are left out of the query rather than sent as blank parameters.
        // Callers pass the node id as both typeId and nodeId.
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

    class Test {
        /**
         * The hosting activity; it is used as the source context for the intents this bridge
         * builds.
         */
        private Context mContext;

        public Test(Context context) {
            mContext = context;
        }


        @JavascriptInterface
        public void h5CallAppAnd2And3(String response) {
            L.e("StoreListAc====" + response);
            BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            if (bookInfo.getType().equals("videoDel")) {
                // Video and music items both go through loadData, so both open VedioinfoActivity.
                loadData(bookInfo);
                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
            } else if (bookInfo.getType().equals("musicDel")) {
                loadPV(bookInfo.getId(), "music", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo);
            } else if (bookInfo.getType().equals("video3Del")) {
                loadData(bookInfo);
                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
            } else if (bookInfo.getType().equals("listDel")) {
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                // List, topic and theme-book items open a new instance of this activity for the
                // chosen item, so nested lists stack on the back stack.
                Intent intent = new Intent(mContext, StoreListActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("huiDel")) {
                loadPV(bookInfo.getId(), "topic", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, StoreListActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("themeBookDel")) {
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, StoreListActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("bookDel")) {
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                loadBookData(bookInfo);
            } else if (bookInfo.getType().equals("newsDel")) {
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                // Articles open directly with only the BookInfo extra and make no detail request
                // here.
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("newsDelC")) {
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("specialDel")) {
                loadPV(bookInfo.getId(), "special", bookInfo.getNodeId(), bookInfo.getNodeId());
                // Special items open MingjzlActivity directly with only the BookInfo extra.
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("magazineDel")) {
                // Magazines are logged as "magazine" but share the book detail path and screen.
                loadPV(bookInfo.getId(), "magazine", bookInfo.getNodeId(), bookInfo.getNodeId());
                loadBookData(bookInfo);
            } else if (bookInfo.getType().equals("musicDel")) {
                loadPV(bookInfo.getId(), "music", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo);
            }
        }
    }

}
