/*
 * Shows the detail screen for a video item passed in as the "book" intent extra, lets the user
 * favorite, play, share or exchange it, and fills in its details from a store detail request.
 * onCreate sets up the title bar and calls init, which binds the views and starts two requests, a
 * shelf lookup and a product detail fetch; both can mark the item as owned. onCreate then builds a
 * two-tab host for the description and comments. Every tap goes through one onClick switch.
 * Favoriting, buying, sharing and the cart icon send the user to LoginActivity while
 * Constants.MEMBER_ID_VALUE is empty. The isClick and isBuy fields carry state between the network
 * callbacks and later taps.
 */
package com.obreto.read.readbook.activity.Me;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Login.LoginActivity;
import com.obreto.read.readbook.activity.Store.CarActivity;
import com.obreto.read.readbook.activity.Store.SanFenPActivity;
import com.obreto.read.readbook.activity.Store.VedioActivity;
import com.obreto.read.readbook.activity.Store.VedioPlayActivity;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Jifen;
import com.obreto.read.readbook.bean.ShareData;
import com.obreto.read.readbook.bean.ShuJia;
import com.obreto.read.readbook.bean.SomeResult;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.fragment.Store.VideoJsFragmentActivity;
import com.obreto.read.readbook.fragment.Store.VideoPlFragmentActivity;

import java.util.Objects;

public class JiFenVedioActivity extends CoreActivity implements View.OnClickListener {

    private ImageView imgShare, imgStar, imgBook;
    private TextView txtBookName, txtAuthor, txtType, txtPrint, txtPrintTime, txtEType;
    private BookInfo bookInfo;
    private Videoinfo videoinfo;
    private TextView txtOldPrice, txtNewPrice;
    private FrameLayout frameLayout;
    private Float total = 0f;
    private Button btnRead;
    FragmentTabHost fragmentTabHost;
    private Button buy;
    /**
     * Tab fragment classes, matched by index with tabTitles. The setup loop runs over this array's
     * length, so tabTitles needs at least as many entries.
     */
    private Class[] mHomeFragments =
            new Class[]{
                    VideoJsFragmentActivity.class,
                    VideoPlFragmentActivity.class
            };
    /**
     * Each entry is used both as a tab's tag and as its visible label. Entry 1 is rewritten in
     * onCreate to include the comment count before any tab is added.
     */
    private String[] tabTitles = new String[]{"内容简介","评论",};

    Handler mHandler = new Handler();

