/*
 * Shows the footprint page (我的足迹) for the current member id as a remote H5 page in a WebView, and
 * turns taps in that page into native screens. onCreate builds the WebView only when
 * NetWorkUtil.NETWORK is set; otherwise it shows the retry layout instead. The page passes a JSON
 * item to the JavaScript bridge, which sends a page-view log through loadPV and then either opens
 * a screen directly or first fetches product detail with loadBookData or loadData, caches it and
 * opens the detail screen. A main-frame load error puts an inflated error view in front of the
 * WebView; its retry button removes that view and reloads.
 */
package com.obreto.read.readbook.activity.Me;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.obreto.read.readbook.activity.Find.ReaderHuiActivity;
import com.obreto.read.readbook.activity.Information.InformationDetail;
import com.obreto.read.readbook.activity.Store.AdActivity;
import com.obreto.read.readbook.activity.Store.BookinfoActivity;
import com.obreto.read.readbook.activity.Store.FamoiusListActivity;
import com.obreto.read.readbook.activity.Store.MingjzlActivity;
import com.obreto.read.readbook.activity.Store.MingjzlInfoActivity;
import com.obreto.read.readbook.activity.Store.StoreListActivity;
import com.obreto.read.readbook.activity.Store.ThemeActivity;
import com.obreto.read.readbook.activity.Store.VedioinfoActivity;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.CoreActivity;

/**
 * 我的足迹
 */
