/*
 * Shows the sign-up web form for one reading-club topic, but first asks the server whether the
 * current member has already applied. isApply drives the flow. On the first call, an existing
 * application closes the screen, and otherwise initWebView loads the form. After the form has
 * loaded once, every later page finish repeats the check, and a positive answer broadcasts the
 * "success" action and closes. A main-frame load error swaps an error view into the web view's
 * parent, and its retry button reloads the page.
 */
package com.obreto.read.readbook.activity.Find;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.NetWorkUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.core.CoreActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 读书会报名：显示报名页面，服务器记下报名后发 "success" 广播（ReadHuiInfoActivity 接收）并关闭
 */
public class ReadHuiBaomingActivity extends CoreActivity {
    private WebView webView;
    private RelativeLayout loading_over, errow;
    private View mErrorView;
    /**
     * Set to true when the error view is inserted and back to false when retry removes it.
     */
    boolean mIsErrorPage;
    /**
     * Topic passed in under the "book" extra. Its id is sent as topic_id and is also appended to
     * the form URL, so it must be set before isApply or initWebView runs.
     */
    private BookInfo bookInfo;
    /**
     * 报名页面第一次载入完成后，之后每次载入完成都查询是否已报名
     */
    private boolean formShown;

    @Override
    protected int showContentView() {
        return R.layout.activity_read_hui_baoming;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("活动报名");
        hideRightImage();
        bookInfo = (BookInfo) getIntent().getSerializableExtra("book");
        webView = (WebView) findViewById(R.id.web_id);
        loading_over = (RelativeLayout) findViewById(R.id.loading_over);
        errow = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        CoreUtil.addAppActivity(this);
        // Offline at start, the retry layout is shown and the web view hidden, and neither the
        // apply check nor the form load runs.
        if (!NetWorkUtil.NETWORK) {
            errow.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            isApply(true);
        }
    }

    /**
     * 查询是否已报名。first 为打开页面前的查询：已报名则提示并关闭，否则显示报名页面；
     * 之后的查询：已报名则通知详情页并关闭
     */
    private void isApply(final boolean first) {
        AsyncTask asyncTask = new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "get_is_apply");
                // Stays false when the body is not valid JSON or has no "dataList", because
                // optString returns an empty string for a missing key. Only the exact text "yes"
                // counts as applied.
                boolean applied = false;
                try {
                    JSONObject jsonObject = (JSONObject) new JSONTokener(responseInfo).nextValue();
                    applied = jsonObject.optString("dataList").equals("yes");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cases: first and applied gives a toast and finish; first and not applied opens
                // the form; later and applied broadcasts and finishes; later and not applied does
                // nothing, so the form stays.
                if (first) {
                    if (applied) {
                        showToast("已经报过名");
                        finish();
                    } else {
                        initWebView();
                    }
                } else if (applied) {
                    Intent intent = new Intent();
                    intent.setAction("success");
                    sendBroadcast(intent);
                    showToast("报名成功");
                    finish();
                }
            }

            @Override
            public void exception() {
                // A failed first check still opens the form instead of blocking the user; a failed
                // later check is ignored.
                if (first) {
                    initWebView();
                }
            }
        };
        RequestParams params = new RequestParams();
        params.put("topic_id", bookInfo.getId());
        params.put("user_id", Constants.MEMBER_ID_VALUE);
        asyncTask.get("/mobile_data/get_is_apply", params);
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
        // The URL is the sign-up base, then the member id, then the topic segment, then the topic
        // id, in that order.
        final String url = API.getAbsoluteUrl(API.BaoMing) + Constants.MEMBER_ID_VALUE
                + API.Topic + bookInfo.getId();
        // Host of the form page, used to keep same-site links inside the web view. It is null if
        // the URL has no host, and then every link goes to an outside app.
        final String pageHost = Uri.parse(url).getHost();
        L.e("报名页面" + url);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading_over.setVisibility(View.GONE);
                // 提交报名后页面会重新载入，这时查询服务器是否已记下报名
                if (formShown) {
                    isApply(false);
                }
                formShown = true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the main document shows the error view; failed images, scripts
                // or subframes are ignored.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }

            //本站链接在当前webview中打开，其他链接交给系统浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri target = Uri.parse(url);
                // The host match ignores case. Returning true on both paths means the WebView
                // never follows a link by itself.
                if (pageHost != null && pageHost.equalsIgnoreCase(target.getHost())) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (ActivityNotFoundException e) {
                    // No app can handle the link, so it is only logged and the page stays where it
                    // is.
                    L.e("no activity for " + url);
                }
                return true;
            }
        });
    }

    /**
     * webview加载出错时
     */
    protected void showErrorPage() {
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        initErrorPage();
        // Removes children from the front until one is left, so only the last child survives. On a
        // repeat call, the error view inserted earlier sits at index 0 and is removed here, so it
        // is never added twice.
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The error view goes in front of the remaining child and fills the parent.
        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;
    }

    protected void initErrorPage() {
        // Inflated once and reused by later error calls.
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
            // Setting a listener, even null, makes the root clickable, so taps on the error view
            // are consumed instead of reaching views beneath it.
            mErrorView.setOnClickListener(null);
        }
    }
}
