/*
 * Loads the column page named by the "book" extra's url, under the /mobile_h5 path, into a
 * JavaScript-enabled WebView and hides a loading overlay once the page finishes. With no network
 * at start, a retry overlay stands in for the WebView until it is tapped. A later main-frame load
 * error swaps an error view in above the WebView, and its retry button reloads. Item taps on the
 * page arrive through the "test" bridge, which logs a page view and then opens a list or detail
 * screen, or fetches product details, caches them and opens the book or video screen.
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
import com.obreto.read.readbook.activity.Information.InformationDetail;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.Objects;

/**
 * 专栏页面: shows the special-column page of the "book" extra (special, publish, famous or
 * leader column, reading-club contents...) in a WebView; the page calls back through the "test"
 * JavaScript bridge to open the detail screens of its items.
 */
public class MingjzlActivity extends CoreActivity {

    private WebView webView;
    private RelativeLayout loading_over;
    private RelativeLayout errow;
    /**
     * Comes from the "book" extra and must be present, since onCreate reads its name and
     * initWebView its url.
     */
    private BookInfo bookInfo;
    /**
     * Inflated once by initErrorPage and reused for every error.
     */
    private View mErrorView;
    /**
     * True while the error view is in the layout; showErrorPage sets it and the retry button
     * clears it.
     */
    boolean mIsErrorPage;

    @Override
    protected int showContentView() {
        return R.layout.activity_mingjzl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.web_id);
        bookInfo = (BookInfo) getIntent().getSerializableExtra("book");
        setTittleText(bookInfo.getName());
        hideRightImage();
        loading_over = (RelativeLayout) findViewById(R.id.loading_over);
        errow = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        CoreUtil.addAppActivity(this);
        // NetWorkUtil.NETWORK is read once here; with no network the page is not requested until
        // the retry overlay is tapped.
        if (!NetWorkUtil.NETWORK) {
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

    /**
     * The WebView's parent must be a LinearLayout whose last child is the WebView.
     */
    protected void showErrorPage() {
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        initErrorPage();
        // Removes every child before the last one, which also drops an error view left from an
        // earlier failure, so at most one copy is shown. The error view then goes in at index 0 at
        // full size, ahead of the WebView.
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
            // setOnClickListener with null still marks the view clickable, so taps on the error
            // view are consumed there.
            mErrorView.setOnClickListener(null);
        }
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // JavaScript must be on, both for the page and for the "test" bridge registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A wide viewport with overview mode fits the page's width to the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The page address is the absolute /mobile_h5 URL with the item's url appended as it is,
        // with no separator added.
        webView.loadUrl(API.getAbsoluteUrl("/mobile_h5") + bookInfo.getUrl());
        L.e("zhuanlan" + API.getAbsoluteUrl("/mobile_h5") + bookInfo.getUrl());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading_over.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures swap in the error view, so a failed image or script
                // leaves the page as it is. The platform calls this form of the callback from API
                // 23.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }
        });
        // The page reaches Test under the name "test", and only its @JavascriptInterface methods
        // are callable from script.
        webView.addJavascriptInterface(new Test(this), "test");
    }

    //详情
    private void loadData(final BookInfo bookInfo) {
        // Used for videoDel, video3Del and musicDel items. It parses the detail as Videoinfo and
        // caches it under "vedio" in the system cache directory, and only then starts
        // VedioinfoActivity with the same BookInfo.
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(MingjzlActivity.this, VedioinfoActivity.class);
                intent.putExtra("book", bookInfo);
                MingjzlActivity.this.startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(MingjzlActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        // user_id is sent only for a signed-in user, and the failure toast asks the user to sign
        // in.
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }

    //详情
    private void loadBookData(final BookInfo bookInfo) {
        // Used for bookDel and magazineDel items: the same request as loadData, but parsed as
        // BookDetelInfo, cached under "mm" and opened in BookinfoActivity1.
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");
                Intent intent = new Intent(MingjzlActivity.this, BookinfoActivity1.class);
                intent.putExtra("book", bookInfo);
                MingjzlActivity.this.startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(MingjzlActivity.this, "登陆成功，才能查看详情哟！");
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
     * Page-view log; the result is ignored. resourceId is always sent, the others only when
     * non-empty.
     */
    private void loadPV(String resourceId, String resourceType, String typeId, String nodeId) {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            // Both callbacks are empty, so a failed log neither blocks navigation nor shows
            // anything.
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
         * The activity that registered the bridge, used as the Intent context.
         */
        private Context mContext;

        public Test(Context context) {
            mContext = context;
        }

        /**
         * Receives a JSON BookInfo from the page and opens the screen for its type. Unmatched
         * types do nothing.
         */
        @JavascriptInterface
        public void h5CallAppAnd2And3(String response) {
            // Runs on the WebView's JavaScript thread, not the UI thread; each branch only logs,
            // starts activities or sends requests.
            L.e("MingjzlAc====" + response);
            BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            if (bookInfo.getType().equals("famousDel") || bookInfo.getType().equals("leaderDel")) {
                // Each matched branch first logs a page view, sending nodeId as both typeId and
                // nodeId. resourceType follows the item type: famousDel and leaderDel give
                // "specialNode".
                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlInfoActivity.class);
                intent.putExtra("book", bookInfo);
                if (bookInfo.getType().equals("famousDel")) {
                    intent.putExtra("name", "名家专栏");
                } else {
                    intent.putExtra("name", "领导专栏");
                }
                // MingjzlInfoActivity titles itself from the "name" extra set above.
                startActivity(intent);
            } else if (bookInfo.getType().equals("newsDel") || bookInfo.getType().equals("newsDelC")
                    || bookInfo.getType().equals("readDel")) {
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("specialDel")) {
                loadPV(bookInfo.getId(), "special", bookInfo.getNodeId(), bookInfo.getNodeId());
                // A nested special column opens another instance of this screen.
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("famousList") || bookInfo.getType().equals("leadList")
                    || bookInfo.getType().equals("listDel") || bookInfo.getType().equals("newsList")
                    || bookInfo.getType().equals("bangList")) {
                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, FamoiusListActivity.class);
                intent.putExtra("book", bookInfo);
                // List screens get the item's own name as their title.
                intent.putExtra("name", bookInfo.getName());
                startActivity(intent);
            } else if (bookInfo.getType().equals("bookDel")) {
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                // Books and magazines need their details fetched first, and loadBookData starts
                // the screen once they arrive. For example, {"type":"magazineDel"} logs
                // resourceType "magazine" and then requests store_product_detail.
                loadBookData(bookInfo);
            } else if (bookInfo.getType().equals("magazineDel")) {
                loadPV(bookInfo.getId(), "magazine", bookInfo.getNodeId(), bookInfo.getNodeId());
                loadBookData(bookInfo);
            } else if (bookInfo.getType().equals("videoDel") || bookInfo.getType().equals("video3Del")) {
                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
                loadData(bookInfo);
            } else if (bookInfo.getType().equals("musicDel")) {
                loadPV(bookInfo.getId(), "music", bookInfo.getNodeId(), bookInfo.getNodeId());
                loadData(bookInfo);
            }
        }
    }

}
