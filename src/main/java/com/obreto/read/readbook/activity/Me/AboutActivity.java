/*
 * Shows the about page from the mobile H5 site in a web view when the device is online. Links on
 * the same host as that page open in the same web view, and all others are handed to an outside
 * app. A main-frame load error replaces the parent's other children with an error view whose retry
 * button reloads the page.
 */
package com.obreto.read.readbook.activity.Me;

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

import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.NetWorkUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.core.CoreActivity;

/**
 * 关于我们
 */
public class AboutActivity extends CoreActivity {
    private WebView webView;
    private RelativeLayout loading_over, errow;
    private View mErrorView;
    boolean mIsErrorPage;

    @Override
    protected int showContentView() {
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("关于我们");
        hideRightImage();
        webView = (WebView) findViewById(R.id.web_id);
        loading_over = (RelativeLayout) findViewById(R.id.loading_over);
        errow = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        CoreUtil.addAppActivity(this);
        // Offline at start, the retry layout is shown and the about page is never requested.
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
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The page URL is the H5 base joined with the about path; its host decides which links
        // stay in the web view.
        final String url = API.getAbsoluteUrl(API.MOBILE_H5) + API.About;
        final String pageHost = Uri.parse(url).getHost();
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden on every page finish, including pages reached through in-site links.
                loading_over.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a main-document failure shows the error view; failed subresources are
                // ignored.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }

            //本站链接在当前webview中打开，其他链接交给系统浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri target = Uri.parse(url);
                // If the page URL has no host, every link leaves the app; the host comparison
                // ignores case.
                if (pageHost != null && pageHost.equalsIgnoreCase(target.getHost())) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (ActivityNotFoundException e) {
                    L.e("no activity for " + url);
                }
                // Always true, so the WebView never navigates on its own; a link no app can handle
                // is only logged.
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
        // Keeps only the last child. A leftover error view from an earlier call sits at index 0
        // and is dropped here, so repeated errors never stack.
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;
    }

    protected void initErrorPage() {
        // Built on first use. Its retry removes it, clears the flag and reloads the page.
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
            // A listener, even null, makes the root clickable, so taps are consumed here rather
            // than passed to views underneath.
            mErrorView.setOnClickListener(null);
        }
    }
}
