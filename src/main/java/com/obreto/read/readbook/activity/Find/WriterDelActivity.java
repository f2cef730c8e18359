/*
 * Shows an author's page: a header filled from a find_detail request, and a WebView that loads the
 * author's H5 page from the "book" extra's URL. onCreate runs init for the views, reads the extra,
 * starts loadData, and sets up the page only when NetWorkUtil.NETWORK is set. The WebViewClient
 * hides the loading overlay, shows an error view when the main frame fails, and keeps same-origin
 * links inside the WebView. Page script passes a book's JSON to the "test" object, which fetches
 * that book's store detail, caches it and opens BookinfoActivity1.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.FindMjInfo;
import com.obreto.read.readbook.core.CoreActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

public class WriterDelActivity  extends CoreActivity {
    private WebView webView;
    //正在加载
    private RelativeLayout loading_over;
    //加载失败
    private RelativeLayout errow;
    private BookInfo bookInfo;
    private ImageView imageView,backgroud;
    private TextView txtName,txtInfo,articleNum,readNum;
    private CircleImageView circleImageView;
    /**
     * Parsed find_detail response. Its data list supplies the header's name, description and
     * avatar.
     */
    private FindMjInfo writer;
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init assigns webView and the header views before the loadData callback or the network
        // branch can touch them.
        init();
        if (getIntent() != null) {
            bookInfo = (BookInfo) getIntent().getSerializableExtra("book");
        }
        // Must come after the extra is read, because loadData sends bookInfo's id as auther_id.
        loadData();
        loading_over =  findViewById(R.id.loading_over);
        errow =  findViewById(R.id.online_error_btn_retry);
        CoreUtil.addAppActivity(this);
        // Without the network flag the WebView is hidden and never loaded, though loadData has
        // already been started.
        if(!NetWorkUtil.NETWORK){
            errow.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }else{
            initWebView();

        }
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_writer_del;
    }

    private void init(){
        webView=findViewById(R.id.web_id);
        relativeLayout=findViewById(R.id.in_id);
        imageView=findViewById(R.id.left2_img);
        backgroud=findViewById(R.id.mj_id);
        circleImageView=findViewById(R.id.head_id);
        txtName=findViewById(R.id.name_id);
        txtInfo=findViewById(R.id.jianj_id);
        articleNum=findViewById(R.id.article_id);
        readNum=findViewById(R.id.read_id);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //=======加载失败页面
    private View mErrorView;
    boolean mIsErrorPage;
    /**
     * Removes children at index 0 until only the last child of the WebView's RelativeLayout parent
     * remains. It then inserts the error view at index 0, sized to match the parent. A repeated
     * call first removes the earlier error view, which sits at index 0.
     */
    protected void showErrorPage() {
        RelativeLayout webParentView = (RelativeLayout) webView.getParent();
        initErrorPage();
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;
    }
    protected void initErrorPage() {
        // Inflated only once. Retry detaches the error view from the WebView's parent, clears the
        // flag and reloads the page.
        if (mErrorView == null) {
            mErrorView = View.inflate(this, R.layout.activity_url_error, null);
            RelativeLayout button = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RelativeLayout) webView.getParent()).removeView(mErrorView);
                    mIsErrorPage = false;
                    webView.reload();
                }
            });
            mErrorView.setOnClickListener(null);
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
        L.e("======="+API.getAbsoluteUrl("/mobile_h5") + bookInfo.getUrl());
        // The page address is the /mobile_h5 base followed by the book's own URL path.
        webView.loadUrl(API.getAbsoluteUrl("/mobile_h5") + bookInfo.getUrl());
        //覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading_over.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Sub-resource failures are ignored; only a main-frame failure shows the error
                // view.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same-origin links are loaded explicitly with view.loadUrl, and the event is
                // always consumed by returning true. Other links go to an ACTION_VIEW intent; if
                // no app can handle one, it is only logged.
                if (isAppPage(url)) {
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
        webView.addJavascriptInterface(new Test(this),"test");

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

    // 向服务器发送pv
    private void loadPV(String resourceId,String resourceType,String typeId,String nodeId) {
        // Both callbacks are empty, so the page-view response and any failure are ignored.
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
        // source and resourceId are always sent; resourceType, typeId and nodeId are sent only
        // when they are not empty.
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
    class Test{
        private Context mContext;
        public  Test(Context mContext){
            this.mContext=mContext;

        }
        @JavascriptInterface
        public void h5CallAppAnd2And3(String response){
            L.e("writerDel==="+response);
            BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            loadBookData(bookInfo);
        }
    }

    /**
     * Books: caches BookDetelInfo under "mm", slot 0, then opens BookinfoActivity1.
     */
    private void loadBookData(final BookInfo bookInfo) {
        // The intent carries the BookInfo parsed from the page, not the fetched detail; the
        // fetched detail is written to the cache just before the screen opens. Any request failure
        // shows a login-required toast and opens nothing.
        AsyncTask task = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String result) {
                BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(result, BookDetelInfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");

                Intent intent = new Intent(WriterDelActivity.this, BookinfoActivity1.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(WriterDelActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams params = new RequestParams();
        // The book's id selects the product; user_id is added only under the member-id check
        // below.
        params.put("id", bookInfo.getId());
        if (Constants.MEMBER_ID_VALUE != "") {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        task.get("/mobile_data/store_product_detail", params);
    }

    private void loadData() {

        // On success the header is filled only when parsing returns an object. A failure shows a
        // generic toast and leaves the header as laid out.
        AsyncTask task = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {

            @Override
            public void loadSuccess(String responseInfo) {
                writer = JSONParseUtil.parseObject(responseInfo, FindMjInfo.class);
                if(writer!=null){
                    txtName.setText(writer.getDataList().getName());
                    txtInfo.setText(writer.getDataList().getDesc());
                    loadImage(circleImageView,writer.getDataList().getAvatar());



                }

            }

            @Override
            public void exception() {
                T.showLong( WriterDelActivity.this, "有异常");
            }
        };
        RequestParams params = new RequestParams();
        // The book extra's id is sent as the author id, and type is fixed to "hot".
        params.put("auther_id",bookInfo.getId());
        params.put("type","hot");
        task.get("/mobile_data/find_detail", params);
    }
}
