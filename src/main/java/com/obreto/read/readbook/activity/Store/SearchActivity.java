/*
 * Shows a store search page in a WebView, reloading it with the typed text as the title query each
 * time the edit box changes, and opens detail screens when page JavaScript reports a chosen item.
 * onCreate finds the views and reads the "type" extra, then loads the page only when
 * NetWorkUtil.NETWORK is true; otherwise it shows the retry layout. onResume installs the text
 * watcher, which calls initWebView with the current text. Links to the store host stay in the
 * WebView, and other links go to an outside activity. The JavaScript bridge logs a page view and
 * fetches product detail, caches the parsed result and starts the matching detail activity.
 */
package com.obreto.read.readbook.activity.Store;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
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
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.CoreActivity;

@SuppressWarnings("deprecation")
public class SearchActivity extends CoreActivity {
    private EditText editText;
    private WebView webView;
    private View mErrorView;
    /**
     * loading_over is hidden once a page finishes or its history updates; errow is the retry
     * layout shown when there is no network at start.
     */
    private RelativeLayout loading_over, errow;

    private InputMethodManager imm;
    private ImageView imageView;
    private String type;
    /**
     * True while the inflated error view sits in the WebView's parent; the error view's retry
     * button sets it back to false.
     */
    boolean mIsErrorPage;
    /**
     * False until initWebView has run once; after that the watcher resets the WebView before each
     * new search load.
     */
    private boolean flag;
    /**
     * Kept so pd can remove the previous listener before adding a new one; otherwise each onResume
     * would add another watcher and every keystroke would trigger several loads.
     */
    private TextWatcher watcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flag = false;
        init();
        hideRightImage();
        hideLeftText();
        CoreUtil.addAppActivity(this);
        showMain1Clear(null);
        // Without network at start no page is loaded and only the retry layout shows; typing later
        // still calls initWebView through the watcher.
        if(!NetWorkUtil.NETWORK){
            errow.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }else {
            // The first load uses an empty title, so the page searches by type alone.
            initWebView(type,"");
        }
    }

    /**
     * Must run before any view is used; type is null when the intent has no "type" extra, and
     * string concatenation then puts the text "null" into the URL.
     */
    public void init() {
        webView = findViewById(R.id.web_id);
        editText = findViewById(R.id.main1_clear_id);
        loading_over = findViewById(R.id.loading_over);
        errow = findViewById(R.id.online_error_btn_retry);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imageView = findViewById(R.id.img_main1_id);
        imageView.setVisibility(View.VISIBLE);
        // Emptying the box fires the watcher's afterTextChanged with empty text, which reloads
        // with an empty title and hides this button.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        type = getIntent().getStringExtra("type");

    }

    /**
     * Strips the WebView's parent LinearLayout down to its last child, then inserts the error view
     * at index 0 with match-parent size; the cast requires the parent to be a LinearLayout.
     */
    protected void showErrorPage() {
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        initErrorPage();
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;
    }

    /**
     * Inflates the error view only once and reuses it; its retry button detaches it, clears
     * mIsErrorPage and reloads the WebView's current page.
     */
    protected void initErrorPage() {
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
            //防止点击到webview
            mErrorView.setOnClickListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume with the type read in init, so the watcher always uses that type.
        pd(type);
    }

    /**
     * Removing the old watcher first keeps exactly one listener attached however many times the
     * activity resumes.
     */
    public void pd(final String type) {
        editText.removeTextChangedListener(watcher);
        editText.addTextChangedListener(watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Once a load has happened, each edit stops the current load, clears history and
                // cache, blanks the page and pauses WebView timers, then looks the WebView up
                // again by id and resumes timers before the new load.
                if (SearchActivity.this.flag) {
                    if (SearchActivity.this.webView != null) {
                        SearchActivity.this.webView.stopLoading();
                        SearchActivity.this.webView.clearHistory();
                        SearchActivity.this.webView.clearCache(true);
                        SearchActivity.this.webView.loadUrl("about:blank");
                        SearchActivity.this.webView.pauseTimers();
                        SearchActivity.this.webView = null;

                    }
                    SearchActivity.this.webView = (WebView) findViewById(R.id.web_id);
                    SearchActivity.this.webView.resumeTimers();
                }
                // Each change loads the whole current text as title, so typing "ab" causes two
                // loads, first with title=a and then with title=ab.
                initWebView(type, s.toString());
                String input = s.toString();
                if (s.length() == 0) {
                    imageView.setVisibility(View.GONE);
                }
                // For empty text this drops focus from the box while still letting a touch focus
                // it again.
                if (TextUtil.isEmpty(input)) {
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(true);
                }
            }
        });
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_search_other;
    }


    /**
     * Each call re-applies the settings, loads the search URL, sets flag, and installs a new
     * client and JavaScript bridge.
     */
    private void initWebView(String type, String title) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        //设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(false);

        // No cache, so each search fetches the page fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(true);//适应分辨率
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染优先级
        webView.setHorizontalScrollBarEnabled(false);// 水平不显示
        webView.setVerticalScrollbarOverlay(true); //垂直比较好
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // For example, type "book" and title "ab" give a query of type=book&title=ab.
        webView.loadUrl("http://www.bookstore.example//mobile_h5/search.do?type=" + type + "&title=" + title + "");
        L.e("SearchAc=====http://www.bookstore.example//mobile_h5/search.do?type=" + type + "&title=" + title + "");
        flag = true;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading_over.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures swap in the error page; failed sub-resources such as
                // images are ignored.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // History updates also hide the loading view, covering navigations that change
                // history.
                loading_over.setVisibility(View.GONE);
            }

            // Returning true in both branches means the WebView never follows a link by itself:
            // store pages are loaded explicitly, anything else goes to ACTION_VIEW and is only
            // logged when no app handles it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isStorePage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        L.e("no activity for " + url);
                    }
                }
                return true;
            }
        });
        // Exposes a Test instance to page scripts as "test"; only its @JavascriptInterface methods
        // are callable from JavaScript.
        webView.addJavascriptInterface(new Test(this), "test");
    }

    /**
     * Requires an http or https scheme and the store host, compared without case; for example an
     * https link to the store host passes, while a tel: link or an http link to another host does
     * not.
     */
    private boolean isStorePage(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "www.bookstore.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Object handed to the page's JavaScript; its callback reaches into the activity's keyboard
     * manager and loaders.
     */
    class Test {
        private Context mContext;

        // 通过this把上下文对象传进来
        public Test(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void h5CallAppAnd2And3(String response) {
            L.e(response + "store???????????????");
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            if (bookInfo.getType().equals("bookDel")) {
                loadPV(bookInfo.getId(),"book",bookInfo.getNodeId(),bookInfo.getNodeId());
                loadBookData(bookInfo);
            } else if (bookInfo.getType().equals("videoDel")) {
                loadPV(bookInfo.getId(),"video",bookInfo.getNodeId(),bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo);//视频
            } else if (bookInfo.getType().equals("video3Del")) {
                loadPV(bookInfo.getId(),"video",bookInfo.getNodeId(),bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo);//视频
            } else if (bookInfo.getType().equals("magazineDel")) {
                loadPV(bookInfo.getId(),"magazine",bookInfo.getNodeId(),bookInfo.getNodeId());
                loadBookData(bookInfo);
            } else if (bookInfo.getType().equals("musicDel")) {
                loadPV(bookInfo.getId(),"music",bookInfo.getNodeId(),bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo);//视频
            }
        }
    }

    /**
     * Requests product detail by id, adding user_id only when a member id is set. On success the
     * parsed Videoinfo is written to the system cache under "vedio" before VedioinfoActivity
     * starts with the BookInfo. On failure a long toast about logging in is shown.
     */
    private void loadData(final BookInfo bookInfo) {
        AsyncTask asyncTask = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(final String responseInfo) {
                L.e("------------------------>" + responseInfo);
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
               Intent intent = new Intent(SearchActivity.this, VedioinfoActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(SearchActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", params);
    }

    /**
     * Same detail request as loadData, but opens SanFenPActivity and passes the id as a separate
     * extra as well.
     */
    private void loadData3(final BookInfo bookInfo) {
        AsyncTask asyncTask = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(final String responseInfo) {
                L.e("------------------------>" + responseInfo);
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(SearchActivity.this, SanFenPActivity.class);
                intent.putExtra("book", bookInfo);
                intent.putExtra("id", bookInfo.getId());
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(SearchActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        if (Constants.MEMBER_ID_VALUE != "") {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", params);
    }


    /**
     * Same detail request; parses BookDetelInfo, caches it under "mm" and opens BookinfoActivity1
     * with the BookInfo.
     */
    private void loadBookData(final BookInfo bookInfo) {
        AsyncTask asyncTask = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(final String responseInfo) {
                L.e("------------------------>" + responseInfo);
                BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");
                Intent intent = new Intent(SearchActivity.this, BookinfoActivity1.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(SearchActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", params);
    }

    /**
     * Sends a page-view log whose result is ignored by both callbacks. source is always "android"
     * and resourceId is always sent; the other three are added only when non-empty.
     */
    private void loadPV(final String resourceId,final String resourceType,final String typeId,final String nodeId) {
        AsyncTask asyncTask = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(final String responseInfo) {

            }

            @Override
            public void exception() {

            }
        };
        RequestParams params = new RequestParams();
        params.put("source", "android");
        params.put("resourceId",resourceId);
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
}
