/*
 * Robolectric tests that drive the app from its launcher entry through the welcome screen to the
 * main screen, then check the home tabs, the store drawer menu, the shared loading dialog and the
 * offline start. A `TestServer` helper is started in `setUp`; the tests read the requests it
 * recorded by name with `lastRequest` and wait on conditions with `idleUntil`. `launch` must run
 * before `home`: `launch` builds the welcome screen and creates the network service it started,
 * and `home` advances the main looper and builds `MainActivity` from the intent the welcome screen
 * started. The offline test changes the static `NetWorkUtil.NETWORK` flag and sets it back to true
 * at its end.
 */
package com.obreto.read.readbook;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obreto.read.readbook.activity.Login.WelcomeActivity;
import com.obreto.read.readbook.activity.Store.CehuaVideoActivity;
import com.obreto.read.readbook.activity.Store.MainActivity;
import com.obreto.read.readbook.activity.Store.SearchActivity;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.fragment.BookStore.BookBaseTabViewpagerFragment;
import com.obreto.read.readbook.fragment.Find.FindFragmentActivity;
import com.obreto.read.readbook.fragment.Information.BaseZiXunViewpagerFragment;
import com.obreto.read.readbook.fragment.Store.BaseTabViewpagerFragment;
import com.syletro.core.network.ListenNetStateService;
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

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the home tabs, the store drawer and the offline start (the build issue's jobs). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Set again in `setUp` before each test and used for the package manager, shadows and system
     * services.
     */
    private Application app;

    @Before
    public void setUp() {
        // Started before the application is fetched and before any screen is built; every test
        // reads the requests recorded through `TestServer`.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // What a user grants when the screens ask.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.BODY_SENSORS,
                Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The host creates the services the app starts; the network state comes from the device. */
    private WelcomeActivity launch() {
        // The launcher intent comes from the manifest, so asserting that its component is
        // `WelcomeActivity` checks the real entry point rather than a screen chosen by the test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Robolectric only records a `startService` call, so the test takes the recorded intent
        // and creates the service with it to run its `onCreate`.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ListenNetStateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ListenNetStateService.class, service).create();
        return welcome;
    }

    private MainActivity home(WelcomeActivity welcome) {
        // The welcome screen hands off only after looper time passes; idling two seconds runs the
        // delayed tasks due by then, after which the next started activity must be `MainActivity`.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void startReportsTheDeviceAndOpensHomeWithFiveTabs() {
        // Seeds the cached user id before launch so the report and `Constants.MEMBER_ID_VALUE` can
        // both be checked against "10001".
        FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "10001", "userid");
        Object before = TestServer.start().lastRequest("first_start");
        WelcomeActivity welcome = launch();
        ImageView image = (ImageView) welcome.findViewById(R.id.img);
        assertTrue(TestServer.idleUntil(() -> TestServer.start().lastRequest("first_start") != before));
        Map<String, String> report = TestServer.start().lastRequest("first_start");
        assertEquals("android", report.get("source"));
        assertNotNull(report.get("mac_id"));
        assertEquals("10001", report.get("user_id"));
        assertNotNull(image.getDrawable());
        // No screen has started yet, because the handoff waits for looper time that only `home`
        // advances.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        MainActivity main = home(welcome);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg);
        // One radio button per home tab; the pager indices 0 to 4 checked in the next test follow
        // this order.
        assertEquals(5, tabs.getChildCount());
        assertEquals("10001", Constants.MEMBER_ID_VALUE);
    }

    /** The shared loading dialog shows in the screen that asks, not in a finished one's window. */
    @Test
    public void loadingDialogShowsInTheScreenThatAsks() {
        // Both screens get the same intent with the `type` extra set to "book".
        Intent search = new Intent().putExtra("type", "book");
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class, search).setup();
        // The dialog is shown and hidden for the first screen, and that screen is destroyed; the
        // dialog shown next must be owned by the live second screen, not the finished first one.
        CoreActivity.showDiaolog(first.get());
        CoreActivity.hideDialog();
        first.pause().stop().destroy();
        SearchActivity second = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        CoreActivity.showDiaolog(second);
        assertSame(second, ShadowDialog.getLatestDialog().getOwnerActivity());
        CoreActivity.hideDialog();
    }

    @Test
    public void eachHomeTabOpensItsPageAndTheChannelListsLoad() {
        MainActivity main = home(launch());
        // Each tab click moves the pager: info to 1, find to 2, book to 3 and me to 4.
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_id);
        main.findViewById(R.id.store).performClick();
        // `channel` waits until the page has four channel tabs and returns the first tab's title.
        assertEquals("图书", channel(main, BaseTabViewpagerFragment.class));
        main.findViewById(R.id.info).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("要闻", channel(main, BaseZiXunViewpagerFragment.class));
        main.findViewById(R.id.find).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Only a `FindFragmentActivity` instance is checked; if none is present, the loop asserts
        // nothing.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FindFragmentActivity) {
                WebView discovery = (WebView) fragment.getView().findViewById(R.id.web_id);
                assertTrue(shadowOf(discovery).getLastLoadedUrl().endsWith("/mobile_h5/discovery"));
            }
        }
        main.findViewById(R.id.book).performClick();
        assertEquals(3, pager.getCurrentItem());
        // The `in_id` view must be hidden while the book tab is showing.
        assertEquals(View.GONE, main.findViewById(R.id.in_id).getVisibility());
        main.findViewById(R.id.me).performClick();
        assertEquals(4, pager.getCurrentItem());

        // Back to a tab left earlier: it still shows what it loaded.
        main.findViewById(R.id.store).performClick();
        assertEquals("图书", channel(main, BaseTabViewpagerFragment.class));
        main.findViewById(R.id.book).performClick();
        main.findViewById(R.id.store).performClick();
        main.findViewById(R.id.book).performClick();
        // After switching between book and store pages, the book page's second channel tab must
        // still carry its title.
        assertEquals("影音", tabs(main, BookBaseTabViewpagerFragment.class).getTabAt(1).getText());
    }

    /** The first channel tab of the home page fragment of the given class, once loaded. */
    private static CharSequence channel(MainActivity main, Class<?> page) {
        // Held in a final local so the lambda can read it; `idleUntil` keeps checking until the
        // count reaches four.
        final TabLayout channels = tabs(main, page);
        assertTrue(TestServer.idleUntil(() -> channels.getTabCount() == 4));
        return channels.getTabAt(0).getText();
    }

    /** The tabs of the home page fragment of the given class, as its page shows them now. */
    private static TabLayout tabs(MainActivity main, Class<?> page) {
        // Takes the first fragment of the class and asserts that its view is attached, so a
        // detached leftover page fails here; with no match it returns null and the caller then
        // fails on the null.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                assertTrue(fragment.getView().isAttachedToWindow());
                return (TabLayout) fragment.getView().findViewById(R.id.tb_id);
            }
        }
        return null;
    }

    @Test
    public void storeDrawerListsTheChannelsMenuAndOpensTheCategoryPage() {
        MainActivity main = home(launch());
        assertEquals("图书", channel(main, BaseTabViewpagerFragment.class));
        // Selecting the third channel tab (index 2) is followed by a wait until the drawer's
        // adapter is set and group 0 carries the expected name.
        tabs(main, BaseTabViewpagerFragment.class).getTabAt(2).select();
        final ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.expandableListView);
        assertTrue(TestServer.idleUntil(() -> menu.getExpandableListAdapter() != null
                && "专题讲座".equals(((TextView) menu.getExpandableListAdapter()
                .getGroupView(0, false, null, menu).findViewById(R.id.channel_group_name)).getText().toString())));
        // The drawer's menu request must have been sent with type "video".
        assertEquals("video", TestServer.start().lastRequest("store_menu").get("type"));
        assertEquals("视频", ((TextView) main.findViewById(R.id.txt_id)).getText().toString());
        menu.expandGroup(0);
        // With group 0 expanded, the flat list is: header at 0, child 0 at 1 and child 1 at 2, so
        // clicking position 2 opens child 1, whose view was built just above.
        View child = menu.getExpandableListAdapter().getChildView(0, 1, false, null, menu);
        menu.performItemClick(child, 2, 0);
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(CehuaVideoActivity.class.getName(), category.getComponent().getClassName());
        // The category screen gets the clicked child's id and name as extras.
        assertEquals("302", category.getStringExtra("id"));
        assertEquals("形势与政策", category.getStringExtra("name"));
    }

    @Test
    public void offlineStartOffersTheNetworkSettingsAndCancelGoesHome() {
        // With no active network info, the connectivity service reports offline before launch, so
        // the service and the welcome screen both start without a network.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Activity.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WelcomeActivity welcome = launch();
        // After launch the static flag shows the offline state.
        assertTrue(!NetWorkUtil.NETWORK);
        // The same two-second wait that moves an online start to the home screen starts nothing
        // here; a dialog is shown instead.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Resets the static flag so later tests in the same JVM do not start offline.
        NetWorkUtil.NETWORK = true;
    }
}
