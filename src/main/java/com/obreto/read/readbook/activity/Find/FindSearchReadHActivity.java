/*
 * Shows search results from a web page inside a WebView, reloads that page with the typed keyword
 * on each edit, and turns taps in the page into native screens. On create it loads the page with
 * an empty keyword, unless the network flag is off, in which case it shows the retry layout
 * instead. Two watchers share the search box: the one from init only toggles the clear icon and
 * keyboard, while the one added on each resume also reloads the page. The page calls back through
 * the Test object registered as "test", which routes by item type.
 */
package com.obreto.read.readbook.activity.Find;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.obreto.read.readbook.activity.Store.MingjzlActivity;
import com.obreto.read.readbook.activity.Store.StoreListActivity;
import com.obreto.read.readbook.activity.Store.VedioinfoActivity;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.Objects;

/**
 * h5阅读  搜索页
 */
public class FindSearchReadHActivity extends CoreActivity {
    /**
     * True while the error view is shown in place of the web content. showErrorPage sets it and
     * the retry button clears it.
     */
    boolean mIsErrorPage;

    private EditText editText;
    private WebView webView;
    private ImageView imageView;
    private InputMethodManager imm;
    /**
     * Taken from the launching intent's "nodeid" extra and sent as the page's type parameter.
     */
    private String nodeid;
    private RelativeLayout loading_over;
    /**
     * Retry layout shown when the device is offline at creation.
     */
    private RelativeLayout errow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        hideRightImage();
        hideLeftText();
        showZx1Edit(null);

        // When offline, this returns before addAppActivity and before any page load. The watcher
        // added in onResume can still trigger a load once text is typed.
        if (!NetWorkUtil.NETWORK) {
            errow.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            return;
        } else {
            CoreUtil.addAppActivity(this);
            initWebView("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //监听搜索框变化
        pd();
    }

    /**
     * 重定义包含webview的container,显示错误页
     */
    protected void showErrorPage() {
        // Requires the WebView's direct parent to be a LinearLayout.
        LinearLayout webParentView = (LinearLayout) webView.getParent();

        initErrorPage();//创建显示错误页面
        // Removes children from the front until one is left, so only the last child survives. For
        // example, children A, B, C become C, and the error view is then inserted at index 0,
        // giving error, C.
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView, 0, lp);

        mIsErrorPage = true;

    }

    private View mErrorView;

