package com.obreto.read.readbook.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image getter for Html.fromHtml: each &lt;img&gt; gets an empty drawable at once, which is filled
 * when universal-image-loader has fetched the picture; the TextView is then laid out again.
 */
public class URLImageParser implements Html.ImageGetter {

    private TextView mTextView;

    public URLImageParser(TextView textView) {
        this.mTextView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable urlDrawable = new URLDrawable();
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                int width = loadedImage.getWidth();
                int height = loadedImage.getHeight();
                // Pictures wider than the text are scaled down to its width.
                int maxWidth = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                urlDrawable.bitmap = loadedImage;
                urlDrawable.setBounds(0, 0, width, height);
                mTextView.setText(mTextView.getText());
            }
        });
        return urlDrawable;
    }

    private static class URLDrawable extends BitmapDrawable {
        private Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, getBounds(), getPaint());
            }
        }
    }
}
