/*
 * Shows the member's points page in a web view, and the title-bar rules button loads the points
 * rules page into the same view. Page script calls h5CallAppAnd2And3 on the "test" bridge. Books
 * and magazines are fetched by loadBookData and opened in JiFenInfoActivity, and videos and music
 * are fetched by loadData and opened in JiFenVedioActivity, each after a page-view log from
 * loadPV. A "jfRecord" item opens JiFenDhActivity directly. Links stay in the web view only when
 * isAppPage matches them against the H5 base, and a main-frame error inserts an error view whose
 * retry reloads.
 */
package com.obreto.read.readbook.activity.Me;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.CoreActivity;

/**
 * 我的积分：积分页面，标题栏"规则"切换到积分规则页面
 */
public class JiFenActivity extends CoreActivity {
    private WebView webView;
    private RelativeLayout loading_over, errow;
    private View mErrorView;
    boolean mIsErrorPage;

    @Override
    protected int showContentView() {
        return R.layout.activity_ji_fen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("我的积分");
        hideRightImage();
        webView = (WebView) findViewById(R.id.web_id);
        loading_over = (RelativeLayout) findViewById(R.id.loading_over);
        errow = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        CoreUtil.addAppActivity(this);
        // Offline at start, neither page loads and the rules button is never added.
        if (!NetWorkUtil.NETWORK) {
            errow.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            initWebView();
            // The rules button changes the title and loads the rules page into the same web view,
            // so both pages share the client, the bridge and the error handling.
            setTittle3Text("规则", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTittleText("积分规则");
                    webView.loadUrl(API.getAbsoluteUrl(API.MOBILE_H5) + API.JifenGz);
                }
            });
        }
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The points URL ends with the member id.
        webView.loadUrl(API.getAbsoluteUrl(API.MOBILE_H5) + API.Jifen + Constants.MEMBER_ID_VALUE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden on each page finish, for the points page and the rules page alike.
                loading_over.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a main-document failure shows the error view.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }

            //本站链接在当前webview中打开，其他链接交给系统浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are tested against the H5 base through isAppPage, not against the loaded
                // page's host. True is returned either way, so the WebView never follows a link
                // itself.
                if (isAppPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No app can open the link, so it is only logged.
                        L.e("无法打开链接" + url);
                    }
                }
                return true;
            }
        });
        webView.addJavascriptInterface(new Test(this), "test");
    }

    /**
     * A null URL counts as outside. Scheme and host must match ignoring case, and the ports must
     * be equal; Uri.getPort gives -1 when no port is written. Example: with a base that has no
     * port, a link with the same scheme and host plus :8080 compares 8080 against -1 and goes to
     * the browser. A link that differs only in http versus https also leaves.
     */
    private boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(API.getAbsoluteUrl(API.MOBILE_H5));
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    class Test {
        private Context mContext;

        public Test(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void h5CallAppAnd2And3(String json) {
            L.e(json + "jifen???????????");
            BookInfo bookInfo = JSONParseUtil.parseObject(json, BookInfo.class);
            if (bookInfo.getType().equals("bookDel")) {
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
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
            } else if (bookInfo.getType().equals("jfRecord")) {
                // 兑换记录
                Intent intent = new Intent(mContext, JiFenDhActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }
        }
    }

    //获取积分书籍、期刊详情
    private void loadBookData(final BookInfo bookInfo) {
        AsyncTask task = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String jsonString) {
                L.e("------------------------>" + jsonString);
                BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(jsonString, BookDetelInfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");
                // "id"带的是整个BookInfo
                Intent intent = new Intent(JiFenActivity.this, JiFenInfoActivity.class);
                intent.putExtra("id", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(JiFenActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        task.get("/mobile_data/store_product_detail", params);
    }

    //获取积分视频、音频详情
    private void loadData(final BookInfo bookInfo) {
        AsyncTask task = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String jsonString) {
                L.e("------------------------>" + jsonString);
                Videoinfo videoinfo = JSONParseUtil.parseObject(jsonString, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(JiFenActivity.this, JiFenVedioActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(JiFenActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        task.get("/mobile_data/store_product_detail", params);
    }

    //    pv日志传输
    private void loadPV(String id, String type, String bookType, String nodeid) {
        AsyncTask task = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String value) {
            }

            @Override
            public void exception() {
            }
        };
        RequestParams params = new RequestParams();
        params.put("source", "android");
        params.put("resourceId", id);
        if (!TextUtil.isEmpty(type)) {
            params.put("resourceType", type);
        }
        if (!TextUtil.isEmpty(bookType)) {
            params.put("typeId", bookType);
        }
        if (!TextUtil.isEmpty(nodeid)) {
            params.put("nodeId", nodeid);
        }
        task.get("/mobile_data/pv_log", params);
    }

    /**
     * webview加载出错时
     */
    protected void showErrorPage() {
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        initErrorPage();
        // Keeps only the last child; a leftover error view at index 0 is removed, so repeated
        // errors never stack.
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;
    }

    protected void initErrorPage() {
        // Inflated once. Retry reloads whichever page is current, whether the points page or the
        // rules page.
        if (mErrorView == null) {
            mErrorView = View.inflate(this, R.layout.activity_url_error, null);
            RelativeLayout btn = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LinearLayout) webView.getParent()).removeView(mErrorView);
                    mIsErrorPage = false;
                    webView.reload();
                }
            });
            // Any listener, even null, makes the root clickable, so taps on the error view stop
            // there.
            mErrorView.setOnClickListener(null);
        }
    }
}
