/*
 * Shows a store product's detail page in a WebView and supports full-screen video. init configures
 * the WebView and its two clients, then loadData requests the product by the "id" extra and the
 * member id and loads the URL built from the returned base and path. The chrome client puts a
 * full-screen video view into the WebView's parent in landscape and removes it on exit. It shares
 * xCustomView and xCustomViewCallback with inCustomView and the back-key handler. The lifecycle
 * callbacks pause, resume and finally tear down the WebView.
 */
package com.obreto.read.readbook.activity.Store;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.CoreActivity;

public class SanFenPActivity extends CoreActivity implements View.OnClickListener {
    private Videoinfo videoinfo;
    private ImageView imageView;
    private String id;
    private WebView webView;
    private RelativeLayout loading_over;
    /**
     * The full-screen video view currently shown, or null; inCustomView reports whether it is set.
     */
    private View xCustomView;
    /**
     * Callback received in onShowCustomView and told when the full-screen view is removed.
     */
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    /**
     * Kept as a field so that hideCustomView calls onHideCustomView on the same client that holds
     * the view.
     */
    private myWebChromeClient xwebchromeclient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }
    public void init() {
        CoreUtil.addAppActivity(this);
        webView = (WebView) findViewById(R.id.webView);
        imageView = (ImageView) findViewById(R.id.leftm_img);
        loading_over = (RelativeLayout) findViewById(R.id.loading_over);
        imageView.setOnClickListener(this);
        id = getIntent().getStringExtra("id");
        WebSettings ws = webView.getSettings();
        ws.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        ws.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        ws.setSavePassword(true);
        ws.setSaveFormData(true);// 保存表单数据
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setSupportMultipleWindows(true);
        // Pages are always fetched from the network, never from the cache.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        xwebchromeclient = new myWebChromeClient();
        webView.setWebChromeClient(xwebchromeclient);
        webView.setWebViewClient(new myWebViewClient());

        // Called after both clients are set, so the first page load already reports to them.
        loadData();
    }
    @Override
    protected int showContentView() {
        return R.layout.activity_san_fen_p;
    }
    private void loadData() {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                // The address is the returned url followed directly by the path, with nothing
                // inserted between them, so any separating slash must come from the returned
                // values.
                String url = videoinfo.getDataList().getUrl() +  videoinfo.getDataList().getPath();
                webView.loadUrl(url);
                L.e(videoinfo.getDataList().getUrl() +  videoinfo.getDataList().getPath()+"???????,,,");
            }

            @Override
            public void exception() {
                // Any failed request shows this same message, which asks the user to log in.
                T.showLong(SanFenPActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", id);//商品id
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.leftm_img:
                finish();
                break;
        }

    }
    public boolean inCustomView() {
        return (xCustomView != null);
    }
    /**
     * 退出全屏播放
     */
    public void hideCustomView() {
        // The chrome client returns early when no full-screen view exists; the portrait request
        // below runs in both cases.
        xwebchromeclient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        // Portrait is forced on resume unless landscape was requested, which keeps full-screen
        // video in landscape across a pause.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    public class myWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView itself load every link the page opens.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The loading overlay is hidden once any page finishes, later pages included.
            loading_over.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The current page is replaced and loading stopped before destroy, and both clients are
        // removed, so no callback reaches this finished activity.
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }
    public class myWebChromeClient extends WebChromeClient {
        private View xprogressvideo;

        // 播放网络视频时全屏会被调用的方法
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            // Landscape is requested and the page hidden before the duplicate check, so a second
            // request still leaves the screen rotated with the page hidden.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webView.setVisibility(View.INVISIBLE);
            // 如果一个视图已经存在，那么立刻终止
            if (xCustomView != null) {
                // Tells the WebView that the newly offered view was not shown.
                callback.onCustomViewHidden();
                return;
            }
            xCustomView = view;
            xCustomViewCallback = callback;
            // The video view takes the page's place in the WebView's parent.
            ((LinearLayout) webView.getParent()).addView(view, 0, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        // 视频播放退出全屏会被调用的
        @Override
        public void onHideCustomView() {
            if (xCustomView == null)// 不是全屏播放状态
                return;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The view is hidden and taken out of the WebView's parent; the field is cleared
            // before the callback, so inCustomView already returns false by then.
            xCustomView.setVisibility(View.GONE);
            ((LinearLayout) webView.getParent()).removeView(xCustomView);
            xCustomView = null;
            xCustomViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
        }

        // 视频加载添加默认图标
        @Override
        public View getVideoLoadingProgressView() {
            // The progress view is inflated once and reused for every later video.
            if (xprogressvideo == null) {
                LayoutInflater inflater = LayoutInflater.from(SanFenPActivity.this);
                xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return xprogressvideo;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first leaves full-screen video and consumes the key; otherwise the page is
            // blanked and the activity finishes.
            if (inCustomView()) {
                hideCustomView();
                return true;
            }
            webView.loadUrl("about:blank");
            finish();
        }
        // Other keys, and back after finish, return false so that the default key handling still
        // runs.
        return false;

    }
}
