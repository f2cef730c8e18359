package com.syletro.core.activity;

import android.app.Application;

import com.syletro.core.utils.FileLocalCache;

/**
 * Base application: gives the file cache its context before any screen reads it.
 */
public class CoreApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FileLocalCache.init(this);
    }
}
