/* Stand-in for the reader engine's application class, which no reachable registry serves:
 * the activities cast getApplication() to it to reach the shared image loader. */
package org.geometerplus.android.fbreader;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.core.activity.CoreApplication;

public class FBReaderApplication extends CoreApplication {

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }
}