public class MeFootActivity extends CoreActivity {
    private WebView webView;
    /**
     * Set true when showErrorPage inserts mErrorView and back to false when the retry button
     * removes it.
     */
    boolean mIsErrorPage;
    /**
     * Inflated once, on the first load error, by initErrorPage and reused on later errors.
     */
    private View mErrorView;
    private RelativeLayout loading_over, errow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("我的足迹");
        webView = (WebView) findViewById(R.id.wb_id);
        loading_over = (RelativeLayout) findViewById(R.id.loading_over);
        errow = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        hideRightImage();
        CoreUtil.addAppActivity(this);
        // Without network, initWebView never runs, so the WebView gets no URL, no client and no
        // JavaScript bridge in this screen.
        if (!NetWorkUtil.NETWORK) {
            errow.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            initWebView();
        }
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_me_foot;
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // JavaScript must be on for the page to reach the "test" bridge registered at the end of
        // this method.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode scale the page so its width fits the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The member id is appended to the query as user_id; when it is empty the parameter is
        // sent with no value.
        String url = "http://www.reading-app.example//mobile_h5/foot.do?user_id="
                + Constants.MEMBER_ID_VALUE;
        // The host is taken once from the start URL and is final so the anonymous client can
        // compare every later link against it.
        final String pageHost = Uri.parse(url).getHost();
        webView.loadUrl(url);

//        设置链接在本地打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading overlay once a page finishes, including pages reached later
                // through in-place navigation.
                loading_over.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the main document shows the error page; failed images, scripts
                // or frames leave the page as it is.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri target = Uri.parse(url);
                // A link on the same host, compared without case, stays in this WebView; any other
                // host, or every link when the start URL had no host, goes to an outside app
                // through ACTION_VIEW.
                if (pageHost != null && pageHost.equalsIgnoreCase(target.getHost())) {
                    view.loadUrl(url);//在当前的webview中跳转到新的url
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (ActivityNotFoundException e) {
                    L.e("no activity for " + url);
                }
                // Returning true in both paths means the WebView never follows a link itself.
                return true;
            }
        });

        // The page reaches the Test object as window.test, so its script calls
        // test.h5CallAppAnd2And3(json).
        webView.addJavascriptInterface(new Test(this), "test");
    }


    /**
     * JavaScript bridge object; its mContext is used only to build the Intents that open native
     * screens.
     */
    class Test {
        private Context mContext;

        public Test(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void h5CallAppAnd2And3(String json) {
            L.e(json + "store???????????????");
            final BookInfo bookInfo = JSONParseUtil.parseObject(json, BookInfo.class);
            if (bookInfo.getType().equals("bookDel")) {
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                loadBookData(bookInfo);
            } else if (bookInfo.getType().equals("themeBookDel")) {
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, ThemeActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("listDel")||bookInfo.getType().equals("themeBookList")||bookInfo.getType().equals("huiList")) {
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, StoreListActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("newsDel")) {
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("newsDelC")) {
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("videoDel")) {
                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(json + "vedio???????????");
                loadData(bookInfo);
            } else if (bookInfo.getType().equals("video3Del")) {
                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(json + "vedio???????????");
                loadData(bookInfo);
            } else if (bookInfo.getType().equals("famousZhuan")) {
                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("special")||bookInfo.getType().equals("publish")||bookInfo.getType().equals("specialDel")||bookInfo.getType().equals("readDel")) {
                loadPV(bookInfo.getId(), "special", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("leaderZhuan")||bookInfo.getType().equals("leaderBook")||bookInfo.getType().equals("rank")) {
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                L.e("领导人书架...." + bookInfo.getUrl());
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("read")) {
                loadPV(bookInfo.getId(), "topic", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, ReaderHuiActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("famousDel")|bookInfo.getType().equals("leaderDel")) {
                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlInfoActivity.class);
                intent.putExtra("book", bookInfo);
                if (bookInfo.getType().equals("famousDel")) {
                    intent.putExtra("name", "名家专栏");
                } else {
                    intent.putExtra("name", "领导专栏");
                }
                startActivity(intent);
            } else if (bookInfo.getType().equals("specialDel")) {
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("famousList")||bookInfo.getType().equals("leadList")||bookInfo.getType().equals("listDel")) {
                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, FamoiusListActivity.class);
                intent.putExtra("book", bookInfo);
                intent.putExtra("name", bookInfo.getName());
                startActivity(intent);
            } else if (bookInfo.getType().equals("readDel")) {
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("ad")||bookInfo.getType().equals("huiDel")) {
                Intent intent = new Intent(mContext, AdActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("magazineDel")) {
                loadPV(bookInfo.getId(), "magazine", bookInfo.getNodeId(), bookInfo.getNodeId());
                loadBookData(bookInfo);
            } else if (bookInfo.getType().equals("musicDel")) {
                loadPV(bookInfo.getId(), "music", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(json + "vedio???????????");
                loadData(bookInfo);
            }
        }
    }

    //获取书籍详情
    private void loadBookData(final BookInfo bookInfo) {
        // Fetches product detail for a book or magazine before opening BookinfoActivity. On
        // success the parsed detail is stored in the system cache directory under the key "mm",
        // and only the BookInfo travels in the Intent; on failure a toast says details can be
        // viewed only after logging in.
        AsyncTask task = getAbstractActivity().new AsyncTask(false) {

            public void loadSuccess(String jsonString) {
                L.e("------------------------>" + jsonString);
                BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(jsonString, BookDetelInfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");
                Intent intent = new Intent(MeFootActivity.this, BookinfoActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            public void exception() {
                T.showLong(MeFootActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        // user_id is added only when a member id is set, so an anonymous request sends the id
        // alone.
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }

        task.get("/mobile_data/store_product_detail", params);
    }

    //获取视频详情
    private void loadData(final BookInfo bookInfo) {
        // Same request and endpoint as loadBookData, but parses the reply as Videoinfo, caches it
        // under the key "vedio" and opens VedioinfoActivity; the video, video3Del and musicDel
        // types all use it.
        AsyncTask task = getAbstractActivity().new AsyncTask(false) {

            public void loadSuccess(String jsonString) {
                L.e("------------------------>" + jsonString);
                Videoinfo videoinfo = JSONParseUtil.parseObject(jsonString, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(MeFootActivity.this, VedioinfoActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            public void exception() {
                T.showLong(MeFootActivity.this, "登陆成功，才能查看详情哟！");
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
    private void loadPV(String id, String type, String bookType,String nodeid) {
        // Page-view log sent with no result handling: both callbacks are empty, so a failed log
        // changes nothing in the screen.
        AsyncTask task = getAbstractActivity().new AsyncTask(false) {
            public void loadSuccess(String value) {
            }

            public void exception() {
            }
        };
        RequestParams params = new RequestParams();
        // source is always "android" and resourceId is always sent; resourceType, typeId and
        // nodeId are added only when non-empty.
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
        // The error view goes into the WebView's parent, which must be a LinearLayout for this
        // cast.
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        initErrorPage();//初始化自定义页面
        // Removes children from the front until one remains. For example, after a first error the
        // parent holds [error view, WebView]; on a second error the loop removes the old error
        // view, so it has no parent when added again.
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
        );
        // Index 0 puts the error view above the remaining child and fills the parent.
        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;
    }


    protected void initErrorPage() {
        // The view and its click handling are built only once; later calls reuse them.
        if (mErrorView == null) {
            mErrorView = View.inflate(this, R.layout.activity_url_error, null);
            RelativeLayout btn = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LinearLayout) webView.getParent()).removeView(mErrorView);
                    mIsErrorPage = false;
                    webView.reload();//刷新 重新请求
                }
            });
            // Setting even a null listener makes the view clickable, so taps on it are consumed
            // instead of reaching views beneath it.
            mErrorView.setOnClickListener(null);//屏蔽事件
        }
    }
}
