/*
 * Checks the points exchange started from a detail screen, using the records screen that the
 * MeTest helpers open. Each test opens a detail whose record JSON sets a points price, taps
 * exchange through exchange() and reads the text of the dialog that appears. It then asks the stub
 * server through owned() whether the product became owned. The owned() check queries the server
 * directly, so it does not depend on what the app's screens show.
 */
package com.obreto.read.readbook;

import android.app.Application;
import android.app.Dialog;

import com.obreto.read.readbook.activity.Me.JiFenDhActivity;
import com.obreto.read.readbook.activity.Me.JiFenInfoActivity;
import com.obreto.read.readbook.activity.Me.JiFenVedioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static com.obreto.read.readbook.MeTest.detail;
import static com.obreto.read.readbook.MeTest.item;
import static com.obreto.read.readbook.MeTest.records;
import static com.obreto.read.readbook.MeTest.texts;
import static org.junit.Assert.assertTrue;

/** The exchange's rules: not enough points, and the exchanges the server refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MeTest.FrameworkTabHost.class, MeTest.FrameworkTabSpec.class})
public class PointsTest {
    // The application from MeTest.start. Each test passes it to MeTest.records to open the records
    // screen in the app it has just started.
    private Application app;

    @Before
    public void setUp() {
        app = MeTest.start();
    }

    /** Taps the exchange on the detail opened from the records page; returns the dialog's text. */
    private static String exchange(android.app.Activity detail) {
        // Waits until the book name is filled, so the exchange button acts on a loaded detail. The
        // assert fails if the wait ends without the text.
        assertTrue(TestServer.idleUntil(() -> ((android.widget.TextView) detail.findViewById(R.id.book_name_id)).getText().length() > 0));
        // Clears the remembered dialog so that getLatestDialog can only return the dialog this tap
        // opens. Otherwise a dialog from an earlier exchange in the same test could be returned.
        ShadowDialog.reset();
        detail.findViewById(R.id.buy_button_id).performClick();
        assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text is read before btn1 is tapped, because that tap closes the dialog and finishes
        // the detail screen.
        String text = texts(dialog.getWindow().getDecorView());
        dialog.findViewById(R.id.btn1).performClick();
        assertTrue(detail.isFinishing());
        return text;
    }

    // Requests store_product_detail for user 10001 and reads the whole body, since the \A
    // delimiter makes next() return everything. It reports owned only if the literal
    // "isBuy":"true" pair appears.
    private static boolean owned(String id) throws Exception {
        URL url = new URL(TestServer.start().baseUrl() + "mobile_data/store_product_detail?user_id=10001&id=" + id);
        try (InputStream in = url.openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("\"isBuy\":\"true\"");
        }
    }

    @Test
    public void notEnoughPoints() throws Exception {
        JiFenDhActivity records = records(app);
        String text = exchange(detail(records, item("bookDel", "1002", ",\"jifen\":\"5000\""), JiFenInfoActivity.class));
        // A 5000-point price must give the insufficient-points message, and the product must stay
        // unowned afterwards.
        assertTrue(text, text.contains("积分不足，兑换失败"));
        assertTrue(!owned("1002"));
    }

    @Test
    public void refused() throws Exception {
        JiFenDhActivity records = records(app);
        // Not offered for points.
        String text = exchange(detail(records, item("bookDel", "1001", ",\"jifen\":\"100\""), JiFenInfoActivity.class));
        // The message must be the general failure without the insufficient-points phrase, so the
        // refusal cannot come from the points shortage.
        assertTrue(text, text.contains("兑换失败") && !text.contains("积分不足"));
        assertTrue(!owned("1001"));
        // The page's price is not the product's points price.
        text = exchange(detail(records, item("musicDel", "4002", ",\"jifen\":\"1\""), JiFenVedioActivity.class));
        assertTrue(text, text.contains("兑换失败") && !text.contains("积分不足"));
        assertTrue(!owned("4002"));
    }
}
