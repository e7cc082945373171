/*
 * Shows a swipeable pager of advertisement images fetched from the server, then moves on to
 * WelcomeActivity. initView wires the left and right arrows and the enter button, creates the
 * empty view list passed to the adapter, and starts initData. On success each picList entry
 * becomes a full-size ImageView loaded by Picasso, and the adapter is attached only after the list
 * is filled. The page listener shows the left arrow past page 0, the right arrow before the last
 * page, and the enter button only on the last page. An empty list, a code other than 2, a parse
 * failure or a network error all go to WelcomeActivity with a fade.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.adapter.AdvertisementAdapter;
import com.telroria.zm.wszj.tool.MyUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AdvertisementActivity extends Activity {
    /**
     * MATCH_PARENT in both directions; initView sets it before initData runs, and it is applied to
     * every ad ImageView so each page fills the pager.
     */
    LinearLayout.LayoutParams mParams;
    private ViewPager viewpager_guanggao;

    /**
     * One ImageView per picture, in the order the server lists them; its size decides which
     * controls are shown, and it is the list given to the adapter.
     */
    private ArrayList<View> mArrayList;
    private AdvertisementAdapter mAdapter;

    private TextView yd_zuo;
    private TextView yd_you;
    private TextView viewpager_bt_jinru;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guanggao);
        // The translucent status and navigation flags are added only from KitKat up, where they
        // exist, so the images can draw under the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        }
        initView();

    }

    private void initView() {
        viewpager_bt_jinru = (TextView) findViewById(R.id.viewpager_bt_jinru);
        yd_zuo = (TextView) findViewById(R.id.yd_zuo);
        yd_you = (TextView) findViewById(R.id.yd_you);

        yd_zuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager_guanggao.setCurrentItem(viewpager_guanggao.getCurrentItem() - 1, true);
            }
        });

        yd_you.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager_guanggao.setCurrentItem(viewpager_guanggao.getCurrentItem() + 1, true);
            }
        });
        mArrayList = new ArrayList<>();

        // The adapter gets the list while it is still empty; initData adds the views, and
        // setAdapter runs only after they are in.
        mAdapter = new AdvertisementAdapter(mArrayList);
        // The arrow listeners above read viewpager_guanggao only when clicked, so assigning it
        // after creating them still works.
        viewpager_guanggao = (ViewPager) findViewById(R.id.viewpager_guanggao);
        mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The first page is shown first, so the enter button and left arrow start hidden; the
        // right arrow keeps its layout state until a page is selected or a single-image result
        // hides it.
        viewpager_bt_jinru.setVisibility(View.GONE);
        yd_zuo.setVisibility(View.GONE);

        // Only starts the request; the pager fills later in onSuccess, so the listener below is
        // registered before any page exists.
        initData();


        viewpager_guanggao.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


                // Example with three pictures (size 3): position 0 shows only the right arrow,
                // position 1 shows both arrows, and position 2 hides the right arrow and shows the
                // enter button.
                if (position < (mArrayList.size() - 1)) {
                    yd_you.setVisibility(View.VISIBLE);
                } else {
                    yd_you.setVisibility(View.GONE);
                }
                if (position > 0) {
                    yd_zuo.setVisibility(View.VISIBLE);
                } else {
                    yd_zuo.setVisibility(View.GONE);
                }
                if (position == mArrayList.size() - 1) {
                    viewpager_bt_jinru.setVisibility(View.VISIBLE);

                } else {
                    viewpager_bt_jinru.setVisibility(View.GONE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewpager_bt_jinru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() takes the ads off the back stack, so pressing back from WelcomeActivity
                // does not return here; the fade replaces the default transition.
                Intent intent = new Intent(AdvertisementActivity.this, WelcomeActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });
    }

    private void initData() {
        // Posts to GUANGGAO_URL with no body parameters.
        RequestParams params = new RequestParams(MyUrl.GUANGGAO_URL);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    System.out.println("广告页=====" + object);
                    // Only code 2 fills the pager. Any other code, or a body that can't be read,
                    // moves on to WelcomeActivity as a network failure does.
                    if (object.getInt("code") == 2) {
                        JSONArray list = object.getJSONArray("picList");
                        // An empty picList leaves nothing to show, so the user goes straight on to
                        // WelcomeActivity.
                        if (list.length() == 0) {
                            Intent intent = new Intent(AdvertisementActivity.this, WelcomeActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        }
                        for (int i = 0; i < list.length(); i++) {
                            ImageView view = new ImageView(AdvertisementActivity.this);
                            view.setLayoutParams(mParams);
                            view.setScaleType(ImageView.ScaleType.FIT_XY);
                            // Each entry is a file part appended to IMAGE_URL; for example, an
                            // entry "a.jpg" loads IMAGE_URL + "a.jpg". Picasso fills the view
                            // asynchronously, so a page can appear before its image.
                            Picasso.with(AdvertisementActivity.this).load(MyUrl.IMAGE_URL + list.getString(i)).into(view);
                            System.out.println("广告[" + i + "]" + MyUrl.IMAGE_URL + list.getString(i));
                            mArrayList.add(view);
                        }

                        // With a single picture no page change ever fires, so the enter button and
                        // arrows are set here instead of in onPageSelected.
                        if (mArrayList.size() == 1) {
                            viewpager_bt_jinru.setVisibility(View.VISIBLE);
                            yd_zuo.setVisibility(View.GONE);
                            yd_you.setVisibility(View.GONE);
                        }

                        viewpager_guanggao.setAdapter(mAdapter);


                    } else {
                        // A null throwable sends a refused answer down the same exit as a network
                        // failure.
                        onError(null, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(e, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure or a refused or unreadable answer sends the user on to
                // WelcomeActivity instead of leaving an empty pager.
                Intent intent = new Intent(AdvertisementActivity.this, WelcomeActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }
}
