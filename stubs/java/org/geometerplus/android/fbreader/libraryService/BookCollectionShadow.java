/* Stand-in for the reader engine's book collection client, which no reachable registry serves:
 * it holds the context it is bound to; there is no library service behind it. */
package org.geometerplus.android.fbreader.libraryService;

import android.content.Context;

public class BookCollectionShadow {

    private Context context;

    public BookCollectionShadow() {
    }

    /** Binds to the given context and runs onBindAction, if any, once bound. */
    public synchronized boolean bindToService(Context context, Runnable onBindAction) {
        // The application context, so a static reader instance never keeps an activity alive.
        this.context = context.getApplicationContext();
        if (onBindAction != null) {
            onBindAction.run();
        }
        return true;
    }

    public synchronized void unbind() {
        context = null;
    }

    public synchronized boolean isBound() {
        return context != null;
    }
}
