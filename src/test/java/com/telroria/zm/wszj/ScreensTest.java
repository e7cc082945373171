/*
 * Smoke test that logs in with 13800000002 and opens each screen, giving every activity the extras
 * it reads. Any exception while setting up an activity, or a fragment view that never appears,
 * fails the single test.
 */
package com.telroria.zm.wszj;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.telroria.zm.wszj.activity.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

/** Opens every screen of the app, so that a missing view or a view of the wrong type fails. */
public class ScreensTest extends AppTest {

    /**
     * Same helper as in QiuGouTest: the extras are read as key and value pairs, and an odd count
     * throws.
     */
    private static Intent intent(Class<? extends Activity> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    @Test
    public void everyActivityAndFragmentOpens() {
        login("13800000002");
        HomeActivity home = open(HomeActivity.class, null);
        // Each tab click is followed by a wait until the fragment in HOME_FRAMELAYOUT has a view,
        // so every tab's fragment inflates its layout, not only the first one.
        for (int tab : new int[]{R.id.home_iv_gongying, R.id.home_iv_zhuanjia, R.id.home_iv_wo, R.id.home_iv_qiugou}) {
            home.findViewById(tab).performClick();
            waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.HOME_FRAMELAYOUT).getView() != null);
        }
        Class<?>[] plain = {AdvertisementActivity.class, WelcomeActivity.class, WangJiMiMa.class,
                BaoJiaDanActivity.class, FaBuQiuGouActivity.class, FaBuGongYingActivity.class,
                GaiMiActivity.class, GeRenZiLiaoActivity.class, GuanYuActivity.class, HUIHUA.class,
                ImageViewActivit.class, JuBaoActivity.class, SheZhiActivity.class, UserListActivity.class,
                WoDeShouCangActivity.class, ZhuanJiaActivity.class, UserDataActivity.class};
        // These activities are opened with no extras; the unchecked casts let one loop hand each
        // Class to open.
        for (Class<?> type : plain) {
            assertNotNull(open((Class<Activity>) type, intent((Class<Activity>) type)));
        }
        // The activities from here on read ids or other extras, so each gets the keys its own test
        // uses, such as need.id for the quote list.
        open(QiuGouActivity.class, intent(QiuGouActivity.class, "id", "1", "yizhaodao", "1"));
        open(GongYingActivity.class, intent(GongYingActivity.class, "supply.id", "1"));
        open(WoDeGongYingActivity.class, intent(WoDeGongYingActivity.class, "supply.id", "3"));
        open(WoDeQiuGouXiangQing.class, intent(WoDeQiuGouXiangQing.class, "id", "1"));
        open(BaoJiaLieBiaoActivity.class, intent(BaoJiaLieBiaoActivity.class, "need.id", "1"));
        open(BaoJiaXiangQingActivity.class, intent(BaoJiaXiangQingActivity.class, "offer.id", "1"));
        open(RenZhengActivity.class, intent(RenZhengActivity.class, "mInt", "0"));
        // Both post screens get userid 3, then a click on one of their tabs. Waiting for the first
        // fragment's view makes the tab's fragment build its layout before the loop goes on.
        for (Class<? extends FragmentActivity> type : new Class[]{WoDeFaBuActivity.class, TaDeFaBuActivity.class}) {
            FragmentActivity posts = open(type, intent(type, "userid", "3"));
            posts.findViewById(type == WoDeFaBuActivity.class ? R.id.wodefabu_rl_gongying : R.id.tadefabu_rl_qiugou).performClick();
            waitFor(() -> posts.getSupportFragmentManager().getFragments().get(0).getView() != null);
        }
        waitFor(() -> true);
    }
}
