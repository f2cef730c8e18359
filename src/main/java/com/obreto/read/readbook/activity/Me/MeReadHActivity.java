/*
 * Shows the member's reading-club list in a WebView, with a spinner that switches between an
 * "online" and an "offline" listing. onCreate wires the views through init, then loads the online
 * list, or shows the retry panel when the network flag is off. Each spinner selection calls
 * initWebView again, which reapplies the settings, loads the chosen path with the member id
 * appended, installs a fresh client, and re-registers the JavaScript bridge. The bridge opens the
 * reading-club detail screen for "readDel" messages. On a main-frame load failure, a lazily
 * inflated error view with a retry button is placed over the page.
 */
package com.obreto.read.readbook.activity.Me;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.NetWorkUtil;
import com.syletro.core.utils.T;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Find.ReadHuiInfoActivity;
import com.obreto.read.readbook.adapter.TestArrayAdapter;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;

public class MeReadHActivity extends AppCompatActivity implements View.OnClickListener {

    private Spinner mSpinner;
    private ArrayAdapter<String> mAdapter;
    private String[] mStringArray;
    private WebView webView;
    private RelativeLayout loading_over;
    private RelativeLayout errow;
    /**
     * Holds the path last chosen in the spinner; positions other than 0 and 1 keep the previous
     * value.
     */
    private String url;
    private ImageView back;
    private ImageView search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_read_h);
        init();
        CoreUtil.addAppActivity(this);
        if (!NetWorkUtil.NETWORK) {
            errow.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            // Every path ends in "user_id=", so appending the member id in initWebView completes
            // the query.
            initWebView("/mineRead.do?type=online&user_id=");
        }
    }

    private void init() {
        mSpinner = (Spinner) findViewById(R.id.spin);
        loading_over = (RelativeLayout) findViewById(R.id.loading_over);
        errow = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        back = (ImageView) findViewById(R.id.left_img);
        back.setOnClickListener(this);
        search = (ImageView) findViewById(R.id.right_add);
        search.setVisibility(View.GONE);
        search.setOnClickListener(this);
        mStringArray = getResources().getStringArray(R.array.test_string_array1);
        //适配器
        mAdapter = new TestArrayAdapter(this, mStringArray);
        mSpinner.setAdapter(mAdapter);
        mSpinner.setOnItemSelectedListener(new ItemSelectedListenerImpl());
        webView = (WebView) findViewById(R.id.web_id);
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the activity; the search icon, hidden in init, only shows a toast.
        switch (v.getId()) {
            case R.id.left_img:
                finish();
                break;
            case R.id.right_add:
                T.showLong(this, "搜索");
                break;
        }
    }

    /**
     * Safe to call repeatedly: settings are idempotent, and each call replaces the WebViewClient
     * and the "test" bridge object before the new page loads.
     */
    private void initWebView(String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);//如果访问的页面中有Javascript，则WebView必须设置支持Javascript。
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //提高渲染的优先级
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Example: choosing "offline" loads the page base + "/mineRead.do?type=offline&user_id=" +
        // the member id.
        webView.loadUrl("http://www.reading.example//mobile_h5" + url + Constants.MEMBER_ID_VALUE);
        L.e("读书会详情??" + API.getAbsoluteUrl("/mobile_h5") + url + Constants.MEMBER_ID_VALUE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the overlay on every finished page; nothing here shows it again.
                loading_over.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only top-level document failures show the error view; failed sub-resources are
                // ignored.
                if (request.isForMainFrame()) {
                    showErrorPage();//显示错误页面
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in both branches leaves all navigation to this code: same-origin
                // links load here, and others go to an external app.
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

    /**
     * Registered as "test"; its annotated method is called from page JavaScript on a WebView
     * background thread.
     */
    class Test{
        private Context mContext;
        public Test(Context context){
            this.mContext=context;
        }
        @JavascriptInterface
        public void h5CallAppAnd2And3(String response){
            L.e("读书会详情??" + response);
            BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            if (bookInfo.getType().equals("readDel")) {
                Intent intent=new Intent(mContext,ReadHuiInfoActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }
        }
    }
    /**
     * Keeps only the last child of the WebView's parent, then inserts the error view at index 0.
     * On repeat failures, the old error view is removed and re-added, so it is never duplicated.
     */
    protected void showErrorPage() {
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        initErrorPage();//初始化自定义页面
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;
    }

    boolean mIsErrorPage;
    private View mErrorView;

    /**
     * Inflated once and reused; the retry button removes the error view and reloads the current
     * page.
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
                    webView.reload();
                }
            });
            // A null listener still makes the view clickable, so taps on it do not fall through.
            mErrorView.setOnClickListener(null);
        }
    }

    private int index;

    /**
     * The Spinner also reports its initial selection once laid out, so position 0 is handled here
     * at start as well.
     */
    private class ItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
            switch (position){
                case 0:
                    url="/mineRead.do?type=online&user_id=";
                    break;
                case 1:
                    url="/mineRead.do?type=offline&user_id=";
                    break;
            }
            initWebView(url);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
