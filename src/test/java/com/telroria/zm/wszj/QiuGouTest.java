/*
 * Robolectric tests that drive the purchase-request screens through their views and check both
 * what the screens show and what the ApiServer holds afterwards, read back with call. Each test
 * logs in with a fixed phone number, opens an activity (from the intent helper or from an Intent
 * an earlier click started), and most wait with waitFor for the asynchronous load before
 * asserting. Clicks that leave a screen are checked by reading the next started Intent from the
 * activity's shadow, not by running the target. The target runs only where a test opens that same
 * Intent itself. The row and popup helpers reach views held by adapters and popup windows.
 */
package com.telroria.zm.wszj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.telroria.zm.wszj.activity.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import apiexample.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Purchase requests: the list tab, a request, report, quote form, my request and its quotes. */
public class QiuGouTest extends AppTest {

    /**
     * Builds an explicit Intent for type and reads extras as alternating key and value, so ("id",
     * "1", "yizhaodao", "1") puts two string extras. An odd number of extras makes extras[i + 1]
     * run past the end and throw ArrayIndexOutOfBoundsException.
     */
    private static Intent intent(Class<? extends Activity> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** Logs in, opens Home (consuming its restDay toast) and waits for the purchase list. */
    private HomeActivity home(String phone) {
        login(phone);
        HomeActivity home = open(HomeActivity.class, null);
        assertTrue(toast().startsWith("您的账号还有"));
        ListView list = home.findViewById(R.id.qiugou_lv_liebiao);
        // Waiting for exactly 4 rows, not just for an adapter, makes sure the full unfiltered list
        // is in place before callers look rows up by name and before the search test expects the
        // count to drop to 2.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return home;
    }

    /**
     * Asks the adapter for a fresh view at each position, passing a null convertView, and returns
     * the first view whose collected texts contain name. The match is on a substring, so a
     * fragment such as 木 would hit the first of several rows. Each call builds a new view, which
     * is why tests call row again before each click. With no match it throws AssertionError naming
     * the missing row, which fails the test.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Returns the content of the newest PopupWindow Robolectric recorded for the application. It
     * must be called right after the click that shows the popup, or it would return an older one.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void purchaseListShowsUnitsSearchesAndOpensRequests() {
        HomeActivity home = home("13800000003");
        ListView list = home.findViewById(R.id.qiugou_lv_liebiao);
        assertTrue(texts(row(list, "螺纹钢")).contains("数量：20吨"));
        // The same list sends rows to different screens: 螺纹钢 goes to QiuGouActivity with id and
        // yizhaodao extras, and 松木方 goes to WoDeQiuGouXiangQing with id 2.
        row(list, "螺纹钢").performClick();
        Intent other = shadowOf(home).getNextStartedActivity();
        assertEquals(QiuGouActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("1", other.getStringExtra("id"));
        assertEquals("1", other.getStringExtra("yizhaodao"));
        row(list, "松木方").performClick();
        Intent mine = shadowOf(home).getNextStartedActivity();
        assertEquals(WoDeQiuGouXiangQing.class.getName(), mine.getComponent().getClassName());
        assertEquals("2", mine.getStringExtra("id"));

        // The first search icon makes the search bar visible, and the second submits it; an empty
        // field is refused with a toast before any search runs.
        home.findViewById(R.id.qiugou_iv_sousuo).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.qiugou_rl_sousuo).getVisibility());
        home.findViewById(R.id.qiugou_iv_sousuo2).performClick();
        assertEquals("请输入要搜索的信息", toast());
        type(home, R.id.qiugou_et_sousuo, "木");
        home.findViewById(R.id.qiugou_iv_sousuo2).performClick();
        waitFor(() -> list.getAdapter() != null);
        // Searching 木 leaves 2 rows, 防腐木板 with its 30箱 quantity and 松木方, and the filtered 松木方 row
        // still routes to WoDeQiuGouXiangQing.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(row(list, "防腐木板")).contains("数量：30箱"));
        row(list, "松木方").performClick();
        assertEquals(WoDeQiuGouXiangQing.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseRequestShowsDetailsPicturesFavouriteReportAndQuote() throws Exception {
        login("13800000003");
        // These extras are the ones the 螺纹钢 row sends from the list, so this screen is checked in
        // the state a real click would give it.
        QiuGouActivity need = open(QiuGouActivity.class, intent(QiuGouActivity.class, "id", "1", "yizhaodao", "1"));
        waitFor(() -> text(need, R.id.qiugou_tv_shangpin).equals("螺纹钢"));
        assertEquals("20吨", text(need, R.id.qiugou_tv_shuliang));
        assertEquals("HRB400 Φ16", text(need, R.id.qiugou_tv_guige));
        assertEquals("杭州萧山", text(need, R.id.qiugou_tv_didian));
        assertEquals("小李", text(need, R.id.qiugou_tv_yonghu));
        assertEquals("2", text(need, R.id.qiugou_tv_geshu));
        ViewGroup pictures = need.findViewById(R.id.qiugou_ll_imgll);
        assertEquals(4, pictures.getChildCount());
        // Clicking picture child 2 must open ImageViewActivit with the picture base address
        // followed by index 1 of the pic array in the first picList entry, read back from the
        // server with appGetNeed.
        pictures.getChildAt(2).performClick();
        Intent picture = shadowOf(need).getNextStartedActivity();
        assertEquals(ImageViewActivit.class.getName(), picture.getComponent().getClassName());
        String second = call("appGetNeed", "need.id", "1").getJSONArray("picList").getJSONObject(0).getJSONArray("pic").getString(1);
        assertEquals("http://api.example/pic/" + second, picture.getStringExtra("imgUrl"));

        need.findViewById(R.id.qiugou_tv_shoucang).performClick();
        assertEquals("收藏成功", toast());
        // Favouriting is also checked on the server: the keep list for uid 3 must then begin with
        // 螺纹钢.
        assertEquals("螺纹钢", call("appGetKeepList", "keep.uid", "3").getJSONArray("needList").getJSONObject(0).getString("name"));

        need.findViewById(R.id.qiugou_tv_jubao).performClick();
        Intent report = shadowOf(need).getNextStartedActivity();
        assertEquals(JuBaoActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("1", report.getStringExtra("needId"));

        // The quote button is visible for this open request. The Intent it starts carries needId 1
        // and danwei 吨, the same unit shown in 20吨.
        assertEquals(View.VISIBLE, need.findViewById(R.id.qiugou_tv_baojia).getVisibility());
        need.findViewById(R.id.qiugou_tv_baojia).performClick();
        Intent quote = shadowOf(need).getNextStartedActivity();
        assertEquals(BaoJiaDanActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals("1", quote.getStringExtra("needId"));
        assertEquals("吨", quote.getStringExtra("danwei"));
    }

    @Test
    public void reportRefusesEmptyTextAndSends() {
        login("13800000003");
        JuBaoActivity report = open(JuBaoActivity.class, intent(JuBaoActivity.class, "needId", "1"));
        // A submit with an empty text is refused with a toast, while a filled one shows the
        // success toast and finishes the activity.
        report.findViewById(R.id.jubao_tv_tijiao).performClick();
        assertEquals("请输入举报内容", toast());
        type(report, R.id.jubao_et_content, "虚假信息");
        report.findViewById(R.id.jubao_tv_tijiao).performClick();
        assertEquals("举报成功，我们会尽快处理", toast());
        assertTrue(report.isFinishing());
    }

    @Test
    public void quoteFormTakesUnitAndNinePicturesAndSendsOffer() throws Exception {
        login("13800000003");
        BaoJiaDanActivity form = open(BaoJiaDanActivity.class, intent(BaoJiaDanActivity.class, "needId", "1", "danwei", "吨"));
        waitFor(() -> text(form, R.id.baojiadan_tv_name).equals("螺纹钢"));
        assertEquals("20吨", text(form, R.id.baojiadan_tv_shuliang));
        // The unit popup's row joins five unit names, each followed by a space; choosing the first
        // one turns the price label into 元/吨.
        form.findViewById(R.id.baojia_tv_xuanze).performClick();
        ViewGroup units = popup().findViewById(R.id.gongying_tanchuang_danwei);
        assertEquals("吨 公斤 件 箱 米 ", texts(units));
        units.getChildAt(0).performClick();
        assertEquals("元/吨", text(form, R.id.baojia_tv_xuanze));

        // Each of nine rounds follows the album path: add, choose the album item in the popup,
        // answer the GET_CONTENT pick with a content URI, then answer the crop request twice. The
        // first crop answer is RESULT_CANCELED and the second is RESULT_OK with a 300x300 bitmap
        // in the data extra. This checks that a cancelled crop is tolerated before the accepted
        // one. Afterwards the picture row holds 18 children, 2 for each round.
        for (int i = 0; i < 9; i++) {
            form.findViewById(R.id.baojiadan_iv_add).performClick();
            popup().findViewById(R.id.tianjiatupian_xiangcexuanze).performClick();
            Intent pick = shadowOf(form).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/" + i)));
            Intent crop = shadowOf(form).getNextStartedActivity();
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            shadowOf(form).receiveResult(crop, Activity.RESULT_CANCELED, new Intent());
            shadowOf(form).receiveResult(crop, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        }
        assertEquals(18, ((ViewGroup) form.findViewById(R.id.baojiadan_ll_img)).getChildCount());
        // With nine pictures held, a tenth add is refused with a toast.
        form.findViewById(R.id.baojiadan_iv_add).performClick();
        assertEquals("最多添加9张图片", toast());

        type(form, R.id.baojiadan_et_danjia, "4000");
        type(form, R.id.baojiadan_et_guige, "25");
        type(form, R.id.baojiadan_et_liuyan, "明天发货");
        form.findViewById(R.id.baojiadan_iv_duihao).performClick();
        assertEquals("报价成功", toast());
        assertTrue(form.isFinishing());
        // The new offer is read at index 2 of offerList, after the request's two earlier offers.
        // Its price is the typed 4000 joined with the chosen 元/吨, and offerUid is 3.
        JSONObject offer = call("appGetOfferList", "need.id", "1").getJSONArray("offerList").getJSONObject(2);
        assertEquals("4000元/吨", offer.getString("price"));
        assertEquals(3, offer.getInt("offerUid"));
        JSONObject details = call("appGetOffer", "offer.id", offer.getString("id"));
        assertEquals("明天发货", details.getJSONObject("offer").getString("content"));
        // All nine cropped pictures must reach the first picList entry of the offer's details.
        assertEquals(9, details.getJSONArray("picList").getJSONObject(0).getJSONArray("pic").length());
    }

    @Test
    public void myPurchaseRequestShowsQuotesAndMarksFound() throws Exception {
        login("13800000002");
        WoDeQiuGouXiangQing need = open(WoDeQiuGouXiangQing.class, intent(WoDeQiuGouXiangQing.class, "id", "1"));
        waitFor(() -> text(need, R.id.wdqgxq_tv_shangpin).equals("螺纹钢"));
        assertEquals("20吨", text(need, R.id.wdqgxq_tv_shuliang));
        assertEquals("2", text(need, R.id.wdqgxq_tv_baojiashu));
        assertEquals("工地急用，需送货上门", text(need, R.id.wdqgxq_tv_miaoshu));
        assertEquals(4, ((ViewGroup) need.findViewById(R.id.wdqgxq_ll_imgll)).getChildCount());
        // The view-quotes icon passes the request id under the key need.id, which
        // BaoJiaLieBiaoActivity is opened with in quotesShowMakersDetailsPicturesAndMessageMaker.
        need.findViewById(R.id.wdqgxq_iv_chakanbaojia).performClick();
        Intent quotes = shadowOf(need).getNextStartedActivity();
        assertEquals(BaoJiaLieBiaoActivity.class.getName(), quotes.getComponent().getClassName());
        assertEquals("1", quotes.getStringExtra("need.id"));

        // Marking as found goes through a confirm dialog. Its button must close the dialog, show
        // the toast, switch the icon to R.mipmap.iconfound and leave the request's status at 2 on
        // the server.
        need.findViewById(R.id.wdqgxq_iv_zhaodaole).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_tv_zhaodaole).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("已标记为找到", toast());
        ImageView found = need.findViewById(R.id.wdqgxq_iv_zhaodaole);
        assertEquals(R.mipmap.iconfound, shadowOf(found.getDrawable()).getCreatedFromResId());
        assertEquals(2, call("appGetNeed", "need.id", "1").getJSONObject("need").getInt("status"));
    }

    @Test
    public void quotesShowMakersDetailsPicturesAndMessageMaker() {
        login("13800000002");
        BaoJiaLieBiaoActivity quotes = open(BaoJiaLieBiaoActivity.class, intent(BaoJiaLieBiaoActivity.class, "need.id", "1"));
        ListView list = quotes.findViewById(R.id.baojialiebiao_listview);
        waitFor(() -> list.getAdapter() != null);
        // Request 1 has two offers, and rows are found by their price text; the 4050 row shows 专家.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(row(list, "4050元/吨")).contains("专家"));
        View row = row(list, "4100元/吨");
        assertTrue(texts(row).contains("芳芳建材"));
        // The details button inside the row starts BaoJiaXiangQingActivity. The test then opens
        // that same Intent itself, so the detail screen receives exactly the extras the list set.
        row.findViewById(R.id.baojia_tv_xiangqing).performClick();
        Intent open = shadowOf(quotes).getNextStartedActivity();
        assertEquals(BaoJiaXiangQingActivity.class.getName(), open.getComponent().getClassName());

        BaoJiaXiangQingActivity offer = open(BaoJiaXiangQingActivity.class, open);
        waitFor(() -> text(offer, R.id.baojiaxiangqing_tv_danjia).equals("4100元/吨"));
        assertEquals("芳芳建材", text(offer, R.id.baojiaxiangqing_tv_name));
        assertEquals("HRB400", text(offer, R.id.baojiaxiangqing_tv_guige));
        assertEquals("现货，可送货", text(offer, R.id.baojiaxiangqing_tv_liuyan));
        ViewGroup pictures = offer.findViewById(R.id.baojiaxiangqing_ll_img);
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(0).performClick();
        assertEquals(ImageViewActivit.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());

        // The message icon starts an ACTION_VIEW Intent whose data has targetId 3. The package
        // manager must resolve it to HUIHUA through that activity's intent filter.
        offer.findViewById(R.id.baojiaxiangqing_iv_xiaoxi).performClick();
        Intent chat = shadowOf(offer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("3", chat.getData().getQueryParameter("targetId"));
        assertEquals(HUIHUA.class.getName(),
                offer.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
    }

    /** Unit lookup ("" without a match), "若干" without a number, the found badge and the hidden quote button. */
    @Test
    @SuppressWarnings("unchecked")
    public void needRowsShowUnitQuantityAndFoundState() throws Exception {
        // The needs field is reached by reflection, and the need at index 2 gets unid 99. This
        // must happen before home() logs in and loads the list, so that the 不锈钢螺丝 row is built
        // from the changed data.
        Field needs = ApiServer.class.getDeclaredField("needs");
        needs.setAccessible(true);
        ((List<Map<String, Object>>) needs.get(server)).get(2).put("unid", 99);
        HomeActivity home = home("13800000002");
        ListView list = home.findViewById(R.id.qiugou_lv_liebiao);
        assertTrue(texts(row(list, "不锈钢螺丝")).contains("数量：500 "));
        assertEquals(View.GONE, row(list, "螺纹钢").findViewById(R.id.qiugou_item_yizhaodao).getVisibility());
        View found = row(list, "松木方");
        assertTrue(texts(found).contains("数量：若干"));
        assertEquals(View.VISIBLE, found.findViewById(R.id.qiugou_item_yizhaodao).getVisibility());
        found.performClick();
        // The found row's Intent is opened in QiuGouActivity, so the found state is checked on the
        // detail screen too.
        QiuGouActivity need = open(QiuGouActivity.class, shadowOf(home).getNextStartedActivity());
        waitFor(() -> text(need, R.id.qiugou_tv_shangpin).equals("松木方"));
        assertEquals("若干", text(need, R.id.qiugou_tv_shuliang));
        assertEquals(View.GONE, need.findViewById(R.id.qiugou_tv_baojia).getVisibility());
    }

    /** The quote form's three checks, in order. */
    @Test
    public void quoteFormChecksPriceThenPackagingThenMessage() throws Exception {
        login("13800000003");
        BaoJiaDanActivity form = open(BaoJiaDanActivity.class, intent(BaoJiaDanActivity.class, "needId", "1", "danwei", "吨"));
        waitFor(() -> text(form, R.id.baojiadan_tv_name).equals("螺纹钢"));
        View send = form.findViewById(R.id.baojiadan_iv_duihao);
        // Each click comes after one more field is filled, so the three toasts prove the order of
        // the checks. The final count of 2 offers shows that no refused submit reached the server.
        send.performClick();
        assertEquals("请输入单价", toast());
        type(form, R.id.baojiadan_et_danjia, "4000");
        send.performClick();
        assertEquals("请输入包装参数", toast());
        type(form, R.id.baojiadan_et_guige, "25");
        send.performClick();
        assertEquals("请输入留言", toast());
        assertEquals(2, call("appGetOfferList", "need.id", "1").getJSONArray("offerList").length());
    }

    /** My posts' rows take their quote count from offerCountList by need id. */
    @Test
    public void myPostsRowsShowQuoteCountByNeedId() {
        login("13800000002");
        FragmentActivity posts = open(WoDeFaBuActivity.class, null);
        // The list sits in the first tab's fragment, so the lookup is retried inside waitFor until
        // the fragment's view and its adapter exist. The list is looked up again afterwards
        // because the lambda's local is not visible here.
        waitFor(() -> {
            ListView list = posts.findViewById(R.id.WODEQIUGOU);
            return list != null && list.getAdapter() != null;
        });
        ListView list = posts.findViewById(R.id.WODEQIUGOU);
        assertEquals(2, list.getAdapter().getCount());
        // Each row's quote count comes from the server's offerCountList: 2 for 螺纹钢 and 0 for 防腐木板.
        assertTrue(texts(row(list, "螺纹钢")).contains("报价数：2"));
        assertTrue(texts(row(list, "防腐木板")).contains("报价数：0"));
    }
}
