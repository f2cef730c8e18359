/*
 * Drives the store screens under Robolectric against the stub TestServer. Tests open MainActivity
 * or a store activity directly, then play the H5 page's part by passing item JSON to the "test"
 * JavaScript bridge. They check which activity the resulting Intent starts, its extras, the URL
 * each WebView last loaded and the pv_log request the server last received. setUp starts the
 * server and grants permissions before each test. openStore must run before tabSelect, homePage or
 * page, because it sets the main field they read. tap drains the application's started-activity
 * queue one Intent per call, so each assertion sees only the screen its own tap opened.
 */
package com.obreto.read.readbook;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obreto.read.readbook.activity.BookStore.SearchBookActivity;
import com.obreto.read.readbook.activity.Find.FindSearchReadHActivity;
import com.obreto.read.readbook.activity.Find.ReaderHuiActivity;
import com.obreto.read.readbook.activity.Find.WriterDelActivity;
import com.obreto.read.readbook.activity.Information.InformationDetail;
import com.obreto.read.readbook.activity.Store.AdActivity;
import com.obreto.read.readbook.activity.Store.BookinfoActivity1;
import com.obreto.read.readbook.activity.Store.CehuaBookActivity;
import com.obreto.read.readbook.activity.Store.CehuaMegssionActivity;
import com.obreto.read.readbook.activity.Store.CehuaMusicActivity;
import com.obreto.read.readbook.activity.Store.CehuaVideoActivity;
import com.obreto.read.readbook.activity.Store.FamoiusListActivity;
import com.obreto.read.readbook.activity.Store.MainActivity;
import com.obreto.read.readbook.activity.Store.MingjzlActivity;
import com.obreto.read.readbook.activity.Store.MingjzlInfoActivity;
import com.obreto.read.readbook.activity.Store.SearchActivity;
import com.obreto.read.readbook.activity.Store.StoreListActivity;
import com.obreto.read.readbook.activity.Store.ThemeActivity;
import com.obreto.read.readbook.activity.Store.VedioActivity;
import com.obreto.read.readbook.activity.Store.VedioinfoActivity;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.CeHua;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.fragment.Information.StoreFragment;
import com.obreto.read.readbook.fragment.Store.BaseTabViewpagerFragment;
import com.obreto.read.readbook.fragment.Store.BookJsFragmentActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store browsing: the store tab, search, category, theme/list/famous, column, writer and ad pages. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * The prefix the store tab's channel pages are expected to load from. It is compared as an
     * exact string, so every character, slashes included, must match what the app builds.
     */
    private static final String H5 = "http://www.bookstore.example//mobile_h5/";
    /**
     * The application whose started-activity and started-service queues the helpers read. It is
     * set again in setUp for every test.
     */
    private Application app;
    /**
     * The home screen built by openStore. tabSelect and homePage read it, so they only work after
     * openStore has run in the same test.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // TestServer.start is also called throughout this class to reach the server's baseUrl and
        // lastRequest.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // What a user grants when a screen asks (CoreActivity asks for these on every screen).
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.BODY_SENSORS,
                Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Job 1: channel tabs, selecting one (page and drawer), a book tap on its page. */
    @Test
    public void storeHomeChannelsAndBookTap() throws Exception {
        // Puts user id 10001 in the system cache before the home screen opens. The later
        // store_product_detail request is expected to carry user_id 10001.
        FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "10001", "userid");
        BaseTabViewpagerFragment store = openStore();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tb_id);
        // Four channels are expected, with the second (index 1) titled 期刊. homePage relies on that
        // index for the magazine channel.
        assertEquals(4, tabs.getTabCount());
        assertEquals("期刊", tabs.getTabAt(1).getText().toString());
        tabSelect(1);
        // Selecting index 1 sets the title view and reloads the store tab's own WebView with
        // channel_id=2, so channel ids are not the tab indexes.
        assertEquals("期刊", ((TextView) main.findViewById(R.id.txt_id)).getText().toString());
        assertEquals(H5 + "store.do?channel_id=2", shadowOf(store.webView).getLastLoadedUrl());
        // The child page is located by its "urlm" argument, which holds only the relative path,
        // while its WebView must have loaded the full H5 URL.
        WebView page = page(store, "store.do?channel_id=2");
        assertEquals(H5 + "store.do?channel_id=2", shadowOf(page).getLastLoadedUrl());

        // A bookDel tap must open BookinfoActivity1 with a BookInfo extra, cache the fetched
        // detail under "mm", and log a pv whose typeId is the item's nodeId 71.
        Intent detail = tap(page, "{\"type\":\"bookDel\",\"id\":\"1001\",\"nodeId\":\"71\",\"name\":\"理论学习读本\"}");
        assertEquals(BookinfoActivity1.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", ((BookInfo) detail.getSerializableExtra("book")).getId());
        BookDetelInfo mm = (BookDetelInfo) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mm");
        assertEquals("理论学习读本", mm.getDataList().getName());
        assertEquals("10001", TestServer.start().lastRequest("store_product_detail").get("user_id"));
        assertPv("1001", "book", "71");
        // The same page rules and error-and-retry behaviour are checked on the channel's child
        // page and on the store tab's WebView.
        FindTest.pageRules(main, page);
        MeTest.errorPageAndRetry(page);
        FindTest.pageRules(main, store.webView);
        MeTest.errorPageAndRetry(store.webView);
    }

    /** Job 1 rules: what each item type opens, with its extras; a refused detail. */
    @Test
    public void storeHomeOpensWhatTheTypeNames() throws Exception {
        // Every item below is tapped on the same WebView. tap removes each started Intent from the
        // queue, so the next opens() sees only the screen its own tap started.
        WebView web = homePage();
        Intent video = tap(web, item("videoDel", "3001", "72"));
        assertEquals(VedioinfoActivity.class.getName(), video.getComponent().getClassName());
        // A video detail is cached under the key "vedio", not "mm" as for books.
        assertEquals("新时代党课十讲", ((Videoinfo) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "vedio")).getDataList().getName());
        assertPv("3001", "video", "72");
        assertEquals(VedioinfoActivity.class.getName(), opens(web, item("musicDel", "4001", "73")));
        assertPv("4001", "music", "73");
        assertEquals(BookinfoActivity1.class.getName(), opens(web, item("magazineDel", "2001", "74")));
        assertPv("2001", "magazine", "74");
        assertEquals(ThemeActivity.class.getName(), opens(web, item("themeBookDel", "31", "")));
        assertEquals(StoreListActivity.class.getName(), opens(web, item("listDel", "32", "")));
        assertEquals(InformationDetail.class.getName(), opens(web, item("newsDelC", "33", "")));
        assertEquals(MingjzlActivity.class.getName(), opens(web, item("special", "34", "")));
        // Passing null waits only for resourceId 34. The special item sends an empty nodeId and
        // its type fields are not checked.
        pvLogged("34", null);
        assertEquals(MingjzlActivity.class.getName(), opens(web, item("rank", "35", "")));
        assertEquals(ReaderHuiActivity.class.getName(), opens(web, item("read", "36", "")));
        pvLogged("36", null);
        Intent leader = tap(web, item("leaderDel", "37", "75"));
        assertEquals(MingjzlInfoActivity.class.getName(), leader.getComponent().getClassName());
        // The name extra is 领导专栏 although item() always sends the name 名家, so the leaderDel
        // screen's name does not come from the JSON.
        assertEquals("领导专栏", leader.getStringExtra("name"));
        assertPv("37", "specialNode", "75");
        Intent famous = tap(web, item("famousList", "38", ""));
        assertEquals(FamoiusListActivity.class.getName(), famous.getComponent().getClassName());
        assertEquals("名家", famous.getStringExtra("name"));
        assertEquals(AdActivity.class.getName(), opens(web, item("huiDel", "39", "")));

        // The toast is reset first so that only a toast caused by this tap can end the wait below.
        ShadowToast.reset();
        // bridge is used instead of tap because no screen should start for id 9999; tap would fail
        // when nothing opens.
        bridge(web, item("bookDel", "9999", ""));
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登陆成功，才能查看详情哟！", ShadowToast.getTextOfLatestToast());
        // The queue was emptied by the earlier taps, so null here means this refused detail
        // started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Job 2: search from the home title bar, for the channel's type, reloaded as the text changes. */
    @Test
    public void storeSearch() throws Exception {
        openStore();
        // Channel index 2 is the video channel: the title bar's search then sends type "video".
        tabSelect(2);
        main.findViewById(R.id.main1_clear_id).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("video", sent.getStringExtra("type"));
        // pause().resume() takes the screen through a return before the watchers are counted. A
        // watcher added again on resume would show as a second listener and reload the page twice
        // per change.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, sent).setup().pause().resume().get();
        WebView web = (WebView) search.findViewById(R.id.web_id);
        assertEquals(H5 + "search.do?type=video&title=", shadowOf(web).getLastLoadedUrl());
        assertEquals(1, watchers((TextView) search.findViewById(R.id.main1_clear_id))); // after a return too
        ((EditText) search.findViewById(R.id.main1_clear_id)).setText("古都");
        // Setting the text fires the watcher, which reloads with the title appended as typed,
        // without URL encoding in the expected value.
        assertEquals(H5 + "search.do?type=video&title=古都", shadowOf(web).getLastLoadedUrl());
        Intent detail = tap(web, item("videoDel", "3002", ""));
        assertEquals(VedioinfoActivity.class.getName(), detail.getComponent().getClassName());
        // From search the detail Intent carries the tapped id 3002 in its BookInfo extra, even
        // though it opens the video screen.
        assertEquals("3002", ((BookInfo) detail.getSerializableExtra("book")).getId());
        assertEquals(BookinfoActivity1.class.getName(), opens(web, item("bookDel", "1003", "")));
    }

    /** Job 3: a drawer child opens its category page, titled with the child's name; a tap opens the detail. */
    @Test
    public void categoryPageFromDrawer() throws Exception {
        openStore();
        tabSelect(2);
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.expandableListView);
        // Waits for both the adapter and its content. The id check keeps the test from clicking a
        // menu that loaded before the channel switch.
        TestServer.idleUntil(() -> menu.getExpandableListAdapter() != null && menu.getExpandableListAdapter().getGroupCount() == 2
                && "301".equals(((CeHua.DataListBean.SubBean) menu.getExpandableListAdapter().getChild(0, 0)).getId())); // the video menu, not the first tab's
        // The group is expanded so that flat position 1 (0 is the group header) is its first
        // child, which performItemClick then clicks.
        menu.expandGroup(0);
        View child = menu.getExpandableListAdapter().getChildView(0, 0, false, null, menu);
        menu.performItemClick(child, 1, 0);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("301", sent.getStringExtra("id"));
        Activity page = Robolectric.buildActivity(CehuaVideoActivity.class, sent).setup().get();
        // The category page takes its title from the clicked child's name and loads search.do with
        // type videoC and category_id 301.
        assertEquals("党课", ((TextView) page.findViewById(R.id.tittle2_id)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.web_id);
        assertEquals(API.getAbsoluteUrl("/mobile_h5") + "/search.do?type=videoC&category_id=301", shadowOf(web).getLastLoadedUrl());
        // On a category page video3Del opens VedioinfoActivity, while on the activity (hui) page
        // below the same type opens VedioActivity.
        assertEquals(VedioinfoActivity.class.getName(), opens(web, item("video3Del", "3001", "76")));
        assertPv("3001", "video", "76");
        failedImage(web);
    }

    /** Job 3 rules: each category page's type in the URL and what its taps open. */
    @Test
    public void categoryPagesByType() throws Exception {
        // Each row holds the page class, the type expected in its URL, the item type tapped and
        // the activity that tap must open. For example, CehuaMusicActivity with id 121 loads
        // search.do?type=musicC&category_id=121, and musicDel opens VedioinfoActivity.
        Object[][] pages = {{CehuaBookActivity.class, "bookC", "bookDel", BookinfoActivity1.class},
                {CehuaMegssionActivity.class, "magazineC", "magazineDel", BookinfoActivity1.class},
                {CehuaMusicActivity.class, "musicC", "musicDel", VedioinfoActivity.class}};
        for (Object[] p : pages) {
            // Every page gets the same category id 121 and name, so the rows differ only in their
            // type.
            Intent intent = new Intent().putExtra("id", "121").putExtra("name", "历史");
            Activity page = Robolectric.buildActivity(((Class<?>) p[0]).asSubclass(Activity.class), intent).setup().get();
            WebView web = (WebView) page.findViewById(R.id.web_id);
            assertEquals(API.getAbsoluteUrl("/mobile_h5") + "/search.do?type=" + p[1] + "&category_id=121", shadowOf(web).getLastLoadedUrl());
            // Picks a per-type id: 1002 for books, 2002 for magazines, and 4002 for the remaining
            // music row.
            String id = p[2].equals("bookDel") ? "1002" : p[2].equals("magazineDel") ? "2002" : "4002";
            assertEquals(((Class<?>) p[3]).getName(), tap(web, item((String) p[2], id, "")).getComponent().getClassName());
            failedImage(web);
        }
    }

    /** Job 4: a theme page from the home, its right image and its taps. */
    @Test
    public void themePage() throws Exception {
        // The theme item carries nodeId 81 and url /theme.do?id=41. The page must load that url
        // under mobile_h5, and its right button must pass 81 on as "nodeid".
        Intent sent = tap(homePage(), "{\"type\":\"themeBookDel\",\"id\":\"41\",\"nodeId\":\"81\",\"name\":\"读书月\",\"url\":\"/theme.do?id=41\"}");
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, sent).setup().get();
        // The title is fixed rather than taken from the item's name 读书月.
        assertEquals("主题图书", ((TextView) theme.findViewById(R.id.tittle_id)).getText().toString());
        WebView web = (WebView) theme.findViewById(R.id.web_id);
        assertEquals(API.getAbsoluteUrl("/mobile_h5") + "/theme.do?id=41", shadowOf(web).getLastLoadedUrl());
        theme.findViewById(R.id.right_add).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(FindSearchReadHActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("81", search.getStringExtra("nodeid"));
        assertEquals(VedioinfoActivity.class.getName(), opens(web, item("musicDel", "4002", "")));
        assertEquals(BookinfoActivity1.class.getName(), opens(web, item("magazineDel", "2002", "")));
        MeTest.errorPageAndRetry(web);
        // Builds a second theme screen from the same Intent while offline, to check its retry
        // view.
        offlineThenRetry(ThemeActivity.class, sent);
    }

    /** Job 4: a list page from the home; a magazine tapped on it opens that magazine (mend). */
    @Test
    public void storeListPage() throws Exception {
        Intent sent = tap(homePage(), "{\"type\":\"themeBookList\",\"id\":\"42\",\"name\":\"主题书单\",\"url\":\"/list.do?id=42\"}");
        StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class, sent).setup().get();
        assertEquals("主题书单", ((TextView) list.findViewById(R.id.tittle_id)).getText().toString());
        WebView web = (WebView) list.findViewById(R.id.web_id);
        assertEquals(API.getAbsoluteUrl("/mobile_h5") + "/list.do?id=42", shadowOf(web).getLastLoadedUrl());
        list.findViewById(R.id.right_add).performClick();
        // The list page's right button passes the literal "themeBook" as nodeid rather than any
        // item's nodeId.
        assertEquals("themeBook", shadowOf(app).getNextStartedActivity().getStringExtra("nodeid"));
        Intent magazine = tap(web, item("magazineDel", "2001", "82"));
        assertEquals(BookinfoActivity1.class.getName(), magazine.getComponent().getClassName());
        assertEquals("2001", ((BookInfo) magazine.getSerializableExtra("book")).getId());
        // The cached "mm" detail must be the tapped magazine 2001, so the list page's magazine tap
        // fetches its own detail.
        assertEquals("2001", ((BookDetelInfo) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mm")).getDataList().getId());
        assertPv("2001", "magazine", "82");
        // A huiDel tap on a list page opens another StoreListActivity. A list opened this way is
        // built below to check that its right button is INVISIBLE.
        Intent nested = tap(web, item("huiDel", "43", ""));
        assertEquals(StoreListActivity.class.getName(), nested.getComponent().getClassName());
        assertEquals(MingjzlActivity.class.getName(), opens(web, item("specialDel", "44", "")));
        assertEquals(View.INVISIBLE, Robolectric.buildActivity(StoreListActivity.class, nested).setup().get().findViewById(R.id.right_add).getVisibility());
    }

    /** Job 4: famous-list titles by type; its taps (nested lists and the writer finish it). */
    @Test
    public void famousListPage() throws Exception {
        Intent sent = tap(homePage(), "{\"type\":\"leadList\",\"id\":\"45\",\"name\":\"领导\",\"url\":\"/famous.do?id=45\"}");
        FamoiusListActivity list = Robolectric.buildActivity(FamoiusListActivity.class, sent).setup().get();
        // A leadList item gives the title 领导列表 even though the item's name is 领导.
        assertEquals("领导列表", ((TextView) list.findViewById(R.id.tittle_id)).getText().toString());
        WebView web = (WebView) list.findViewById(R.id.web_id);
        assertEquals(API.getAbsoluteUrl("/mobile_h5") + "/famous.do?id=45", shadowOf(web).getLastLoadedUrl());
        MeTest.errorPageAndRetry(web);
        offlineThenRetry(FamoiusListActivity.class, sent);
        Intent column = tap(web, item("famousDel", "46", ""));
        assertEquals(MingjzlInfoActivity.class.getName(), column.getComponent().getClassName());
        assertEquals("名家专栏", column.getStringExtra("name"));
        assertEquals(BookinfoActivity1.class.getName(), opens(web, item("bookDel", "1002", "")));
        // A bangList tap opens a nested list named from the JSON and finishes the current list.
        Intent nested = tap(web, "{\"type\":\"bangList\",\"id\":\"47\",\"name\":\"排行\"}");
        assertEquals("排行", nested.getStringExtra("name"));
        assertTrue(list.isFinishing());
        // Maps each type to its expected title. Every screen is built with the name 作家, so the
        // title comes from the type alone; WriterList happens to give that same text.
        String[][] titles = {{"famousList", "名家列表"}, {"WritingList", "热门作品"}, {"WriterList", "作家"}, {"bangList", "作家列表"}};
        for (String[] t : titles) {
            BookInfo book = new BookInfo();
            book.setType(t[0]);
            book.setUrl("/famous.do");
            Activity a = Robolectric.buildActivity(FamoiusListActivity.class, new Intent().putExtra("book", book).putExtra("name", "作家")).setup().get();
            assertEquals(t[1], ((TextView) a.findViewById(R.id.tittle_id)).getText().toString());
        }
    }

    /** Job 5: the special column (title = item name) and the famous-author column (title = "name"). */
    @Test
    public void columnPages() throws Exception {
        WebView home = homePage();
        Intent sent = tap(home, "{\"type\":\"specialDel\",\"id\":\"51\",\"name\":\"专题：读书\",\"url\":\"/special.do?id=51\"}");
        MingjzlActivity column = Robolectric.buildActivity(MingjzlActivity.class, sent).setup().get();
        // The special column's title is the item's own name 专题：读书.
        assertEquals("专题：读书", ((TextView) column.findViewById(R.id.tittle_id)).getText().toString());
        WebView web = (WebView) column.findViewById(R.id.web_id);
        assertEquals(API.getAbsoluteUrl("/mobile_h5") + "/special.do?id=51", shadowOf(web).getLastLoadedUrl());
        assertEquals(BookinfoActivity1.class.getName(), opens(web, item("bookDel", "1001", "")));
        assertEquals(InformationDetail.class.getName(), opens(web, item("newsDel", "52", "")));
        assertEquals(FamoiusListActivity.class.getName(), opens(web, item("famousList", "53", "")));
        MeTest.errorPageAndRetry(web);
        offlineThenRetry(MingjzlActivity.class, sent);

        Intent famous = tap(home, "{\"type\":\"famousDel\",\"id\":\"54\",\"name\":\"张明\",\"url\":\"/famous.do?id=54\"}");
        MingjzlInfoActivity info = Robolectric.buildActivity(MingjzlInfoActivity.class, famous).setup().get();
        // The famous-author column's title is fixed at 名家专栏; the item's name 张明 is not used for
        // it.
        assertEquals("名家专栏", ((TextView) info.findViewById(R.id.tittle_id)).getText().toString());
        WebView infoWeb = (WebView) info.findViewById(R.id.web_id);
        assertEquals(API.getAbsoluteUrl("/mobile_h5") + "/famous.do?id=54", shadowOf(infoWeb).getLastLoadedUrl());
        assertEquals(VedioinfoActivity.class.getName(), opens(infoWeb, item("videoDel", "3001", "")));
        assertEquals(MingjzlActivity.class.getName(), opens(infoWeb, item("specialDel", "55", "")));
    }

    /** Job 6: the writer page from a famous list: header from find_detail, page, taps; an unknown writer. */
    @Test
    public void writerPage() throws Exception {
        // The writer page is reached from a WriterList famous list, the way a user would reach it.
        BookInfo book = new BookInfo();
        book.setType("WriterList");
        book.setUrl("/writers.do");
        FamoiusListActivity list = Robolectric.buildActivity(FamoiusListActivity.class, new Intent().putExtra("book", book).putExtra("name", "作家")).setup().get();
        Intent sent = tap((WebView) list.findViewById(R.id.web_id), "{\"type\":\"writerDel\",\"id\":\"501\",\"name\":\"张明\",\"url\":\"/writer.do?id=501\"}");
        assertEquals(WriterDelActivity.class.getName(), sent.getComponent().getClassName());
        WriterDelActivity writer = Robolectric.buildActivity(WriterDelActivity.class, sent).setup().get();
        TextView name = (TextView) writer.findViewById(R.id.name_id);
        // The header fills in after the find_detail response, so the test waits for the name
        // before asserting. The request carries the writer id as auther_id.
        TestServer.idleUntil(() -> name.getText().length() > 0);
        assertEquals("张明", name.getText().toString());
        assertTrue(((TextView) writer.findViewById(R.id.jianj_id)).getText().toString().startsWith("理论工作者"));
        assertEquals("501", TestServer.start().lastRequest("find_detail").get("auther_id"));
        WebView web = (WebView) writer.findViewById(R.id.web_id);
        assertEquals(API.getAbsoluteUrl("/mobile_h5") + "/writer.do?id=501", shadowOf(web).getLastLoadedUrl());
        Intent detail = tap(web, item("bookDel", "1001", ""));
        assertEquals(BookinfoActivity1.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", ((BookInfo) detail.getSerializableExtra("book")).getId());
        // The description is read from the first row of the description tab of a detail screen
        // built from this Intent.
        assertEquals("一本面向干部的理论学习读本，分专题讲解基本理论。", description(detail));

        ShadowToast.reset();
        BookInfo unknown = new BookInfo();
        unknown.setId("599");
        unknown.setUrl("/writer.do?id=599");
        // For writer id 599 the expected outcome is a 有异常 toast rather than a header. The toast
        // was reset first, so only this screen's toast ends the wait.
        Robolectric.buildActivity(WriterDelActivity.class, new Intent().putExtra("book", unknown)).setup();
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("有异常", ShadowToast.getTextOfLatestToast());
    }

    /** Job 7: an ad loads its own url, an activity page the H5 page; a book tap opens that book, on a fresh install too. */
    @Test
    public void adAndActivityPages() throws Exception {
        WebView home = homePage();
        Intent sent = tap(home, "{\"type\":\"ad\",\"id\":\"61\",\"name\":\"新书推荐\",\"url\":\"http://www.ads.example/new.html\"}");
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, sent).setup().get();
        assertEquals("新书推荐", ((TextView) ad.findViewById(R.id.tittle_id)).getText().toString());
        WebView web = (WebView) ad.findViewById(R.id.web_id);
        // An absolute ad url is loaded unchanged, not prefixed with the app server's base.
        assertEquals("http://www.ads.example/new.html", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getJavascriptInterface("test")); // the foreign ad page gets no bridge
        // Links stay in the page, with the bridge, only on the app's server; others go to the system's browser.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A foreign link returns true (handled), leaves the page where it was, and starts an
        // ACTION_VIEW Intent instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.other.example/x.html"));
        assertEquals("http://www.ads.example/new.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(web, API.getAbsoluteUrl("/mobile_h5") + "/more.do");
        // A link on the app's server is loaded into the same WebView.
        assertEquals(API.getAbsoluteUrl("/mobile_h5") + "/more.do", shadowOf(web).getLastLoadedUrl());
        // After moving to more.do, the bridge must still open screens from this WebView.
        Intent book = tap(web, item("bookDel", "1002", ""));
        assertEquals(BookinfoActivity1.class.getName(), book.getComponent().getClassName());
        assertEquals("1002", ((BookInfo) book.getSerializableExtra("book")).getId());
        assertEquals("十二讲带读者了解经济学的基本概念与方法。", description(book));
        failedImage(web);

        AdActivity hui = Robolectric.buildActivity(AdActivity.class, tap(home, "{\"type\":\"huiDel\",\"id\":\"62\",\"url\":\"/hui.do?id=62\"}")).setup().get();
        // An item without a name gets the default title 详情.
        assertEquals("详情", ((TextView) hui.findViewById(R.id.tittle_id)).getText().toString());
        WebView huiWeb = (WebView) hui.findViewById(R.id.web_id);
        assertEquals(API.getAbsoluteUrl("/mobile_h5") + "/hui.do?id=62", shadowOf(huiWeb).getLastLoadedUrl());
        Intent video = tap(huiWeb, item("video3Del", "3001", ""));
        assertEquals(VedioActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("3001", ((BookInfo) video.getSerializableExtra("book")).getId());
    }

    /** A failed image leaves the page shown; a failed page shows the error view, which retry takes away. */
    @Test
    public void errorViewOnlyForThePageAndRetryTakesItAway() {
        // Builds the list's BookInfo from item JSON, as the app would parse a tapped item.
        Intent list = new Intent().putExtra("book", JSONParseUtil.parseObject(item("listDel", "32", ""), BookInfo.class));
        Activity[] screens = {Robolectric.buildActivity(StoreListActivity.class, list).setup().get(),
                Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("type", "book")).setup().get(),
                Robolectric.buildActivity(SearchBookActivity.class, new Intent().putExtra("type", "myBook")).setup().get()};
        // Checks the error view on three screens: a store list, a search of type book, and a
        // SearchBookActivity of type myBook.
        for (Activity screen : screens) {
            MeTest.errorPageAndRetry((WebView) screen.findViewById(R.id.web_id));
        }
    }

    /** The text watchers of a search field: each reloads the page once a change. */
    static int watchers(TextView field) throws Exception {
        // Reads the TextView's private mListeners field by reflection, so the count depends on
        // that framework field name.
        Field listeners = TextView.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(field)).size();
    }

    /** The server's pv_log keeps a count per resource and refuses a call without resourceId. */
    @Test
    public void pvLogCountsViews() throws Exception {
        String first = get("pv_log?source=android&resourceId=900&resourceType=book");
        assertTrue(first, first.contains("\"respCode\":\"SUCCESS\""));
        // The counter for resource 900 may already be raised by earlier calls, so the number after
        // dataList is read first. For example, dataList:3 means the next book call must answer 4.
        int count = Integer.parseInt(first.replaceAll(".*\"dataList\":(\\d+).*", "$1"));
        assertTrue(get("pv_log?source=android&resourceId=900&resourceType=book").contains("\"dataList\":" + (count + 1)));
        // The video count for the same id starts at 1, so counts are kept per resource type as
        // well as per id.
        assertTrue(get("pv_log?source=android&resourceId=900&resourceType=video").contains("\"dataList\":1"));
        // A call without resourceId must answer with the missing-resource-number message.
        assertTrue(get("pv_log?source=android").contains("缺少资源编号"));
    }

    // --- helpers ---

    /** A failed image leaves the page be (no "加载失败"). */
    private static void failedImage(WebView web) {
        // The reset means any toast raised by the failed image load would be caught by the
        // assertNull below.
        ShadowToast.reset();
        FindTest.loadError(web, false);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Opened offline the screen shows its retry view; a tap once online loads the page. */
    private static void offlineThenRetry(Class<? extends Activity> screen, Intent sent) {
        // NETWORK is false only while the screen is set up, so its first load sees no network. It
        // is set back to true before the retry, which then loads.
        NetWorkUtil.NETWORK = false;
        Activity offline = Robolectric.buildActivity(screen, sent).setup().get();
        NetWorkUtil.NETWORK = true;
        WebView web = (WebView) offline.findViewById(R.id.web_id);
        offline.findViewById(R.id.online_error_btn_retry).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        // The retry must load mobile_h5 plus the book's relative url.
        assertEquals(API.getAbsoluteUrl("/mobile_h5") + ((BookInfo) sent.getSerializableExtra("book")).getUrl(), shadowOf(web).getLastLoadedUrl());
    }

    /** The home screen with its store tab's channels loaded; returns the store tab's fragment. */
    private BaseTabViewpagerFragment openStore() {
        // Builds a fresh home screen on each call and waits for the channel tabs loaded from the
        // server.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tb_id);
        TestServer.idleUntil(() -> tabs.getTabCount() > 0);
        // The store tab is found by its fragment type. The assertion error below is thrown if the
        // home screen has none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseTabViewpagerFragment) {
                return (BaseTabViewpagerFragment) f;
            }
        }
        throw new AssertionError("no store tab");
    }

    /** Selects channel i and lets the home screen take its broadcast. */
    private void tabSelect(int i) {
        TabLayout.Tab tab = ((TabLayout) main.findViewById(R.id.tb_id)).getTabAt(i);
        tab.select();
        // Waits until the title matches the selected tab, which shows the home screen has taken
        // the channel broadcast.
        TestServer.idleUntil(() -> tab.getText().toString().equals(((TextView) main.findViewById(R.id.txt_id)).getText().toString()));
    }

    /** The store tab's page after selecting the magazine channel. */
    private WebView homePage() {
        BaseTabViewpagerFragment store = openStore();
        tabSelect(1);
        return store.webView;
    }

    /** The WebView of the store page showing url. */
    private static WebView page(BaseTabViewpagerFragment store, String url) {
        for (Fragment f : store.getChildFragmentManager().getFragments()) {
            // Child pages are matched by their "urlm" argument, the relative path such as
            // store.do?channel_id=2.
            if (f instanceof StoreFragment && url.equals(f.getArguments().getString("urlm"))) {
                return (WebView) f.getView().findViewById(R.id.web_id);
            }
        }
        throw new AssertionError("no page " + url);
    }

    /** The description tab of the book detail that the intent opens. */
    private static String description(Intent detail) {
        BookinfoActivity1 book = Robolectric.buildActivity(BookinfoActivity1.class, detail).setup().get();
        // Builds the detail screen and reads row 0 of its BookJsFragmentActivity tab through the
        // BookTest helpers.
        return BookTest.row(BookTest.tab(book, BookJsFragmentActivity.class), 0);
    }

    private static String item(String type, String id, String nodeId) {
        // Always sends the name 名家 and url /x.do?id=<id>. For example, item("bookDel", "1001", "")
        // gives an empty nodeId, which the app then logs as an empty typeId.
        return "{\"type\":\"" + type + "\",\"id\":\"" + id + "\",\"nodeId\":\"" + nodeId + "\",\"name\":\"名家\",\"url\":\"/x.do?id=" + id + "\"}";
    }

    /** Plays the page's part: the item's JSON through the "test" bridge. */
    private static void bridge(WebView web, String json) throws Exception {
        Object test = shadowOf(web).getJavascriptInterface("test");
        // Finds h5CallAppAnd2And3(String) on the object registered as "test" and calls it as the
        // page's JavaScript would. setAccessible lets the call work even if that class is not
        // public.
        Method m = test.getClass().getMethod("h5CallAppAnd2And3", String.class);
        m.setAccessible(true);
        m.invoke(test, json);
    }

    /** Taps the item and returns the Intent of the screen it opened. */
    private Intent tap(WebView web, String json) throws Exception {
        bridge(web, json);
        // peek waits without taking the Intent; getNextStartedActivity then removes it, so the
        // next tap cannot see this screen.
        TestServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sent = shadowOf(app).getNextStartedActivity();
        // If the wait ends with nothing started, the failure names the JSON that opened nothing.
        assertTrue("nothing opened for " + json, sent != null);
        return sent;
    }

    /** Taps the item and returns the class name of the screen it opened. */
    private String opens(WebView web, String json) throws Exception {
        return tap(web, json).getComponent().getClassName();
    }

    /** Waits for the page view of id (with nodeId, unless null): the server keeps only the last one. */
    private static void pvLogged(String id, String nodeId) {
        // Because the server keeps only the last pv_log request, the wait matches the id, and the
        // nodeId when given, so a record left by an earlier tap is not read.
        TestServer.idleUntil(() -> {
            Map<String, String> pv = TestServer.start().lastRequest("pv_log");
            return pv != null && id.equals(pv.get("resourceId")) && (nodeId == null || nodeId.equals(pv.get("nodeId")));
        });
    }

    private static void assertPv(String id, String type, String nodeId) {
        pvLogged(id, nodeId);
        Map<String, String> pv = TestServer.start().lastRequest("pv_log");
        assertEquals(id, pv.get("resourceId"));
        assertEquals(type, pv.get("resourceType"));
        // The item's nodeId reaches the server as typeId, together with resourceType and source
        // android.
        assertEquals(nodeId, pv.get("typeId"));
        assertEquals("android", pv.get("source"));
    }

    private static String get(String path) throws Exception {
        // Fetches a raw mobile_data path from the stub server and returns the whole body, read at
        // once with the \A delimiter.
        try (InputStream in = new URL(TestServer.start().baseUrl() + "mobile_data/" + path).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }
}
