/*
 * Shows a detail page for the item passed in the "book" extra: a server HTML page in a WebView,
 * plus a bottom bar whose buttons depend on a topic status fetched from the server. The item's
 * type chooses the title and the right-hand title-bar action; only the "readDel" type fetches the
 * status and so can show the bottom bar. Scripts in the page call back through an object
 * registered as "test", passing JSON for another item, and its type decides which screen opens
 * after a page-view log request is sent. Server calls go through an AsyncTask helper with
 * loadSuccess and exception callbacks. A broadcast with action "success" changes the sign-up
 * label.
 */
package com.obreto.read.readbook.activity.Find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.obreto.read.readbook.activity.Information.InformationDetail;
import com.obreto.read.readbook.activity.Login.LoginActivity;
import com.obreto.read.readbook.activity.Store.BookinfoActivity1;
import com.obreto.read.readbook.activity.Store.FamoiusListActivity;
import com.obreto.read.readbook.activity.Store.MingjzlActivity;
import com.obreto.read.readbook.activity.Store.MingjzlInfoActivity;
import com.obreto.read.readbook.activity.Store.SanFenPActivity;
import com.obreto.read.readbook.activity.Store.StoreListActivity;
import com.obreto.read.readbook.activity.Store.VedioinfoActivity;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.ShareData;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.bean.type;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.Objects;

/**
 * Acts as the click listener for the bottom-bar views, but that listener is attached only inside
 * the loadTopicStatus callback, and onClick dispatches by view id.
 */
public class ReadHuiInfoActivity extends CoreActivity implements View.OnClickListener{

    private WebView webView;
    private View mErrorView;
    /**
     * Set true when showErrorPage lays the error view over the WebView, and false when its retry
     * button removes it.
     */
    boolean mIsErrorPage;
    private RelativeLayout join_talk;
    private RelativeLayout liveLayout;
    private RelativeLayout talk;
    private RelativeLayout errow;
    private TextView signUpText;
    private RelativeLayout signUpLayout;
    private RelativeLayout loading_over;
    private TextView jointalktxt;
    /**
     * Parsed response of get_topic_status; it stays null until that request succeeds, and isBm
     * reads key3 from it.
     */
    private type topicStatus;
    /**
     * Item this screen shows; its id is sent as topic_id, as the share id, and as the extra for
     * the live, talk and chat screens.
     */
    private BookInfo bookInfo1;
    private String name;
    /**
     * Starts at 1 and is set to 0 only when the status is online with key2 "1" and key4 "0"; the
     * join_talk click then adds isTalk "no" to the intent.
     */
    private int isTalk = 1;
    /**
     * Replaced on every onResume and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must run before anything else, so webView and the bottom-bar views are bound
        // before the network check below and before the loadTopicStatus callback touches them.
        init();
        // The caller must put a BookInfo under "book"; the next lines dereference it and its type
        // with no null check.
        bookInfo1 = (BookInfo) getIntent().getSerializableExtra("book");
        name = bookInfo1.getName();
        // "readDel" gets a fixed title, the status request and a share button; "special" uses the
        // item name as title and opens a search screen with the item id as nodeid; every other
        // type shows the name and no right image.
        if(bookInfo1.getType().equals("readDel")){
            setTittleText("读书会详情");
            loadTopicStatus();
            showRightImage(R.mipmap.share_new, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDataShare();
                }
            });
        }else if(bookInfo1.getType().equals("special")){
            setTittleText(name);
            showRightImage(R.mipmap.right, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(ReadHuiInfoActivity.this,FindSearchReadHActivity.class);
                    intent1.putExtra("nodeid",bookInfo1.getId());
                    startActivity(intent1);
                }
            });
        }else{
            setTittleText(name);
            hideRightImage();
        }

        // loading_over is bound here rather than in init; onPageFinished hides it once the page
        // has loaded.
        loading_over = (RelativeLayout) findViewById(R.id.loading_over);
        errow = (RelativeLayout)findViewById(R.id.online_error_btn_retry);
        CoreUtil.addAppActivity(this);
        // Connectivity is read once at creation; when it is false the WebView is hidden and
        // initWebView never runs, so no URL is loaded.
        if (!NetWorkUtil.NETWORK) {
            errow.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }else{
            initWebView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unregisters the receiver from the previous resume before making a new one, so repeated
        // resumes keep at most one registered. Nothing unregisters it on pause.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with action "success" sets the label; the sign-up layout's click
                // listener is left as it was.
                signUpText.setText("报名成功");

            }
        };
        registerReceiver(broadcastReceiver,new IntentFilter("success"));
    }

    /**
     * The WebView sits in the screen's RelativeLayout beside the title and bottom bars (see
     * webviewMargin). The error view is laid over the WebView with a copy of its layout params,
     * right after it in drawing order. A second call removes the old error view and re-adds it, so
     * it never appears twice.
     */
    protected void showErrorPage() {
        RelativeLayout webParentView = (RelativeLayout)webView.getParent();
        initErrorPage();
        webParentView.removeView(mErrorView);
        // Copying the WebView's params gives the error view the same size and rules, including the
        // BELOW rule and the bottom margin if webviewMargin was applied.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) webView.getLayoutParams());
        webParentView.addView(mErrorView, webParentView.indexOfChild(webView) + 1, lp);
        mIsErrorPage = true;
    }

