/*
 * Shows the detail page for one video or audio store product passed in through the intent. It
 * fetches the product's details from the server and fills in the header views, the price and the
 * favorite star. Two pager tabs hold an intro fragment and a comment fragment. Clicks on the cart,
 * buy, play, share and star controls all go through onClick, which checks the login id in
 * Constants and the loaded state before it sends a request or opens another activity. The fields
 * videoinfo, isBuy and isClick are written by network callbacks and read by click handlers, so
 * what a click does depends on whether loadData has already answered.
 */
package com.obreto.read.readbook.activity.Store;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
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
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.CarBookinfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.ShareData;
import com.obreto.read.readbook.bean.SomeResult;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.bean.result;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.fragment.Store.VideoJsFragmentActivity;
import com.obreto.read.readbook.fragment.Store.VideoPlFragmentActivity;
import com.obreto.read.readbook.wedgets.SimpleViewPagerIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity handles its own clicks, and onClick tells the controls apart by view id. The cart
 * icon in the title bar is the one exception: it gets a separate anonymous listener in onCreate.
 */
public class VedioinfoActivity extends CoreActivity implements View.OnClickListener {


    private TextView txtBookName, txtAuthor, txtType, txtPrint, txtPrintTime, txtEType, txtOldPrice, txtNewPrice;
    private ImageView imgBook, imgStar, imgShare;
    private Button addCar, btnRead, buy;
    private SimpleViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    /**
     * Holds the two tab titles. onCreate overwrites index 1 with a comment count before initData
     * hands the array to the indicator, and the array length sets how many pages the adapter
     * reports.
     */
    private String[] mTitles = new String[]
            {
                    "内容简介", "目录"
            };
    private FragmentPagerAdapter mAdapter;
    /**
     * Sized from mTitles so that fragment indexes 0 and 1 line up with the two tabs; initData
     * fills both slots.
     */
    private Fragment[] mFragments = new Fragment[mTitles.length];

    /**
     * Read from the "book" extra in init. Every request and every type check below uses its id or
     * type.
     */
    private BookInfo bookInfo;
    /**
     * Stays null until a loadData response parses. The cart and buy branches check it before
     * reading purchase state or prices.
     */
    private Videoinfo videoinfo;

    Handler mHandler = new Handler();

    /**
     * Mirrors whether the product is currently favorited. It is set from the server detail and
     * from the favorite add and cancel callbacks, and it decides which of those two requests a
     * star click sends.
     */
    private boolean isClick = false;
    /**
     * False until loadData's response says the product is owned, so a play click before the
     * response arrives takes the not-owned path.
     */
    private boolean isBuy = false;

