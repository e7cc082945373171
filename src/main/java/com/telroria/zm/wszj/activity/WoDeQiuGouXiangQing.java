/*
 * Shows one purchase request in detail. On creation it wires the buttons, then posts the id extra
 * from the launching intent to the request-detail endpoint and fills the screen from the JSON
 * reply: the text views, the poster's avatar, nickname and membership badge, and a row of tappable
 * pictures. The needId read from that reply is what the view-quotes button later forwards, so that
 * button carries an id only after the load has succeeded. The found button opens a confirm dialog;
 * its confirm choice posts the same intent id to a second endpoint and, on code 2, swaps the
 * button image. The dialog and intent fields are shared by the listeners that set and read them.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WoDeQiuGouXiangQing extends Activity {
    private ImageView wdqgxq_iv_fanhui, wdqgxq_iv_touxiang, wdqgxq_iv_huiyuan,wdqgxq_iv_zhaodaole, wdqgxq_iv_chakanbaojia;
    private TextView wdqgxq_tv_yonghu, wdqgxq_tv_baojiashu, wdqgxq_tv_shangpin, wdqgxq_tv_miaoshu;
    private TextView wdqgxq_tv_guige, wdqgxq_tv_shuliang, wdqgxq_tv_didian, wdqgxq_tv_chandi, wdqgxq_tv_cishu;
    private LinearLayout wdqgxq_ll_imgll;
    /**
     * Holds the dialog returned by builder.show() so both dialog buttons can dismiss it; it is
     * reassigned each time the found button is tapped.
     */
    Dialog dialog;
    /**
     * Shared by every click handler that launches another screen; each handler builds a fresh
     * Intent before starting it.
     */
    Intent intent;
    /**
     * Set from need.id in the detail reply; stays null until initData succeeds, and is what the
     * view-quotes screen receives.
     */
    String needId;
    int baojiashu;

    /**
     * Name of the unit whose id matched need.unid, kept after the quantity text is shown.
     */
    String danwei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wodeqiugou);
        // initView must run before initData because the response callback writes into the views
        // that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        wdqgxq_ll_imgll = findViewById(R.id.wdqgxq_ll_imgll);
        wdqgxq_iv_fanhui = findViewById(R.id.wdqgxq_iv_fanhui);
        wdqgxq_iv_touxiang = findViewById(R.id.wdqgxq_iv_touxiang);
        wdqgxq_tv_yonghu = findViewById(R.id.wdqgxq_tv_yonghu);
        wdqgxq_tv_baojiashu = findViewById(R.id.wdqgxq_tv_baojiashu);
        wdqgxq_iv_huiyuan = findViewById(R.id.wdqgxq_iv_huiyuan);
        wdqgxq_iv_zhaodaole = findViewById(R.id.wdqgxq_iv_zhaodaole);
        wdqgxq_tv_shangpin = findViewById(R.id.wdqgxq_tv_shangpin);
        wdqgxq_tv_guige = findViewById(R.id.wdqgxq_tv_guige);
        wdqgxq_tv_shuliang = findViewById(R.id.wdqgxq_tv_shuliang);
        wdqgxq_tv_didian = findViewById(R.id.wdqgxq_tv_didian);
        wdqgxq_tv_chandi = findViewById(R.id.wdqgxq_tv_chandi);
        wdqgxq_tv_miaoshu = findViewById(R.id.wdqgxq_tv_miaoshu);
        wdqgxq_tv_cishu = findViewById(R.id.wdqgxq_tv_cishu);
        wdqgxq_iv_chakanbaojia = findViewById(R.id.wdqgxq_iv_chakanbaojia);
        wdqgxq_iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wdqgxq_iv_chakanbaojia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes needId under the key need.id; if tapped before the detail reply arrives,
                // the extra is null.
                intent = new Intent(WoDeQiuGouXiangQing.this, BaoJiaLieBiaoActivity.class);
                intent.putExtra("need.id", needId);
                startActivity(intent);
            }
        });
        wdqgxq_iv_zhaodaole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WoDeQiuGouXiangQing.this);
                // Inflated with a null parent because the builder hosts the view through setView.
                View view = LayoutInflater.from(WoDeQiuGouXiangQing.this).inflate(R.layout.dialog_zhaodaole, null);
                view.findViewById(R.id.dialog_tv_zhaodaole).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        zhaodaole();
                    }
                });
                view.findViewById(R.id.dialog_tv_meizhaodao).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                builder.setView(view);
                // show() both builds and displays the dialog, and its return value is what the two
                // button handlers dismiss.
                dialog = builder.show();
            }
        });
    }
    private void zhaodaole() {
        MY.show(this);
        RequestParams params = new RequestParams(MyUrl.ZHAODAOLE_URL);
        // Sends the id extra from the launching intent rather than needId, so this request does
        // not depend on the detail reply.
        params.addBodyParameter("need.id", getIntent().getStringExtra("id"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    System.out.println("好到了=======" + jsonObject);
                    // Code 2 is treated as success and changes the image to iconfound; any other
                    // code only shows the server message.
                    if (jsonObject.getInt("code")==2){
                        MY.toast(WoDeQiuGouXiangQing.this, jsonObject.getString("message"));
                        wdqgxq_iv_zhaodaole.setImageResource(R.mipmap.iconfound);
                    }else {
                        MY.toast(WoDeQiuGouXiangQing.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // MY.dismiss is called in every outcome callback and again in onFinished, which
                // xUtils runs after success, error or cancel.
                MY.dismiss();
            }
            @Override
            public void onCancelled(CancelledException cex) {
                MY.dismiss();
            }
            @Override
            public void onFinished() {
                MY.dismiss();
            }
        });
    }
    private void initData() {
        MY.show(this);
        RequestParams params = new RequestParams(MyUrl.QIUGOUXIANGQING_URL);
        params.addBodyParameter("need.id", getIntent().getStringExtra("id"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    JSONObject response = new JSONObject(result.toString());
                    System.out.println("求购详情页=======" + response);
                    // Each getInt, getString or getJSONArray on a missing key throws JSONException
                    // and ends the fill at that point; views set before it keep their new text.
                    baojiashu = response.getInt("count");
                    JSONObject need = response.getJSONObject("need");
                    // The empty-string concatenation turns the count into text; passing the int
                    // alone would make setText look it up as a string resource id.
                    wdqgxq_tv_baojiashu.setText(baojiashu + "");
                    wdqgxq_tv_shangpin.setText(need.getString("name"));
                    wdqgxq_tv_guige.setText(need.getString("specification"));
                    wdqgxq_tv_didian.setText(need.getString("takeAddress"));
                    wdqgxq_tv_chandi.setText(need.getString("provenance"));
                    wdqgxq_tv_miaoshu.setText(need.getString("describes"));
                    wdqgxq_tv_cishu.setText(need.getString("browse"));
                    needId = need.getString("id");
                    JSONArray unitList = response.getJSONArray("unitList");
                    // org.json returns the text null for a JSON null, so this compares against
                    // that string; a null number shows 若干 instead of a quantity.
                    if (!need.getString("number").equals("null")){
                        // Linear search for the unit whose id equals need.unid. For example,
                        // number 50 with unid 3 and a unit {id:3, name:kg} shows 50kg; with no
                        // match the quantity view keeps its layout text.
                        for (int i = 0; i < unitList.length(); i++) {
                            JSONObject danweiObject = unitList.getJSONObject(i);
                            if (need.getInt("unid") == danweiObject.getInt("id")) {
                                wdqgxq_tv_shuliang.setText(need.getString("number") + danweiObject.getString("name"));
                                danwei = danweiObject.getString("name");
                            }
                        }
                    }else {
                        wdqgxq_tv_shuliang.setText("若干");
                    }

                    JSONObject userObject = response.getJSONObject("needUser");
                    // The head field is a relative path appended to the image base URL.
                    String userimg = MyUrl.IMAGE_URL + userObject.getString("head");
                    // Picasso loads asynchronously, shows dengdaijiazai while loading and
                    // jiazaishibai on failure, and crops the avatar to 400 by 400.
                    Picasso.with(WoDeQiuGouXiangQing.this)
                            .load(userimg)
                            .resize(400, 400)
                            .centerCrop()
                            .placeholder(R.mipmap.dengdaijiazai)
                            .error(R.mipmap.jiazaishibai)
                            .into(wdqgxq_iv_touxiang);
                    System.out.println(userimg);
                    wdqgxq_tv_yonghu.setText(userObject.getString("nickname"));

                    // Authority 1 changes nothing visible, 2 and 3 set the vip and svip badges,
                    // and any other value leaves the badge as the layout defines it.
                    if (userObject.getInt("authority") == 1) {
                        System.out.println("普通用户");
                    }
                    if (userObject.getInt("authority") == 2) {
                        wdqgxq_iv_huiyuan.setImageResource(R.mipmap.icon_vip);
                    }
                    if (userObject.getInt("authority") == 3) {
                        wdqgxq_iv_huiyuan.setImageResource(R.mipmap.icon_svip);
                    }

                    JSONArray picList = response.getJSONArray("picList");
                    // Only the first picList entry is used. An empty picList throws at index 0 and
                    // the catch ends the picture row there, after the text fields are already
                    // filled.
                    JSONObject picObject = picList.getJSONObject(0);
                    JSONArray pic = picObject.getJSONArray("pic");
                    for (int i = 0; i < pic.length(); i++) {
                        // Declared final so the click listener below can capture this picture's
                        // full URL.
                        final String imgUrl = MyUrl.IMAGE_URL + pic.getString(i);
                        ImageView imageView = new ImageView(WoDeQiuGouXiangQing.this);
                        // Each thumbnail is 300 by 300 pixels, matching the Picasso resize so the
                        // crop fills it.
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a thumbnail opens ImageViewActivit with that picture's
                                // URL under imgUrl, using a fade-in and fade-out transition.
                                intent = new Intent(WoDeQiuGouXiangQing.this, ImageViewActivit.class);
                                intent.putExtra("imgUrl", imgUrl);
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        });
                        Picasso.with(WoDeQiuGouXiangQing.this)
                                .load(MyUrl.IMAGE_URL + pic.getString(i))
                                .resize(300, 300)
                                .centerCrop()
                                .placeholder(R.mipmap.dengdaijiazai)
                                .error(R.mipmap.jiazaishibai)
                                .into(imageView);
                        wdqgxq_ll_imgll.addView(imageView);
                        // empty spacer between images
                        TextView textView = new TextView(WoDeQiuGouXiangQing.this);
                        textView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
                        wdqgxq_ll_imgll.addView(textView);
                    }
                } catch (JSONException e) {
                    MY.dismiss();
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MY.dismiss();
            }
            @Override
            public void onCancelled(CancelledException cex) {
                MY.dismiss();
            }
            @Override
            public void onFinished() {
                MY.dismiss();
            }
        });
    }
}