    /**
     * The error view is inflated once and reused. Its retry button takes it off the WebView and
     * reloads the WebView in place.
     */
    protected void initErrorPage() {
        if (mErrorView == null) {
            mErrorView = View.inflate(this, R.layout.activity_url_error,null);
            RelativeLayout button = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RelativeLayout) webView.getParent()).removeView(mErrorView);
                    mIsErrorPage = false;
                    webView.reload();
                }
            });
            // setOnClickListener makes a view clickable even with a null listener, so taps on the
            // error view are consumed instead of reaching the WebView underneath.
            mErrorView.setOnClickListener(null);
        }
    }

    /**
     * Binds the WebView and the bottom-bar views. No listeners are set here; loadTopicStatus
     * attaches them depending on the status.
     */
    private void init() {
        webView = (WebView) findViewById(R.id.web_id);
        join_talk = (RelativeLayout) findViewById(R.id.join_talk);
        liveLayout = (RelativeLayout)findViewById(R.id.rv1_id);
        talk = (RelativeLayout)findViewById(R.id.rv_id);
        signUpText = (TextView)findViewById(R.id.cj_id);
        jointalktxt = (TextView)findViewById(R.id.jointalk);
        signUpLayout = (RelativeLayout)findViewById(R.id.cj_id_rl);

    }
    /**
     * Fills the parent below the view in_id with a 60-pixel bottom margin (setMargins takes
     * pixels), leaving room for the bottom bar. Each call builds new params that replace the
     * WebView's current ones.
     */
    private RelativeLayout.LayoutParams webviewMargin(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.in_id);
        params.setMargins(0,0,0,60);
        return params;
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_read_hui_info;
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        //设置字符编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        //支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染等级

        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollbarOverlay(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The item's url is appended as is to the absolute "/mobile_h5" address, with no separator
        // added, so its value must carry whatever the server path needs.
        webView.loadUrl(API.getAbsoluteUrl("/mobile_h5")+bookInfo1.getUrl());
        L.e("领导人书架"+API.getAbsoluteUrl("/mobile_h5")+ bookInfo1.getUrl());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                loading_over.setVisibility(View.GONE);
            }

            // This overload is only called on API 23 and newer, and it fires for any failed
            // resource; only a failed main page shows the error page.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Subresource failures such as a missing image are ignored, so the page stays
                // visible when only part of it fails.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }
        });
        // JavaScript was enabled above so the page's scripts can call
        // test.h5CallAppAnd2And3(json). Methods marked @JavascriptInterface are run by the WebView
        // on a background thread, not the UI thread.
        webView.addJavascriptInterface(new Test(this), "test");
    }
    @Override
    public void onClick(View v) {
        // Every bottom-bar click first checks login; with an empty member id it opens the login
        // screen and none of the cases run.
        if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            creatActivity(LoginActivity.class);
        }else{
            switch (v.getId()) {
                case R.id.rv_id:
                    Intent intent2 = new Intent(this,ReadHTalkActivity.class);
                    intent2.putExtra("book",bookInfo1);
                    startActivity(intent2);
                    break;
                case R.id.rv1_id:
                    Intent intent = new Intent(this,ReadHZBJActivity.class);
                    intent.putExtra("id",bookInfo1.getId());
                    startActivity(intent);
                    break;
                case R.id.cj_id_rl:
                    isBm();
                    break;
                case R.id.join_talk:
                    Intent intent3 = new Intent(this,ReadHuiAliveActivity.class);
                    intent3.putExtra("id",bookInfo1.getId());
                    // The "isTalk" extra is added only in the "no" case; otherwise the live screen
                    // gets just the id.
                    if (isTalk == 0) {
                        intent3.putExtra("isTalk","no");
                    }
                    startActivity(intent3);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * topicStatus is filled by loadTopicStatus. This is only reachable after that call succeeded,
     * because the sign-up click listener is set only in its callback and only when key3 is not
     * "yes".
     */
    private void isBm(){
        // Only the exact value "no" opens the sign-up screen; any other value, including one other
        // than "yes", shows the already-signed-up toast.
        if (topicStatus.getDataList().getKey3().equals("no")) {
            Intent intent3 = new Intent(this,ReadHuiBaomingActivity.class);//跳转到报名界面
            intent3.putExtra("book",bookInfo1);
            startActivity(intent3);
        }else{
            showToast("已经报过名");
        }
    }

    /**
     * Bridge object exposed to page scripts; mContext is this activity, used only as the intent
     * source, while startActivity, loadPV and finish act on the enclosing activity.
     */
    class Test {
        private Context mContext;
        public Test(Context mContext) {
            this.mContext = mContext;
        }
        @JavascriptInterface
        public void h5CallAppAnd2And3(String response) {
            L.e("---------specialDel-----famousDel-------------->" + response);
            // The JSON is parsed into a BookInfo and its type picks a branch. Each branch first
            // logs a page view with loadPV, passing nodeId as both typeId and nodeId, then
            // navigates. A type that matches no branch logs nothing and opens nothing.
            BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            // Both column types open the same detail screen; only the "name" label differs, set
            // from the type.
            if (bookInfo.getType().equals("famousDel")||bookInfo.getType().equals("leaderDel")) {
                loadPV(bookInfo.getId(),"specialNode",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlInfoActivity.class);
                intent.putExtra("book", bookInfo);
                if (bookInfo.getType().equals("famousDel")) {
                    intent.putExtra("name", "名家专栏");
                }
                else {
                    intent.putExtra("name", "领导专栏");
                }
                startActivity(intent);
            } else if (bookInfo.getType().equals("newsDel")) {
                loadPV(bookInfo.getId(),"article",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("specialDel")) {
                loadPV(bookInfo.getId(),"book",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("famousList") || bookInfo.getType().equals("leadList") || bookInfo.getType().equals("listDel")|| bookInfo.getType().equals("newsList")||bookInfo.getType().equals("bangList")) {
                loadPV(bookInfo.getId(),"specialNode",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, FamoiusListActivity.class);
                intent.putExtra("book", bookInfo);
                intent.putExtra("name", bookInfo.getName());
                startActivity(intent);
            } else if (bookInfo.getType().equals("newsDelC") || bookInfo.getType().equals("readDel")) {
                loadPV(bookInfo.getId(),"article",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);

            } else if (bookInfo.getType().equals("bookDel")) {
                loadPV(bookInfo.getId(),"book",bookInfo.getNodeId(),bookInfo.getNodeId());
                // The book screen is opened only after loadBookData fetches the detail and its
                // request succeeds.
                loadBookData(bookInfo);
            } else if (bookInfo.getType().equals("videoDel")) {
                loadPV(bookInfo.getId(),"video",bookInfo.getNodeId(),bookInfo.getNodeId());
                L.e(response+"vedio???????????");
                // "videoDel" and "video3Del" take the same path: a detail request, then the video
                // screen.
                loadData(bookInfo);
            } else if (bookInfo.getType().equals("video3Del")) {
                loadPV(bookInfo.getId(),"video",bookInfo.getNodeId(),bookInfo.getNodeId());
                L.e(response+"vedio???????????");
                loadData(bookInfo);
            } else if (bookInfo.getType().equals("readTxt")) {//读书会点击全部内容
                loadPV(bookInfo.getId(),"topic",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlActivity.class);//转的是专栏页面
                // The page item's name is replaced before it is passed, so the column screen shows
                // a fixed title.
                bookInfo.setName("读书会全部内容");
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("huiDel")) {
                loadPV(bookInfo.getId(),"topic",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
                // Finishing after the start means back from the column screen skips this page.
                finish();
            } else if (bookInfo.getType().equals("huiList")) {
                loadPV(bookInfo.getId(),"topic",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, StoreListActivity.class);
                bookInfo.setName("优惠活动");
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("readContent")) {
                loadPV(bookInfo.getId(),"topic",bookInfo.getNodeId(),bookInfo.getNodeId());
                bookInfo.setName("读书会全部内容");
                Intent intent = new Intent(mContext, MingjzlActivity.class);//转的是专栏页面
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("reply")) {
                loadPV(bookInfo.getId(),"topic",bookInfo.getNodeId(),bookInfo.getNodeId());
                // Login is checked here as well, since this path does not go through onClick. The
                // talk screen gets this screen's item, bookInfo1, and only the name from the page
                // item.
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    creatActivity(LoginActivity.class);
                } else {
                    Intent intent = new Intent(mContext, ReadHTalkActivity.class);//跳转到发表评论的界面
                    intent.putExtra("book", bookInfo1);
                    intent.putExtra("name", bookInfo.getName());
                    L.e(response+"reply???????????");
                    startActivity(intent);
                }

            }
        }
    }

    /**
     * 加载分享的内容
     */
    private void loadDataShare() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo+"\\\\\\\\");
                ShareData shareData = JSONParseUtil.parseObject(responseInfo, ShareData.class);
                // Only the exact message "SUCCESS" opens the share sheet. The share URL is
                // replaced with a relative path built from this item's id, e.g. id 42 gives
                // "book_mobile/goActiveDetail.do?topic_id=42&mobile_type=wap".
                if (shareData.getRespMsg().equals("SUCCESS")) {
                    shareData.getDataList().setUrl("book_mobile/goActiveDetail.do?topic_id="+bookInfo1.getId()+"&mobile_type=wap");
                    CoreActivity.showShare(ReadHuiInfoActivity.this, shareData);
                } else {
                    showToast("不能分享");
                }

            }

            @Override
            public void exception() {
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id",Constants.MEMBER_ID_VALUE);
        requestParams.put("id",bookInfo1.getId());
        requestParams.put("type","article");
        asyncTask.get("/mobile_data/news_share", requestParams);
    }

    /**
     * 获取读书会的信息
     */
    private void loadTopicStatus() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("......................."+responseInfo);
                topicStatus = JSONParseUtil.parseObject(responseInfo, type.class);
                // Branches on key1 and key2. online/2 shows the talk button unless key4 is "0";
                // online/1 always shows join_talk; offline/2 shows talk; offline/0 shows the
                // sign-up bar; offline/1 hides talk. Any other pair leaves the layout as inflated.
                // Wherever a bar is shown, the WebView is first shrunk with webviewMargin so the
                // bar does not cover the page.
                if (topicStatus.getDataList().getKey1().equals("online")&&topicStatus.getDataList().getKey2().equals("2")) {//隐藏直播并且显示聊天
                    if (topicStatus.getDataList().getKey4().equals("0")) {
                        talk.setVisibility(View.GONE);
                    }else {
                        webView.setLayoutParams(webviewMargin());
                        talk.setVisibility(View.VISIBLE);
                        talk.setOnClickListener(ReadHuiInfoActivity.this);
                    }
                } else if(topicStatus.getDataList().getKey1().equals("online")&&topicStatus.getDataList().getKey2().equals("1")){//隐藏聊天并且显示直播
                    if (topicStatus.getDataList().getKey4().equals("0")) {
                        // With key4 "0" the button keeps its place but is relabelled, and isTalk 0
                        // makes the live screen open with isTalk "no".
                        jointalktxt.setText("查看全部内容");
                        isTalk = 0;
                    }
                    webView.setLayoutParams(webviewMargin());
                    join_talk.setVisibility(View.VISIBLE);
                    join_talk.setOnClickListener(ReadHuiInfoActivity.this);
                }else if (topicStatus.getDataList().getKey1().equals("offline")&&topicStatus.getDataList().getKey2().equals("2")) {
                    webView.setLayoutParams(webviewMargin());
                    talk.setVisibility(View.VISIBLE);
                    talk.setOnClickListener(ReadHuiInfoActivity.this);
                } else if(topicStatus.getDataList().getKey1().equals("offline")&&topicStatus.getDataList().getKey2().equals("0")){//报名&&无直播无聊天
                    webView.setLayoutParams(webviewMargin());
                     // When key3 is "yes" the bar shows a submitted label and gets no listener, so
                     // isBm is reached only when key3 is not "yes".
                     if (topicStatus.getDataList().getKey3().equals("yes")) {
                        signUpLayout.setVisibility(View.VISIBLE);
                        signUpText.setText("提交成功");
                     }else{
                         signUpLayout.setVisibility(View.VISIBLE);
                         signUpLayout.setOnClickListener(ReadHuiInfoActivity.this);
                     }
                }else if (topicStatus.getDataList().getKey1().equals("offline")&&topicStatus.getDataList().getKey2().equals("1")){
                    //最下面的布局隐藏
                    talk.setVisibility(View.GONE);
                    // The listener is attached even though the view was just hidden, so it takes
                    // no clicks until something shows it again.
                    talk.setOnClickListener(ReadHuiInfoActivity.this);
                }
            }

            @Override
            public void exception() {
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("topic_id",bookInfo1.getId());//传的是topic_id
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        asyncTask.get("/mobile_data/get_topic_status", requestParams);
    }

    /**
     * 加载网络数据
     */
    private void loadData(BookInfo bookInfo) {
        // The fetched detail goes only to the file cache under the key "vedio"; the intent carries
        // the item parsed from the page, not the response.
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        // requireNonNull throws NullPointerException if getAbstractActivity returns null, before
        // any request is sent.
        Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                //存入本地存储
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(ReadHuiInfoActivity.this, VedioinfoActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                // Any request failure shows this one long toast, whatever the cause.
                T.showLong(ReadHuiInfoActivity.this, "登陆成功，才能查看详情哟！");
            }
        }.get("/mobile_data/store_product_detail", requestParams);
    }

    /**
     * Same request and cache key as loadData; only the screen opened on success differs.
     */
    private void loadData3(BookInfo bookInfo) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(ReadHuiInfoActivity.this, SanFenPActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            }

            @Override
            public void exception() {
                T.showLong(ReadHuiInfoActivity.this, "登陆成功，才能查看详情哟！");
            }
        }.get("/mobile_data/store_product_detail", requestParams);
    }

    /**
     * The book detail is both cached under "mm" and passed in the intent under "bookdel".
     */
    private void loadBookData(BookInfo bookInfo) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false){
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>"+responseInfo);
                BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);
                //存入本地存储
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,bookDetelInfo,"mm");
                Intent intent = new Intent(ReadHuiInfoActivity.this,BookinfoActivity1.class);
                intent.putExtra("bookdel",bookDetelInfo);
                startActivity(intent);
            }
            @Override
            public void exception() {
                T.showLong(ReadHuiInfoActivity.this,"登陆成功，才能查看详情哟！");
            }
        }.get("/mobile_data/store_product_detail", requestParams);
    }

    /**
     * Sends a page-view record and ignores the answer. "source" and resourceId are always sent;
     * each other field is added only when non-empty. For example, resourceType "book" with empty
     * typeId and nodeId sends only source, resourceId and resourceType.
     */
    private void loadPV(String resourceId, String resourceType, String typeId, String nodeId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("source","android");
        requestParams.put("resourceId",resourceId);
        if(!TextUtil.isEmpty(resourceType)){
            requestParams.put("resourceType",resourceType);
        }
        if(!TextUtil.isEmpty(typeId)){
            requestParams.put("typeId",typeId);
        }
        if(!TextUtil.isEmpty(nodeId)){
            requestParams.put("nodeId",nodeId);
        }
        // Both callbacks are empty, so a failed log neither shows an error nor blocks the
        // navigation that follows it.
        Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false){
            @Override
            public void loadSuccess(String responseInfo) {
            }
            @Override
            public void exception() {
            }
        }.get("/mobile_data/pv_log", requestParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in the last onResume; the null check covers an activity
        // destroyed before it was ever resumed.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }
}
