/*
 * Shows a reading-club page in a WebView, with a spinner that picks which H5 path is loaded under
 * the server's /mobile_h5 base. onCreate wires the views through init, then loads the page only
 * when NetWorkUtil.NETWORK is set; otherwise it shows the retry view. Each spinner selection sets
 * url and calls initWebView again. The WebViewClient hides the loading overlay when a page
 * finishes, swaps in an error view when the main frame fails, and hands links to other hosts to
 * other apps. Page script calls back through the JavaScript object "test", which logs a page view
 * and opens the club detail or the login screen.
 */
package com.obreto.read.readbook.activity.Find;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.NetWorkUtil;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Login.LoginActivity;
import com.obreto.read.readbook.adapter.TestArrayAdapter;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.Objects;

public class ReaderHuiActivity extends CoreActivity implements View.OnClickListener{

    private Spinner mSpinner;
    /**
     * Labels come from R.array.test_string_array. ItemSelectedListenerImpl picks the url by
     * spinner position, not by label.
     */
    private String[] mStringArray;
    private ArrayAdapter<String> mAdapter;
    private WebView webView;
    /**
     * Path appended to the /mobile_h5 base in initWebView; it is assigned only in onItemSelected.
     */
    private String url;
    private BookInfo bookInfo;
    private RelativeLayout rv;
    private ImageView back,search;
    //正在加载
    private RelativeLayout loading_over;
    //加载失败
    private RelativeLayout errow;
    private RelativeLayout addRead,talk;
    private String nodeid;
    /**
     * Set to 1 for the online topic and 2 for the offline topic; position 0 leaves it unchanged.
     */
    private  int selectedTopic=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first: it assigns webView, which both branches below use.
        init();
        loading_over =  findViewById(R.id.loading_over);
        errow =  findViewById(R.id.online_error_btn_retry);
        CoreUtil.addAppActivity(this);
        // Without the network flag, the page is not loaded here and the retry view is shown
        // instead.
        if(!NetWorkUtil.NETWORK){
            errow.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }else{
            initWebView();

        }
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_reader_hui;
    }


    //=======加载失败页面
    private View mErrorView;
    boolean mIsErrorPage;
    /**
     * Removes children at index 0 until only the last child of the WebView's LinearLayout parent
     * is left, then inserts the error view at index 0 filling the parent. For example, children
     * [header, webView] become [error, webView]. A second call removes the earlier error view
     * first, because it sits at index 0.
     */
    protected void showErrorPage() {
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        initErrorPage();
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;
    }
    protected void initErrorPage() {
        // Inflated only once and then reused. Its retry button detaches it from the WebView's
        // parent, clears the flag and reloads the current page.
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
            mErrorView.setOnClickListener(null);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }


    private void init(){
        Intent intent = getIntent();
        // The "book" extra must be present: its nodeId is read below, and spinner position 0 loads
        // its URL.
        bookInfo = (BookInfo) intent.getSerializableExtra("book");
        mSpinner = findViewById(R.id.spin);
        addRead=findViewById(R.id.add_read_id);
        talk=findViewById(R.id.rv1_id);
        talk.setOnClickListener(this);
        addRead.setOnClickListener(this);
        back=findViewById(R.id.left_img);
        back.setOnClickListener(this);
        search=findViewById(R.id.right_add);
        search.setOnClickListener(this);
         rv=findViewById(R.id.rv_id);
        mStringArray = getResources().getStringArray(R.array.test_string_array);
        mAdapter = new TestArrayAdapter(this, mStringArray);
        nodeid=bookInfo.getNodeId();
        mSpinner.setAdapter(mAdapter);
        mSpinner.setOnItemSelectedListener(new ItemSelectedListenerImpl());
        webView=findViewById(R.id.web_id);

    }

    @Override
    public void onClick(View v) {
        // Back closes this screen. Search opens FindSearchReadHActivity with the fixed extra
        // nodeid set to "read".
        switch (v.getId()) {
            case R.id.left_img:
                finish();
                break;
            case R.id.right_add:
                Intent intent1=new Intent(ReaderHuiActivity.this, FindSearchReadHActivity.class);
                intent1.putExtra("nodeid","read");
                startActivity(intent1);
                break;
        }
    }


    private class  ItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long rowId) {
            // Position 0 uses the book's own URL. Positions 1 and 2 use the topic_type online and
            // offline list paths. Only position 1 shows rv, whose click opens
            // OnlineReadhuiTalkActivity with the same book. Any other position keeps the previous
            // url.
            switch (position) {
                case 0:
                    url=bookInfo.getUrl();

                    break;
                case 1:
                    selectedTopic=1;
                    url = "/read.do?topic_type=online";
                    rv.setVisibility(View.VISIBLE);
                    rv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ReaderHuiActivity.this, OnlineReadhuiTalkActivity.class);
                            intent.putExtra("book", bookInfo);
                            startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    selectedTopic=2;
                    url = "/read.do?topic_type=offline";
                    break;
            }

            // Every selection reapplies the settings, installs a new client and JavaScript object,
            // and loads the new url.
            initWebView();

        }



    }
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);// 让JavaScript可用
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);// 不显示水平滚动条
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The full address is the base plus url. For position 1 it is
        // API.getAbsoluteUrl("/mobile_h5") followed by "/read.do?topic_type=online".
        webView.loadUrl(API.getAbsoluteUrl("/mobile_h5") + url);
        L.e("读书会详情??"+API.getAbsoluteUrl("/mobile_h5") + url);

        // 覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading_over.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of sub-resources are ignored; only a main-frame failure replaces the
                // page with the error view.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load same-origin links itself. Any other link
                // goes to an ACTION_VIEW intent and is consumed; if no app can handle it, the
                // failure is only logged.
                if (isAppPage(url)) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    L.e("no activity for " + url);
                }
                return true;
            }

        });
        webView.addJavascriptInterface(new ReaderHuiActivity.Test(this),"test");

    }

    private boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(API.getAbsoluteUrl("/mobile_h5"));
        Uri target = Uri.parse(url);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }
    class Test{
        private Context mContext;
        public  Test(Context mContext){
            this.mContext=mContext;

        }
        @JavascriptInterface
        public void h5CallAppAnd2And3(String response){
            L.e("读书会详情??"+response);
            BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            loadPV(bookInfo.getId(),"topic",bookInfo.getNodeId(),bookInfo.getNodeId());
            if(bookInfo.getType().equals("readDel")){
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    creatActivity(LoginActivity.class);
                } else {
                    Intent intent=new Intent(mContext,ReadHuiInfoActivity.class);
                    intent.putExtra("book",bookInfo);
                    startActivity(intent);
                }



            }


        }
    }


    // 向服务器发送pv
    private void loadPV(String resourceId,String resourceType,String typeId,String nodeId) {
        // Fire-and-forget: both callbacks are empty, so the response and any failure are ignored.
        AsyncTask task = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {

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
        // source and resourceId are always sent. Each optional field is dropped when it is empty;
        // for example, a blank typeId leaves typeId out of the query.
        if (!TextUtil.isEmpty(resourceType)){
            params.put("resourceType", resourceType);
        }
        if (!TextUtil.isEmpty(typeId)){
            params.put("typeId", typeId);
        }
        if (!TextUtil.isEmpty(nodeId)){
            params.put("nodeId", nodeId);
        }
        task.get("/mobile_data/pv_log", params);
    }

}
