/*
 * Robolectric tests that drive the book screens end to end against a local server: detail screens
 * reached from the library search and from footprints, favourites, sharing, the edition popup and
 * cart, the two download services, the reader, and the shelf tabs of the home screen. setUp runs
 * before every test; it starts the server, grants the app's requested permissions, switches the
 * network flag on and clears the member id, so each test starts as a guest until it calls login.
 * The static helpers let tests play the parts the emulator cannot: a web page's JavaScript bridge
 * call (tapItem), the host starting a screen (open) or a service (runService), and a direct server
 * request (call). Most waits go through TestServer.idleUntil, and an assertion fails whenever that
 * wait returns false. Tests share static state through Constants.MEMBER_ID_VALUE,
 * NetWorkUtil.NETWORK, FileLocalCache and OnekeyShare.lastShown.
 */
package com.obreto.read.readbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obreto.read.readbook.Service.DownloadFileService;
import com.obreto.read.readbook.Service.DownloadFileServicedetel;
import com.obreto.read.readbook.activity.BookStore.SearchBookActivity;
import com.obreto.read.readbook.activity.Login.LoginActivity;
import com.obreto.read.readbook.activity.Me.MeFootActivity;
import com.obreto.read.readbook.activity.Store.BookinfoActivity;
import com.obreto.read.readbook.activity.Store.BookinfoActivity1;
import com.obreto.read.readbook.activity.Store.MainActivity;
import com.obreto.read.readbook.activity.Store.SanFenPActivity;
import com.obreto.read.readbook.activity.Store.SureOrderActivity;
import com.obreto.read.readbook.activity.Store.VedioActivity;
import com.obreto.read.readbook.activity.Store.VedioinfoActivity;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.BookPath;
import com.obreto.read.readbook.bean.CarBookinfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.ShuJia;
import com.obreto.read.readbook.fragment.BookStore.BookBaseTabViewpagerFragment;
import com.obreto.read.readbook.fragment.BookStore.BookHomeFilmFragmentActivity;
import com.obreto.read.readbook.fragment.BookStore.BookHomeFragmentActivity;
import com.obreto.read.readbook.fragment.BookStore.BookzazFragmentActivity;
import com.obreto.read.readbook.fragment.Store.BookJsFragmentActivity;
import com.obreto.read.readbook.fragment.Store.BookMlFragmentActivity;
import com.obreto.read.readbook.fragment.Store.BookPlFragmentActivity;
import com.pelnoria.reader.activity.BookSettingsActivity;
import com.pelnoria.reader.activity.BuyActivity;
import com.pelnoria.reader.activity.CoreReadActivity;
import com.pelnoria.reader.adapter.PopGalleryAdapter;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.NetWorkUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Detail, favourite, share, edition popup, download and read, the reader, the shelf, library search (issue 5). User 10050 owns 1001, 1003, 2001, 3001, 3003, 4001. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {
    /**
     * The user id that login stores and that the tests compare against the user_id the server
     * receives; it has package visibility, so other tests in the package can use it too.
     */
    static final String USER = "10050";
    /**
     * The Robolectric application for the current test, set in setUp; the tests use it to build
     * intents, grant permissions, send broadcasts, find the files directory and read popups.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before every test; the tests later call TestServer.start() again only to read
        // baseUrl() and lastRequest().
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // What a user grants when the screens ask.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The network flag is static, so it is forced on here; screens that check it then take
        // their online path.
        NetWorkUtil.NETWORK = true;
        // Setting the member id to empty makes each test begin as a guest; tests that need a user
        // call login, which sets it again.
        Constants.MEMBER_ID_VALUE = "";
    }

    /** What LoginActivity stores for the user. */
    static void login(String id) {
        // The id is stored in two places: under the key "userid" in the system cache directory,
        // and in the static member id. Screens that read either source then see the same user.
        // setUp clears only the static field.
        FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, id, "userid");
        Constants.MEMBER_ID_VALUE = id;
    }

    /** Plays the H5 page's part: the tapped item, as the screen's bridge receives it. */
    static void tapItem(Activity screen, String id, String type) throws Exception {
        // MeFootActivity keeps its page in R.id.wb_id and every other screen keeps it in
        // R.id.web_id; the cast throws if the view found is not a WebView.
        View page = screen.findViewById(screen instanceof MeFootActivity ? R.id.wb_id : R.id.web_id);
        // Fetches the object the screen registered under the JavaScript name "test", which is the
        // object the page's script would call.
        Object bridge = shadowOf((WebView) page).getJavascriptInterface("test");
        // getMethod finds public methods only; setAccessible below lets invoke succeed even when
        // the bridge class itself is not public.
        Method method = bridge.getClass().getMethod("h5CallAppAnd2And3", String.class);
        method.setAccessible(true);
        // For id 1001 and type bookDel the argument is {"id":"1001","type":"bookDel","nodeId":""}.
        // The values are joined in without escaping, so an id or type must not contain a quote.
        method.invoke(bridge, "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"nodeId\":\"\"}");
    }

    /** The next screen started by screen, once the server has answered. */
    static Intent next(final Activity screen) {
        // A one-element array, because the lambda below may only capture effectively final locals;
        // each poll stores its result here.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null result has
        // to be kept rather than asked for again.
        assertTrue(TestServer.idleUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null));
        return next[0];
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Compares the target class before building, so a wrong navigation fails here with both
        // class names. An intent with no component throws at getComponent().
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views and fragments exist when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The host's part: runs the service the screen started (its worker thread downloads). */
    static void runService(Intent service, Class<? extends IntentService> type) {
        assertEquals(type.getName(), service.getComponent().getClassName());
        // For an IntentService, startCommand queues the intent for the worker thread, so the
        // download finishes asynchronously and callers wait for its effects.
        Robolectric.buildIntentService(type, service).create().startCommand(0, 1);
    }

    /** The server's answer, asked directly. */
    static JSONObject call(String endpoint, String query) throws IOException {
        // For endpoint store_product_detail and query id=1001 the address is
        // <baseUrl>mobile_data/store_product_detail?id=1001. The try-with-resources closes the
        // stream even when parsing fails.
        try (InputStream in = new URL(TestServer.start().baseUrl() + "mobile_data/" + endpoint + "?" + query).openStream()) {
            // The whole body is decoded as UTF-8 and parsed by fastjson into one JSONObject; a
            // body that is not a JSON object makes the parse fail.
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The texts of the views, joined by "|". */
    static String text(Activity screen, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // The separator goes only before the second and later texts: two views reading "x" and
            // "y" give "x|y", one view gives its text alone, and no ids give "". Each id has to
            // name a TextView on the screen, or the cast or lookup throws.
            texts.append(texts.length() > 0 ? "|" : "").append(((TextView) screen.findViewById(id)).getText());
        }
        return texts.toString();
    }

    private SearchBookActivity search(String type) {
        // The "type" extra chooses which library the search page lists, for example myBook or
        // myMedia.
        return open(SearchBookActivity.class, new Intent(app, SearchBookActivity.class).putExtra("type", type));
    }

    /** The detail of a search item (bookDel or magazineDel), opened as the library search opens it. */
    private BookinfoActivity1 detail(String id, String type) throws Exception {
        // Always goes through the myBook search, so the detail gets the same intent extras a
        // user's tap would give it.
        SearchBookActivity search = search("myBook");
        tapItem(search, id, type);
        final BookinfoActivity1 detail = open(BookinfoActivity1.class, next(search));
        // An empty book name means the server's detail has not been bound yet; any text means it
        // has arrived.
        assertTrue(TestServer.idleUntil(() -> text(detail, R.id.book_name_id).length() > 0));
        return detail;
    }

    static RecyclerView tab(BookinfoActivity1 detail, Class<? extends Fragment> type) {
        // Returns the list of the first attached fragment of the given class, after waiting for an
        // adapter and at least one laid-out child. Returns null when no such fragment is attached.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.lv_id);
                assertTrue(TestServer.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0));
                return list;
            }
        }
        return null;
    }

    static String row(RecyclerView list, int position) {
        // A fresh holder of view type 0 is bound at the position, so a row can be read without
        // scrolling to it. Every row has to use type 0 and hold an R.id.txt_id TextView.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.txt_id)).getText().toString();
    }

    private static int star(Activity detail) {
        // Robolectric records the resource a drawable was created from; comparing that id against
        // R.mipmap.star or R.mipmap.ystar tells which star is shown.
        return shadowOf(((ImageView) detail.findViewById(R.id.star_id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void librarySearchOpensItsItemsAndTheBookDetailWithItsThreeTabs() throws Exception {
        login(USER);
        SearchBookActivity search = Robolectric.buildActivity(SearchBookActivity.class,
                new Intent(app, SearchBookActivity.class).putExtra("type", "myBook")).setup().pause().resume().get();
        WebView page = (WebView) search.findViewById(R.id.web_id);
        // The first load carries the type, an empty title and the user id.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/mobile_h5/search.do?type=myBook&title=&user_id=" + USER));
        assertEquals(1, StoreTest.watchers((TextView) search.findViewById(R.id.zx1_id))); // after a return too
        ((EditText) search.findViewById(R.id.zx1_id)).setText("理论");
        // Typing reloads the page, with the title percent-encoded as UTF-8 bytes.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&title=%E7%90%86%E8%AE%BA&user_id=" + USER));
        for (String item : new String[]{"3001 videoDel", "4001 musicDel", "2001 magazineDel"}) {
            // Each entry is "id type": substring(0, 4) takes the four-digit id and substring(5)
            // the type after the space, so every id here has to be exactly four digits.
            tapItem(search, item.substring(0, 4), item.substring(5));
            Intent detail = next(search);
            // Magazines open BookinfoActivity1, and video and music open VedioinfoActivity, each
            // with a BookInfo extra "book" holding the tapped id. Class name and id are joined so
            // one assertion checks both.
            assertEquals((item.contains("magazine") ? BookinfoActivity1.class : VedioinfoActivity.class).getName() + item.substring(0, 4),
                    detail.getComponent().getClassName() + ((BookInfo) detail.getSerializableExtra("book")).getId());
        }
        // The comment count is read from the server first, so the tab label and the end of paging
        // are checked against it rather than a fixed number.
        int comments = call("store_product_detail", "id=1001").getJSONObject("dataList").getIntValue("commentNum");
        tapItem(search, "1001", "bookDel");
        final BookinfoActivity1 detail = open(BookinfoActivity1.class, next(search));
        assertTrue(TestServer.idleUntil(() -> text(detail, R.id.book_name_id).equals("理论学习读本")));
        // One string joins eight views in order: title bar, author, category, publisher, date,
        // edition, old price and new price.
        assertEquals("图书详情|张明|马克思主义理论|新知出版社|2023-05-01出版|电子书|¥48.00|¥38.40", text(detail, R.id.tittle_id,
                R.id.author_id, R.id.book_type, R.id.book_print, R.id.book_time, R.id.e_book_id, R.id.price_old_id, R.id.price_new_id));

        // Description, catalogue (the catalog's spans), comments paged as the list scrolls to its end.
        ViewGroup indicator = (ViewGroup) detail.findViewById(R.id.indicator);
        // Indicator child 2 is the comments tab, and its label carries the server's count.
        assertEquals("评论(" + comments + ")", ((TextView) indicator.getChildAt(2)).getText().toString());
        assertEquals("一本面向干部的理论学习读本，分专题讲解基本理论。", row(tab(detail, BookJsFragmentActivity.class), 0));
        // Clicking indicator child 1 switches to the catalogue; tab() then waits for that
        // fragment's list to fill.
        indicator.getChildAt(1).performClick();
        RecyclerView catalog = tab(detail, BookMlFragmentActivity.class);
        assertEquals(5, catalog.getAdapter().getItemCount());
        assertEquals("第一章 为什么要学习理论|第五章 持续学习", row(catalog, 0) + "|" + row(catalog, 4));
        indicator.getChildAt(2).performClick();
        final RecyclerView talk = tab(detail, BookPlFragmentActivity.class);
        // The first comment page holds ten items.
        assertEquals(10, talk.getAdapter().getItemCount());
        // Scrolling well past the last row triggers the next page. The wait ends only when the
        // adapter holds every comment the server counted. Because the last comment request asked
        // for cur=2, the total fits in two pages.
        talk.scrollBy(0, 100000);
        assertTrue(TestServer.idleUntil(() -> talk.getAdapter().getItemCount() == comments));
        assertEquals("2", TestServer.start().lastRequest("store_book_comment").get("cur"));
    }

    @Test
    public void footprintsOpenTheDetailWithItsTabHost() throws Exception {
        login(USER);
        // The server's count is read directly, because the tab label below is built from it.
        int comments = call("store_product_detail", "id=2001").getJSONObject("dataList").getIntValue("commentNum");
        MeFootActivity foot = open(MeFootActivity.class, new Intent(app, MeFootActivity.class));
        tapItem(foot, "2001", "magazineDel");
        // The footprints page opens BookinfoActivity, not BookinfoActivity1, so this test checks
        // the tab-host layout of the detail.
        final BookinfoActivity detail = open(BookinfoActivity.class, next(foot));
        assertTrue(TestServer.idleUntil(() -> text(detail, R.id.book_name_id).length() > 0));
        assertEquals("杂志详情|理论月刊 2024年第1期|电子杂志|¥12.00|¥10.00",
                text(detail, R.id.tittle_id, R.id.book_name_id, R.id.e_book_id, R.id.price_old_id, R.id.price_new_id));
        // Robolectric keeps tab indicators as specs; its tab changes loop with the screen's listener, so none here.
        FragmentTabHost tabs = (FragmentTabHost) detail.findViewById(R.id.tablayout);
        // The spec is found by its tag, which equals its label text including the count; reading
        // the indicator label from the spec avoids switching tabs.
        assertEquals("评论(" + comments + ")", shadowOf(shadowOf(tabs).getSpecByTag("评论(" + comments + ")")).getIndicatorLabel());
        final ViewGroup content = (ViewGroup) detail.findViewById(R.id.content);
        // Waits until the description fragment has put its text view into the tab host's content.
        assertTrue(TestServer.idleUntil(() -> content.findViewById(R.id.txt_id) != null));
        assertEquals("理论月刊本期聚焦理论学习与实践。", ((TextView) content.findViewById(R.id.txt_id)).getText().toString());
        detail.findViewById(R.id.btn_read_id).performClick();
        Intent download = shadowOf(detail).getNextStartedService();
        // Read starts a download service whose "url" extra is the server's epub/<id>.epub.
        assertEquals(TestServer.start().baseUrl() + "epub/2001.epub", download.getStringExtra("url"));
        // A second tap while it downloads starts no second download.
        detail.findViewById(R.id.btn_read_id).performClick();
        assertNull(shadowOf(detail).getNextStartedService());
        // Cut off midway: the download dialog closes, no reader opens, and read downloads it again, once.
        runService(download.putExtra("url", cutOff()), DownloadFileServicedetel.class);
        assertTrue(TestServer.idleUntil(() -> receivers("com.yy.cn.wcc") == 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());
        detail.findViewById(R.id.btn_read_id).performClick();
        // The new tap has to start a fresh download. next() waits for the reader intent, and after
        // the main looper idles no second activity may follow.
        runService(shadowOf(detail).getNextStartedService(), DownloadFileServicedetel.class);
        next(detail);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Read tapped before the detail has arrived (here it never does): nothing happens.
        BookInfo unknown = new BookInfo();
        unknown.setId("1999");
        unknown.setType("bookDel");
        // Both detail classes get the same early tap, and neither may start a download.
        for (Class<? extends Activity> screen : new Class[]{BookinfoActivity.class, BookinfoActivity1.class}) {
            Activity early = open(screen, new Intent(app, screen).putExtra("book", unknown));
            early.findViewById(R.id.btn_read_id).performClick();
            assertNull(shadowOf(early).getNextStartedService());
        }
    }

    @Test
    public void favouriteNeedsLoginAndFlipsTheStarTheServerKeeps() throws Exception {
        // No login has happened in this test, so the detail is opened as a guest.
        BookinfoActivity1 guest = detail("1003", "bookDel");
        for (int button : new int[]{R.id.star_id, R.id.add_car_id, R.id.buy_button_id}) {
            guest.findViewById(button).performClick();
            // Each of star, add-to-cart and buy sends a guest to LoginActivity instead of acting.
            assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        }
        login(USER);
        final BookinfoActivity1 detail = detail("1003", "bookDel");
        // The star is read rather than assumed, because the server keeps the favourite between
        // opens; flipped is whichever of star and ystar is not shown now.
        final int before = star(detail);
        final int flipped = before == R.mipmap.star ? R.mipmap.ystar : R.mipmap.star;
        detail.findViewById(R.id.star_id).performClick();
        assertTrue(TestServer.idleUntil(() -> star(detail) == flipped));
        final BookinfoActivity1 again = detail("1003", "bookDel");
        // A freshly opened detail shows the flipped star, so the state has to come from the server
        // and not from the earlier view.
        assertEquals(flipped, star(again));
        again.findViewById(R.id.star_id).performClick();
        // Tapping again restores the starting star and leaves the server's favourite as it was.
        assertTrue(TestServer.idleUntil(() -> star(again) == before));
    }

    @Test
    public void shareHandsTheBookToTheShareSdk() throws Exception {
        // The static last share is cleared, so the wait below can only be satisfied by this tap.
        OnekeyShare.lastShown = null;
        detail("1001", "bookDel").findViewById(R.id.share_id).performClick();
        assertTrue(TestServer.idleUntil(() -> OnekeyShare.lastShown != null));
        OnekeyShare share = OnekeyShare.lastShown;
        // The share carries the book name as its text and the cover path as its image url.
        assertEquals("理论学习读本|upload/product/1001.jpg", share.getText() + "|" + share.getImageUrl());
        assertEquals("http://www.reading.example/book_mobile/goBookDetail.do?id=1001&mobile_type=wap&userId=123", share.getUrl());
    }

    @Test
    public void editionPopupSetsThePricesAddsToTheCartAndBuys() throws Exception {
        login(USER);
        final BookinfoActivity1 detail = detail("1002", "bookDel");
        detail.findViewById(R.id.add_car_id).performClick();
        // The popup belongs to the application's shadow; the latest one is the sheet that
        // add-to-cart just opened.
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        sheet.findViewById(R.id.pop_paper_id).performClick();
        // Choosing paper changes the edition label and both prices on the detail itself, not only
        // in the sheet.
        assertTrue(TestServer.idleUntil(() -> text(detail, R.id.e_book_id, R.id.price_old_id, R.id.price_new_id).equals("纸质书|¥56.00|¥49.00")));
        sheet.findViewById(R.id.pop_both_id).performClick();
        // Choosing both editions joins the two labels and shows the combined prices.
        assertTrue(TestServer.idleUntil(() -> text(detail, R.id.e_book_id, R.id.price_old_id, R.id.price_new_id).equals("电子书纸质书|¥112.00|¥93.80")));
        sheet.findViewById(R.id.pop_add_id).performClick();
        // With one tap on add before confirming, the cart request has to carry product_num 2, and
        // epbook as the product type for this selection.
        sheet.findViewById(R.id.pop_sure_id).performClick();
        assertTrue(TestServer.idleUntil(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("2|epbook", TestServer.start().lastRequest("cart_insert").get("product_num") + "|" + TestServer.start().lastRequest("cart_insert").get("product_type"));

        // Buying now goes on to the order confirmation with the edition the detail shows.
        detail.findViewById(R.id.buy_button_id).performClick();
        // Buy opens a sheet as well; its buy button goes straight to order confirmation and adds
        // nothing to the cart.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_buy_id).performClick();
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(SureOrderActivity.class.getName(), order.getComponent().getClassName());
        // The "car" extra is a serialized list of cart lines; the unchecked cast relies on the
        // screen putting CarBookinfo.DataListBean items in it.
        CarBookinfo.DataListBean line = ((List<CarBookinfo.DataListBean>) order.getSerializableExtra("car")).get(0);
        assertEquals("1002|epbook|1|93.80", line.getId() + "|" + line.getType() + "|" + line.getNum() + "|" + line.getMobile());
        // The float extra "mn" is the order total; a tolerance of 0.001 absorbs float rounding of
        // 93.8.
        assertEquals(93.8f, order.getFloatExtra("mn", 0), 0.001f);

        login("99999"); // a user the server does not know: it refuses
        // R.id.dian_id opens the same cart sheet, and confirming it for an unknown user has to
        // show the failure toast.
        detail("1002", "bookDel").findViewById(R.id.dian_id).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_sure_id).performClick();
        assertTrue(TestServer.idleUntil(() -> "加入购物车失败".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void readDownloadsTheBookThenTheReaderStopsAtTheEndOfTheTrial() throws Exception {
        login(USER);
        BookinfoActivity1 detail = detail("1002", "bookDel");
        // Opening the detail has already sent read_book with this user's id.
        assertEquals(USER, TestServer.start().lastRequest("read_book").get("user_id"));
        detail.findViewById(R.id.btn_read_id).performClick();
        Intent download = shadowOf(detail).getNextStartedService();
        // The second tap comes before the service runs, so it has to start nothing new.
        detail.findViewById(R.id.btn_read_id).performClick(); // tapped twice: one download, and the reader opens once
        assertNull(shadowOf(detail).getNextStartedService());
        runService(download, DownloadFileServicedetel.class);
        // The download shows a ProgressDialog while it runs; the wait ends once one is the latest
        // dialog.
        assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Intent reading = next(detail);
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper idles no second reader is started, and the dialog is closed.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The service saves the book under the files directory as epub/<id>.epub and passes that
        // path as "path".
        File epub = new File(app.getFilesDir(), "epub/1002.epub");
        assertEquals(epub.getPath(), reading.getStringExtra("path"));
        // The default here is true, so the check passes only if the screen sends isBuy as false
        // for this book.
        assertFalse(reading.getBooleanExtra("isBuy", true));
        // Opening the reader also reports a read of product 1002 to the server.
        assertTrue(TestServer.idleUntil(() -> TestServer.start().lastRequest("add_read_number") != null
                && "1002".equals(TestServer.start().lastRequest("add_read_number").get("product_id"))));

        // The title page, then the chapters in order, up to the end of the trial (three pages).
        CoreReadActivity reader = open(CoreReadActivity.class, reading);
        // The page field reads current/total; the title page comes first with the book name and
        // author.
        assertTrue(text(reader, R.id.read_page, R.id.read_content).startsWith("1/5|经济学通识十二讲\n\n李华"));
        reader.findViewById(R.id.read_next).performClick();
        assertTrue(text(reader, R.id.read_page, R.id.read_content).startsWith("2/5|第一讲 什么是经济学\n\n经济学研究的是稀缺资源如何配置。"));
        reader.findViewById(R.id.read_next).performClick();
        // Next, previous and next again end on page 3, so previous undoes exactly one next.
        reader.findViewById(R.id.read_prev).performClick();
        reader.findViewById(R.id.read_next).performClick();
        assertTrue(text(reader, R.id.read_page, R.id.read_content).startsWith("3/5|第二讲 供给与需求"));
        reader.findViewById(R.id.read_next).performClick();
        // Page 3 is the last page of the trial: another next stays on 3/5 and starts BuyActivity
        // instead.
        assertEquals("3/5", text(reader, R.id.read_page));
        BuyActivity buy = open(BuyActivity.class, shadowOf(reader).getNextStartedActivity());
        buy.findViewById(R.id.btn).performClick();
        // The buy screen's button finishes both itself and the reader.
        assertTrue(buy.isFinishing() && reader.isFinishing());

        // Downloaded already: the next read opens at once.
        BookinfoActivity1 back = detail("1002", "bookDel");
        back.findViewById(R.id.btn_read_id).performClick();
        // The file is already saved, so read opens the reader with the same path at once and
        // starts no download.
        assertEquals(epub.getPath(), open(CoreReadActivity.class, shadowOf(back).getNextStartedActivity()).getIntent().getStringExtra("path"));
        assertNull(shadowOf(back).getNextStartedService());
    }

    @Test
    public void boughtBookReadsToTheEndWithSettingsAndBackgrounds() throws Exception {
        login(USER);
        BookinfoActivity1 detail = detail("1001", "bookDel");
        detail.findViewById(R.id.btn_read_id).performClick();
        runService(shadowOf(detail).getNextStartedService(), DownloadFileServicedetel.class);
        Intent reading = next(detail);
        // The default here is false, so the check passes only when isBuy is explicitly true for a
        // bought book.
        assertTrue(reading.getBooleanExtra("isBuy", false));
        CoreReadActivity reader = open(CoreReadActivity.class, reading);
        // Starting on page 1, six taps pass page 6, so the last tap reaches the end and shows the
        // last-chapter toast.
        for (int i = 0; i < 6; i++) {
            reader.findViewById(R.id.read_next).performClick();
        }
        assertTrue(text(reader, R.id.read_page, R.id.read_content).startsWith("6/6|第五章 持续学习"));
        assertEquals("已经是最后一章", ShadowToast.getTextOfLatestToast());

        reader.findViewById(R.id.read_settings).performClick();
        BookSettingsActivity settings = open(BookSettingsActivity.class, shadowOf(reader).getNextStartedActivity());
        // The settings screen takes its action bar title from R.string.book_read_settings.
        assertEquals(app.getString(R.string.book_read_settings), settings.getActionBar().getTitle().toString());
        reader.findViewById(R.id.read_bg).performClick();
        AlertDialog backgrounds = (AlertDialog) ShadowDialog.getLatestDialog();
        // The background dialog offers three choices, and index 1 is chosen.
        assertEquals(3, backgrounds.getListView().getAdapter().getCount());
        shadowOf(backgrounds).clickOnItem(1);
        // The choice is saved in the private "reader" preferences under "bg" as its asset path,
        // and the root view gets a background.
        assertEquals("reader_bg/bg2.png", reader.getSharedPreferences("reader", Activity.MODE_PRIVATE).getString("bg", null));
        assertTrue(reader.findViewById(R.id.read_root).getBackground() != null);
        // The chosen background's mark leaves a row view reused for another background.
        reader.findViewById(R.id.read_bg).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 is the chosen background, so its row is built with the mark showing.
        View reused = choices.getAdapter().getView(1, null, choices);
        // Reusing that marked row as convertView for position 0 has to hide the mark again.
        assertEquals(View.INVISIBLE, choices.getAdapter().getView(0, reused, choices).findViewById(R.id.bgSelectIcon).getVisibility());
        PopGalleryAdapter gallery = new PopGalleryAdapter(app, "reader_bg", null, "reader_bg/bg2.png");
        // The same check made directly on a PopGalleryAdapter given bg2 as the selected path.
        assertEquals(View.INVISIBLE, gallery.getView(0, gallery.getView(1, null, null), null).findViewById(R.id.bgSelectIcon).getVisibility());
    }

    @Test
    public void detailFromAReadingClubKeepsTheBookForTheCartAndTheRead() throws Exception {
        login(USER);
        // ReadHuiInfoActivity's part: the product's detail, cached as "mm" and handed on as "bookdel".
        BookDetelInfo book = JSON.parseObject(call("store_product_detail", "id=1003&user_id=" + USER).toJSONString(), BookDetelInfo.class);
        FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, book, "mm");
        // The detail comes in the intent and in the "mm" cache, so the name is checked at once
        // without waiting for the server.
        BookinfoActivity1 detail = open(BookinfoActivity1.class, new Intent(app, BookinfoActivity1.class).putExtra("bookdel", book));
        assertEquals("中国历史简明读本", text(detail, R.id.book_name_id));
        detail.findViewById(R.id.add_car_id).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        // The cart sheet is dismissed, so it is out of the way of the read tap below.
        shadowOf(app).getLatestPopupWindow().dismiss();
        detail.findViewById(R.id.btn_read_id).performClick();
        Intent service = shadowOf(detail).getNextStartedService();
        // The download takes its url and the book id from the handed-over detail.
        assertEquals(TestServer.start().baseUrl() + "epub/1003.epub|1003", service.getStringExtra("url") + "|" + service.getStringExtra("id"));
    }

    /** The server's rules: comment pages, the shelf, the refusals. */
    @Test
    public void serverPagesCommentsListsShelvesAndRefuses() throws Exception {
        int total = call("store_product_detail", "id=1001").getJSONObject("dataList").getIntValue("commentNum");
        // The first comment page holds ten items when no cur is given.
        assertEquals(10, call("store_book_comment", "id=1001").getJSONArray("dataList").size());
        // Newest first: the oldest comment ends the last page.
        assertEquals("内容扎实，适合系统学习。", call("store_book_comment", "id=1001&cur=2").getJSONArray("dataList").getJSONObject(total - 11).getString("context"));
        // shelf_list: what the user owns, by type, sorted as asked (else as owned); nobody's shelf is empty.
        assertEquals("[1001, 1003, 2001]", ids(call("shelf_list", "user_id=" + USER + "&type=book").getJSONArray("dataList")));
        // Without a user_id the shelf is an empty list, not an error.
        assertEquals("[]", ids(call("shelf_list", "type=book&sort=author").getJSONArray("dataList")));
        assertEquals("没有该类型的书架", call("shelf_list", "user_id=" + USER + "&type=news").getString("respMsg"));
        assertEquals("不能分享", call("news_share", "id=9999&type=book").getString("respMsg"));
        // An empty user_id is refused with a message instead of a read record.
        assertEquals("用户不存在", call("read_book", "user_id=").getString("respMsg"));
    }

    private static String ids(JSONArray items) {
        // Collects each item's id; List.toString gives the form "[1001, 1003]" that the assertions
        // compare.
        return items.stream().map(item -> ((JSONObject) item).getString("id")).collect(Collectors.toList()).toString();
    }

    // The shelf tab of the home screen.

    private MainActivity shelfTab() {
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        // R.id.book switches the home screen to its shelf tab.
        main.findViewById(R.id.book).performClick();
        return main;
    }

    /** The shelf page of that type, once the shelf tab has built it. */
    private static Fragment page(final MainActivity main, final Class<? extends Fragment> type) {
        final List<Fragment> found = new ArrayList<>();
        // Polls until a shelf page of the given class is attached and has its view. Only children
        // of a BookBaseTabViewpagerFragment are searched, and the first match is kept in found
        // because the lambda cannot assign a local.
        assertTrue(TestServer.idleUntil(() -> {
            for (Fragment shelf : main.getSupportFragmentManager().getFragments()) {
                List<Fragment> pages = shelf instanceof BookBaseTabViewpagerFragment ? shelf.getChildFragmentManager().getFragments() : null;
                for (Fragment page : pages == null ? new ArrayList<Fragment>() : pages) {
                    if (type.isInstance(page) && page.getView() != null) {
                        found.add(page);
                        return true;
                    }
                }
            }
            return false;
        }));
        return found.get(0);
    }

    private static View cell(final RecyclerView grid, final int position) {
        // A holder exists only once the position is laid out; the wait covers layout passes the
        // adapter triggers.
        assertTrue(TestServer.idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null));
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent lastService(Activity screen) {
        Intent last = null;
        // getNextStartedService removes each intent, so the loop drains every service started so
        // far and keeps the last.
        for (Intent service; (service = shadowOf(screen).getNextStartedService()) != null; ) {
            last = service;
        }
        return last;
    }

    @Test
    public void bookShelfDownloadsInPlaceThenOpensTheReaderAndSortsByName() throws Exception {
        login(USER);
        MainActivity main = shelfTab();
        final RecyclerView grid = (RecyclerView) page(main, BookHomeFragmentActivity.class).getView().findViewById(R.id.recycler_view_id);
        // The grid is ready when its adapter holds the user's three books.
        assertTrue(TestServer.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3));
        final View first = cell(grid, 0); // by author: 理论月刊编辑部, 王立, 张明
        // R.id.img_id is the not-downloaded marker; it shows before the download.
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_id).getVisibility());
        first.performClick();
        // Tapping an undownloaded cell starts a download in place rather than opening the reader.
        Intent download = lastService(main);
        assertEquals(TestServer.start().baseUrl() + "epub/2001.epub|2001", download.getStringExtra("url") + "|" + download.getStringExtra("id"));
        // A progress broadcast for a different id must not move this row's bar.
        app.sendBroadcast(new Intent("com.yy.cn.i").putExtra("m", "100").putExtra("i", 50).putExtra("id", "1001")); // another book's
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ProgressBar) first.findViewById(R.id.firstBar)).getProgress());
        runService(download, DownloadFileService.class);
        assertTrue(TestServer.idleUntil(() -> first.findViewById(R.id.firstBar).getVisibility() == View.GONE));
        assertEquals(View.GONE, first.findViewById(R.id.img_id).getVisibility());
        File epub = new File(app.getFilesDir(), "epub/2001.epub");
        ProgressBar bar = (ProgressBar) first.findViewById(R.id.firstBar);
        // When the download finishes, the bar's max and progress both equal the saved file's
        // length.
        assertEquals(epub.length() + "|" + epub.length(), bar.getMax() + "|" + bar.getProgress());
        // Once finished, the row no longer listens for progress or completion broadcasts.
        assertEquals("0|0", receivers("com.yy.cn.i") + "|" + receivers("com.yy.cn.wc")); // the finished download is no longer watched
        first.performClick();
        Intent reading = shadowOf(main).getNextStartedActivity();
        assertTrue(reading.getBooleanExtra("isBuy", false));
        // A downloaded cell opens the reader directly, with isBuy true for an owned book.
        assertEquals("理论月刊 2024年第1期", text(open(CoreReadActivity.class, reading), R.id.read_title));

        // The sort popup: by name the first is 理论学习读本, not downloaded yet.
        final RecyclerView.Adapter byAuthor = grid.getAdapter();
        page(main, BookHomeFragmentActivity.class).getParentFragment().getView().findViewById(R.id.right_sx_id).performClick();
        // In the sort popup, R.id.rt_id chooses sorting by name.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rt_id).performClick();
        assertTrue(TestServer.idleUntil(() -> grid.getAdapter() != byAuthor));
        cell(grid, 0).performClick();
        // Two taps on the same undownloaded cell; the last started service has to be for 1001.
        cell(grid, 0).performClick();
        Intent again = lastService(main);
        assertEquals("1001", again.getStringExtra("id"));
        // A row view that showed the downloaded 2001 shows the marker again for 1001.
        RecyclerView.ViewHolder reused = grid.getAdapter().createViewHolder(grid, 0);
        // One holder is bound to positions 2, 1 and 0 in turn, so it shows other books before
        // 1001, and the marker still has to be visible.
        for (int i = 2; i >= 0; i--) {
            grid.getAdapter().bindViewHolder(reused, i);
        }
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.img_id).getVisibility());
        // The downloading row listens to exactly one progress and one completion broadcast.
        assertEquals("1|1", receivers("com.yy.cn.i") + "|" + receivers("com.yy.cn.wc"));
        // Cut off midway: the row stops waiting and shows no progress, so it can be tapped again.
        runService(again.putExtra("url", cutOff()), DownloadFileService.class);
        // A cut-off download unregisters both receivers and leaves the row's bar at 0.
        assertTrue(TestServer.idleUntil(() -> receivers("com.yy.cn.i") + receivers("com.yy.cn.wc") == 0));
        assertEquals(0, ((ProgressBar) cell(grid, 0).findViewById(R.id.firstBar)).getProgress());
    }

    /** Paths saved by earlier downloads are kept; a download cut off midway leaves no file and says so. */
    @Test
    public void downloadsKeepEarlierPathsAndACutOffDownloadLeavesNoFile() throws Exception {
        for (String id : new String[]{"1001", "1003"}) {
            // Each download gets the server's epub for its id; the wait ends when the saved path
            // list ends with that id.
            runService(new Intent(app, DownloadFileServicedetel.class).putExtra("url", TestServer.start().baseUrl() + "epub/" + id + ".epub")
                    .putExtra("id", id), DownloadFileServicedetel.class);
            assertTrue(TestServer.idleUntil(() -> savedIds().endsWith(id + "]")));
        }
        // The second download appends to the saved paths and keeps the first.
        assertEquals("[1001, 1003]", savedIds());
        List<Class<? extends IntentService>> services = Arrays.asList(DownloadFileService.class, DownloadFileServicedetel.class);
        for (Class<? extends IntentService> service : services) {
            // Toasts are cleared first, so the failure toast seen has to come from this service.
            ShadowToast.reset();
            runService(new Intent(app, service).putExtra("url", cutOff()).putExtra("id", "1002"), service);
            assertTrue(TestServer.idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast())));
            // Neither service may leave a partial file behind.
            assertFalse(new File(app.getFilesDir(), "epub/1002.epub").exists());
        }
    }

    @SuppressWarnings("unchecked")
    private static String savedIds() {
        List<BookPath> paths = (List<BookPath>) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "bookPath");
        // Returns "" when nothing has been cached yet; otherwise the ids in saved order, for
        // example "[1001, 1003]".
        return paths == null ? "" : paths.stream().map(BookPath::getId).collect(Collectors.toList()).toString();
    }

    /** A server that answers an EPUB with part of its body, then drops the connection; its url. */
    static String cutOff() throws IOException {
        // Port 0 lets the system choose a free port; the socket takes a backlog of one and is
        // bound to loopback only.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            // The server socket closes after its single client, so the url answers one request
            // only.
            try (ServerSocket s = server; Socket client = s.accept()) {
                // The header promises a 100000-byte body.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // Only 4096 zero bytes of the promised body are sent.
                client.getOutputStream().write(new byte[4096]);
                client.getOutputStream().flush();
                // Pausing lets the client read the partial body before the connection drops.
                Thread.sleep(300);
                client.setSoLinger(true, 0); // the close resets the connection
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/cut.epub";
    }

    /** Each shelf page listens once per broadcast however often the screen comes back, and no longer once it is gone. */
    @Test
    public void shelfPagesListenOnceAndStopWithTheScreen() {
        login(USER);
        // setup() resumes the screen once; the pause, stop and resume sequence below adds more
        // returns.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        screen.get().findViewById(R.id.book).performClick();
        page(screen.get(), BookHomeFilmFragmentActivity.class);
        // The magazine page is added by hand next to the shelf pages, and commitNow attaches it
        // before the lifecycle changes.
        screen.get().getSupportFragmentManager().beginTransaction().add(BookzazFragmentActivity.newInstance(), "magazines").commitNow();
        screen.pause().stop().start().resume().pause().resume();
        // books, media (two on select) and magazines
        assertEquals("3|4|1|2|2", counts("com.yy.cn.reflash", "com.yy.cn.select", "com.css.tobookstore", "com.yy.cn.pay.order", "com.yy.cn.removeshelf"));
        screen.pause().stop().destroy();
        // Destroying the screen must leave no receiver for any of the five actions.
        assertEquals("0|0|0|0|0", counts("com.yy.cn.reflash", "com.yy.cn.select", "com.css.tobookstore", "com.yy.cn.pay.order", "com.yy.cn.removeshelf"));
    }

    private int receivers(String action) {
        // The number of registered receivers whose filters match an intent with only this action.
        return shadowOf(app).getReceiversForIntent(new Intent(action)).size();
    }

    private String counts(String... actions) {
        List<String> counts = new ArrayList<>();
        for (String action : actions) {
            counts.add(String.valueOf(receivers(action)));
        }
        return String.join("|", counts);
    }

    @Test
    public void mediaShelfOpensThePlayersAndTheSearchIconTheLibrarySearch() {
        login(USER);
        MainActivity main = shelfTab();
        View shelf = page(main, BookHomeFragmentActivity.class).getParentFragment().getView();
        TabLayout tabs = (TabLayout) shelf.findViewById(R.id.tb_id);
        // Tab 1 of the shelf is the media tab.
        assertEquals("影音", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        final RecyclerView grid = (RecyclerView) page(main, BookHomeFilmFragmentActivity.class).getView().findViewById(R.id.recycler_view_id);
        assertTrue(TestServer.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) cell(grid, i).findViewById(R.id.name_id)).getText().toString());
        }
        // The media cells come back sorted by name.
        assertEquals("[名著朗读：红楼梦选段, 三分屏课件：形势与政策专题, 新时代党课十讲]", names.toString()); // by name
        // R.id.bf_id shows the R.mipmap.yb drawable on the first cell.
        assertEquals(R.mipmap.yb, shadowOf(((ImageView) cell(grid, 0).findViewById(R.id.bf_id)).getDrawable()).getCreatedFromResId());
        cell(grid, 2).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VedioActivity.class.getName(), video.getComponent().getClassName());
        // A video opens VedioActivity with the shelf item as "book" and "home" as "from".
        assertEquals("3001|home", ((ShuJia.DataListBean) video.getSerializableExtra("book")).getId() + "|" + video.getStringExtra("from"));
        cell(grid, 1).performClick();
        Intent video3 = shadowOf(main).getNextStartedActivity();
        assertEquals(SanFenPActivity.class.getName(), video3.getComponent().getClassName());
        // A three-screen courseware item opens SanFenPActivity with only its id.
        assertEquals("3003", video3.getStringExtra("id"));
        shelf.findViewById(R.id.right_id).performClick();
        // The shelf's search icon opens the library search for myMedia.
        assertEquals("myMedia", open(SearchBookActivity.class, shadowOf(main).getNextStartedActivity()).getIntent().getStringExtra("type"));
    }

    @Test
    public void loggedOutShelfPromptsToTheStore() {
        // No login, so the shelf loads as a guest.
        MainActivity main = shelfTab();
        final View books = page(main, BookHomeFragmentActivity.class).getView();
        assertTrue(TestServer.idleUntil(() -> books.findViewById(R.id.recycler_view_id).getVisibility() == View.GONE));
        // A guest sees the empty-shelf view instead of the grid.
        assertEquals(View.VISIBLE, books.findViewById(R.id.rv_id).getVisibility());
        TextView toStore = (TextView) books.findViewById(R.id.btn_id);
        assertEquals("去书城逛逛", toStore.getText().toString());
        toStore.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The to-store button starts MainActivity again and finishes the current screen.
        assertTrue(main.isFinishing());
    }
}
