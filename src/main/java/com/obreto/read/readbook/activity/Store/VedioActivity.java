/*
 * Shows the detail and player screen for one video item. The item arrives through the intent, and
 * its id drives a detail request whose reply fills the labels and the favourite star, caches the
 * parsed detail, swaps a fragment into the page container and only then builds the player.
 * Portrait and landscape are switched by requesting an orientation; the resulting configuration
 * change resizes the player and sets the system UI flags. The star keeps the favourite state in
 * isClick, which the add and cancel requests update only when the server answers SUCCESS.
 */
package com.obreto.read.readbook.activity.Store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.loopj.android.http.RequestParams;
import com.tools.CommonTools;
import com.tools.DebugTools;
import com.tools.DisplayUtil;
import com.video.VideoViewHolderControl;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Login.LoginActivity;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.ShareData;
import com.obreto.read.readbook.bean.ShuJia;
import com.obreto.read.readbook.bean.SomeResult;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.fragment.Store.VideoPlFragmentActivity;

/**
 * 视频播放页
 */
public class VedioActivity extends CoreActivity implements View.OnClickListener {
    /**
     * Item id sent with the detail, favourite and share requests; set in init from whichever
     * object the intent carried.
     */
    private String id;
    private FrameLayout frameLayout;
    private TextView txtType;
    private TextView txtNum;
    private TextView txtDes;
    private TextView txtPl;
    /**
     * Intent item, normalised to a BookInfo; only its type and id are read later, when building
     * the share link.
     */
    private BookInfo bookInfo;

    public ImageView imageView;

