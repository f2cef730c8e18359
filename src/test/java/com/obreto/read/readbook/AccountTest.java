/*
 * Robolectric tests that drive the account screens against a local TestServer started before each
 * test. Each next screen is built from the Intent its opener started, read back through the
 * activity shadow. Server replies arrive asynchronously, so the tests wait with
 * TestServer.idleUntil until a visible effect appears. Static helpers call the server's
 * mobile_data endpoints directly to create users, check the stored accounts, and write the same
 * login state the login screen writes: the userid, nm and mmcg cache files and
 * Constants.MEMBER_ID_VALUE. Passwords are sent only as md5 hex, and several tests check that the
 * last request to an account endpoint carried no password= field.
 */
package com.obreto.read.readbook;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.obreto.read.readbook.activity.Login.FindPwdActivity;
import com.obreto.read.readbook.activity.Login.LoginActivity;
import com.obreto.read.readbook.activity.Login.LoginMiBaoActivity;
import com.obreto.read.readbook.activity.Login.RegisterActivity;
import com.obreto.read.readbook.activity.Login.WelcomeActivity;
import com.obreto.read.readbook.activity.Login.XiuGaimmActivity;
import com.obreto.read.readbook.activity.Login.XiugaiMbmmActivity;
import com.obreto.read.readbook.activity.Login.miBaoAnswerActivity;
import com.obreto.read.readbook.activity.Me.MeJbInfoActivity;
import com.obreto.read.readbook.activity.Me.XiuGaiInfoActivity;
import com.obreto.read.readbook.activity.Store.MainActivity;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.fragment.Me.MeFragmentActivity;
import com.obreto.read.readbook.utils.SharePrefrenceTools;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3, the account: log in, register, forgotten and changed password, basic info, avatar, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The security question newUser registers and pickQuestion selects; pickQuestion expects it at
     * position 1 of the three listed questions.
     */
    private static final String QUESTION = "您母亲的姓名是？";
    private Application app;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Granted to the application before each test;
        // firstLaunchWithoutThePhonePermissionStillStarts removes the phone-state permission
        // through the TelephonyManager shadow instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void logInFromTheMeTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The Me tab starts logged out, so its name field offers login or registration and opens
        // LoginActivity when clicked.
        View me = meTab(main.get());
        TextView name = me.findViewById(R.id.name_id);
        assertEquals("登录/注册", name.getText().toString());
        name.performClick();
        LoginActivity login = start(main.get(), LoginActivity.class);
        // Paused here so that the resume after the login makes the tab show the stored name.
        main.pause();
        EditText user = login.findViewById(R.id.name_id), pwd = login.findViewById(R.id.password_id);
        View btn = login.findViewById(R.id.btn_id);
        // The empty fields are checked in order: the name error comes first, and the password
        // error only once a name is filled in.
        btn.performClick();
        assertEquals("用户名不能为空", String.valueOf(user.getError()));
        user.setText("reader");
        btn.performClick();
        assertEquals("密码不能为空", String.valueOf(pwd.getError()));
        pwd.setText("654321");
        btn.performClick();
        // The wrong password is refused by the server, so the error appears only after its reply.
        assertTrue(TestServer.idleUntil(() -> "密码错误".equals(String.valueOf(pwd.getError()))));
        pwd.setText("123456");
        btn.performClick();
        assertTrue(TestServer.idleUntil(login::isFinishing));
        // A successful login writes the user id under userid and the name under nm, both in the
        // system cache directory.
        assertEquals("10001", FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "userid"));
        assertEquals("reader", FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "nm"));
        // Only the password's md5 is kept (for the password change), and it went in the request's body.
        assertEquals(FileLocalCache.md5("123456"), FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mmcg"));
        assertFalse(TestServer.start().lastTarget("logon_signon").contains("password="));
        // The id is also kept in this static field, which the account screens read.
        assertEquals("10001", Constants.MEMBER_ID_VALUE);
        // Another part of the app is told about the login by a broadcast with this action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.yy.cn.reflash".equals(i.getAction())));
        main.resume();
        assertEquals("reader", name.getText().toString());
    }

    @Test
    public void registerWithASecurityQuestionThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt6_id).performClick();
        RegisterActivity register = start(login, RegisterActivity.class);
        EditText name = register.findViewById(R.id.name_id), pwd = register.findViewById(R.id.password_id),
                sure = register.findViewById(R.id.sure_password_id);
        View btn = register.findViewById(R.id.btn_id);
        btn.performClick();
        assertEquals("用户名不能为空", String.valueOf(name.getError()));
        // nanoTime modulo one million gives a name of up to six digits after "reg", so repeated
        // runs seldom hit a name that is already registered.
        String user = "reg" + System.nanoTime() % 1000000;
        name.setText(user);
        btn.performClick();
        assertEquals("密码不能为空", String.valueOf(pwd.getError()));
        // "abc 12" is six characters, but the space makes the password format check fail, and that
        // check runs only after the confirmation is filled in.
        pwd.setText("abc 12");
        btn.performClick();
        assertEquals("请输入确认密码", String.valueOf(sure.getError()));
        sure.setText("abc 12");
        btn.performClick();
        assertEquals("密码为6-20 位的字母、数字、字符", String.valueOf(pwd.getError()));
        pwd.setText("abc#123");
        sure.setText("abc#124");
        btn.performClick();
        assertEquals("与第一次输入密码不一致", String.valueOf(sure.getError()));
        sure.setText("abc#123");
        btn.performClick();
        // Once the name and both passwords pass, the last local rule is a chosen security
        // question, reported by toast.
        assertEquals("请选择密保问题", ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.mb_password_id).performClick();
        pickQuestion(register, "regs", "王芳");
        btn.performClick();
        // Proves the registration by logging in directly with the md5 of the password until the
        // server answers SUCCESS.
        assertTrue(TestServer.idleUntil(() -> call("logon_signon", "user_name", user, "password", FileLocalCache.md5("abc#123"))
                .getString("respCode").equals("SUCCESS")));
        assertFalse(TestServer.start().lastTarget("logon_signup").contains("password="));
        // The screen closes 2 s after the app has the server's answer.
        assertTrue(TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            return register.isFinishing();
        }));
        // The server accepts the question and answer chosen on screen for the password reset, so
        // both were sent with the registration.
        assertEquals("SUCCESS", call("logon_forget_password", "user_name", user, "pw_question", QUESTION, "pw_answer", "王芳").getString("respCode"));

        // The new user logs in through the login screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.name_id)).setText(user);
        ((EditText) again.findViewById(R.id.password_id)).setText("abc#123");
        again.findViewById(R.id.btn_id).performClick();
        assertTrue(TestServer.idleUntil(again::isFinishing));
        // The second login stores the same id in the cache and in Constants.MEMBER_ID_VALUE.
        assertEquals(Constants.MEMBER_ID_VALUE, FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "userid"));

        // A taken name: the server's message on the name field.
        RegisterActivity taken = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) taken.findViewById(R.id.name_id)).setText(user);
        ((EditText) taken.findViewById(R.id.password_id)).setText("abc#123");
        ((EditText) taken.findViewById(R.id.sure_password_id)).setText("abc#123");
        taken.findViewById(R.id.mb_password_id).performClick();
        taken.findViewById(R.id.btn_id).performClick();
        EditText takenName = taken.findViewById(R.id.name_id);
        // The name check here comes from the server, so the error only appears after its reply.
        assertTrue(TestServer.idleUntil(() -> "用户名已存在".equals(String.valueOf(takenName.getError()))));
    }

    @Test
    public void forgottenPasswordIsResetAfterTheSecurityAnswer() {
        // Created directly on the server with QUESTION and its stored answer, so the screen flow
        // below starts from a known account.
        String user = newUser("find", "old#pass");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wj_id).performClick();
        FindPwdActivity find = start(login, FindPwdActivity.class);
        EditText name = find.findViewById(R.id.name_id);
        View btn = find.findViewById(R.id.btn_id);
        btn.performClick();
        assertEquals("用户名不能为空", String.valueOf(name.getError()));
        name.setText(user);
        btn.performClick();
        // As on registration, a missing question is reported by toast before any request.
        assertEquals("请选择密保问题", ShadowToast.getTextOfLatestToast());
        find.findViewById(R.id.password_id).performClick();
        // The same question with a different answer makes the server refuse the check.
        pickQuestion(find, "find", "李四");
        btn.performClick();
        assertTrue(TestServer.idleUntil(() -> "验证失败！".equals(ShadowToast.getTextOfLatestToast())));

        // The question list must be opened again for a second pick, because the earlier one was
        // consumed.
        find.findViewById(R.id.password_id).performClick();
        pickQuestion(find, "find", "王芳");
        btn.performClick();
        assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("密保验证成功，点击确定重置密码", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's positive action, which closes this screen and starts the reset
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find.isFinishing());
        Intent next = shadowOf(find).getNextStartedActivity();
        assertEquals(XiugaiMbmmActivity.class.getName(), next.getComponent().getClassName());
        // The reset screen receives the user id in the "id" extra; a direct login reports the same
        // id in dataList.
        assertEquals(login(user, "old#pass").getString("dataList"), next.getStringExtra("id"));

        XiugaiMbmmActivity reset = Robolectric.buildActivity(XiugaiMbmmActivity.class, next).setup().get();
        EditText xmm = reset.findViewById(R.id.xmm), qrmm = reset.findViewById(R.id.qrmm);
        // With both fields empty, the new-password field is checked first.
        reset.findViewById(R.id.tittle3_id).performClick();
        assertEquals("新密码不能为空", String.valueOf(xmm.getError()));
        xmm.setText("new#pass");
        // The two entries differ only in the case of the last letter, and the comparison still
        // rejects them.
        qrmm.setText("new#pasS");
        reset.findViewById(R.id.tittle3_id).performClick();
        assertEquals("两次密码输入不一致，请重新输入",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        qrmm.setText("new#pass");
        reset.findViewById(R.id.tittle3_id).performClick();
        assertTrue(TestServer.idleUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast())));
        // The screen closes 1 s after the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(reset.isFinishing());
        assertEquals("SUCCESS", login(user, "new#pass").getString("respCode"));
        // The old password is refused afterwards, so the change replaced it rather than adding a
        // second password.
        assertEquals("密码错误", login(user, "old#pass").getString("respMsg"));
        assertFalse(TestServer.start().lastTarget("logon_change_password").contains("password="));
    }

    @Test
    public void changePasswordFromTheBasicInfo() {
        String user = newUser("chg", "old#pass");
        // The state written here is what the basic-info and password screens see as the logged-in
        // user.
        logIn(user, "old#pass");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MeJbInfoActivity info = openInfo(main.get()).get();
        info.findViewById(R.id.mm_rl).performClick();
        XiuGaimmActivity change = start(info, XiuGaimmActivity.class);
        EditText mm = change.findViewById(R.id.mm);
        mm.setText("wrong#pass");
        change.findViewById(R.id.tittle3_id).performClick();
        // A wrong original password is reported on its field and does not change the password.
        assertEquals("原密码错误", String.valueOf(mm.getError()));
        changePassword(change, "old#pass", "new#pass");
        assertFalse(TestServer.start().lastTarget("logon_change_password").contains("password="));
        assertEquals("SUCCESS", login(user, "new#pass").getString("respCode"));
        assertEquals("密码错误", login(user, "old#pass").getString("respMsg"));

        // A second change, from the password given in the first.
        info.findViewById(R.id.mm_rl).performClick();
        // Passes only if the original password accepted now is the one set by the first change.
        changePassword(start(info, XiuGaimmActivity.class), "new#pass", "abc#789");
        assertEquals("SUCCESS", login(user, "abc#789").getString("respCode"));
    }

    private static void changePassword(XiuGaimmActivity change, String old, String password) {
        // Cleared so that an earlier success toast cannot satisfy the wait below at once.
        ShadowToast.reset();
        ((EditText) change.findViewById(R.id.mm)).setText(old);
        ((EditText) change.findViewById(R.id.xmm)).setText(password);
        ((EditText) change.findViewById(R.id.qrmm)).setText(password);
        change.findViewById(R.id.tittle3_id).performClick();
        assertTrue(TestServer.idleUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast())));
        // Same 1 s delay before the screen closes as on the reset screen.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(change.isFinishing());
    }

    @Test
    public void basicInfoShowsTheProfileAndItsChanges() {
        String user = newUser("info", "abc#123");
        logIn(user, "abc#123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MeJbInfoActivity> controller = openInfo(main.get());
        MeJbInfoActivity info = controller.get();
        TextView name = info.findViewById(R.id.name_id), phone = info.findViewById(R.id.phone_id);
        // The profile is fetched from the server, so the name appears only after the reply; a new
        // user has an empty phone field.
        assertTrue(TestServer.idleUntil(() -> user.equals(name.getText().toString())));
        assertEquals("", phone.getText().toString());

        // A taken user name: the server refuses, the screen says so and stays.
        info.findViewById(R.id.name_rl).performClick();
        XiuGaiInfoActivity rename = start(info, XiuGaiInfoActivity.class);
        ((EditText) rename.findViewById(R.id.name_id)).setText("reader");
        rename.findViewById(R.id.tittle3_id).performClick();
        assertTrue(TestServer.idleUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast())));
        // A successful change closes the screen 2 s after its toast; after a failure the screen is
        // still open 2 s later.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertFalse(rename.isFinishing());

        info.findViewById(R.id.email_rl).performClick();
        XiuGaiInfoActivity email = start(info, XiuGaiInfoActivity.class);
        assertEquals("修改邮箱", ((TextView) email.findViewById(R.id.tittle_id)).getText().toString());
        ((EditText) email.findViewById(R.id.name_id)).setText("no-mail");
        email.findViewById(R.id.tittle3_id).performClick();
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.phone_rl).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        // The row passes its title in the "a" extra, and the edit screen shows it as the field's
        // hint.
        assertEquals("修改手机号", next.getStringExtra("a"));
        // Paused so that the resume after the edit makes the info screen fetch the profile again.
        controller.pause();
        XiuGaiInfoActivity edit = Robolectric.buildActivity(XiuGaiInfoActivity.class, next).setup().get();
        EditText field = edit.findViewById(R.id.name_id);
        assertEquals("修改手机号", field.getHint().toString());
        // Five digits fail the phone check; the next value has the eleven digits, starting with 1
        // and then 3, that it accepts.
        field.setText("12345");
        edit.findViewById(R.id.tittle3_id).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        field.setText("13912345678");
        edit.findViewById(R.id.tittle3_id).performClick();
        assertTrue(TestServer.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(edit.isFinishing());
        // On resume the info screen shows the number the server now holds.
        controller.resume();
        assertTrue(TestServer.idleUntil(() -> "13912345678".equals(phone.getText().toString())));
    }

    @Test
    public void changedAvatarIsServedAndShownOnTheMeTab() throws IOException {
        String user = newUser("head", "abc#123");
        String id = logIn(user, "abc#123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MeJbInfoActivity> controller = openInfo(main.get());
        MeJbInfoActivity info = controller.get();
        info.findViewById(R.id.head_rl).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery hands back a picture of 300 x 300.
        BufferedImage picture = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // The content resolver shadow returns fresh PNG bytes for this URI each time the screen
        // opens it.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivers the pick result as the gallery would; the screen then uploads the image.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(TestServer.idleUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast())));
        // The screen also keeps the image as base64 in the shared preferences.
        assertFalse(SharePrefrenceTools.getBase64(info).isEmpty());

        String avatar = call("profile_info", "user_id", id).getJSONObject("dataList").getString("avatar");
        // The server stores the upload as a file under its own base URL and reports that URL as
        // the avatar.
        assertTrue(avatar, avatar.startsWith(TestServer.start().baseUrl()) && avatar.endsWith(".png"));
        byte[] served = get(avatar);
        // The first two bytes of the PNG signature, so the file served is the uploaded image
        // rather than an error page.
        assertEquals((byte) 0x89, served[0]);
        assertEquals('P', served[1]);
        // Login reports the same URL as imgUrl.
        assertEquals(avatar, login(user, "abc#123").getString("imgUrl"));

        // Back on the Me tab, the head is loaded from the server's URL.
        controller.pause().stop().destroy();
        // Resuming the home screen reloads the Me tab, which loads the avatar URL.
        main.pause().resume();
        // A bitmap in the image loader's memory cache under the avatar URL shows that the tab
        // loaded the head from that address.
        assertTrue(TestServer.idleUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(avatar,
                ImageLoader.getInstance().getMemoryCache()).isEmpty()));
    }

    @Test
    public void logOutFromTheMeTab() {
        String user = newUser("out", "abc#123");
        logIn(user, "abc#123");
        // Stored here so that the check after logout can see it cleared.
        SharePrefrenceTools.putBase64(app, "aGVhZA==");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View me = meTab(main.get());
        TextView name = me.findViewById(R.id.name_id);
        assertEquals(user, name.getText().toString());
        me.findViewById(R.id.out).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's logout action.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录/注册", name.getText().toString());
        // Logout empties the static id, removes the cached userid file, and empties the stored
        // base64 head.
        assertEquals("", Constants.MEMBER_ID_VALUE);
        assertNull(FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "userid"));
        assertEquals("", SharePrefrenceTools.getBase64(app));

        me.findViewById(R.id.jb_info_id).performClick();
        // When logged out, the basic-info and order rows both lead to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        me.findViewById(R.id.order_id).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        me.findViewById(R.id.out).performClick();
        // The logout row refuses by toast when nobody is logged in.
        assertEquals("登录成功才能退出应用哟", ShadowToast.getTextOfLatestToast());

        // The logged-out tab asks for the profile with an empty user_id and keeps the default head.
        ShadowLog.clear();
        // The resume makes the tab request the profile again; the reply is found through the
        // --Main-- log tag.
        main.pause().resume();
        assertTrue(TestServer.idleUntil(() -> ShadowLog.getLogsForTag("--Main--").stream()
                .anyMatch(l -> l.msg.contains("\"respCode\":\"SUCCESS\"") && l.msg.endsWith("lllllllllllllllllll"))));
        assertEquals("登录/注册", name.getText().toString());
    }

    @Test
    public void securityQuestionScreensKeepOneReceiverUntilTheyClose() {
        // The registration and find screens each register a receiver for "aaposition".
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
        ActivityController<FindPwdActivity> find = Robolectric.buildActivity(FindPwdActivity.class).setup();
        ActivityController<LoginMiBaoActivity> questions = Robolectric.buildActivity(LoginMiBaoActivity.class,
                new Intent().putExtra("from", "find")).setup();
        register.pause().resume();
        find.pause().resume();
        // Runs the pause, resume, stop and restart callbacks, so a receiver registered in any of
        // them would show up as an extra one.
        questions.pause().stop().restart().start().resume();
        // Exactly one receiver per screen among the three after all that lifecycle churn.
        assertEquals(2, shadowOf(app).getReceiversForIntent(new Intent("aaposition")).size());
        // The answer screen in front (the question list stopped) saves its answer.
        questions.pause().stop();
        // A "listlist" broadcast with listSize 3 makes the question list close.
        app.sendBroadcast(new Intent("listlist").putExtra("listSize", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(questions.get().isFinishing());
        questions.destroy();
        register.pause().stop().destroy();
        find.pause().stop().destroy();
        // After the screens are destroyed, no receiver is left for either action.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("aaposition")).isEmpty());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("listlist")).isEmpty());
    }

    @Test
    public void firstLaunchWithoutThePhonePermissionStillStarts() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // The last first_start request is kept by reference, so any new request counts as a
        // change.
        Object before = TestServer.start().lastRequest("first_start");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Waits until the welcome screen has sent a new first_start request, even without the
        // phone-state permission.
        assertTrue(TestServer.idleUntil(() -> TestServer.start().lastRequest("first_start") != before));
        // The home screen is started 2 s after that request.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverAnswersForTheAccountRules() throws IOException {
        // The question list has three entries, the same count pickQuestion expects on screen.
        assertEquals(3, call("logon_question").getJSONArray("dataList").size());
        assertEquals("用户名不存在", login("nobody", "abc#123").getString("respMsg"));
        // Signing up with a question that is not in that list is refused.
        assertEquals("请设置密保问题和答案", call("logon_signup", "user_name", "q" + System.nanoTime(), "password",
                FileLocalCache.md5("abc#123"), "pw_question", "你是谁？", "pw_answer", "我").getString("respMsg"));
        assertEquals("用户名不存在", call("logon_forget_password", "user_name", "nobody", "pw_question", QUESTION,
                "pw_answer", "王芳").getString("respMsg"));
        assertEquals("密保问题或答案错误", call("logon_forget_password", "user_name", "reader", "pw_question", QUESTION,
                "pw_answer", "北京").getString("respMsg"));
        assertEquals("用户不存在", call("logon_change_password", "user_id", "99", "password", "x").getString("respMsg"));
        // A change that carries only gender counts as having nothing to change.
        assertEquals("没有可修改的资料", call("profile_change", "user_id", "10001", "gender", "2").getString("respMsg"));
        // Renaming a new user to the existing "reader" account is refused as a taken name.
        assertEquals("用户名已存在", call("profile_change", "user_id", logIn(newUser("dup", "abc#123"), "abc#123"),
                "user_name", "reader").getString("respMsg"));
        // Avatar data that is neither PNG nor JPEG is refused.
        assertEquals("头像须为 PNG 或 JPEG 图片", call("profile_change_avatar", "user_id", "10001", "avatar", "aGVhZA==").getString("respMsg"));
        HttpURLConnection none = (HttpURLConnection) new URL(TestServer.start().baseUrl() + "avatar/10001-1.png").openConnection();
        // An avatar path with no file behind it returns 404.
        assertEquals(404, none.getResponseCode());
        // Nobody logged in: an empty profile, so the Me tab shows the default head.
        JSONObject nobody = call("profile_info", "user_id", "");
        assertEquals("SUCCESS", nobody.getString("respCode"));
        assertEquals("", nobody.getJSONObject("dataList").getString("avatar"));
    }

    /** Picks QUESTION in the question list the screen opened (from) and saves the answer. */
    private void pickQuestion(Activity screen, String from, String answer) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The opener passes its own tag in the "from" extra, "regs" for registration and "find"
        // for the forgotten password.
        assertEquals(from, intent.getStringExtra("from"));
        LoginMiBaoActivity questions = Robolectric.buildActivity(LoginMiBaoActivity.class, intent).setup().get();
        ListView list = questions.findViewById(R.id.lv_id);
        // The questions come from the server, so the adapter is set only after the reply.
        assertTrue(TestServer.idleUntil(() -> list.getAdapter() != null));
        assertEquals(3, list.getAdapter().getCount());
        int position = 1;
        assertEquals(QUESTION, list.getAdapter().getItem(position));
        // performItemClick needs a row view, so one is taken from the adapter for the same
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        miBaoAnswerActivity answering = start(questions, miBaoAnswerActivity.class);
        EditText field = answering.findViewById(R.id.name_id);
        assertEquals(QUESTION, field.getHint().toString());
        field.setText(answer);
        answering.findViewById(R.id.tittle3_id).performClick();
        // Idling delivers the answer screen's broadcasts, after which both the answer screen and
        // the question list have finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answering.isFinishing());
        assertTrue(questions.isFinishing());
    }

    /** The Me tab of the home screen. */
    private static View meTab(MainActivity main) {
        main.findViewById(R.id.me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab is found by type among the home screen's fragments after the click has been
        // processed.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragmentActivity) {
                return fragment.getView();
            }
        }
        // Fails the test when the click did not attach the Me fragment.
        throw new AssertionError("no Me tab");
    }

    /** The basic info screen, from the Me tab's jb_info_id. */
    private ActivityController<MeJbInfoActivity> openInfo(MainActivity main) {
        meTab(main).findViewById(R.id.jb_info_id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MeJbInfoActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MeJbInfoActivity.class, next).setup();
    }

    /** The screen from's last started Intent, of class type. */
    private static <T extends Activity> T start(Activity from, Class<T> type) {
        // Also checks that the Intent names the expected class before building that screen from
        // it, so a wrong navigation fails here.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** What LoginActivity stores after a login; returns the user id. */
    private static String logIn(String user, String password) {
        // A login's dataList is the user id.
        String id = login(user, password).getString("dataList");
        FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, id, "userid");
        // The password is cached only as its md5, the same value logInFromTheMeTab finds after a
        // real login.
        FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, FileLocalCache.md5(password), "mmcg");
        FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, user, "nm");
        Constants.MEMBER_ID_VALUE = id;
        return id;
    }

    /** A new user on the server, with QUESTION answered "王芳"; returns the name. */
    private static String newUser(String prefix, String password) {
        // nanoTime modulo one hundred million adds up to eight digits to the prefix, so each call
        // gets a fresh name.
        String user = prefix + System.nanoTime() % 100000000;
        assertEquals("SUCCESS", call("logon_signup", "user_name", user, "password", FileLocalCache.md5(password),
                "pw_question", QUESTION, "pw_answer", "王芳", "gender", "1").getString("respCode"));
        return user;
    }

    private static JSONObject login(String user, String password) {
        // The source field marks the login as coming from the Android app.
        return call("logon_signon", "user_name", user, "password", FileLocalCache.md5(password), "source", "android");
    }

    /** Calls the server's endpoint as the app does (GET, url-encoded pairs). */
    private static JSONObject call(String endpoint, String... pairs) {
        // For example, call("x", "a", "b c") requests baseUrl + "mobile_data/x?a=b+c&": the
        // trailing '&' is left in, and URLEncoder turns the space into '+'.
        StringBuilder url = new StringBuilder(TestServer.start().baseUrl() + "mobile_data/" + endpoint + "?");
        try {
            // The pairs must alternate name and value; an odd count fails on pairs[i + 1].
            for (int i = 0; i < pairs.length; i += 2) {
                url.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8")).append('&');
            }
            return JSON.parseObject(new String(get(url.toString()), "UTF-8"));
        } catch (IOException e) {
            // Turned into an assertion failure so the callers need not declare IOException.
            throw new AssertionError(e);
        }
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws for an error status such as 404, so this helper reads only
        // successful responses.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at the end of the body.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
