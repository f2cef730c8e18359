/*
 * Drives the app's news, discovery, reading-club, topic and live-room screens under Robolectric
 * against a local test server, and checks the URLs each WebView loads, the screens started, the
 * toasts shown and the data the server then holds. Each test begins with start(), which leaves the
 * app online with no member set; login() writes member id 10001 to both the file cache and
 * Constants. Page actions are played through the WebView's "test" JavaScript interface (bridge,
 * tap), and server state is read back over plain HTTP (http, form, answer). Answers arrive
 * asynchronously, so most checks wait through TestServer.idleUntil with a condition. The tests
 * share static state: NetWorkUtil.NETWORK, Constants.MEMBER_ID_VALUE, OnekeyShare.lastShown and
 * the latest ShadowToast.
 */
package com.obreto.read.readbook;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obreto.read.readbook.activity.Find.*;
import com.obreto.read.readbook.activity.Information.InformationDetail;
import com.obreto.read.readbook.activity.Information.InfornationTalkActivity;
import com.obreto.read.readbook.activity.Login.LoginActivity;
import com.obreto.read.readbook.activity.Store.*;
import com.obreto.read.readbook.api.API;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.fragment.Find.BaseFindSearchViewpagerFragment;
import com.obreto.read.readbook.fragment.Find.FindFragmentActivity;
import com.obreto.read.readbook.fragment.Information.BaseZiXunViewpagerFragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Information and discovery: the news tab, articles and their comments, the find tab and its searches,
 * reading clubs, a club topic's bar, comments and sign-up, the live room.
 */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
    /**
     * Prefix of a news search URL: a channel id, "&title=" and the URL-encoded text are appended,
     * so channel 11 with "阅读" gives SEARCH + "11&title=" + the encoded text. The double slash is
     * part of the URL the tests expect.
     */
    private static final String SEARCH = "http://www.bookstore.example//mobile_h5/search.do?type=";
    /**
     * News item as a page sends it; its id 8001 is the article that comments and read counts are
     * checked under, and its url field is appended to the h5 base for the detail page.
     */
    private static final String ARTICLE = "{\"type\":\"newsDelC\",\"id\":\"8001\",\"nodeId\":\"11\",\"url\":\"/newsDel.do?newsId=8001\"}";
    /**
     * Server path listing the messages of live topic 7003; tests compare the size of its dataList
     * before and after a post.
     */
    private static final String TALKS = "mobile_data/get_active_content.do?topic_id=7003";
    /**
     * Club item of type "read" with id 6001; ReaderHuiActivity is expected to load the h5 base
     * plus this url field.
     */
    private static final String CLUB = "{\"type\":\"read\",\"id\":\"6001\",\"nodeId\":\"21\",\"url\":\"/read.do?club_id=6001\"}";

    /**
     * Runs before every test, so each one starts online, with nobody logged in and every requested
     * permission granted.
     */
    @Before
    public void setUp() {
        start();
    }

    /** Job 1: channels from news_channel, the title bar's search and its clear icon, an item tap. */
    @Test
    public void newsTabSearchAndItemTap() throws Exception {
        // The controller is kept so the screen can be paused and resumed once the synchronized
        // block ends.
        ActivityController<MainActivity> screen;
        synchronized (TestServer.start()) { // the server answers nothing in here: a search before the channels
            // setup() takes the activity through create, start and resume; the click on R.id.info
            // switches to the news tab before the text is typed.
            screen = Robolectric.buildActivity(MainActivity.class).setup();
            screen.get().findViewById(R.id.info).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) screen.get().findViewById(R.id.zx_id)).setText("早");
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pausing and resuming must leave exactly one receiver for "com.yy.cn.main.result", so
        // resume must not register a second one.
        MainActivity main = screen.pause().resume().get();
        assertEquals(1, shadowOf(main.getApplication()).getReceiversForIntent(new Intent("com.yy.cn.main.result")).size());
        // Keeps the last BaseZiXunViewpagerFragment in the manager; if none is found, news stays
        // null and the lookup below throws.
        BaseZiXunViewpagerFragment news = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            news = f instanceof BaseZiXunViewpagerFragment ? (BaseZiXunViewpagerFragment) f : news;
        }
        TabLayout tabs = (TabLayout) news.getView().findViewById(R.id.tb_id);
        // Four tabs come from the server's channel answer; the assertion fails if the count is
        // still different when idleUntil gives up.
        assertTrue(TestServer.idleUntil(() -> tabs.getTabCount() == 4));
        assertEquals("要闻", tabs.getTabAt(0).getText());
        // The first child page belongs to the first channel, whose id is 11.
        WebView page = (WebView) news.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.web_id);
        assertEquals("http://www.bookstore.example//mobile_h5/news.do?channel_id=11", url(page));

        // Clearing earlier broadcasts makes the count below cover only the text change that
        // follows.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        ((EditText) main.findViewById(R.id.zx_id)).setText("阅读");
        shadowOf(Looper.getMainLooper()).idle();
        // One search a change, after a return to the home screen too.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> "com.yy.cn.main.result".equals(sent.getAction())).count());
        // The search goes to the fragment's webView for the selected channel, 11, with the encoded
        // title.
        assertEquals(SEARCH + "11&title=" + URLEncoder.encode("阅读", "UTF-8"), url(news.webView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_zx2_id).getVisibility());
        // Selecting the second tab repeats the same title under channel 12.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SEARCH + "12&title=" + URLEncoder.encode("阅读", "UTF-8"), url(news.webView));
        // The clear icon empties the field, and the search reloads with an empty title while
        // staying on channel 12.
        main.findViewById(R.id.img_zx2_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(main, R.id.zx_id));
        assertEquals(SEARCH + "12&title=", url(news.webView));

        // The page bridge must start InformationDetail with the item as its "book" extra.
        Intent detail = tap(main, news.webView, ARTICLE, InformationDetail.class);
        assertEquals("8001", ((BookInfo) detail.getSerializableExtra("book")).getId());
        // pageRules checks link handling on the same view, then MeTest.errorPageAndRetry runs its
        // error-page check on it.
        pageRules(main, news.webView);
        MeTest.errorPageAndRetry(news.webView);
    }

    /** Job 2: title, read count, share, the comment bar (login first), a comment and a reply to it. */
    @Test
    public void articleDetailReadShareCommentAndReply() throws Exception {
        // The detail screen is opened straight from an Intent built from ARTICLE, not through a
        // tap.
        InformationDetail detail = open(InformationDetail.class, item(InformationDetail.class, ARTICLE));
        assertEquals("新闻详情", text(detail, R.id.tittle_id));
        WebView web = (WebView) detail.findViewById(R.id.web_id);
        // The detail URL is the h5 base followed by the item's url field.
        assertEquals(API.getAbsoluteUrl("/mobile_h5") + "/newsDel.do?newsId=8001", url(web));
        // lastRequest stays null until add_read_number arrives, so the wait checks for null before
        // it reads product_id.
        assertTrue(TestServer.idleUntil(() -> TestServer.start().lastRequest("add_read_number") != null
                && "8001".equals(TestServer.start().lastRequest("add_read_number").get("product_id"))));
        assertEquals("news", TestServer.start().lastRequest("add_read_number").get("type"));

        // Reset so that the wait below only passes for a share opened by this click.
        OnekeyShare.lastShown = null;
        detail.findViewById(R.id.right_add).performClick();
        assertTrue(TestServer.idleUntil(() -> OnekeyShare.lastShown != null));
        // The shared link is built on the reading host from the article's newsId, with mobile_type
        // and userId added.
        assertEquals("http://www.reading.example/book_mobile/newsDel.do?newsId=8001&mobile_type=wap&userId=123", OnekeyShare.lastShown.getUrl());
        assertEquals("全民阅读活动在各地展开", OnekeyShare.lastShown.getText());

        View bar = detail.findViewById(R.id.rv_id);
        // With nobody logged in, tapping the visible comment bar must lead to LoginActivity.
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        expect(detail, LoginActivity.class);
        // After login() the same tap opens InfornationTalkActivity; publish posts the text and
        // returns the newest stored comment.
        login();
        bar.performClick();
        JSONObject comment = publish(open(InfornationTalkActivity.class, expect(detail, InfornationTalkActivity.class)), "读了很受启发");
        assertEquals("读了很受启发", comment.getString("context"));
        // Comments sent from this screen are stored with type "article".
        assertEquals("article", comment.getString("type"));

        // The reply JSON carries the new comment's id and the name to answer; the bridge turns it
        // into a comment_id extra.
        String json = "{\"type\":\"reply\",\"id\":\"" + comment.getString("id") + "\",\"name\":\"reader\"}";
        Intent replyIntent = tap(detail, web, json, InfornationTalkActivity.class);
        assertEquals(comment.getString("id"), replyIntent.getStringExtra("comment_id"));
        JSONObject reply = publish(open(InfornationTalkActivity.class, replyIntent), "同意");
        // A reply is stored as "@" + name + ":" + text, with no spaces, for example "@reader:同意".
        assertEquals("@reader:同意", reply.getString("context"));
        assertEquals(comment.getString("id"), reply.getString("comment_id"));
    }

    /** The comment screen's rules: empty text, the 255-character limit, one send, the failure answer, closing. */
    @Test
    public void commentRules() throws Exception {
        // The same Intent opens a second comment screen after login.
        Intent intent = item(InfornationTalkActivity.class, "{\"type\":\"newsDelC\",\"id\":\"8002\"}");
        InfornationTalkActivity talk = open(InfornationTalkActivity.class, intent);
        // Publishing with no text shows the empty-content toast and sends nothing.
        talk.findViewById(R.id.tittle3_id).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        EditText edit = (EditText) talk.findViewById(R.id.xx_id);
        // Builds 255 copies of one character by replacing the NUL characters of a new 255-char
        // array.
        edit.setText(new String(new char[255]).replace('\0', '字'));
        // The cursor goes to the end, so the insert below appends a 256th character.
        edit.setSelection(255);
        // The counter shows typed length over the 255 limit.
        assertEquals("255/255字", text(talk, R.id.txt_id));
        // The extra character is refused: the length stays 255 and the limit toast shows.
        edit.getText().insert(255, "多");
        assertEquals(255, edit.getText().length());
        assertEquals("您最多能输入255字", ShadowToast.getTextOfLatestToast());

        // Still not logged in, so publishing the full text must fail, and the screen then finishes
        // within two seconds of idle time.
        talk.findViewById(R.id.tittle3_id).performClick();
        toast("评论失败");
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(talk.isFinishing());

        login();
        InfornationTalkActivity again = open(InfornationTalkActivity.class, intent);
        // Size of the server's comment list for item 8002 before this screen posts.
        int before = http("mobile_data/store_book_comment?id=8002").getJSONArray("dataList").size();
        // A failed offline attempt comes first, then a post, then an immediate second tap on
        // publish; the count must rise by exactly one.
        postOffline(again, "好文");
        post(again, "好文");
        again.findViewById(R.id.tittle3_id).performClick();
        toast("评论成功");
        assertEquals(before + 1, http("mobile_data/store_book_comment?id=8002").getJSONArray("dataList").size());
    }

    /** Publishes text on a comment screen offline: the failure shows, and the screen can send again. */
    static void postOffline(Activity talk, String text) {
        // Cleared so the screen sees no network. If the toast check fails, the flag is not
        // restored here, but start() resets it before the next test.
        NetWorkUtil.NETWORK = false;
        // Reset so that an older failure toast cannot satisfy the wait.
        ShadowToast.reset();
        post(talk, text);
        toast("评论失败");
        NetWorkUtil.NETWORK = true;
    }

    /** Types text on a comment screen, publishes it and returns the newest comment the server holds on its article. */
    static JSONObject publish(Activity talk, String text) throws Exception {
        // Reset so that only a success toast from this post ends the wait.
        ShadowToast.reset();
        post(talk, text);
        toast("评论成功");
        // The article id comes from the screen's own "book" extra, and index 0 is taken as the
        // newest comment the server lists for it.
        String id = ((BookInfo) talk.getIntent().getSerializableExtra("book")).getId();
        return http("mobile_data/store_book_comment?id=" + id).getJSONArray("dataList").getJSONObject(0);
    }

    /** Job 3 and table A: the discovery page, its right image to the search, each item type's screen. */
    @Test
    public void discoveryTabAndItemTaps() throws Exception {
        // setup() resumes the main screen; clicking R.id.find then shows the discovery fragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.find).performClick();
        // Keeps the last FindFragmentActivity among the fragments; it stays null if none is found.
        FindFragmentActivity find = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            find = f instanceof FindFragmentActivity ? (FindFragmentActivity) f : find;
        }
        assertEquals("http://www.reader.example//mobile_h5/discovery", shadowOf(find.webView).getLastLoadedUrl());
        // The top-right image must start FindSearchActivity.
        main.findViewById(R.id.right_add).performClick();
        expect(main, FindSearchActivity.class);

        // Each row pairs an item type a page can send with the screen it must start; there are 15
        // rows.
        Object[][] table = {{"read", ReaderHuiActivity.class}, {"newsDel", InformationDetail.class}, {"newsDelC", InformationDetail.class},
                {"themeBookDel", ThemeActivity.class}, {"listDel", StoreListActivity.class},
                {"famousZhuan", MingjzlActivity.class}, {"readDel", MingjzlActivity.class}, {"rank", MingjzlActivity.class},
                {"famousDel", MingjzlInfoActivity.class}, {"famousList", FamoiusListActivity.class}, {"ad", AdActivity.class},
                {"bookDel", BookinfoActivity1.class}, {"magazineDel", BookinfoActivity1.class}, {"videoDel", VedioinfoActivity.class},
                {"musicDel", VedioinfoActivity.class}};
        // Ids for the last four rows (book, magazine, video, music).
        String[] ids = {"1001", "2001", "3001", "4001"};
        for (int i = 0; i < table.length; i++) {
            // Rows 0 to 10 use club id 6001, and rows 11 to 14 take ids[i - 11]: row 12,
            // "magazineDel", gets "2001", and row 14, "musicDel", gets "4001".
            String id = i < 11 ? "6001" : ids[i - 11];
            // Each tap's JSON also carries the name "专栏", and each started screen must hold the
            // same id in its "book" extra.
            Intent intent = tap(main, find.webView, "{\"type\":\"" + table[i][0] + "\",\"id\":\"" + id + "\",\"name\":\"专栏\"}", (Class<?>) table[i][1]);
            assertEquals(id, ((BookInfo) intent.getSerializableExtra("book")).getId());
        }
        // The leaderDel JSON has no name field, so the "name" extra checked here comes from the
        // screen's handling of that type.
        assertEquals("领导专栏", tap(main, find.webView, item("leaderDel", "1"), MingjzlInfoActivity.class).getStringExtra("name"));
        pageRules(main, find.webView);
    }

    /** Job 4 and the mend: discovery_channel tabs, the search per channel ("读书会" searches clubs), a book tap. */
    @Test
    public void discoverySearch() throws Exception {
        // As in the news test: the search field changes while the lock is held, and the screen is
        // paused and resumed afterwards.
        ActivityController<FindSearchActivity> screen;
        synchronized (TestServer.start()) { // the server answers nothing in here: a search before the channels
            screen = Robolectric.buildActivity(FindSearchActivity.class).setup();
            ((EditText) screen.get().findViewById(R.id.zx1_id)).setText("早");
            shadowOf(Looper.getMainLooper()).idle();
        }
        FindSearchActivity search = screen.pause().resume().get();
        // the screen's own receiver and the page's
        assertEquals(2, shadowOf(search.getApplication()).getReceiversForIntent(new Intent("com.yy.cn.find.serch")).size());
        TabLayout tabs = (TabLayout) search.findViewById(R.id.tb_id);
        // The server's discovery channels give three tabs, and the first one is "读书会".
        assertTrue(TestServer.idleUntil(() -> tabs.getTabCount() == 3));
        assertEquals("读书会", tabs.getTabAt(0).getText());
        assertEquals("搜索新闻,书评,书讯", ((EditText) search.findViewById(R.id.zx1_id)).getHint().toString());
        ((EditText) search.findViewById(R.id.zx1_id)).setText("乡土");
        shadowOf(Looper.getMainLooper()).idle();
        String title = URLEncoder.encode("乡土", "UTF-8");
        // Exactly one broadcast carries the typed text in its "input" extra.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> "乡土".equals(i.getStringExtra("input"))).count());
        // The first channel, "读书会", searches with type=read instead of a channel id;
        // BaseFindSearchViewpagerFragment.webView is a static field.
        assertTrue(url(BaseFindSearchViewpagerFragment.webView).endsWith("/mobile_h5/search.do?type=read&title=" + title));
        tabs.getTabAt(1).select();
        // The second tab searches the same title under channel 22.
        assertTrue(url(BaseFindSearchViewpagerFragment.webView).endsWith("/mobile_h5/search.do?type=22&title=" + title));
        search.findViewById(R.id.img_zx1_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(search, R.id.zx1_id));
        // After the field is cleared, the page returns to channel 22's discovery page rather than
        // to a search with an empty title.
        assertTrue(url(BaseFindSearchViewpagerFragment.webView).endsWith("/mobile_h5/discovery.do?channel_id=22"));

        Intent book = tap(search, BaseFindSearchViewpagerFragment.webView, item("bookDel", "1001"), BookinfoActivity1.class);
        assertEquals("1001", ((BookInfo) book.getSerializableExtra("book")).getId());
        open(BookinfoActivity1.class, book);
        pageRules(search, BaseFindSearchViewpagerFragment.webView);
        MeTest.errorPageAndRetry(BaseFindSearchViewpagerFragment.webView);
        // Once the screen is destroyed, no receiver nested in FindSearchActivity may remain;
        // receivers of other classes are not checked.
        screen.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.yy.cn.find.serch")).stream()
                .noneMatch(r -> r.getClass().getEnclosingClass() == FindSearchActivity.class));
    }

    /** Job 5: the club list's search (nodeid "read"), typed, and its item taps. */
    @Test
    public void searchWithinClubList() throws Exception {
        // The club screen shows the top-right search image, and tapping it starts
        // FindSearchReadHActivity with nodeid "read".
        ReaderHuiActivity club = open(ReaderHuiActivity.class, item(ReaderHuiActivity.class, CLUB));
        assertTrue(club.findViewById(R.id.right_add).isShown());
        club.findViewById(R.id.right_add).performClick();
        Intent intent = expect(club, FindSearchReadHActivity.class);
        assertEquals("read", intent.getStringExtra("nodeid"));
        ActivityController<FindSearchReadHActivity> controller = Robolectric.buildActivity(FindSearchReadHActivity.class, intent).setup();
        FindSearchReadHActivity search = controller.get();
        // Counts the text watchers on the search field through the EditText's private mListeners
        // list; after pause and resume the count must be unchanged, so resume adds no watcher.
        int watchers = ((List<?>) ReflectionHelpers.getField(search.findViewById(R.id.zx1_id), "mListeners")).size();
        controller.pause().resume();
        assertEquals(watchers, ((List<?>) ReflectionHelpers.getField(search.findViewById(R.id.zx1_id), "mListeners")).size());
        WebView web = (WebView) search.findViewById(R.id.web_id);
        // Before anything is typed, the club search loads with an empty title.
        assertEquals("http://www.reader.example//mobile_h5/search.do?type=read&title=", url(web));
        ((EditText) search.findViewById(R.id.zx1_id)).setText("读书");
        // Typing reloads the page right away, with no idle call between, and the clear icon
        // becomes visible.
        assertEquals("http://www.reader.example//mobile_h5/search.do?type=read&title=" + URLEncoder.encode("读书", "UTF-8"), url(web));
        assertEquals(View.VISIBLE, search.findViewById(R.id.img_zx1_id).getVisibility());
        // Each item type a search result can send starts its own screen; "huiDel" goes to
        // StoreListActivity.
        tap(search, web, CLUB, ReaderHuiActivity.class);
        tap(search, web, item("readDel", "7001"), MingjzlActivity.class);
        tap(search, web, item("newsDelC", "8001"), InformationDetail.class);
        tap(search, web, item("huiDel", "1"), StoreListActivity.class);
    }

    /** Job 6: the spinner's three pages, the online club's post, a topic tap (login first). */
    @Test
    public void readingClubPagesPostAndTopic() throws Exception {
        ReaderHuiActivity club = open(ReaderHuiActivity.class, item(ReaderHuiActivity.class, CLUB));
        WebView web = (WebView) club.findViewById(R.id.web_id);
        // API.getAbsoluteUrl("/mobile_h5") is the h5 base that every expected page URL in this
        // test starts with.
        String h5 = API.getAbsoluteUrl("/mobile_h5");
        assertEquals(h5 + "/read.do?club_id=6001", url(web));
        Spinner spinner = (Spinner) club.findViewById(R.id.spin);
        // Spinner position 1 is the online-club page and position 2 is the offline one.
        assertEquals("线上读书会", spinner.getAdapter().getItem(1));
        // Choosing position 2 loads topic_type=offline, then position 1 loads topic_type=online.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(h5 + "/read.do?topic_type=offline", url(web));
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(h5 + "/read.do?topic_type=online", url(web));
        // The post bar starts OnlineReadhuiTalkActivity even before login.
        club.findViewById(R.id.rv_id).performClick();
        Intent intent = expect(club, OnlineReadhuiTalkActivity.class);
        // login() runs before the post screen opens, so the post is sent as member 10001.
        login();
        OnlineReadhuiTalkActivity talk = open(OnlineReadhuiTalkActivity.class, intent);
        postOffline(talk, "本月共读《乡土中国》");
        talk.findViewById(R.id.tittle3_id).performClick();
        toast("评论成功");
        // The online post is sent with the club id 6001 as topic_id.
        assertEquals("6001", TestServer.start().lastRequest("activity_comment").get("topic_id"));

        String topic = "{\"type\":\"readDel\",\"id\":\"7002\",\"url\":\"/readDel.do?topic_id=7002\"}";
        // Only Constants.MEMBER_ID_VALUE is cleared; the cached user id stays, and a topic tap
        // must still lead to login.
        Constants.MEMBER_ID_VALUE = "";
        tap(club, web, topic, LoginActivity.class);
        login();
        assertEquals("7002", ((BookInfo) tap(club, web, topic, ReadHuiInfoActivity.class).getSerializableExtra("book")).getId());
    }

    /** Job 7's table: get_topic_status decides the bar (comment, sign-up, live talk or none). */
    @Test
    public void topicStatusBars() throws Exception {
        login();
        // Each case is a topic id, the bar that must show (0 for none) and the text of that bar's
        // first child (null for none).
        Object[][] cases = {{"7002", R.id.rv_id, "写评论"}, {"7005", R.id.rv_id, "写评论"}, {"7003", R.id.join_talk, "进入直播间"},
                {"7004", R.id.join_talk, "查看全部内容"}, {"7006", 0, null}};
        for (Object[] c : cases) {
            ReadHuiInfoActivity info = topic((String) c[0]);
            assertEquals("读书会详情", text(info, R.id.tittle_id));
            // Waits for this topic's get_topic_status request and, when a bar is expected, for
            // that bar to show; the result is not asserted, so a timeout falls through to the
            // checks below.
            TestServer.idleUntil(() -> c[0].equals(TestServer.start().lastRequest("get_topic_status").get("topic_id"))
                    && (c[2] == null || info.findViewById((Integer) c[1]).getVisibility() == View.VISIBLE));
            // One more second of idle lets any later change to the other bars happen before all
            // three are checked.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            // Exactly one bar is visible; for 7006, c[1] is 0 and never equals an id, so all three
            // must be GONE. The message names the topic.
            for (int bar : new int[]{R.id.rv_id, R.id.join_talk, R.id.cj_id_rl}) {
                assertEquals(c[0] + "", bar == (Integer) c[1] ? View.VISIBLE : View.GONE, info.findViewById(bar).getVisibility());
            }
            if (c[2] != null) {
                assertEquals(c[2], ((TextView) ((RelativeLayout) info.findViewById((Integer) c[1])).getChildAt(0)).getText().toString());
                // While a bar shows, the WebView is laid out below R.id.in_id.
                assertEquals(R.id.in_id, ((RelativeLayout.LayoutParams) info.findViewById(R.id.web_id).getLayoutParams()).getRule(RelativeLayout.BELOW));
            }
        }
        // Topic 7004's talk has ended: its bar opens the room with isTalk "no", and the room then
        // hides its post bar rv1_id.
        ReadHuiInfoActivity ended = topic("7004");
        shown(ended, R.id.join_talk);
        ended.findViewById(R.id.join_talk).performClick();
        Intent room = expect(ended, ReadHuiAliveActivity.class);
        assertEquals("no", room.getStringExtra("isTalk"));
        ActivityController<ReadHuiAliveActivity> alive = Robolectric.buildActivity(ReadHuiAliveActivity.class, room).setup();
        assertEquals(View.GONE, alive.get().findViewById(R.id.rv1_id).getVisibility());
        alive.destroy();

        // Logged out again, topic 7001 shows the sign-up bar, and tapping it must lead to login.
        Constants.MEMBER_ID_VALUE = "";
        ReadHuiInfoActivity signUp = topic("7001");
        shown(signUp, R.id.cj_id_rl);
        assertEquals("我要报名", text(signUp, R.id.cj_id));
        signUp.findViewById(R.id.cj_id_rl).performClick();
        expect(signUp, LoginActivity.class);
    }

    /** Job 7: comment and @-reply on a topic (news_comment type topic), share by the goActiveDetail link. */
    @Test
    public void topicCommentReplyAndShare() throws Exception {
        login();
        ReadHuiInfoActivity info = topic("7002");
        shown(info, R.id.rv_id);
        info.findViewById(R.id.rv_id).performClick();
        // An offline attempt fails first; then the same text is published.
        ReadHTalkActivity talk = open(ReadHTalkActivity.class, expect(info, ReadHTalkActivity.class));
        postOffline(talk, "很有收获");
        JSONObject comment = publish(talk, "很有收获");
        assertEquals("很有收获", comment.getString("context"));
        assertEquals("topic", comment.getString("type"));
        String json = "{\"type\":\"reply\",\"id\":\"" + comment.getString("id") + "\",\"name\":\"reader\"}";
        // A reply from a topic page is expected to reopen ReadHTalkActivity with the name to
        // answer.
        Intent reply = tap(info, (WebView) info.findViewById(R.id.web_id), json, ReadHTalkActivity.class);
        assertEquals("reader", reply.getStringExtra("name"));
        // Topic replies are stored as "@" + name + " : " + text, with spaces around the colon,
        // unlike article replies.
        assertEquals("@reader : 我也是", publish(open(ReadHTalkActivity.class, reply), "我也是").getString("context"));

        OnekeyShare.lastShown = null;
        info.findViewById(R.id.right_add).performClick();
        assertTrue(TestServer.idleUntil(() -> OnekeyShare.lastShown != null));
        // The topic's share link goes through goActiveDetail with topic_id 7002.
        assertEquals("http://www.reading.example/book_mobile/goActiveDetail.do?topic_id=7002&mobile_type=wap&userId=123", OnekeyShare.lastShown.getUrl());
    }

    /** Job 7: the sign-up page (API.BaoMing), the page's form, the "success" broadcast, a second try. */
    @Test
    public void topicSignUp() throws Exception {
        login();
        ReadHuiInfoActivity info = topic("7001");
        shown(info, R.id.cj_id_rl);
        info.findViewById(R.id.cj_id_rl).performClick();
        ReadHuiBaomingActivity page = open(ReadHuiBaomingActivity.class, expect(info, ReadHuiBaomingActivity.class));
        WebView web = (WebView) page.findViewById(R.id.web_id);
        // The sign-up URL is API.BaoMing plus the user id from login() and the topic id.
        String url = API.getAbsoluteUrl(API.BaoMing) + "10001&topicId=7001";
        assertTrue(TestServer.idleUntil(() -> url.equals(url(web))));
        // No page really loads, so the client's onPageFinished is called by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The page's form as the page submits it; then the page loads again.
        String form = "userId=10001&topicId=7001&name=%E5%BC%A0%E4%B8%89&phone=";
        // An invalid phone number is refused; a valid one is accepted with "SUCCESS".
        assertEquals("请填写正确的手机号", form(form + "123").getString("respMsg"));
        assertEquals("SUCCESS", form(form + "13800000000").getString("respMsg"));
        // The next page finish after a successful sign-up must close the screen and change the
        // topic's sign-up label.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertTrue(TestServer.idleUntil(page::isFinishing));
        assertEquals("报名成功", text(info, R.id.cj_id));

        // The server refuses a second sign-up for the same user and topic.
        assertEquals("已经报过名", form(form + "13800000000").getString("respMsg"));
        // A second sign-up screen closes by itself and shows the duplicate message as a toast.
        info.findViewById(R.id.cj_id_rl).performClick();
        ReadHuiBaomingActivity second = open(ReadHuiBaomingActivity.class, expect(info, ReadHuiBaomingActivity.class));
        assertTrue(TestServer.idleUntil(second::isFinishing));
        assertEquals("已经报过名", ShadowToast.getTextOfLatestToast());
        // A freshly opened topic screen takes its sign-up label from the server's stored state.
        ReadHuiInfoActivity later = topic("7001");
        assertTrue(TestServer.idleUntil(() -> "提交成功".equals(text(later, R.id.cj_id))));
        // Topic 7002 does not accept sign-ups.
        assertEquals("该活动不能报名", form("userId=10001&topicId=7002&name=a&phone=13800000000").getString("respMsg"));
    }

    /** Job 8: header, messages, then a message posted with ReadHZBJActivity reaches the list through the signed poll. */
    @Test
    public void liveRoom() throws Exception {
        login();
        ReadHuiInfoActivity info = topic("7003");
        shown(info, R.id.join_talk);
        info.findViewById(R.id.join_talk).performClick();
        // The controller is kept so the room can be destroyed at the end of the test.
        ActivityController<ReadHuiAliveActivity> controller = Robolectric.buildActivity(ReadHuiAliveActivity.class, expect(info, ReadHuiAliveActivity.class)).setup();
        ReadHuiAliveActivity room = controller.get();
        RecyclerView list = (RecyclerView) room.findViewById(R.id.recyclerView);
        // The room's list must load at least two messages before the header is checked.
        assertTrue(TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2));
        assertEquals("读书会直播间", text(room, R.id.tittle_id));
        assertEquals("在线访谈：怎样读好一本书", text(room, R.id.book_title));
        // The participant count changes with the data, so only its format is matched.
        assertTrue(text(room, R.id.status).matches("进行中 \\| \\d+ 人参与"));
        assertEquals("2024-01-01 09:00~2099-12-31 18:00", text(room, R.id.time_id));

        // The room's post bar starts ReadHZBJActivity with the topic id in its "id" extra.
        room.findViewById(R.id.rv1_id).performClick();
        Intent intent = expect(room, ReadHZBJActivity.class);
        assertEquals("7003", intent.getStringExtra("id"));
        ReadHZBJActivity talk = open(ReadHZBJActivity.class, intent);
        // Messages stored for topic 7003 before the post.
        int posts = http(TALKS).getJSONArray("dataList").size();
        post(talk, "请问嘉宾怎样做读书笔记？");
        toast("评论成功");
        // A further tap after the success toast must not store a second message: the server count
        // below rises by one only.
        talk.findViewById(R.id.tittle3_id).performClick();
        int count = list.getAdapter().getItemCount();
        assertTrue(TestServer.idleUntil(() -> list.getAdapter().getItemCount() > count));
        // Scrolling to the first new position makes its view holder exist before it is read.
        list.scrollToPosition(count);
        shadowOf(Looper.getMainLooper()).idle();
        View last = list.findViewHolderForAdapterPosition(count).itemView;
        assertEquals("请问嘉宾怎样做读书笔记？", ((TextView) last.findViewById(R.id.content_txt)).getText().toString());
        assertEquals("reader", ((TextView) last.findViewById(R.id.nickname)).getText().toString());
        assertEquals(posts + 1, http(TALKS).getJSONArray("dataList").size());
        controller.destroy();
    }

    /** The room's first poll (after 1 s) answered before its list load: no crash, each message shown once. */
    @Test
    public void liveRoomPollBeforeList() throws Exception {
        login();
        // The room is opened directly with topic id 7003, without a topic screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadHuiAliveActivity.class).putExtra("id", "7003");
        // Opened offline, the list load fails; back online, the poll brings a new message.
        NetWorkUtil.NETWORK = false;
        // Built while offline so that the first list load fails; the network flag is set back
        // right after setup().
        ActivityController<ReadHuiAliveActivity> offline = Robolectric.buildActivity(ReadHuiAliveActivity.class, intent).setup();
        NetWorkUtil.NETWORK = true;
        // Posts "first" directly to the server on behalf of member 10001.
        http("mobile_data/activity_comment?talker_id=10001&topic_id=7003&talk_content=first");
        JSONArray talks = http(TALKS).getJSONArray("dataList");
        // The room's poll must come to send last_time equal to the talkTime of the last stored
        // message, which shows it has picked up "first".
        String time = talks.getJSONObject(talks.size() - 1).getString("talkTime");
        assertTrue(TestServer.idleUntil(() -> TestServer.start().lastRequest("update_active_content.do") != null
                && time.equals(TestServer.start().lastRequest("update_active_content.do").get("last_time"))));
        shadowOf(Looper.getMainLooper()).idle();
        offline.destroy();

        // The list's answer waits on the main thread while the first poll brings the newest message.
        http("mobile_data/activity_comment?talker_id=10001&topic_id=7003&talk_content=second");
        // create() only. Sleeping 1.5 s on the test thread without idling the main looper lets the
        // first poll run while the list answer is still queued.
        ActivityController<ReadHuiAliveActivity> room = Robolectric.buildActivity(ReadHuiAliveActivity.class, intent).create();
        Thread.sleep(1500);
        RecyclerView list = (RecyclerView) room.get().findViewById(R.id.recyclerView);
        assertTrue(TestServer.idleUntil(() -> list.getAdapter() != null));
        // The adapter must hold exactly as many messages as the server stores: none twice and none
        // missing.
        assertEquals(http(TALKS).getJSONArray("dataList").size(), list.getAdapter().getItemCount());
        room.destroy();
    }

    /** The web screens' error page: a failed image leaves the page; a failed page shows it; retry takes it off and reloads. */
    @Test
    public void errorPageAndRetry() throws Exception {
        login();
        Intent search = new Intent(RuntimeEnvironment.getApplication(), FindSearchReadHActivity.class).putExtra("nodeid", "read");
        // Six web screens share the same error-page behaviour and are checked in turn.
        Activity[] screens = {open(FindSearchReadHActivity.class, search), open(ReaderHuiActivity.class, item(ReaderHuiActivity.class, CLUB)), topic("7002"),
                open(WriterDelActivity.class, item(WriterDelActivity.class, "{\"id\":\"1\",\"url\":\"/writer.do?id=1\"}")),
                open(InformationDetail.class, item(InformationDetail.class, ARTICLE)),
                open(ReadHuiBaomingActivity.class, item(ReadHuiBaomingActivity.class, "{\"id\":\"7002\"}"))};
        for (Activity screen : screens) {
            WebView web = (WebView) screen.findViewById(R.id.web_id);
            // Waits for the first load so that the failures below follow a real page.
            assertTrue(TestServer.idleUntil(() -> url(web) != null));
            ViewGroup parent = (ViewGroup) web.getParent();
            int children = parent.getChildCount();
            // A failed sub-resource load must not add any child to the WebView's parent.
            loadError(web, false);
            assertEquals(screen + "", children, parent.getChildCount());
            // A failed main-frame load adds a view holding the error text; that text's parent is
            // taken as the error view.
            loadError(web, true);
            ArrayList<View> shown = new ArrayList<>();
            parent.findViewsWithText(shown, "网络不给力，页面加载失败", View.FIND_VIEWS_WITH_TEXT);
            View error = (View) shown.get(0).getParent();
            // Retry removes the error view, restores the parent's child count and reloads the
            // WebView once.
            error.findViewById(R.id.online_error_btn_retry).performClick();
            assertNull(error.getParent());
            assertEquals(children, parent.getChildCount());
            assertEquals(1, shadowOf(web).getReloadInvocations());
            // A second failure puts the same error view back, not a new one.
            loadError(web, true);
            assertEquals(parent, error.getParent());
        }
    }

    /** Plays the WebView: a load of the page itself (main frame) or of one of its resources fails. */
    static void loadError(WebView web, boolean mainFrame) {
        // The proxy answers isForMainFrame with the flag and null for every other method, so a
        // call to another boolean method of the request would fail when the null is unboxed.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : null);
        // The error argument is null; only the request is given.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, null);
    }

    /** The live room's server rules: the poll's signature, a post to an ended talk, an empty post, no user. */
    @Test
    public void liveRoomRules() throws Exception {
        // A current timestamp; with 1000 instead, the second check below is refused.
        long now = System.currentTimeMillis();
        String poll = "mobile_data/update_active_content.do?";
        // A signature of "0" is refused.
        assertEquals("签名错误", http(poll + "topic_id=7003&last_time=blank&__appid=read_book&__timestamp=" + now + "&__signed=0").getString("respMsg"));
        // Parameters are listed by name in sorted order. Signing them with an MD5 of this string
        // still fails, because the timestamp is 1000.
        String stale = "__appid=read_book&__timestamp=1000&last_time=blank&topic_id=7003";
        assertEquals("签名错误", http(poll + stale + "&__signed=" + FileLocalCache.md5(stale)).getString("respMsg"));
        // With a valid signature and a last_time far in the future, the poll returns no messages;
        // the space is encoded in the URL but not in the signed text.
        String signed = "__appid=read_book&__timestamp=" + now + "&last_time=2099-01-01 00:00:00.000&topic_id=7003";
        assertEquals(0, http(poll + signed.replace(" ", "%20") + "&__signed=" + FileLocalCache.md5(signed)).getJSONArray("dataList").size());
        String post = "mobile_data/activity_comment?talker_id=10001&topic_id=";
        // Posts are refused for the ended topic 7004, for empty content and for an empty
        // talker_id.
        assertEquals("活动已结束", http(post + "7004&talk_content=hi").getString("respMsg"));
        assertEquals("评论内容不能为空", http(post + "7003&talk_content=").getString("respMsg"));
        assertEquals("请先登录", http("mobile_data/activity_comment?topic_id=7003&talker_id=&talk_content=hi").getString("respMsg"));
    }

    /**
     * Opens a topic screen from a readDel item whose url carries the same topic id.
     */
    private static ReadHuiInfoActivity topic(String id) {
        return open(ReadHuiInfoActivity.class, item(ReadHuiInfoActivity.class, "{\"type\":\"readDel\",\"id\":\"" + id + "\",\"url\":\"/readDel.do?topic_id=" + id + "\"}"));
    }

    /** The server, the permissions a user grants, online, nobody logged in. */
    static void start() {
        // TestServer.start() is called at the top of each test, before anything else.
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Grants every permission the app's manifest requests, so no screen stops at a
            // permission prompt.
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // No member id means nobody is logged in; the network flag is set to online.
        Constants.MEMBER_ID_VALUE = "";
        NetWorkUtil.NETWORK = true;
    }

    /**
     * Saves member id 10001 under "userid" in the system cache directory and in Constants, and the
     * screens check both.
     */
    static void login() {
        FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "10001", "userid");
        Constants.MEMBER_ID_VALUE = "10001";
    }

    /**
     * JSON with only a type and an id, as a page item would send.
     */
    static String item(String type, String id) {
        return "{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}";
    }

    /** The Intent a bridge sends for an item: the screen with the item as "book". */
    static Intent item(Class<? extends Activity> screen, String json) {
        // The JSON is parsed into a BookInfo and put in the "book" extra.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("book", JSONParseUtil.parseObject(json, BookInfo.class));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume before returning it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen started from activity (waiting for the server where it answers first), which must be screen. */
    static Intent expect(Activity activity, Class<?> screen) {
        // A one-element array lets the lambda keep the intent it reads.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so every call moves to the next
        // start; the class name is the failure message.
        assertTrue(screen.getSimpleName(), TestServer.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Plays the page: calls test.h5CallAppAnd2And3(json) on the object the screen gave the WebView. */
    static void bridge(WebView web, String json) throws Exception {
        // The object the screen registered under the name "test"; getMethod finds only public
        // methods.
        Object bridge = shadowOf(web).getJavascriptInterface("test");
        Method method = bridge.getClass().getMethod("h5CallAppAnd2And3", String.class);
        // Needed when the bridge's class is not public; otherwise invoke from this package would
        // throw IllegalAccessException.
        method.setAccessible(true);
        method.invoke(bridge, json);
    }

    /**
     * Plays a page tap on an item, then returns the Intent it must start.
     */
    static Intent tap(Activity activity, WebView web, String json, Class<?> screen) throws Exception {
        bridge(web, json);
        return expect(activity, screen);
    }

    /** A page's links: a foreign one goes to the system and the page stays; one of the app's pages loads in the view. */
    static void pageRules(Activity host, WebView web) {
        // Started intents are drained first so the check below reads the one this link starts.
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = url(web);
        while (shadowOf(host).getNextStartedActivity() != null) {
        }
        // A foreign link is handled by the app (true), and the view keeps its page.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.foreign.example/page"));
        assertEquals(page, url(web));
        Intent out = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.foreign.example/page", out.getAction() + " " + out.getDataString());
        // The app's own link is built from the current page's scheme and authority.
        String own = Uri.parse(page).getScheme() + "://" + Uri.parse(page).getAuthority() + "/mobile_h5/next.do";
        client.shouldOverrideUrlLoading(web, own);
        assertEquals(own, url(web));
    }

    /** Waits until the view id of activity shows (the server's answer decides it). */
    static void shown(Activity activity, int id) {
        // Fails if the view never becomes visible within idleUntil's wait.
        assertTrue(TestServer.idleUntil(() -> activity.findViewById(id).getVisibility() == View.VISIBLE));
    }

    /** Types text on a comment screen and taps "发布". */
    static void post(Activity talk, String text) {
        ((EditText) talk.findViewById(R.id.xx_id)).setText(text);
        // tittle3_id is the publish button on every comment screen used here.
        talk.findViewById(R.id.tittle3_id).performClick();
    }

    /**
     * Waits until the latest toast has exactly this text; the text is also the failure message.
     */
    static void toast(String text) {
        assertTrue(text, TestServer.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String url(WebView web) {
        // Null until the view has loaded a URL.
        return shadowOf(web).getLastLoadedUrl();
    }

    static JSONObject http(String path) throws Exception {
        // Sends a GET to the test server's base URL followed by the path.
        return answer((HttpURLConnection) new URL(TestServer.start().baseUrl() + path).openConnection());
    }

    /** Submits the sign-up page's form (form-encoded fields). */
    private static JSONObject form(String fields) throws Exception {
        // setDoOutput makes the connection send a POST; the fields go out as a UTF-8 body.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start().baseUrl() + "book_mobile/doApply.do").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(fields.getBytes(StandardCharsets.UTF_8));
        return answer(c);
    }

    private static JSONObject answer(HttpURLConnection c) throws Exception {
        // Status 400 or more is read from the error stream. "\A" makes the whole body one token,
        // so an empty body throws NoSuchElementException.
        try (Scanner in = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
            return JSON.parseObject(in.useDelimiter("\\A").next());
        }
    }
}
