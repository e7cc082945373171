/*
 * Robolectric tests that drive the app's screens and check both what the screens show and what the
 * API server's records hold afterwards. Each test logs in, opens an activity and waits with
 * waitFor until network answers have filled the views. It then clicks views and checks the intent
 * each click started. Expected texts and ids come from the records ApiServer seeds: users 1 to 4,
 * needs 1 to 4, supplies 1 to 4 and two favourites of user 2. Several tests delete or change those
 * records, so each expectation holds only when a test starts from freshly seeded records.
 */
package com.telroria.zm.wszj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telroria.zm.wszj.activity.*;
import com.telroria.zm.wszj.fragment.WoFragment;
import com.telroria.zm.wszj.fragment.ZhuanJiaFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import apiexample.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Expert tab, user list, conversations, chat, Me tab, profile, verification, my posts, favourites, image viewer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WoTest extends AppTest {

    /**
     * Builds an explicit intent for the class and adds the extras given as name, value pairs. The
     * array must have an even length: an odd one throws ArrayIndexOutOfBoundsException at extras[i
     * + 1].
     */
    private static Intent intent(Class<?> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** Logs in afresh: a saved account would make the login screen skip the login. */
    private void signIn(String phone) {
        // commit() writes synchronously, so the saved account is already gone when login runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().clear().commit();
        login(phone);
    }

    /** Logs in and opens Home, consuming its restDay toast. */
    private HomeActivity home(String phone) {
        signIn(phone);
        HomeActivity home = open(HomeActivity.class, null);
        // The toast is the restDay text from appTimePeriod, for example "您的账号还有30天到期" for user 2,
        // whose end date is 30 days ahead.
        assertTrue(toast().contains("天到期"));
        return home;
    }

    /**
     * Waits until the fragment in HOME_FRAMELAYOUT has the given type, has a view and is resumed.
     * Without the wait, a lookup right after the click could hit the previous tab or a fragment
     * whose view is not created yet.
     */
    private static void tab(HomeActivity home, int id, Class<? extends Fragment> type) {
        home.findViewById(id).performClick();
        waitFor(() -> {
            Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.HOME_FRAMELAYOUT);
            return type.isInstance(f) && f.getView() != null && f.isResumed();
        });
    }

    /**
     * Takes the next started intent off Robolectric's queue and asserts its target class. Each
     * call consumes one intent, so checks must follow the clicks in order. A click that started
     * nothing gives null here and a NullPointerException.
     */
    private static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The private-chat link, which the manifest must route to HUIHUA, exported for a view link. */
    private static Intent chat(Activity from, String targetId, String title) {
        Intent link = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("rong", link.getData().getScheme());
        assertEquals(targetId, link.getData().getQueryParameter("targetId"));
        assertEquals(title, link.getData().getQueryParameter("title"));
        // Resolving through the package manager checks the manifest's intent filter, not an
        // explicit component, so a missing or unexported filter fails here.
        ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(HUIHUA.class.getName(), to.activityInfo.name);
        assertTrue(to.activityInfo.exported);
        return link;
    }

    /**
     * Waits until the list has an adapter holding exactly rows items, then looks the list up again
     * for the caller.
     */
    private static ListView list(Activity activity, int id, int rows) {
        waitFor(() -> {
            ListView list = activity.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows;
        });
        return activity.findViewById(id);
    }

    /**
     * Asks the adapter for a fresh row view with no recycled view. Clicks on it run the listeners
     * the adapter sets, but this view is not the one the list shows.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static JSONObject user(String phone) throws Exception {
        // Reads the stored record by logging in with the seeded password. The empty content skips
        // the verification-code check in login. The user object carries nickname, head, istatus
        // and nstatus.
        return call("appLogin", "user.username", phone, "user.password", "123456", "content", "").getJSONObject("user");
    }

    private static int resId(ImageView view) {
        // Robolectric records which drawable resource a drawable was made from; the badge and
        // picture checks compare against those mipmap ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Picasso has put a loaded picture (not the placeholder) into the view. */
    private static boolean loaded(ImageView view) {
        Drawable d = view.getDrawable();
        // The placeholder and failure mipmaps can also be BitmapDrawables, so they are excluded by
        // resource id.
        return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.mipmap.dengdaijiazai
                && shadowOf(d).getCreatedFromResId() != R.mipmap.jiazaishibai;
    }

    /** Taps the picture control, picks from the album and answers the crop with the bitmap. */
    private static void pick(Activity activity, int id, Bitmap bitmap) {
        activity.findViewById(id).performClick();
        // The album option lives in a popup window, reached through the application's latest
        // popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tianjiatupian_xiangcexuanze).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // The album answers with a file URI, and the screen is expected to start the crop activity
        // for it next.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/Camera/a.png")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A cancelled crop answer comes first. The screen must ignore it and take the bitmap from
        // the "data" extra of the later RESULT_OK answer.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, new Intent());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
    }

    @Test
    public void expertTabChatsWithExpertOrListsUsersForTheExpert() {
        // 13800000002 is user 2, with authority 1. Its button reads 咨询专家 and opens a chat with
        // user 1, whose nickname is 专家.
        HomeActivity home = home("13800000002");
        tab(home, R.id.home_iv_zhuanjia, ZhuanJiaFragment.class);
        assertEquals("咨询专家", text(home, R.id.zhuanjia_tv_zixun));
        home.findViewById(R.id.zhuanjia_tv_zixun).performClick();
        chat(home, "1", "专家");
        home.findViewById(R.id.zhuanjia_tv_huihua).performClick();
        started(home, ZhuanJiaActivity.class);

        // 13800000001 is user 1, with authority 3. The same button reads 用户列表 and opens the user
        // list instead, while the conversation button opens ZhuanJiaActivity for both accounts.
        HomeActivity expert = home("13800000001");
        tab(expert, R.id.home_iv_zhuanjia, ZhuanJiaFragment.class);
        assertEquals("用户列表", text(expert, R.id.zhuanjia_tv_zixun));
        expert.findViewById(R.id.zhuanjia_tv_zixun).performClick();
        started(expert, UserListActivity.class);
        expert.findViewById(R.id.zhuanjia_tv_huihua).performClick();
        started(expert, ZhuanJiaActivity.class);
    }

    @Test
    public void userListShowsUsersAndARowStartsAChat() {
        // appGetFriend answers with every seeded user in seed order, giving 4 rows. Row 0 is user
        // 1 (专家, 王建国) and row 2 is user 3 (芳芳建材, 陈芳).
        UserListActivity users = open(UserListActivity.class, null);
        ListView list = list(users, R.id.userlist, 4);
        assertEquals("专家 姓名： 王建国 ", texts(row(list, 0)));
        assertEquals("芳芳建材 姓名： 陈芳 ", texts(row(list, 2)));
        row(list, 2).performClick();
        // A row tap is expected to chat with that user, using the id as target and the nickname as
        // title.
        chat(users, "3", "芳芳建材");
    }

    @Test
    public void userListBadgesFollowAuthority() {
        UserListActivity users = open(UserListActivity.class, null);
        ListView list = list(users, R.id.userlist, 4);
        ImageView[] badge = new ImageView[4];
        for (int i = 0; i < 4; i++) {
            badge[i] = row(list, i).findViewById(R.id.userlist_vip);
        }
        // Authority in seed order is 3, 1, 2, 1. Authority 3 shows icon_svip, 2 shows icon_vip,
        // and 1 hides the badge.
        assertEquals(R.mipmap.icon_svip, resId(badge[0]));
        assertEquals(View.GONE, badge[1].getVisibility());
        assertEquals(View.VISIBLE, badge[2].getVisibility());
        assertEquals(R.mipmap.icon_vip, resId(badge[2]));
        assertEquals(View.GONE, badge[3].getVisibility());
    }

    @Test
    public void conversationListConnectsWithTheToken() {
        // Reset so that the toast read below is the one this screen shows.
        ShadowToast.reset();
        open(ZhuanJiaActivity.class, null);
        // With no login there is no token. RongIM.connect calls onTokenIncorrect for a null token
        // or one with no user id before a colon.
        assertEquals("Token无效", toast());
        login("13800000002");
        // The login token is "2:" followed by 32 hex digits, so connect passes "2" to onSuccess,
        // and the screen is expected to toast it.
        open(ZhuanJiaActivity.class, null);
        assertEquals("2", toast());
    }

    @Test
    public void privateChatLinksOpenHuihua() {
        // Supply 1 belongs to user 3, so the owner shows as 芳芳建材 and the message button links to
        // target 3.
        GongYingActivity supply = open(GongYingActivity.class, intent(GongYingActivity.class, "supply.id", "1"));
        waitFor(() -> text(supply, R.id.gongying_tv_yonghu).equals("芳芳建材"));
        supply.findViewById(R.id.gongying_tv_faxiaoxi).performClick();
        Intent link = chat(supply, "3", "芳芳建材");
        HUIHUA huihua = open(HUIHUA.class, link);
        assertEquals(link.getData(), huihua.getIntent().getData());
        // The screen's only text is expected to be the link's title, which is what
        // ConversationFragment draws from the intent's data.
        assertEquals("芳芳建材", texts(huihua.findViewById(android.R.id.content)).trim());
        supply.findViewById(R.id.gongying_rl_user).performClick();
        // The owner row opens that user's profile, and its picture tap is expected to link to the
        // same chat.
        UserDataActivity owner = open(UserDataActivity.class, started(supply, UserDataActivity.class));
        owner.findViewById(R.id.userdata_iv_img).performClick();
        assertNotNull(open(HUIHUA.class, chat(owner, "3", "芳芳建材")));
    }

    @Test
    public void meTabShowsMeAndOpensMyScreens() {
        HomeActivity home = home("13800000002");
        tab(home, R.id.home_iv_wo, WoFragment.class);
        // 小李 is user 2's seeded nickname.
        assertEquals("小李", text(home, R.id.wo_tv_name));
        ImageView head = home.findViewById(R.id.wo_iv_img);
        // The head comes from the server's picture store; the wait checks that a real picture
        // replaces the placeholder.
        waitFor(() -> loaded(head));
        // Each pair is a view to click and the activity it must start; started() consumes the
        // intents one at a time.
        Object[][] ways = {{R.id.wo_iv_img, GeRenZiLiaoActivity.class}, {R.id.wo_tv_fabu, WoDeFaBuActivity.class},
                {R.id.wo_tv_shoucang, WoDeShouCangActivity.class}, {R.id.wo_tv_shezhi, SheZhiActivity.class}};
        for (Object[] way : ways) {
            home.findViewById((Integer) way[0]).performClick();
            started(home, (Class<?>) way[1]);
        }
    }

    @Test
    public void profileChangesNicknameAndAvatarAndOpensVerification() throws Exception {
        login("13800000002");
        GeRenZiLiaoActivity profile = open(GeRenZiLiaoActivity.class, null);
        // The company text is filled from the server's answer, so the test waits on it and reads
        // the other texts once it appears.
        waitFor(() -> text(profile, R.id.gerenziliao_tv_gongsi).equals("明达五金店"));
        assertEquals("李明", text(profile, R.id.gerenziliao_tv_zhenshixingming));
        assertEquals("小李", text(profile, R.id.gerenziliao_tv_nicheng));
        assertEquals("13800000002", text(profile, R.id.gerenziliao_tv_zhanghao));
        // These are user 2's seed values: realname 李明, nickname 小李, company 明达五金店, address 杭州市.
        assertEquals("杭州市", text(profile, R.id.gerenziliao_tv_suozaidiqu));

        profile.findViewById(R.id.gerenziliao_rl_nicheng).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        rename.<android.widget.EditText>findViewById(R.id.xiugainicheng_et_name).setText("阿李");
        rename.findViewById(R.id.xiugainicheng_tv_baocun).performClick();
        assertEquals("修改成功", toast());
        // Both the screen and the stored record are expected to hold "阿李先生", not the typed "阿李".
        // updateUser stores the trimmed nickname exactly as sent.
        waitFor(() -> !rename.isShowing() && text(profile, R.id.gerenziliao_tv_nicheng).equals("阿李先生"));
        assertEquals("阿李先生", user("13800000002").getString("nickname"));

        // updateUser stores each uploaded head under a new name p<n>.png, so saving an avatar
        // always changes the head value.
        String oldHead = user("13800000002").getString("head");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        pick(profile, R.id.gerenziliao_rl_touxiang, bitmap);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog must show the same bitmap object the crop returned, not a copy.
        assertSame(bitmap, ((BitmapDrawable) confirm.<ImageView>findViewById(R.id.dialog_iv_img).getDrawable()).getBitmap());
        confirm.findViewById(R.id.dialog_tv_baocun).performClick();
        assertEquals("修改成功", toast());
        assertNotEquals(oldHead, user("13800000002").getString("head"));

        profile.findViewById(R.id.shenfenrenzheng).performClick();
        // The verification kind travels as the string extra mInt: "0" for the identity card and
        // "1" for the name card.
        assertEquals("0", started(profile, RenZhengActivity.class).getStringExtra("mInt"));
        profile.findViewById(R.id.mingpianrenzheng).performClick();
        assertEquals("1", started(profile, RenZhengActivity.class).getStringExtra("mInt"));
    }

    /** Opens the profile of a freshly logged-in user; returns both state texts and whether each row is enabled. */
    private String states(String phone) {
        // Signing in afresh makes the profile read the current record, including any change made
        // to the server's users list since the last login.
        signIn(phone);
        GeRenZiLiaoActivity profile = open(GeRenZiLiaoActivity.class, null);
        waitFor(() -> text(profile, R.id.gerenziliao_tv_zhanghao).equals(phone));
        return text(profile, R.id.gerenziliao_tv_shenfenrenzheng) + profile.findViewById(R.id.shenfenrenzheng).isEnabled()
                + " " + text(profile, R.id.gerenziliao_tv_mingpianrenzheng) + profile.findViewById(R.id.mingpianrenzheng).isEnabled();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void profileShowsEachVerificationState() throws Exception {
        // User 2 has istatus 0 and nstatus 0, and user 3 has 2 and 1. Status 0 reads 未认证 with the
        // row enabled. Status 2 reads 已认证 and status 1 reads 待审核, both with the row disabled.
        assertEquals("未认证true 未认证true", states("13800000002"));
        assertEquals("已认证false 待审核false", states("13800000003"));
        // Reflection sets a status no call can produce. Index 1 is user 2 because seed adds users
        // in id order.
        Field users = ApiServer.class.getDeclaredField("users");
        users.setAccessible(true);
        Map<String, Object> li = ((List<Map<String, Object>>) users.get(server)).get(1);
        li.put("istatus", 4);
        li.put("nstatus", 4);
        // Status 4 is expected to read 审核驳回 and to enable the row again.
        assertEquals("审核驳回true 审核驳回true", states("13800000002"));
    }

    @Test
    public void verificationUploadsTheCroppedCard() throws Exception {
        login("13800000002");
        // Each row holds the mInt value, the expected title, and the status field that updateUser
        // sets to 1 once that card arrives.
        String[][] cards = {{"0", "身份认证", "istatus"}, {"1", "名片认证", "nstatus"}};
        for (String[] card : cards) {
            RenZhengActivity renzheng = open(RenZhengActivity.class, intent(RenZhengActivity.class, "mInt", card[0]));
            assertEquals(card[1], text(renzheng, R.id.renzheng_tv_title));
            pick(renzheng, R.id.renzheng_iv_img, Bitmap.createBitmap(430, 270, Bitmap.Config.ARGB_8888));
            renzheng.findViewById(R.id.renzheng_tv_shangchuan).performClick();
            // updateUser answers with this message whenever an idCard or nameCard part is present.
            // The screen is expected to close on success.
            assertEquals("上传成功，请等待审核", toast());
            assertTrue(renzheng.isFinishing());
            assertEquals(1, user("13800000002").getInt(card[2]));
        }
    }

    @Test
    public void verificationRefusesNoPicture() throws Exception {
        login("13800000002");
        RenZhengActivity renzheng = open(RenZhengActivity.class, intent(RenZhengActivity.class, "mInt", "0"));
        // Reset so that an earlier toast cannot satisfy the first check.
        ShadowToast.reset();
        renzheng.findViewById(R.id.renzheng_tv_shangchuan).performClick();
        assertEquals("请添加图片", toast());
        renzheng.findViewById(R.id.renzheng_iv_img).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tianjiatupian_xiangcexuanze).performClick();
        // A cancelled album answer carrying no data must not start the crop, so no intent follows.
        shadowOf(renzheng).receiveResult(shadowOf(renzheng).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(renzheng).getNextStartedActivity());
        renzheng.findViewById(R.id.renzheng_tv_shangchuan).performClick();
        assertEquals("请添加图片", toast());
        assertFalse(renzheng.isFinishing());
        // The refused uploads leave istatus at user 2's seeded 0.
        assertEquals(0, user("13800000002").getInt("istatus"));
    }

    @Test
    public void myPostsListOpenAndDelete() throws Exception {
        HomeActivity home = home("13800000002");
        tab(home, R.id.home_iv_wo, WoFragment.class);
        home.findViewById(R.id.wo_tv_fabu).performClick();
        WoDeFaBuActivity posts = open(WoDeFaBuActivity.class, started(home, WoDeFaBuActivity.class));
        // User 2 owns need 1 (螺纹钢) and need 4 (防腐木板). needRows lists the highest id first, so row
        // 0 is need 4 with no offers, and row 1 is need 1 with the two seeded offers.
        ListView needs = list(posts, R.id.WODEQIUGOU, 2);
        assertTrue(texts(row(needs, 0)).contains("防腐木板"));
        assertTrue(texts(row(needs, 0)).contains("报价数：0"));
        assertTrue(texts(row(needs, 1)).contains("螺纹钢"));
        assertTrue(texts(row(needs, 1)).contains("报价数：2"));
        row(needs, 1).performClick();
        assertEquals("1", started(posts, WoDeQiuGouXiangQing.class).getStringExtra("id"));
        row(needs, 0).findViewById(R.id.wodeqiugou_item_shanchu).performClick();
        // appDeleteNeed also drops the need's offers and favourites. The row must leave the
        // adapter at once, and only need 1 stays on the server.
        assertEquals("删除成功", toast());
        assertEquals(1, needs.getAdapter().getCount());
        assertTrue(texts(row(needs, 0)).contains("螺纹钢"));
        assertEquals(1, call("appGetNeedListByUser", "user.id", "2").getJSONArray("needList").length());

        posts.findViewById(R.id.wodefabu_rl_gongying).performClick();
        // User 2's only supply is id 3, 五金工具套装.
        ListView supplies = list(posts, R.id.WODEGONGYING, 1);
        assertTrue(texts(row(supplies, 0)).contains("五金工具套装"));
        row(supplies, 0).performClick();
        assertEquals("3", started(posts, WoDeGongYingActivity.class).getStringExtra("supply.id"));
        row(supplies, 0).findViewById(R.id.wodegongying_item_shanchu).performClick();
        assertEquals("删除成功", toast());
        assertEquals(0, supplies.getAdapter().getCount());
        assertEquals(0, call("appGetSupplyListByUser", "user.id", "2").getJSONArray("supplyList").length());
    }

    @Test
    public void favouritesOpenARequestAndCancelOne() throws Exception {
        HomeActivity home = home("13800000002");
        tab(home, R.id.home_iv_wo, WoFragment.class);
        home.findViewById(R.id.wo_tv_shoucang).performClick();
        WoDeShouCangActivity favourites = open(WoDeShouCangActivity.class, started(home, WoDeShouCangActivity.class));
        // User 2's seeded favourites are keep 1 on supply 1 (Q235钢板) and keep 2 on need 2 (松木方),
        // shown in that order.
        ListView list = list(favourites, R.id.WODESHOUCANG_LISTVIEW, 2);
        row(list, 1).performClick();
        QiuGouActivity request = open(QiuGouActivity.class, started(favourites, QiuGouActivity.class));
        waitFor(() -> text(request, R.id.qiugou_tv_shangpin).equals("松木方"));
        ShadowToast.reset();
        // Cancelling row 0 removes keep 1, which leaves keep 2 alone.
        row(list, 0).findViewById(R.id.wodeshoucang_item_quxiaoshoucang).performClick();
        assertEquals("取消收藏成功", toast());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(row(list, 0)).contains("松木方"));
        JSONObject kept = call("appGetKeepList", "keep.uid", "2");
        assertEquals(1, kept.getJSONArray("keepList").length());
        assertEquals(2, kept.getJSONArray("keepList").getJSONObject(0).getInt("id"));

        // nextId gives this favourite id 3, one above the largest remaining id.
        call("appAddKeep", "user.id", "2", "need.id", "1");
        ListView again = list(open(WoDeShouCangActivity.class, null), R.id.WODESHOUCANG_LISTVIEW, 2);
        // Both row views are built before either tap, so the second tap acts on a row made from
        // the two-item list.
        View first = row(again, 0), second = row(again, 1);
        first.findViewById(R.id.wodeshoucang_item_quxiaoshoucang).performClick();
        // Polls the server directly rather than with waitFor. This way the second tap comes after
        // the server has removed the first favourite.
        while (call("appGetKeepList", "keep.uid", "2").getJSONArray("keepList").length() == 2) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        second.findViewById(R.id.wodeshoucang_item_quxiaoshoucang).performClick(); // the first answer is not read yet
        // Both favourites must end up removed, on screen and on the server, whatever order the
        // answers are handled in.
        waitFor(() -> again.getAdapter().getCount() == 0);
        assertEquals(0, call("appGetKeepList", "keep.uid", "2").getJSONArray("keepList").length());
    }

    @Test
    public void favouriteRowsAreLabelledAndOpenTheirOwnScreen() {
        login("13800000002");
        WoDeShouCangActivity favourites = open(WoDeShouCangActivity.class, null);
        ListView list = list(favourites, R.id.WODESHOUCANG_LISTVIEW, 2);
        // Each row's text ends with its kind: 供应 for a supply, 求购 for a need.
        assertTrue(texts(row(list, 0)).contains("Q235钢板 供应"));
        assertTrue(texts(row(list, 1)).contains("松木方 求购"));
        row(list, 0).performClick();
        // A supply row opens GongYingActivity with supply.id. A need row opens QiuGouActivity with
        // id and yizhaodao "1".
        assertEquals("1", started(favourites, GongYingActivity.class).getStringExtra("supply.id"));
        row(list, 1).performClick();
        Intent request = started(favourites, QiuGouActivity.class);
        assertEquals("2", request.getStringExtra("id"));
        assertEquals("1", request.getStringExtra("yizhaodao"));
    }

    @Test
    public void imageViewerShowsThePictureAndCloses() {
        QiuGouActivity request = open(QiuGouActivity.class, intent(QiuGouActivity.class, "id", "1", "yizhaodao", "1"));
        LinearLayout pictures = request.findViewById(R.id.qiugou_ll_imgll);
        // The test expects four children in the picture strip before it taps the first one.
        waitFor(() -> pictures.getChildCount() == 4);
        pictures.getChildAt(0).performClick();
        Intent show = started(request, ImageViewActivit.class);
        ImageViewActivit viewer = open(ImageViewActivit.class, show);
        ImageView photo = viewer.findViewById(R.id.myimageview);
        waitFor(() -> loaded(photo));
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Need 1's first seeded picture is a solid 300x300 PNG of colour 0x90A4AE. PNG colour type
        // 2 has no alpha, so the centre pixel (150, 150) reads as opaque 0xFF90A4AE.
        assertEquals(0xFF90A4AE, shown.getPixel(150, 150));
        // PhotoView turns a click into onPhotoTap, which is expected to finish the viewer.
        photo.performClick();
        assertTrue(viewer.isFinishing());
        ImageViewActivit again = open(ImageViewActivit.class, show);
        // The back key must also close a second viewer opened with the same intent.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }
}
