/*
 * Holds two fixed display option sets for the ImageLoader passed in. Pictures show the loading
 * drawable while fetching and the no-picture drawable for an empty URI or a failure. Head images
 * show the default head in all three cases. Both sets cache in memory and on disk, down-sample by
 * powers of two, and decode to RGB_565, which uses two bytes per pixel and drops alpha.
 */
package com.syletro.core.utils.imageloder;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obreto.read.readbook.R;

/**
 * Displays images through the given loader: pictures with the loading / no-picture placeholders,
 * head images with the default head.
 */
public class CustomImageLoader {

    private static final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_core_loading).showImageForEmptyUri(R.drawable.pictures_no)
            .showImageOnFail(R.drawable.pictures_no)
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private static final DisplayImageOptions headerOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_header).showImageForEmptyUri(R.mipmap.img_header)
            .showImageOnFail(R.mipmap.img_header)
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * The option sets are static and built once, so every call shares them.
     */
    public static void loadImage(ImageLoader imageLoader, ImageView imageView, String url) {
        imageLoader.displayImage(url, imageView, imageOptions);
    }

    public static void loadheaderImage(ImageLoader imageLoader, ImageView imageView, String url) {
        imageLoader.displayImage(url, imageView, headerOptions);
    }
}
