/*
 * Singleton wrapper over the global Universal Image Loader: every display and load call is
 * forwarded to ImageLoader.getInstance(), and header images get their own options. The loader must
 * be initialized first, as MyApplication does at startup. The instance is built when the class
 * loads, so that must happen on a thread with a Looper for new Handler() to succeed.
 */
package com.obreto.read.readbook.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class LoadImageUtil {
	private  DisplayImageOptions headerOptions;
	private ImageLoader imageLoader;
	private static LoadImageUtil loadImageUtil = new LoadImageUtil();

	private LoadImageUtil() {
		// Unlike the application defaults, these options set no placeholder images; RGB_565 stores
		// two bytes per pixel instead of four, and power-of-two subsampling decodes at 1/2, 1/4
		// and so on of full size.
		headerOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
					.delayBeforeLoading(200).cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.handler(new Handler())
					.build();
		imageLoader = ImageLoader.getInstance();
	}

	public static LoadImageUtil getInstancee() {
		return loadImageUtil;
	}

	public void displayHeaderImage(String imageUrl, ImageView imageView) {
		this.imageLoader.displayImage(imageUrl, imageView,this.headerOptions);
	}

	/**
	 * With no options passed, the defaults set in MyApplication apply.
	 */
	public void displayImage(String imageUrl, ImageView imageView) {
		this.imageLoader.displayImage(imageUrl, imageView);
	}

	public void loadImage(String imageUrl, ImageLoadingListener loadListener) {
		this.imageLoader.loadImage(imageUrl, loadListener);
	}
	public void loadImage(String imageUrl, SimpleImageLoadingListener loadListener) {
		this.imageLoader.loadImage(imageUrl, loadListener);
	}
	/**
	 * The width and height set the target size the image is decoded for.
	 */
	public void loadImage(String imageUrl,int width,int height, ImageLoadingListener loadListener) {
		ImageSize imageSize=new ImageSize(width,height);
		this.imageLoader.loadImage(imageUrl,imageSize, loadListener);
	}


}
