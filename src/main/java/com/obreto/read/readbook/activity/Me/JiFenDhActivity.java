/*
 * Shows an HTML page in a WebView and lets that page drive native navigation. The page address is
 * the absolute form of "/mobile_h5" with the url of the BookInfo passed as the "book" extra
 * appended. If the network flag is off at creation, a retry view is shown instead and nothing is
 * loaded. Links on the same scheme, host and port as that base stay in the WebView; any other link
 * goes to an external app. Page script calls the "test" bridge with a JSON item: a view-log
 * request is sent and product detail is fetched, cached to a file and handed to a detail screen,
 * or for one type a new instance of this screen is opened.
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

import java.util.Objects;

public class JiFenDhActivity extends CoreActivity{
    private WebView webView;
    private RelativeLayout rv;
    /**
     * Read from the "book" extra in onCreate; initWebView dereferences it, so it must be non-null
     * whenever the network flag is on.
     */
    private BookInfo bookInfo;
    private RelativeLayout loading_over,errow;
    /**
     * Built lazily by initErrorPage and reused for every later error, so its retry listener is
     * attached only once.
     */
    private  View mErrorView;
    @Override
    protected int showContentView() {
        return R.layout.activity_book_talk;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("兑换记录");
        hideRightImage();
        webView=(WebView)findViewById(R.id.web_id);
        rv=(RelativeLayout)findViewById(R.id.rv_id);
        // The extra must hold a BookInfo, or the cast throws a ClassCastException.
        bookInfo= (BookInfo) getIntent().getSerializableExtra("book");
        loading_over= findViewById(R.id.loading_over);
        errow= findViewById(R.id.online_error_btn_retry);
        CoreUtil.addAppActivity(this);
        // The flag is checked only here, at creation, so a connection that returns later does not
        // load the page until the activity is recreated.
        if (!NetWorkUtil.NETWORK){
            errow.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }else {
            initWebView();
        }
    }
    /**
     * True while the error view sits in the layout; the retry click in initErrorPage resets it.
     */
    boolean mIsErrorPage;
    protected void showErrorPage() {
        // The WebView's parent must be a LinearLayout, or the cast throws.
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        initErrorPage();
        // remove all but the last child view
        while (webParentView.getChildCount() > 1) {
            // If the error view is still attached from an earlier failure, this loop detaches it,
            // since adding a view that already has a parent throws IllegalStateException. Example:
            // children [errorView, webView] become [webView] and then [errorView, webView] again.
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the error view before the surviving child, and MATCH_PARENT makes it fill
        // the parent.
        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;
    }
    protected void initErrorPage() {
        // The error view is inflated once and reused. Later calls only re-insert the same
        // instance; its retry button takes it out again and reloads the same WebView.
        if (mErrorView == null) {
            mErrorView = View.inflate(this, R.layout.activity_url_error, null);
            RelativeLayout button = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinearLayout) webView.getParent()).removeView(mErrorView);
                    mIsErrorPage = false;
                    webView.reload();
                }
            });
            // Passing null still makes the view clickable, so taps on the error view are consumed
            // instead of reaching views behind it.
            mErrorView.setOnClickListener(null);
        }
    }
    private void initWebView() {
       // Must run before loadUrl so the page is parsed as UTF-8 and its scripts and DOM storage
       // work from the first load.
       WebSettings webSettings=webView.getSettings();
        //设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        //开启DOM storage功能
        webSettings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode lets a page with its own viewport width be scaled to
        // fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //设置是否显示滚动条
        webView.setHorizontalScrollBarEnabled(false);
        //设置滚动条的样式
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        //设置Web视图
        webView.loadUrl(API.getAbsoluteUrl("/mobile_h5")+bookInfo.getUrl());
        L.e("加载网页"+API.getAbsoluteUrl("/mobile_h5")+bookInfo.getUrl());
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {//页面载入完毕
                // Runs for every finished page, error pages included, so the loading overlay never
                // returns once hidden.
                loading_over.setVisibility(View.GONE); //页面载入完毕后隐藏它
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the top-level document swaps in the error view; failed images
                // or scripts leave the page visible. This overload is called by the platform only
                // from API 23 on.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }
            //本站链接在当前webview中打开，其他链接交给系统浏览器
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // In-app links are loaded explicitly because returning true below stops the
                // WebView from loading them itself.
                if (isAppPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        // No app may handle the scheme; the exception is caught, the link is only
                        // logged and the user stays on this page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        L.e("无法打开链接" + url);
                    }
                }
                // True for every link, so the WebView itself never follows a navigation; each one
                // is either reloaded here or handed off.
                return true;
            }
        });
            /*
            参数1：本地对象
            参数2：给h5定义的对象名称
             */
            webView.addJavascriptInterface(new Test(this), "test");
    }

    /**
     * Decides whether a link stays inside this WebView by matching its origin against the
     * "/mobile_h5" base; the path is ignored.
     */
    private boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(API.getAbsoluteUrl("/mobile_h5"));
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    /**
     * Bridge object for page script; mContext is used only to build the Intent for the "jfRecord"
     * case.
     */
    class Test{
        boolean mIsErrorPage;
        private Context mContext;
        public Test(Context context){
            this.mContext=context;
        }

        /*
        js中调用java方法
         */
        @JavascriptInterface
        public void h5CallAppAnd2And3(String json){
            // Called by page script on the WebView's background bridge thread, not the UI thread.
            // The parsed type must be non-null, since equals is called on it; a type matching no
            // branch does nothing.
            BookInfo bookInfo= JSONParseUtil.parseObject(json,BookInfo.class);
            if (bookInfo.getType().equals("bookDel")){
                // Node id is passed as both typeId and nodeId. The view log is sent first without
                // waiting; the detail request then runs independently of it.
                loadPV(bookInfo.getId(),"book",bookInfo.getNodeId(),bookInfo.getNodeId());
                loadBookData(bookInfo);
            }else if (bookInfo.getType().equals("videoDel")){
                loadPV(bookInfo.getId(),"video",bookInfo.getNodeId(),bookInfo.getNodeId());
                L.e(json+"vedio???????????");
                loadData(bookInfo);
            }else if (bookInfo.getType().equals("video3Del")){
                loadPV(bookInfo.getId(),"video",bookInfo.getNodeId(),bookInfo.getNodeId());
                L.e(json+"vedio???????????");
                loadData(bookInfo);
            }else if (bookInfo.getType().equals("jfRecord")){
                L.e(json+"vedio???????????");
                // Opens a new instance of this activity, so the parsed item's url decides which
                // page the new screen loads.
                Intent intent=new Intent(mContext,JiFenDhActivity.class);
                intent.putExtra("book",bookInfo);
                startActivity(intent);
            }else if (bookInfo.getType().equals("magazineDel")){
                // Magazines follow the book path: loadBookData and the JiFenInfoActivity screen.
                loadPV(bookInfo.getId(),"magazine",bookInfo.getNodeId(),bookInfo.getNodeId());
                loadBookData(bookInfo);
            }else if (bookInfo.getType().equals("musicDel")){
                loadPV(bookInfo.getId(),"music",bookInfo.getNodeId(),bookInfo.getNodeId());
                L.e(json+"vedio???????????");
                loadData(bookInfo);
            }
        }
        protected void showErrorPage() {
            LinearLayout webParentView = (LinearLayout) webView.getParent();
            initErrorPage();
            // remove all but the last child view
            while (webParentView.getChildCount() > 1) {
                webParentView.removeViewAt(0);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webParentView.addView(mErrorView, 0, lp);
            mIsErrorPage = true;
        }
        /**
         * Used for the "videoDel", "video3Del" and "musicDel" types; all three open
         * JiFenVedioActivity.
         */
        private void loadData(BookInfo bookInfo) {
            // Throws NullPointerException if getAbstractActivity returns null.
            CoreActivity.AsyncTask asyncTask =  Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {

                @Override
                public void loadSuccess(String responseInfo) {
                    L.e("------------------------>"+responseInfo);
                    Videoinfo videoinfo= JSONParseUtil.parseObject(responseInfo,Videoinfo.class);
                    // The detail reaches the next screen only through this cache entry under
                    // "vedio", overwriting any earlier one; the intent carries just the BookInfo.
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,videoinfo,"vedio");
                    Intent intent=new Intent(JiFenDhActivity.this,JiFenVedioActivity.class);
                    intent.putExtra("book",bookInfo);
                    startActivity(intent);
                }
                @Override
                public void exception() {
                    // Any failure of the request shows this long toast, and no screen is opened.
                    T.showLong(JiFenDhActivity.this, "登陆成功，才能查看详情哟！");
                }
            };

            RequestParams requestParams = new RequestParams();
            requestParams.put("id", bookInfo.getId());
            // The user id is sent only when a member id is set, so anonymous requests carry just
            // the item id.
            if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
            }
            asyncTask.get("/mobile_data/store_product_detail", requestParams);
        }
        private void loadDatabh(BookInfo bookInfo) {
            CoreActivity.AsyncTask asyncTask =  Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {

                @Override
                public void loadSuccess(String responseInfo) {
                    L.e("------------------------>"+responseInfo);
                    Videoinfo videoinfo= JSONParseUtil.parseObject(responseInfo,Videoinfo.class);
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,videoinfo,"vedio");
                    Intent intent=new Intent(JiFenDhActivity.this,JiFenVedioActivity.class);
                    intent.putExtra("book",bookInfo);
                    startActivity(intent);
                }
                @Override
                public void exception() {
                    T.showLong(JiFenDhActivity.this, "登陆成功，才能查看详情哟！");
                }
            };

            RequestParams requestParams = new RequestParams();
            requestParams.put("id", bookInfo.getId());
            if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
            }
            asyncTask.get("/mobile_data/store_product_detail", requestParams);
        }

        private void loadDatavh(BookInfo bookInfo) {
            CoreActivity.AsyncTask asyncTask =  Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {

                @Override
                public void loadSuccess(String responseInfo) {
                    L.e("------------------------>"+responseInfo);
                    Videoinfo videoinfo= JSONParseUtil.parseObject(responseInfo,Videoinfo.class);
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,videoinfo,"vedio");
                    Intent intent=new Intent(JiFenDhActivity.this,JiFenVedioActivity.class);
                    intent.putExtra("book",bookInfo);
                    startActivity(intent);
                }
                @Override
                public void exception() {
                    T.showLong(JiFenDhActivity.this, "登陆成功，才能查看详情哟！");
                }
            };

            RequestParams requestParams = new RequestParams();
            requestParams.put("id", bookInfo.getId());
            if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
            }
            asyncTask.get("/mobile_data/store_product_detail", requestParams);
        }
        private void loadData3(BookInfo bookInfo) {
            CoreActivity.AsyncTask asyncTask =  Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {

                @Override
                public void loadSuccess(String responseInfo) {
                    L.e("------------------------>"+responseInfo);
                    Videoinfo videoinfo= JSONParseUtil.parseObject(responseInfo,Videoinfo.class);
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,videoinfo,"vedio");
                    Intent intent=new Intent(JiFenDhActivity.this,JiFenVedioActivity.class);
                    intent.putExtra("book",bookInfo);
                    startActivity(intent);
                }
                @Override
                public void exception() {
                    T.showLong(JiFenDhActivity.this, "登陆成功，才能查看详情哟！");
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
         * Same endpoint and parameters as loadData, but the response is parsed as BookDetelInfo
         * and leads to JiFenInfoActivity.
         */
        private void loadBookData(BookInfo bookInfo) {
            CoreActivity.AsyncTask asyncTask =  Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
                @Override
                public void loadSuccess(String responseInfo) {
                    L.e("------------------------>"+responseInfo);
                    BookDetelInfo bookDetelInfo= JSONParseUtil.parseObject(responseInfo,BookDetelInfo.class);
                    // Cached under "mm", replacing the previous entry, before the next screen
                    // starts.
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,bookDetelInfo,"mm");
                    Intent intent=new Intent(JiFenDhActivity.this,JiFenInfoActivity.class);
                    // The whole BookInfo is sent under the key "id", not only its id.
                    intent.putExtra("id",bookInfo);
                    startActivity(intent);
                }
                @Override
                public void exception() {
                    T.showLong(JiFenDhActivity.this, "登陆成功，才能查看详情哟！");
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
         * Sends a view-log request for the chosen item; both callbacks are empty, so its result
         * and any failure are ignored.
         */
        private void loadPV(final String resourceId, final String resourceType, final String typeId, final String nodeId) {

            CoreActivity.AsyncTask asyncTask =  Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
                @Override
                public void loadSuccess(String responseInfo) {


                }
                @Override
                public void exception() {

                }
            };

            RequestParams requestParams = new RequestParams();
            // Source and resourceId are always set; the other three keys are added only when
            // non-empty. Example: loadPV("12", "video", "", "") sends source=android,
            // resourceId=12 and resourceType=video.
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
}