    /**
     * Mirrors whether the item is currently a favourite: set from the detail reply, then flipped
     * only by successful add or cancel replies, and used by the star click to choose which request
     * to send.
     */
    private boolean isClick = false;
    @Override
    protected void onResume() {
        super.onResume();
        // Restores the position saved in onPause, but only while the player exists and is not
        // already playing, so a fresh screen or a running video is not moved.
        if (videoViewCurrentPosition != 0 && mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.seekTo(videoViewCurrentPosition);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // A zero position is not saved, so pausing at the very start keeps any earlier saved value
        // instead of wiping it.
        if (mVideoView != null && mVideoView.getCurrentPosition() != 0) {
            videoViewCurrentPosition = mVideoView.getCurrentPosition();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: init reads the views and the intent id, and loadData needs that id for
        // its request; the player is built later, from the detail reply.
        init();
        initView();
        initWidget();
        setupListener();
        loadData();
    }

    private void init() {
        CoreUtil.addAppActivity(this);
        frameLayout = findViewById(R.id.f);
        txtNum = (TextView) findViewById(R.id.num_vedio_id);
        txtDes = (TextView) findViewById(R.id.des_id);
        txtType = (TextView) findViewById(R.id.type_id);
        txtPl = (TextView) findViewById(R.id.txt_id);
        imgStar = (ImageView) findViewById(R.id.star_id);
        imgShare= (ImageView) findViewById(R.id.share_id);
        imageView = (ImageView) findViewById(R.id.w);
        // The close image stops the player control's thread before finishing, the same as back in
        // portrait.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mVideoControl != null) {
                    mVideoControl.stopThread();
                }
                finish();
            }
        });

        video_fullView = findViewById(R.id.video_fullView);
        currentTime = findViewById(R.id.mediacontroller_time_current);
        progressBar = findViewById(R.id.mediacontroller_seekbar);
        if(getIntent()!=null){
            Intent intent = getIntent();
            // With no "from" extra the "book" extra is a BookInfo; otherwise it is a shelf entry
            // copied field by field into a new BookInfo, with NodeId and Jifen set to empty
            // strings, so later code reads one type either way.
            if (TextUtil.isEmpty(intent.getStringExtra("from"))) {
                bookInfo = (BookInfo) intent.getSerializableExtra("book");
                id = bookInfo.getId();
            }else{
                ShuJia.DataListBean dataListBean = (ShuJia.DataListBean) intent.getSerializableExtra("book");
                bookInfo=new BookInfo();
                bookInfo.setId(dataListBean.getId());
                bookInfo.setType(dataListBean.getType());
                bookInfo.setName(dataListBean.getName());
                bookInfo.setUrl(dataListBean.getPath());
                bookInfo.setNodeId("");
                bookInfo.setJifen("");
                id=dataListBean.getId();
            }

        }
        imgShare.setOnClickListener(this);
        imgStar.setOnClickListener(this);
    }


    @Override
    protected int showContentView() {
        return R.layout.activity_vediome;
    }

    private void initView() {
        initFakeStatusBarHeight(true);
    }

    private void initWidget() {

    }


    /**
     * 给组件控件和控件初始化监听器
     */
    private void setupListener() {
    }

    //video
    private TextView currentTime;
    /**
     * Current time label and seek bar from the player layout; they are only looked up here.
     */
    private SeekBar progressBar;
    private FrameLayout video_fullView;
    /**
     * Builds the player; called only after the detail reply has set videoinfo, whose URL the
     * player needs.
     */
    private void loadData1() {
        View view = findViewById(R.id.activity_video_rl);
        initVideoMode(view);
    }

    protected void loadWebviewUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
        }
    }

    /**
     * Status bar height in pixels on KitKat and later, else 0; added to the portrait top margin in
     * setVideoViewLayout so the player sits below the status bar.
     */
    protected int mPixelInsetTop;

    protected void initFakeStatusBarHeight(boolean isNewsPage) {
        View statusbarBgLayout = findViewById(R.id.statusbar_bg_layout);
        // Without this view in the layout, nothing is resized and mPixelInsetTop stays 0.
        if (statusbarBgLayout != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mPixelInsetTop = CommonTools.getStatusbarHeight(this);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusbarBgLayout.getLayoutParams();
                params.height = mPixelInsetTop;
                statusbarBgLayout.setLayoutParams(params);
                statusbarBgLayout.setBackgroundResource(R.color.black);
            } else {
                mPixelInsetTop = 0;
                statusbarBgLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Player holder, control and view stay null until the detail reply arrives, so every use of
     * them checks for null first.
     */
    private VideoViewHolderControl.VideoViewHolder mVideoHolder;
    private VideoViewHolderControl mVideoControl;
    private VideoView mVideoView;

    private void initVideoMode(View view) {
        // Starts with the status bar shown, matching the portrait layout applied at the end of
        // this method.
        showFullScreen(false);
        mVideoView = (VideoView) view.findViewById(R.id.videoview);
        mVideoHolder = new VideoViewHolderControl.VideoViewHolder(view);
        mVideoControl =
                new VideoViewHolderControl(mVideoHolder, mVideoView,  videoinfo.getDataList().getUrl()+videoinfo.getDataList().getPath());
        //播放器控制监听器
        setupVideoControlListener(mVideoControl);
        mVideoControl.setup();
        //设置竖屏
        setVideoViewLayout(false);
    }

    /**
     * 播放器控制监听器
     *
     * @param videoControl
     */
    private void setupVideoControlListener(VideoViewHolderControl videoControl) {
        videoControl.setOnVideoControlListener(new VideoViewHolderControl.OnVideoControlProxy() {

            @Override
            public void onCompletion() {
                DebugTools.d("video2 onCompletion");
                // When playback ends, a landscape screen is turned back to portrait.
                setFullScreen(false);
            }

            @Override
            public void onClickHalfFullScreen() {
                // The current state comes from the actual configuration, so the toggle always
                // turns to the opposite of what is on screen.
                boolean isFull = isFullScreen();
                setFullScreen(!isFull);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called here only for changes the activity handles itself; landscape gives the full-size
        // player and hidden status bar, portrait the reverse, and any other orientation value
        // leaves everything unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initHalfFullState(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            initHalfFullState(false);
        }

    }

    private void initHalfFullState(boolean isFull) {
        DebugTools.d("video2 initHalfFullState isFull: " + isFull);
        setVideoViewLayout(isFull);
        showFullScreen(isFull);
    }
    private void showFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            hideNavigationBar();
        } else {
            showNavigationBar();
        }
    }

    /**
     * 设置横竖屏
     *
     * @param isFull
     */
    protected void setFullScreen(boolean isFull) {
        // Only requests the orientation; the layout follows when onConfigurationChanged runs after
        // the rotation. Skipping a request equal to the current one avoids a redundant orientation
        // change.
        if (isFull) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Reads the applied configuration rather than the requested orientation, so right after
     * setFullScreen it still reports the old state until the rotation completes.
     */
    protected boolean isFullScreen() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }

    private void showNavigationBar() {
        // Lays content out behind the status bar while keeping that bar visible.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void hideNavigationBar() {
        // The added SYSTEM_UI_FLAG_FULLSCREEN hides the status bar, the only difference from
        // showNavigationBar.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    private void setVideoViewLayout(boolean isFull) {
        // Before the detail has built the player there is nothing to lay out.
        if (mVideoHolder == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoHolder.videoRl.getLayoutParams();
        RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) mVideoHolder.mediaControl.getLayoutParams();
        RelativeLayout.LayoutParams indexImageParams = (RelativeLayout.LayoutParams) mVideoHolder.imgIv.getLayoutParams();

        // Portrait top margin is the dimension resource plus the status bar inset; for example a
        // 10px dimension with a 24px inset gives 34px.
        int videoMarginTop = (int) getResources().getDimension(R.dimen.library_video_video_margin_top) + mPixelInsetTop;
        // Full screen: the player and its index image fill the parent with no margins. Portrait:
        // both are 202dp high and the player is aligned to the top below the computed margin. The
        // control margins are zero in both cases.
        if (isFull) {
            params.height= RelativeLayout.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(0, 0, 0, 0);
            controlParams.setMargins(0,0,0,0);
            indexImageParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            indexImageParams.setMargins(0, 0, 0, 0);
        } else {
            params.height = DisplayUtil.dip2px(this, 202);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.setMargins(0, videoMarginTop, 0, 0);
            controlParams.setMargins(0,0,0,0);
            indexImageParams.height = DisplayUtil.dip2px(this, 202);
            indexImageParams.setMargins(0, 0, 0, 0);
        }
        // The edited params are set back on each view so the new sizes take effect.
        mVideoHolder.videoRl.setLayoutParams(params);
        mVideoHolder.mediaControl.setLayoutParams(controlParams);
        mVideoHolder.imgIv.setLayoutParams(indexImageParams);
    }

    /**
     * Playback position in milliseconds saved in onPause and restored in onResume; 0 means nothing
     * to restore.
     */
    private int videoViewCurrentPosition = 0;

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebViewStorage(WebView webview) {
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        final String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setDatabasePath(appCachePath);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    protected void initWebViewSetting(WebView webview) {
        WebSettings mSetting = webview.getSettings();
        mSetting.setJavaScriptEnabled(true);
        mSetting.setSupportZoom(true);
        //滚动条风格：不给滚动条留空间，滚动条覆盖在网页上
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mSetting.setUseWideViewPort(true);
        mSetting.setLoadWithOverviewMode(true);
        initWebViewStorage(webview);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        // Back is consumed on key down and handled by handleClickBack; every other key goes to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleClickBack();
            consume = true;
        } else {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    protected void handleClickBack() {
        boolean isFull = isFullScreen();
        // In landscape, back only returns to portrait and keeps the screen; in portrait it stops
        // the player thread and closes.
        if (isFull) {
            setFullScreen(false);
        } else {
            if (mVideoControl != null) {
                mVideoControl.stopThread();
            }
            finish();
        }
    }

    private ImageView imgStar;
    private ImageView imgShare;
    private Videoinfo videoinfo;
    private ImageView leftImage;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the control's thread however the screen ends, including exits that did not go
        // through back or the close image.
        if (mVideoControl != null) {
            mVideoControl.stopThread();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_id:
                loadDataShare();
                break;
            case R.id.star_id:
                // With no member id the user is sent to log in and no request is made; otherwise
                // isClick picks cancel when the item is a favourite and add when it is not.
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else if (isClick) {
                    loadData1(id);
                } else {
                    collectCarList(id);
                }

                break;
        }
    }

    /**
     * 收  藏
     */
    public void collectCarList(String attr) {
        CoreActivity.AsyncTask asyncTask = new CoreActivity.AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                // Success is an exact match of the reply's message with "SUCCESS"; then the filled
                // star is shown and isClick set so the next tap cancels. Any other message shows
                // "收藏失败" (favourite failed).
                L.e(responseInfo + "collect");
                SomeResult someResult = JSONParseUtil.parseObject(responseInfo, SomeResult.class);
                if (someResult.getRespMsg().equals("SUCCESS")) {
                    imgStar.setImageResource(R.mipmap.ystar);
                    isClick = true;

                } else {
                    T.showShort(VedioActivity.this, "收藏失败");
                }

            }

            @Override
            public void exception() {
            }
        };

        // The item id goes out under "ids", while the cancel request sends it under "id".
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("ids", attr);
        asyncTask.get("/mobile_data/cart_bookmark", requestParams);
        L.e("/mobile_data/cart_bookmark" + "collectCarList");
    }

    /**
     * 取消收藏
     */
    private void loadData1(String bookId) {
        CoreActivity.AsyncTask asyncTask = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                SomeResult someResult = JSONParseUtil.parseObject(responseInfo, SomeResult.class);
                // Only a SUCCESS reply restores the empty star and clears isClick; any other reply
                // or a failed request changes nothing and shows no message.
                if (someResult.getRespMsg().equals("SUCCESS")) {
                    imgStar.setImageResource(R.mipmap.star);
                    isClick = false;
                }
            }

            @Override
            public void exception() {

            }
        };
        // Sends the item id and member id to the cancel endpoint.
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookId);
        requestParams.put("user_id",Constants.MEMBER_ID_VALUE);
        asyncTask.get("/mobile_data/cancel_favorite", requestParams);
    }

    private void loadData() {
        CoreActivity.AsyncTask asyncTask = new CoreActivity.AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                // A reply that does not parse leaves videoinfo null, so no labels, fragment or
                // player are set up.
                if (videoinfo != null) {
                    // An empty category string shows "类型:无" (type: none); otherwise the categories
                    // follow the "类型:" prefix.
                    if (TextUtil.isEmpty(videoinfo.getDataList().getCategoryStrs())) {
                        txtType.setText("类型:无");
                    } else {
                        txtType.setText("类型:" + videoinfo.getDataList().getCategoryStrs());
                    }
                    txtDes.setText(videoinfo.getDataList().getName());
                    // The play count is appended to "次播放", e.g. 120 gives "120次播放".
                    txtNum.setText(videoinfo.getDataList().getReadNum() + "次播放");

                    txtPl.setText("评论(" + videoinfo.getDataList().getCommentNum() + ")");
                    // The server's favourite flag sets both the star image and isClick, so the
                    // first star tap sends the matching request.
                    if (videoinfo.getDataList().isFavorite()) {
                        imgStar.setImageResource(R.mipmap.ystar);
                        isClick = true;
                    } else {
                        imgStar.setImageResource(R.mipmap.star);
                        isClick = false;
                    }
                    // The parsed detail is stored under the key "vedio" in the system cache
                    // directory before the fragment is swapped into the page container.
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");

                    switchFragmentContent(R.id.f, VideoPlFragmentActivity.newInstance("videoAc"));
                    // The player is built last, once videoinfo holds the media URL it needs.
                    loadData1();
                }
            }

            @Override
            public void exception() {
                // A failed detail request shows "加载失败" (load failed) and no player is built.
                T.showLong(VedioActivity.this, "加载失败");
            }
        };
        RequestParams requestParams = new RequestParams();
        // The member id is sent as well; the reply's favourite flag depends on which user asks.
        requestParams.put("id", id);
        requestParams.put("user_id",Constants.MEMBER_ID_VALUE);
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }

    private void loadDataShare() {
        CoreActivity.AsyncTask asyncTask = new CoreActivity.AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo+"\\\\\\\\");
                ShareData shareData = JSONParseUtil.parseObject(responseInfo, ShareData.class);
                // On SUCCESS the reply's share URL is replaced by a relative detail path chosen by
                // the item type: a type containing "music", say "music_album" with id 42, gives
                // "book_mobile/goMusicDetail.do?id=42&mobile_type=wap", and any other type gives
                // the goVideoDetail.do path.
                if (shareData.getRespMsg().equals("SUCCESS")) {
                    if (bookInfo.getType().indexOf("music") != -1) {
                        shareData.getDataList().setUrl("book_mobile/goMusicDetail.do?id=" + bookInfo.getId() + "&mobile_type=wap");
                    } else {
                        shareData.getDataList().setUrl("book_mobile/goVideoDetail.do?id=" + bookInfo.getId() + "&mobile_type=wap");
                    }
                    showShare(VedioActivity.this,shareData);
                } else {
                    // Both a non-SUCCESS reply and a failed request tell the user "不能分享" (cannot
                    // share).
                    showToast("不能分享");
                }
            }

            @Override
            public void exception() {
                T.showLong(VedioActivity.this,"不能分享");
            }
        };

        RequestParams requestParams=new RequestParams();
        requestParams.put("id",id);
        // The type sent is always "video", whatever the item's own type; only the link built from
        // the reply depends on it.
        requestParams.put("type","video");
        asyncTask.get("/mobile_data/news_share",requestParams);
    }



}
