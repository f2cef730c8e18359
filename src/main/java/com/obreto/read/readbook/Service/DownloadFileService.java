package com.obreto.read.readbook.Service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.syletro.core.utils.FileUtil;
import com.syletro.core.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one book per intent on the IntentService worker thread, saving it as
 * filesDir/epub/<id>.epub.
 */
public class DownloadFileService extends IntentService {

	public DownloadFileService() {

		super("name");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Extras must carry "url" and "id"; a missing bundle throws here, before the try block.
		Bundle bundle = intent.getExtras();
		String url = bundle.getString("url");
		String id = bundle.getString("id");

		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		boolean finished = false;
		try {

			URL httpUrl = new URL(url);
			L.e("SERVICE++++++++++++++++++++++shuJia.getDataList().get(position).getUrl()"+url);
			conn = (HttpURLConnection) httpUrl.openConnection();
			// 设置连接超时为40秒
			conn.setConnectTimeout(40000);
			// 设置读取超时为30秒
			conn.setReadTimeout(30000);
			conn.connect();

			// Codes other than 200, 404 and 500 end with no message, only the failure broadcast below.
			switch (conn.getResponseCode()) {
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
				// Rejects an id that would leave the epub directory, such as "../x", before any
				// file is opened.
				ensureInsideDir(getApplicationContext().getFilesDir()
						.getAbsolutePath() + "/epub/", epubPath);
				
				fos = new FileOutputStream(epubPath);
				// 获取输入流
				is = conn.getInputStream();
				// 定义缓存空间
				byte[] buffer = new byte[1024];
				// 定义长度标签
				int len = 0;
				// 定义广播
				Intent intents = new Intent();
				// The same intent is resent after each chunk: "m" holds the total size as text
				// ("-1" when the server gives no length), "i" the bytes written so far and "id"
				// the book's id.
				intents.setAction("com.yy.cn.i");
				intents.putExtra("m", fileS);
				intents.putExtra("id", id);
				// 循环写入。
				int count = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					count += len;
					// 获取进度信息。
					intents.putExtra("i", count);

					// 发送广播。
					sendBroadcast(intents);
				}
				Intent intent2 = new Intent();// 创建Intent
				intent2.setAction("com.yy.cn.wc");
				L.e(epubPath+"epubPath");
				intent2.putExtra("path", epubPath);
				sendBroadcast(intent2);
				finished = true;
				break;
			// url不正确
			case 404:
				Toast.makeText(DownloadFileService.this, "错误URL", Toast.LENGTH_SHORT).show();
				break;
			// 服务器内部错误
			case 500:
				Toast.makeText(DownloadFileService.this, "服务器内部错误", Toast.LENGTH_SHORT).show();
				break;
			}
		} catch (Exception ex) {
			// 捕捉到错误异常
			ex.printStackTrace();
			// A file opened for this download is incomplete: it is removed and the failure shown.
			if (fos != null) {
				new File(getApplicationContext().getFilesDir(), "epub/" + id + ".epub").delete();
			}
			Toast.makeText(DownloadFileService.this, "下载失败", Toast.LENGTH_SHORT).show();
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
			// A download that did not end with "com.yy.cn.wc" says so, so the row waiting on it stops.
			if (!finished) {
				Intent failed = new Intent("com.yy.cn.wc.fail");
				failed.putExtra("path", new File(getApplicationContext().getFilesDir(), "epub/" + id + ".epub").getAbsolutePath());
				sendBroadcast(failed);
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and links; the added separator stops a sibling such as epub2
	 * from passing as inside epub.
	 */
	private static void ensureInsideDir(String dir, String path) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		if (!target.startsWith(base + File.separator)) {
			throw new IOException("Invalid file name: " + path);
		}
	}

}