    /**
     * 加载错误
     */
    protected void initErrorPage() {
        // The error view is inflated once and reused, so repeated errors share the same view and
        // retry listener.
        if (mErrorView == null) {
            mErrorView = View.inflate(this, R.layout.activity_url_error, null);
            RelativeLayout button = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinearLayout) webView.getParent()).removeView(mErrorView);
                    // Retry removes the error view from the WebView's parent and reloads the
                    // current page.
                    mIsErrorPage = false;
                    webView.reload();
                }
            });
            // Passing a null listener still marks the view clickable, so touches on the error page
            // are consumed instead of reaching views behind it.
            mErrorView.setOnClickListener(null);
        }
    }

    public void init() {

        webView = (WebView) findViewById(R.id.web_id);
        editText = (EditText) findViewById(R.id.zx1_id);
        editText.setHint("请输入搜索关键字");
        loading_over = (RelativeLayout) findViewById(R.id.loading_over);
        errow = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // nodeid must be read before any initWebView call because it goes into the request URL.
        nodeid = getIntent().getStringExtra("nodeid");
        imageView = (ImageView) findViewById(R.id.img_zx1_id);
        imageView.setVisibility(View.GONE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        // This permanent watcher only manages the clear icon and keyboard. It runs alongside the
        // reloading watcher from pd on every edit.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();

                if (TextUtil.isEmpty(input)) {
                    editText.setFocusable(false);
                    imageView.setVisibility(View.GONE);
                    editText.setFocusableInTouchMode(true);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } else {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private TextWatcher searchWatcher;

    /**
     * 实时搜索（每次 onResume 调用，先移除上次加的监听）
     */
    public void pd() {
        // Only the pd watcher is swapped on resume; the watcher from init stays attached.
        editText.removeTextChangedListener(searchWatcher);
        editText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit reloads the page with the whole current text, including an empty
                // string after clearing. The watcher from init has already run for the same edit
                // because it was added earlier.
                initWebView(editable.toString());
                //隐藏键盘
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                String input = editable.toString();
                if (TextUtil.isEmpty(input)) {
                    imageView.setVisibility(View.GONE);
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(true);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

                }

            }
        });
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_find_search_read_h;
    }

    private void initWebView(String title) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);  //适应屏幕
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //取消滚动条
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollbarOverlay(true); //垂直滚动条覆盖在内容上

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // 关键字编码后再拼入查询参数
        webView.loadUrl("http://www.reader.example//mobile_h5/search.do?type=" + nodeid + "&title=" + Uri.encode(title));


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the loading overlay after each finished load.
                loading_over.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only failures of the main document swap in the error view; failed images,
                // scripts and other subresources are ignored.
                if (request.isForMainFrame()) {
                    showErrorPage();//显示错误页面
                }
            }

        });

        //向页面注入java对象，别名为test
        webView.addJavascriptInterface(new Test(FindSearchReadHActivity.this), "test");
    }

    /**
     * 访问统计
     */
    private void loadPV(String id, String resource_type, String type_id, String nodeId) {
        // Fire-and-forget view-count request: both callbacks are empty, so failures pass silently
        // and nothing waits on the result.
        AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        // source and resourceId are always sent. Each optional field is left out when
        // TextUtil.isEmpty reports it empty; for example, an empty nodeId adds no nodeId
        // parameter.
        requestParams.put("source", "android");
        requestParams.put("resourceId", id);
        if (!TextUtil.isEmpty(resource_type)) {
            requestParams.put("resourceType", resource_type);
        }
        if (!TextUtil.isEmpty(type_id)) {
            requestParams.put("typeId", type_id);
        }
        if (!TextUtil.isEmpty(nodeId)) {
            requestParams.put("nodeId", nodeId);
        }
        asyncTask.get("/mobile_data/pv_log", requestParams);
    }

    class Test {
        /**
         * Context used to build the navigation intents, while startActivity is called on the
         * enclosing activity.
         */
        private Context mContext;

        public Test(Context context) {
            mContext = context;
        }

        //下面是h5页面中可以调用的方法。
        @JavascriptInterface
        public void h5CallAppAnd2And3(String json) {
        L.e(json + "store???????????????");
            // Parses the page's JSON into a BookInfo and dispatches on its type. A type that
            // matches no branch opens nothing.
            BookInfo bookInfo = JSONParseUtil.parseObject(json, BookInfo.class);
            if (bookInfo.getType().equals("newsDel")) {
                //书讯详情
                Intent intentx = new Intent(mContext, InformationDetail.class);
                intentx.putExtra("book", bookInfo);
                startActivity(intentx);
            } else if (bookInfo.getType().equals("newsDelC")) {
                //笔之阁（专栏）
                Intent intentx = new Intent(mContext, InformationDetail.class);
                intentx.putExtra("book", bookInfo);
                startActivity(intentx);
            } else if (bookInfo.getType().equals("famousZhuan")) {
                //名家专栏
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                // famousZhuan, special, publish, specialDel, readDel and the leader and rank types
                // below all open MingjzlActivity with the same "book" extra.
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("special")) {
                //读书推荐三级页面(主题书架)
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("publish")) {
                //新书推荐
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("specialDel")) {
                //读书推荐三级页面(主题书架详情)
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("readDel")) {
                //读书推荐三级页面(主题书架详情)
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("leaderZhuan")
                    || bookInfo.getType().equals("leaderBook")
                    || bookInfo.getType().equals("rank")
            ) {
                // 领导人书架
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                L.e("领导人书架...." + bookInfo.getUrl());
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("newsDel")
                    || bookInfo.getType().equals("newsDelC")) {
                //书讯详情
                Intent intentx = new Intent(mContext, InformationDetail.class);
                intentx.putExtra("book", bookInfo);
                startActivity(intentx);
            } else if (bookInfo.getType().equals("read")) {
                //阅读文章页面
                Intent intent = new Intent(mContext, ReaderHuiActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("videoDel")
            ) {
                //视频详情
                L.e(json + "vedio???????????");
                // Video types fetch the product detail before opening anything; see loadData.
                loadData(bookInfo);

            } else if (bookInfo.getType().equals("video3Del")
            ) {
                //视频详情
                L.e(json + "vedio???????????");
                loadData(bookInfo);
            } else if (bookInfo.getType().equals("themeBookDel")
                    ) {
                // Logs a view with resource type "book", passing the node id as both typeId and
                // nodeId, then opens the shelf list without waiting for the log call.
                loadPV(bookInfo.getId(),"book",bookInfo.getNodeId(),bookInfo.getNodeId());

                //其他书架
                Intent intent = new Intent(mContext, StoreListActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("huiDel")
                    ) {
                // Same flow as themeBookDel, but logged with resource type "topic".
                loadPV(bookInfo.getId(),"topic",bookInfo.getNodeId(),bookInfo.getNodeId());
                //其他书架
                Intent intent = new Intent(mContext, StoreListActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }
        }

        private void loadData(BookInfo bookInfo) {
            // requireNonNull throws before any request is made if getAbstractActivity returns
            // null.
            AsyncTask asyncTask = Objects.requireNonNull(FindSearchReadHActivity.this.getAbstractActivity()).new AsyncTask(
                    false) {
                @Override
                public void loadSuccess(String responseInfo) {
                    L.e("------------------------>" + responseInfo);
                    Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                    // The parsed detail is cached under the key "vedio" in the system cache
                    // directory, not placed in the intent, which carries only the BookInfo.
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                    Intent intent = new Intent(FindSearchReadHActivity.this, VedioinfoActivity.class);
                    intent.putExtra("book", bookInfo);
                    startActivity(intent);

                }

                @Override
                public void exception() {
                    // Any request failure shows a message saying a login is needed to view
                    // details, and nothing is opened.
                    T.showLong(FindSearchReadHActivity.this, "登陆成功，才能查看详情哟！");

                }
            };
            RequestParams requestParams = new RequestParams();
            requestParams.put("id", bookInfo.getId());
            // Sends the stored member id together with the product id.
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
            asyncTask.get("/mobile_data/store_product_detail", requestParams);

        }

    }

}
