/*
 * Shows the detail page for a book or magazine that can be redeemed with points. It reads the
 * BookInfo passed under the intent extra "id", lists the .epub files stored locally, and fetches
 * the product detail, which fills the views and sets the bought and favourite flags. Every click
 * action first sends a user with an empty member id to login. Otherwise it redeems points, shares,
 * toggles the favourite, or opens the book from a matching local file or after a download service
 * reports by broadcast. The fields bookDetelInfo, isBuy and isClick are written by network
 * callbacks and read by click handlers, and onDestroy releases the receivers still registered.
 */
package com.obreto.read.readbook.activity.Me;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.FileUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.pelnoria.reader.activity.CoreReadActivity;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.Service.DownloadFileServicedetel;
import com.obreto.read.readbook.activity.Login.LoginActivity;
import com.obreto.read.readbook.activity.Store.CarActivity;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Epub;
import com.obreto.read.readbook.bean.Jifen;
import com.obreto.read.readbook.bean.ShareData;
import com.obreto.read.readbook.bean.ShuJia;
import com.obreto.read.readbook.bean.SomeResult;
import com.obreto.read.readbook.bean.result;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.fragment.Store.BookJsFragmentActivity;
import com.obreto.read.readbook.fragment.Store.BookMlFragmentActivity;
import com.obreto.read.readbook.fragment.Store.BookPlFragmentActivity;
import com.obreto.read.readbook.utils.AbstructProvider;
import com.obreto.read.readbook.wedgets.SelectPicPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JiFenInfoActivity extends CoreActivity implements View.OnClickListener {
    private Button btnRead;
    private int hasEpub = 0;
    private ImageView imgShare;
    private ImageView imgStar;
    private ImageView imgBook;
    private ImageView imgSdian;
    private SelectPicPopupWindow selectPicPopupWindow;
    private BroadcastReceiver broadcastReceiver;
    private String type;
    private Button buy;
    private BookInfo bookInfo;
    private List<Epub> epubs;
    /**
     * True while the server reports the book as a favourite; the star click uses it to choose
     * between cancelling (loadData1) and adding (collectCarList).
     */
    private boolean isClick = false;
    private TextView txtChooce;
    private TextView txtBookName;
    private TextView txtAuthor;
    private TextView txtType;
    private TextView txtPrint;
    private TextView txtPrintTime;
    private TextView txtOldPrice;
    private TextView txtNewPrice;

    private TextView txtEbook;
    private TextView txtEType;
    private BroadcastReceiver mReceiver;

    private List<BookDetelInfo.DataListBean.PricesBean> pricesBeanList;
    private ShuJia shuJia;

    FragmentTabHost fragmentTabHost;
    private BookDetelInfo bookDetelInfo;
    /**
     * Parallel to tabTitles: index i pairs a fragment class with the title that is also used as
     * its tab tag.
     */
    private Class[] mHomeFragments = {BookJsFragmentActivity.class, BookMlFragmentActivity.class, BookPlFragmentActivity.class};
    /**
     * The third title is filled in onCreate with the comment count before the tabs are built,
     * because tags cannot be renamed once added.
     */
    private String[] tabTitles = {"内容简介", "目录", ""};
    /**
     * Set from the detail response's isBuy field equal to "true"; passed to the reader and checked
     * before the bookstore broadcast when a download finishes.
     */
    private boolean isBuy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("图书详情");
        // Initialised here so that the share flow started from loadDataShare has the share library
        // ready.
        ShareSDK.initSDK(this);
        // The cart icon, like every action on this page, routes a user with no member id to login
        // instead of the cart.
        showRightImage(R.mipmap.car, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent intent1 = new Intent(JiFenInfoActivity.this, LoginActivity.class);
                    startActivity(intent1);
                } else {
                    startActivity(new Intent(JiFenInfoActivity.this, CarActivity.class));
                }
            }
        });
        init();

        // Reads the detail object cached under key "mm", which loadData writes only after a
        // successful response, so the count shown comes from the last detail stored there; with no
        // cache the tab reads "评论(0)".
        BookDetelInfo bookDetelInfo = (BookDetelInfo) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mm");
        if (bookDetelInfo != null) {
            tabTitles[2] = "评论(" + bookDetelInfo.getDataList().getCommentNum() + ")";
        } else {
            tabTitles[2] = "评论" + "(0)";
        }
        fragmentTabHost = (FragmentTabHost) findViewById(R.id.tablayout);
        fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.content);
        // Each title doubles as the tab tag, so tag "目录" selects BookMlFragmentActivity; two equal
        // titles would collide as tags.
        for (int i = 0; i < mHomeFragments.length; i++) {
            TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(tabTitles[i]).setIndicator(tabTitles[i]);
            fragmentTabHost.addTab(tabSpec, mHomeFragments[i], null);
        }

        // The first tab is selected by its tag, and the colours are then applied once because the
        // change listener is attached only afterwards.
        fragmentTabHost.setCurrentTabByTag(tabTitles[0]);
        updateTab(fragmentTabHost);
        fragmentTabHost.setOnTabChangedListener(new OnTabChangedListener());
    }

    /**
     * Restyles every tab label at 14 sp with normal weight, colouring the current tab's label with
     * the primary colour and the rest grey; it relies on each indicator holding the framework
     * title TextView that the plain text indicator provides.
     */
    private void updateTab(TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.title);
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setTextSize(14);
            if (tabHost.getCurrentTab() == i) {
                tv.setTextColor(this.getResources().getColor(R.color.colorPrimary));
            } else {
                tv.setTextColor(this.getResources().getColor(R.color.gray_text));
            }
        }
    }

    /**
     * Reapplies the label colours after every tab change so that only the newly selected tab is
     * highlighted.
     */
    class OnTabChangedListener implements TabHost.OnTabChangeListener {

        @Override
        public void onTabChanged(String tabId) {
            fragmentTabHost.setCurrentTabByTag(tabId);
            updateTab(fragmentTabHost);
        }

    }

    /**
     * Binds the views and listeners, registers the sale-state receiver, and reads the BookInfo. It
     * then snapshots the local epubs and starts the detail request, which needs bookInfo to be set
     * first.
     */
    private void init() {
        buy = (Button) findViewById(R.id.buy_button_id);
        btnRead = (Button) findViewById(R.id.btn_read_id);
        imgShare = (ImageView) findViewById(R.id.share_id);
        imgStar = (ImageView) findViewById(R.id.star_id);
        imgStar.setOnClickListener(this);

        imgBook = (ImageView) findViewById(R.id.img_book);
        imgSdian = (ImageView) findViewById(R.id.dian_id);
        txtChooce = (TextView) findViewById(R.id.choice);
        txtBookName = (TextView) findViewById(R.id.book_name_id);
        txtAuthor = (TextView) findViewById(R.id.author_id);

        txtEbook = (TextView) findViewById(R.id.e_book_id);
        txtType = (TextView) findViewById(R.id.book_type);
        txtPrint = (TextView) findViewById(R.id.book_print);
        txtOldPrice = (TextView) findViewById(R.id.price_old_id);
        txtPrintTime = (TextView) findViewById(R.id.book_time);
        txtEType = (TextView) findViewById(R.id.e_book_id);
        txtOldPrice = (TextView) findViewById(R.id.price_old_id);

        txtNewPrice = (TextView) findViewById(R.id.price_new_id);
        imgSdian.setOnClickListener(this);
        buy.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        btnRead.setOnClickListener(this);

        CoreUtil.addAppActivity(this);
        getState();
        // The starting intent must carry a BookInfo under "id"; the next line dereferences it to
        // show its points price.
        bookInfo = (BookInfo) getIntent().getSerializableExtra("id");
        txtNewPrice.setText(bookInfo.getJifen() + "");

        // The epub list is taken once per creation; a file downloaded later is opened through the
        // path in the download broadcast rather than through this list.
        AbstructProvider provider = new Videow(this);
        epubs = provider.getList();
        loadData();
    }

    @Override
    protected int showContentView() {

        return R.layout.activity_ji_fen_info;
    }

    /**
     * Registers a receiver for "com.yy.cn.select.state" that relabels the format text: state "1"
     * gives electronic only, "2" gives paper only, and any other value gives both. Magazine or
     * book wording follows the detail's type, so it relies on bookDetelInfo having loaded and on
     * the intent carrying a "state" extra.
     */
    public void getState() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra("state");
                intent.getStringExtra("m");
                intent.getStringExtra("s");

                // For example, state "2" on a detail whose type is "magazine" sets "纸质杂志"; on any
                // other type it sets "纸质书".
                if (state.equals("1")) {
                    if (bookDetelInfo.getDataList().getType().equals("magazine")) {
                        txtEbook.setText("电子杂志");

                    } else {
                        txtEbook.setText("电子书");

                    }
                } else if (state.equals("2")) {
                    if (bookDetelInfo.getDataList().getType().equals("magazine")) {
                        txtEbook.setText("纸质杂志");

                    } else {
                        txtEbook.setText("纸质书");

                    }
                } else {
                    if (bookDetelInfo.getDataList().getType().equals("magazine")) {
                        txtEbook.setText("电子杂志" + "纸质杂志");

                    } else {
                        txtEbook.setText("电子书" + "纸质书");

                    }
                }


            }
        };
        registerReceiver(mReceiver, new IntentFilter("com.yy.cn.select.state"));
    }

    /**
     * Cancels the favourite for the given id; only a "SUCCESS" message clears the star and
     * isClick, and any other answer or a failed request leaves both unchanged without notice.
     */
    private void loadData1(String id) {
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
        requestParams.put("id", id);

        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        asyncTask.get("/mobile_data/cancel_favorite", requestParams);
    }

    /**
     * Adds the favourite through the cart bookmark endpoint; success fills the star and sets
     * isClick so the next tap cancels, and any other message shows a failure toast.
     */
    public void collectCarList(String ids) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "collect");
                SomeResult someResult = JSONParseUtil.parseObject(responseInfo, SomeResult.class);
                if (someResult.getRespMsg().equals("SUCCESS")) {
                    imgStar.setImageResource(R.mipmap.ystar);
                    isClick = true;
                } else {
                    T.showShort(JiFenInfoActivity.this, "收藏失败");
                }

            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("ids", ids);
        asyncTask.get("/mobile_data/cart_bookmark", requestParams);
        L.e("/mobile_data/cart_bookmarkcollectCarList");

    }

    /**
     * Dispatches the four action views, and each one requires a member id before doing anything
     * else.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Reading needs the loaded detail: a local epub whose file name matches the detail id
            // is opened directly, and otherwise the book is downloaded first.
            case R.id.btn_read_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else if (bookDetelInfo != null) {
                    // Until the detail has answered (or when it failed) there is nothing to read.
                    if (epubs.size() > 0) {
                        // The download starts only on the last index with no match. With three
                        // local files and none matching, it fires at i = 2; a match at i = 1 opens
                        // that file and breaks out of the loop.
                        for (int i = 0; i < epubs.size(); i++) {
                            L.e("epub" + epubs.get(i).getBookId() + "shujia" + bookDetelInfo.getDataList().getId());

                            if (epubs.get(i).getBookId().equals(bookDetelInfo.getDataList().getId())) {

                                Log.e("-----------", bookInfo.toString());
                                CoreReadActivity.openBookActivity(this, epubs.get(i).getPath(), null, bookInfo, isBuy);
                                overridePendingTransition(
                                        R.anim.activity_enter, R.anim.activity_exit);
                                break;
                            } else {
                                if (i == epubs.size() - 1) {
                                    downloadAndRead();
                                }
                            }
                        }
                    } else {
                        // An empty local list goes straight to the download.
                        downloadAndRead();
                    }
                }
                break;
            // The buy button redeems the book with points rather than adding it to the cart.
            case R.id.buy_button_id:

                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    loadDataJiFen();
                }
                break;
            case R.id.share_id:

                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {

                    loadDataShare();
                }
                break;
            // The star toggles by the current isClick: a favourite is cancelled, and anything else
            // is added.
            case R.id.star_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {

                    if (isClick) {
                        loadData1(bookInfo.getId());
                    } else {
                        collectCarList(bookInfo.getId());

                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * The cart receiver is rebuilt on every resume, and each resume also posts a read record for
     * the user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        broadAddCar();

        seeBook();
    }

    /**
     * Both stay non-null only while a download is in progress; the completion receiver nulls them,
     * which lets downloadAndRead start again.
     */
    private BroadcastReceiver receiver, receiver1;

    /**
     * Registers one receiver for the start action ("com.yy.cn.ii") that shows the progress dialog
     * and one for the end actions ("com.yy.cn.wcc" and its ".fail" variant). It then starts the
     * download service with the file URL and book id.
     */
    private void downloadAndRead() {
        // A download under way is not started again: its receivers open the reader once it ends.
        if (receiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter("com.yy.cn.ii");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showDiaolog1();
            }
        };
        registerReceiver(receiver, intentFilter);
        IntentFilter intentFilter1 = new IntentFilter("com.yy.cn.wcc");
        intentFilter1.addAction("com.yy.cn.wcc.fail");
        receiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both receivers are removed and nulled before the failure check, so a failed
                // download also clears the in-progress guard.
                hideDialog1();
                unregisterReceiver(receiver);
                unregisterReceiver(receiver1);
                receiver = receiver1 = null;
                // The failure action carries no path, so nothing is opened.
                if ("com.yy.cn.wcc.fail".equals(intent.getAction())) {
                    return; // failed: read can be tapped again
                }
                // A bought book also triggers the "com.css.tobookstore" broadcast before the
                // reader opens.
                if (isBuy) {
                    Intent intent12 = new Intent();
                    intent12.setAction("com.css.tobookstore");
                    sendBroadcast(intent12);
                }
                // The service reports the stored file location in "path", and the reader opens
                // that file directly.
                String path = intent.getStringExtra("path");
                CoreReadActivity.openBookActivity(JiFenInfoActivity.this, path, null, bookInfo, isBuy);
                overridePendingTransition(
                        R.anim.activity_enter, R.anim.activity_exit);
            }
        };
        registerReceiver(receiver1, intentFilter1);
        Intent intent = new Intent(this, DownloadFileServicedetel.class);
        Bundle bundle = new Bundle();
        // The download address is the detail's url followed by its path, so a base "X/" and path
        // "b.epub" give "X/b.epub"; the id tells the service which book the file belongs to.
        bundle.putString("url", bookDetelInfo.getDataList().getUrl() + bookDetelInfo.getDataList().getPath());
        bundle.putString("id", bookDetelInfo.getDataList().getId());
        intent.putExtras(bundle);
        L.e(bookDetelInfo.getDataList().getUrl() + bookDetelInfo.getDataList().getPath() + "url?????????????");
        startService(intent);
    }

    /**
     * 加入购物车广播
     */

    public void broadAddCar() {
        // Removes the previous registration first so that repeated onResume calls keep only one
        // live receiver. Each "com.yy.cn.remove.add" broadcast then posts a cart insert with its
        // "num" and "type" extras and closes the popup if one exists.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        IntentFilter intentFilter = new IntentFilter("com.yy.cn.remove.add");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String num = intent.getStringExtra("num");
                type = intent.getStringExtra("type");
                loadCar(num, type);
                if (selectPicPopupWindow != null) {
                    selectPicPopupWindow.dismiss();
                }
            }

        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Fetches the product detail for bookInfo's id and stores it in the field that the read,
     * download and state handlers depend on. It also fills the views, caches the result under "mm"
     * and sets isBuy and isClick; a failed request shows a toast and leaves the field unchanged.
     */
    private void loadData() {

        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                bookDetelInfo = JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);
                L.e(responseInfo + "bookinfo");
                if (bookDetelInfo != null) {
                    // Only the types "magazineDel" and "bookDel" change the title and format
                    // label; any other type keeps the defaults set at creation.
                    if (bookInfo.getType().equals("magazineDel")) {
                        setTittleText("杂志详情");
                        bookDetelInfo.setIsBook("magazine");
                        txtEbook.setText("电子杂志");

                    } else if (bookInfo.getType().equals("bookDel")) {
                        setTittleText("图书详情");
                        bookDetelInfo.setIsBook("book");
                        txtEbook.setText("电子书");

                    }
                    // The cached copy is what onCreate reads for the comment count on the next
                    // creation.
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");
                    // A bought book hides the buy button, since it can then be read without
                    // redeeming again.
                    if (bookDetelInfo.getDataList().getIsBuy().equals("true")) {
                        isBuy = true;
                        buy.setVisibility(View.GONE);

                    } else {
                        isBuy = false;
                    }
                    loadImage(imgBook, bookDetelInfo.getDataList().getImage());
                    txtBookName.setText(bookDetelInfo.getDataList().getName());
                    txtAuthor.setText(bookDetelInfo.getDataList().getAuthor());
                    txtType.setText(bookDetelInfo.getDataList().getCategoryStrs());
                    txtPrint.setText(bookDetelInfo.getDataList().getPress());
                    // With an empty publish time only the suffix "出版" is shown, and otherwise the
                    // time is prefixed to it.
                    if (TextUtil.isEmpty(bookDetelInfo.getDataList().getPublishtime())) {
                        txtPrintTime.setText("出版");

                    } else {
                        txtPrintTime.setText(bookDetelInfo.getDataList().getPublishtime() + "出版");
                    }

                    // The server's favourite flag sets both the star image and isClick, so the
                    // star's next tap acts on the server state.
                    if (bookDetelInfo.getDataList().isFavorite()) {

                        imgStar.setImageResource(R.mipmap.ystar);
                        isClick = true;
                    } else {
                        imgStar.setImageResource(R.mipmap.star);
                        isClick = false;

                    }
                }
            }

            @Override
            public void exception() {
                T.showLong(JiFenInfoActivity.this, "加载失败");
            }
        };
        RequestParams requestParams = new RequestParams();

        if (Constants.MEMBER_ID_VALUE != "") {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        requestParams.put("id", bookInfo.getId());
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }

    /**
     * Requests share data for this book as type "book"; a "SUCCESS" message passes the data to
     * showShare, and any other message shows a toast.
     */
    private void loadDataShare() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "\\\\\\\\");
                ShareData shareData = JSONParseUtil.parseObject(responseInfo, ShareData.class);
                if (shareData.getRespMsg().equals("SUCCESS")) {
                    showShare(JiFenInfoActivity.this, shareData);
                } else {
                    showToast("不能分享");
                }
            }

            @Override
            public void exception() {
                T.showLong(JiFenInfoActivity.this, "加载失败");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("id", bookInfo.getId());
        requestParams.put("type", "book");
        asyncTask.get("/mobile_data/news_share", requestParams);
    }

    /**
     * Redeems the book for its points price. The dataList string chooses one of three result
     * dialogs, and dismissing any of them also closes this page.
     */
    private void loadDataJiFen() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "\\\\\\\\");
                Jifen jifen = JSONParseUtil.parseObject(responseInfo, Jifen.class);
                // "success", "integral" and "error" each select their own layout; any other value
                // shows nothing.
                if (jifen.getDataList().equals("success")) {

                    // The custom layout is set on the window only after show(), because the dialog
                    // builds its own content on first show and would replace a view set earlier.
                    final AlertDialog myDialog = new AlertDialog.Builder(JiFenInfoActivity.this).create();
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
                    final AlertDialog myDialog = new AlertDialog.Builder(JiFenInfoActivity.this).create();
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
                    final AlertDialog myDialog = new AlertDialog.Builder(JiFenInfoActivity.this).create();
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
                T.showLong(JiFenInfoActivity.this, "加载失败");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("productid", bookInfo.getId());
        requestParams.put("integral", bookInfo.getJifen());
        asyncTask.get("/mobile_data/score_product_exchange", requestParams);
    }



    /**
     * Posts one cart insert with the count and product type taken from the broadcast; a respCode
     * of "ERROR" toasts failure, and any other code toasts success.
     */
    public void loadCar(String num, String type) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "add car");
                result resultBean = JSONParseUtil.parseObject(responseInfo, result.class);
                // A failed request reaches exception(), which shows nothing.
                if (resultBean.getRespCode().equals("ERROR")) {
                    T.showShort(JiFenInfoActivity.this, "加入购物车失败");
                } else {
                    T.showShort(JiFenInfoActivity.this, "加入购物车成功");
                }

            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("product_id", bookInfo.getId());
        requestParams.put("product_type", type);

        requestParams.put("product_num", num);
        asyncTask.get("/mobile_data/cart_insert", requestParams);
    }

    /**
     * Sends the member id to the read-record endpoint on each resume; the reply is only logged.
     */
    public void seeBook() {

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
        asyncTask.get("/mobile_data/read_book", requestParams);
    }

    /**
     * Unregisters each receiver still held; the download pair is nulled after it is unregistered,
     * so neither is removed twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (receiver1 != null) {
            unregisterReceiver(receiver1);
        }
    }

    /**
     * Created lazily once and reused for every download start broadcast.
     */
    private ProgressDialog dialog;

    public void showDiaolog1() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("图书开始下载.........");
            dialog.setCanceledOnTouchOutside(false);
        }
        // Repeated start broadcasts therefore keep a single visible dialog.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideDialog1() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Lists the app's private "epub" folder and turns each file ending in ".epub" into an Epub
     * with its path, its index in the listing, and a book id taken from the file name.
     */
    public class Videow implements AbstructProvider {

        private Context context;

        public Videow(Context context) {
            this.context = context;
        }

        @Override
        public List<Epub> getList() {

            List<Epub> list = new ArrayList<Epub>();
            FileUtil.checkDir(getApplicationContext()
                    .getFilesDir().getAbsolutePath() + "/epub/");
            L.e("file path???????" + getApplicationContext()
                    .getFilesDir().getAbsolutePath() + "/epub/");
            String apkPath = getApplicationContext()
                    .getFilesDir().getAbsolutePath() + "/epub";
            File[] files = new File(apkPath).listFiles();
            Epub myvideos;
            // An empty folder yields an empty list, which makes the read button download.
            if (files.length > 0) {

                for (int i = 0; i < files.length; i++) {
                    //file1就是需要读取的file。接下来把东西存起来

                    File file1 = files[i];
                    String name = file1.getName();


                    //验证文件名，确认是epub文件。
                    if (name.endsWith(".epub")) {
                        myvideos = new Epub();
                        myvideos.setPath(file1.getPath());
                        // The index counts every file in the listing, so for files [a.txt, 7.epub]
                        // the epub gets idz 1.
                        myvideos.setIdz(i);


                        // Cuts at the first ".epub", so "123.epub" gives book id "123"; this name
                        // is compared with the detail id to find a local copy.
                        name = name.substring(0, name.indexOf(".epub"));
                        myvideos.setBookId(name);
                        Log.e("--main--", "file1.getPath()" + file1.getPath() + name + "siz2" + files.length);

                        list.add(myvideos);
                    }
                }
            }
            return list;
        }
    }
}
