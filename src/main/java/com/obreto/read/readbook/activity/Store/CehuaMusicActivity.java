/*
 * Shows one music category as an H5 listing page inside a WebView and turns taps on that page into
 * native detail screens. onCreate reads the category id and title from the starting intent, then
 * initWebView builds the listing URL from the id, installs the link handler and exposes the Test
 * bridge to page script as "test". When the page passes a JSON item to the bridge, the item's type
 * picks a branch that sends a page-view log and a product-detail request. On success, the parsed
 * detail is written to the local file cache and the matching detail activity is started with the
 * item attached.
 */
package com.obreto.read.readbook.activity.Store;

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

public class CehuaMusicActivity extends CoreActivity {
    private WebView webView;
    /**
     * id only feeds the category_id query parameter of the listing URL; name is only used as the
     * header text.
     */
    private String id,name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView=findViewById(R.id.web_id);

        Intent intent=getIntent();
        // getStringExtra gives null when the extra is absent, and string concatenation then puts
        // the text "null" into category_id.
        id=intent.getStringExtra("id");
        name=intent.getStringExtra("name");

        setTittle2Text(name);
        hideTittleText();
        hideRightImage();

        // Must follow reading id, because initWebView starts loading the URL built from it.
        initWebView();

        CoreUtil.addAppActivity(this);
    }

    @Override
    protected int showContentView() {
        // This layout must contain the web_id WebView looked up in onCreate.
        return R.layout.activity_cehua_book;
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Script is required because the listing page reaches the app only through the "test"
        // bridge registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webView.getSettings().setLoadWithOverviewMode(true);

        //提高渲染的优先级
        webView.getSettings()
                .setRenderPriority(WebSettings.RenderPriority.HIGH);
        //横向滚动条不显示
        webView.setHorizontalScrollBarEnabled(false);
        //纵向滚动条覆盖在内容上
        webView.setVerticalScrollbarOverlay(true);
        //设置webView的滚动条的类型。ScrollBar不占用空间，位于View的边缘
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);


        // Example: with base B from API.getAbsoluteUrl("/mobile_h5") and id "12", this loads
        // B/search.do?type=musicC&category_id=12; id is appended without URL encoding.
        webView.loadUrl(API.getAbsoluteUrl("/mobile_h5")+"/search.do?type=musicC&category_id="+id);

        webView.setWebViewClient(new WebViewClient() {
            //开始加载
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            //加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // This overload also fires for failed subresources; only a failed page shows the
            // toast.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    T.showLong(CehuaMusicActivity.this,"加载失败");
                }
            }

            // Always returns true, so the WebView never follows a link by itself: same-host
            // http(s) links are reloaded explicitly in this view, and every other link goes out as
            // an ACTION_VIEW intent.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //返回值是true的时候控制去WebView打开，false调用系统浏览器或第三方浏览器
                if (isAppUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        // When no installed app handles the URI, the exception is only logged and
                        // the tap has no visible effect.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        L.e("" + e);
                    }
                }
                return true;
            }
        });

        //注册供页面调用的JS接口
        webView.addJavascriptInterface(new Test(this), "test");


    }

    /**
     * True only when the URL's host matches the /mobile_h5 base host, ignoring case, and its
     * scheme is http or https. A same-host tel: link gives false, and a URL with no host yields
     * null from getHost, which equalsIgnoreCase treats as no match.
     */
    private boolean isAppUrl(String url) {
        String appHost = Uri.parse(API.getAbsoluteUrl("/mobile_h5")).getHost();
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return appHost != null && appHost.equalsIgnoreCase(uri.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    /**
     * Used by the videoDel, video3Del and musicDel branches: it fetches the product detail for the
     * item's id, parses it as Videoinfo, stores it in the cache under "vedio" before starting
     * VedioinfoActivity, and passes the original item as the "book" extra.
     */
    private void loadData(final BookInfo bookInfo) {
        // requireNonNull fails fast with a NullPointerException if there is no abstract activity,
        // before any request is built.
        AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(
                false) {

            @Override
            public void exception() {
                T.showLong(CehuaMusicActivity.this, "登陆成功，才能查看详情哟！");

            }

            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>"+responseInfo);
                Videoinfo info=JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,info,"vedio");
                Intent intent=new Intent(CehuaMusicActivity.this,VedioinfoActivity.class);
                intent.putExtra("book",bookInfo);
                startActivity(intent);

            }

        };
        RequestParams params = new RequestParams();

        params.put("id", bookInfo.getId());

        if(Constants.MEMBER_ID_VALUE!="")
        {
            params.put("user_id",Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", params);
    }
    /**
     * Same request and cache key as loadData, but it opens SanFenPActivity instead.
     */
    private void loadData3(final BookInfo bookInfo) {
        AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(
                false) {

            @Override
            public void exception() {
                T.showLong(CehuaMusicActivity.this, "登陆成功，才能查看详情哟！");

            }

            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>"+responseInfo);
                Videoinfo info=JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,info,"vedio");
                Intent intent=new Intent(CehuaMusicActivity.this,SanFenPActivity.class);
                intent.putExtra("book",bookInfo);
                startActivity(intent);

            }

        };
        RequestParams params = new RequestParams();

        params.put("id", bookInfo.getId());

        if(Constants.MEMBER_ID_VALUE!="")
        {
            params.put("user_id",Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", params);
    }

    /**
     * Used by the bookDel and magazineDel branches: it parses the detail as BookDetelInfo, caches
     * it under "mm" and opens BookinfoActivity1.
     */
    private void loadBookData(final BookInfo bookInfo) {
        AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(
                false) {

            @Override
            public void exception() {
                T.showLong(CehuaMusicActivity.this, "登陆成功，才能查看详情哟！");

            }

            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>"+responseInfo);
                BookDetelInfo info=JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,info,"mm");
                Intent intent1=new Intent(CehuaMusicActivity.this,BookinfoActivity1.class);
                intent1.putExtra("book",bookInfo);
                startActivity(intent1);

            }

        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());

        if(Constants.MEMBER_ID_VALUE!="")
        {
            params.put("user_id",Constants.MEMBER_ID_VALUE);
        }

        asyncTask.get("/mobile_data/store_product_detail", params);
    }

    /**
     * Sends a page-view record to /mobile_data/pv_log. Both callbacks are empty, so success and
     * failure are ignored. Example: loadPV("7","music","","") sends only source=android,
     * resourceId=7 and resourceType=music, because empty optional values are left out.
     */
    private void loadPV(String resourceId,String resourceType,String typeId,String nodeId) {
        AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(
                false) {

            @Override
            public void loadSuccess(String responseInfo) {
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
        asyncTask.get("/mobile_data/pv_log", params);
    }
    class Test {

        private Context mContext;

        public Test(Context context) {
            this.mContext = context;
        }

        /**
         * Page script calls this with a JSON item, and it runs on a WebView background thread
         * rather than the UI thread. The parsed type chooses one of five branches; any other type
         * does nothing. Each branch passes the item's nodeId as both typeId and nodeId.
         */
        @JavascriptInterface
        public void h5CallAppAnd2And3(String response) {
            L.e(response+"视频");
            BookInfo bookInfo= JSONParseUtil.parseObject(response,BookInfo.class);
            if(bookInfo.getType().equals("bookDel"))
            {
                // The page-view log and the detail request are sent independently, and neither
                // waits for the other.
                loadPV(bookInfo.getId(), "book",
                        bookInfo.getNodeId(), bookInfo.getNodeId());

                loadBookData(bookInfo);
            }else if(bookInfo.getType().equals("videoDel"))
            {
                loadPV(bookInfo.getId(), "video",
                        bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(response+"vedio???????????");
                loadData(bookInfo);
            }
            else if(bookInfo.getType().equals("video3Del"))
            {
                loadPV(bookInfo.getId(), "video",
                        bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(response+"vedio???????????");
                loadData(bookInfo);
            }
            else if(bookInfo.getType().equals("magazineDel"))
            {
                loadPV(bookInfo.getId(), "magazine",
                        bookInfo.getNodeId(), bookInfo.getNodeId());

                loadBookData(bookInfo);
            }
            else if(bookInfo.getType().equals("musicDel"))
            {
                loadPV(bookInfo.getId(), "music",
                        bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(response+"vedio???????????");
                loadData(bookInfo);
            }
        }
    }
}
