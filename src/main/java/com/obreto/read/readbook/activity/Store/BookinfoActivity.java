/*
 * Shows the store detail page for one book or magazine and lets the user favourite it, add it to
 * the cart, buy it, share it, or open it in the reader. The BookInfo passed in the "book" extra
 * supplies the id and type. onStart lists the locally stored epub files and requests the server
 * detail, which fills the header, the prices, the favourite star and the isBuy and hasEpub flags.
 * Broadcast receivers link the page to other screens: the popup reports the chosen edition and the
 * cart quantity, and the download service reports progress. The read button opens a matching local
 * epub, or starts a download and opens the reader when the service reports completion.
 */
package com.obreto.read.readbook.activity.Store;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.Gravity;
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
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Epub;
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
import java.util.Objects;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 *
 * 图书详情
 */
public class BookinfoActivity extends CoreActivity implements View.OnClickListener{

    private Button addCar;
    private Button buy;
    private Button btnRead;
    private ImageView imgShare;
    private ImageView imgStar;
    private ImageView imgBook, imgSdian;
    private TextView txtChooce, txtBookName, txtAuthor, txtEbook, txtType, txtPrint, txtOldPrice, txtPrintTime, txtNewPrice;
    private SelectPicPopupWindow selectPicPopupWindow;
    private BookDetelInfo bookDetelInfo;
    FragmentTabHost fragmentTabHost;
    /**
     * receiver and receiver1 are non-null only while a download started by downloadAndRead is
     * pending; receiver2 updates the edition label and lives from init until onDestroy.
     */
    private BroadcastReceiver receiver, receiver1, receiver2;
    /**
     * These fragment classes line up by index with tabTitles; onCreate pairs element i of each
     * array when it builds tab i.
     */
    private Class[] mHomeFragments = {BookJsFragmentActivity.class, BookMlFragmentActivity.class, BookPlFragmentActivity.class};
    /**
     * The third title is filled in onCreate with the comment count before any tab is created,
     * because each title is also that tab's tag.
     */
    private String[] tabTitles = new String[]{"内容简介", "目录", ""};
    private List<BookDetelInfo.DataListBean.PricesBean> pricesBeanList;
    private FBReaderApp myFBReaderApp;
    private ContentResolver resolver;
    private ShuJia shuJia;
    /**
     * Mirrors the server's favourite flag for this product and chooses whether a star tap adds or
     * cancels the favourite.
     */
    private boolean isClick = false;
    /**
     * Set from the detail's isBuy string; it is passed to the reader and, after a download,
     * decides whether the store is notified.
     */
    private boolean isBuy = false;
    private BroadcastReceiver broadcastReceiver;
    private BookInfo bookInfo;
    private ProgressDialog dialog;
    /**
     * Product type from the last cart broadcast, forwarded as product_type to the cart insert
     * request.
     */
    private String type;
    /**
     * Local epub files found in onStart; the read button matches their bookId against the detail
     * id.
     */
    private List<Epub> epubs ;
    /**
     * 0 when an epub price exists or no detail has loaded yet; 1 when the epub entry has no price,
     * which hides the read button and makes its click do nothing.
     */
    private int hasEpub = 0;
    private BroadcastReceiver fromBuyReceive, fromOrderReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised here so that the share flow started from loadDataShare can use it
        // later.
        ShareSDK.initSDK(BookinfoActivity.this);
        resolver = getContentResolver();
        // The cart icon in the title bar checks login first, because the cart screen needs a
        // member id.
        showRightImage(R.mipmap.car, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    //跳转到登录
                    Intent intent = new Intent(BookinfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(BookinfoActivity.this, CarActivity.class));
                }

            }
        });
        init();
        // The comment count comes from the last detail that loadData cached under the "mm" key,
        // because this runs before this page's own request finishes; with no cache the tab reads
        // zero.
        BookDetelInfo bookDetelInfo1 = (BookDetelInfo) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mm");

        if (bookDetelInfo1 != null) {
            tabTitles[2] = "评论(" + bookDetelInfo1.getDataList().getCommentNum() + ")";
        } else {
            tabTitles[2] = "评论(0)";

        }
        fragmentTabHost = (FragmentTabHost) findViewById(R.id.tablayout);

        // The host must be set up with the fragment manager and the container view before any tab
        // is added.
        fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.content);
        for (int i = 0; i < mHomeFragments.length; i++) {
            TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(tabTitles[i]).setIndicator(tabTitles[i]);
            fragmentTabHost.addTab(tabSpec, mHomeFragments[i], null);
        }
        // The tag is the title text, so selecting by tabTitles[0] opens the introduction tab;
        // updateTab then colours the titles to match.
        fragmentTabHost.setCurrentTabByTag(tabTitles[0]);
        updateTab(fragmentTabHost);
        fragmentTabHost.setOnTabChangedListener(new OnTabChangedListener());

    }

    /**
     * Binds views and click listeners, registers the edition receiver and reads the BookInfo extra
     * that onStart and later requests use for the product id and type.
     */
    private void init() {

        addCar = (Button) findViewById(R.id.add_car_id);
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
        txtNewPrice = (TextView) findViewById(R.id.price_new_id);
        addCar.setOnClickListener(this);
        imgSdian.setOnClickListener(this);
        buy.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        btnRead.setOnClickListener(this);
        CoreUtil.addAppActivity(this);
        // Registered here, once per creation, so that edition broadcasts from the popup are caught
        // for the whole life of the activity; onDestroy removes it.
        getState();
        Intent intent = getIntent();
        if (intent.getSerializableExtra("book") != null) {
            bookInfo = (BookInfo) intent.getSerializableExtra("book");
        }
    }

    @Override
    protected void onStart() {

        // Another screen can close this page by broadcasting "com.css.finish", for example after
        // an order has gone through.
        IntentFilter intentFilter = new IntentFilter("com.css.finish");
        fromOrderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                finish();

            }
        };
        registerReceiver(fromOrderReceiver, intentFilter);
        // Reuses the reader's shared application object when one exists, so that the book info set
        // below is what the reader sees.
        myFBReaderApp = (FBReaderApp) FBReaderApp.Instance();
        if (myFBReaderApp == null) {
            myFBReaderApp = new FBReaderApp(this, new BookCollectionShadow());
        }
        // The collection is bound here and unbound in onPause.
        getCollection().bindToService(this, null);
        // Scans the private epub folder, so the read button can open a book that is already
        // downloaded without fetching it again.
        AbstructProvider provider = new Videow(this);
        epubs = provider.getList();
        loadData();
        // bookInfo is handed to the reader app; onResume reads it back if the reader replaced it.
        myFBReaderApp.setBookInfo(bookInfo);
        super.onStart();
    }

    /**
     * Only valid after onStart has assigned myFBReaderApp; onPause relies on that order.
     */
    private BookCollectionShadow getCollection() {
        return (BookCollectionShadow) myFBReaderApp.Collection;
    }


    @Override
    protected int showContentView() {
        return R.layout.content_sliding_fragmenttabhost;
    }

    /**
     * Restyles every tab title to the same size and weight and highlights only the current tab.
     * For example, with tab 1 selected, title 1 gets colorPrimary and titles 0 and 2 get
     * gray_text.
     */
    private void updateTab(TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(14);
            tv.setTypeface(null, Typeface.NORMAL);
            if (tabHost.getCurrentTab() == i) {
                tv.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                tv.setTextColor(getResources().getColor(R.color.gray_text));
            }
        }
    }

    /**
     * Adds the product to the user's favourites. Only a respMsg of "SUCCESS" fills the star and
     * sets isClick; any other reply shows a failure toast and leaves the state as it was.
     */
    public void collectCarList(final String attr) {
        CoreActivity.AsyncTask asyncTask = new CoreActivity.AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "collect");
                SomeResult someResult = JSONParseUtil.parseObject(responseInfo, SomeResult.class);
                // If parseObject returns null, this dereference throws.
                if (someResult.getRespMsg().equals("SUCCESS")) {
                    imgStar.setImageResource(R.mipmap.ystar);
                    isClick = true;
                } else {
                    T.showShort(BookinfoActivity.this, "收藏失败");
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
     * Cancels the favourite for bookId. On "SUCCESS" the star is emptied and isClick is cleared;
     * other replies are ignored and show no message.
     */
    private void loadData1(String bookId) {

        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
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
        requestParams.put("id", bookId);
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        asyncTask.get("/mobile_data/cancel_favorite", requestParams);

    }

    /**
     * Listens for the edition the popup reports. State "1" means electronic and "2" means paper;
     * any other value shows both labels together. Each case writes extra "m" as the old price and
     * "s" as the new price, with a ¥ prefix.
     */
    public void getState() {

        receiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String state = intent.getStringExtra("state");
                String oldPrice = intent.getStringExtra("m");
                String newPrice = intent.getStringExtra("s");
                // state must be present in the broadcast; a missing extra makes this call throw.
                if (state.equals("1")) {
                    // Only the type "magazineDel" gets the magazine wording; every other type is
                    // labelled as a book.
                    if (bookInfo.getType().equals("magazineDel")) {
                        txtEbook.setText("电子杂志");
                        txtOldPrice.setText("¥" + oldPrice);
                        txtNewPrice.setText("¥" + newPrice);

                    } else {
                        txtEbook.setText("电子书");
                        txtOldPrice.setText("¥" + oldPrice);
                        txtNewPrice.setText("¥" + newPrice);
                    }
                } else if (state.equals("2")) {

                    if (bookInfo.getType().equals("magazineDel")) {
                        txtEbook.setText("纸质杂志");
                        txtOldPrice.setText("¥" + oldPrice);
                        txtNewPrice.setText("¥" + newPrice);
                    } else {
                        txtEbook.setText("纸质书");
                        txtOldPrice.setText("¥" + oldPrice);
                        txtNewPrice.setText("¥" + newPrice);
                    }

                } else {
                    if (bookInfo.getType().equals("magazineDel")) {
                        txtEbook.setText("电子杂志纸质杂志");
                        txtOldPrice.setText("¥" + oldPrice);
                        txtNewPrice.setText("¥" + newPrice);
                    } else {
                        txtEbook.setText("电子书纸质书");
                        txtOldPrice.setText("¥" + oldPrice);
                        txtNewPrice.setText("¥" + newPrice);
                    }


                }


            }
        };
        registerReceiver(receiver2, new IntentFilter("com.yy.cn.select.state"));
    }


    @Override
    public void onClick(View v) {
        // The add-to-cart, buy and dot buttons all open the same popup with the current edition
        // label and hasEpub. The popup then reports back through the state and cart broadcasts.
        switch (v.getId()) {
            case R.id.add_car_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    //跳转到登录
                    Intent intent = new Intent(BookinfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (bookDetelInfo != null) {
                        // The popup is shown only once the detail has loaded; before that, a tap
                        // does nothing.
                        selectPicPopupWindow = new SelectPicPopupWindow(bookDetelInfo, BookinfoActivity.this, this, txtEbook.getText().toString(), hasEpub);
                        selectPicPopupWindow.showAtLocation((View) BookinfoActivity.this.findViewById(R.id.btn_read_id), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }

                }
                break;

            case R.id.buy_button_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    //跳转到登录
                    Intent intent = new Intent(BookinfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {

                    if (bookDetelInfo != null) {
                        selectPicPopupWindow = new SelectPicPopupWindow(bookDetelInfo, BookinfoActivity.this, this, txtEbook.getText().toString(), hasEpub);
                        selectPicPopupWindow.showAtLocation((View) BookinfoActivity.this.findViewById(R.id.btn_read_id), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }

                }
                break;

            case R.id.share_id:
                //分享
                loadDataShare();
                break;

            case R.id.star_id:
                //收藏
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    //跳转到登录
                    Intent intent = new Intent(BookinfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // isClick decides the direction: true cancels the favourite through loadData1,
                    // and false adds it through collectCarList.
                    if (isClick) {
                        loadData1(bookInfo.getId());

                    } else {

                        collectCarList(bookInfo.getId());
                    }
                }

                break;

            // Unlike the cart and buy buttons, this path opens the popup without a login check.
            case R.id.dian_id:
                if (bookDetelInfo != null) {
                    selectPicPopupWindow = new SelectPicPopupWindow(bookDetelInfo, BookinfoActivity.this, this, txtEbook.getText().toString(), hasEpub);
                    selectPicPopupWindow.showAtLocation((View) BookinfoActivity.this.findViewById(R.id.btn_read_id), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }

                break;

            case R.id.btn_read_id:
                //阅读
                if (hasEpub != 1 && bookDetelInfo != null) {
                    if (epubs.size() > 0) {
                        for (int i = 0; i < epubs.size(); i++) {
                            L.e("epub" + epubs.get(i).getBookId() + "shujia" + bookDetelInfo.getDataList().getId());
                            if (epubs.get(i).getBookId().equals(bookDetelInfo.getDataList().getId())) {
                                CoreReadActivity.openBookActivity(BookinfoActivity.this, epubs.get(i).getPath(), null, bookInfo, isBuy);
                                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                                break;
                            } else {
                                if (i == epubs.size() - 1) {

                                    downloadAndRead();
                                }
                            }


                        }
                    } else {
                        // With no local epubs there is nothing to match, so the book is fetched
                        // directly.
                        downloadAndRead();
                    }
                }

                break;
        }
    }

    /**
     * Registers two receivers and then starts DownloadFileServicedetel with the detail's url
     * joined to its path and the product id. The receivers must exist before the service starts,
     * or an early progress or finish broadcast would be missed.
     */
    private void downloadAndRead() {
        // A download under way is not started again: its receivers open the reader once it ends.
        if (receiver != null) {
            return;
        }
        // Each "com.yy.cn.ii" broadcast calls showDiaolog1, which reuses a single dialog, so
        // repeated broadcasts do not stack dialogs.
        IntentFilter intentFilter = new IntentFilter("com.yy.cn.ii");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                showDiaolog1();
            }
        };
        registerReceiver(receiver, intentFilter);

        // A single receiver handles both success and failure, and both end the pending state the
        // same way.
        IntentFilter intentFilter1 = new IntentFilter("com.yy.cn.wcc");
        intentFilter1.addAction("com.yy.cn.wcc.fail");
        receiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                hideDialog1();
                unregisterReceiver(receiver);
                unregisterReceiver(receiver1);
                // Nulling the fields reopens the guard at the top of this method and stops
                // onDestroy from unregistering the same receivers a second time.
                receiver = receiver1 = null;
                if ("com.yy.cn.wcc.fail".equals(intent.getAction())) {
                    return; // failed: read can be tapped again
                }
                // For a bought title the store is told through "com.css.tobookstore" before the
                // reader opens. A failed download returned earlier and sends nothing.
                if (isBuy) {
                    Intent intent1 = new Intent();
                    intent1.setAction("com.css.tobookstore");
                    sendBroadcast(intent1);
                }
                String path = intent.getStringExtra("path");
                CoreReadActivity.openBookActivity(BookinfoActivity.this, path, null, bookInfo, isBuy);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);

            }
        };
        registerReceiver(receiver1, intentFilter1);

        Intent intent = new Intent(BookinfoActivity.this, DownloadFileServicedetel.class);
        Bundle bundle = new Bundle();
        // The download address is the plain concatenation of url and path, with no separator added
        // between them.
        bundle.putString("url", bookDetelInfo.getDataList().getUrl() + bookDetelInfo.getDataList().getPath());
        bundle.putString("id", bookDetelInfo.getDataList().getId());
        intent.putExtras(bundle);
        L.e(bookDetelInfo.getDataList().getUrl() + bookDetelInfo.getDataList().getPath() + "url?????????????");
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reader app may have replaced the book info while it was in front, so the newer
        // object is taken back before the cart receiver and the read report run.
        if (myFBReaderApp.getBookInfo() != null) {
            bookInfo = myFBReaderApp.getBookInfo();
        }
        broadAddCar();
        seeBook();

    }

    /**
     * Registered on every resume and unregistered on every pause, so cart broadcasts are handled
     * only while this page is in the foreground.
     */
    public void broadAddCar() {
        IntentFilter intentFilter = new IntentFilter("com.yy.cn.remove.add");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String num = intent.getStringExtra("num");
                type = intent.getStringExtra("type");
                loadCar(num, type);
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Requests the product detail and sends user_id only when a member is logged in. A null parse
     * returns before any prices are read. Only the types "magazineDel" and "bookDel" set the
     * title, the isBook value and the edition label; other types leave them unchanged.
     */
    private void loadData() {
        CoreActivity.AsyncTask asyncTask = new CoreActivity.AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {

                bookDetelInfo = JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);
                L.e(responseInfo + "bookinfo");
                if (bookDetelInfo != null) {
                    if (bookInfo.getType().equals("magazineDel")) {
                        setTittleText("杂志详情");
                        bookDetelInfo.setIsBook("magazine");
                        txtEbook.setText("电子杂志");
                    } else if (bookInfo.getType().equals("bookDel")) {
                        setTittleText("图书详情");
                        bookDetelInfo.setIsBook("book");
                        txtEbook.setText("电子书");
                    }
                    // Only the exact string "true" marks the title as bought; any other value,
                    // including a different case, leaves isBuy false.
                    if (bookDetelInfo.getDataList().getIsBuy().equals("true")) {
                        isBuy = true;
                    } else {
                        isBuy = false;
                    }

                    // Cached under "mm" so that the next onCreate can show a comment count before
                    // its own request returns.
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");
                    loadImage(imgBook, bookDetelInfo.getDataList().getImage());
                    txtBookName.setText(bookDetelInfo.getDataList().getName());
                    txtAuthor.setText(bookDetelInfo.getDataList().getAuthor());
                    txtType.setText(bookDetelInfo.getDataList().getCategoryStrs());
                    txtPrint.setText(bookDetelInfo.getDataList().getPress());
                    // With no publish time the label shows only the suffix.
                    if (TextUtil.isEmpty(bookDetelInfo.getDataList().getPublishtime())) {
                        txtPrintTime.setText("出版");
                    } else {
                        txtPrintTime.setText(bookDetelInfo.getDataList().getPublishtime() + "出版");
                    }

                    if (bookDetelInfo.getDataList().isFavorite()) {
                        imgStar.setImageResource(R.mipmap.ystar);
                        isClick = true;
                    } else {
                        imgStar.setImageResource(R.mipmap.star);
                        isClick = false;
                    }
                } else {
                    return;
                }

                // The price loop runs in list order. An epub entry with a price sets hasEpub to 0,
                // shows its prices and breaks. An epub entry without a price sets hasEpub to 1 and
                // switches the labels to paper. Each paper entry with a price overwrites the shown
                // prices. For example, [paper 30/25, epub 10/8] shows ¥30/¥25 and then ¥10/¥8
                // before stopping, while [epub 10/8, paper 30/25] stops at once on ¥10/¥8.
                pricesBeanList = new ArrayList<>();
                pricesBeanList = bookDetelInfo.getDataList().getPrices();
                for (int i = 0; i < pricesBeanList.size(); i++) {

                    if (pricesBeanList.get(i).getCode().equals("epub")) {
                        if (!TextUtil.isEmpty(pricesBeanList.get(i).getPrice())) {
                            hasEpub = 0;
                            // getMobile fills the old price field and getPrice fills the new price
                            // field, in both the epub and the paper branch.
                            txtOldPrice.setText("¥" + pricesBeanList.get(i).getMobile());
                            txtNewPrice.setText("¥" + pricesBeanList.get(i).getPrice());
                            break;
                        } else {

                            // With no epub price, reading is hidden and the click guard blocks it.
                            // The edition label also changes, and the popup receives that label.
                            hasEpub = 1;
                            btnRead.setVisibility(View.INVISIBLE);

                            if (bookInfo.getType().equals("magazineDel")) {
                                setTittleText("杂志详情");
                                bookDetelInfo.setIsBook("magazine");
                                txtEbook.setText("纸质杂志");
                            } else if (bookInfo.getType().equals("bookDel")) {
                                setTittleText("图书详情");
                                bookDetelInfo.setIsBook("book");
                                txtEbook.setText("纸质书");
                            }

                        }
                    } else if (pricesBeanList.get(i).getCode().equals("paper")) {
                        // A paper entry with an empty price changes nothing, so any prices already
                        // shown stay on screen.
                        if (!TextUtil.isEmpty(pricesBeanList.get(i).getPrice())) {


                            txtOldPrice.setText("¥" + pricesBeanList.get(i).getMobile());
                            txtNewPrice.setText("¥" + pricesBeanList.get(i).getPrice());

                        }
                    }
                }

            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        // Without a login the request carries only the product id.
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        }


        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }

    /**
     * Fetches share data with the type fixed to "book". On "SUCCESS" the url is replaced with a
     * relative detail path for this product id before the share sheet opens; otherwise a toast
     * says sharing is not possible.
     */
    private void loadDataShare() {
        CoreActivity.AsyncTask asyncTask = new CoreActivity.AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "\\\\\\\\");
                ShareData shareData = JSONParseUtil.parseObject(responseInfo, ShareData.class);
                if (shareData.getRespMsg().equals("SUCCESS")) {
                    shareData.getDataList().setUrl("book_mobile/goBookDetail.do?id=" +
                            bookInfo.getId() + "&mobile_type=wap");
                    showShare(BookinfoActivity.this, shareData);
                } else {
                    showToast("不能分享");
                }

            }


            @Override
            public void exception() {
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        requestParams.put("type", "book");
        asyncTask.get("/mobile_data/news_share", requestParams);

    }

    /**
     * Inserts num copies of the current product with the given type into the cart. Only a respCode
     * of "ERROR" counts as a failure; any other code shows the success toast.
     */
    public void loadCar(String num, String type) {
        CoreActivity.AsyncTask asyncTask = new CoreActivity.AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "add car");
                result cartResult = JSONParseUtil.parseObject(responseInfo, result.class);
                if (cartResult.getRespCode().equals("ERROR")) {
                    T.showShort(BookinfoActivity.this, "加入购物车失败");
                } else {
                    T.showShort(BookinfoActivity.this, "加入购物车成功");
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
     * Sends the read_book request with the member id on every resume. The reply is only logged.
     */
    public void seeBook() {
        CoreActivity.AsyncTask asyncTask = new CoreActivity.AsyncTask() {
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

    @Override
    protected void onPause() {
        // Unbinds the collection that onStart bound; the next onStart binds it again.
        getCollection().unbind();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onPause();
    }


    /**
     * Keeps the selected tab and the title colours in step after each change.
     */
    class OnTabChangedListener implements TabHost.OnTabChangeListener {
        @Override
        public void onTabChanged(String tabId) {
            fragmentTabHost.setCurrentTabByTag(tabId);
            updateTab(fragmentTabHost);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if it is still set. The download receivers are
        // usually already nulled after completion.
        if (receiver != null)
            unregisterReceiver(receiver);
        if (receiver1 != null)
            unregisterReceiver(receiver1);

        if (fromOrderReceiver != null)
            unregisterReceiver(fromOrderReceiver);
        if (receiver2 != null)
            unregisterReceiver(receiver2);

        if (fromBuyReceive != null)
            unregisterReceiver(fromBuyReceive);
    }

    /**
     * Creates the dialog on first use and keeps it afterwards. A touch outside does not close it;
     * only hideDialog1 does.
     */
    public void showDiaolog1() {
        if (dialog == null) {
            dialog = new ProgressDialog(BookinfoActivity.this);
            dialog.setMessage("图书开始下载.........");
            dialog.setCanceledOnTouchOutside(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * Dismisses the kept dialog; calling this when the dialog is not shown is harmless.
     */
    public void hideDialog1() {
        if (dialog != null)
            dialog.dismiss();
    }


    /**
     * Lists the downloaded epubs from the app's private "epub" folder. The Context passed in is
     * stored, but the paths are built from the activity's application context.
     */
    public class Videow implements AbstructProvider {

        private Context context;


        public Videow(Context context) {
            this.context = context;

        }


        @Override
        public List<Epub> getList() {

            List<Epub> list = new ArrayList<>();
            // Checks the folder with the trailing slash before it is listed without one.
            FileUtil.checkDir(BookinfoActivity.this.getApplicationContext().getFilesDir().getAbsolutePath() + "/epub/");
            L.e("file path???????" + BookinfoActivity.this.getApplicationContext().getFilesDir().getAbsolutePath() + "/epub/");
            final String epubPath = BookinfoActivity.this.getApplicationContext().getFilesDir().getAbsolutePath() + "/epub";


            // listFiles returns null if the folder cannot be read; the length check below assumes
            // an array.
            File[] files = new File(epubPath).listFiles();
            if (files.length > 0) {
                for (int j = 0; j < files.length; j++) {
                    File file1 = files[j];

                    String path = file1.getName();

                    if (path.endsWith(".epub")) {
                        Epub data = new Epub();
                        data.setPath(file1.getPath());
                        // idz is the file's index among all entries in the folder, including
                        // non-epub files, so the values can have gaps.
                        data.setIdz(j);
                        // The book id is the file name before the first ".epub". For example,
                        // "1024.epub" gives "1024", which the read button compares with the detail
                        // id.
                        path = path.substring(0, path.indexOf(".epub"));
                        data.setBookId(path);
                        Log.e("--main--", "file1.getPath()" + file1.getPath() + path + "siz2" + files.length);

                        list.add(data);
                    }
                }

            }

            return list;
        }
    }


}
