/*
 * Collection helpers that treat null as empty: listIsNull and listIsNotNull always give opposite
 * answers, and clearing null does nothing.
 */
package com.syletro.core.utils;

import java.util.Collection;

public class CollectionUtil {
    public static boolean listIsNull(Collection<?> mList) {
        return mList == null || mList.size() == 0;
    }

    public static boolean listIsNotNull(Collection<?> mList) {
        return mList != null && mList.size() > 0;
    }

    public static void clearList(Collection<?> mList) {
        if (mList != null)
            mList.clear();
    }
}
