/*
 * Shows a web page for the BookInfo passed in the "book" extra and links it back to the app's own
 * screens. Items of type "ad" load their url as an absolute address, while other types treat the
 * url as a path under the app's "/mobile_h5" base. The WebViewClient keeps links on the base's
 * scheme, host and port inside this WebView and sends all other links to an outside app. Pages
 * from that origin get a "test" JavaScript object whose callback opens book details, after
 * fetching and caching them, or the video screen.
 */
package com.obreto.read.readbook.activity.Store;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.core.CoreActivity;

public class AdActivity extends CoreActivity {

    private WebView webView;
    /**
     * Set in onCreate before initWebView runs; its type decides how the URL is built and whether
     * the JavaScript bridge is exposed.
     */
    private BookInfo bookInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideRightImage();

        webView = (WebView) findViewById(R.id.web_id);
        // The caller must supply a BookInfo under "book", because its name, type and url are read
        // without further checks.
        bookInfo = (BookInfo) getIntent().getSerializableExtra("book");
        if (bookInfo.getName() != null) {
            setTittleText(bookInfo.getName());
        } else {
            setTittleText("详情");
        }
        // Must run after bookInfo is assigned, since it builds the URL from it.
        initWebView();

        CoreUtil.addAppActivity(this);
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_ad;
    }

    private void initWebView() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示滑动条
        webView.setVerticalScrollbarOverlay(true);//设置支持垂直滚动条覆盖
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);//绘制WebView滚动条在内容的外侧

        // For "ad" the url is already absolute; otherwise a path such as "/page" is appended to
        // the "/mobile_h5" base.
        if (bookInfo.getType().equals("ad") ) {
            webView.loadUrl(bookInfo.getUrl());
        } else {
            //加载需要显示的网页
            webView.loadUrl(API.getAbsoluteUrl("/mobile_h5") + bookInfo.getUrl());
            L.e("加载网页"+API.getAbsoluteUrl("/mobile_h5") + bookInfo.getUrl());
        }

        //本站网页在当前WebView内打开，其他网页交给系统浏览器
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
                // Only failures of the main page show a toast; failed images or scripts inside the
                // page are ignored.
                if (request.isForMainFrame()) {
                    T.showLong(AdActivity.this, "加载失败");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //本站链接在当前webview中打开，其他链接交给系统浏览器
                if (isAppPage(url)) {
                    view.addJavascriptInterface(new Test(AdActivity.this), "test");//外站广告页链到的本站网页也有js接口
                    view.loadUrl(url);
                } else {
                    // If no installed app can open the link, ActivityNotFoundException is caught
                    // and the link is only logged.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        L.e("无法打开链接" + url);
                    }
                }
                return true;
            }
        });

        //js接口只给本站网页：外站的广告页不开放
        if (!bookInfo.getType().equals("ad") || isAppPage(bookInfo.getUrl())) {
            webView.addJavascriptInterface(new Test(this), "test");//js接口
        }

    }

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
     * JavaScript bridge registered under the name "test"; it keeps the Context so it can build
     * Intents.
     */
    class Test {
        private Context mContext;

        public Test(Context context) {
            mContext = context;
        }

        //js调用此方法需要加注解
        @JavascriptInterface
        public void h5CallAppAnd2And3(String response) {//接受从h5传递回来的String参数
            L.e(response+"???????");
            BookInfo bookInfo1 = JSONParseUtil.parseObject(response,BookInfo.class);

            if (bookInfo1.getType().equals("bookDel")) {
                //进入图书详情
                loadBookData(bookInfo1);
            } else if (bookInfo1.getType().equals("videoDel")) {
                //进入视频页
                Intent intent = new Intent(mContext, VedioActivity.class);
                intent.putExtra("book", bookInfo1);
                startActivity(intent);
            }else if (bookInfo1.getType().equals("video3Del")) {
                //进入视频页
                Intent intent = new Intent(mContext, VedioActivity.class);
                intent.putExtra("book", bookInfo1);
                startActivity(intent);
            }

        }
    }

    /**
     * Books: caches BookDetelInfo under "mm", slot 0, then opens BookinfoActivity1.
     */
    private void loadBookData(final BookInfo bookInfo) {
        AsyncTask task = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String result) {
                BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(result, BookDetelInfo.class);
                // The cache is written before BookinfoActivity1 is started, so the entry is in
                // place when that screen opens.
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");

                Intent intent = new Intent(AdActivity.this, BookinfoActivity1.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                // A failed fetch shows a login prompt and does not open the screen.
                T.showLong(AdActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        // user_id is sent only when a member id is set; otherwise the request carries just the
        // product id.
        if (Constants.MEMBER_ID_VALUE != "") {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        task.get("/mobile_data/store_product_detail", params);
    }
}
