/*
 * Drives the supply screens end to end under Robolectric against the seeded server that AppTest
 * starts for each test. A test logs in through the UI or opens an activity straight from a built
 * Intent, taps views, and idles the main looper with waitFor until the server's answers fill lists
 * and texts. Private helpers build intents, pop the next started activity, fetch the latest popup,
 * click by text and read list rows through their adapters. Results are checked on screen and,
 * where data is stored, by posting forms directly to the server with call.
 */
package com.telroria.zm.wszj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telroria.zm.wszj.activity.*;
import com.telroria.zm.wszj.adapter.ChanPinAdapter;
import com.telroria.zm.wszj.bean.ChanPinBean;
import com.telroria.zm.wszj.fragment.GongYingFragment;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import apiexample.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Supplies: the supply tab, a supply's page, its owner and their posts, publishing, and my supply. */
public class GongYingTest extends AppTest {

    /**
     * Extras come as name/value pairs, so intent(X, "supply.id", "1") puts one string extra. An
     * odd count makes extras[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static Intent intent(Class<? extends Activity> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** The next screen the activity started, checked to be of the given type. */
    private static Intent next(Activity activity, Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so two calls in a row
        // return two different starts. It returns null when nothing was started, which
        // assertNotNull turns into a failure.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        // Matching on the component's class name makes a wrong target fail here, before any test
        // tries to open it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The application shadow keeps the most recent popup even after it is dismissed, which is what
     * lets tests assert that a choice closed it.
     */
    private static PopupWindow window() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View popup() {
        // A tap that opened no popup fails here rather than later as a null content view.
        assertTrue(window().isShowing());
        return window().getContentView();
    }

    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case,
        // in tree order. The first match is clicked, and an empty result throws
        // IndexOutOfBoundsException.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The names of a list's rows, as its adapter shows them. */
    private static String names(View list, int nameId) {
        // Returning an empty string instead of failing lets waitFor keep polling until the
        // server's answer has set the adapter.
        if (!(list instanceof ListView) || ((ListView) list).getAdapter() == null) {
            return "";
        }
        ListView lv = (ListView) list;
        StringBuilder b = new StringBuilder();
        // Each row is inflated fresh with a null convertView, so the text is what the adapter
        // binds now. Two rows give " Q235钢板 进口橡木", and trim drops the leading space.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            b.append(' ').append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(nameId)).getText());
        }
        return b.toString().trim();
    }

