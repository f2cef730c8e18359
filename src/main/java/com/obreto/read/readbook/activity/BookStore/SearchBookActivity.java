/*
 * Hosts a remote search page in a WebView and turns the items the page reports back into native
 * detail screens. onCreate binds the views through init and, when the network flag is up, loads
 * the search URL with an empty title. onResume then calls pd, whose text watcher reloads that URL
 * with the typed text on every edit. The page calls the Java bridge registered as "test", which
 * picks a detail loader by item type. Each loader fetches /mobile_data/store_product_detail,
 * caches the parsed result and opens the matching detail activity, while loadPV reports the view
 * separately; main-frame load errors swap a retry view in above the WebView.
 */
package com.obreto.read.readbook.activity.BookStore;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import com.obreto.read.readbook.activity.Store.BookinfoActivity1;
import com.obreto.read.readbook.activity.Store.SanFenPActivity;
import com.obreto.read.readbook.activity.Store.VedioinfoActivity;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.Objects;

public class SearchBookActivity extends CoreActivity {
    private WebView webView;
    private EditText editText;
    private ImageView imageView;
    /**
     * Content type read from the "type" intent extra in init; it goes unencoded into the search
     * URL and is captured by the text watcher in pd.
     */
    private String type;
    private RelativeLayout loading_over;
    /**
     * Retry layout from the activity's own layout, shown by onCreate in place of the WebView when
     * the network flag is down.
     */
    private RelativeLayout errow;
    private InputMethodManager imm;
    private BroadcastReceiver receiver;
    /**
     * Kept so pd can unregister the previous watcher before adding a new one; without that, each
     * onResume would stack another watcher and every edit would reload the page once per stacked
     * watcher.
     */
    private TextWatcher watcher;
    /**
     * Set to true in showErrorPage and back to false by the retry button.
     */
    boolean mIsErrorPage;




    /**
     * 网络异常显示页面
     */
    private View mErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first, because it assigns webView, errow and the other fields used by the
        // lines below and by onResume.
        init();
        hideRightImage();
        hideLeftText();
        showZx1Edit(null);
        CoreUtil.addAppActivity(this);
        // Checked only at creation; when offline, the WebView is hidden and nothing is loaded
        // here.
        if (!NetWorkUtil.NETWORK) {
            errow.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            initWebView(type, "");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so a watcher bound to the
        // current type is in place whenever the screen is visible.
        pd(type);
    }


    class Test {

        private Context mContext;

