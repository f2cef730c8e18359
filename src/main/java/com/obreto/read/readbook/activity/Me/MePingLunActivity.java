/*
 * Shows the signed-in member's comment page in a WebView and turns messages from that page into
 * native screens. onCreate either shows the retry panel when the network flag is off, or
 * configures and loads the page. The WebViewClient hides the loading overlay when a page finishes,
 * swaps in an error view when a main-frame load fails, and keeps same-origin links inside the
 * WebView while sending other links to an external app. The page calls the "test" JavaScript
 * bridge with a JSON object whose type field picks the destination. Most types log a page view and
 * open a detail screen at once; book and video types first fetch the product detail, cache it
 * locally, and then open their screen.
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
import com.obreto.read.readbook.activity.Information.InformationDetail;
import com.obreto.read.readbook.activity.Store.BookinfoActivity1;
import com.obreto.read.readbook.activity.Store.MingjzlActivity;
import com.obreto.read.readbook.activity.Store.VedioinfoActivity;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.CoreActivity;

public class MePingLunActivity extends CoreActivity {
    private WebView webView;
    private RelativeLayout loading_over;
    private RelativeLayout errow;
   /**
    * The bridge and both detail loaders use a local variable or parameter of the same name, so
    * this field is read only by addReadNum.
    */
   private BookInfo bookInfo;
    @Override
    protected int showContentView() {
        return R.layout.activity_me_ping_lun;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("我的评论");
        webView = (WebView) findViewById(R.id.wb_id);
        loading_over = (RelativeLayout) findViewById(R.id.loading_over);
        errow = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        hideRightImage();
        CoreUtil.addAppActivity(this);
        // The network flag is checked once, at creation. When it is false, initWebView is never
        // called, so no page, client or bridge is set up for this activity instance.
        if (!NetWorkUtil.NETWORK) {
            errow.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            initWebView();
        }
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // JavaScript must be on for the page to reach the "test" bridge registered at the end of
        // this method.
        webSettings.setJavaScriptEnabled(true);//如果访问的页面中有Javascript，则WebView必须设置支持Javascript。
        webSettings.setDomStorageEnabled(true);
        // Together with overview mode, the page is laid out at its own viewport width and then
        // zoomed out to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //提高渲染的优先级
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The member id is appended as the last query value; an empty id leaves user_id with no
        // value.
        webView.loadUrl("http://www.reading.example//mobile_h5/comment.do?user_id=" + Constants.MEMBER_ID_VALUE);
        L.e("http://www.reading.example//mobile_h5/comment.do?user_id=" + Constants.MEMBER_ID_VALUE + "?????");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs for every finished page, including later in-WebView navigations.
                // Nothing here makes the overlay visible again, so it stays hidden after the first
                // finish.
                loading_over.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the top-level document replaces the page; failed images,
                // scripts or frames are ignored. This overload is the one the WebView calls on API
                // 23 and later.
                if (request.isForMainFrame()) {
                    showErrorPage();//显示错误页面
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in both branches means the WebView never navigates by itself.
                // Same-origin links are reloaded here explicitly, and all others are handed to the
                // system.
                if (isAppPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        L.e("无法打开链接" + url);
                    }
                }
                return true;
            }

        });
        webView.addJavascriptInterface(new Test(this), "test");
    }

    //本站链接在当前webview中打开（页面所在的服务器），其他链接交给系统浏览器
    private boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse("http://www.reading.example//mobile_h5");
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    class Test{
        private Context mContext;
        public Test(Context context){
            this.mContext=context;
        }
        @JavascriptInterface
        public void h5CallAppAnd2And3(String response){
            L.e("MyPingLun------------->" + response);
            BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            // A news item is logged as an "article" view and opened directly, with the parsed
            // object passed as the "book" extra.
            if (bookInfo.getType().equals("newsDel")){
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }else if (bookInfo.getType().equals("specialDel")){
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }else if (bookInfo.getType().equals("newsDelC")||bookInfo.getType().equals("readDel")){
                //资讯详情--活动详情
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }else if(bookInfo.getType().equals("bookDel")){
                //书籍详情
                loadBookData(bookInfo);
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
            }else if(bookInfo.getType().equals("videoDel")||bookInfo.getType().equals("music")){
                //视听详情
                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(response+"vedio???????????");
                loadData(bookInfo);
            }else if (bookInfo.getType().equals("video3Del")){
                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(response+"vedio???????????");
                loadData(bookInfo);
            }else if (bookInfo.getType().equals("readTxt")){
                loadPV(bookInfo.getId(), "topic", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                // The fixed title replaces whatever name the page sent before the object is passed
                // on.
                bookInfo.setName("读书会全部内容");
                intent.putExtra("book", bookInfo);
                startActivity(intent);
                // This activity is finished, so backing out of the opened screen skips the comment
                // page.
                finish();
            }else if (bookInfo.getType().equals("huiDel")){
                // Same as "readTxt" but keeps the page-supplied name.
                loadPV(bookInfo.getId(), "topic", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
                finish();
            }
        }
    }
    /**
     * Requests the product detail with the item id and, when a member id is set, the user id. On
     * success the parsed detail is written only to the system cache under key "mm", and the intent
     * carries the page's summary object, not the detail. Any failure shows the login-needed toast.
     */
    private void loadBookData(BookInfo bookInfo) {
        AsyncTask task = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");
                Intent intent = new Intent(MePingLunActivity.this, BookinfoActivity1.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(MePingLunActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        // Anonymous requests omit user_id entirely rather than sending an empty value.
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        task.get("/mobile_data/store_product_detail", requestParams);
    }
    /**
     * Removes children from the front until one is left (the last), then puts the error view at
     * index 0 with MATCH_PARENT. Example: children [overlay, webView] become [webView], then
     * [error, webView]. On a second failure, [error, webView] loses the old error view and gets it
     * back, so it is never added twice.
     */
    protected void showErrorPage() {
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        initErrorPage();//初始化自定义页面
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView, 0, lp);
        // Set here and cleared by the retry handler.
        mIsErrorPage = true;
    }

    boolean mIsErrorPage;
    private View mErrorView;

    /**
     * Inflates the error view once; later calls reuse the same view and its retry listener.
     */
    protected void initErrorPage() {
        if (mErrorView == null) {
            mErrorView = View.inflate(this, R.layout.activity_url_error, null);
            RelativeLayout btn_retry = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
            btn_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LinearLayout) webView.getParent()).removeView(mErrorView);
                    mIsErrorPage = false;
                    // Reload repeats the last main-frame request; if it fails again,
                    // onReceivedError shows the error view again.
                    webView.reload();
                }
            });
            // Setting a click listener, even null, marks the view clickable, so taps on the error
            // view are consumed instead of reaching views behind it.
            mErrorView.setOnClickListener(null);

        }
    }

    /**
     * Asks the server to bump the read count for the field's product id. Both outcomes are only
     * logged.
     */
    private void addReadNum() {
        AsyncTask task = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("阅读数增加========" + "成功");
            }

            @Override
            public void exception() {
                L.e("========" + "异常");
            }
        };
        RequestParams params = new RequestParams();
        params.put("product_id", bookInfo.getId());
        task.get("/mobile_data/add_read_number", params);
    }

    /*加载视听详情并打开详情页*/
    private void loadData(final BookInfo bookInfo) {
        AsyncTask task = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(MePingLunActivity.this, VedioinfoActivity.class);
                intent.putExtra("book",bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(MePingLunActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        task.get("/mobile_data/store_product_detail", requestParams);
    }
     /*资讯浏览记录*/
     private void loadPV(String resourceId, String resourceType,String typeId,String nodeId) {
         AsyncTask task = getAbstractActivity().new AsyncTask(false) {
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
         task.get("/mobile_data/pv_log", requestParams);
     }
}
