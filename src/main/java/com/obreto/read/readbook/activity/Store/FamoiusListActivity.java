/*
 * Shows an H5 list page for the BookInfo passed in the intent under "book" inside a WebView, and
 * turns taps in that page into native screens. onCreate picks the title from the BookInfo type,
 * then loads the page at once or waits for a retry tap when NetWorkUtil reports no network. The
 * page calls the Test bridge, registered as "test", with a JSON BookInfo. The bridge logs a view
 * through loadPV, then either starts a detail activity directly or first fetches product detail
 * with loadData or loadBookData, which cache the parsed result before starting the detail screen.
 * A failed main-frame load swaps an inflated error view into the WebView's parent, and its retry
 * button removes it and reloads.
 */
package com.obreto.read.readbook.activity.Store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.obreto.read.readbook.activity.Find.WriterDelActivity;
import com.obreto.read.readbook.activity.Information.InformationDetail;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.CoreActivity;

public class FamoiusListActivity extends CoreActivity {



    private WebView webView;

    private View mErrorView;

    /**
     * True while the error view sits in the WebView's parent; showErrorPage sets it and the retry
     * tap clears it.
     */
    boolean mIsErrorPage;



    /**
     * BookInfo from the intent; its type picks the title and its url is appended to the H5 base
     * path.
     */
    private BookInfo bookInfo;
    /**
     * Used as the title for "WriterList" and as the prefix of the fallback title.
     */
    private String name;
    /**
     * Loading overlay, hidden once any page finishes.
     */
    private RelativeLayout loading_over;
    /**
     * Retry view shown instead of the WebView when the activity starts offline.
     */
    private RelativeLayout errow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideRightImage();
        webView = (WebView) findViewById(R.id.web_id);
        Intent intent = getIntent();
        bookInfo = (BookInfo) intent.getSerializableExtra("book");
        name = intent.getStringExtra("name");
        // WriterList uses the passed name as is, three other types get fixed titles, and any other
        // type appends a fixed suffix to name, so name "X" gives "X列表".
        if (bookInfo.getType().equals("WriterList")){

            setTittleText(name);


        }else if (bookInfo.getType().equals("famousList")){
            setTittleText("名家列表");
        }else if(bookInfo.getType().equals("leadList")){
            setTittleText("领导列表");
        }else if(bookInfo.getType().equals("WritingList")){
            setTittleText("热门作品");
        }else {
            setTittleText(name + "列表");
        }

