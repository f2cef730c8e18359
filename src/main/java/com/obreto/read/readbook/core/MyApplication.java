/*
 * Application subclass that initializes the map SDK and configures the global image loader at
 * startup, then holds the logged-in user. The user is kept in a field and in a serialized cache
 * entry under the key member. Saving or logging out updates both and sends the member broadcast,
 * while reads fill the field from the cache when it is empty.
 */
package com.obreto.read.readbook.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.L;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.Logion;
import com.obreto.read.readbook.utils.constants.IntentConstants;

import java.io.File;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class MyApplication extends FBReaderApplication {

	private Logion userCenterInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		// Runs before any activity is created, so the loader is ready before screens call
		// loadImage.
		initImagLoader();
	}



	private void initImagLoader() {

		ImageLoaderConfiguration.createDefault(this);
		// Defaults for displays that pass no options: a loading image while fetching or on
		// failure, another image for an empty address, and a 200 ms fade-in.
		DisplayImageOptions aoptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_core_loading).showImageForEmptyUri(R.drawable.pictures_no)
				.showImageOnFail(R.drawable.img_core_loading).resetViewBeforeLoading(true)
				.delayBeforeLoading(200).cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(200))
				.handler(new Handler())
				.build();
		File cacheDir = StorageUtils.getCacheDirectory(this);
		L.e("------------->>"+cacheDir);
		// Four download threads take tasks in arrival order; the memory cache is 2 MiB (2 * 1024 *
		// 1024 = 2,097,152 bytes) of images decoded to at most 480x800, one size per address, and
		// downloads time out after 5 s to connect and 30 s to read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(4)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheSize(100 * 1024 * 1024)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
				.defaultDisplayImageOptions(aoptions)
				.writeDebugLogs().build();

		// Must happen before any display or load call, including those made through LoadImageUtil.
		ImageLoader.getInstance().init(config);
	}




	/**
	 * Strictly greater: on API 21 with VersionCode 21 this returns false.
	 */
	public boolean isMethodsCompat(int VersionCode) {
		int currentVersion = Build.VERSION.SDK_INT;
		return currentVersion > VersionCode;
	}



	/**
	 * This broadcast carries no type extra, while logout adds MEMBER_BROADCAST_TYPE, which lets
	 * receivers tell the two apart.
	 */
	public void saveUserCenterInfo(Logion userCenterInfo) {
		this.userCenterInfo = userCenterInfo;
		FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, userCenterInfo, "member");
		Intent intent = new Intent(IntentConstants.MEMBER_BROADCAST_RECEIVER);
		sendBroadcast(intent);
	}

	public void outLogionUserInfo() {
		FileLocalCache.delSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "member");
		userCenterInfo = null;
		Intent intent = new Intent(IntentConstants.MEMBER_BROADCAST_RECEIVER);
		Bundle bundle = new Bundle();
		bundle.putInt(IntentConstants.MEMBER_BROADCAST_TYPE, IntentConstants.MEMBER_BROADCAST_TYPE_LOGOUT);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	/**
	 * Reads the cache when the field is empty, so after a restart a saved user still counts as
	 * logged in.
	 */
	public boolean isLogion() {
		showUserCenterInfo();
		return userCenterInfo == null ? false : true;
	}

	public Logion showUserCenterInfo() {
		if (userCenterInfo != null) {
			return userCenterInfo;
		}
		// A missing entry leaves the field null, so the next call reads the cache again.
		userCenterInfo = (Logion) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM,"member");
		return userCenterInfo;
	}


}
