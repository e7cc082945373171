/*
 * Drives the app's account flows end to end under Robolectric with native graphics: the ad pager
 * and launch screen, login with an SMS code, password reset and change, the Home tabs, settings,
 * push delivery, and the image and HTTP helpers. Each test opens activities through AppTest's
 * open, fills fields with type, clicks views, reads the latest toast, and follows navigation with
 * next by taking started intents in order. Replies come from the test server inherited from
 * AppTest, and waitFor polls until background requests land. Some tests stop that server or start
 * another with answering to check the offline and odd-reply paths.
 */
package com.telroria.zm.wszj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;
import com.telroria.zm.wszj.activity.*;
import com.telroria.zm.wszj.application.MyApplication;
import com.telroria.zm.wszj.tool.HttpConnection;
import com.telroria.zm.wszj.tool.ImageManager;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;
import com.telroria.zm.wszj.tool.Result;

import io.rong.imkit.RongIM;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, login, forgotten password, Home, settings, push, image tools. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {

    /**
     * Takes the next intent the activity started and returns its target class, or null when none
     * is queued; Robolectric removes the intent it returns, so successive calls walk the starts in
     * order.
     */
    private static Class<?> next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        try {
            return intent == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Captures everything printed to System.out while action runs, as UTF-8 so Chinese log lines
     * compare exactly; the finally restores the old stream even when an assertion inside fails.
     */
    private static String printed(Runnable action) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }

    /**
     * Joins the texts of every row, building each with a null convertView so no recycled view
     * carries text from another row.
     */
    private static String rows(ListView list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            builder.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return builder.toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Gives one character per id, 1 for VISIBLE and 0 for both INVISIBLE and GONE; "010" means
     * only the second view is shown.
     */
    private static String shown(Activity activity, int... ids) {
        StringBuilder builder = new StringBuilder();
        for (int id : ids) {
            builder.append(activity.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
        }
        return builder.toString();
    }

    /**
     * Opens a fresh login screen, fills user name and password, leaves the code empty and presses
     * login.
     */
    private static LoginActivity denglu(String name, String pass) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.login_et_name, name);
        type(login, R.id.login_et_pass, pass);
        click(login, R.id.login_bt_denglu);
        return login;
    }

    /**
     * Logs in through AppTest, opens Home and requires the remaining-days toast, so the caller
     * gets a Home that passed the account check.
     */
    private HomeActivity home(String username) {
        login(username);
        HomeActivity home = open(HomeActivity.class, null);
        assertTrue(toast().startsWith("您的账号还有"));
        return home;
    }

    /** The start and the pager rules: arrows and enter per page, then WelcomeActivity, then LoginActivity. */
    @Test
    public void startPagesThroughAdsToWelcomeAndLogin() {
        AdvertisementActivity ads = open(AdvertisementActivity.class, null);
        ViewPager pager = ads.findViewById(R.id.viewpager_guanggao);
        // The pager's first child has a drawable only once the ad pictures arrive, so the wait
        // checks that before counting pages.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        assertEquals(3, pager.getAdapter().getCount());
        int[] bar = {R.id.yd_zuo, R.id.yd_you, R.id.viewpager_bt_jinru};
        // The order is left arrow, right arrow, enter: page 0 hides left and enter, a middle page
        // shows both arrows, and the last page swaps the right arrow for enter.
        assertEquals("010", shown(ads, bar));
        click(ads, R.id.yd_you);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("110", shown(ads, bar));
        click(ads, R.id.yd_you);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("101", shown(ads, bar));
        click(ads, R.id.yd_zuo);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("110", shown(ads, bar));
        click(ads, R.id.yd_you);
        click(ads, R.id.viewpager_bt_jinru);
        Intent welcome = shadowOf(ads).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(ads.isFinishing());
        WelcomeActivity screen = open(WelcomeActivity.class, welcome);
        // The launch screen must not move on within 1400 ms but must have started LoginActivity by
        // 1600 ms.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(next(screen));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class, next(screen));
        assertTrue(screen.isFinishing());
    }

    /** With no ad pictures, and with no server, the launcher goes straight on. */
    @Test
    public void startGoesStraightOnWithoutPicturesOrServer() throws Exception {
        // Empties the test server's ad list by reflection, so the ad request succeeds with nothing
        // to show.
        Field ads = server.getClass().getDeclaredField("ads");
        ads.setAccessible(true);
        ((List<?>) ads.get(server)).clear();
        AdvertisementActivity empty = open(AdvertisementActivity.class, null);
        waitFor(empty::isFinishing);
        assertEquals(WelcomeActivity.class, next(empty));
        // With the server down the ad request fails, and the launcher still moves on to
        // WelcomeActivity.
        server.stop();
        AdvertisementActivity offline = open(AdvertisementActivity.class, null);
        waitFor(offline::isFinishing);
        assertEquals(WelcomeActivity.class, next(offline));
        // A code 1 reply and a non-JSON page each get their own temporary server. Stopping it
        // before the assertion frees it even when the check fails, and the body serves as the
        // failure message.
        for (String body : new String[]{"{\"code\":1,\"message\":\"暂无广告\"}", "<html></html>"}) {
            HttpServer other = answering(body);
            AdvertisementActivity refused = open(AdvertisementActivity.class, null);
            waitFor(refused::isFinishing);
            other.stop(0);
            assertEquals(body, WelcomeActivity.class, next(refused));
        }
    }

    /** Contacts, code with its countdown, login saves the account, a saved account goes straight on. */
    @Test
    public void loginWithCodeSavesAccountAndOpensHome() {
        LoginActivity login = open(LoginActivity.class, null);
        // The QQ and phone contact lines are filled from the server, so the test waits for them
        // before typing.
        waitFor(() -> text(login, R.id.login_tv_qq).equals("800012345"));
        assertEquals("400-800-1234", text(login, R.id.login_tv_dianhua));
        type(login, R.id.login_et_name, "13800000002");
        click(login, R.id.login_tv_yanzheng);
        assertEquals("验证码已发送", toast());
        // The button shows a seconds countdown and stays disabled; idling 61 s must bring back its
        // label and enable it again, so the countdown lasts at most that long.
        waitFor(() -> text(login, R.id.login_tv_yanzheng).matches("\\d+秒"));
        assertFalse(login.findViewById(R.id.login_tv_yanzheng).isEnabled());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("获取验证码", text(login, R.id.login_tv_yanzheng));
        assertTrue(login.findViewById(R.id.login_tv_yanzheng).isEnabled());
        type(login, R.id.login_et_pass, "123456");
        type(login, R.id.login_et_authcode, server.codeFor("13800000002"));
        System.setProperty("http.proxyPort", "1"); // plain HTTP cut off: the password goes over TLS
        click(login, R.id.login_bt_denglu);
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class, next(login));
        // A successful login stores the user name in the "user" preferences; opening LoginActivity
        // again while it is saved goes straight to Home.
        assertEquals("13800000002", login.getSharedPreferences("user", Context.MODE_PRIVATE).getString("username", null));
        assertEquals(HomeActivity.class, next(open(LoginActivity.class, null)));
    }

    /** Login form: empty field, short phone for a code, wrong password, wrong code. */
    @Test
    public void loginFormChecks() {
        // Checks run in this order: an empty field, a 10-digit phone for the code button, a wrong
        // password with no code typed, then a wrong code with the right password.
        LoginActivity login = denglu("13800000002", "");
        assertEquals("请填写完整的登录信息", toast());
        type(login, R.id.login_et_name, "1380000000");
        click(login, R.id.login_tv_yanzheng);
        assertEquals("请输入正确的手机号", toast());
        type(login, R.id.login_et_name, "13800000002");
        type(login, R.id.login_et_pass, "000000");
        click(login, R.id.login_bt_denglu);
        assertEquals("用户名或密码错误", toast());
        type(login, R.id.login_et_pass, "123456");
        type(login, R.id.login_et_authcode, "000000");
        click(login, R.id.login_bt_denglu);
        assertEquals("验证码错误", toast());
        // None of the failures starts an activity or closes the login screen.
        assertNull(next(login));
        assertFalse(login.isFinishing());
    }

    /** Code, new password twice, reset; the new password then logs in. */
    @Test
    public void forgotPasswordResetsItAndNewOneLogsIn() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.login_tv_zhaohuimima);
        // The reset screen is opened from the intent that the login link started.
        WangJiMiMa reset = open(WangJiMiMa.class, shadowOf(login).getNextStartedActivity());
        type(reset, R.id.wangjimima_et_phone, "13800000002");
        click(reset, R.id.yanzhengma);
        assertEquals("验证码已发送", toast());
        // The code is read from the test server for the same phone, and the new password and its
        // confirmation then match.
        type(reset, R.id.wangjimima_et_yanzhengma, server.codeFor("13800000002"));
        type(reset, R.id.wangjimima_et_newpass, "654321");
        type(reset, R.id.wangjimima_et_passto, "654321");
        click(reset, R.id.wangjimima_tv_queren);
        assertEquals("密码找回成功，请用新密码登录", toast());
        assertTrue(reset.isFinishing());
        // Logging in with the new password shows the reset reached the server.
        LoginActivity again = denglu("13800000002", "654321");
        waitFor(again::isFinishing);
        assertEquals(HomeActivity.class, next(again));
    }

    /** Forgot-password form: phone, code, new password, match, then the server's code check. */
    @Test
    public void forgotPasswordFormChecks() {
        // Each press shows one message, in this order: phone missing, phone too short for a code,
        // code missing, new password missing, passwords differ while the confirmation is still
        // empty, then the server rejects the code.
        WangJiMiMa reset = open(WangJiMiMa.class, null);
        click(reset, R.id.wangjimima_tv_queren);
        assertEquals("请输入手机号", toast());
        type(reset, R.id.wangjimima_et_phone, "1380000000");
        click(reset, R.id.yanzhengma);
        assertEquals("请输入正确的手机号", toast());
        type(reset, R.id.wangjimima_et_phone, "13800000002");
        click(reset, R.id.wangjimima_tv_queren);
        assertEquals("请输入验证码", toast());
        type(reset, R.id.wangjimima_et_yanzhengma, "000000");
        click(reset, R.id.wangjimima_tv_queren);
        assertEquals("请输入新的密码", toast());
        type(reset, R.id.wangjimima_et_newpass, "654321");
        click(reset, R.id.wangjimima_tv_queren);
        assertEquals("两次密码输入不一致", toast());
        type(reset, R.id.wangjimima_et_passto, "654321");
        click(reset, R.id.wangjimima_tv_queren);
        assertEquals("验证码错误", toast());
        assertFalse(reset.isFinishing());
    }

    /** Account re-check, IM connection, the four tabs and the 发布 popup. */
    @Test
    public void homeChecksAccountConnectsImAndShowsTabs() throws Exception {
        login("13800000002");
        HomeActivity[] home = new HomeActivity[1];
        // Home is opened inside printed so that the IM connection log line is captured together
        // with its toast.
        String out = printed(() -> {
            home[0] = open(HomeActivity.class, null);
            assertEquals("您的账号还有30天到期", toast());
        });
        HomeActivity screen = home[0];
        // The same id "2" must begin MY.TOKEN, end the connection log line and be the one user the
        // IM user-info provider knows.
        assertTrue(MY.TOKEN.startsWith("2:"));
        assertTrue(out, out.contains("连接融云成功<<2"));
        // RongIM keeps the provider in a static field, read here by reflection; it answers for
        // user 2 and gives null for user 3.
        Field provider = RongIM.class.getDeclaredField("userInfoProvider");
        provider.setAccessible(true);
        assertNotNull(((RongIM.UserInfoProvider) provider.get(null)).getUserInfo("2"));
        assertNull(((RongIM.UserInfoProvider) provider.get(null)).getUserInfo("3"));
        waitFor(() -> screen.findViewById(R.id.qiugou_lv_liebiao) != null
                && ((ListView) screen.findViewById(R.id.qiugou_lv_liebiao)).getAdapter() != null);
        String needs = rows(screen.findViewById(R.id.qiugou_lv_liebiao));
        // The needs list must show one row with quantity 20吨 and one whose quantity reads 若干.
        assertTrue(needs, needs.contains("螺纹钢") && needs.contains("数量：20吨") && needs.contains("数量：若干"));
        click(screen, R.id.home_iv_gongying);
        waitFor(() -> screen.findViewById(R.id.gongying_lv_liebiao) != null
                && ((ListView) screen.findViewById(R.id.gongying_lv_liebiao)).getAdapter() != null);
        String supplies = rows(screen.findViewById(R.id.gongying_lv_liebiao));
        // The supplies list shows two supplies and must leave out 特价角钢.
        assertTrue(supplies, supplies.contains("Q235钢板") && supplies.contains("进口橡木") && !supplies.contains("特价角钢"));
        click(screen, R.id.home_iv_zhuanjia);
        waitFor(() -> screen.findViewById(R.id.zhuanjia_tv_zixun) != null);
        // A non-expert account sees 咨询专家 on the expert tab.
        assertEquals("咨询专家", text(screen, R.id.zhuanjia_tv_zixun));
        click(screen, R.id.home_iv_wo);
        waitFor(() -> screen.findViewById(R.id.wo_tv_name) != null);
        assertEquals("小李", text(screen, R.id.wo_tv_name));
        int[] items = {R.id.fabu_tv_qiugou, R.id.fabu_tv_gongying, R.id.fabu_tv_guanbi};
        Class<?>[] opened = {FaBuQiuGouActivity.class, FaBuGongYingActivity.class, null};
        // Each pass reopens the 发布 popup. Every item closes it, the first two open their publish
        // screens, and the close item opens nothing.
        for (int i = 0; i < items.length; i++) {
            click(screen, R.id.home_iv_fabu);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(items[i]).performClick();
            assertFalse(popup.isShowing());
            assertEquals(opened[i], next(screen));
        }
    }

    /** Home refuses an account past its end date and closes, though its login works. */
    @Test
    public void homeClosesForExpiredAccount() {
        // This account logs in but is past its end date, so Home shows the expiry toast and
        // finishes.
        login("13800000004");
        ShadowToast.reset();
        HomeActivity home = open(HomeActivity.class, null);
        String message = toast();
        assertTrue(message, message.startsWith("您的账号已于") && message.endsWith("到期，请联系客服续费"));
        assertTrue(home.isFinishing());
        // With the server stopped, Home's account check fails, so Home shows the network message
        // and closes.
        server.stop();
        HomeActivity offline = open(HomeActivity.class, null);
        waitFor(offline::isFinishing);
        assertEquals("登录失败，请检查网络", toast());
    }

    /** Cache size and clearing, change password, about, log out. */
    @Test
    public void settingsCachePasswordAboutAndLogout() throws Exception {
        HomeActivity home = home("13800000002");
        click(home, R.id.home_iv_wo);
        waitFor(() -> home.findViewById(R.id.wo_tv_shezhi) != null);
        click(home, R.id.wo_tv_shezhi);
        // The settings intent is taken before the junk file is written; the screen reads the cache
        // size only when it opens.
        Intent intent = shadowOf(home).getNextStartedActivity();
        File junk = new File(home.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // 1536 × 1024 = 1572864 bytes, which is 1536 KB and formats as "1.5MB"; the rest of
            // the cache must be small enough to keep that rounded figure.
            out.write(new byte[1536 * 1024]);
        }
        SheZhiActivity settings = open(SheZhiActivity.class, intent);
        assertEquals("1.5MB", text(settings, R.id.shezhi_tv_huancun));
        click(settings, R.id.shezhi_tv_qingchuhuancun);
        // Clearing empties the cache directory, so the size reads "0KB" and the file is gone.
        assertEquals("0KB", text(settings, R.id.shezhi_tv_huancun));
        assertFalse(junk.exists());

        click(settings, R.id.shezhi_tv_xiugaimima);
        GaiMiActivity gaimi = open(GaiMiActivity.class, shadowOf(settings).getNextStartedActivity());
        type(gaimi, R.id.xiugaimima_et_yuanmima, "123456");
        type(gaimi, R.id.xiugaimima_et_xinmima, "654321");
        type(gaimi, R.id.xiugaimima_et_querenmima, "654321");
        click(gaimi, R.id.xiugaimima_iv_queren);
        assertEquals("密码修改成功", toast());
        assertTrue(gaimi.isFinishing());
        // A direct appLogin call with the new password must return code 2, showing the change
        // reached the server.
        assertEquals(2, call("appLogin", "user.username", "13800000002", "user.password", "654321").getInt("code"));

        click(settings, R.id.shezhi_tv_guanyu);
        GuanYuActivity about = open(GuanYuActivity.class, shadowOf(settings).getNextStartedActivity());
        assertEquals("版本 1.0", text(about, R.id.guanyu_tv_banben));
        click(about, R.id.guanyu_iv_fanhui);
        assertTrue(about.isFinishing());

        click(settings, R.id.shezhi_tv_tuichu);
        // Logging out removes the saved user name, empties MY.USERNAME, finishes both Home and
        // settings, and starts LoginActivity.
        assertNull(settings.getSharedPreferences("user", Context.MODE_PRIVATE).getString("username", null));
        assertEquals("", MY.USERNAME);
        assertTrue(home.isFinishing() && settings.isFinishing());
        assertEquals(LoginActivity.class, next(settings));
    }

    /** Change-password form: old, length, confirmation, match, then the server's old-password check. */
    @Test
    public void changePasswordFormChecks() {
        login("13800000002");
        GaiMiActivity gaimi = open(GaiMiActivity.class, null);
        // Checks run in this order: old password empty, a new password of 5 characters too short,
        // confirmation empty, confirmation differs, then the server rejects the old password; none
        // of them closes the screen.
        click(gaimi, R.id.xiugaimima_iv_queren);
        assertEquals("原密码不能为空", toast());
        type(gaimi, R.id.xiugaimima_et_yuanmima, "111111");
        type(gaimi, R.id.xiugaimima_et_xinmima, "12345");
        click(gaimi, R.id.xiugaimima_iv_queren);
        assertEquals("密码太短了", toast());
        type(gaimi, R.id.xiugaimima_et_xinmima, "654321");
        click(gaimi, R.id.xiugaimima_iv_queren);
        assertEquals("新密码不能为空", toast());
        type(gaimi, R.id.xiugaimima_et_querenmima, "654320");
        click(gaimi, R.id.xiugaimima_iv_queren);
        assertEquals("两次密码不一致", toast());
        type(gaimi, R.id.xiugaimima_et_querenmima, "654321");
        click(gaimi, R.id.xiugaimima_iv_queren);
        assertEquals("原密码错误", toast());
        assertFalse(gaimi.isFinishing());
    }

    /** A push broadcast with the registered action reaches tool.BroadcastReceiver, which logs it. */
    @Test
    public void pushMessageReachesReceiver() throws Exception {
        Intent push = new Intent("io.rong.push.intent.MESSAGE_ARRIVED").putExtra("message", "您有新的报价");
        boolean registered = false;
        // Checks that one of the receivers registered for this action is a tool.BroadcastReceiver.
        for (android.content.BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push)) {
            registered |= receiver instanceof com.telroria.zm.wszj.tool.BroadcastReceiver;
        }
        assertTrue(registered);
        String out = printed(() -> {
            // Idling the main looper delivers the broadcast, so the receiver's printed line is
            // captured.
            RuntimeEnvironment.getApplication().sendBroadcast(push);
            ShadowLooper.idleMainLooper();
        });
        assertTrue(out, out.contains("推送消息PushNotificationMessage{pushContent=您有新的报价}"));
    }

    /** One image manager, a fetched round bitmap then served from the cache, HttpConnection, prompts. */
    @Test
    public void imageToolsFetchCacheAndPrompt() throws Exception {
        login("13800000002");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ImageManager manager = app.getImageManager();
        assertSame(manager, app.getImageManager());
        List<Bitmap> got = new ArrayList<>();
        String url = MyUrl.IMAGE_URL + MY.HEAD;
        // getBitmap answers at once with null and later with the fetched bitmap; with this flag
        // true, the 96-pixel result has a fully transparent corner and the picture's colour at its
        // centre.
        manager.getBitmap(url, "head", true, (bitmap, id) -> got.add(bitmap));
        assertNull(got.get(0));
        waitFor(() -> got.size() == 2);
        Bitmap round = got.get(1);
        assertEquals(96, round.getWidth());
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(0xFF8E24AA, round.getPixel(48, 48));
        // A second request for the same URL is answered at once with the very same bitmap object
        // and no leading null.
        manager.getBitmap(url, "again", true, (bitmap, id) -> got.add(bitmap));
        assertSame(round, got.get(2));
        // A new URL again gets a null and then a bitmap, callbacks 3 and 4: 160 wide, with a
        // transparent corner and the colour at the centre.
        manager.getBitmap(MyUrl.IMAGE_URL + "p1.png", "ad", true, (bitmap, id) -> got.add(bitmap));
        waitFor(() -> got.size() == 5);
        assertEquals(160, got.get(4).getWidth());
        assertEquals(0, Color.alpha(got.get(4).getPixel(0, 0)));
        assertEquals(0xFFE53935, got.get(4).getPixel(80, 80));

        HttpConnection http = new HttpConnection();
        String[] answers = new String[4];
        // POST and GET to the contact endpoint return its phone and QQ, and a missing image goes
        // to misfired.
        http.doPost(MyUrl.GETPHONE, answer(answers, 0), HttpConnection.TYPE_DEFAULT, new String[]{"a", "1"});
        http.doGet(MyUrl.GETPHONE, answer(answers, 1), HttpConnection.TYPE_DEFAULT);
        http.doGet(MyUrl.IMAGE_URL + "none.png", answer(answers, 2), HttpConnection.TYPE_DEFAULT);
        waitFor(() -> answers[0] != null && answers[1] != null && answers[2] != null);
        assertTrue(answers[0], answers[0].contains("400-800-1234"));
        assertTrue(answers[1], answers[1].contains("800012345"));
        assertTrue(answers[2], answers[2].startsWith("misfired"));
        // The reply is 200 Chinese characters, 600 UTF-8 bytes, and it must come back unchanged
        // from a temporary server.
        String words = "{\"message\":\"" + "求购".repeat(100) + "\"}";
        HttpServer other = answering(words);
        http.doGet(MyUrl.GETPHONE, answer(answers, 3), HttpConnection.TYPE_DEFAULT);
        waitFor(() -> answers[3] != null);
        other.stop(0);
        assertEquals(words, answers[3]);

        // prompts shows its text as a long toast.
        app.prompts("已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    /**
     * Writes the success string, or "misfired " plus the message, into slot i, so waitFor can poll
     * the slot until it is non-null.
     */
    private static Result answer(String[] answers, int i) {
        return new Result(Result.PROCESS_TYPE_STRING) {
            @Override
            public void execute(String result) {
                answers[i] = result;
            }

            @Override
            public void misfired(String message) {
                answers[i] = "misfired " + message;
            }
        };
    }
}
