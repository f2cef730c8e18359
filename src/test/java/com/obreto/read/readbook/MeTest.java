/*
 * Drives the app's Me tab end to end under Robolectric against TestServer. start() resets the
 * server, grants permissions, marks the device online and clears the member id, and login() stores
 * user 10001. meTab() then walks from the launcher through the welcome screen to the home screen
 * and its Me tab. Each test clicks a menu entry and moves from screen to screen with next() and
 * open(), which wait on TestServer.idleUntil for the started intent and check its class. H5 item
 * taps go through the page's "test" JavaScript bridge via tap() and item(), and
 * errorPageAndRetry() and links() check each web view's error view and link routing. login() has
 * to run before meTab() for menu entries to skip the login screen.
 */
package com.obreto.read.readbook;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.obreto.read.readbook.activity.Find.ReadHuiInfoActivity;
import com.obreto.read.readbook.activity.Information.InformationDetail;
import com.obreto.read.readbook.activity.Login.LoginActivity;
import com.obreto.read.readbook.activity.Login.WelcomeActivity;
import com.obreto.read.readbook.activity.Me.AboutActivity;
import com.obreto.read.readbook.activity.Me.CollectionActivity;
import com.obreto.read.readbook.activity.Me.JiFenActivity;
import com.obreto.read.readbook.activity.Me.JiFenDhActivity;
import com.obreto.read.readbook.activity.Me.JiFenInfoActivity;
import com.obreto.read.readbook.activity.Me.JiFenVedioActivity;
import com.obreto.read.readbook.activity.Me.MeFootActivity;
import com.obreto.read.readbook.activity.Me.MePingLunActivity;
import com.obreto.read.readbook.activity.Me.MeReadHActivity;
import com.obreto.read.readbook.activity.Store.BookinfoActivity;
import com.obreto.read.readbook.activity.Store.BookinfoActivity1;
import com.obreto.read.readbook.activity.Store.CarActivity;
import com.obreto.read.readbook.activity.Store.MainActivity;
import com.obreto.read.readbook.activity.Store.MingjzlActivity;
import com.obreto.read.readbook.activity.Store.MingjzlInfoActivity;
import com.obreto.read.readbook.activity.Store.SanFenPActivity;
import com.obreto.read.readbook.activity.Store.VedioActivity;
import com.obreto.read.readbook.activity.Store.VedioPlayActivity;
import com.obreto.read.readbook.activity.Store.VedioinfoActivity;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.fragment.Me.MeFragmentActivity;
import com.obreto.read.readbook.fragment.Store.VideoPlFragmentActivity;
import com.obreto.read.readbook.Service.DownloadFileServicedetel;
import com.pelnoria.reader.activity.CoreReadActivity;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.NetWorkUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's menu and its screens: points, exchange records, points details, footprints, comments, clubs, collection, about. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MeTest.FrameworkTabHost.class, MeTest.FrameworkTabSpec.class})
public class MeTest {
    /** Robolectric's own TabHost shadow keeps the tabs out of the tab widget: these let the framework's tab host run. */
    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    // Listed in @Config next to FrameworkTabHost. It declares no methods, so it stands in for the
    // default TabSpec shadow and adds no behaviour of its own.
    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    // Fresh application from start(), set before every test.
    private Application app;

    @Before
    public void setUp() {
        // Runs before every test, so each test begins with no member id. Tests that need a user
        // call login() after this.
        app = start();
    }

    /** The server, what a user grants when the screens ask, an online device and no user yet. */
    static Application start() {
        // Tests call TestServer.start() again later only to read lastRequest, relying on it to
        // hand back the server already running.
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so no runtime permission request interrupts the screens under test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.BODY_SENSORS,
                Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        // NetWorkUtil reads this flag. OrderTest turns it off for one step to make a request fail.
        NetWorkUtil.NETWORK = true;
        // An empty member id is the logged-out state that menuAsksForLoginFirstExceptAbout depends
        // on.
        Constants.MEMBER_ID_VALUE = "";
        return app;
    }