    /**
     * True while the item is favorited. It is set from the detail response and after each
     * successful favorite or cancel request, and decides which of the two requests the star sends
     * next.
     */
    private boolean isClick = false;
    /**
     * Only ever set to true, by the shelf lookup or by the detail response. It stays false until
     * one of them answers, so a play tap before then takes the not-owned path.
     */
    private boolean isBuy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTittle2Text("视频详情");
        hideTittleText();
        showRightImage(R.mipmap.car, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent intent1 = new Intent(JiFenVedioActivity.this, LoginActivity.class);
                    startActivity(intent1);
                } else {
                    startActivity(new Intent(JiFenVedioActivity.this, CarActivity.class));
                }
            }
        });

        init();
        // This local shadows the videoinfo field. The count comes from the cached object stored
        // under "vedio", not from this screen's own detail request, which is sent from init just
        // above.
        Videoinfo videoinfo = (Videoinfo) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "vedio");
        if (videoinfo != null) {
            // A cached comment count of 12, for example, gives the label and tag "评论(12)".
            tabTitles[1] = "评论" + "(" + videoinfo.getDataList().getCommentNum() + ")";
        } else {
            // Without a cached object the comments tab reads "(0)".
            tabTitles[1] = "评论" + "(" + 0 + ")";
        }

        // The tab host creates the comments tab by its class: its layout choice is set as for VedioinfoActivity.
        VideoPlFragmentActivity.newInstance("videoinfoAc");
        fragmentTabHost = (FragmentTabHost) findViewById(R.id.tablayout);
        // The host must be set up with the fragment manager and the R.id.content container before
        // addTab, because each tab's fragment is placed into that container.
        fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.content);

        for (int i = 0; i < mHomeFragments.length; i++) {
            // The tag and the indicator are the same string, so the comments tab's tag includes
            // the count. Selecting tabs by tag has to use these exact strings.
            TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(tabTitles[i]).setIndicator(tabTitles[i]);
            fragmentTabHost.addTab(tabSpec, mHomeFragments[i], null);
        }
        fragmentTabHost.setCurrentTabByTag(tabTitles[0]);
        updateTab(fragmentTabHost);//初始化设置字体颜色，后续改变使用监听即可
        //给当前窗口小部件设置一个侦听器，以侦听选项卡更改事件
        fragmentTabHost.setOnTabChangedListener(new OnTabChangedListener());
    }

    /**
     * Resets every tab label to normal weight at size 14, then colors the current tab with
     * colorPrimary and the others gray. It looks up android.R.id.title inside each indicator,
     * which the text indicators set up in onCreate provide. It runs once after setup and again on
     * every tab change.
     */
    private void updateTab(final TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setTextSize(14);
            if (tabHost.getCurrentTab() == i) {
                tv.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                tv.setTextColor(getResources().getColor(R.color.gray_text));
            }
        }
    }


    //收藏
    public void collectCarList(final String attr) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "collect");
                SomeResult someResult = JSONParseUtil.parseObject(responseInfo, SomeResult.class);
                if (someResult.getRespMsg().equals("SUCCESS")) {
                    imgStar.setImageResource(R.mipmap.ystar);
                    isClick = true;
                } else {
                    T.showShort(JiFenVedioActivity.this, "收藏失败");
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
        L.e("/mobile_data/cart_bookmarkcollectCarList");
    }


    /**
     * Cancels the favorite for the given item id. Only a "SUCCESS" reply switches back to the
     * empty star and clears isClick. Other replies and exceptions leave the star and the flag
     * unchanged.
     */
    private void loadData1(String attr) {
        AsyncTask asyncTask = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                SomeResult someResult = JSONParseUtil.parseObject(responseInfo, SomeResult.class);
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
        requestParams.put("id", attr);
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);

        asyncTask.get("/mobile_data/cancel_favorite", requestParams);
    }

    /**
     * Uses findViewById, so it must run after the content layout is in place. It is called from
     * onCreate after the title bar is configured.
     */
    private void init() {
        buy = (Button) findViewById(R.id.buy_button_id);
        btnRead = (Button) findViewById(R.id.btn_read_id);
        imgShare = (ImageView) findViewById(R.id.share_id);
        imgStar = (ImageView) findViewById(R.id.star_id);
        imgStar.setOnClickListener(this);
        imgBook = (ImageView) findViewById(R.id.img_book);
        txtBookName = (TextView) findViewById(R.id.book_name_id);
        txtAuthor = (TextView) findViewById(R.id.author_id);
        txtType = (TextView) findViewById(R.id.book_type);
        txtPrint = (TextView) findViewById(R.id.book_print);
        txtPrintTime = (TextView) findViewById(R.id.book_time);
        txtEType = (TextView) findViewById(R.id.e_book_id);
        txtOldPrice = (TextView) findViewById(R.id.price_old_id);
        txtNewPrice = (TextView) findViewById(R.id.price_new_id);


        btnRead.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        buy.setOnClickListener(this);

        CoreUtil.addAppActivity(this);

        // Every later handler reads bookInfo, so the screen depends on the caller passing the
        // "book" extra.
        bookInfo = (BookInfo) getIntent().getSerializableExtra("book");
        // The price view shows getJifen() turned into text by concatenating it with an empty
        // string.
        txtNewPrice.setText("" + bookInfo.getJifen());

        // Both requests write isBuy and run at the same time. Each only ever sets it true, so the
        // item counts as owned when either finds it, whichever answers last.
        loadDataMovie();
        loadData();

    }



    @Override
    protected int showContentView() {
        return R.layout.activity_ji_fen_vedio;
    }

    /**
     * One switch handles all four clickable views. The star, buy and share actions first check for
     * a member id and open LoginActivity when it is empty.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.star_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent intent = new Intent(JiFenVedioActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // isClick selects the request. A favorited item sends the cancel request, and
                    // any other item sends the favorite request.
                    if (isClick) {
                        loadData1(bookInfo.getId());
                    } else {
                        collectCarList(bookInfo.getId());
                    }
                }
                break;
            case R.id.btn_read_id:
                Log.e("---------", bookInfo.toString());
                // Items of type "video3Del" open SanFenPActivity only when isBuy is set, passing
                // just the id. Otherwise a non-cancelable notice dialog is shown and nothing is
                // opened.
                if(bookInfo.getType().equals("video3Del")){
                    if(isBuy){
                        Intent intent = new Intent(this, SanFenPActivity.class);
                        intent.putExtra("id",bookInfo.getId());
                        startActivity(intent);
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("三分屏不支持试看，请去购买哟！");
                        builder.setNegativeButton("好的", null);
                        builder.setCancelable(false);
                        builder.show();
                    }
                }else{
                    // For other types, an owned item opens VedioActivity and an unowned one opens
                    // VedioPlayActivity. Both receive the whole bookInfo.
                    if(isBuy){
                        Intent intent = new Intent(this, VedioActivity.class);
                        intent.putExtra("book",bookInfo);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(this, VedioPlayActivity.class);
                        intent.putExtra("book",bookInfo);
                        startActivity(intent);
                    }
                }


                break;
            case R.id.buy_button_id:

                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    startActivity(intent1);
                } else {
                    loadDataJiFen();
                }
                break;
            case R.id.share_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    startActivity(intent1);
                } else {
                    loadDataShare();
                }
                break;
        }
    }
    /**
     * Fetches the member's shelf of multimedia items sorted by name and scans it for this item's
     * id. The first match sets isBuy and stops the scan. An empty list or no match leaves isBuy as
     * it was. The request is sent whether or not a member id is set.
     */
    public void loadDataMovie() {
        AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "多媒体");
                ShuJia shuJia = JSONParseUtil.parseObject(responseInfo, ShuJia.class);
                for (int i = 0; i < shuJia.getDataList().size(); i++) {
                    if (shuJia.getDataList().get(i).getId().equals(bookInfo.getId())) {
                        isBuy = true;
                        break;
                    }
                }
            }

            @Override
            public void exception() {

            }
        };

        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("type", "multimedia");
        requestParams.put("sort", "name");

        asyncTask.get("/mobile_data/shelf_list", requestParams);
        L.e("-----------/mobile_data/shelf_list", requestParams);
    }



    /**
     * Sends the user id, product id and the getJifen() value to the score exchange endpoint. The
     * reply's dataList is a string compared against "success", "integral" and "error", and each
     * value shows its own dialog layout. Pressing btn1 in any of those dialogs dismisses it and
     * closes this screen. Any other value shows nothing.
     */
    private void loadDataJiFen() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "\\\\\\\\");
                final Jifen jifen = JSONParseUtil.parseObject(responseInfo, Jifen.class);
                if (jifen.getDataList().equals("success")) {
                    final AlertDialog myDialog = new AlertDialog.Builder(JiFenVedioActivity.this).create();
                    // The custom layout is applied after show(), because the dialog builds its own
                    // content when first shown, and that would otherwise replace a layout set
                    // earlier.
                    myDialog.show();
                    myDialog.getWindow().setContentView(R.layout.alertdialogdhcg);
                    myDialog.getWindow().findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                            finish();
                        }
                    });
                } else if (jifen.getDataList().equals("integral")) {
                    final AlertDialog myDialog = new AlertDialog.Builder(JiFenVedioActivity.this).create();
                    myDialog.show();
                    myDialog.getWindow().setContentView(R.layout.alertdialogdhbz);
                    myDialog.getWindow().findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                            finish();
                        }
                    });
                } else if (jifen.getDataList().equals("error")) {
                    final AlertDialog myDialog = new AlertDialog.Builder(JiFenVedioActivity.this).create();
                    myDialog.show();
                    myDialog.getWindow().setContentView(R.layout.alertdialogdhsb);
                    myDialog.getWindow().findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                            finish();
                        }
                    });
                }
            }

            @Override
            public void exception() {

            }
        };

        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("productid", bookInfo.getId());
        requestParams.put("integral", bookInfo.getJifen());


        asyncTask.get("/mobile_data/score_product_exchange", requestParams);

    }

    /**
     * Fetches the product detail by id, adding user_id only when a member id is set. It fills the
     * header views and syncs the star and isClick with the server's favorite flag. A request
     * exception shows a load-failure toast.
     */
    private void loadData() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                // The parsed result is stored in the field. The field is separate from the cached
                // object that onCreate read for the comment count.
                videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                if (videoinfo != null) {
                    loadImage(imgBook, videoinfo.getDataList().getImage());
                    txtBookName.setText(videoinfo.getDataList().getName());
                    txtAuthor.setText(videoinfo.getDataList().getPublishtime());
                    txtType.setText(videoinfo.getDataList().getAuthor());
                    txtPrint.setText("播放了" + videoinfo.getDataList().getReadNum() + "次");

                    // The server's favorite flag overrides any star state from earlier taps.
                    // Whichever of this reply and a favorite request's reply arrives last decides
                    // the star.
                    if (videoinfo.getDataList().isFavorite()) {
                        imgStar.setImageResource(R.mipmap.ystar);
                        isClick = true;
                    } else {
                        imgStar.setImageResource(R.mipmap.star);
                        isClick = false;
                    }
                    // The bought flag arrives as a string. Being bought hides the buy button;
                    // otherwise its visibility and an owned flag set by the shelf lookup are left
                    // as they are.
                    if (videoinfo.getDataList().getIsBuy().equals("true")) {
                        isBuy = true;
                        buy.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void exception() {
                T.showLong(JiFenVedioActivity.this, "加载失败");
            }
        };

        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        if(!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)){
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }

        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }


    //add car
    public void loadCar() {
        AsyncTask asyncTask = new AsyncTask() {


            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "add car");

            }

            @Override
            public void exception() {

            }
        };

        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("product_id", bookInfo.getId());
        requestParams.put("product_type", "video");
        requestParams.put("product_num", 1);

        asyncTask.get("/mobile_data/cart_insert", requestParams);

    }

    /**
     * Asks the news_share endpoint for share data for this video. A "SUCCESS" reply passes the
     * parsed ShareData to showShare. Any other reply shows a toast saying sharing is not possible,
     * and an exception shows a load-failure toast.
     */
    private void loadDataShare() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "\\\\\\\\");
                ShareData shareData = JSONParseUtil.parseObject(responseInfo, ShareData.class);
                if (shareData.getRespMsg().equals("SUCCESS")) {
                    showShare(JiFenVedioActivity.this, shareData);
                } else {
                    showToast("不能分享");
                }


            }

            @Override
            public void exception() {
                T.showLong(JiFenVedioActivity.this, "加载失败");
            }
        };

        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("id", bookInfo.getId());
        requestParams.put("type", "video");


        asyncTask.get("/mobile_data/news_share", requestParams);

    }

    /**
     * Selects the tab by the tag it receives and then recolors all the labels through updateTab,
     * so the highlighted color follows each tab change.
     */
    class OnTabChangedListener implements TabHost.OnTabChangeListener {

        @Override
        public void onTabChanged(String tabId) {
            fragmentTabHost.setCurrentTabByTag(tabId);
            updateTab(fragmentTabHost);
        }
    }
}
