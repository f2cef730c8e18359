/*
 * Exercises the app's cart, order confirmation, delivery choice and address screens under
 * Robolectric against a local TestServer, checking both what each screen shows and what the server
 * holds afterwards. Before each test, setUp starts the server and logs in user 10001. Screen
 * helpers open a screen by tapping the Me tab and catching the next started activity, then read,
 * tap and lay out its views. A second group of helpers calls the server's mobile_data endpoints
 * directly to seed or inspect the cart and contacts. Tests share one server state, so they find
 * rows by cartid or name rather than by fixed position.
 */
package com.obreto.read.readbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obreto.read.readbook.activity.Store.*;
import com.obreto.read.readbook.bean.CarBookinfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Contact;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The cart, the order confirmation with its address and delivery choice, and the addresses (issue 7, jobs 1-3). */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Before
    public void setUp() {
        // The server is started before any screen is built, so the screens' requests have
        // somewhere to go.
        TestServer.start();
        // The user id is set in two places, the file cache key "userid" and the static
        // MEMBER_ID_VALUE. The last test overwrites the static one, so it is reset here before
        // every test.
        FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "10001", "userid");
        Constants.MEMBER_ID_VALUE = "10001";
    }

    // helpers, shared with OrderTest

    /** Taps id on the home screen's Me tab. */
    static Activity meTab(int id) {
        // setup() runs the activity through create, start and resume, so the tab views exist
        // before they are tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.me);
        click(main, id);
        return main;
    }

    /** Builds the screen of the next started activity of that class (with its intent), once started. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        // A one-element array lets the lambda hand the matching intent out, because a local
        // captured by a lambda must be effectively final.
        Intent[] found = new Intent[1];
        assertTrue(screen.getSimpleName(), TestServer.idleUntil(() -> {
            // Drains the queue of started intents and drops those for other screens until one
            // names the wanted class. It returns false when the queue is empty, so idleUntil keeps
            // idling and tries again.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        // The new controller gets the captured intent, so extras such as "car", "mn" or
        // "checkedAddr" reach the screen under test.
        return Robolectric.buildActivity(screen, found[0]).setup();
    }

    static void idle() {
        // Runs the tasks already posted to the main looper, so the effects of a click, such as
        // adapter updates, are in place before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View view(Object in) {
        // For an activity the search covers its whole window through the decor view. Anything else
        // is cast to View, so passing some other object throws ClassCastException.
        return in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
    }

    /** Taps view id in an activity or a view. */
    static void click(Object in, int id) {
        // findViewById returns null for an id that is not in the tree, so a wrong id fails here
        // with a NullPointerException.
        view(in).findViewById(id).performClick();
        idle();
    }

    /** The texts of the views ids in an activity or a view, joined by "|". */
    static String text(Object in, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // The separator is skipped for the first id. For example, texts "x" and "y" give
            // "x|y". Every id must belong to a TextView or one of its subclasses.
            s.append(s.length() == 0 ? "" : "|").append(((TextView) view(in).findViewById(id)).getText());
        }
        return s.toString();
    }

    static String lastToast() {
        // Only the latest toast is visible here, so a later toast hides an earlier one from the
        // assertions.
        return ShadowToast.getTextOfLatestToast();
    }

    static void toast(String expected) {
        // Keeps idling until the latest toast equals expected. On timeout the message shows the
        // expected and actual text side by side.
        assertTrue(expected + " / " + lastToast(), TestServer.idleUntil(() -> expected.equals(lastToast())));
    }

    /** The row of the list at position, laid out. */
    static View row(ListView list, int position) {
        // setSelection scrolls the row into range, and a layout at the current size makes the
        // ListView create its child views. The child index is then relative to the first visible
        // position.
        list.setSelection(position);
        list.layout(0, 0, list.getWidth(), list.getHeight());
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int named(ListView list, String name) {
        // Scans upward from row 0 with no upper bound, so the name must be present in the list.
        int i = 0;
        while (!text(row(list, i), R.id.name_id).equals(name)) {
            i++;
        }
        return i;
    }

    /** Calls the server as other screens or the shop would: endpoint, then "k", "v" pairs. */
    static JSONObject call(String endpoint, String... kv) {
        // Builds the query from the pairs: ("user_id","10001","status","un_pay") gives
        // "?user_id=10001&status=un_pay". Only the values are URL-encoded, and an odd number of
        // strings runs past the end of the array.
        StringBuilder q = new StringBuilder();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            try (InputStream in = new URL(TestServer.start().baseUrl() + "mobile_data/" + endpoint + q).openStream()) {
                // The "\\A" delimiter makes next() return the whole response body as one token
                // before it is parsed as JSON.
                return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (IOException e) {
            // The checked IOException is rethrown as an AssertionError, so a failed request fails
            // the test directly.
            throw new AssertionError(e);
        }
    }

    private static JSONArray cart() {
        return call("cart_list", "user_id", "10001").getJSONArray("dataList");
    }

    /** Puts a new line in the cart (replacing one of the same product and type). */
    private static String insert(String id, String type, String num) {
        // Removes any earlier line with the same product id and type, so the new line starts at
        // the requested quantity. The new cartid is read from the insert response's dataList.
        for (Object o : cart()) {
            if (((JSONObject) o).getString("id").equals(id) && ((JSONObject) o).getString("type").equals(type)) {
                call("cart_delete", "user_id", "10001", "cartids", ((JSONObject) o).getString("cartid"));
            }
        }
        return call("cart_insert", "user_id", "10001", "product_id", id, "product_type", type, "product_num", num).getString("dataList");
    }

    /**
     * Matches adapter items by cartid and returns -1 when none matches, which row and select
     * cannot handle.
     */
    private static int pos(ListView list, String cartid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CarBookinfo.DataListBean) list.getAdapter().getItem(i)).getCartid().equals(cartid)) {
                return i;
            }
        }
        return -1;
    }

    private static ListView loaded(Activity car) {
        ListView list = (ListView) car.findViewById(R.id.listview);
        // The server's line count is read first, and the test waits until the adapter shows that
        // many lines, so later position lookups see the full cart.
        int lines = cart().size();
        assertTrue(TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == lines));
        return list;
    }

    private static void select(ListView list, String cartid) {
        int i = pos(list, cartid);
        // The row's position also serves as the item id. Selecting the same line again untoggles
        // it, as the tests rely on.
        list.performItemClick(row(list, i), i, i);
        idle();
    }

    private static JSONArray contacts() {
        // The contacts come from the dataList.contact array of the cart_express response.
        return call("cart_express", "user_id", "10001").getJSONObject("dataList").getJSONArray("contact");
    }

    /** The user's address named name; null: the default one. */
    private static JSONObject contact(String name) {
        // With a null name the first contact is returned, which the tests treat as the default
        // address.
        for (Object o : contacts()) {
            if (name == null || ((JSONObject) o).getString("name").equals(name)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    // job 1: the cart

    @Test
    public void cartShowsLinesTypesPricesQuantitiesAndTotals() {
        // An "epbook" line is expected to show the e-book-and-paper type and both prices, 112.00
        // and 93.80.
        String both = insert("1002", "epbook", "1");
        String music = insert("4001", "music", "1");
        CarActivity car = next(meTab(R.id.cars_id), CarActivity.class).get();
        ListView list = loaded(car);
        assertEquals("经济学通识十二讲|电子书和纸质书|112.00|93.80|1", text(row(list, pos(list, both)),
                R.id.tv_intro, R.id.id_tv_someinfo, R.id.tv_price, R.id.id_tv_goods_huibi, R.id.tv_num));
        View row = row(list, pos(list, music));
        assertEquals("音频", text(row, R.id.id_tv_someinfo));
        // The audio row hides its add button. The next line passes that row as convertView for the
        // book line, to check that the adapter shows the button again when it reuses a row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_add).getVisibility());
        View reused = list.getAdapter().getView(pos(list, both), list.getAdapter().getView(pos(list, music), null, list), list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_add).getVisibility());

        // Ticking one line makes the total its 93.80 price formatted as "￥93.8" and the count (1).
        select(list, both);
        assertEquals("￥93.8|(1)", text(car, R.id.tv_cart_total, R.id.tv_cart_select_num));
        click(row(list, pos(list, both)), R.id.tv_add);
        assertEquals("2|￥187.6", text(row(list, pos(list, both)), R.id.tv_num) + "|" + text(car, R.id.tv_cart_total));
        // Tapping reduce twice goes from 2 to 1, and the assertion expects the quantity to stop at
        // 1 rather than reach 0.
        click(row(list, pos(list, both)), R.id.tv_reduce);
        click(row(list, pos(list, both)), R.id.tv_reduce);
        assertEquals("1|￥93.8", text(row(list, pos(list, both)), R.id.tv_num) + "|" + text(car, R.id.tv_cart_total));

        click(car, R.id.tv_cart_buy_or_del);
        // The checkout intent carries the ticked lines as "car" and their total as "mn".
        Intent order = next(car, SureOrderActivity.class).getIntent();
        assertEquals(both, ((List<CarBookinfo.DataListBean>) order.getSerializableExtra("car")).get(0).getCartid());
        assertEquals(93.8f, order.getFloatExtra("mn", 0), 0.001f);

        View all = car.findViewById(R.id.bottom_commit_id);
        click(all, R.id.check_box);
        // Mirrors the expected label: each line adds num times its mobile price, then the sum is
        // rounded to cents, so for example 93.8 + 2 × 10.05 becomes 113.9 before it is printed
        // after "￥".
        float total = 0;
        for (Object o : cart()) {
            total += ((JSONObject) o).getIntValue("num") * ((JSONObject) o).getFloatValue("mobile");
            total = Math.round(total * 100) / (float) 100.0;
        }
        assertEquals("￥" + total + "|(" + list.getAdapter().getCount() + ")", text(car, R.id.tv_cart_total, R.id.tv_cart_select_num));
        // A second tap on check-all unticks every line, and checking out with nothing ticked is
        // expected to give a toast instead of opening a screen.
        click(all, R.id.check_box);
        assertEquals("￥0.0", text(car, R.id.tv_cart_total));
        click(car, R.id.tv_cart_buy_or_del);
        toast("选择商品");

        // One line ticked after unticking all: the order holds that line alone and is accepted.
        select(list, both);
        click(car, R.id.tv_cart_buy_or_del);
        SureOrderActivity sure = next(car, SureOrderActivity.class).get();
        assertEquals("共1件商品", text(sure, R.id.total_id));
        // The address is loaded after the screen opens, so the test waits for the consignee label
        // before it commits.
        assertTrue(TestServer.idleUntil(() -> text(sure, R.id.person_id).startsWith("收货人：")));
        click(sure, R.id.sure_id);
        toast("请安装微信客户端");
        // The cart_commit request the server recorded last must name only the one ticked line.
        assertEquals(both, TestServer.start().lastRequest("cart_commit").get("cartids"));
    }

    /**
     * Tapping the subtitle toggles edit mode, in which the bottom buttons delete lines or move
     * them to favourites.
     */
    @Test
    public void editModeMovesToFavouritesDeletesAndLeavesAnEmptyCart() {
        String other = insert("1003", "ebook", "1");
        String line = insert("2002", "emagazine", "1");
        String gone = insert("1001", "book", "1");
        ActivityController<CarActivity> controller = next(meTab(R.id.cars_id), CarActivity.class);
        CarActivity car = controller.get();
        ListView list = loaded(car);
        click(car, R.id.subtitle);
        assertEquals("完成", text(car, R.id.subtitle));
        assertEquals(View.GONE, car.findViewById(R.id.pay_rv_id).getVisibility());
        // A line already gone from the server (ordered elsewhere): its delete is refused.
        call("cart_delete", "user_id", "10001", "cartids", gone);
        select(list, gone);
        click(car, R.id.delete_id);
        toast("删除失败");
        click(car, R.id.delete_id);
        assertEquals("选择要删除的商品", lastToast());
        click(car, R.id.tv_cart_move_favorite);
        assertEquals("选择移入收藏夹的商品", lastToast());

        // The product's favourite flag is read before the move and cancelled afterwards only if it
        // was unset, which leaves the shared server data as it was found.
        String[] detail = {"id", "2002", "user_id", "10001"};
        boolean had = call("store_product_detail", detail).getJSONObject("dataList").getBoolean("favorite");
        select(list, line);
        click(car, R.id.tv_cart_move_favorite);
        toast("收藏成功");
        assertTrue(call("store_product_detail", detail).getJSONObject("dataList").getBoolean("favorite"));
        if (!had) {
            call("cancel_favorite", detail);
        }
        click(car, R.id.delete_id);
        toast("删除成功");
        assertFalse(cart().toJSONString().contains("\"" + line + "\""));
        // After a delete, checking out another line lists that line alone.
        select(list, other);
        // Tapping the subtitle again leaves edit mode, so the bottom button checks out instead of
        // deleting.
        click(car, R.id.subtitle);
        click(car, R.id.tv_cart_buy_or_del);
        List<CarBookinfo.DataListBean> lines = (List<CarBookinfo.DataListBean>) next(car, SureOrderActivity.class).getIntent().getSerializableExtra("car");
        assertEquals(1, lines.size());
        assertEquals(other, lines.get(0).getCartid());
        click(car, R.id.subtitle);
        // A second delete of a line that is already gone is expected to be refused by the server
        // with the same message.
        assertEquals("删除失败", call("cart_delete", "user_id", "10001", "cartids", line).getString("respMsg"));

        select(list, other); // unticked again, so check-all ticks every line
        click(car.findViewById(R.id.bottom_commit_id), R.id.check_box);
        click(car, R.id.delete_id);
        toast("删除成功");
        controller.pause();
        // Once every line is deleted, the empty-cart view rv8_id appears and the bottom bar is
        // hidden.
        assertTrue(TestServer.idleUntil(() -> car.findViewById(R.id.rv8_id).getVisibility() == View.VISIBLE));
        assertEquals(0, cart().size());
        assertEquals(View.GONE, car.findViewById(R.id.bottom_commit_id).getVisibility());
        // The button on the empty view opens the home screen and finishes the cart.
        click(car, R.id.btn_id);
        next(car, MainActivity.class);
        assertTrue(car.isFinishing());
    }

    // job 2: confirm an order

    @Test
    public void confirmOrderWithChosenAddressAndDeliveryCommitsAndStaysUnpaid() {
        String book = insert("1001", "book", "2");
        String video = insert("3001", "video", "1");
        CarActivity car = next(meTab(R.id.cars_id), CarActivity.class).get();
        ListView lines = loaded(car);
        select(lines, book);
        select(lines, video);
        click(car, R.id.tv_cart_buy_or_del);
        SureOrderActivity sure = next(car, SureOrderActivity.class).get();
        // The first line is product 1001 of type book with quantity 2, shown as "X2".
        assertEquals("理论学习读本|纸质书|X2", text(row((ListView) sure.findViewById(R.id.lv_id), 0), R.id.book_name_id, R.id.book_type_id, R.id.num_id));
        String name = contact(null).getString("name");
        assertTrue(TestServer.idleUntil(() -> text(sure, R.id.person_id).equals("收货人：" + name)));
        // There are 2 + 1 = 3 items, with standard delivery at 10.00 and a total of 118.00, so the
        // goods come to 108.00.
        assertEquals("共3件商品|普通快递|运费：¥10.00|合计：¥118.00", text(sure, R.id.total_id, R.id.ps_id, R.id.yf_id, R.id.hj_id));

        click(sure, R.id.rv2_id);
        PeisongActivity peisong = next(sure, PeisongActivity.class).get();
        // The delivery screen receives the current delivery id, "1", so it can mark that option.
        assertEquals("1", peisong.getIntent().getStringExtra("choosedDelivery"));
        ListView methods = (ListView) peisong.findViewById(R.id.lv_id);
        assertTrue(TestServer.idleUntil(() -> methods.getAdapter() != null));
        click(row(methods, 1), R.id.check_id);
        // After the check box is tapped, the row is laid out again so the pending result reaches
        // the order screen. The total there becomes 128.00, which is 108.00 goods plus 20.00
        // delivery.
        row(methods, 1);
        assertEquals("顺丰速运|合计：¥128.00", text(sure, R.id.ps_id, R.id.hj_id));

        click(sure, R.id.rv1_id);
        AddressActivity address = next(sure, AddressActivity.class).get();
        // The address screen receives the current default contact as "checkedAddr".
        assertEquals(name, ((Contact) address.getIntent().getSerializableExtra("checkedAddr")).getName());
        ListView contacts = (ListView) address.findViewById(R.id.lv_id);
        assertTrue(TestServer.idleUntil(() -> contacts.getAdapter() != null));
        int other = named(contacts, "李华");
        click(row(contacts, other), R.id.check_id);
        row(contacts, other);
        assertEquals("收货人：李华", text(sure, R.id.person_id));

        click(sure, R.id.sure_id);
        toast("请安装微信客户端");
        assertTrue(sure.isFinishing());
        Map<String, String> commit = TestServer.start().lastRequest("cart_commit");
        // The cartids are sent in the order the lines were ticked, and logistics_id 2 is the
        // second delivery row chosen above.
        assertEquals(book + "," + video, commit.get("cartids"));
        assertEquals("1001,3001|2,1|book,video|2", commit.get("product_ids") + "|" + commit.get("product_nums") + "|"
                + commit.get("product_types") + "|" + commit.get("logistics_id"));
        // The newest unpaid order must be the one sent to order_pay, with the chosen consignee and
        // the 128.00 total.
        JSONObject order = call("center_orders", "user_id", "10001", "status", "un_pay").getJSONArray("dataList").getJSONObject(0);
        assertEquals(TestServer.start().lastRequest("order_pay").get("order_id"), order.getString("id"));
        assertEquals("李华 128.00", order.getString("realName") + " " + order.getString("total"));
        assertFalse(cart().toJSONString().contains("\"" + book + "\""));

        // A second order starts with the delivery method chosen for the first.
        String again = insert("1003", "ebook", "1");
        CarActivity cart = next(meTab(R.id.cars_id), CarActivity.class).get();
        select(loaded(cart), again);
        click(cart, R.id.tv_cart_buy_or_del);
        SureOrderActivity second = next(cart, SureOrderActivity.class).get();
        assertTrue(TestServer.idleUntil(() -> text(second, R.id.person_id).startsWith("收货人：")));
        assertEquals("顺丰速运|运费：¥20.00", text(second, R.id.ps_id, R.id.yf_id));

        // Each refusal is an index into kv, a replacement value and the expected message. For
        // example, index 11 sets addressId to 0, and index 5 gives two quantities for one product.
        // clone() keeps every other field valid, so each case changes one field only.
        String[] kv = {"user_id", "10001", "product_ids", "1001", "product_nums", "1", "product_types", "book", "logistics_id", "1", "addressId", "701"};
        String[][] refusals = {{"1", "99999", "请先登录"}, {"11", "0", "请选择收货地址"}, {"9", "9", "请选择配送方式"}, {"7", "video", "商品不存在"}, {"5", "1,1", "请选择商品"}};
        for (String[] r : refusals) {
            String[] bad = kv.clone();
            bad[Integer.parseInt(r[0])] = r[1];
            assertEquals(r[2], call("cart_commit", bad).getString("respMsg"));
        }
        // Three checks on order_pay: an unknown order id, an order whose prepayid is null, and one
        // whose prepayid starts with "wx".
        assertEquals("订单不存在", call("order_pay", "order_id", "1").getString("respMsg"));
        assertNull(call("order_pay", "order_id", "90012").getJSONObject("dataList").getString("prepayid"));
        assertTrue(call("order_pay", "order_id", "90002").getJSONObject("dataList").getString("prepayid").startsWith("wx"));
    }

    // job 3: addresses

    @Test
    public void addressesAddWithTheirChecksEditDeleteAndDefault() {
        // The address list is opened from its own entry on the Me tab.
        ActivityController<AddressActivity> controller = next(meTab(R.id.add_id), AddressActivity.class);
        AddressActivity address = controller.get();
        ListView list = (ListView) address.findViewById(R.id.lv_id);
        int before = contacts().size();
        assertTrue(TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == before));

        click(address, R.id.right_add);
        AddrAddActivity add = next(address, AddrAddActivity.class).get();
        // A name suffix from nanoTime keeps added addresses apart across runs on the shared
        // server.
        String name = "赵" + System.nanoTime() % 100000;
        // Each step fills one field, with 0 meaning no field, then taps save and expects the next
        // validation message. The phone field is filled twice, first invalid, then valid.
        String[][] steps = {{"", "请输入收货人姓名"}, {name, "未输入手机号"}, {"12345", "手机号格式不正确"},
                {"13612345678", "未填写详细地址"}, {"滨安路100号", "未选择地址"}};
        int[] fields = {0, R.id.name_id, R.id.tell_id, R.id.tell_id, R.id.xx_id};
        for (int i = 0; i < steps.length; i++) {
            if (fields[i] != 0) {
                ((EditText) add.findViewById(fields[i])).setText(steps[i][0]);
            }
            click(add, R.id.btn_id);
            assertEquals(steps[i][1], lastToast());
        }
        click(add, R.id.imga_id);
        ChooseAddrActivity choose = next(add, ChooseAddrActivity.class).get();
        click(choose, R.id.rv_id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(choose.isFinishing());
        assertEquals("浙江省杭州市滨江区", text(add, R.id.addrs_id));
        click(add, R.id.btn_id);
        toast("添加地址成功");
        assertTrue(add.isFinishing());
        JSONObject added = contact(name);
        // The saved region is split into province, city and district.
        assertEquals("浙江省|杭州市|滨江区", added.getString("addressPro") + "|" + added.getString("addressCity") + "|" + added.getString("addressArea"));

        // Pausing and resuming reloads the list. The new address comes back ticked and becomes the
        // first contact, the default.
        controller.pause().resume();
        assertTrue(TestServer.idleUntil(() -> list.getAdapter().getCount() == before + 1));
        int mine = named(list, name);
        assertTrue(((CheckBox) row(list, mine).findViewById(R.id.check_id)).isChecked());
        assertTrue(TestServer.idleUntil(() -> name.equals(contact(null).getString("name"))));

        click(row(list, mine), R.id.edit_rl);
        AddrEditActivity edit = next(address, AddrEditActivity.class).get();
        assertEquals(name, text(edit, R.id.name_id));
        ((EditText) edit.findViewById(R.id.tell_id)).setText("1371111");
        click(edit, R.id.btn_id);
        assertEquals("请输入正确手机号", lastToast());
        ((EditText) edit.findViewById(R.id.tell_id)).setText("13711112222");
        click(edit, R.id.btn_id);
        toast("修改地址成功");
        assertEquals("13711112222", contact(name).getString("phone"));

        // Back on the list the default comes first; another address is checked, then the default
        // above it deleted: the check moves up with it.
        ListAdapter edited = list.getAdapter();
        controller.pause().resume();
        // The reload installs a new adapter, so the test waits for the instance to change rather
        // than for a count.
        assertTrue(TestServer.idleUntil(() -> list.getAdapter() != edited));
        int zhang = named(list, "张明");
        click(row(list, zhang), R.id.check_id);
        ListAdapter shown = list.getAdapter();
        click(row(list, named(list, name)), R.id.deletes_id);
        // The index is zhang - 1 because the deleted default sat above 张明. The tick is read from
        // the adapter captured before the delete, before the toast confirms it.
        assertTrue(((CheckBox) shown.getView(zhang - 1, null, list).findViewById(R.id.check_id)).isChecked());
        toast("删除成功");
        assertNull(contact(name));
        assertTrue(TestServer.idleUntil(() -> list.getAdapter() != shown && list.getAdapter().getCount() == before));
        int li = named(list, "李华");
        // Ticking 李华 makes that contact the server's default, so it becomes the first contact.
        click(row(list, li), R.id.check_id);
        row(list, li);
        assertTrue(TestServer.idleUntil(() -> "李华".equals(contact(null).getString("name"))));
        // The add_address endpoint applies the same phone check on the server side.
        assertEquals("手机号格式不正确", call("add_address", "user_id", "10001", "user_name", "王", "phone", "1",
                "address_detail", "x", "address_city", "北京市").getString("respMsg"));
    }

    /** Fills the form of an add or edit screen and saves it. */
    private static void save(Activity form, String name, String region) {
        ((EditText) form.findViewById(R.id.name_id)).setText(name);
        ((EditText) form.findViewById(R.id.tell_id)).setText("13612345678");
        ((EditText) form.findViewById(R.id.xx_id)).setText("示例路1号");
        ((TextView) form.findViewById(R.id.addrs_id)).setText(region);
        // The region text is written straight into addrs_id, so no region chooser is needed.
        click(form, R.id.btn_id);
    }

    private static String region(String name) {
        JSONObject c = contact(name);
        // Joins province, city and district with "|", so an empty part shows as nothing between
        // the bars.
        return c.getString("addressPro") + "|" + c.getString("addressCity") + "|" + c.getString("addressArea");
    }

    /**
     * Regions whose first marker is a district or an autonomous region: "广西壮族自治区南宁市青秀区" is saved
     * as an empty province, city "广西壮族自治区南宁市" and district "青秀区". "黑龙江省大兴安岭地区漠河市" is saved as
     * province "黑龙江省", city "大兴安岭地区漠河市" and an empty district.
     */
    @Test
    public void regionsWithADistrictMarkerBeforeTheCitySaveAndRefusedSavesSaySo() {
        String name = "韦" + System.nanoTime() % 100000;
        // The add screen is built directly with no intent, so it saves straight to the server.
        AddrAddActivity add = Robolectric.buildActivity(AddrAddActivity.class).setup().get();
        save(add, name, "广西壮族自治区南宁市青秀区");
        assertTrue(TestServer.idleUntil(add::isFinishing));
        assertEquals("|广西壮族自治区南宁市|青秀区", region(name));
        AddrAddActivity other = Robolectric.buildActivity(AddrAddActivity.class).setup().get();
        save(other, name + "乙", "黑龙江省大兴安岭地区漠河市");
        assertTrue(TestServer.idleUntil(other::isFinishing));
        assertEquals("黑龙江省|大兴安岭地区漠河市|", region(name + "乙"));

        Contact mine = new Contact();
        mine.setId(contact(name).getString("id"));
        // The edit intent's Contact carries only the id, and save fills in every other field.
        Intent edit = new Intent().putExtra("edtAddr", mine);
        AddrEditActivity editing = Robolectric.buildActivity(AddrEditActivity.class, edit).setup().get();
        save(editing, name, "内蒙古自治区呼和浩特市新城区");
        assertTrue(TestServer.idleUntil(editing::isFinishing));
        assertEquals("|内蒙古自治区呼和浩特市|新城区", region(name));

        // Deleted meanwhile (on another phone): the server refuses the edit, the screen stays.
        call("del_address", "address_id", mine.getId());
        AddrEditActivity late = Robolectric.buildActivity(AddrEditActivity.class, edit).setup().get();
        save(late, name, "浙江省杭州市滨江区");
        toast("修改地址失败");
        // A refused save leaves the screen open, so the user can try again.
        assertFalse(late.isFinishing());
        Constants.MEMBER_ID_VALUE = "99999"; // an account the server no longer knows
        AddrAddActivity refused = Robolectric.buildActivity(AddrAddActivity.class).setup().get();
        // Under an account the server does not know, adding an address is refused with a toast.
        save(refused, name, "浙江省杭州市滨江区");
        toast("添加地址失败");
        assertFalse(refused.isFinishing());
    }
}