    /**
     * The texts of the ids are joined with single spaces in the order given. An empty view still
     * adds its space, so two blank fields show up as extra spaces inside the result.
     */
    private static String joined(Activity activity, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(' ').append(text(activity, id));
        }
        return b.toString().trim();
    }

    /** Checks a private-chat link that the manifest routes to HUIHUA. */
    private static void chat(Activity activity, String targetId, String title) {
        // The chat link is consumed from the started-activity queue. Its "rong" URI must carry the
        // peer in targetId and the shown name in title.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("rong", intent.getData().getScheme());
        assertEquals(targetId, intent.getData().getQueryParameter("targetId"));
        assertEquals(title, intent.getData().getQueryParameter("title"));
        // resolveActivity runs the manifest's intent filters, so this fails if the scheme no
        // longer maps to HUIHUA.
        assertEquals(HUIHUA.class.getName(),
                activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    /** Picks a picture through the add-picture popup, answering the picker and the cropper. */
    private static void pickPicture(Activity activity, int addId) {
        click(activity, addId);
        // The album choice in the add-picture popup must fire ACTION_GET_CONTENT, which is
        // answered with an image content Uri.
        popup().findViewById(R.id.tianjiatupian_xiangcexuanze).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The content result must make the activity start the camera crop action, which gets two
        // answers.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's "data" extra is a 300x300 bitmap filled with one colour.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        // The crop is answered twice: first a cancel with an empty intent, then RESULT_OK with the
        // bitmap. The activity has to take the second result after ignoring the first.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, new Intent());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
    }

    /** The stand-in serves the named picture. */
    private static void assertPictureKept(String name) throws Exception {
        // An empty name would request IMAGE_URL itself, so it is rejected before any request is
        // made.
        assertFalse(name.isEmpty());
        HttpURLConnection connection = (HttpURLConnection) new URL(MyUrl.IMAGE_URL + name).openConnection();
        assertEquals(200, connection.getResponseCode());
        // read() returns -1 on an empty body, so at least one byte of the picture must come back.
        assertTrue(connection.getInputStream().read() >= 0);
    }

    private HomeActivity home(String username) {
        // login leaves LoginActivity's started Home intent unused, and Home is opened directly
        // with no intent.
        login(username);
        HomeActivity home = open(HomeActivity.class, null);
        // Home's first toast, which ends in "天到期", is awaited and cleared here, so a test's next
        // toast() waits for a new message.
        assertTrue(toast().endsWith("天到期"));
        return home;
    }

    private static <T extends Activity> T publishForm(HomeActivity home, int item, Class<T> type) {
        // Home's publish button opens a popup. Tapping the item must start the given form type,
        // which is then opened with that same intent.
        click(home, R.id.home_iv_fabu);
        popup().findViewById(item).performClick();
        T form = open(type, next(home, type));
        // The shared MY.mDialog must be hidden before the form is handed back, so the test's taps
        // happen after the form's startup work.
        waitFor(() -> !MY.mDialog.isShowing());
        return form;
    }

    /** The supply tab's category bar, all-categories popup, product/special switch, search and rows. */
    @Test
    public void supplyListTab() {
        // The account 13800000002 is used on Home. Tapping the supply icon swaps GongYingFragment
        // into HOME_FRAMELAYOUT, so the views are looked up only after the swap.
        HomeActivity home = home("13800000002");
        click(home, R.id.home_iv_gongying);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.HOME_FRAMELAYOUT) instanceof GongYingFragment);
        View tab = home.getSupportFragmentManager().findFragmentById(R.id.HOME_FRAMELAYOUT).getView();
        View list = tab.findViewById(R.id.gongying_lv_liebiao);
        View bar = tab.findViewById(R.id.line1);
        // Both the rows and the category bar must be filled. The bar's first entry "全部" stands for
        // all categories, so both supplies are listed.
        waitFor(() -> names(list, R.id.chanpin_item_name).equals("Q235钢板 进口橡木")
                && texts(bar).trim().equals("全部 钢材 木材 五金 建材"));

        // Picking 木材 on the bar narrows the list to the one wood supply.
        clickText(bar, "木材");
        waitFor(() -> names(list, R.id.chanpin_item_name).equals("进口橡木"));

        // The expand icon's popup lists "全部分类" plus the same four categories. Choosing one must
        // close the popup and filter the list.
        click(home, R.id.gongying_iv_kuozhan);
        View all = popup();
        assertEquals("全部分类 钢材 木材 五金 建材", texts(all).trim());
        clickText(all, "钢材");
        assertFalse(window().isShowing());
        waitFor(() -> names(list, R.id.chanpin_item_name).equals("Q235钢板"));

        // The product/special switch relabels itself 特供 and lists a different set of rows.
        click(home, R.id.gongying_tv_xuanze);
        popup().findViewById(R.id.pop_tegong).performClick();
        assertEquals("特供", text(home, R.id.gongying_tv_xuanze));
        waitFor(() -> names(list, R.id.chanpin_item_name).equals("特价角钢 五金工具套装"));

        // The first tap only reveals the search row. Searching with an empty box is answered by a
        // toast.
        click(home, R.id.gongying_iv_sousuo);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.gongying_rl_sousuo).getVisibility());
        click(home, R.id.gongying_iv_sousuo2);
        assertEquals("请输入要搜索的信息", toast());
        type(home, R.id.gongying_et_sousuo, "橡木");
        click(home, R.id.gongying_iv_sousuo2);
        waitFor(() -> names(list, R.id.chanpin_item_name).equals("进口橡木"));

        // Tapping the first row of the 橡木 results opens the supply page with that row's id, "2",
        // as the extra.
        ListView rows = (ListView) list;
        rows.getAdapter().getView(0, null, rows).performClick();
        assertEquals("2", next(home, GongYingActivity.class).getStringExtra("supply.id"));
    }

    /** A supply's details, owner, pictures and extra list; favourite, report, owner's page, message. */
    @Test
    @SuppressWarnings("unchecked")
    public void supplyPage() throws Exception {
        // The account 13800000001 is logged in, and its favourites are later read back with
        // keep.uid 1.
        login("13800000001");
        GongYingActivity page = open(GongYingActivity.class, intent(GongYingActivity.class, "supply.id", "1"));
        ListView more = page.findViewById(R.id.gongying_lv_gengduo);
        // The extra list's adapter is set once the page's answer has been handled, so the other
        // fields are read only after this.
        waitFor(() -> more.getAdapter() != null);
        assertEquals("Q235钢板 10mm 100吨 苏州工业园 鞍钢 现货充足，可切割 43 芳芳建材", joined(page,
                R.id.gongying_tv_shangpin, R.id.gongying_tv_guige, R.id.gongying_tv_shuliang, R.id.gongying_tv_didian,
                R.id.gongying_tv_chandi, R.id.gongying_tv_miaoshu, R.id.gongying_tv_cishu, R.id.gongying_tv_yonghu));
        // Supply 1 is seeded with pictures, and the gallery layout gets four child views from
        // them.
        assertEquals(4, ((LinearLayout) page.findViewById(R.id.gongyingxiangqing_ll_img)).getChildCount());
        // The section holding the extra list is visible when the supply has extra picture-and-text
        // entries.
        assertEquals(View.VISIBLE, page.findViewById(R.id.sdfsdfsdf).getVisibility());
        assertEquals("切割加工现场", names(more, R.id.gengduo_et_word));

        // The toast alone does not prove anything was stored, so appGetKeepList for user 1 must
        // now return exactly supply 1.
        click(page, R.id.gongying_tv_shoucang);
        assertEquals("收藏成功", toast());
        JSONArray kept = call("appGetKeepList", "keep.uid", "1").getJSONArray("supplyList");
        assertEquals(1, kept.length());
        assertEquals(1, kept.getJSONObject(0).getInt("id"));

        // The report screen gets the supply's id as "needId", so reports on supplies go through
        // the same needId path.
        click(page, R.id.gongying_tv_jubao);
        Intent toReport = next(page, JuBaoActivity.class);
        assertEquals("1", toReport.getStringExtra("needId"));
        // A second report goes to a supply created just now through appAddSupply, so the id was
        // never seeded.
        String fresh = call("appAddSupply", "supply.name", "扁钢", "user.id", "3").getString("id");
        for (Intent intent : new Intent[]{toReport, intent(JuBaoActivity.class, "needId", fresh)}) {
            JuBaoActivity report = open(JuBaoActivity.class, intent);
            type(report, R.id.jubao_et_content, "虚假信息");
            click(report, R.id.jubao_tv_tijiao);
            assertEquals("举报成功，我们会尽快处理", toast());
        }
        // The server's private reports list is read by reflection. Each report's "nid" must be the
        // id that was sent, in order, for example [1, 17] if the new supply got id 17.
        Field reports = ApiServer.class.getDeclaredField("reports");
        reports.setAccessible(true);
        assertEquals("[1, " + fresh + "]", ((List<Map<String, Object>>) reports.get(server)).stream()
                .map(r -> r.get("nid")).collect(Collectors.toList()).toString());

        // The owner's row passes their id, name, company, address and picture URL as string extras
        // to UserDataActivity.
        click(page, R.id.gongying_rl_user);
        Intent owner = next(page, UserDataActivity.class);
        assertEquals("3 芳芳建材 芳华建材有限公司 苏州市", owner.getStringExtra("userid") + " " + owner.getStringExtra("username")
                + " " + owner.getStringExtra("company") + " " + owner.getStringExtra("address"));
        // Only the shape of the avatar URL is fixed: a numbered png under api.example/pic/.
        assertTrue(owner.getStringExtra("userimg").matches("http://api\\.example/pic/p\\d+\\.png"));

        // The message button opens a private chat with the owner, user 3, titled with their name.
        click(page, R.id.gongying_tv_faxiaoxi);
        chat(page, "3", "芳芳建材");

        // The real answer for supply 1 is fetched, its picList is emptied, and a server is started
        // that returns this body for every call. answering repoints the plain-HTTP proxy at that
        // server.
        HttpServer bare = answering(call("appGetSupply", "supply.id", "1").put("picList", new JSONArray()).toString());
        GongYingActivity noPictures = open(GongYingActivity.class, intent(GongYingActivity.class, "supply.id", "1"));
        ListView extras = noPictures.findViewById(R.id.gongying_lv_gengduo);
        waitFor(() -> extras.getAdapter() != null);
        // The server is stopped only after the extra list is filled, so the whole page came from
        // the altered body. With no pictures, the gallery gets no children.
        bare.stop(0);
        assertEquals(0, ((LinearLayout) noPictures.findViewById(R.id.gongyingxiangqing_ll_img)).getChildCount());
    }

    /** The owner's page from a supply: details, the avatar's chat, and 他的发布. */
    @Test
    public void otherUserPage() {
        // No login is needed here. Supply 2's owner is the user shown as 专家.
        GongYingActivity supply = open(GongYingActivity.class, intent(GongYingActivity.class, "supply.id", "2"));
        waitFor(() -> text(supply, R.id.gongying_tv_yonghu).equals("专家"));
        click(supply, R.id.gongying_rl_user);
        UserDataActivity user = open(UserDataActivity.class, next(supply, UserDataActivity.class));
        assertEquals("专家 华东钢材研究所 上海市",
                joined(user, R.id.userdata_tv_nickname, R.id.userdata_tv_gongsi, R.id.userdata_tv_suozaidi));

        // Tapping the avatar opens a chat with the owner, user id 1.
        click(user, R.id.userdata_iv_img);
        chat(user, "1", "专家");

        // 他的发布 passes the owner's id, "1", to the screen that lists their posts.
        click(user, R.id.userdata_tv_tadefabu);
        assertEquals("1", next(user, TaDeFaBuActivity.class).getStringExtra("userid"));
    }

    /** Their supplies first, then the 求购 tab with their purchase requests; rows open the public pages, without 删除. */
    @Test
    public void theirPosts() {
        // The posts of user 3 are viewed while logged in as 13800000002, so they are someone
        // else's.
        login("13800000002");
        TaDeFaBuActivity posts = open(TaDeFaBuActivity.class, intent(TaDeFaBuActivity.class, "userid", "3"));
        // The supplies tab is shown first. Its underline is visible and the 求购 underline is gone.
        waitFor(() -> names(posts.findViewById(R.id.WODEGONGYING), R.id.wodegongying_item_name).equals("特价角钢 Q235钢板"));
        assertEquals(View.VISIBLE, posts.findViewById(R.id.tadefabu_tv_gongying).getVisibility());
        assertEquals(View.GONE, posts.findViewById(R.id.tadefabu_tv_qiugou).getVisibility());
        ListView supplies = posts.findViewById(R.id.WODEGONGYING);
        View supply = supplies.getAdapter().getView(0, null, supplies);
        // The delete control is hidden on rows that belong to another user.
        assertEquals(View.GONE, supply.findViewById(R.id.wodegongying_item_shanchu).getVisibility());
        supply.performClick();
        // The first row, 特价角钢, opens the public supply page with id "4".
        assertEquals("4", next(posts, GongYingActivity.class).getStringExtra("supply.id"));

        // Switching to the 求购 tab loads the purchase requests into a separate list, WODEQIUGOU.
        click(posts, R.id.tadefabu_rl_qiugou);
        waitFor(() -> names(posts.findViewById(R.id.WODEQIUGOU), R.id.wodeqiugou_item_name).equals("松木方"));
        ListView needs = posts.findViewById(R.id.WODEQIUGOU);
        View need = needs.getAdapter().getView(0, null, needs);
        assertEquals(View.GONE, need.findViewById(R.id.wodeqiugou_item_shanchu).getVisibility());
        need.performClick();
        Intent page = next(posts, QiuGouActivity.class);
        // The request page gets the row's id and its "yizhaodao" value as string extras, here "2"
        // and "2".
        assertEquals("2 2", page.getStringExtra("id") + " " + page.getStringExtra("yizhaodao"));
        // Only after the switch does the underline move to the 求购 tab.
        assertEquals(View.VISIBLE, posts.findViewById(R.id.tadefabu_tv_qiugou).getVisibility());
        assertEquals(View.GONE, posts.findViewById(R.id.tadefabu_tv_gongying).getVisibility());
    }

    /** Publish a purchase request from Home's 发布 popup, with a unit, a picture and the agreement. */
    @Test
    public void publishRequest() throws Exception {
        HomeActivity home = home("13800000002");
        FaBuQiuGouActivity form = publishForm(home, R.id.fabu_tv_qiugou, FaBuQiuGouActivity.class);

        // The unit popup offers five units. Picking 吨 closes it and writes the unit onto the
        // button.
        click(form, R.id.fabuqiugou_tv_xuanzedanwei);
        View units = popup();
        assertEquals("吨 公斤 件 箱 米", texts(units).trim());
        clickText(units, "吨");
        assertFalse(window().isShowing());
        assertEquals("吨", text(form, R.id.fabuqiugou_tv_xuanzedanwei));

        pickPicture(form, R.id.fabuqiugou_iv_tianjiatupian);
        // After one picture is picked, the picture layout has two children.
        assertEquals(2, ((LinearLayout) form.findViewById(R.id.fabuqiugou_ll_img)).getChildCount());

        // The agreement toggles on each tap. Three taps leave it agreed (已同意) for the publish
        // below.
        click(form, R.id.fabuqiugou_tv_tongyitiaokuan);
        assertEquals("已同意", text(form, R.id.fabuqiugou_tv_tongyitiaokuan));
        click(form, R.id.fabuqiugou_tv_tongyitiaokuan);
        assertEquals("未同意", text(form, R.id.fabuqiugou_tv_tongyitiaokuan));
        click(form, R.id.fabuqiugou_tv_tongyitiaokuan);

        // The user-agreement link shows a dialog whose text starts with the title and item 1.
        click(form, R.id.fabuqiugou_tv_yonghuxieyi);
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(agreement.isShowing());
        assertTrue(texts(agreement.getWindow().getDecorView()).startsWith("用户协议 1. "));
        agreement.dismiss();

        type(form, R.id.fabuqiugou_et_shangpin, "角钢");
        type(form, R.id.fabuqiugou_et_shuliang, "8");
        // A successful publish toasts and finishes the form.
        click(form, R.id.fabuqiugou_tv_querenfabu);
        assertEquals("发布成功", toast());
        assertTrue(form.isFinishing());

        // The newly published request is the first entry of appGetNList. Its uid 2 is the
        // logged-in account, and unid 1 matches 吨, the first unit in the popup.
        JSONObject need = call("appGetNList").getJSONArray("nList").getJSONObject(0);
        assertEquals("角钢 2 8 1", need.getString("name") + " " + need.getInt("uid") + " " + need.getString("number")
                + " " + need.getInt("unid"));
        assertPictureKept(need.getString("picture"));
    }

    /** Publish a supply from Home's 发布 popup, with a unit and a category from appGetUTList. */
    @Test
    public void publishSupply() throws Exception {
        HomeActivity home = home("13800000002");
        FaBuGongYingActivity form = publishForm(home, R.id.fabu_tv_gongying, FaBuGongYingActivity.class);

        // Both popups are used. 箱 is the fourth unit and 五金 the third category, which is why the
        // stored ids below are 4 and 3.
        click(form, R.id.fabugongying_tv_xuanzedanwei);
        View units = popup();
        assertEquals("吨 公斤 件 箱 米", texts(units).trim());
        clickText(units, "箱");
        click(form, R.id.fabugongying_tv_xuanzefenlei);
        View types = popup();
        assertEquals("钢材 木材 五金 建材", texts(types).trim());
        clickText(types, "五金");
        assertFalse(window().isShowing());
        assertEquals("箱 五金", joined(form, R.id.fabugongying_tv_xuanzedanwei, R.id.fabugongying_tv_xuanzefenlei));

        pickPicture(form, R.id.fabugongying_iv_tianjiatupian);
        assertEquals(2, ((LinearLayout) form.findViewById(R.id.fabugongying_ll_img)).getChildCount());

        // The agreement dialog can be opened and dismissed without changing the agreed state. One
        // tap then marks it agreed.
        click(form, R.id.fabugongying_tv_yonghuxieyi);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(form, R.id.fabugongying_tv_tongyitiaokuan);
        assertEquals("已同意", text(form, R.id.fabugongying_tv_tongyitiaokuan));

        type(form, R.id.fabugongying_et_shangpin, "活动扳手");
        type(form, R.id.fabugongying_et_shuliang, "20");
        click(form, R.id.fabugongying_tv_querenfabu);
        assertEquals("发布成功", toast());
        assertTrue(form.isFinishing());

        // The newest supply of user 2 comes first in appGetSupplyListByUser. Its full record is
        // fetched by id to read number, unid and tid.
        JSONArray mine = call("appGetSupplyListByUser", "user.id", "2").getJSONArray("supplyList");
        JSONObject row = mine.getJSONObject(0);
        assertEquals("活动扳手", row.getString("name"));
        assertPictureKept(row.getString("picture"));
        JSONObject supply = call("appGetSupply", "supply.id", row.getString("id")).getJSONObject("supply");
        assertEquals("20 4 3", supply.getString("number") + " " + supply.getInt("unid") + " " + supply.getInt("tid"));
    }

    /** My supply: details, favourite, report, owner's page, and a picture with text added to it. */
    @Test
    public void mySupply() throws Exception {
        // The account 13800000003 owns supply 1, so its owner-side screen is opened.
        login("13800000003");
        WoDeGongYingActivity mine = open(WoDeGongYingActivity.class, intent(WoDeGongYingActivity.class, "supply.id", "1"));
        // The four gallery children show that the details have arrived, so the text fields are
        // filled by now.
        waitFor(() -> ((LinearLayout) mine.findViewById(R.id.wodegongyingxiangqing_ll_img)).getChildCount() == 4);
        assertEquals("Q235钢板 10mm 100吨 苏州工业园 鞍钢 芳芳建材", joined(mine, R.id.wodegongying_tv_shangpin,
                R.id.wodegongying_tv_guige, R.id.wodegongying_tv_shuliang, R.id.wodegongying_tv_didian,
                R.id.wodegongying_tv_chandi, R.id.wodegongying_tv_yonghu));

        // The favourite is stored under keep.uid 3, the logged-in owner.
        click(mine, R.id.wodegongying_tv_shoucang);
        assertEquals("收藏成功", toast());
        assertEquals(1, call("appGetKeepList", "keep.uid", "3").getJSONArray("supplyList").getJSONObject(0).getInt("id"));

        click(mine, R.id.wodegongying_tv_jubao);
        assertEquals("1", next(mine, JuBaoActivity.class).getStringExtra("needId"));

        // Unlike the public page, the owner-side screen passes no company extra, so only id, name
        // and address are checked.
        click(mine, R.id.wodegongying_rl_user);
        Intent owner = next(mine, UserDataActivity.class);
        assertEquals("3 芳芳建材 苏州市", owner.getStringExtra("userid") + " " + owner.getStringExtra("username")
                + " " + owner.getStringExtra("address"));

        // A picture and a caption are attached, and submitting ends in a confirmation dialog. The
        // negative button closes the screen.
        pickPicture(mine, R.id.wodegongying_iv_shangchuan);
        type(mine, R.id.wodegongying_et_miaoshu, "焊接样品");
        click(mine, R.id.wodegongying_tv_tijiao);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "恭喜！提交更多图文成功,前往供应页查看"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(mine::isFinishing);

        // Supply 1 already had one extra entry, so the new caption and picture are the second item
        // of otherpicList.
        JSONArray other = call("appGetSupply", "supply.id", "1").getJSONArray("otherpicList");
        assertEquals(2, other.length());
        assertEquals("焊接样品", other.getJSONObject(1).getString("word"));
        assertPictureKept(other.getJSONObject(1).getString("pic"));
    }

    /** FaBuQiuGouActivity's checks: name, quantity (becomes 若干), unit, agreement; 若干 is sent as no number, not an earlier press's. */
    @Test
    public void requestFormChecksInOrder() throws Exception {
        login("13800000002");
        // The form is opened with no intent.
        FaBuQiuGouActivity form = open(FaBuQiuGouActivity.class, null);
        waitFor(() -> !MY.mDialog.isShowing());
        // An empty form reports the missing name first.
        click(form, R.id.fabuqiugou_tv_querenfabu);
        assertEquals("请输入求购的商品名", toast());
        type(form, R.id.fabuqiugou_et_shangpin, "松木板");
        // With a name and a quantity of 80 but no unit, the unit is the check that fails.
        type(form, R.id.fabuqiugou_et_shuliang, "80");
        click(form, R.id.fabuqiugou_tv_querenfabu);
        assertEquals("请选择单位", toast());
        // Clearing the quantity makes the next publish fill it with 若干 and put defaults into the
        // other optional fields.
        type(form, R.id.fabuqiugou_et_shuliang, "");
        click(form, R.id.fabuqiugou_tv_querenfabu);
        assertEquals("未选数量自动为若干", toast());
        assertEquals("若干 不限 不限 不限 无", joined(form, R.id.fabuqiugou_et_shuliang, R.id.fabuqiugou_et_guige,
                R.id.fabuqiugou_et_didian, R.id.fabuqiugou_et_yaoqiu, R.id.fabuqiugou_et_miaoshu));
        click(form, R.id.fabuqiugou_tv_xuanzedanwei);
        clickText(popup(), "米");
        // After 米 is picked, only the agreement is still missing.
        click(form, R.id.fabuqiugou_tv_querenfabu);
        assertEquals("你还未同意用户协议", toast());
        click(form, R.id.fabuqiugou_tv_tongyitiaokuan);
        click(form, R.id.fabuqiugou_tv_querenfabu);
        assertEquals("发布成功", toast());

        // The first entry of appGetNList is the request just published. unid 5 matches 米, the
        // fifth unit. number is null, not the 80 typed earlier.
        String id = call("appGetNList").getJSONArray("nList").getJSONObject(0).getString("id");
        JSONObject need = call("appGetNeed", "need.id", id).getJSONObject("need");
        assertEquals("松木板 不限 无 5", need.getString("name") + " " + need.getString("takeAddress") + " "
                + need.getString("describes") + " " + need.getInt("unid"));
        assertTrue(need.isNull("number"));

        // With the server stopped, the form still opens and its dialog still closes, but no units
        // ever arrive.
        server.stop();
        FaBuQiuGouActivity offline = open(FaBuQiuGouActivity.class, null);
        waitFor(() -> !MY.mDialog.isShowing());
        click(offline, R.id.fabuqiugou_tv_xuanzedanwei); // no units came: the tap does nothing
    }

    /** FaBuGongYingActivity's checks in order: name, quantity (becomes 若干), unit, category, agreement. */
    @Test
    public void supplyFormChecksInOrder() throws Exception {
        login("13800000002");
        FaBuGongYingActivity form = open(FaBuGongYingActivity.class, null);
        waitFor(() -> !MY.mDialog.isShowing());
        // Here the empty quantity is defaulted right after the name check, before the unit is
        // checked, so each press of publish meets the next check.
        click(form, R.id.fabugongying_tv_querenfabu);
        assertEquals("请输入供应的商品名", toast());
        type(form, R.id.fabugongying_et_shangpin, "水泥");
        click(form, R.id.fabugongying_tv_querenfabu);
        assertEquals("未选数量自动为若干", toast());
        assertEquals("若干 不限 不限 不限 无", joined(form, R.id.fabugongying_et_shuliang, R.id.fabugongying_et_guige,
                R.id.fabugongying_et_didian, R.id.fabugongying_et_chandi, R.id.fabugongying_et_miaoshu));
        click(form, R.id.fabugongying_tv_querenfabu);
        assertEquals("请选择单位", toast());
        click(form, R.id.fabugongying_tv_xuanzedanwei);
        clickText(popup(), "箱");
        click(form, R.id.fabugongying_tv_querenfabu);
        assertEquals("请选择分类", toast());
        click(form, R.id.fabugongying_tv_xuanzefenlei);
        clickText(popup(), "建材");
        click(form, R.id.fabugongying_tv_querenfabu);
        assertEquals("你还未同意用户协议", toast());
        click(form, R.id.fabugongying_tv_tongyitiaokuan);
        click(form, R.id.fabugongying_tv_querenfabu);
        assertEquals("发布成功", toast());

        // The newest supply of user 2 is the one just published. tid 4 matches 建材, the fourth
        // category, and number is null because it was 若干.
        JSONArray mine = call("appGetSupplyListByUser", "user.id", "2").getJSONArray("supplyList");
        JSONObject supply = call("appGetSupply", "supply.id", mine.getJSONObject(0).getString("id"))
                .getJSONObject("supply");
        assertEquals("水泥 4", supply.getString("name") + " " + supply.getInt("tid"));
        assertTrue(supply.isNull("number"));
    }

    /** WoDeGongYingActivity's extra picture-and-text: the text is asked for first, then the picture. */
    @Test
    public void supplyExtraNeedsTextThenPicture() {
        login("13800000003");
        WoDeGongYingActivity mine = open(WoDeGongYingActivity.class, intent(WoDeGongYingActivity.class, "supply.id", "1"));
        // The owner's name appearing shows that the details have loaded before submit is tapped.
        waitFor(() -> text(mine, R.id.wodegongying_tv_yonghu).equals("芳芳建材"));
        // Submitting with no caption is refused first. With a caption but no picture, the picture
        // is asked for.
        click(mine, R.id.wodegongying_tv_tijiao);
        assertEquals("还未填写文字说明", toast());
        type(mine, R.id.wodegongying_et_miaoshu, "焊接样品");
        click(mine, R.id.wodegongying_tv_tijiao);
        assertEquals("请添加一张图片", toast());
    }

    /** The pinned badge shows for status 2 only; the member badge is VIP for authority 2, SVIP for 3, none for 1. */
    @Test
    public void pinnedAndMemberBadges() {
        // The adapter is built on a plain Activity, so list rows are checked without any screen's
        // own wiring.
        ChanPinAdapter adapter = new ChanPinAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        ArrayList<ChanPinBean> beans = new ArrayList<>();
        // Three beans get zhiding values "1", "2" and "3". Only "2" must show the pinned badge.
        for (String status : new String[]{"1", "2", "3"}) {
            ChanPinBean bean = new ChanPinBean();
            bean.setId(status);
            bean.setName("供应" + status);
            bean.setDizhi("苏州");
            bean.setImageUrl(MyUrl.IMAGE_URL + "p1.png");
            bean.setZhiding(status);
            beans.add(bean);
        }
        // The three beans are handed to the adapter through updata.
        adapter.updata(beans);
        int[] shown = {View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) {
            assertEquals(shown[i], adapter.getView(i, null, null).findViewById(R.id.chanpin_item_zhiding).getVisibility());
        }

        // Supplies 1, 2 and 3 expect VIP, SVIP and no badge. A 0 in this table means the badge
        // must be gone.
        int[] badges = {R.mipmap.icon_vip, R.mipmap.icon_svip, 0};
        for (int s = 1; s <= 3; s++) {
            GongYingActivity page = open(GongYingActivity.class, intent(GongYingActivity.class, "supply.id", "" + s));
            // A non-empty username shows that the supply's answer has been applied to the page.
            waitFor(() -> !text(page, R.id.gongying_tv_yonghu).isEmpty());
            ImageView badge = page.findViewById(R.id.gongying_iv_huiyuan);
            if (badges[s - 1] == 0) {
                assertEquals(View.GONE, badge.getVisibility());
            } else {
                assertEquals(View.VISIBLE, badge.getVisibility());
                // getCreatedFromResId shows which mipmap the badge's drawable was loaded from.
                assertEquals(badges[s - 1], shadowOf(badge.getDrawable()).getCreatedFromResId());
            }
        }
    }
}