    /**
     * Resets every tab title to 14sp normal weight, then colors it primary if it is the current
     * tab and gray otherwise.
     */
    private void updateTab(TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(14f);
            tv.setTypeface(null, Typeface.NORMAL);
            if (tabHost.getCurrentTab() == i) {
                tv.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                tv.setTextColor(getResources().getColor(R.color.gray_text));
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title starts as the video label; init replaces it with the audio label when the
        // product type contains "music".
        setTittle2Text("视频详情");
        hideTittleText();
        // The cart icon opens the login screen when no member id is stored, and the cart screen
        // otherwise.
        showRightImage(R.mipmap.car, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent intent = new Intent(VedioinfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(VedioinfoActivity.this, CarActivity.class));
                }
            }
        });

        // init has to run before initData because it binds mIndicator and mViewPager. It also
        // starts loadData, whose result arrives later.
        init();

        // This local, not the field, is read from the system cache under the key "vedio", and it
        // supplies only the comment count. For example, a cached count of 12 gives the title
        // "评论(12)". Without a cached value the title shows zero.
        Videoinfo videoinfo = (Videoinfo) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "vedio");

        if (videoinfo != null) {
            mTitles[1] = "评论(" + videoinfo.getDataList().getCommentNum() + ")";
        } else {
            mTitles[1] = "评论(0)";
        }
        // Titles must be final before initData passes them to the indicator. initEvents then
        // attaches the scroll listener to a pager that already has its adapter.
        initData();
        initEvents();


    }

    private void init() {
        mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        addCar = (Button) findViewById(R.id.add_car_id);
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


        addCar.setOnClickListener(this);
        btnRead.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        buy.setOnClickListener(this);



        CoreUtil.addAppActivity(this);



        // The activity needs a "book" extra. Without one, bookInfo is null and the getType call
        // below throws.
        bookInfo = (BookInfo) getIntent().getSerializableExtra("book");

        // A substring match, so any type containing "music", such as "musicDel", switches to the
        // audio title.
        if (bookInfo.getType().indexOf("music") != -1) {
            setTittle2Text("音频详情");
        }


        // Asynchronous: the text, image, star and price views bound above are filled in only when
        // the detail response arrives.
        loadData();



    }




    @Override
    protected int showContentView() {
        return R.layout.activity_vedioinfo1;
    }

    /**
     * Builds both fragments fresh on each onCreate. The adapter only returns these prebuilt
     * instances by position and never creates fragments itself.
     */
    private void initData() {
        mIndicator.setTitles(mTitles);
        mFragments[0] = VideoJsFragmentActivity.newInstance();
        mFragments[1] = VideoPlFragmentActivity.newInstance("videoinfoAc");


        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTitles.length;
            }
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        // Links the indicator to the pager only after the adapter is set.
        mIndicator.setmViewPager(mViewPager);
    }

    private void initEvents()
    {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

                // Passes the drag progress to the indicator. For example, position 0 with offset
                // 0.5 means the page is halfway toward tab 1.
                mIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_car_id:
                // Adding to the cart needs a login. A missing member id sends the user to the
                // login screen and nothing else.
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent intent = new Intent(VedioinfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else if (videoinfo != null) {
                    // Runs only once loadData has stored videoinfo. The purchase flag is the string
                    // "true", not a boolean. An owned item shows the already-bought dialog instead
                    // of adding to the cart.
                    if (videoinfo.getDataList().getIsBuy().equals("true")) {
                        AlertDialog myDialog = new AlertDialog.Builder(VedioinfoActivity.this).create();
                        myDialog.show();
                        myDialog.getWindow().setContentView(R.layout.alertdialogbuy);
                        myDialog.getWindow().findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });
                        break;
                    } else {
                        loadCar();
                    }

                }
                break;
            case R.id.btn_read_id:
                // Exact match on "video3Del". When the product is not owned, this type shows a
                // dialog and neither counts a view nor opens a player.
                if (bookInfo.getType().equals("video3Del")) {
                    if (isBuy) {
                        addReadNum();
                        Intent intent = new Intent(VedioinfoActivity.this, SanFenPActivity.class);
                        intent.putExtra("id", bookInfo.getId());

                        startActivity(intent);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("三分屏不支持试看，请去购买哟！");
                        builder.setNegativeButton("好的", null);
                        builder.setCancelable(false);
                        builder.show();

                    }
                } else {
                    // Every other type counts a view in both branches. An owned product opens
                    // VedioActivity and an unowned one opens VedioPlayActivity, and both receive
                    // the whole bookInfo.
                    if (isBuy) {
                        addReadNum();
                        Intent intent = new Intent(VedioinfoActivity.this, VedioActivity.class);
                        intent.putExtra("book", bookInfo);

                        startActivity(intent);
                    } else {
                        addReadNum();
                        Intent intent = new Intent(VedioinfoActivity.this, VedioPlayActivity.class);
                        intent.putExtra("book", bookInfo);

                        startActivity(intent);
                    }
                }

                break;
            case R.id.buy_button_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent intent = new Intent(VedioinfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                    break;
                }
                // Only logged-in users reach this point, and nothing happens until the detail has
                // loaded. An owned item shows the dialog and stops before an order is built.
                if (videoinfo == null) {
                    break;
                }
                if (videoinfo.getDataList().getIsBuy().equals("true")) {
                    AlertDialog myDialog = new AlertDialog.Builder(VedioinfoActivity.this).create();
                    myDialog.show();
                    myDialog.getWindow().setContentView(R.layout.alertdialogbuy);
                    myDialog.getWindow().findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    });
                    break;
                } else {
                    // Builds a single-item order list in the same bean format the cart uses, with
                    // quantity 1. The type is chosen by the same "music" substring test as the
                    // page title.
                    List<CarBookinfo.DataListBean> list = new ArrayList<>();
                    CarBookinfo.DataListBean cartItem = new CarBookinfo.DataListBean();
                    if (bookInfo.getType().indexOf("music") != -1) {
                        cartItem.setType("music");
                    } else {
                        cartItem.setType("video");
                    }
                    cartItem.setNum("1");
                    cartItem.setId(videoinfo.getDataList().getId());
                    cartItem.setImage(videoinfo.getDataList().getImage());
                    cartItem.setName(videoinfo.getDataList().getName());
                    // Both price fields come from the price entry at index 1, so this path needs
                    // at least two price entries in the detail response.
                    cartItem.setMobile(videoinfo.getDataList().getPrices().get(1).getMobile());
                    cartItem.setPrice(videoinfo.getDataList().getPrices().get(1).getPrice());
                    list.add(cartItem);

                    Intent intent = new Intent(VedioinfoActivity.this, SureOrderActivity.class);
                    intent.putExtra("car", (Serializable) list);


                    Bundle bundle = new Bundle();
                    // The string "null" is mapped to "0" before parsing. For example, a mobile
                    // price of "19.9" gives a total of 19.9f, and "null" gives 0f. The total goes
                    // out as the float extra "mn".
                    String price = videoinfo.getDataList().getPrices().get(1).getMobile();
                    if (videoinfo.getDataList().getPrices().get(1).getMobile().equals("null")) {
                        price = "0";
                    }
                    total =1 * Float.parseFloat(price);
                    bundle.putFloat("mn", total);
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
                break;
            case R.id.share_id:

                // Share first fetches share data from the server and opens the share sheet only
                // when that request succeeds.
                loadDataShare();

                break;

            case R.id.star_id: {
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent intent = new Intent(VedioinfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // isClick true means the product is already a favorite, so this click cancels
                    // it; otherwise the click adds it.
                    if (isClick) {
                        loadData1(bookInfo.getId());

                    } else {
                        collectCarList(bookInfo.getId());
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Written only by the buy branch, just before it is copied into the order bundle.
     */
    private float total;


    /**
     * Sends the product id as "ids" to the bookmark endpoint. A respMsg of "SUCCESS" fills the
     * star and sets isClick; any other message shows a failure toast. The exception callback does
     * nothing.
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
                    T.showShort(VedioinfoActivity.this, "收藏失败");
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
     * Cancels the favorite. On "SUCCESS" it restores the empty star and clears isClick; any other
     * reply leaves both unchanged.
     */
    private void loadData1(String bookId) {
        AsyncTask asyncTask = this.getAbstractActivity().new AsyncTask(false) {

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
        RequestParams params = new RequestParams();
        params.put("id", bookId);

        params.put("user_id", Constants.MEMBER_ID_VALUE);
        asyncTask.get("/mobile_data/cancel_favorite", params);
    }


    /**
     * Fetches the product detail, then fills the views and sets isClick and isBuy from the
     * response. It is called once, from init.
     */
    private void loadData() {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                // Assigns the field, which unlocks the cart and buy branches of onClick.
                videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);

                if (videoinfo != null) {
                    loadImage(imgBook, videoinfo.getDataList().getImage());

                    txtBookName.setText(videoinfo.getDataList().getName());
                    txtAuthor.setText(videoinfo.getDataList().getPress());
                    txtType.setText(videoinfo.getDataList().getCategoryStrs());
                    if (videoinfo.getDataList().isFavorite()) {
                        imgStar.setImageResource(R.mipmap.ystar);
                        isClick = true;
                    } else {
                        imgStar.setImageResource(R.mipmap.star);
                        isClick = false;
                    }
                    // The server sends purchase state as a string, and only the exact text "true"
                    // counts as owned.
                    isBuy = videoinfo.getDataList().getIsBuy().equals("true");

                    // Uses the first price entry whose code is "epub" for both price views, then
                    // stops. For example, entries coded [mp4, epub] use index 1. If no entry has
                    // that code, both views keep their layout text.
                    for (int i = 0; i < videoinfo.getDataList().getPrices().size(); i++) {
                        if (videoinfo.getDataList().getPrices().get(i).getCode().equals("epub")) {
                            txtOldPrice.setText("¥" + videoinfo.getDataList().getPrices().get(i).getPrice());
                            txtNewPrice.setText("¥" + videoinfo.getDataList().getPrices().get(i).getMobile());
                            break;
                        }
                    }
                }

            }

            @Override
            public void exception() {
                T.showLong(VedioinfoActivity.this, "加载失败");
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());

        // user_id is added only when a member id exists; anonymous requests carry just the product
        // id.
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/store_product_detail", params);
    }

    /**
     * Adds one unit of the product to the server cart. A respCode of "ERROR" shows the failure
     * toast, and any other code shows the success toast.
     */
    public void loadCar() {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            public void loadSuccess(String responseInfo) {
                result loadResult = JSONParseUtil.parseObject(responseInfo, result.class);

                if (loadResult.getRespCode().equals("ERROR")) {
                    T.showShort(VedioinfoActivity.this, "加入购物车失败");
                } else {
                    T.showShort(VedioinfoActivity.this, "加入购物车成功");
                }
            }

            @Override
            public void exception() {

            }
        };
        RequestParams request = new RequestParams();
        request.put("user_id", Constants.MEMBER_ID_VALUE);
        request.put("product_id", bookInfo.getId());
        // Exact match here: only a type of "musicDel" is sent as "music", and every other type is
        // sent as "video".
        if (bookInfo.getType().equals("musicDel")) {
            request.put("product_type", "music");
        } else {
            request.put("product_type", "video");
        }
        request.put("product_num", "1");


        asyncTask.get("/mobile_data/cart_insert", request);
    }


    /**
     * 增加阅读数
     */
    private void addReadNum() {
        // Both callbacks only write to the log, so a failed count never reaches the user or blocks
        // playback.
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            public void loadSuccess(String responseInfo) {
                L.e("阅读数增加========成功" );
            }

            @Override
            public void exception() {
                L.e("========异常" );
            }
        };
        RequestParams params = new RequestParams();
        params.put("product_id", bookInfo.getId());

        asyncTask.get("/mobile_data/add_read_number", params);
    }


    /**
     * Requests share data with type fixed to "video". On "SUCCESS" it replaces the returned URL
     * with a relative detail path before opening the share sheet.
     */
    private void loadDataShare() {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            public void loadSuccess(String responseInfo) {

                L.e(responseInfo + "\\\\\\\\");
                ShareData shareData = JSONParseUtil.parseObject(responseInfo, ShareData.class);

                if (shareData.getRespMsg().equals("SUCCESS")) {
                    if (bookInfo.getType().equals("musicDel")) {
                        // Exact "musicDel" picks the music detail page. For example, id 42 of
                        // another type gives "book_mobile/goVideoDetail.do?id=42&mobile_type=wap".
                        shareData.getDataList().setUrl("book_mobile/goMusicDetail.do?id=" + bookInfo.getId() + "&mobile_type=wap");
                    } else {
                        shareData.getDataList().setUrl("book_mobile/goVideoDetail.do?id=" + bookInfo.getId() + "&mobile_type=wap");
                    }
                    showShare(VedioinfoActivity.this, shareData);
                } else {
                    // Any respMsg other than "SUCCESS" shows a toast instead of the share sheet; a
                    // transport failure shows the load-failed toast instead.
                    showToast("不能分享");
                }


            }

            @Override
            public void exception() {
                T.showLong(VedioinfoActivity.this, "加载失败");
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        params.put("type", "video");
        asyncTask.get("/mobile_data/news_share", params);
    }
}
