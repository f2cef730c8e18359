package com.syletro.core.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the open activities so that exitApp can finish them all.
 */
public class CoreUtil {

    private static final List<Activity> activityList = new ArrayList<>();

    /**
     * Activities already destroyed are dropped from the list here, since nobody removes them.
     */
    public static void addAppActivity(Activity activity) {
        Iterator<Activity> iterator = activityList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isDestroyed()) {
                iterator.remove();
            }
        }
        activityList.add(activity);
    }

    /**
     * Finishes every kept activity and the given one.
     */
    public static void exitApp(Activity activity) {
        for (Activity a : activityList) {
            if (!a.isFinishing()) {
                a.finish();
            }
        }
        activityList.clear();
        activity.finish();
    }
}