        loading_over = (RelativeLayout) findViewById(R.id.loading_over);
        errow = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        CoreUtil.addAppActivity(this);
        // With no network the retry view is shown; tapping it loads the page.
        if (!NetWorkUtil.NETWORK) {
                errow.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                errow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errow.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        initWebView();
                    }
                });
        }else {
            initWebView();
        }


    }

    @Override
    protected int showContentView() {
        return R.layout.activity_famoius_list;
    }

   /**
    * Only the last child survives the loop, so the WebView must be the last child of a
    * LinearLayout. For children [a, b, webView] the loop removes a and b, and the error view then
    * goes in at index 0, giving [error, webView].
    */
   protected void showErrorPage() {
       final LinearLayout webParentView = (LinearLayout) webView.getParent();
       initErrorPage();//初始化自定义页面
       while (webParentView.getChildCount() > 1) {
        webParentView.removeViewAt(0);
    }
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
    webParentView.addView(mErrorView, 0, lp);
    mIsErrorPage = true;
}

    /**
     * Inflates the error layout once and keeps it in mErrorView, so later failures reuse the same
     * view and retry listener.
     */
    protected void initErrorPage() {
    if (mErrorView == null) {
        mErrorView = View.inflate(this, R.layout.activity_url_error, null);
        RelativeLayout button =  mErrorView.findViewById(R.id.online_error_btn_retry);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Takes the error view out again before reloading; a failing reload shows it anew.
                ((LinearLayout) webView.getParent()).removeView(mErrorView);
                mIsErrorPage = false;
                webView.reload();
            }
        });
        // Clears any listener on the root so only the retry child reacts to taps.
        mErrorView.setOnClickListener(null);
    }
}

    private  void initWebView() {
        WebSettings webSettings = webView.getSettings ();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // JavaScript must be on for the page's scripts and for it to reach the "test" bridge.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode scales the page to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);//是否显示水平滚动条
        //垂直滚动条覆盖在内容上
        webView.setVerticalScrollbarOverlay(true);
        //设置滚动条的样式
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The url is appended directly to the "/mobile_h5" absolute URL with no separator added,
        // so a url of "/list?id=1" yields that base followed by "/list?id=1".
        webView.loadUrl(API.getAbsoluteUrl("/mobile_h5") + bookInfo.getUrl());

            L.e("shipin" + API.getAbsoluteUrl("/mobile_h5") + bookInfo.getUrl());


        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Also runs after a failed load, so the overlay never stays up over the error
                // view.
                loading_over.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request, WebResourceError error) {
                // This overload runs for failed sub-resources as well as the main page; only a failed
                // page swaps in the error view.
                if (request.isForMainFrame()) {
                    showErrorPage();//显示错误页面
                }

            }
        });

        // Exposes a Test instance to the page's JavaScript as the global "test"; only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new Test (FamoiusListActivity.this),"test");

    }



    /**
     * JavaScript bridge; as an inner class it calls the activity's loadPV, loadData, loadBookData,
     * startActivity and finish directly, and mContext only builds intents.
     */
    class Test{

        private Context mContext;

        public Test(Context context){
            mContext=context;
        }

        /**
         * WebView calls bridge methods on a background thread, not the UI thread. The parsed type
         * picks one branch; a type that matches none does nothing after parsing.
         */
        @JavascriptInterface//注意添加这句话
        public void h5CallAppAnd2And3(String response){
            final BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            L.e("----------leaderDel------？？------------>" + response);

            if (bookInfo.getType().equals("famousDel")||bookInfo.getType().equals("leaderDel")){
                // Every branch logs a view first, passing nodeId as both typeId and nodeId.
                loadPV(bookInfo.getId(), "special", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlInfoActivity.class);
                intent.putExtra("book",bookInfo);
                // The same detail screen serves both types; only the column name passed with it
                // differs.
                if (bookInfo.getType().equals("famousDel")){
                    intent.putExtra("name","名家专栏");
                }else {
                    intent.putExtra("name","领导专栏");
                }
                startActivity(intent);

                }else if (bookInfo.getType().equals("bookDel")){
                    loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                    // Book detail is fetched before the detail screen opens, and that screen opens
                    // only if the request succeeds.
                    loadBookData(bookInfo);

                }else if (bookInfo.getType().equals("newsDel")){
                    loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                    Intent intent = new Intent(mContext, InformationDetail.class);
                    intent.putExtra("book",bookInfo);
                    startActivity(intent);

            }else if (bookInfo.getType().equals("videoDel")){
                    loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
                    L.e(response+"vedio???????????");
                    loadData(bookInfo);

            }else if (bookInfo.getType().equals("video3Del")){
                    loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
                    L.e(response+"vedio???????????");
                    loadData(bookInfo);

            }else if (bookInfo.getType().equals("famousList")||bookInfo.getType().equals("leadList")
                    ||bookInfo.getType().equals("listDel")||bookInfo.getType().equals("newsList")
                    ||bookInfo.getType().equals("bangList")){


                    loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), bookInfo.getNodeId());
                    Intent intent = new Intent(mContext,FamoiusListActivity.class);
                    intent.putExtra("book",bookInfo);
                    intent.putExtra("name",bookInfo.getName());
                    startActivity(intent);
                    finish();

            }else if (bookInfo.getType().equals("magazineDel")){
                    loadPV(bookInfo.getId(), "magazine", bookInfo.getNodeId(), bookInfo.getNodeId());
                    loadBookData(bookInfo);

            }else if (bookInfo.getType().equals("musicDel")){
                    loadPV(bookInfo.getId(), "music", bookInfo.getNodeId(), bookInfo.getNodeId());
                    L.e(response+"vedio???????????");
                    loadData(bookInfo);

            }else if(bookInfo.getType().equals("writerDel")){
                    loadPV(bookInfo.getId(), "writerDel", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext,WriterDelActivity.class);
                intent.putExtra("book",bookInfo);
                startActivity(intent);
                // Finishing here means Back from the writer screen skips this list.
                finish();
            }

        }
    }



    /**
     * GETs product detail for the id, parses it as Videoinfo, stores it in the system cache under
     * "vedio", and only then starts VedioinfoActivity with the original BookInfo. On failure it
     * shows a fixed login prompt and opens nothing.
     */
    private void loadData(final BookInfo bookInfo) {



        AsyncTask asyncTask = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>"+responseInfo);

                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,
                        videoinfo, "vedio");
                Intent intent = new Intent(FamoiusListActivity.this, VedioinfoActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(FamoiusListActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();

        requestParams.put("id",bookInfo.getId());
        // user_id goes out only when a member id is set, so a guest request carries just id.
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)){
                requestParams.put("user_id",Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", requestParams);

    }

    /**
     * Same request and cache key as loadData, but on success it opens SanFenPActivity.
     */
    private void loadData3(final BookInfo bookInfo) {



        AsyncTask asyncTask = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>"+responseInfo);

                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,
                        videoinfo, "vedio");
                Intent intent = new Intent(FamoiusListActivity.this, SanFenPActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(FamoiusListActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();

        requestParams.put("id",bookInfo.getId());
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)){
            requestParams.put("user_id",Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", requestParams);

    }

    /**
     * Same request as loadData, but it parses BookDetelInfo, caches it under "mm" and opens
     * BookinfoActivity1.
     */
    private void loadBookData(final BookInfo bookInfo) {



        AsyncTask asyncTask = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>"+responseInfo);

                BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);

                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,bookDetelInfo, "mm");

                Intent intent = new Intent(FamoiusListActivity.this,BookinfoActivity1.class);
                intent.putExtra("book",bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(FamoiusListActivity.this, "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();

        requestParams.put("id",bookInfo.getId());
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)){
            requestParams.put("user_id",Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }

    /**
     * Fire-and-forget view log: both callbacks are empty, so the result and any failure are
     * ignored and never block the navigation that follows.
     */
    private void loadPV(String resourceId, String resourceType, String typeId, String nodeid) {//pv点击上传
        AsyncTask asyncTask = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {

            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        // source and resourceId are always sent, and the rest only when non-empty, so loadPV("7",
        // "book", null, null) sends source, resourceId and resourceType.
        requestParams.put("source", "android");
        requestParams.put("resourceId", resourceId);
        if (!TextUtil.isEmpty(resourceType))
            requestParams.put("resourceType", resourceType);
        if (!TextUtil.isEmpty(typeId))
            requestParams.put("typeId", typeId);
        if (!TextUtil.isEmpty(nodeid))
            requestParams.put("nodeId", nodeid);
        asyncTask.get("/mobile_data/pv_log", requestParams);
    }
}
