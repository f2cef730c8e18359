/*
 * Shows a store item's detail page (cover, author, publisher, prices, favourite star) above a
 * three-tab pager, and lets the user add it to the cart, buy it, favourite it, share it or read
 * its epub. In onStart the details come either from a "bookdel" intent extra, used directly, or
 * from the server through loadData; both paths end in initsth, which fills the views and caches
 * the result under key "mm". Broadcast receivers connect the page to other screens: the popup's
 * edition choice, cart insertion, closing the page, and download progress from
 * DownloadFileServicedetel. bookInfo must be set by initViews or onStart before any request,
 * because every call reads its id.
 */
package com.obreto.read.readbook.activity.Store;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.obreto.read.readbook.bean.SomeResult;
import com.obreto.read.readbook.bean.result;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.fragment.Store.BookJsFragmentActivity;
import com.obreto.read.readbook.fragment.Store.BookMlFragmentActivity;
import com.obreto.read.readbook.fragment.Store.BookPlFragmentActivity;
import com.obreto.read.readbook.utils.AbstructProvider;
import com.obreto.read.readbook.wedgets.SelectPicPopupWindow;
import com.obreto.read.readbook.wedgets.SimpleViewPagerIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class BookinfoActivity1 extends CoreActivity  implements View.OnClickListener {
	
	private TextView txtChooce, txtBookName, txtAuthor, txtEbook, txtType, txtPrint, txtPrintTime, txtOldPrice, txtNewPrice;
	private ImageView imgShare ,imgStar,imgBook,imgSdian;
	private Button addCar, buy,btnRead;
	private ProgressDialog dialog;
	private SelectPicPopupWindow selectPicPopupWindow;
	private List<BookDetelInfo.DataListBean.PricesBean> pricesBeanList;
	/**
	 * fromOrderReceiver and receiver2 live until onDestroy; receiver and receiver1 exist only
	 * while a download is running.
	 */
	private BroadcastReceiver fromOrderReceiver,receiver,receiver1,receiver2;
	private BroadcastReceiver broadcastReceiver;
	private BookInfo bookInfo;
	private FBReaderApp myFBReaderApp;
	private BookDetelInfo bookDetelInfo;
	private boolean isbookdel = false;
	//fragment   viewpager
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private SimpleViewPagerIndicator mIndicator;
	/**
	 * The third title starts empty; initDefault fills in the comment count before initData passes
	 * the array to the indicator.
	 */
	private String[] mTitles = new String[]{
			"内容简介",
			"目录",
			""
	};
	private String type;
	/**
	 * Sized from mTitles so that the pager's page count and the fragment slots always agree.
	 */
	private Fragment[] mFragments = new Fragment[mTitles.length];
	private List<Epub> epubs;
	/**
	 * 0 while the epub price entry has a value, 1 when that entry has no mobile or price value; at
	 * 1 the read button is hidden and ignored, and the value is passed to the edition popup.
	 */
	private int hasEpub=0;
	/**
	 * True while the item is favourited; the star click uses it to choose between cancelling and
	 * adding the favourite.
	 */
	private boolean isClick=false;
	/**
	 * Set from the server's "isBuy" string; it is passed to the reader and decides whether a
	 * finished download also broadcasts "com.css.tobookstore".
	 */
	private boolean isBuy=false;
	@Override
	protected int showContentView() {
		return R.layout.activity_book_info;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a member id the cart icon opens login instead of the cart.
		showRightImage(R.mipmap.car, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
					Intent intent = new Intent(BookinfoActivity1.this, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(BookinfoActivity1.this,CarActivity.class);
					startActivity(intent);
				}
			}
		});
		// initDefault must run before initData, because the comment title has to be in mTitles
		// before the indicator reads them.
		initDefault();
		initViews();
		initData();
		initEvents();
	}

	/**
	 * The comment count comes from the detail most recently cached by initsth under "mm", which
	 * may belong to an earlier item; with no cache the tab reads zero.
	 */
	private void initDefault(){
		ShareSDK.initSDK(this);
		final BookDetelInfo  bookDetelInfo= (BookDetelInfo) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mm");
		if(bookDetelInfo!=null){
			mTitles[2] = "评论("+bookDetelInfo.getDataList().getCommentNum()+")";
		}else{
			mTitles[2] = "评论(0)";
		}

	}
	
	private void initViews() {
		mIndicator = (SimpleViewPagerIndicator)findViewById(R.id.indicator);
		mViewPager = (ViewPager)findViewById(R.id.viewPager);
		addCar = (Button) findViewById(R.id.add_car_id);
		buy = (Button) findViewById(R.id.buy_button_id);
		btnRead = (Button) findViewById(R.id.btn_read_id);
		imgShare = (ImageView) findViewById(R.id.share_id);
		imgStar= (ImageView) findViewById(R.id.star_id);
		imgStar.setOnClickListener(this);
		imgBook= (ImageView) findViewById(R.id.img_book);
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
		// receiver2 is registered once per creation, and onDestroy is the only place it is
		// unregistered.
		getState();
		// loadData reads the id from this bookInfo, so the "book" extra is needed whenever
		// "bookdel" is absent.
		if(getIntent().getSerializableExtra("book")!=null){
			bookInfo = (BookInfo) getIntent().getSerializableExtra("book");
		}

	}
	
	private void initData() {
		mIndicator.setTitles(mTitles);
		mFragments[0] = BookJsFragmentActivity.newInstance();
		mFragments[1] = BookMlFragmentActivity.newInstance();
		mFragments[2] = BookPlFragmentActivity.newInstance();
		
		// All three fragments are created up front, and getItem returns the same instances each
		// time.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{
			
			@Override
			public int getCount()
			{
				return mTitles.length;
			}

			@Override
			public Fragment getItem(int position)
			{
				return mFragments[position];
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		mIndicator.setmViewPager(mViewPager);
	}
	
	private void initEvents() {
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int arg0)
			{

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				// Passes the page index and scroll fraction so the indicator slides together with
				// the swipe.
				mIndicator.scroll(arg0, arg1);
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}

	@Override
	protected void onStart() {
		// Any screen that broadcasts "com.css.finish" closes this page.
		IntentFilter filter1 = new IntentFilter("com.css.finish");
		fromOrderReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				BookinfoActivity1.this.finish();
			}
		};
		registerReceiver(fromOrderReceiver, filter1);

		// Reuses the reader's singleton app if it exists, otherwise creates one; getCollection
		// casts its Collection, so a BookCollectionShadow must be in place.
		myFBReaderApp = (FBReaderApp) FBReaderApp.Instance();
		if (myFBReaderApp == null) {
			myFBReaderApp = new FBReaderApp(this, new BookCollectionShadow());
		}
		getCollection().bindToService(this, null);


		// The local epub directory is scanned again on every start, so books downloaded meanwhile
		// are found by the read button.
		AbstructProvider provider = new Videow(this);
		epubs = provider.getList();
		// With a "bookdel" extra the page is built from that object without any request; jifen and
		// nodeId are set to empty strings, and the type decides the labels in initsth.
		if (getIntent().getSerializableExtra("bookdel")!=null) {
			BookDetelInfo book = bookDetelInfo = (BookDetelInfo) getIntent().getSerializableExtra("bookdel");
			bookInfo = new BookInfo();
			bookInfo.setJifen("");
			bookInfo.setNodeId("");
			bookInfo.setType(book.getDataList().getType());
			bookInfo.setUrl(book.getDataList().getUrl());
			bookInfo.setName(book.getDataList().getName());
			bookInfo.setId(book.getDataList().getId());
			initsth(book);
		}else{
			loadData();
		}
		// Hands the item to the reader app; onResume takes it back if the app still holds one.
		myFBReaderApp.setBookInfo(bookInfo);
		super.onStart();
	}
	private BookCollectionShadow getCollection() {
		return (BookCollectionShadow) myFBReaderApp.Collection;
	}
	/**
	 * Adds the item to favourites; only a "SUCCESS" respMsg fills the star and sets isClick, any
	 * other message shows a failure toast, and network exceptions are ignored.
	 */
	public void collectCarList(String id) {
		AsyncTask task = new AsyncTask() {

			@Override
			public void loadSuccess(String responseInfo) {
				L.e(responseInfo+"collect");
				SomeResult someResult= JSONParseUtil.parseObject(responseInfo, SomeResult.class);
				if(someResult.getRespMsg().equals("SUCCESS")){
					imgStar.setImageResource(R.mipmap.ystar);
					isClick=true;
				}else {
					T.showShort(BookinfoActivity1.this, "收藏失败");
				}

			}

			@Override
			public void exception() {

			}
		};
		RequestParams params = new RequestParams();
		params.put("user_id", Constants.MEMBER_ID_VALUE);
		params.put("ids", id);
		task.get("/mobile_data/cart_bookmark", params);
		L.e("/mobile_data/cart_bookmark"+"collectCarList");
	}
	/**
	 * Requests the item's detail by id; user_id is added only when logged in, and the response
	 * goes straight to initsth.
	 */
	private void loadData(){
		AsyncTask task = new AsyncTask() {

			@Override
			public void loadSuccess(String responseInfo) {
				bookDetelInfo = JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);
				L.e("bookinfo "+responseInfo);
				initsth(bookDetelInfo);
			}

			@Override
			public void exception() {
			}
		};
		RequestParams params = new RequestParams();
		params.put("id", bookInfo.getId());
		if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
			params.put("user_id", Constants.MEMBER_ID_VALUE);
		}
		task.get("/mobile_data/store_product_detail", params);

	}
	/**
	 * Fills the page from the detail, or does nothing when it is null; the type "magazineDel" or
	 * "bookDel" picks the title and edition label, and any other type leaves them as they were.
	 */
	private void initsth( BookDetelInfo bookDetelInfo ){
		if(bookDetelInfo!=null){
			if(bookInfo.getType().equals("magazineDel")){
				setTittleText("杂志详情");
				bookDetelInfo.setIsBook("magazine");
				txtEbook.setText("电子杂志");
			}else if(bookInfo.getType().equals("bookDel")) {
				setTittleText("图书详情");
				bookDetelInfo.setIsBook("book");
				txtEbook.setText("电子书");
			}

			if(bookDetelInfo.getDataList().getIsBuy().equals("true")){
				isBuy=true;
			}else {
				isBuy=false;
			}
			// This cache is what initDefault reads for the comment tab the next time the page is
			// created.
			FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");
			loadImage(imgBook, bookDetelInfo.getDataList().getImage());
			txtBookName.setText(bookDetelInfo.getDataList().getName());
			txtAuthor.setText(bookDetelInfo.getDataList().getAuthor());
			txtType.setText(bookDetelInfo.getDataList().getCategoryStrs());
			txtPrint.setText(bookDetelInfo.getDataList().getPress());
			if(TextUtil.isEmpty(bookDetelInfo.getDataList().getPublishtime())){
				txtPrintTime.setText("出版");
			}else{
				txtPrintTime.setText(bookDetelInfo.getDataList().getPublishtime()+"出版");
			}

			if(bookDetelInfo.getDataList().isFavorite()){
				imgStar.setImageResource(R.mipmap.ystar);
				isClick=true;
			}else {
				imgStar.setImageResource(R.mipmap.star);
				isClick=false;
			}
		}else{
			return;
		}
		pricesBeanList= new ArrayList<BookDetelInfo.DataListBean.PricesBean>();
		pricesBeanList=bookDetelInfo.getDataList().getPrices();
		// Prices are taken from the first epub entry that has a mobile or price value, and the
		// method returns at that point. A paper entry only sets the texts when it is reached, so
		// it overrides an earlier epub entry that had no values. For example, [epub("", ""),
		// paper("30", "25")] gives hasEpub 1, a hidden read button, the "纸质书" label, and ¥30 /
		// ¥25.
		for(int i=0;i<pricesBeanList.size();i++){
			if(pricesBeanList.get(i).getCode().equals("epub")){
				if(!TextUtil.isEmpty(pricesBeanList.get(i).getMobile())||!TextUtil.isEmpty(pricesBeanList.get(i).getPrice())){
					hasEpub=0;
					txtOldPrice.setText("¥"+pricesBeanList.get(i).getMobile());
					txtNewPrice.setText("¥"+pricesBeanList.get(i).getPrice());
					return;
				}else{
					hasEpub=1;
					btnRead.setVisibility(View.INVISIBLE);
					if(bookInfo.getType().equals("magazineDel")){
						setTittleText("杂志详情");
						bookDetelInfo.setIsBook("magazine");
						txtEbook.setText("纸质杂志");
					}else if(bookInfo.getType().equals("bookDel")) {
						setTittleText("图书详情");
						bookDetelInfo.setIsBook("book");
						txtEbook.setText("纸质书");
					}

				}
			}else if(pricesBeanList.get(i).getCode().equals("paper")){
				if(!TextUtil.isEmpty(pricesBeanList.get(i).getMobile())||!TextUtil.isEmpty(pricesBeanList.get(i).getPrice())) {
					txtOldPrice.setText("¥"+pricesBeanList.get(i).getMobile());
					txtNewPrice.setText("¥"+pricesBeanList.get(i).getPrice());
				}

			}
		}

	}
	/**
	 * Cancels the favourite; on "SUCCESS" the star is emptied and isClick cleared, and any other
	 * reply leaves the star unchanged without a message.
	 */
	private void loadData1(String id){
		AsyncTask task = new AsyncTask(false) {

			@Override
			public void loadSuccess(String responseInfo) {
				SomeResult someResult=JSONParseUtil.parseObject(responseInfo, SomeResult.class);
				if(someResult.getRespMsg().equals("SUCCESS")){
					imgStar.setImageResource(R.mipmap.star);
					isClick=false;
				}
			}

			@Override
			public void exception() {

			}
		};
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("user_id", Constants.MEMBER_ID_VALUE);
		task.get("/mobile_data/cancel_favorite", params);
	}
	private void downloadAndRead(){
		// A download under way is not started again: its receivers open the reader once it ends.
		if (receiver != null) {
			return;
		}
		// "com.yy.cn.ii" only shows the progress dialog; showDiaolog1 ignores repeats while the
		// dialog is showing.
		IntentFilter m1 = new IntentFilter("com.yy.cn.ii");
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				showDiaolog1();
			}
		};
		registerReceiver(receiver, m1);

		// Success and failure reach the same receiver, which always removes both receivers first
		// so that a later tap can start a new download.
		IntentFilter m2 = new IntentFilter("com.yy.cn.wcc");
		m2.addAction("com.yy.cn.wcc.fail");
		receiver1 = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				hideDialog1();
				unregisterReceiver(receiver);
				unregisterReceiver(receiver1);
				receiver = receiver1 = null;
				if ("com.yy.cn.wcc.fail".equals(intent.getAction())) {
					return; // failed: read can be tapped again
				}
				if(isBuy){
					Intent intent1 = new Intent();
					intent1.setAction("com.css.tobookstore");
					sendBroadcast(intent1);
				}

				addReadNum();
				// The reader opens the file path reported by the service, not a path built here.
				String path = intent.getStringExtra("path");
				CoreReadActivity.openBookActivity(BookinfoActivity1.this, path, null, bookInfo, isBuy);
				overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
			}
		};
		registerReceiver(receiver1, m2);

		// The receivers are registered before the service starts, so its first broadcast cannot be
		// missed; the service gets the full url as base url plus path, together with the item id.
		Intent intent2 = new Intent(BookinfoActivity1.this,
				DownloadFileServicedetel.class);
		Bundle bundle = new Bundle();
		bundle.putString(
				"url",
				bookDetelInfo.getDataList().getUrl()
						+ bookDetelInfo.getDataList().getPath());
		bundle.putString("id",
				bookDetelInfo.getDataList().getId());

		intent2.putExtras(bundle);
		L.e(bookDetelInfo.getDataList().getUrl()
				+ bookDetelInfo.getDataList().getPath()+"url?????????????");

		BookinfoActivity1.this.startService(intent2);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Picks up any item the reader app set while it was in front, so later requests use that
		// id.
		if(myFBReaderApp.getBookInfo()!=null){
			bookInfo = myFBReaderApp.getBookInfo();
		}
		// Registered on every resume and unregistered in onPause, so at most one cart receiver is
		// active at a time.
		broadAddCar();
		seeBook();
	}

	/**
	 * Receives the quantity and product type from "com.yy.cn.remove.add", keeps the type in the
	 * field and posts the cart insert.
	 */
	public void broadAddCar() {
		IntentFilter m = new IntentFilter("com.yy.cn.remove.add");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String num = intent.getStringExtra("num");
				type = intent.getStringExtra("type");
				loadCar(num,type);
			}
		};
		registerReceiver(broadcastReceiver, m);
	}
	/**
	 * Relabels the edition and prices from the popup's choice: state "1" is electronic, "2" is
	 * paper, and any other value shows both labels joined. m goes to the old price and s to the
	 * new one.
	 */
	public void getState() {
		receiver2 = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String state = intent.getStringExtra("state");
				String m = intent.getStringExtra("m");
				String s = intent.getStringExtra("s");
				if(state.equals("1")){
					if (bookInfo.getType().equals("magazineDel")) {
						txtEbook.setText("电子杂志");
						txtOldPrice.setText("¥"+m);
						txtNewPrice.setText("¥"+s);
					}else {
						txtEbook.setText("电子书");
						txtOldPrice.setText("¥"+m);
						txtNewPrice.setText("¥"+s);
					}
				}else if(state.equals("2")){
					if (bookInfo.getType().equals("magazineDel")) {
						txtEbook.setText("纸质杂志");
						txtOldPrice.setText("¥"+m);
						txtNewPrice.setText("¥"+s);
					}else {
						txtEbook.setText("纸质书");
						txtOldPrice.setText("¥"+m);
						txtNewPrice.setText("¥"+s);
					}

				}else{
					if (bookInfo.getType().equals("magazineDel")) {
						txtEbook.setText("电子杂志"+"纸质杂志");
						txtOldPrice.setText("¥"+m);
						txtNewPrice.setText("¥"+s);
					}else {
						txtEbook.setText("电子书"+"纸质书");
						txtOldPrice.setText("¥"+m);
						txtNewPrice.setText("¥"+s);
					}

				}

			}
		};
		IntentFilter m2 = new IntentFilter("com.yy.cn.select.state");
		registerReceiver(receiver2, m2);
	}
	@Override
	public void onClick(View v) {
		// Cart and buy behave the same: they require login, then open the edition popup with the
		// loaded detail, the current edition label and hasEpub. The dot icon opens the same popup
		// without the login check. Nothing opens until the detail has loaded.
		switch (v.getId()) {
			case R.id.add_car_id:
				if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
					Intent intent = new Intent(BookinfoActivity1.this, LoginActivity.class);
					startActivity(intent);
				} else {
					if (bookDetelInfo != null) {
						selectPicPopupWindow = new SelectPicPopupWindow(bookDetelInfo, BookinfoActivity1.this, BookinfoActivity1.this, txtEbook.getText().toString(), hasEpub);
						selectPicPopupWindow.showAtLocation((View) findViewById(R.id.btn_read_id), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
				break;
			case R.id.buy_button_id:
				if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
					Intent intent = new Intent(BookinfoActivity1.this, LoginActivity.class);
					startActivity(intent);
				} else {
					if (bookDetelInfo != null) {
						selectPicPopupWindow = new SelectPicPopupWindow(bookDetelInfo, BookinfoActivity1.this, BookinfoActivity1.this, txtEbook.getText().toString(), hasEpub);
						selectPicPopupWindow.showAtLocation((View) findViewById(R.id.btn_read_id), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
				break;
			case R.id.dian_id:
				if (bookDetelInfo != null) {
					selectPicPopupWindow = new SelectPicPopupWindow(bookDetelInfo, BookinfoActivity1.this, BookinfoActivity1.this, txtEbook.getText().toString(), hasEpub);
					selectPicPopupWindow.showAtLocation((View) findViewById(R.id.btn_read_id), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			case R.id.btn_read_id:
				// Searches the local epubs for a book id equal to the detail id and opens the
				// first match; if there is no match or no local files, it downloads. For example,
				// ids ["12","34"] and detail "34": index 0 does not match and is not last, index 1
				// matches and opens.
				if(hasEpub!=1 && bookDetelInfo!=null){
					if(epubs.size()>0){
						for(int i=0;i<epubs.size();i++){
							L.e("epub"+epubs.get(i).getBookId()+"shujia"+bookDetelInfo.getDataList().getId());
							if(epubs.get(i).getBookId().equals(bookDetelInfo.getDataList().getId())){
								addReadNum();
								CoreReadActivity.openBookActivity(BookinfoActivity1.this, epubs.get(i).getPath(), null, bookInfo, isBuy);
								overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
								break;
							}else{
								if(i==epubs.size()-1){
									downloadAndRead();
								}
							}
						}
					}else{
						downloadAndRead();
					}
				}

				break;
			case R.id.share_id:
				loadDataShare();
				break;
			case R.id.star_id:
				if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
					Intent intent = new Intent(BookinfoActivity1.this, LoginActivity.class);
					startActivity(intent);
				} else {
					if (isClick) {
						// isClick chooses the action, so one tap either cancels or adds the
						// favourite; the star changes only after the server answers.
						loadData1(bookInfo.getId());
					} else {
						collectCarList(bookInfo.getId());
					}
				}
				break;
		}
	}
	/**
	 * Increases the server's read count for the item; both outcomes are only logged.
	 */
	private void addReadNum(){
		AsyncTask task = new AsyncTask() {

			@Override
			public void loadSuccess(String responseInfo) {
				L.e("阅读数增加========"+"成功");
			}

			@Override
			public void exception() {
				L.e("========异常");
			}
		};
		RequestParams params = new RequestParams();
		params.put("product_id", bookInfo.getId());
		task.get("/mobile_data/add_read_number", params);
	}

	/**
	 * If the share request succeeds, its url is replaced with a relative detail path carrying the
	 * item id and mobile_type=wap before the share sheet opens; otherwise a "cannot share" toast
	 * appears.
	 */
	private void loadDataShare(){
		AsyncTask task = new AsyncTask() {

			@Override
			public void loadSuccess(String responseInfo) {
				L.e(responseInfo+"\\\\\\\\");
				ShareData shareData = JSONParseUtil.parseObject(responseInfo, ShareData.class);
				if(shareData.getRespMsg().equals("SUCCESS")){
					shareData.getDataList().setUrl("book_mobile/goBookDetail.do?id="+bookInfo.getId()+"&mobile_type=wap");
					showShare(BookinfoActivity1.this,shareData);
				}else{
					showToast("不能分享");
				}

			}

			@Override
			public void exception() {

			}
		};
		RequestParams params = new RequestParams();
		params.put("id", bookInfo.getId());
		params.put("type", "book");
		task.get("/mobile_data/news_share", params);
	}
	//购物车
	public void loadCar(String num,String type) {
		// Posts quantity and type for the current item; a respCode of "ERROR" shows the failure
		// toast and any other code shows success.
		AsyncTask task = new AsyncTask() {

			@Override
			public void loadSuccess(String responseInfo) {
				L.e(responseInfo+"add car");
				result cartResult = JSONParseUtil.parseObject(responseInfo, result.class);
                if(cartResult.getRespCode().equals("ERROR")){
                	T.showShort(BookinfoActivity1.this, "加入购物车失败");
                }else{
					T.showShort(BookinfoActivity1.this, "加入购物车成功");
                }
				
			}

			@Override
			public void exception() {

			}
		};
		RequestParams params = new RequestParams();
		params.put("user_id", Constants.MEMBER_ID_VALUE);
		params.put("product_id", bookInfo.getId());
		params.put("product_type", type);
		params.put("product_num", num);

		task.get("/mobile_data/cart_insert", params);
	}
	/**
	 * Sends the member id to read_book on each resume, even when it is empty; the response is only
	 * logged.
	 */
	public void seeBook() {
		AsyncTask task = new AsyncTask() {

			@Override
			public void loadSuccess(String responseInfo) {
				L.e(responseInfo+"add car");
			}

			@Override
			public void exception() {

			}
		};
		RequestParams params = new RequestParams();
		params.put("user_id", Constants.MEMBER_ID_VALUE);
		task.get("/mobile_data/read_book", params);
	}
	@Override
	protected void onPause() {
		// Unbinds the collection bound in onStart and removes the cart receiver registered in
		// onResume.
		getCollection().unbind();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The download receivers are still set only if the page is destroyed during a download;
		// the cart receiver was already removed in onPause.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (receiver1 != null) {
			unregisterReceiver(receiver1);
		}
		if (fromOrderReceiver != null) {
			unregisterReceiver(fromOrderReceiver);
		}
		if (receiver2 != null) {
			unregisterReceiver(receiver2);
		}
	}

	/**
	 * The dialog is created once and reused; touching outside does not close it, and show is
	 * skipped while it is already visible.
	 */
	public void showDiaolog1() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("图书开始下载.........");
			dialog.setCanceledOnTouchOutside(false);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void hideDialog1() {
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Lists the app's files/epub directory after FileUtil.checkDir on it. Each ".epub" file
	 * becomes an Epub whose book id is the name before ".epub", so "1234.epub" gives "1234", the
	 * value the read button compares with the detail id. idz is the file's index in the raw
	 * listing, which includes non-epub files.
	 */
	public class Videow implements AbstructProvider {
		private Context context;

		Videow(Context context) {
			this.context = context;
		}

		@Override
		public List<Epub> getList() {
			List<Epub> art = new ArrayList<Epub>();
			FileUtil.checkDir(getApplicationContext().getFilesDir().getAbsolutePath()+"/epub/");
			L.e("file path???????"+getApplicationContext().getFilesDir().getAbsolutePath()+"/epub/");
			String path = getApplicationContext().getFilesDir().getAbsolutePath() + "/epub";
			File f = new File(path);
			File[] file = f.listFiles();
			if (file.length > 0) {
				for (int i = 0; i < file.length; i++) {

					File file1 = file[i];
					String names = file1.getName();
					if (names.endsWith(".epub")) {
						Epub epub = new Epub();
						epub.setPath(file1.getPath());
						epub.setIdz(i);
						String nm = names.substring(0, names.indexOf(".epub"));
						epub.setBookId(nm);
						Log.e("--main--", "file1.getPath()" + file1.getPath() + nm + "siz2" + file.length);
						art.add(epub);
					}
				}
			}
			return art;
		}
	}


}
