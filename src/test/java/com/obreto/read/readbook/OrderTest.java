/*
 * Exercises the My Orders screens against TestServer with user 10001 logged in, using CartTest's
 * static helpers (meTab, next, click, text, toast, call, idle). setUp opens MyOrderActivity from
 * the Me tab and waits for its eight status tabs. tab(i) selects a tab and waits until its list
 * holds as many rows as the server's first page for that status, read straight from the server
 * through page(). row() lays the list out position by position to find an order's row, and
 * detail() opens the order detail from it. After UI actions, tests read server state back with
 * status() or call(), and each action works on its own order id.
 */
package com.obreto.read.readbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obreto.read.readbook.activity.Me.*;
import com.obreto.read.readbook.activity.Store.MainActivity;
import com.obreto.read.readbook.activity.Store.OrderInfoBackActivity;
import com.obreto.read.readbook.activity.Store.PingjiaActivity;
import com.obreto.read.readbook.activity.Store.SeeWuliuActivity;
import com.obreto.read.readbook.activity.Store.TuiHuoSQActivity;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.OrderInfo;
import com.obreto.read.readbook.bean.backOrderInfo;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.NetWorkUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static com.obreto.read.readbook.CartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My orders: the status tabs, the detail, cancel and pay, receipt, logistics, comments and returns (issue 7, jobs 4-10). */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Indexed by tab position. Entry 0, the "all" tab, sends no status, and tab 3 sends "send",
     * for example.
     */
    private static final String[] STATUS = {null, "un_pay", "un_send", "send", "un_judge", "success", "close", "return"};
    /**
     * The orders screen opened in setUp, which tab(), row() lookups and detail() all work from.
     */
    private MyOrderActivity orders;

    @Before
    public void setUp() {
        TestServer.start();
        // Same login stores as MeTest.login(): the cached "userid" and the static member id.
        FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "10001", "userid");
        Constants.MEMBER_ID_VALUE = "10001";
        orders = next(meTab(R.id.order_id), MyOrderActivity.class).get();
        TabLayout tabs = (TabLayout) orders.findViewById(R.id.news_tab);
        // The tabs are added asynchronously, so the wait is for all eight.
        assertTrue(TestServer.idleUntil(() -> tabs.getTabCount() == 8));
    }

    /** Selects status tab i; its list once it shows the server's first page. */
    private RecyclerView tab(int i) {
        ((TabLayout) orders.findViewById(R.id.news_tab)).getTabAt(i).select();
        // The idle lets the pager switch pages and create the fragment's view before it is read.
        idle();
        ViewPager pager = (ViewPager) orders.findViewById(R.id.vp_id);
        RecyclerView list = (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.lv_id);
        // The expected row count comes from the server at the same moment, so the wait matches
        // whatever the fixture currently holds.
        int size = page(STATUS[i], 1).size();
        assertTrue(TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == size));
        return list;
    }

    private static JSONArray page(String status, int cur) {
        // Flat key/value pairs. With a null status copyOf keeps the first four entries, so
        // page(null, 2) sends only user_id=10001 and cur=2.
        String[] kv = {"user_id", "10001", "cur", "" + cur, "status", status};
        return call("center_orders", status == null ? Arrays.copyOf(kv, 4) : kv).getJSONArray("dataList");
    }

    private static String status(String id) {
        // Pages on until the id is found. An empty page fails the assertFalse, so an unknown id
        // stops with a failure rather than looping forever.
        for (int cur = 1; ; cur++) {
            JSONArray page = page(null, cur);
            for (Object o : page) {
                if (((JSONObject) o).getString("id").equals(id)) {
                    return ((JSONObject) o).getString("status");
                }
            }
            assertFalse(page.isEmpty());
        }
    }

    /** The laid-out row of order id. */
    private static View row(RecyclerView list, String id) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView creates children only for positions in view, so each position is
            // scrolled to, then measured and laid out at the current size to bring its row into
            // existence.
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int c = 0; c < list.getChildCount(); c++) {
                // A row is recognised by its order-number label, prefix plus id.
                if (text(list.getChildAt(c), R.id.order_id).equals("订单号：" + id)) {
                    return list.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no order " + id);
    }

    /** Opens the detail of the order of row by tapping its products. */
    private OderxqActivity detail(View row) {
        ListView products = (ListView) row.findViewById(R.id.lv_id);
        // Tapping the first product in the row's inner list opens that order's detail screen.
        products.performItemClick(products, 0, 0);
        return next(orders, OderxqActivity.class).get();
    }

    // job 4: my orders

    @Test
    public void myOrdersShowsStatusTabsPagedListsAndTheEmptyPrompt() {
        TabLayout tabs = (TabLayout) orders.findViewById(R.id.news_tab);
        String[] titles = {"全部", "待付款", "待发货", "已发货", "待评价", "已完成", "已关闭", "退换"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        RecyclerView all = tab(0);
        // The first page holds ten orders. Scrolling far past the end triggers loading page 2,
        // which the server sees as cur=2.
        assertEquals(10, all.getAdapter().getItemCount());
        all.scrollBy(0, 100000);
        int more = page(null, 2).size();
        assertTrue(TestServer.idleUntil(() -> all.getAdapter().getItemCount() == 10 + more));
        assertEquals("2", TestServer.start().lastRequest("center_orders").get("cur"));
        // After the payment broadcast the list drops back to the first page. Loading more asks for
        // cur=2 again, not 3, showing the page counter was reset.
        orders.sendBroadcast(new Intent("com.yy.cn.pay.seccusss")); // a payment reloads the first page
        assertTrue(TestServer.idleUntil(() -> all.getAdapter().getItemCount() == 10));
        all.scrollBy(0, 100000);
        assertTrue(TestServer.idleUntil(() -> all.getAdapter().getItemCount() == 10 + more));
        assertEquals("2", TestServer.start().lastRequest("center_orders").get("cur"));
        RecyclerView closed = tab(6);
        assertEquals("已关闭", text(row(closed, "90012"), R.id.pingjia_id));

        // User 20000 has no orders, so the screen shows its empty view with a button back to the
        // home screen.
        Constants.MEMBER_ID_VALUE = "20000";
        Activity none = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup().get();
        assertTrue(TestServer.idleUntil(() -> none.findViewById(R.id.rv_id) != null && none.findViewById(R.id.rv_id).getVisibility() == View.VISIBLE));
        click(none, R.id.btn_id);
        assertEquals(MainActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }

    // job 5: the detail and the buttons of each status

    @Test
    public void detailShowsTheOrderAndTheButtonsOfItsStatus() {
        OderxqActivity xq = detail(row(tab(3), "90008"));
        // text() with several ids joins their texts with "|", in the order given.
        assertEquals("订单编号:90008|下单时间:2024-02-06 10:00:00|已发货|总共：1件|运费：10.00元|合计：21.00元|收货人：张明|收货地址：北京市东城区示例路1号",
                text(xq, R.id.order_num_id, R.id.order_time_id, R.id.yfh_id, R.id.total_id, R.id.yf_id, R.id.hj_id, R.id.person_id, R.id.addr_id));
        assertEquals("理论月刊 2024年第1期|¥11.00", text(((ListView) xq.findViewById(R.id.lv_id)).getAdapter().getView(0, null, null), R.id.book_name_id, R.id.price_id));

        // status, label, then wl_id / sure_id / txt_id: their text when shown, "-" when hidden
        String[][] rules = {{"send", "已发货", "查看物流", "确认收货", "-"}, {"un_judge", "待评价", "-", "-", "去评价"},
                {"success", "已完成", "-", "-", "-"}, {"close", "已关闭", "-", "-", "-"}, {"return", "退换", "-", "-", "回寄商品"},
                {"un_pay", "待付款", "取消订单", "去支付", "-"}, {"un_send", "待发货", "-", "-", "取消订单"}};
        // Takes order 90008 from the server's first "send" page. If the id repeats, the last match
        // wins.
        JSONObject order = null;
        for (Object o : page("send", 1)) {
            order = ((JSONObject) o).getString("id").equals("90008") ? (JSONObject) o : order;
        }
        int[] buttons = {R.id.wl_id, R.id.sure_id, R.id.txt_id};
        for (String[] rule : rules) {
            // A fresh bean is parsed for each rule, so the status set for one screen does not
            // carry over to the next.
            OrderInfo.DataListBean bean = JSON.parseObject(order.toJSONString(), OrderInfo.DataListBean.class);
            bean.setStatus(rule[0]);
            OderxqActivity screen = Robolectric.buildActivity(OderxqActivity.class,
                    new Intent(orders, OderxqActivity.class).putExtra("dataListBean", bean)).setup().get();
            assertEquals(rule[1], text(screen, R.id.yfh_id));
            for (int b = 0; b < 3; b++) {
                // A button counts as shown only if it is visible on screen and has text.
                boolean shown = screen.findViewById(buttons[b]).isShown() && !text(screen, buttons[b]).isEmpty();
                assertEquals(rule[0] + " " + b, rule[2 + b], shown ? text(screen, buttons[b]) : "-");
            }
        }
    }

    // job 6: cancel and pay

    @Test
    public void cancelAndPayUnpaidOrdersFromTheListAndTheDetail() {
        RecyclerView unpaid = tab(1);
        View row = row(unpaid, "90001");
        assertEquals("待付款", text(row, R.id.pingjia_id));
        assertTrue(row.findViewById(R.id.pay_Order_id).isShown());
        click(row, R.id.cancel_order_id1);
        toast("取消订单成功");
        // Cancelling from the list closes the order on the server.
        assertEquals("close", status("90001"));

        click(row(unpaid, "90002"), R.id.pay_Order_id);
        // Payment reaches the server's order_pay, then stops at the WeChat-not-installed toast, so
        // the order stays unpaid.
        toast("请安装微信客户端");
        assertEquals("90002", TestServer.start().lastRequest("order_pay").get("order_id"));
        // Paying again from the same screen asks the server again.
        ShadowToast.reset();
        click(row(unpaid, "90002"), R.id.pay_Order_id);
        toast("请安装微信客户端");
        assertEquals("un_pay", status("90002"));

        OderxqActivity xq = detail(row(tab(1), "90003"));
        // On an unpaid order's detail the wl_id button cancels, as the rules table above lists.
        click(xq, R.id.wl_id);
        toast("取消订单成功");
        assertEquals("close", status("90003"));
        // On an unsent order's detail, txt_id is the cancel button.
        click(detail(row(tab(2), "90004")), R.id.txt_id);
        assertTrue(TestServer.idleUntil(() -> "close".equals(status("90004"))));
        // The server refuses to cancel 90007, a sent order.
        assertEquals("订单不能取消", call("center_order_cancel", "order_id", "90007").getString("respMsg"));
    }

    // jobs 7 and 8: receipt and logistics

    @Test
    public void logisticsAndReceiptOfSentOrders() {
        RecyclerView sent = tab(3);
        click(row(sent, "90006"), R.id.wu_liu_id);
        SeeWuliuActivity wuliu = next(orders, SeeWuliuActivity.class).get();
        assertTrue(TestServer.idleUntil(() -> text(wuliu, R.id.dwz_id, R.id.dhz_id).equals("中通快递|ZT2000090006")));

        OderxqActivity xq = detail(row(sent, "90008"));
        click(xq, R.id.wl_id);
        assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        // Order 90008 has no tracking data, so logistics shows an alert dialog instead of opening
        // a screen.
        assertEquals("快递单号：暂无更新", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), android.R.id.message));

        click(row(sent, "90005"), R.id.que_ren_id);
        toast("确认收货成功");
        assertEquals("un_judge", status("90005"));
        OderxqActivity received = detail(row(tab(3), "90006"));
        // Without the reset, toast() would match the identical toast from the list confirmation
        // above.
        ShadowToast.reset(); // so the wait is for this screen's own answer
        click(received, R.id.sure_id);
        toast("确认收货成功");
        assertTrue(TestServer.idleUntil(() -> "un_judge".equals(status("90006"))));
        // Offline the request fails: the screen says so.
        NetWorkUtil.NETWORK = false;
        click(received, R.id.sure_id);
        toast("确认收货失败");
        NetWorkUtil.NETWORK = true;
        assertEquals("订单不能确认收货", call("center_order_receipt", "user_id", "10001", "order_id", "90002").getString("respMsg"));
        // The order screen opened with a whole order says so when the server refuses the receipt.
        backOrderInfo closed = JSON.parseObject("{\"dataList\":[{\"id\":\"90012\",\"status\":\"close\",\"ps\":\"0\",\"products\":[]}]}", backOrderInfo.class);
        // OrderInfoBackActivity is given a closed order inside a backOrderInfo. The server refuses
        // the receipt and the screen reports the failure.
        click(Robolectric.buildActivity(OrderInfoBackActivity.class, new Intent().putExtra("order", closed)).setup().get(), R.id.sure_id);
        toast("确认收货失败");

        click(row(tab(7), "90015"), R.id.kuai_di_info);
        // The returns tab's courier button opens CheckKuaiDiActivity with that order's courier and
        // tracking number.
        assertEquals("韵达快递|YD5000090015", text(next(orders, CheckKuaiDiActivity.class).get(), R.id.dwz_id, R.id.dhz_id));
    }

    // job 9: comments

    @Test
    public void commentingEveryProductCompletesTheOrder() {
        click(row(tab(4), "90009"), R.id.talk_button_id);
        OderTalkActivity talk = next(orders, OderTalkActivity.class).get();
        ListView products = (ListView) talk.findViewById(R.id.lv_id);
        assertEquals(2, products.getAdapter().getCount());
        click(talk, R.id.txt_id);
        // Submitting before any product is rated is refused with a toast.
        assertEquals("未评价商品", lastToast());
        String[] texts = {"讲得清楚，值得一读", "杂志内容丰富"};
        // The second product opened and left without rating: only the product rated next takes the text.
        products.performItemClick(products, 1, 1);
        next(talk, PingjiaActivity.class);
        for (int i = 0; i < 2; i++) {
            products.performItemClick(products, i, i);
            PingjiaActivity pingjia = next(talk, PingjiaActivity.class).get();
            click(pingjia, R.id.tittle3_id);
            assertEquals("评论内容不能为空", lastToast());
            EditText edit = (EditText) pingjia.findViewById(R.id.xx_id);
            if (i == 0) {
                // Fills the field to 255 characters, then inserts one more. The limit holds the
                // length at 255, shows the counter at 255/255 and toasts the limit.
                char[] full = new char[255];
                Arrays.fill(full, '读');
                edit.setText(new String(full));
                edit.setSelection(255);
                edit.getText().insert(255, "书");
                assertEquals("您最多能输入255字|255/255字|255", lastToast() + "|" + text(pingjia, R.id.txt_id) + "|" + edit.length());
            }
            edit.setText(texts[i]);
            click(pingjia, R.id.tittle3_id);
            assertTrue(pingjia.isFinishing());
            assertEquals(texts[i], text(products.getAdapter().getView(i, null, products), R.id.content_id));
            // Each saved comment lands only on its own product row. The unrated row keeps the
            // placeholder, so a rating is not copied to the wrong row.
            assertEquals(i == 0 ? "显示评价内容" : texts[0], text(products.getAdapter().getView(1 - i, null, products), R.id.content_id));
        }
        click(talk, R.id.txt_id);
        toast("评论成功");
        assertTrue(TestServer.idleUntil(() -> "success".equals(status("90009"))));
        // The comment screen finishes after a delay, so the looper clock is advanced one second
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(talk.isFinishing());
        // The server now lists the first comment among book 1001's comments.
        assertTrue(call("store_book_comment", "id", "1001").toJSONString().contains(texts[0]));
        assertEquals("该订单不能评论", call("news_comment", "user_id", "10001", "article_id", "1002", "content", "好", "order_id", "90011").getString("respMsg"));
        assertEquals("评论内容不能为空", call("news_comment", "user_id", "10001", "article_id", "1002", "content", " ").getString("respMsg"));
    }

    // job 10: returns

    @Test
    public void returnApplyCancelAndSendTheGoodsBack() {
        click(row(tab(3), "90007"), R.id.return_money_id);
        TuiHuoSQActivity apply = next(orders, TuiHuoSQActivity.class).get();
        click(apply, R.id.commit);
        assertEquals("申请内容不能为空", lastToast());
        ((EditText) apply.findViewById(R.id.xx_id)).setText("书页有破损");
        click(apply, R.id.commit);
        toast("申请成功");
        // A return application moves the order to "applying" on the server.
        assertEquals("applying", status("90007"));

        RecyclerView returns = tab(7);
        View applying = row(returns, "90013");
        assertEquals("退换", text(applying, R.id.pingjia_id));
        click(applying, R.id.cancel_huiji);
        toast("取消成功");
        // Cancelling a return moves 90013 to "cancelApply".
        assertEquals("cancelApply", status("90013"));

        click(row(tab(7), "90014"), R.id.hui_ji_id);
        OrderHuijiActivity huiji = next(orders, OrderHuijiActivity.class).get();
        click(huiji, R.id.sure_id);
        // An empty tracking number is reported as an error on the field, not as a toast.
        assertEquals("请输入快递单号", ((EditText) huiji.findViewById(R.id.num_id)).getError().toString());
        ((EditText) huiji.findViewById(R.id.num_id)).setText("YT8888");
        click(huiji, R.id.sure_id);
        assertEquals("请选择物流公司", lastToast());
        click(huiji, R.id.rv_id);
        OrderHuijiNameActivity name = next(huiji, OrderHuijiNameActivity.class).get();
        ListView couriers = (ListView) name.findViewById(R.id.lv_id);
        assertTrue(TestServer.idleUntil(() -> couriers.getAdapter() != null));
        click(name, R.id.tittle3_id);
        assertEquals("请选择物流公司", lastToast());
        couriers.performItemClick(CartTest.row(couriers, 0), 0, 0);
        // Two couriers are tapped in turn. The second, tapped last, is the one carried back to the
        // return screen after the idle.
        couriers.performItemClick(CartTest.row(couriers, 1), 1, 1);
        idle();
        assertEquals("圆通速递", text(huiji, R.id.kd_name_id));
        // Only the company tapped last is ticked.
        assertEquals(View.GONE, CartTest.row(couriers, 0).findViewById(R.id.img_id).getVisibility());
        assertEquals(View.VISIBLE, CartTest.row(couriers, 1).findViewById(R.id.img_id).getVisibility());
        click(name, R.id.tittle3_id);
        assertEquals("保存成功", lastToast());
        click(huiji, R.id.sure_id);
        toast("回寄商品成功");
        assertEquals("backSend", status("90014"));
        // The server stored the chosen courier name and the tracking number entered above.
        JSONObject parcel = call("center_order_logistics", "order_id", "90014").getJSONObject("dataList");
        assertEquals("圆通速递|YT8888", parcel.getString("name") + "|" + parcel.getString("id"));
        // Server-side refusals: a closed order cannot be returned, and a return without a known
        // courier is rejected.
        assertEquals("订单不能申请退货", call("center_order_return", "userid", "10001", "orderid", "90012", "body", "x").getString("respMsg"));
        assertEquals("请选择物流公司", call("center_reback_product", "order_id", "90016", "logistics_id", "1").getString("respMsg"));
    }
}