        public Test(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void h5CallAppAnd2And3(String response) {
            L.e(response + "视频");
            BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            // Dispatches on the item type the page sends: bookDel and magazineDel fetch book
            // details, while videoDel, video3Del and musicDel fetch video details, and any other
            // type is ignored. Each branch reports the view first, passing the node id as both
            // typeId and nodeId.
            if (bookInfo.getType().equals("bookDel")) {
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                loadBookData(bookInfo);
            } else if (bookInfo.getType().equals("videoDel")) {
                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo);
            } else if (bookInfo.getType().equals("video3Del")) {
                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo);
            } else if (bookInfo.getType().equals("magazineDel")) {
                loadPV(bookInfo.getId(), "magazine", bookInfo.getNodeId(), bookInfo.getNodeId());
                loadBookData(bookInfo);
            } else if (bookInfo.getType().equals("musicDel")) {
                loadPV(bookInfo.getId(), "music", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo);
            }
        }
    }

    /**
     * Binds the views and reads the type extra; the clear icon empties the search box, which fires
     * the watcher and reloads the page with an empty title.
     */
    public void init() {
        webView = (WebView) findViewById(R.id.web_id);
        editText = (EditText) findViewById(R.id.zx1_id);
        editText.setHint("请输入搜索内容");
        type = getIntent().getStringExtra("type");
        loading_over = (RelativeLayout) findViewById(R.id.loading_over);
        errow = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        //获取输入法管理器
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imageView = (ImageView) findViewById(R.id.img_zx1_id);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    /**
     * Replaces the search box's watcher with one that reloads the search page after each edit.
     * Example: typing "ab" one character at a time fires two reloads, with title "a" and then
     * "ab".
     */
    public void pd(String type) {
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
                String str = s.toString();
                //隐藏键盘
                imm.hideSoftInputFromWindow(editText.getWindowToken(),
                        0);
                // Empty text hides the clear icon and drops focus until the next touch. Non-empty
                // text shows the icon and forces the keyboard back up right after the hide above,
                // so the keyboard is left closed only when the box is empty.
                if (TextUtil.isEmpty(str)) {
                    imageView.setVisibility(View.GONE);
                    //取消焦点，触摸时可重新获得焦点
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(true);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                }
                // Reloads on every change, empty text included, which gives the same empty-title
                // URL that onCreate loads.
                initWebView(type, s.toString());
            }
        });

    }

    @Override
    protected int showContentView() {
        return R.layout.activity_search_other;
    }

    /**
     * Casts the WebView's parent to LinearLayout. Children are removed from the front until only
     * the last one remains, then the error view is inserted at index 0 and fills the parent; for
     * example, children [header, webView] become [errorView, webView].
     */
    protected void showErrorPage() {

        LinearLayout webParentView = (LinearLayout) webView.getParent();

        initErrorPage();//初始化自定义页面

        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        webParentView.addView(mErrorView, 0, lp);

        mIsErrorPage = true;
    }

    /**
     * 初始化自定义错误页面
     */
    protected void initErrorPage() {
        // Inflated once and then reused, so the retry listener is attached only on the first
        // error.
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
            //拦截点击，避免穿透到下层
            mErrorView.setOnClickListener(null);
        }
    }

    /**
     * Reapplies the settings, client and bridge on every call, so each search reload goes through
     * the same setup. Example: type "book" and title "a b" give
     * search.do?type=book&title=a%20b&user_id= followed by the member id; only the title is
     * percent-encoded.
     */
    private void initWebView(String type, String title) {

        WebSettings webSettings = webView.getSettings();
        //设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        //开启DOM
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);//将图片调整到适合webView的大小
        webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.loadUrl("http://www.readbook.example//mobile_h5/search.do?type=" + type + "&title=" + Uri.encode(title) + "&user_id=" + Constants.MEMBER_ID_VALUE);
        L.e("http://www.readbook.example//mobile_h5/search.do?type=" + type + "&title=" + Uri.encode(title) + "&user_id=" + Constants.MEMBER_ID_VALUE + "///////////");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading overlay once any page finishes loading.
                loading_over.setVisibility(View.GONE);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Links on the site's own host stay in this WebView, while any other host or
                // scheme is handed to the system with ACTION_VIEW; if no app can open it, the URL
                // only goes to L.e. Returning true in both cases stops the WebView from loading
                // the URL itself.
                if ("www.readbook.example".equalsIgnoreCase(uri.getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        L.e(url);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures swap in the error view, so failed images or scripts
                // leave the page as it is. This overload exists from API 23.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }
        });
        // Adding an object under a name already in use replaces the earlier one, so repeated
        // reloads keep a single "test" bridge.
        webView.addJavascriptInterface(new Test(this), "test");//安卓和h5之间的桥梁，h5中以test调用
    }

    /**
     * 获取视频详情
     */
    private void loadData(final BookInfo bookInfo) {
        // AsyncTask here is the inner class of the activity returned by getAbstractActivity,
        // created with .new; requireNonNull throws at once if that activity is null.
        AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {

            @Override
            public void loadSuccess(String response) {
                L.e("------------------------>" + response);
                // 解析详情Json串
                Videoinfo videoinfo = JSONParseUtil.parseObject(response, Videoinfo.class);
                // The parsed detail is cached under "vedio" before the detail screen starts, and
                // that screen receives only the BookInfo extra.
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(SearchBookActivity.this, VedioinfoActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                // Shows the same login notice in all three detail loaders, whatever caused the
                // failure.
                T.showLong(SearchBookActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        // user_id is sent only when the member id is non-empty, while the item id is always sent.
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {// 登录后才能查看详情
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", params);
    }

    /**
     * 获取三分屏详情
     */
    private void loadData3(final BookInfo bookInfo) {
        // Same request as loadData, but it opens SanFenPActivity and also passes the item id as a
        // separate "id" extra.
        AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {

            @Override
            public void loadSuccess(String response) {
                L.e("------------------------>" + response);
                // 解析详情Json串
                Videoinfo videoinfo = JSONParseUtil.parseObject(response, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(SearchBookActivity.this, SanFenPActivity.class);
                intent.putExtra("book", bookInfo);
                intent.putExtra("id", bookInfo.getId());
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(SearchBookActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {// 登录后才能查看详情
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", params);
    }

    /**
     * 获取图书/杂志详情
     */
    private void loadBookData(final BookInfo bookInfo) {
        AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {

            @Override
            public void loadSuccess(String response) {
                L.e("------------------------>" + response);
                // 解析详情Json串
                BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(response, BookDetelInfo.class);
                // Book and magazine details are cached under "mm", a different key from the
                // "vedio" key the video loaders use.
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");
                Intent intent = new Intent(SearchBookActivity.this, BookinfoActivity1.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(SearchBookActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {// 登录后才能查看详情
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", params);
    }

    /**
     * 上报统计接口
     */
    private void loadPV(String resourceId, String resourceType, String typeId, String nodeId) {
        // Both callbacks are empty, so the report is fire-and-forget and neither its result nor
        // its failure reaches the user.
        AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {

            @Override
            public void loadSuccess(String response) {
            }

            @Override
            public void exception() {
            }
        };
        RequestParams params = new RequestParams();
        // source and resourceId are always sent, and the three optional fields are dropped when
        // empty; a null node id from the bridge therefore omits both typeId and nodeId.
        params.put("source", "android");
        params.put("resourceId", resourceId);
        if (!TextUtil.isEmpty(resourceType)) {// 资源类型
            params.put("resourceType", resourceType);
        }
        if (!TextUtil.isEmpty(typeId)) {// 分类ID
            params.put("typeId", typeId);
        }
        if (!TextUtil.isEmpty(nodeId)) {// 专题ID
            params.put("nodeId", nodeId);
        }
        asyncTask.get("/mobile_data/pv_log", params);
    }

}
