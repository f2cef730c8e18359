/* Stand-in for the reader engine's application object, which no reachable registry serves:
 * holds the book collection and the book currently chosen; Instance() returns the last one built.
 * The context is not kept, since the instance is static and outlives the activity that built it. */
package org.geometerplus.fbreader.fbreader;

import android.content.Context;

import com.obreto.read.readbook.bean.BookInfo;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

public class FBReaderApp {

    private static FBReaderApp ourInstance;

    public final BookCollectionShadow Collection;
    private BookInfo bookInfo;

    public FBReaderApp(Context context, BookCollectionShadow collection) {
        this.Collection = collection;
        ourInstance = this;
    }

    public static FBReaderApp Instance() {
        return ourInstance;
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }
}
