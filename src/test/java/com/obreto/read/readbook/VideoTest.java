/*
 * Drives the video and music screens end to end under Robolectric, against the local server that
 * TestServer starts. Each test stores a user id in the file cache, opens the store home, selects a
 * channel tab and calls the page's JavaScript bridge, so the detail screen is launched exactly as
 * a tapped item would launch it. Every launched intent is then built into the next activity by
 * hand. Because server answers arrive on other threads, the helpers poll the main looper. A new
 * server call is detected when the endpoint's last recorded request is no longer the same object
 * as the one read before the action.
 */
package com.obreto.read.readbook;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.obreto.read.readbook.activity.Login.LoginActivity;
import com.obreto.read.readbook.activity.Store.CarActivity;
import com.obreto.read.readbook.activity.Store.MainActivity;
import com.obreto.read.readbook.activity.Store.SanFenPActivity;
import com.obreto.read.readbook.activity.Store.SureOrderActivity;
import com.obreto.read.readbook.activity.Store.VedioActivity;
import com.obreto.read.readbook.activity.Store.VedioPlayActivity;
import com.obreto.read.readbook.activity.Store.VedioinfoActivity;
import com.obreto.read.readbook.adapter.TalkAdapter1;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.CarBookinfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.fragment.Store.BaseTabViewpagerFragment;
import com.obreto.read.readbook.fragment.Store.VideoJsFragmentActivity;
import com.obreto.read.readbook.fragment.Store.VideoPlFragmentActivity;
import com.obreto.read.readbook.server.ReadbookServer;
import com.obreto.read.readbook.wedgets.SimpleViewPagerIndicator;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Videos and music (issue 6): the detail screen and its tabs, playing when bought, the trial player
 * and its cut-off, the three-screen page, favourite and share, the cart and buy now. Items are
 * opened as the store home's page hands them over. 10001 owns 3003 (three-screen) and 3004.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Indexes into the store home's channel TabLayout, which openFromStore waits on until it holds
     * four tabs. Index 2 is the channel these tests use for videos and index 3 the one for music.
     */
    private static final int VIDEO_TAB = 2, MUSIC_TAB = 3;
    /**
     * The single shared server. The tests use it for baseUrl and for the last request it recorded
     * for each endpoint.
     */
    private ReadbookServer server;

    @Before
    public void setUp() {
        // start() only creates the server on its first call, so every test shares one server,
        // along with any state it keeps between tests.
        server = TestServer.start();
        // What a user grants when the screens ask (CoreActivity asks on every screen).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BODY_SENSORS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Cleared before each test, so a wait for a non-null lastShown only passes for a share
        // made in that test.
        OnekeyShare.lastShown = null;
    }

    /** Logs userId in ("" = guest), opens the store home, the channel tab and taps the page's item. */
    private VedioinfoActivity openFromStore(String userId, int tab, String type, String id) throws Exception {
        // The screens take this cached id, stored under the key userid, as the login. The tests
        // pass 10001 or "" as the doc comment describes.
        FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, userId, "userid");
        // setup() runs create, start and resume, so the home starts loading its channels straight
        // away.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout channels = (TabLayout) main.findViewById(R.id.tb_id);
        // The channel tabs depend on a server answer. Selecting tab 2 or 3 before all four exist
        // would get a null tab.
        assertTrue(TestServer.idleUntil(() -> channels.getTabCount() == 4));
        channels.getTabAt(tab).select();
        WebView page = null;
        // Every BaseTabViewpagerFragment found overwrites page, so the last one wins. If none is
        // found, page stays null and the shadowOf call below fails.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseTabViewpagerFragment) {
                page = ((BaseTabViewpagerFragment) fragment).webView;
            }
        }
        // The object registered under the name "test" is the bridge the page's script would call.
        // Taking it from the shadow skips rendering any page content.
        Object bridge = shadowOf(page).getJavascriptInterface("test");
        Method tap = bridge.getClass().getMethod("h5CallAppAnd2And3", String.class);
        // setAccessible lets the reflective call through even when the bridge's declaring class is
        // not accessible from this package.
        tap.setAccessible(true);
        // Builds the JSON a tapped item sends. For example, type videoDel and id 3004 give
        // {"type":"videoDel","id":"3004","nodeId":"3","name":""}.
        tap.invoke(bridge, "{\"type\":\"" + type + "\",\"id\":\"" + id + "\",\"nodeId\":\"3\",\"name\":\"\"}");
        // Robolectric does not start the launched activity itself, so the intent the home fired is
        // built into a live VedioinfoActivity.
        VedioinfoActivity detail = Robolectric.buildActivity(VedioinfoActivity.class,
                started(main, VedioinfoActivity.class)).setup().get();
        // The book name is filled only once the detail answer arrives. Waiting on it means every
        // later assertion sees loaded data.
        assertTrue(TestServer.idleUntil(() -> text(detail, R.id.book_name_id).length() > 0));
        return detail;
    }

    private static Intent started(Activity from, Class<?> screen) {
        // A one-element array, because a lambda can only capture effectively final locals and
        // still has to hand the polled intent back.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call of started takes
        // exactly one launch. Polling covers launches that happen only after a server answer.
        assertTrue(TestServer.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        // Comparing class names catches a tap that opened some other screen, for example login
        // instead of the cart.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(Activity activity, int id) {
        // Tells drawables apart by the resource id Robolectric recorded when creating them. This
        // is how star and ystar are distinguished without comparing bitmaps.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** 提交订单 on the confirmation that intent opens: its 合计, checked against the order the server records. */
    private static String commit(Intent confirmation) {
        SureOrderActivity sure = Robolectric.buildActivity(SureOrderActivity.class, confirmation).setup().get();
        // Waits until the delivery line reads 普通快递 before reading the total and submitting.
        assertTrue(TestServer.idleUntil(() -> text(sure, R.id.ps_id).equals("普通快递")));
        String shown = text(sure, R.id.hj_id);
        sure.findViewById(R.id.sure_id).performClick();
        // The confirmation finishing is the sign that the submit went through.
        assertTrue(TestServer.idleUntil(sure::isFinishing));
        // Reads user 10001's unpaid orders through CartTest.call. The check depends on index 0
        // being the order just submitted.
        JSONObject order = CartTest.call("center_orders", "user_id", "10001", "status", "un_pay").getJSONArray("dataList").getJSONObject(0);
        // For example, a recorded total of 34.00 must appear on screen as 合计：¥34.00.
        assertEquals(shown, "合计：¥" + order.getString("total"));
        return shown;
    }

    /** Lets layout and posted work run. */
    private static void settle() {
        // Advances the paused main looper clock by 100 ms, running posted work and any delayed
        // work that falls due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The comment list of the screen once it shows count comments. */
    private static TalkAdapter1 comments(Activity activity, int count) {
        // Uses the same one-element capture. The list is looked up again on every poll because it
        // may not exist, or may lack an adapter, until the answer arrives.
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(TestServer.idleUntil(() -> {
            list[0] = (RecyclerView) activity.findViewById(R.id.lv_id);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == count;
        }));
        return (TalkAdapter1) list[0].getAdapter();
    }

    /** Changes the device's orientation as a user turning it would. */
    private static void turn(ActivityController<?> screen, String orientation) {
        // The leading "+" adds the orientation to the current qualifiers instead of replacing them
        // all. configurationChange then applies the change to the running activity.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        screen.configurationChange();
    }

    private static void back(Activity activity) {
        // Calls onKeyDown directly, so the activity's own back handling runs. For example, the
        // first back only leaves full screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The media framework has the file ready: seconds long. */
    private static VideoView prepared(Activity player, int seconds) {
        VideoView video = (VideoView) player.findViewById(R.id.videoview);
        // The VideoView shadow plays no real media. The duration is given in milliseconds (360 s
        // becomes 360000), and firing the stored onPrepared listener runs the screen's own
        // prepared callback with no MediaPlayer.
        shadowOf(video).setDuration(seconds * 1000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        return video;
    }

    /** Drags the seek bar's thumb to the given second as a finger would; gives where it stopped. */
    private static int drag(SeekBar bar, int second) {
        // Track width without padding. The thumb for progress p sits at paddingLeft + width·p/max;
        // with a width of 720 and a max of 360, dragging to 200 lands 400 px right of the left
        // padding.
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // A zero width means no layout has happened yet, and every touch would land on the
        // padding.
        assertTrue(width > 0);
        // The press starts where the thumb already is, so the gesture grabs the thumb instead of
        // tapping the track elsewhere.
        float from = bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax();
        float to = bar.getPaddingLeft() + width * second / bar.getMax();
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one down time with rising event times, so together they form a
        // single finger drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to, y, 0));
        settle();
        // Read after settle because the screen may react in posted work. Converting pixels to
        // progress can round by a step, which callers allow for.
        return bar.getProgress();
    }

    private static AlertDialog dialog(String message) {
        // getLatestDialog gives the most recently created dialog even after it was dismissed, so
        // the isShowing check rules out a stale one.
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof AlertDialog && latest.isShowing());
        assertEquals(message, ((TextView) latest.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) latest;
    }

    /** Waits for a new call of the endpoint (answered) and gives its parameters. */
    private Map<String, String> called(String endpoint, Map<String, String> before) {
        // A reference comparison: any new call ends the wait, even one with equal parameters,
        // provided the server records each request as a new map.
        assertTrue(TestServer.idleUntil(() -> server.lastRequest(endpoint) != before));
        return server.lastRequest(endpoint);
    }

    @Test
    public void detailShowsTheVideoItsDescriptionAndPagedCommentsAndTheCartIcon() throws Exception {
        VedioinfoActivity detail = openFromStore("10001", VIDEO_TAB, "videoDel", "3004");
        assertEquals("视频详情", text(detail, R.id.tittle2_id));
        assertEquals("新知音像出版社", text(detail, R.id.author_id));
        assertEquals("形势与政策", text(detail, R.id.book_type));
        assertEquals("¥28.00", text(detail, R.id.price_old_id));
        assertEquals("¥22.40", text(detail, R.id.price_new_id));
        assertNotNull(((ImageView) detail.findViewById(R.id.img_book)).getDrawable());
        SimpleViewPagerIndicator tabs = (SimpleViewPagerIndicator) detail.findViewById(R.id.indicator);
        assertEquals("内容简介", ((TextView) tabs.getChildAt(0)).getText().toString());
        // The comment tab counts 12 while the first page holds 10. That gap is what the paging
        // check below relies on.
        assertEquals("评论(12)", ((TextView) tabs.getChildAt(1)).getText().toString());

        View description = null, commentPage = null;
        // Both pages hold a RecyclerView with the same id, lv_id. Each is found through its own
        // fragment's view, because detail.findViewById would return only one of them.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoJsFragmentActivity) description = fragment.getView();
            if (fragment instanceof VideoPlFragmentActivity) commentPage = fragment.getView();
        }
        RecyclerView desc = (RecyclerView) description.findViewById(R.id.lv_id);
        assertTrue(TestServer.idleUntil(() -> desc.getAdapter() != null));
        // Lets the list lay out its first row. getChildAt(0) is null before layout.
        settle();
        assertEquals("六集专题片，解读当今国际形势。",
                ((TextView) desc.getChildAt(0).findViewById(R.id.txt_id)).getText().toString());

        // Read before the tab click, so called() below only returns a request made after it.
        Map<String, String> before = server.lastRequest("store_book_comment");
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView list = (RecyclerView) commentPage.findViewById(R.id.lv_id);
        assertTrue(TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10));
        assertEquals("孙悦", ((TalkAdapter1) list.getAdapter()).getItem(0).getNickname());
        Map<String, String> first = called("store_book_comment", before);
        assertEquals("3004", first.get("id"));
        // The first page is requested without cur. After scrolling, the next request sends cur=2.
        assertNull(first.get("cur"));
        settle();
        // Scrolling well past the end loads the next page. The count growing from 10 to 12 shows
        // the second page was appended, not swapped in.
        list.scrollBy(0, 20000);
        assertTrue(TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 12));
        assertEquals("2", server.lastRequest("store_book_comment").get("cur"));
        assertEquals("张老师", ((TalkAdapter1) list.getAdapter()).getItem(11).getNickname());

        detail.findViewById(R.id.right_add).performClick();
        started(detail, CarActivity.class);
    }

    @Test
    public void playWhenBoughtCountsThePlayAndRunsThePlayerAndBackLeavesFullScreenFirst() throws Exception {
        VedioinfoActivity detail = openFromStore("10001", VIDEO_TAB, "videoDel", "3004");
        // 3004 is owned, so read leads to the full player. The play must still be counted through
        // add_read_number.
        Map<String, String> before = server.lastRequest("add_read_number");
        detail.findViewById(R.id.btn_read_id).performClick();
        Intent intent = started(detail, VedioActivity.class);
        // The player receives the whole BookInfo under the extra "book", not just its id.
        assertEquals("3004", ((BookInfo) intent.getSerializableExtra("book")).getId());
        assertEquals("3004", called("add_read_number", before).get("product_id"));
        ActivityController<VedioActivity> screen = Robolectric.buildActivity(VedioActivity.class, intent).setup();
        VedioActivity player = screen.get();
        assertTrue(TestServer.idleUntil(() -> text(player, R.id.num_vedio_id).length() > 0));
        assertEquals("读懂国际形势", text(player, R.id.des_id));
        assertEquals("类型:形势与政策", text(player, R.id.type_id));
        assertEquals("评论(12)", text(player, R.id.txt_id));
        // Parses N out of "N次播放", so opening the player again below can expect exactly N+1.
        int plays = Integer.parseInt(text(player, R.id.num_vedio_id).replace("次播放", ""));
        assertEquals("孙悦", comments(player, 10).getItem(0).getNickname());

        VideoView video = prepared(player, 360);
        // The player plays baseUrl + media/<id>.mp4, for example media/3004.mp4.
        assertEquals(server.baseUrl() + "media/3004.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.img_iv).getVisibility());
        SeekBar bar = (SeekBar) player.findViewById(R.id.mediacontroller_seekbar);
        // The bar counts seconds: a 360 s duration gives a max of 360, so one step is one second.
        assertEquals(360, bar.getMax());
        video.seekTo(65000);
        // Seeking to 65000 ms is 65 s, which the controller shows as 01:05 once its update runs.
        assertTrue(TestServer.idleUntil(() -> "01:05".equals(text(player, R.id.mediacontroller_time_current))));
        assertEquals(65, bar.getProgress());
        settle();
        int at = drag(bar, 200);
        // Allows ±2 steps for rounding between pixels and progress.
        assertTrue(Math.abs(at - 200) <= 2);
        // The drag seeks the video to at·1000 ms. For example, at = 200 gives 200000 ms and the
        // label 03:20.
        assertEquals(at * 1000, video.getCurrentPosition());
        assertEquals(String.format("%02d:%02d", at / 60, at % 60), text(player, R.id.mediacontroller_time_current));
        player.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertFalse(video.isPlaying());

        player.findViewById(R.id.mediacontroller_half_full).performClick();
        // The full-screen button asks for landscape, and completing playback below returns the
        // screen to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        player.findViewById(R.id.mediacontroller_half_full).performClick();
        turn(screen, "land");
        // -1 is MATCH_PARENT: in landscape full screen the video area fills the height.
        assertEquals(-1, player.findViewById(R.id.video_rl).getLayoutParams().height);
        // The first back only leaves full screen and keeps the player open. The second back, in
        // portrait, finishes it.
        back(player);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());
        turn(screen, "port");
        assertTrue(player.findViewById(R.id.video_rl).getLayoutParams().height > 0);
        back(player);
        assertTrue(player.isFinishing());

        detail.findViewById(R.id.btn_read_id).performClick();
        VedioActivity again = Robolectric.buildActivity(VedioActivity.class, started(detail, VedioActivity.class)).setup().get();
        assertTrue(TestServer.idleUntil(() -> text(again, R.id.num_vedio_id).length() > 0));
        assertEquals((plays + 1) + "次播放", text(again, R.id.num_vedio_id));
        // R.id.w closes the player.
        again.findViewById(R.id.w).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void trialPlayOfANotBoughtVideoEndsPast30SecondsOnTheSeekBar() throws Exception {
        // 3001 is not owned by 10001, so read opens the trial player instead of the full one.
        VedioinfoActivity detail = openFromStore("10001", VIDEO_TAB, "videoDel", "3001");
        Map<String, String> before = server.lastRequest("add_read_number");
        detail.findViewById(R.id.btn_read_id).performClick();
        Intent intent = started(detail, VedioPlayActivity.class);
        assertEquals("3001", called("add_read_number", before).get("product_id"));
        VedioPlayActivity player = Robolectric.buildActivity(VedioPlayActivity.class, intent).setup().get();
        assertTrue(TestServer.idleUntil(() -> text(player, R.id.des_id).length() > 0));
        assertEquals("新时代党课十讲", text(player, R.id.des_id));
        assertEquals("类型:党课", text(player, R.id.type_id));
        assertTrue(text(player, R.id.num_vedio_id).matches("\\d+次播放"));
        // A 40 s file puts the 30 s trial limit inside the track.
        VideoView video = prepared(player, 40);
        assertEquals(server.baseUrl() + "media/3001.mp4", shadowOf(video).getVideoURIString());
        settle();

        // Kept so the test can show that a drag to exactly 30 s opens no new dialog.
        Dialog earlier = ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) player.findViewById(R.id.mediacontroller_seekbar);
        assertEquals(30, drag(bar, 30));
        assertSame(earlier, ShadowDialog.getLatestDialog());
        assertEquals("00:30", text(player, R.id.mediacontroller_time_current));
        assertTrue(video.isPlaying());
        // One second past 30 ends the trial: a dialog appears and playback stops.
        assertEquals(31, drag(bar, 31));
        AlertDialog end = dialog("试看结束，请去购买哟！");
        assertFalse(video.isPlaying());
        // The negative button on the trial-end dialog closes the player.
        end.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void threeScreenItemsPlayOnlyWhenBought() throws Exception {
        // As a guest, a three-screen item refuses trial play with a dialog and starts no screen.
        VedioinfoActivity detail = openFromStore("", VIDEO_TAB, "video3Del", "3003");
        detail.findViewById(R.id.btn_read_id).performClick();
        dialog("三分屏不支持试看，请去购买哟！");
        assertNull(shadowOf(detail).getNextStartedActivity());

        // The trial player's rule for a three-screen item: no trial at all.
        BookInfo item = new BookInfo();
        // Builds the item by hand so the trial player can be opened directly, a path the detail
        // does not take for this type.
        item.setId("3003");
        item.setType("video3Del");
        ActivityController<VedioPlayActivity> screen = Robolectric.buildActivity(VedioPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VedioPlayActivity.class).putExtra("book", item)).setup();
        VedioPlayActivity player = screen.get();
        assertTrue(TestServer.idleUntil(() -> text(player, R.id.des_id).length() > 0));
        VideoView video = prepared(player, 600);
        // Seeking, even to 1 s, is enough for the trial player to refuse a three-screen item with
        // a buy dialog.
        video.seekTo(1000);
        assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().equals("购买后才能看哟！")));
        assertFalse(video.isPlaying());
        // Takes the player through pause, stop and destroy before the test ends.
        screen.pause().stop().destroy();
    }

    @Test
    public void threeScreenPageLoadsTheCoursewareWithItsFullScreenSwitch() throws Exception {
        VedioinfoActivity detail = openFromStore("10001", VIDEO_TAB, "video3Del", "3003");
        Map<String, String> before = server.lastRequest("add_read_number");
        detail.findViewById(R.id.btn_read_id).performClick();
        Intent intent = started(detail, SanFenPActivity.class);
        // The three-screen page receives only the id string, not the BookInfo.
        assertEquals("3003", intent.getStringExtra("id"));
        assertEquals("3003", called("add_read_number", before).get("product_id"));
        SanFenPActivity page = Robolectric.buildActivity(SanFenPActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView);
        String courseware = server.baseUrl() + "media/3003.html";
        // The courseware page is baseUrl + media/<id>.html.
        assertTrue(TestServer.idleUntil(() -> courseware.equals(shadowOf(web).getLastLoadedUrl())));

        View full = new View(page);
        boolean[] hidden = {false};
        // Simulates the page entering HTML5 full screen. The callback records when the screen
        // later calls onCustomViewHidden.
        shadowOf(web).getWebChromeClient().onShowCustomView(full, () -> hidden[0] = true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(View.INVISIBLE, web.getVisibility());
        // The full-screen view is expected in the same parent as the WebView, which is hidden
        // meanwhile.
        assertSame(web.getParent(), full.getParent());
        // Back first leaves full screen: portrait again, the hidden callback called, the custom
        // view removed and the WebView visible. Only the second back finishes the page.
        back(page);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertTrue(hidden[0]);
        assertNull(full.getParent());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(page.isFinishing());
        back(page);
        assertTrue(page.isFinishing());
    }

    @Test
    public void favouriteAndShareOnTheDetailAndPlayerScreens() throws Exception {
        VedioinfoActivity detail = openFromStore("10001", VIDEO_TAB, "videoDel", "3004");
        // Starts unfavoured. The click sends cart_bookmark with ids and user_id, and the icon
        // turns to ystar once the answer arrives.
        assertEquals(R.mipmap.star, icon(detail, R.id.star_id));
        detail.findViewById(R.id.star_id).performClick();
        assertTrue(TestServer.idleUntil(() -> icon(detail, R.id.star_id) == R.mipmap.ystar));
        assertEquals("3004", server.lastRequest("cart_bookmark").get("ids"));
        assertEquals("10001", server.lastRequest("cart_bookmark").get("user_id"));

        detail.findViewById(R.id.share_id).performClick();
        assertTrue(TestServer.idleUntil(() -> OnekeyShare.lastShown != null));
        // Sharing first calls news_share with type video. The title URL and text are what reach
        // the share dialog.
        assertEquals("video", server.lastRequest("news_share").get("type"));
        assertEquals("http://www.reading.example/book_mobile/goVideoDetail.do?id=3004&mobile_type=wap&userId=123",
                OnekeyShare.lastShown.getTitleUrl());
        assertEquals("读懂国际形势", OnekeyShare.lastShown.getText());

        detail.findViewById(R.id.btn_read_id).performClick();
        ActivityController<VedioActivity> screen = Robolectric.buildActivity(VedioActivity.class, started(detail, VedioActivity.class)).setup();
        VedioActivity player = screen.get();
        // The favourite set on the detail shows on the player. Tapping there calls cancel_favorite
        // and restores the plain star.
        assertTrue(TestServer.idleUntil(() -> icon(player, R.id.star_id) == R.mipmap.ystar));
        player.findViewById(R.id.star_id).performClick();
        assertTrue(TestServer.idleUntil(() -> icon(player, R.id.star_id) == R.mipmap.star));
        assertEquals("3004", server.lastRequest("cancel_favorite").get("id"));
        // Reset so the wait below sees the player's share and not the detail's earlier one.
        OnekeyShare.lastShown = null;
        player.findViewById(R.id.share_id).performClick();
        assertTrue(TestServer.idleUntil(() -> OnekeyShare.lastShown != null));
        assertTrue(OnekeyShare.lastShown.getUrl().contains("book_mobile/goVideoDetail.do?id=3004&"));
        screen.pause().stop().destroy();
    }

    @Test
    public void addToCartSendsTheVideoAndABoughtItemGetsTheBoughtDialog() throws Exception {
        VedioinfoActivity detail = openFromStore("10001", VIDEO_TAB, "videoDel", "3001");
        // Taken before the click, so called() waits for this item's own cart_insert.
        Map<String, String> before = server.lastRequest("cart_insert");
        detail.findViewById(R.id.add_car_id).performClick();
        assertTrue(TestServer.idleUntil(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast())));
        Map<String, String> line = called("cart_insert", before);
        assertEquals("3001", line.get("product_id"));
        assertEquals("video", line.get("product_type"));
        // One copy per add, with product_type naming the media kind.
        assertEquals("1", line.get("product_num"));
        assertEquals("10001", line.get("user_id"));

        VedioinfoActivity bought = openFromStore("10001", VIDEO_TAB, "videoDel", "3004");
        before = server.lastRequest("cart_insert");
        bought.findViewById(R.id.add_car_id).performClick();
        // For an owned item, add to cart shows a dialog instead of calling the server.
        Dialog owned = ShadowDialog.getLatestDialog();
        assertTrue(owned.isShowing());
        owned.findViewById(R.id.btn1).performClick();
        assertFalse(owned.isShowing());
        settle();
        // The same map as before means no cart_insert was made for the owned item.
        assertSame(before, server.lastRequest("cart_insert"));
    }

    @Test
    public void buyNowOpensTheOrderConfirmationWithOneCartLine() throws Exception {
        VedioinfoActivity detail = openFromStore("10001", VIDEO_TAB, "videoDel", "3001");
        detail.findViewById(R.id.buy_button_id).performClick();
        Intent order = started(detail, SureOrderActivity.class);
        // Buy now skips the cart and passes a one-line list under "car".
        List<?> car = (List<?>) order.getSerializableExtra("car");
        assertEquals(1, car.size());
        CarBookinfo.DataListBean line = (CarBookinfo.DataListBean) car.get(0);
        assertEquals("video", line.getType());
        assertEquals("1", line.getNum());
        assertEquals("3001", line.getId());
        assertEquals("新时代党课十讲", line.getName());
        assertEquals("upload/product/3001.jpg", line.getImage());
        // mobile 24.00 is the price the line is charged, price 30.00 the list price, and "mn"
        // carries the same 24.0 as a float.
        assertEquals("24.00", line.getMobile());
        assertEquals("30.00", line.getPrice());
        assertEquals(24.0f, order.getFloatExtra("mn", 0), 0.001f);
        // The submitted total is 10.00 more than the line's 24.00. commit checks the shown total
        // against the order the server records.
        assertEquals("合计：¥34.00", commit(order));
    }

    @Test
    public void musicIsAudioInTitleCartOrderAndShareAndBoughtOrGuestRulesHold() throws Exception {
        // The music channel opens the same detail screen, titled 音频详情 instead of 视频详情.
        VedioinfoActivity music = openFromStore("10001", MUSIC_TAB, "musicDel", "4001");
        assertEquals("音频详情", text(music, R.id.tittle2_id));
        Map<String, String> before = server.lastRequest("cart_insert");
        music.findViewById(R.id.add_car_id).performClick();
        assertEquals("music", called("cart_insert", before).get("product_type"));
        music.findViewById(R.id.buy_button_id).performClick();
        Intent order = started(music, SureOrderActivity.class);
        assertEquals("music", ((CarBookinfo.DataListBean) ((List<?>) order.getSerializableExtra("car")).get(0)).getType());
        // As in the video buy-now case, the total shown on screen must match the recorded order.
        assertEquals("合计：¥22.00", commit(order));
        music.findViewById(R.id.btn_read_id).performClick();
        VedioPlayActivity trial = Robolectric.buildActivity(VedioPlayActivity.class, started(music, VedioPlayActivity.class)).setup().get();
        assertTrue(TestServer.idleUntil(() -> text(trial, R.id.des_id).length() > 0));
        // Trial music plays baseUrl + media/<id>.mp3 through the same VideoView.
        assertEquals(server.baseUrl() + "media/4001.mp3", shadowOf((VideoView) trial.findViewById(R.id.videoview)).getVideoURIString());
        trial.findViewById(R.id.share_id).performClick();
        assertTrue(TestServer.idleUntil(() -> OnekeyShare.lastShown != null));
        assertTrue(OnekeyShare.lastShown.getUrl().contains("book_mobile/goMusicDetail.do?id=4001&"));
        trial.findViewById(R.id.w).performClick();

        VedioinfoActivity bought = openFromStore("10001", VIDEO_TAB, "videoDel", "3004");
        bought.findViewById(R.id.buy_button_id).performClick();
        // Buying an owned item shows the btn1 dialog and starts no screen.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn1));
        assertNull(shadowOf(bought).getNextStartedActivity());

        VedioinfoActivity guest = openFromStore("", VIDEO_TAB, "videoDel", "3001");
        // As a guest, each of the four controls opens login. started consumes each intent, so
        // every loop pass checks only its own launch.
        for (int id : new int[]{R.id.add_car_id, R.id.buy_button_id, R.id.star_id, R.id.right_add}) {
            guest.findViewById(id).performClick();
            started(guest, LoginActivity.class);
        }

        // An id the tests expect the server to fail on; the trial player reports 加载失败.
        BookInfo gone = new BookInfo();
        gone.setId("3999");
        gone.setType("videoDel");
        Robolectric.buildActivity(VedioPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VedioPlayActivity.class).putExtra("book", gone)).setup();
        assertTrue(TestServer.idleUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast())));
        // Without its detail, the player turns and the detail's cart and buy do nothing.
        turn(Robolectric.buildActivity(VedioActivity.class, new Intent(RuntimeEnvironment.getApplication(), VedioActivity.class).putExtra("book", gone)).setup(), "land");
        // Set directly because this detail is built from a hand-made intent, without
        // openFromStore's cached login.
        Constants.MEMBER_ID_VALUE = "10001";
        VedioinfoActivity empty = Robolectric.buildActivity(VedioinfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VedioinfoActivity.class).putExtra("book", gone)).setup().get();
        empty.findViewById(R.id.add_car_id).performClick();
        empty.findViewById(R.id.buy_button_id).performClick();
        // With no detail loaded, neither cart nor buy opens a screen.
        assertNull(shadowOf(empty).getNextStartedActivity());
    }
}
