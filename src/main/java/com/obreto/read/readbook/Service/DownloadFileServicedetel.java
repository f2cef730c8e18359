/*
 * Downloads an epub from the "url" extra into files/epub/<id>.epub on the IntentService worker
 * thread, one intent at a time. Once a response code arrives it broadcasts "com.yy.cn.ii"; on 200
 * it streams the body to disk, broadcasts "com.yy.cn.wcc" with the path, then appends a BookPath
 * to the serialized "bookPath" cache list. If the success broadcast was not sent (404, 500, other
 * codes or an exception before it), the finally block sends "com.yy.cn.wcc.fail" instead.
 */
package com.obreto.read.readbook.Service;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.FileUtil;
import com.syletro.core.utils.L;
import com.obreto.read.readbook.bean.BookPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadFileServicedetel extends IntentService {
	/**
	 * Replaced by the cached list when one exists; when the cache is empty, entries added by
	 * earlier intents handled by this same instance stay here and are saved again.
	 */
	private List<BookPath> list = new ArrayList<BookPath>();
	private ProgressDialog dialog;
	/**
	 * Set after the first chunk is written and never reset for later intents.
	 */
	private boolean isTure = false;

	public DownloadFileServicedetel() {

		// IntentService uses this name for its worker thread.
		super("name");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// These reads run before the try, so an intent without extras throws here and no failure
		// broadcast is sent.
		Bundle bundle = intent.getExtras();
		String url = bundle.getString("url");
		String id = bundle.getString("id");
		BookPath bookPath = new BookPath();
		bookPath.setId(id);
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		// Decides in finally whether "com.yy.cn.wcc.fail" goes out.
		boolean finished = false;
		try {

			URL httpUrl = new URL(url);
			L.e("SERVICE++++++++++++++++++++++shuJia.getDataList().get(position).getUrl()"+url);
			conn = (HttpURLConnection) httpUrl.openConnection();
			// 设置连接超时为40秒
			conn.setConnectTimeout(40000);
			// A read that waits 30 seconds for body data throws, which lands in the catch below.
			conn.setReadTimeout(30000);
			conn.connect();

			 int statusCode=conn.getResponseCode();
			Intent intent2 = new Intent();// 创建Intent
			// Sent before the switch, so receivers get it for every status code, including 404 and
			// 500.
			intent2.setAction("com.yy.cn.ii");
			sendBroadcast(intent2);

			switch (statusCode) {
			// 成功
			case 200:
				// 获取资源大小
				int fileSize = conn.getContentLength();
				String fileS=String.valueOf(fileSize);
				L.e("fileSize++++++++++++++++++++++shuJia.getDataList().get(position).getUrl()"+fileSize);
				// 如果文件目录不存在：创建
				FileUtil.checkDir(getApplicationContext().getFilesDir()
						.getAbsolutePath() + "/epub/");
				L.e("file path???????"+getApplicationContext().getFilesDir()
						.getAbsolutePath() + "/epub/");

				// 存到本地文件中
				String epubPath = getApplicationContext().getFilesDir()
						.getAbsolutePath() + "/epub/";
				epubPath = epubPath +  id+".epub";
				// An id such as "../x" resolves outside epub/, so this throws while fos is still
				// null: nothing is deleted, and the toast and failure broadcast follow.
				ensureInsideDir(getApplicationContext().getFilesDir()
						.getAbsolutePath() + "/epub/", epubPath);
				
				// An existing file for the same id is overwritten from the start.
				fos = new FileOutputStream(epubPath);
				// 获取输入流
				is = conn.getInputStream();
				// 定义缓存空间
				byte[] buffer = new byte[1024];
				// 定义长度标签
				int len = 0;

				// 循环写入。
				int count = 0;
				// count is updated with each chunk but is sent nowhere.
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					count += len;
					isTure = true;
				}
				Intent intent3 = new Intent();// 创建Intent
				intent3.setAction("com.yy.cn.wcc");
				intent3.putExtra("path", epubPath);
				L.e(""+epubPath+"epubPath");

				sendBroadcast(intent3);
				// Set before the cache update, so an error while saving the list shows the failure
				// toast but sends no failure broadcast.
				finished = true;

				// The cached "bookPath" list is read first, so paths saved by earlier service
				// instances are kept.
				bookPath.setPath(epubPath);
				// The cast is unchecked; a cached object that is not a list throws
				// ClassCastException into the catch.
				List<BookPath> saved = (List<BookPath>) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "bookPath");
				if (saved != null) {
					list = saved;
				}
				list.add(bookPath);
				L.e(""+list.size()+"sizilist<<<<<<<<<<<<<<");
				// The whole list is written back each time; downloading the same id twice stores
				// two entries with the same id and path.
				FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, list, "bookPath");
				break;
			// url不正确
			case 404:
				Toast.makeText(DownloadFileServicedetel.this, "错误URL", Toast.LENGTH_SHORT)
						.show();
				break;
			// 服务器内部错误
			case 500:
				Toast.makeText(DownloadFileServicedetel.this, "服务器内部错误", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		} catch (Exception ex) {
			// 捕捉到错误异常
			ex.printStackTrace();
			// A file opened for this download is incomplete: it is removed and the failure shown.
			if (fos != null) {
				new File(getApplicationContext().getFilesDir(), "epub/" + id + ".epub").delete();
			}
			Toast.makeText(DownloadFileServicedetel.this, "下载失败", Toast.LENGTH_SHORT).show();
		} finally {
			try {
				// 释放资源
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A download that did not end with "com.yy.cn.wcc" says so, so the screen's dialog closes.
			if (!finished) {
				// Carries no extras, so receivers can't tell which download failed.
				sendBroadcast(new Intent("com.yy.cn.wcc.fail"));
			}
		}
	}

	/**
	 * Creates the dialog once and reuses it; show() is called only when it isn't already visible.
	 */
	public void showDiaolog() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("图书下载中.........");
			dialog.setCanceledOnTouchOutside(false);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Does nothing before showDiaolog has created the dialog.
	 */
	public void hideDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private static void ensureInsideDir(String dir, String path) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		if (!target.startsWith(base + File.separator)) {
			throw new IOException("Invalid file name: " + path);
		}
	}

}
