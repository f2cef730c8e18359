/*
 * Base activity that gives subclasses the application object, image loading and AsyncTaskQ, an
 * inner helper for HTTP calls. A request goes through get or post, which checks the global network
 * flag, stores the relative url and sends to API.getAbsoluteUrl(url) with the task's one response
 * handler. On status 200 or 201, JSON responses are saved to FileLocalCache under the relative url
 * and then passed to loadSuccess; failures end in exception(). Since url is a single field, a
 * second call before the first response arrives overwrites it, and logging and caching then use
 * the newer path.
 */
package com.obreto.read.readbook.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.L;
import com.syletro.core.utils.NetWorkUtil;
import com.syletro.core.utils.http.WxhlHttpClient;
import com.syletro.core.utils.imageloder.CustomImageLoader;
import com.syletro.core.widget.TipInfoLayout;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.api.RequestAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.http.Header;
import org.geometerplus.android.fbreader.FBReaderApplication;
import org.json.JSONArray;
import org.json.JSONObject;

public class AbstractActivity extends Activity {
	
	protected Fragment mFragmentContent;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}
	/**
	 * 获得程序Application对象
     * Get the program you use the Application object
	 */
	public FBReaderApplication getMyApplication(){
		// The cast throws ClassCastException unless the application object is an
		// FBReaderApplication or a subclass of it; loadImage and loadHeaderImage depend on this
		// too.
		return (FBReaderApplication)getApplication();
	}

	/**
	 * As a non-static inner class, each task holds a reference to its enclosing activity for as
	 * long as the task is reachable.
	 */
	public abstract class AsyncTaskQ {
		private String url;
		
		
		private boolean isCover;
		/**
		 * When true, the default, get and post call exception() at once and send nothing while
		 * NetWorkUtil.NETWORK is false; when false, they send regardless of that flag.
		 */
		private boolean isNetWork = true;
		private String loadingInfo = null;

        public AsyncTaskQ(){
			isCover = true;
		}
		
		/**
		 * Leaves isNetWork at its default of true.
		 */
		public AsyncTaskQ(boolean isCover){
			this.isCover = isCover;
		}
		/**
		 * 是否本地加载 
		 * @param isCover 是否先本地加载
		 * @param isNetWork 是否联网模式
		 */
		public AsyncTaskQ(boolean isCover, boolean isNetWork){
			this.isCover = isCover;
			this.isNetWork = isNetWork;
		}

		/**
		 * 加载成功回调
		 */
		public abstract void loadSuccess(String str);

		/**
		 * 异常
		 */
		public abstract void exception();
		
		public void setLoadingInfo(String loadingInfo){
			this.loadingInfo = loadingInfo;
		}
		
		/**
		 * Created once per task, it reads the url field when a callback runs, not when the request
		 * was sent.
		 */
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				L.e("--statusCode-->:"+statusCode+", url-->:"+ RequestAPI.getAbsoluteUrl(url)+", JSONArray response-->:" + response.toString());
				// Only 200 and 201 pass; any other status reaching onSuccess is logged, and then
				// neither loadSuccess nor exception() is called.
				if (isStatusCode(statusCode)) {
					String resposeStr = response.toString();
                    // The text is cached under the relative url before loadSuccess runs.
                    FileLocalCache.saveFile(url, resposeStr);
					loadSuccess(response.toString());
				}
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				L.w("--statusCode-->:"+statusCode+", url-->:"+RequestAPI.getAbsoluteUrl(url)+", JSONObject response-->:"	+ response);
				if (isStatusCode(statusCode)) {
					String responseInfo = response.toString();
					FileLocalCache.saveFile(url, responseInfo);
					loadSuccess(responseInfo);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				L.w("--statusCode-->:"+statusCode+", url-->:"+RequestAPI.getAbsoluteUrl(url)+", String responseString-->:" + responseString);
				// Plain-string responses are passed on but not cached, unlike the two JSON cases.
				if (isStatusCode(statusCode)) {
					loadSuccess(responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				L.w("--statusCode-->:"+statusCode+", url-->:"+RequestAPI.getAbsoluteUrl(url)+", responseString-->:" + responseString);
				
				
				// All three failure callbacks go through handleThrowable, which ends by calling
				// exception() on this task.
				handleThrowable(AsyncTaskQ.this, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
				L.w("--statusCode-->:"+statusCode+", url-->:"+RequestAPI.getAbsoluteUrl(url)+", JSONArray errorResponse-->");

				
				handleThrowable(AsyncTaskQ.this, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
				L.d("--statusCode-->:"+statusCode+", url-->:"+RequestAPI.getAbsoluteUrl(url)+", JSONObject errorResponse-->");
				
				handleThrowable(AsyncTaskQ.this, throwable);
			}
			
		};

		public AsyncTaskQ setTipInfoLayout(TipInfoLayout mTipInfoLayout ){
			return this;
		}
		/**
		 * Same as post(true, url, params).
		 */
		public void post(String url,RequestParams params){
			post(true, url, params);
		}
		public void post(boolean isLoading,String url,RequestParams params){

			// This check comes before url is stored, so an offline call leaves url at its previous
			// value.
			if(isNetWork && !NetWorkUtil.NETWORK){
				exception();

				return ;
			}


			this.url = url;
			if (isLoading && TextUtils.isEmpty(loadingInfo)) {
			}
			
			// A null params is replaced by an empty RequestParams before sending.
			WxhlHttpClient.post(API.getAbsoluteUrl(url), setRequestParams(params), jsonHttpResponseHandler);
		}
		/**
		 * Returns this so calls can be chained, whereas post returns void.
		 */
		public AsyncTaskQ get(String url,RequestParams params){
			
			get(true, url, params);
			return this;
		}

		public AsyncTaskQ get(boolean isLoading,String url,RequestParams params){

			if(isNetWork && !NetWorkUtil.NETWORK){
				exception();

				return AsyncTaskQ.this;
			}

			this.url = url;
			if (isLoading && TextUtils.isEmpty(loadingInfo)) {

			}

			WxhlHttpClient.get(API.getAbsoluteUrl(url), setRequestParams(params), jsonHttpResponseHandler);
			return this;
		}
		
		private RequestParams setRequestParams(RequestParams params){
			return params == null ? new RequestParams() : params;
		}
		
		/**
		 * 200 and 201 return true; any other code, such as 204, falls to default and returns
		 * false.
		 */
		private boolean isStatusCode(int statusCode){
			boolean b = false;
			switch (statusCode) {
			case 200:
			case 201:
				b = true;
				break;
			default:
				break;
			}
			return b;
		}
		
		/**
		 * 异常处理
		 */
		private void handleThrowable(AsyncTaskQ asyncTask, Throwable throwable){
			String analysisException = "";
			try {
				analysisException = analysisException(throwable);
				L.e(analysisException);
				if(analysisException.indexOf("UnknownHostException") !=-1 ||
						analysisException.indexOf("NoDataException") !=-1 ||
						analysisException.indexOf("SocketException") !=-1 || 
						analysisException.indexOf("SocketTimeoutException") !=-1 || 
						analysisException.indexOf("ConnectTimeoutException") !=-1 ||
						analysisException.indexOf("HttpResponseException") !=-1){
				
				}
							
			} catch (IOException e) {
				// An IOException from rendering the trace is printed here, and the exception()
				// call below still runs.
				e.printStackTrace();
			}						
			// Runs after the try/catch whether or not the trace was rendered.
			asyncTask.exception();
		}
		
		/**
		 * 异常分析
		 */
        private String analysisException(Throwable throwable) throws IOException {
			// Renders the full stack trace, causes included, as text, so handleThrowable can
			// search it for exception class names. It returns null when throwable is null.
			String str = null;
			if (throwable != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					throwable.printStackTrace(new PrintStream(baos));
				} finally {
					// Closing a ByteArrayOutputStream does not clear its contents, so toString
					// below still returns the trace.
					baos.close();
				}
				str = baos.toString();
			}
			return str;
		}
	}
	
	public void loadImage(ImageView imageView,String url){
		// Both loaders get the image loader from getMyApplication(), so they rely on its cast.
		CustomImageLoader.loadImage(getMyApplication().getImageLoader(), imageView, url);
	}
	
	public void loadHeaderImage(ImageView imageView,String url)
	{
		CustomImageLoader.loadheaderImage(getMyApplication().getImageLoader(), imageView, url);
	}

	}
