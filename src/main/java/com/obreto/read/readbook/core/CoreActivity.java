/*
 * Base screen that subclasses extend by returning a layout id from showContentView. onCreate
 * inflates that layout, finds a shared set of title-bar views by id, makes the left image hide the
 * keyboard and close the screen, and issues a runtime permission request. The protected
 * show/hide/set helpers change visibility, text, focus and click listeners on those views, so the
 * layout must contain every id they touch. Static helpers open a share panel and manage one shared
 * progress dialog. The inner AsyncTask sends GET or POST requests, keeps only 200 and 201 replies,
 * caches JSON bodies under the request path and reports through loadSuccess or exception.
 */
package com.obreto.read.readbook.core;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.L;
import com.syletro.core.utils.NetWorkUtil;
import com.syletro.core.utils.http.WxhlHttpClient;
import com.syletro.core.utils.imageloder.CustomImageLoader;
import com.syletro.core.widget.TipInfoLayout;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.api.RequestAPI;
import com.obreto.read.readbook.bean.ShareData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import org.apache.http.Header;
import org.geometerplus.android.fbreader.FBReaderApplication;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CoreActivity extends BasePermissionActivity {
	/**
	 * Title-bar views found in onCreate; findViewById returns null for an id absent from the
	 * subclass layout, and a helper that touches such a view then throws NullPointerException.
	 */
	private ImageView imageview, leftss, rightimg;
	private TextView textview, textView1, textView2, textView3;
	private EditText zxEdt, zxEdt1;
	private EditText textMain, textMain1;

	protected Fragment mFragmentContent;

	private InputMethodManager imm;
	/**
	 * Static, so one dialog is shared by every instance and outlives the screen that built it.
	 */
	private static ProgressDialog dialog;

	/**
	 * Called once, at the start of onCreate; the layout must hold at least left_img and
	 * main1_clear_id, since the click listener below is set on left_img unconditionally and its
	 * handler reads main1_clear_id.
	 */
	protected abstract int showContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(showContentView());

		imageview = (ImageView) findViewById(R.id.left_img);
		textview = (TextView) findViewById(R.id.tittle_id);
		textView1 = (TextView) findViewById(R.id.tittle1_id);
		textView2 = (TextView) findViewById(R.id.tittle2_id);
		textView3 = (TextView) findViewById(R.id.tittle3_id);
		textMain = (EditText) findViewById(R.id.main_clear_id);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		zxEdt = (EditText) findViewById(R.id.zx_id);
		textMain1 =(EditText)findViewById(R.id.main1_clear_id);
		zxEdt1 =(EditText)findViewById(R.id.zx1_id);
		rightimg = (ImageView)findViewById(R.id.right_add);
		leftss = (ImageView)findViewById(R.id.left_ss);

		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The soft keyboard is hidden through textMain1's window token before the screen
				// closes.
				imm.hideSoftInputFromWindow(textMain1.getWindowToken(),0);
				finish();
			}
		});

		// Issued on every onCreate call, so a recreated screen makes the request again.
		requestRunTimePermission(new String[]{Manifest.permission.READ_CALENDAR
				, Manifest.permission.WRITE_EXTERNAL_STORAGE
				, Manifest.permission.CAMERA
				, Manifest.permission.READ_CONTACTS
				, Manifest.permission.ACCESS_FINE_LOCATION
				, Manifest.permission.RECORD_AUDIO
				, Manifest.permission.READ_PHONE_STATE
				, Manifest.permission.BODY_SENSORS
				, Manifest.permission.SEND_SMS
				, Manifest.permission.ACCESS_COARSE_LOCATION
				, Manifest.permission.READ_EXTERNAL_STORAGE
		}, new PermissionListener() {
			@Override
			public void onGranted() {

			}

			@Override
			public void onGranted(List<String> grantedPermission) {
				for (int i = 0; i < grantedPermission.size(); i++) {

				}
			}

			@Override
			public void onDenied(List<String> deniedPermission) {

			}
		});
	}

	protected void creatActivity(Class<?> clas) {
		startActivity(new Intent(this, clas));
	}
	protected void showZx1Edit(final View.OnClickListener on) {
		zxEdt1.setVisibility(View.VISIBLE);
		zxEdt1.setOnClickListener(on);
	}

	/**
	 * Clearing focusability stops the field from taking focus or opening the keyboard, so a tap
	 * goes to the listener and the field acts as a button, unlike showZx1Edit.
	 */
	protected void showZx11Edit(final View.OnClickListener on) {
		zxEdt1.setVisibility(View.VISIBLE);
		zxEdt1.setFocusable(false);
		zxEdt1.setOnClickListener(on);
	}
	protected void showMain1Clear(View.OnClickListener on) {
		textMain1.setVisibility(View.VISIBLE);
		textMain1.setOnClickListener(on);
	}
	/**
	 * Same non-editable button pattern as showZx11Edit, applied to textMain1.
	 */
	protected void showMain11Clear(View.OnClickListener on) {
		textMain1.setVisibility(View.VISIBLE);
		textMain1.setFocusable(false);
		textMain1.setOnClickListener(on);
	}

	public void newActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	/**
	 * Any object is accepted and shown through toString, so a null argument throws
	 * NullPointerException.
	 */
	public void showToast(Object str) {
		Toast.makeText(this, str.toString(), Toast.LENGTH_SHORT).show();
	}

	protected void setTittleText(String str) {
		textview.setText(str);
	}

	/**
	 * The hide helpers use INVISIBLE rather than GONE, so a hidden view keeps its layout space and
	 * its neighbours do not shift.
	 */
	protected void hideTittleText() {
		textview.setVisibility(View.INVISIBLE);
	}

	protected void setTittle1Text(String str) {
		textView1.setText(str);
	}

	protected void setTittle2Text(String str) {
		textView2.setVisibility(View.VISIBLE);
		textView2.setText(str);
	}

	protected void hideTittle2Text() {
		textView2.setVisibility(View.INVISIBLE);
	}

	/**
	 * Also hides the soft keyboard, as the left image's default listener does, so the action runs
	 * with the keyboard closed.
	 */
	protected void setTittle3Text(String str, View.OnClickListener on) {
		textView3.setVisibility(View.VISIBLE);
		textView3.setText(str);
		textView3.setOnClickListener(on);
		imm.hideSoftInputFromWindow(textMain1.getWindowToken(),0);
	}
	protected void setLeftss(View.OnClickListener on){
		leftss.setVisibility(View.VISIBLE);
		leftss.setOnClickListener(on);
	}
	protected void hideLeftss(){
		leftss.setVisibility(View.INVISIBLE);
	}

	/**
	 * Overload taking a string resource id; a number that is not a string resource makes setText
	 * throw Resources.NotFoundException.
	 */
	protected void setTittleText(int str) {
		textview.setText(str);
	}

	protected void hideLeftImage() {
		imageview.setVisibility(View.INVISIBLE);
	}

	protected void hideMain() {
		textMain.setVisibility(View.INVISIBLE);
	}
	protected void hideMain1(){
		textMain1.setVisibility(View.INVISIBLE);
	}


	protected void showLeftImage(int resId, View.OnClickListener on) {
		imageview.setVisibility(View.VISIBLE);
		imageview.setImageResource(resId);
		imageview.setOnClickListener(on);
	}


	protected void hideLeftText() {
		textview.setVisibility(View.INVISIBLE);
	}

	protected void hideLeftText1() {
		textView1.setVisibility(View.INVISIBLE);
	}

	protected void showLeftText() {
		textview.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns isShown, which is true only when this view and every ancestor are visible, so it can
	 * still return false right after this view is made visible.
	 */
	protected boolean showLeftText1() {
		textView1.setVisibility(View.VISIBLE);
		return textView1.isShown();
	}

	protected void showMainClear(View.OnClickListener on) {
		textMain.setVisibility(View.VISIBLE);
		textMain.setOnClickListener(on);
	}

	/**
	 * All four link fields get the same address, built from a fixed base, the item's relative url
	 * and a fixed user query; bean and getDataList() must be non-null. The title is a fixed string
	 * and the site name comes from app_name.
	 */
	public static void showShare(Context mContext,ShareData bean) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle("领导干部读书网");
		oks.setTitleUrl("http://www.reading.example/"+bean.getDataList().getUrl()+"&userId=123");
		oks.setText(bean.getDataList().getTitle());
		oks.setImageUrl(bean.getDataList().getImage());

		oks.setUrl("http://www.reading.example/"+bean.getDataList().getUrl()+"&userId=123");
		L.e("http://www.reading.example/"+bean.getDataList().getUrl()+"&userId=123"+" fenxiang");
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl("http://www.reading.example/"+bean.getDataList().getUrl()+"&userId=123");
		oks.show(mContext);
	}
	protected void showRightImage(int resId, View.OnClickListener on) {
		rightimg.setVisibility(View.VISIBLE);
		rightimg.setImageResource(resId);
		rightimg.setOnClickListener(on);
	}

	protected void showZxEdit(View.OnClickListener on) {
		zxEdt.setVisibility(View.VISIBLE);
		zxEdt.setOnClickListener(on);
	}

	protected void hideZxEdit() {
		zxEdt.setVisibility(View.INVISIBLE);
	}

	protected void hideZx1Edit(){
		zxEdt1.setVisibility(View.INVISIBLE);
	}

	protected void hideRightImage() {
		rightimg.setVisibility(View.INVISIBLE);
	}

	protected void showRightImage() {
		this.rightimg.setVisibility(View.VISIBLE);
	}

	/**
	 * One dialog is shared by every caller. It is built again when another screen than the one it
	 * was built for asks, so it never shows in a finished screen's window.
	 */
	public static void showDiaolog(Context con) {
		// The owner check compares references. A context that is not an Activity never becomes the
		// owner, so getOwnerActivity() stays null and every call with such a context builds a new
		// dialog.
		if (dialog == null || dialog.getOwnerActivity() != con) {
			dialog = new ProgressDialog(con);
			if (con instanceof Activity) {
				dialog.setOwnerActivity((Activity) con);
			}
			dialog.setTitle("温馨提示");
			dialog.setMessage("加载请求中.........");
		}
		// Repeated calls while a request is running keep the one dialog on screen instead of
		// calling show again.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Dismisses but keeps the instance, so a later showDiaolog from the same activity reuses it.
	 */
	public static void hideDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * The cast throws ClassCastException unless the manifest's application class extends
	 * FBReaderApplication, as MyApplication does.
	 */
	public FBReaderApplication getMyApplication() {
		return (FBReaderApplication) getApplication();
	}

	protected CoreActivity getAbstractActivity() {
		return this;
	}

	/**
	 * Cases: with no current fragment, to is added to container rid; when to is already current,
	 * an empty transaction is committed; otherwise the current fragment is hidden and to is added,
	 * or shown if already added. Hidden fragments stay attached and keep their views.
	 */
	public void switchFragmentContent(int rid, Fragment to) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (mFragmentContent != null) {
			if (mFragmentContent != to) {
				if (!to.isAdded()) {
					transaction.hide(mFragmentContent).add(rid, to);
				} else {
					transaction.hide(mFragmentContent).show(to);
				}
			}
		} else {
			transaction.add(rid, to);
		}
		// Does not throw after onSaveInstanceState, but the change can then be lost on restore;
		// the transaction runs later, not before this method returns.
		transaction.commitAllowingStateLoss();
		// Set in every case, so the next switch hides the fragment that is really on screen.
		mFragmentContent = to;
	}

	/**
	 * Uses the loader held by the application, so getMyApplication's cast must succeed.
	 */
	public void loadImage(ImageView mImageView, String url) {
		CustomImageLoader.loadImage(getMyApplication().getImageLoader(), mImageView, url);
	}

	public void loadHeaderImage(ImageView mImageView, String url) {
		CustomImageLoader.loadheaderImage(getMyApplication().getImageLoader(), mImageView, url);
	}

	/**
	 * Unrelated to android.os.AsyncTask: an inner class wrapping HTTP calls, where each instance
	 * has its own response handler and reports to the subclass through exception and loadSuccess.
	 */
	public abstract class AsyncTask {
		private String loadingInfo = null;
		private boolean isCover;
		/**
		 * When true, requests are refused while the network flag reports no connection.
		 */
		private boolean isNetWork = true;


		public void setLoadingInfo(String loadingInfo) {
			this.loadingInfo = loadingInfo;
		}

		public AsyncTask() {
			this(true);
		}

		public AsyncTask(boolean isCover) {
			this.isCover = isCover;
		}

		public AsyncTask(boolean isCover, boolean isNetWork) {
			this.isCover = isCover;
			this.isNetWork = isNetWork;
		}

		public AsyncTask setTipInfoLayout(TipInfoLayout mTipInfoLayout) {
			return this;
		}

		public void post(String url, RequestParams params) {
			post(true, url, params);
		}

		public void post(boolean isLoading, final String url, RequestParams params) {
			// Offline case: exception() runs synchronously inside post and no request is sent.
			if (isNetWork && !NetWorkUtil.NETWORK) {
				exception();
				return;
			}
			// Stored before sending because the handler logs it and uses it as the cache key; a
			// second request on the same task replaces it for any reply still pending.
			this.url = url;
			if (isLoading && TextUtils.isEmpty(loadingInfo)) {
			}
			// The relative path is resolved to a full address here, and null params become an
			// empty set.
			WxhlHttpClient.post(API.getAbsoluteUrl(url), setRequestParams(params), jsonHttpResponseHandler);
		}

		public AsyncTask get(String url, RequestParams params) {
			return get(true, url, params);
		}

		/**
		 * Returns this even when offline, so a caller can chain after get.
		 */
		public AsyncTask get(boolean isLoading, String url, RequestParams params) {
			if (isNetWork && !NetWorkUtil.NETWORK) {
				exception();
				return this;
			}
			this.url = url;
			if (isLoading && TextUtils.isEmpty(loadingInfo)) {
			}
			WxhlHttpClient.get(API.getAbsoluteUrl(url), setRequestParams(params),
					jsonHttpResponseHandler);
			return this;
		}

		/**
		 * Called when the offline check fails and from every failure callback, but not for a 2xx
		 * status other than 200 or 201.
		 */
		public abstract void exception();

		/**
		 * Receives the body as text: a JSON object or array after it is written to the cache, or a
		 * plain string body without a cache write.
		 */
		public abstract void loadSuccess(String dataInfo);

		private String url;
		/**
		 * The library picks the callback by body type: a JSON object or array goes to the typed
		 * overloads, other text to the String ones. All three failure overloads end in
		 * handleThrowable.
		 */
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
								  Throwable error) {
				L.w("--statusCode-->:" + statusCode + ", url-->:"
						+ RequestAPI.getAbsoluteUrl(url) + ", responseString-->:"
						+ responseString);
				handleThrowable(AsyncTask.this, error);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				L.w("--statusCode-->:" + statusCode + ", url-->:"
						+ RequestAPI.getAbsoluteUrl(url) + ", String responseString-->:"
						+ responseString);
				// Example: a 204 reply returns here, so neither loadSuccess nor exception is
				// called.
				if (!isStatusCode(statusCode)) {
					return;
				}
				loadSuccess(responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
				L.d("--statusCode-->:" + statusCode + ", url-->:"
						+ RequestAPI.getAbsoluteUrl(url) + ", JSONObject errorResponse-->");
				handleThrowable(AsyncTask.this, error);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				L.w("--statusCode-->:" + statusCode + ", url-->:"
						+ RequestAPI.getAbsoluteUrl(url) + ", JSONObject response-->:"
						+ response);
				if (!isStatusCode(statusCode)) {
					return;
				}
				String dataInfo = response.toString();
				// Saved under the relative path before loadSuccess, so the body stays cached even
				// if the callback throws.
				FileLocalCache.saveFile(url, dataInfo);
				loadSuccess(dataInfo);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error,
								  JSONArray errorResponse) {
				L.w("--statusCode-->:" + statusCode + ", url-->:"
						+ RequestAPI.getAbsoluteUrl(url) + ", JSONArray errorResponse-->");
				handleThrowable(AsyncTask.this, error);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				L.e("--statusCode-->:" + statusCode + ", url-->:"
						+ RequestAPI.getAbsoluteUrl(url) + ", JSONArray response-->:"
						+ response.toString());
				if (!isStatusCode(statusCode)) {
					return;
				}
				FileLocalCache.saveFile(url, response.toString());
				loadSuccess(response.toString());
			}
		};

		private RequestParams setRequestParams(RequestParams params) {
			return params == null ? new RequestParams() : params;
		}

		/**
		 * Only 200 and 201 count as success.
		 */
		private boolean isStatusCode(int statusCode) {
			switch (statusCode) {
				case 200:
				case 201:
					return true;
				default:
					return false;
			}
		}

		/**
		 * Turns the error into stack-trace text and logs it; exception() runs afterwards even when
		 * building that text throws IOException.
		 */
		private void handleThrowable(AsyncTask asyncTask, Throwable error) {
			try {
				String info = analysisException(error);
				L.e("exceptionInfo=====" + info);
				if (info.indexOf("UnknownHostException") != -1
						|| info.indexOf("NoDataException") != -1
						|| info.indexOf("SocketException") != -1
						|| info.indexOf("SocketTimeoutException") != -1
						|| info.indexOf("ConnectTimeoutException") != -1
						|| info.indexOf("HttpResponseException") != -1) {
				} else {
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			asyncTask.exception();

		}

		/**
		 * Prints the full trace into an in-memory buffer and returns it as text in the platform
		 * charset; a null error gives null.
		 */
		private String analysisException(Throwable exception) throws IOException {
			if (exception == null) {
				return null;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				exception.printStackTrace(new PrintStream(baos));
			} finally {
				baos.close();
			}
			return baos.toString();
		}
	}
}
