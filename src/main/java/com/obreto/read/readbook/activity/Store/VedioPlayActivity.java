/*
 * Shows a store video's detail screen with playback, a preview limit, favoriting and sharing.
 * onCreate looks up the views, reads the BookInfo passed under the "book" extra and asks the
 * server for the product detail. The detail callback fills the texts and the favorite star, caches
 * the parsed Videoinfo, installs the comment fragment in container f, and only then builds the
 * video player, which needs the video URL from that response. Rotation drives the layout:
 * setFullScreen only requests an orientation, and onConfigurationChanged switches the player
 * between the 202 dp in-page layout and the full-screen layout. The star toggles between the add
 * and cancel favorite requests based on isClick.
 */
package com.obreto.read.readbook.activity.Store;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.obreto.read.readbook.bean.SomeResult;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.fragment.Store.VideoPlFragmentActivity;

import java.util.Objects;

/**
 * Activity hosting a single video, with view state held in fields and filled in across onCreate,
 * the detail response and the lifecycle callbacks.
 */
public class VedioPlayActivity extends CoreActivity implements View.OnClickListener {
    private TextView txtNum, txtDes, txtType, txtPl;
    private VideoView mVideoView;
    private VideoViewHolderControl.VideoViewHolder mVideoHolder;
    private VideoViewHolderControl mVideoControl;
    /**
     * Status bar height in pixels on KitKat and later, or 0 below it; setVideoViewLayout adds it
     * to the in-page top margin so the player sits under the fake status bar.
     */
    protected int mPixelInsetTop;
    /**
     * Stays null until the detail request succeeds; initVideoMode reads its URL and path, so the
     * player cannot be built before that response arrives.
     */
    private Videoinfo videoinfo;
    private FrameLayout frameLayout;
    private FrameLayout video_fullView;
    private TextView currentTime;
    private SeekBar progressBar;
    private BookInfo bookInfo;
    private ImageView imgStar, imgShare;
    /**
     * Mirrors the server's favorite flag: true while the filled star is shown, so the next tap on
     * the star cancels instead of adding.
     */
    private boolean isClick = false;
    /**
     * Playback position saved in onPause and restored in onResume; 0 means nothing to restore.
     */
    private int videoViewCurrentPosition = 0;
    private ImageView leftImage;
    public ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
        initWidget();
        setupListener();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeks back only when a position was saved and the view exists and is not already
        // playing, so returning to the screen resumes where the user left.
        if (videoViewCurrentPosition != 0 && mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.seekTo(videoViewCurrentPosition);
        }
        // Any change of the seek bar, from playback or the user, passes through this check.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // For type "video3Del" any progress above 0 pauses playback and shows the buy
                // dialog; every other type is allowed up to a progress of 30 before the
                // preview-ended dialog.
                if (bookInfo.getType().equals("video3Del")) {
                    if (progress > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VedioPlayActivity.this);
                        builder.setMessage("购买后才能看哟！");
                        builder.setNegativeButton("好的", null);
                        builder.setCancelable(false);
                        builder.show();
                        mVideoView.pause();
                        mVideoControl.pause();
                    }
                } else {
                    if (progress > 30) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VedioPlayActivity.this);
                        builder.setMessage("试看结束，请去购买哟！");
                        // Confirming the preview-ended dialog stops the control's thread before
                        // closing the screen, so nothing keeps updating the views of a finished
                        // activity.
                        builder.setNegativeButton("好的", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mVideoControl.stopThread();
                                finish();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                        mVideoView.pause();
                        mVideoControl.pause();
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A position of 0 is not stored, so an earlier saved position is kept rather than
        // overwritten with the start.
        if (mVideoView != null && mVideoView.getCurrentPosition() != 0) {
            videoViewCurrentPosition = mVideoView.getCurrentPosition();
        }
    }

    private void init() {
        // Registers this activity with CoreUtil's activity list.
        CoreUtil.addAppActivity(this);
        txtNum = (TextView) findViewById(R.id.num_vedio_id);
        txtDes = (TextView) findViewById(R.id.des_id);
        txtType = (TextView) findViewById(R.id.type_id);
        frameLayout = (FrameLayout) findViewById(R.id.f);
        txtPl = (TextView) findViewById(R.id.txt_id);
        imgStar = (ImageView) findViewById(R.id.star_id);
        imgShare = (ImageView) findViewById(R.id.share_id);
        imageView = (ImageView) findViewById(R.id.w);
        // Closes the screen directly, stopping the control's thread first if the player was
        // already built; unlike the back key it does not leave full screen first.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoControl != null) {
                    mVideoControl.stopThread();
                }
                finish();
            }
        });
        video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
        currentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
        progressBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        // The passed BookInfo supplies the id for every request and the type used for the preview
        // limit and the share URL, so the extra must be present.
        bookInfo = (BookInfo) getIntent().getSerializableExtra("book");
        imgShare.setOnClickListener(this);
        imgStar.setOnClickListener(this);
    }


    @Override
    protected int showContentView() {
        return R.layout.activity_vediome;
    }

    private void initView() {
        // Runs before loadData so mPixelInsetTop is known when the player layout is first set.
        initFakeStatusBarHeight(true);
    }

    private void initWidget() {
    }

    private void setupListener() {
    }


    private void loadData1() {
        // Builds the player inside the activity_video_rl layout; it is called only from the detail
        // callback, after videoinfo is set.
        View view = findViewById(R.id.activity_video_rl);
        initVideoMode(view);
    }

    protected void loadWebviewUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
    }

    /**
     * Sizes the statusbar_bg_layout view to the status bar height and paints it black on KitKat
     * and later; on older versions hides it and zeroes the inset. Does nothing if the layout has
     * no such view.
     */
    protected void initFakeStatusBarHeight(boolean isNewsPage) {
        View statusbarBgLayout = findViewById(R.id.statusbar_bg_layout);
        if (statusbarBgLayout != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mPixelInsetTop = CommonTools.getStatusbarHeight(this);
                // The cast requires the view's parent to be a RelativeLayout.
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

    private void initVideoMode(View view) {
        // Starts in the in-page mode with the status bar visible.
        showFullScreen(false);


        mVideoView = (VideoView) view.findViewById(R.id.videoview);

        mVideoHolder = new VideoViewHolderControl.VideoViewHolder(view);
        // The playable address is the response's url followed directly by its path, with no
        // separator added.
        mVideoControl = new VideoViewHolderControl(mVideoHolder, mVideoView, videoinfo.getDataList().getUrl() + videoinfo.getDataList().getPath());
        L.e("vedio" + videoinfo.getDataList().getUrl() + videoinfo.getDataList().getPath());
        setupVideoControlListener(mVideoControl);
        // The listener is attached before setup, so callbacks raised during setup are not lost.
        mVideoControl.setup();

        // Applies the in-page layout, which uses mPixelInsetTop from initFakeStatusBarHeight.
        setVideoViewLayout(false);
    }

    private void setupVideoControlListener(VideoViewHolderControl mVideoControl) {
        mVideoControl.setOnVideoControlListener(new VideoViewHolderControl.OnVideoControlProxy() {
            @Override
            public void onCompletion() {
                DebugTools.d("video2 onCompletion");
                // When playback ends, the screen returns to portrait and thus to the in-page
                // layout.
                setFullScreen(false);
            }

            @Override
            public void onError(int what, String msg) {
            }

            @Override
            public void onClickHalfFullScreen() {
                // isFullScreen reads the current orientation, so in portrait this requests
                // landscape and in landscape it requests portrait; the layout then follows in
                // onConfigurationChanged.
                boolean isFull = isFullScreen();
                setFullScreen(!isFull);
            }

        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait change the layout; any other orientation value leaves it as
        // it is.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            initHalfFullState(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            initHalfFullState(false);
        }
    }

    /**
     * Keeps the view sizes and the status bar visibility in step for the same mode.
     */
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
     * Only requests an orientation, and skips the request when it is already the requested one.
     * For example, tapping the half/full button in portrait requests landscape, the configuration
     * change follows, and initHalfFullState(true) applies the full layout.
     */
    protected void setFullScreen(boolean isFull) {
        if (isFull) {
            // 设置全屏
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            // 设置竖屏
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Full screen is defined purely by the current orientation being landscape.
     */
    protected boolean isFullScreen() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Lets the content extend under the status bar while keeping the status bar visible.
     */
    private void showNavigationBar() {
        View view = this.getWindow().getDecorView();
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Adds the full-screen flag, which hides the status bar on top of the stable, under-status-bar
     * layout.
     */
    public void hideNavigationBar() {
        // 布局铺满屏幕并隐藏状态栏
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        View view = this.getWindow().getDecorView();
        view.setSystemUiVisibility(uiFlags);
    }

    private void setVideoViewLayout(boolean isFull) {
        // Each cast requires the holder's videoRl, mediaControl and imgIv views to sit inside a
        // RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoHolder.videoRl.getLayoutParams();
        RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) mVideoHolder.mediaControl.getLayoutParams();

        RelativeLayout.LayoutParams indexImageParams = (RelativeLayout.LayoutParams) mVideoHolder.imgIv.getLayoutParams();

        // Top margin for the in-page mode: the library_video_video_margin_top dimension plus the
        // status bar inset. With a 24 px inset, the margin is that dimension plus 24 px.
        int videoMarginTop = (int) getResources().getDimension(R.dimen.library_video_video_margin_top) + mPixelInsetTop;
        if (isFull) {
            // 全屏显示
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            // In full screen the player fills its parent and is centred, with all margins removed.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(0, 0, 0, 0);

            controlParams.setMargins(0, 0, 0, 0);

            indexImageParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            indexImageParams.setMargins(0, 0, 0, 0);


        } else {
            // 在正文中显示
            params.height = DisplayUtil.dip2px(this, 202.0f);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.setMargins(0, videoMarginTop, 0, 0);


            controlParams.setMargins(0, 0, 0, 0);

            // The cover image gets the same 202 dp height so it covers the player area exactly.
            indexImageParams.height = DisplayUtil.dip2px(this, 202.0f);
            indexImageParams.setMargins(0, 0, 0, 0);

        }

        // The new params take effect only once they are set back on the views.
        mVideoHolder.videoRl.setLayoutParams(params);
        mVideoHolder.mediaControl.setLayoutParams(controlParams);
        mVideoHolder.imgIv.setLayoutParams(indexImageParams);
    }

    /**
     * Turns on DOM storage, the app cache and the database API for the given WebView, with the app
     * cache capped at 1024 * 1024 * 8 = 8,388,608 bytes.
     */
    protected void initWebViewStorage(WebView webview) {
        // 开启DOM storage功能.
        webview.getSettings().setDomStorageEnabled(true);
        // 设置缓存大小
        webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        // 获得app的缓存目录.
        String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webview.getSettings().setAllowFileAccess(true);// 可以读取文件缓存开启
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setDatabaseEnabled(true); // 开启Database存储api，使js可以操作客户端存储
        // The app's cache directory is used as the database path.
        webview.getSettings().setDatabasePath(appCachePath); // 设置缓存路径


    }

    /**
     * Enables JavaScript and zoom, and combines a wide viewport with overview mode so a page is
     * first shown scaled to the view width. Then applies the storage settings.
     */
    protected void initWebViewSetting(WebView webview) {
        WebSettings webseting = webview.getSettings();
        webseting.setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webseting.setSupportZoom(true);
        // 设置webview 滚动栏样式
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // 扩大比例的缩放
        webseting.setUseWideViewPort(true);
        webseting.setLoadWithOverviewMode(true);

        initWebViewStorage(webview);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on ACTION_DOWN and handled here; every other key, and back
        // events that are not ACTION_DOWN, go to the default handling.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    handleClickBack();
                    flag = true;
                }
                break;

        }
        if (!flag) {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * In landscape, back only returns to portrait. In portrait, it stops the control's thread and
     * closes the screen.
     */
    protected void handleClickBack() {
        if (isFullScreen()) {
            setFullScreen(false);
        } else {

            if (mVideoControl != null) {
                mVideoControl.stopThread();
            }
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the control's thread when the activity is destroyed, whatever way it was left.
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
                // An empty member id means no one is logged in, so the star opens the login screen
                // instead of sending a request.
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent intent = new Intent(VedioPlayActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // isClick true means the item is already a favorite, so the tap cancels it;
                    // otherwise it adds it.
                    if (isClick) {
                        loadData1(bookInfo.getId());
                    } else {
                        collectCarList(bookInfo.getId());
                    }
                }
                break;
        }
    }

    /**
     * Adds the item to the favorites by sending the member id and the item id as "ids" to
     * cart_bookmark. Only a respMsg of "SUCCESS" fills the star and sets isClick; any other reply
     * shows a failure toast.
     */
    public void collectCarList(String attr) {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "collect");
                SomeResult someResult = JSONParseUtil.parseObject(responseInfo, SomeResult.class);
                if (someResult.getRespMsg().equals("SUCCESS")) {

                    imgStar.setImageResource(R.mipmap.ystar);
                    isClick = true;
                } else {
                    T.showShort(VedioPlayActivity.this, "收藏失败");
                }

            }

            @Override
            public void exception() {

            }
        };

        RequestParams requestParams = new RequestParams();

        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("ids", attr);
        asyncTask.get("/mobile_data/cart_bookmark", requestParams);
        L.e("/mobile_data/cart_bookmark" + "collectCarList");
    }


    private void loadData1(String bookId) {
        // Builds the request through getAbstractActivity(), with false passed to the AsyncTask
        // constructor.
        AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                SomeResult someResult = JSONParseUtil.parseObject(responseInfo, SomeResult.class);
                // On success the star is emptied and isClick cleared, so the next tap adds again;
                // other replies leave the state unchanged.
                if (someResult.getRespMsg().equals("SUCCESS")) {
                    imgStar.setImageResource(R.mipmap.star);
                    isClick = false;
                }
            }

            @Override
            public void exception() {
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookId);
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        asyncTask.get("/mobile_data/cancel_favorite", requestParams);
    }

    /**
     * Fetches the product detail for bookInfo's id. On success it fills the texts and star, caches
     * the data, shows the comment fragment and then builds the player, in that order.
     */
    private void loadData() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                if (videoinfo != null) {
                    // Falls back to a "none" type label when the response has no category string.
                    if (TextUtil.isEmpty(videoinfo.getDataList().getCategoryStrs())) {
                        txtType.setText("类型:无");
                    } else {
                        txtType.setText("类型:" + videoinfo.getDataList().getCategoryStrs());
                    }
                    txtDes.setText(videoinfo.getDataList().getName());
                    txtNum.setText(videoinfo.getDataList().getReadNum() + "次播放");
                    txtPl.setText("评论(" + videoinfo.getDataList().getCommentNum() + ")");
                    // The server's favorite flag sets both the star image and isClick, so the
                    // first tap does the right action.
                    if (videoinfo.getDataList().isFavorite()) {
                        imgStar.setImageResource(R.mipmap.ystar);
                        isClick = true;
                    } else {
                        imgStar.setImageResource(R.mipmap.star);
                        isClick = false;
                    }
                    // The parsed Videoinfo is stored under the key "vedio" in the system cache
                    // directory before the comment fragment is switched in.
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                    switchFragmentContent(R.id.f, VideoPlFragmentActivity.newInstance("videoPlayAc"));
                    // The player is built last, once videoinfo holds the URL and path.
                    loadData1();
                }
            }

            @Override
            public void exception() {
                T.showLong(VedioPlayActivity.this, "加载失败");
            }
        };
        RequestParams requestParams = new RequestParams();
        // The user id is sent only when someone is logged in.
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }

        requestParams.put("id", bookInfo.getId());
        asyncTask.get("/mobile_data/store_product_detail", requestParams);

    }

    private void loadDataShare() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                // The share data is requested with type "video" for this item's id. On success,
                // its URL is replaced by a relative detail page path before the share UI opens.
                L.e(responseInfo + "\\\\\\\\");
                ShareData shareData = JSONParseUtil.parseObject(responseInfo, ShareData.class);
                if (shareData.getRespMsg().equals("SUCCESS")) {
                    // Items of type "musicDel" share the music detail page; every other type
                    // shares the video detail page, both with the item id and mobile_type=wap.
                    if (bookInfo.getType().equals("musicDel")) {
                        shareData.getDataList().setUrl("book_mobile/goMusicDetail.do?id=" + bookInfo.getId() + "&mobile_type=wap");
                    } else {
                        shareData.getDataList().setUrl("book_mobile/goVideoDetail.do?id=" + bookInfo.getId() + "&mobile_type=wap");
                    }
                    showShare(VedioPlayActivity.this, shareData);
                } else {
                    // Any respMsg other than "SUCCESS" shows the cannot-share message, the same
                    // text a request exception shows.
                    showToast("不能分享");
                }
            }

            @Override
            public void exception() {
                T.showLong(VedioPlayActivity.this, "不能分享");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        requestParams.put("type", "video");
        asyncTask.get("/mobile_data/news_share", requestParams);

    }

}