    static String h5() {
        // Absolute base of the H5 pages. Tests append a path, for example h5() +
        // "/jifen.do?user_id=10001".
        return API.getAbsoluteUrl(API.MOBILE_H5);
    }

    /** What the app stores after the login of the known user. */
    static void login() {
        // Both the cached "userid" entry and the static member id are set, so any code reading
        // either one sees user 10001, the id the expected URLs carry.
        FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "10001", "userid");
        Constants.MEMBER_ID_VALUE = "10001";
    }

    /** From the launcher to the home screen, then the Me tab; returns the home screen. */
    static MainActivity meTab(Application app) {
        // The launch intent comes from the package manager, so the welcome screen gets the same
        // intent a launcher tap would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Advances the main looper's clock by two seconds so delayed work posted by the welcome
        // screen runs and starts the next activity, which the following line picks up.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // The idle after the click lets the tab switch commit, so MeFragmentActivity is attached
        // before menu() looks for it.
        main.findViewById(R.id.me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static View menu(MainActivity main, int id) {
        // Looks for the fragment by type among those attached. If meTab() did not reach the Me
        // tab, the lookup ends in the AssertionError.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragmentActivity) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no Me tab");
    }

    /** The next screen a started (waiting for the server where a call comes first), checked by class. */
    static Intent next(Activity a, Class<?> expected) {
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the first non-null result is stored and
        // not lost between polls.
        assertTrue("nothing started", TestServer.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
        // Comparing class names means a detour, such as to LoginActivity, fails here with both
        // names shown.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Builds the screen from the exact intent the app started, so its extras reach onCreate,
        // then setup() runs it through to resume.
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    /** The H5 page's part: an item tap calls the bridge the screen registered as "test". */
    static void tap(WebView web, String json) throws Exception {
        // "test" is the bridge name the screens register. Reflection is used because the bridge's
        // class is not known here, and setAccessible covers a class that is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("test");
        Method m = bridge.getClass().getMethod("h5CallAppAnd2And3", String.class);
        m.setAccessible(true);
        m.invoke(bridge, json);
    }

    static String item(String type, String id, String more) {
        // item("bookDel", "1003", ",\"jifen\":\"300\"") gives
        // {"type":"bookDel","id":"1003","nodeId":"7","jifen":"300"}. more has to be empty or begin
        // with a comma.
        return "{\"type\":\"" + type + "\",\"id\":\"" + id + "\",\"nodeId\":\"7\"" + more + "}";
    }

    // A TextView yields its own text. A ViewGroup joins its children's texts, each followed by a
    // space, and any other view yields "". The stray spaces are why the tab regex allows \s* at
    // both ends.
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
            }
        }
        return all.toString();
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tittle_id)).getText().toString();
    }

    static WebView web(Activity a, int id) {
        return (WebView) a.findViewById(id);
    }

    /** A failed image leaves the page; a failed page shows the error view, whose retry takes it out again and reloads. */
    static void errorPageAndRetry(WebView web) {
        // The error view is inserted into this parent beside the web view, so its child count
        // tells whether the error view is showing.
        ViewGroup parent = (ViewGroup) web.getParent();
        // With false the container must still hold only the web view. With true a second child
        // appears.
        FindTest.loadError(web, false);
        assertEquals(1, parent.getChildCount());
        FindTest.loadError(web, true);
        assertEquals(2, parent.getChildCount());
        // The count is taken before the retry, so the check below counts only the reload the retry
        // button causes.
        int reloads = shadowOf(web).getReloadInvocations();
        // Index 0 is the error view, which sits before the web view once shown.
        parent.getChildAt(0).findViewById(R.id.online_error_btn_retry).performClick();
        assertEquals(1, parent.getChildCount());
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
    }

    /** A link off the page's server goes to the system; one on it loads in the view (with the bridge). */
    static void links(Activity screen, WebView web, String own) {
        // Calls the client directly, as the WebView would on a link tap.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "http://elsewhere.example/page.html");
        Intent out = shadowOf(screen).getNextStartedActivity();
        // Action and data are joined so one assertion shows both on failure.
        assertEquals(Intent.ACTION_VIEW + " http://elsewhere.example/page.html", out.getAction() + " " + out.getDataString());
        client.shouldOverrideUrlLoading(web, own);
        // A link on the page's own server is loaded back into the same view instead of leaving the
        // app.
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void menuAsksForLoginFirstExceptAbout() {
        MainActivity main = meTab(app);
        // next() consumes each started intent, so the five login redirects are checked one by one
        // on the same home screen.
        for (int id : new int[]{R.id.jifen_id, R.id.collect_id, R.id.foot_id, R.id.comment_id, R.id.resdbook_id}) {
            menu(main, id).performClick();
            next(main, LoginActivity.class);
        }
        menu(main, R.id.about).performClick();
        next(main, AboutActivity.class);
    }

    @Test
    public void pointsPageRulesAndItems() throws Exception {
        login();
        MainActivity main = meTab(app);
        menu(main, R.id.jifen_id).performClick();
        JiFenActivity points = open(main, JiFenActivity.class);
        assertEquals("我的积分", title(points));
        WebView web = web(points, R.id.web_id);
        // The points page URL carries the logged-in user's id.
        assertEquals(h5() + "/jifen.do?user_id=10001", shadowOf(web).getLastLoadedUrl());
        // The right-hand header button swaps both the title and the page loaded in the same web
        // view to the rules.
        points.findViewById(R.id.tittle3_id).performClick();
        assertEquals("积分规则", title(points));
        assertEquals(h5() + "/jifenRule.do?", shadowOf(web).getLastLoadedUrl());

        // The JSON's id and jifen fields reach JiFenInfoActivity as a BookInfo under the "id"
        // extra.
        tap(web, item("bookDel", "1003", ",\"jifen\":\"300\""));
        BookInfo book = (BookInfo) next(points, JiFenInfoActivity.class).getSerializableExtra("id");
        assertEquals("1003", book.getId());
        assertEquals("300", book.getJifen());
        // The tap also logs a page view. This waits for a pv_log request whose resourceId is the
        // tapped item, 1003.
        assertTrue(TestServer.idleUntil(() -> TestServer.start().lastRequest("pv_log") != null
                && "1003".equals(TestServer.start().lastRequest("pv_log").get("resourceId"))));
        tap(web, item("musicDel", "4002", ",\"jifen\":\"150\""));
        assertEquals("4002", ((BookInfo) next(points, JiFenVedioActivity.class).getSerializableExtra("book")).getId());
        tap(web, item("jfRecord", "", ",\"url\":\"/jfRecord.do?user_id=10001\""));
        assertEquals("/jfRecord.do?user_id=10001", ((BookInfo) next(points, JiFenDhActivity.class).getSerializableExtra("book")).getUrl());
        // An id the test treats as having no detail, sent without points, ends in this toast and
        // not a new screen.
        tap(web, item("bookDel", "9999", ""));
        assertTrue(TestServer.idleUntil(() -> "登陆成功，才能查看详情哟！".equals(ShadowToast.getTextOfLatestToast())));
        errorPageAndRetry(web);
    }

    /** The points page's "jfRecord" item opens the exchange records. */
    static JiFenDhActivity records(Application app) throws Exception {
        // Each call logs in and builds a new home screen, so every test using it starts from its
        // own points page.
        login();
        MainActivity main = meTab(app);
        menu(main, R.id.jifen_id).performClick();
        JiFenActivity points = open(main, JiFenActivity.class);
        tap(web(points, R.id.web_id), item("jfRecord", "", ",\"url\":\"/jfRecord.do?user_id=10001\""));
        return open(points, JiFenDhActivity.class);
    }

    @Test
    public void exchangeRecordsPageAndItems() throws Exception {
        JiFenDhActivity records = records(app);
        assertEquals("兑换记录", title(records));
        WebView web = web(records, R.id.web_id);
        assertEquals(h5() + "/jfRecord.do?user_id=10001", shadowOf(web).getLastLoadedUrl());
        tap(web, item("magazineDel", "2002", ",\"jifen\":\"100\""));
        assertEquals("2002", ((BookInfo) next(records, JiFenInfoActivity.class).getSerializableExtra("id")).getId());
        tap(web, item("videoDel", "3002", ",\"jifen\":\"300\""));
        assertEquals("3002", ((BookInfo) next(records, JiFenVedioActivity.class).getSerializableExtra("book")).getId());
        tap(web, item("jfRecord", "", ",\"url\":\"/jfRecord.do?page=2\""));
        assertEquals("/jfRecord.do?page=2", ((BookInfo) next(records, JiFenDhActivity.class).getSerializableExtra("book")).getUrl());
        errorPageAndRetry(web);
    }

    /** A points item tapped on the exchange records page, opened as the app opens it. */
    static <T extends Activity> T detail(JiFenDhActivity records, String json, Class<T> type) throws Exception {
        tap(web(records, R.id.web_id), json);
        return open(records, type);
    }

    @Test
    public void pointsBookDetailExchangeAndOwned() throws Exception {
        String json = item("bookDel", "1003", ",\"jifen\":\"300\"");
        JiFenDhActivity records = records(app);
        JiFenInfoActivity detail = detail(records, json, JiFenInfoActivity.class);
        TextView name = (TextView) detail.findViewById(R.id.book_name_id);
        // The detail loads from the server asynchronously, so the test waits for the name before
        // reading the other fields.
        assertTrue(TestServer.idleUntil(() -> name.getText().length() > 0));
        assertEquals("中国历史简明读本", name.getText().toString());
        assertEquals("王立", ((TextView) detail.findViewById(R.id.author_id)).getText().toString());
        assertEquals("电子书", ((TextView) detail.findViewById(R.id.e_book_id)).getText().toString());
        assertEquals("300", ((TextView) detail.findViewById(R.id.price_new_id)).getText().toString());
        FragmentTabHost tabs = (FragmentTabHost) detail.findViewById(R.id.tablayout);
        // Matches the three tab labels in order, the last with any number of comments in
        // parentheses, whatever spacing texts() adds.
        assertTrue(texts(tabs.getTabWidget()).matches("\\s*内容简介\\s+目录\\s+评论\\(\\d+\\)\\s*"));

        // The exchange spends points. Its success dialog's btn1 closes the detail screen.
        detail.findViewById(R.id.buy_button_id).performClick();
        assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(texts(done.getWindow().getDecorView()).contains("兑换成功"));
        done.findViewById(R.id.btn1).performClick();
        assertTrue(detail.isFinishing());

        // Opened again, the book is the user's: no exchange, and (downloaded before) it reads in full at once.
        File epub = new File(app.getFilesDir(), "epub/1003.epub");
        // An empty file at the book's local path makes the screen treat the book as already
        // downloaded. The reader then gets that same path.
        new FileOutputStream(epub).close();
        JiFenInfoActivity owned = detail(records, json, JiFenInfoActivity.class);
        // Once the server reports the book as the user's, the exchange button is hidden.
        assertTrue(TestServer.idleUntil(() -> owned.findViewById(R.id.buy_button_id).getVisibility() == View.GONE));
        owned.findViewById(R.id.btn_read_id).performClick();
        Intent reader = next(owned, CoreReadActivity.class);
        assertEquals(epub.getPath(), reader.getStringExtra("path"));
        // isBuy true tells the reader the book is owned.
        assertTrue(reader.getBooleanExtra("isBuy", false));
    }

    @Test
    public void pointsBookDetailReadShareFavouriteCart() throws Exception {
        JiFenInfoActivity detail = detail(records(app), item("magazineDel", "2002", ",\"jifen\":\"100\""), JiFenInfoActivity.class);
        assertTrue(TestServer.idleUntil(() -> "杂志详情".equals(title(detail))));
        assertEquals("电子杂志", ((TextView) detail.findViewById(R.id.e_book_id)).getText().toString());

        // Tapped twice before the download: one download.
        detail.findViewById(R.id.btn_read_id).performClick();
        // A second tap while the first download is pending.
        detail.findViewById(R.id.btn_read_id).performClick();
        Intent download;
        // Skips any other services started earlier until the download service's intent turns up.
        do {
            download = shadowOf(app).getNextStartedService();
        } while (!DownloadFileServicedetel.class.getName().equals(download.getComponent().getClassName()));
        // Drains the rest of the started services. None may be a second download, so the double
        // tap produced exactly one.
        for (Intent more; (more = shadowOf(app).getNextStartedService()) != null; ) {
            assertTrue(!DownloadFileServicedetel.class.getName().equals(more.getComponent().getClassName()));
        }
        assertEquals(TestServer.start().baseUrl() + "epub/2002.epub", download.getStringExtra("url"));
        // Cut off midway: the download dialog closes, and read downloads it again; the reader opens once.
        BookTest.runService(download.putExtra("url", BookTest.cutOff()), DownloadFileServicedetel.class);
        // The screen's receiver for "com.yy.cn.wcc" is gone once it has handled the failed
        // download. This waits for that.
        assertTrue(TestServer.idleUntil(() -> shadowOf(app).getReceiversForIntent(new Intent("com.yy.cn.wcc")).isEmpty()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(R.id.btn_read_id).performClick();
        // The second read starts a fresh download service, which runs to completion this time.
        BookTest.runService(shadowOf(app).getNextStartedService(), DownloadFileServicedetel.class);
        assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Intent reader = next(detail, CoreReadActivity.class);
        // A non-empty file at the local epub path shows the retried download completed. isBuy is
        // false because this magazine was not exchanged.
        assertTrue(new File(reader.getStringExtra("path")).length() > 0);
        assertEquals(new File(app.getFilesDir(), "epub/2002.epub").getPath(), reader.getStringExtra("path"));
        assertTrue(!reader.getBooleanExtra("isBuy", true));
        // The reader opened only once, after the complete download.
        assertNull(shadowOf(detail).getNextStartedActivity());

        detail.findViewById(R.id.share_id).performClick();
        assertTrue(TestServer.idleUntil(() -> OnekeyShare.lastShown != null && "读书文摘 2024年第3期".equals(OnekeyShare.lastShown.getText())));

        ImageView star = (ImageView) detail.findViewById(R.id.star_id);
        star.performClick();
        // Each star tap round-trips to the server. The drawable shows ystar after the first tap
        // and star again after the second.
        assertTrue(TestServer.idleUntil(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.ystar));
        star.performClick();
        assertTrue(TestServer.idleUntil(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.star));

        detail.findViewById(R.id.right_add).performClick();
        next(detail, CarActivity.class);

        // Read while there is no detail (its request failed): nothing happens.
        BookInfo gone = JSONParseUtil.parseObject(item("bookDel", "9999", ",\"jifen\":\"100\""), BookInfo.class);
        JiFenInfoActivity none = Robolectric.buildActivity(JiFenInfoActivity.class, new Intent().putExtra("id", gone)).setup().get();
        // The detail request for 9999 fails with this toast. Read then has no detail to act on and
        // starts nothing.
        assertTrue(TestServer.idleUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast())));
        none.findViewById(R.id.btn_read_id).performClick();
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void pointsVideoDetailCommentsPlayAndExchange() throws Exception {
        String json = item("videoDel", "3002", ",\"jifen\":\"300\"");
        JiFenDhActivity records = records(app);
        JiFenVedioActivity detail = detail(records, json, JiFenVedioActivity.class);
        TextView name = (TextView) detail.findViewById(R.id.book_name_id);
        assertTrue(TestServer.idleUntil(() -> name.getText().length() > 0));
        assertEquals("古都变迁", name.getText().toString());
        assertEquals("孙平", ((TextView) detail.findViewById(R.id.book_type)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.book_print)).getText().toString().startsWith("播放了"));

        // The comments tab opens (the tab host makes it by its class).
        FragmentTabHost tabs = (FragmentTabHost) detail.findViewById(R.id.tablayout);
        // Tab child 1 is the comments tab. The idle lets the tab host create and attach its
        // fragment.
        tabs.getTabWidget().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment comments = detail.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
        assertTrue(comments instanceof VideoPlFragmentActivity);
        RecyclerView list = (RecyclerView) comments.getView().findViewById(R.id.lv_id);
        // The list gets its adapter once the comments arrive from the server.
        assertTrue(TestServer.idleUntil(() -> list.getAdapter() != null));

        detail.findViewById(R.id.btn_read_id).performClick();
        next(detail, VedioPlayActivity.class);
        detail.findViewById(R.id.share_id).performClick();
        assertTrue(TestServer.idleUntil(() -> OnekeyShare.lastShown != null && "古都变迁".equals(OnekeyShare.lastShown.getText())));
        ImageView star = (ImageView) detail.findViewById(R.id.star_id);
        star.performClick();
        assertTrue(TestServer.idleUntil(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.ystar));

        detail.findViewById(R.id.buy_button_id).performClick();
        assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("兑换成功"));

        JiFenVedioActivity owned = detail(records, json, JiFenVedioActivity.class);
        assertTrue(TestServer.idleUntil(() -> owned.findViewById(R.id.buy_button_id).getVisibility() == View.GONE));
        owned.findViewById(R.id.btn_read_id).performClick();
        // For an owned video, read opens VedioActivity with the book, not the play screen that
        // opened before the exchange.
        assertEquals("3002", ((BookInfo) next(owned, VedioActivity.class).getSerializableExtra("book")).getId());

        // A three-screen video plays only when owned (3003 is on the user's shelf).
        JiFenVedioActivity three = detail(records, item("video3Del", "3001", ",\"jifen\":\"300\""), JiFenVedioActivity.class);
        assertTrue(TestServer.idleUntil(() -> ((TextView) three.findViewById(R.id.book_name_id)).getText().length() > 0));
        // 3001 is not owned, so read only shows the no-preview dialog and starts nothing.
        three.findViewById(R.id.btn_read_id).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("三分屏不支持试看，请去购买哟！"));
        assertEquals(null, shadowOf(three).getNextStartedActivity());
        JiFenVedioActivity ownedThree = detail(records, item("video3Del", "3003", ",\"jifen\":\"300\""), JiFenVedioActivity.class);
        assertTrue(TestServer.idleUntil(() -> ownedThree.findViewById(R.id.buy_button_id).getVisibility() == View.GONE));
        ownedThree.findViewById(R.id.btn_read_id).performClick();
        // The owned three-screen video opens SanFenPActivity with its id as a string extra.
        assertEquals("3003", next(ownedThree, SanFenPActivity.class).getStringExtra("id"));
    }

    @Test
    public void footprintsPageAndItems() throws Exception {
        login();
        MainActivity main = meTab(app);
        menu(main, R.id.foot_id).performClick();
        MeFootActivity foot = open(main, MeFootActivity.class);
        assertEquals("我的足迹", title(foot));
        WebView web = web(foot, R.id.wb_id);
        assertEquals("http://www.reading-app.example//mobile_h5/foot.do?user_id=10001", shadowOf(web).getLastLoadedUrl());
        tap(web, item("bookDel", "1001", ""));
        assertEquals("1001", ((BookInfo) next(foot, BookinfoActivity.class).getSerializableExtra("book")).getId());
        tap(web, item("videoDel", "3001", ""));
        next(foot, VedioinfoActivity.class);
        tap(web, item("newsDel", "61", ""));
        next(foot, InformationDetail.class);
        tap(web, item("famousDel", "71", ""));
        // Famous-author items open their detail with the column name as an extra.
        assertEquals("名家专栏", next(foot, MingjzlInfoActivity.class).getStringExtra("name"));
        errorPageAndRetry(web);
    }

    @Test
    public void myCommentsPageAndItems() throws Exception {
        login();
        MainActivity main = meTab(app);
        menu(main, R.id.comment_id).performClick();
        MePingLunActivity comments = open(main, MePingLunActivity.class);
        assertEquals("我的评论", title(comments));
        WebView web = web(comments, R.id.wb_id);
        assertEquals("http://www.reading.example//mobile_h5/comment.do?user_id=10001", shadowOf(web).getLastLoadedUrl());
        tap(web, item("bookDel", "1002", ""));
        assertEquals("1002", ((BookInfo) next(comments, BookinfoActivity1.class).getSerializableExtra("book")).getId());
        tap(web, item("videoDel", "3001", ""));
        next(comments, VedioinfoActivity.class);
        tap(web, item("newsDelC", "62", ""));
        next(comments, InformationDetail.class);
        tap(web, item("readTxt", "81", ""));
        // The club-text item opens MingjzlActivity, and the comments screen finishes itself.
        assertEquals("读书会全部内容", ((BookInfo) next(comments, MingjzlActivity.class).getSerializableExtra("book")).getName());
        assertTrue(comments.isFinishing());
        errorPageAndRetry(web);
        links(comments, web, "http://www.reading.example//mobile_h5/comment.do?page=2");
    }

    @Test
    public void myReadingClubsOnlineOfflineAndItems() throws Exception {
        login();
        MainActivity main = meTab(app);
        menu(main, R.id.resdbook_id).performClick();
        MeReadHActivity clubs = open(main, MeReadHActivity.class);
        WebView web = web(clubs, R.id.web_id);
        assertEquals("http://www.reading.example//mobile_h5/mineRead.do?type=online&user_id=10001", shadowOf(web).getLastLoadedUrl());
        ((Spinner) clubs.findViewById(R.id.spin)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://www.reading.example//mobile_h5/mineRead.do?type=offline&user_id=10001", shadowOf(web).getLastLoadedUrl());
        tap(web, item("readDel", "91", ""));
        assertEquals("91", ((BookInfo) next(clubs, ReadHuiInfoActivity.class).getSerializableExtra("book")).getId());
        clubs.findViewById(R.id.left_img).performClick();
        assertTrue(clubs.isFinishing());
        errorPageAndRetry(web);
        links(clubs, web, "http://www.reading.example//mobile_h5/readDel.do?id=91");
    }

    @Test
    public void collectionPageAndItems() throws Exception {
        login();
        MainActivity main = meTab(app);
        menu(main, R.id.collect_id).performClick();
        CollectionActivity collection = open(main, CollectionActivity.class);
        assertEquals("我的收藏", title(collection));
        WebView web = web(collection, R.id.wb_id);
        assertEquals(h5() + "/collect.do?type=book&user_id=10001", shadowOf(web).getLastLoadedUrl());
        tap(web, item("magazineDel", "2001", ""));
        assertEquals("2001", ((BookInfo) next(collection, BookinfoActivity.class).getSerializableExtra("book")).getId());
        tap(web, item("musicDel", "4001", ""));
        next(collection, VedioinfoActivity.class);
        // A music item caches a "vedio" entry in the system cache before opening the video detail.
        assertNotNull(FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "vedio"));
        errorPageAndRetry(web);
    }

    @Test
    public void aboutPage() {
        // No login here: About is the one menu entry that opens without one.
        MainActivity main = meTab(app);
        menu(main, R.id.about).performClick();
        AboutActivity about = open(main, AboutActivity.class);
        assertEquals("关于我们", title(about));
        assertEquals(h5() + "/aboutUs", shadowOf(web(about, R.id.web_id)).getLastLoadedUrl());
        errorPageAndRetry(web(about, R.id.web_id));
    }
}
