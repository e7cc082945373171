/*
 * Shows the detail page for one supply listing: onCreate binds the views, then posts the id from
 * the launching intent's "supply.id" extra to the detail URL. When the reply's code is 2, the
 * success callback fills the text fields and loads the avatar and picture thumbnails with Picasso.
 * It also saves the poster's id, nickname, company, image URL and address, plus the listing id,
 * into fields. The click handler later hands those fields to the user page, the private chat, the
 * report page and the favourite request, so those actions depend on the detail reply having been
 * handled first.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.adapter.GengDuoAdapter;
import com.telroria.zm.wszj.bean.GengDuoBean;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;
import com.telroria.zm.wszj.view.RoundedImageView;
import com.telroria.zm.wszj.view.WholeListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 供应详情
 */
public class GongYingActivity extends Activity implements View.OnClickListener {

    /**
     * Wrapper around the extra picture-and-text list, set to GONE when otherpicList comes back
     * empty.
     */
    private LinearLayout gongying_ll_gengduo;//所有的
    /**
     * Receives one thumbnail ImageView and one empty TextView for each picture in the first
     * picList entry.
     */
    private LinearLayout gongyingxiangqing_ll_img;
    private TextView gongying_tv_shangpin;//商品名称
    private TextView gongying_tv_guige;//规格
    private TextView gongying_tv_shuliang;//数量
    private TextView gongying_tv_didian;//安装地址
    private TextView gongying_tv_chandi;//产地
    private TextView gongying_tv_miaoshu;//描述
    private TextView gongying_tv_yonghu;//用户名称
    private TextView gongying_tv_cishu;//浏览次数
    private RoundedImageView gongying_iv_touxiang;//头像
    private ImageView gongying_iv_huiyuan;//会员
    private WholeListView gongying_lv_gengduo;//更多图文信息
    private TextView gongying_tv_shoucang;//收藏
    private TextView gongying_tv_jubao;//举报
    private RelativeLayout gongying_rl_user;//用户
    private TextView gongying_tv_faxiaoxi;//发消息
    /**
     * Filled from supplyUser in the detail reply; until then it is null, so a tap on the user row
     * or the message button passes null.
     */
    private String userid;//用户id
    private String username;//用户名称
    /**
     * Reused for every screen this activity starts, including from the thumbnail click listeners
     * created in getData.
     */
    private Intent intent;
    /**
     * Filled from otherpicList and handed to the adapter; rows are only appended, never cleared.
     */
    private ArrayList<GengDuoBean> mArrayList;
    private GengDuoAdapter mGengDuoAdapter;
    /**
     * company, userimg and address come from supplyUser and are only used as extras for
     * UserDataActivity; userimg already carries the IMAGE_URL prefix.
     */
    private String company;
    private String userimg;
    private String address;
    /**
     * Holds the id field of the reply's supply object; it is sent by the favourite request and
     * passed to the report page, and stays null before the reply.
     */
    private String needId;
    private EditText gongying_et_miaoshu;
    private ImageView gongying_iv_fanhui;//返回


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gongying);
        // Adapter and list are created before getData so the asynchronous success callback can
        // fill and attach them.
        mGengDuoAdapter = new GengDuoAdapter(this);
        mArrayList = new ArrayList<>();
        initView();
        getData(getIntent().getStringExtra("supply.id"));
    }

    private void initView() {
        gongying_ll_gengduo = (LinearLayout) findViewById(R.id.sdfsdfsdf);
        gongying_lv_gengduo = (WholeListView) findViewById(R.id.gongying_lv_gengduo);
        gongying_tv_faxiaoxi = (TextView) findViewById(R.id.gongying_tv_faxiaoxi);
        gongying_rl_user = (RelativeLayout) findViewById(R.id.gongying_rl_user);
        gongyingxiangqing_ll_img = (LinearLayout) findViewById(R.id.gongyingxiangqing_ll_img);
        gongying_iv_fanhui = (ImageView) findViewById(R.id.gongying_iv_fanhui);
        gongying_iv_touxiang = (RoundedImageView) findViewById(R.id.gongying_iv_touxiang);
        gongying_tv_yonghu = (TextView) findViewById(R.id.gongying_tv_yonghu);
        gongying_tv_shangpin = (TextView) findViewById(R.id.gongying_tv_shangpin);
        gongying_tv_guige = (TextView) findViewById(R.id.gongying_tv_guige);
        gongying_tv_shuliang = (TextView) findViewById(R.id.gongying_tv_shuliang);
        gongying_tv_didian = (TextView) findViewById(R.id.gongying_tv_didian);
        gongying_tv_chandi = (TextView) findViewById(R.id.gongying_tv_chandi);
        gongying_tv_miaoshu = (TextView) findViewById(R.id.gongying_tv_miaoshu);
        gongying_tv_cishu = (TextView) findViewById(R.id.gongying_tv_cishu);
        gongying_tv_shoucang = (TextView) findViewById(R.id.gongying_tv_shoucang);
        gongying_tv_jubao = (TextView) findViewById(R.id.gongying_tv_jubao);
        gongying_iv_huiyuan = (ImageView) findViewById(R.id.gongying_iv_huiyuan);


        // Only these five views use this activity as listener; each thumbnail gets its own
        // listener when it is built in getData.
        gongying_iv_fanhui.setOnClickListener(this);
        gongying_tv_shoucang.setOnClickListener(this);
        gongying_tv_jubao.setOnClickListener(this);
        gongying_rl_user.setOnClickListener(this);
        gongying_tv_faxiaoxi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gongying_iv_fanhui://返回
                finish();
                break;
            case R.id.gongying_rl_user://用户
                // Passes the poster fields saved by the detail reply; userimg is already a full
                // URL.
                intent = new Intent(this, UserDataActivity.class);
                intent.putExtra("userid", userid);
                intent.putExtra("username", username);
                intent.putExtra("userimg", userimg);
                intent.putExtra("company", company);
                intent.putExtra("address", address);
                startActivity(intent);
                break;
            case R.id.gongying_tv_faxiaoxi://发消息
                // The RongIM instance is checked for null, so the tap does nothing without one;
                // the chat target is the poster's userid and nickname.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(GongYingActivity.this, userid, username);
                }
                break;
            case R.id.gongying_tv_shoucang://收藏
                collect();
                break;
            case R.id.gongying_tv_jubao://举报
                intent = new Intent(this, JuBaoActivity.class);
                // The report page receives the listing id taken from the supply object.
                intent.putExtra("needId", needId);
                startActivity(intent);
                break;
        }
    }


    //供应详情
    private void getData(String stringExtra) {
        // The request is handled asynchronously through the xUtils callback; MY.dismiss is called
        // on success, error and cancel, and again in onFinished.
        MY.show(GongYingActivity.this);
        RequestParams params = new RequestParams(MyUrl.GONGYINGXIANGQING_URL);      //创建连接
        params.addBodyParameter("supply.id", stringExtra);
        //发送信息返回
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    JSONObject object = new JSONObject(result.toString()); //String转Json
                    System.out.println("供应详情=====" + object);
                    // Only code 2 is handled as success; any other code passes the reply's message
                    // field to MY.toast and leaves the views unfilled.
                    if (object.getInt("code") == 2) {
                        // unitList supplies the unit names that are appended to the quantity.
                        JSONArray danweiArray = object.getJSONArray("unitList");
                        //供应信息
                        JSONObject objectData = object.getJSONObject("supply");
                        gongying_tv_shangpin.setText(objectData.getString("name"));
                        gongying_tv_guige.setText(objectData.getString("specification"));
                        needId = objectData.getString("id");
                        // A number that reads as the text null shows 若干. Otherwise the supply's
                        // unid is matched against each unitList id, for example number 50 with
                        // unid 3 and a unit {id 3, name 吨} shows 50吨. No match leaves the quantity
                        // text unset, and if several units share the id the last one wins.
                        if (!objectData.getString("number").equals("null")) {
                            for (int i = 0; i < danweiArray.length(); i++) {
                                JSONObject danwei = danweiArray.getJSONObject(i);
                                if (objectData.getInt("unid") == danwei.getInt("id")) {
                                    gongying_tv_shuliang.setText(objectData.getString("number") + danwei.getString("name"));
                                }
                            }
                        } else {
                            gongying_tv_shuliang.setText("若干");
                        }
                        gongying_tv_didian.setText(objectData.getString("installAddress"));
                        gongying_tv_chandi.setText(objectData.getString("provenance"));
                        gongying_tv_miaoshu.setText(objectData.getString("describes"));
                        gongying_tv_cishu.setText(objectData.getString("browse"));
                        //用户信息
                        JSONObject objectUser = object.getJSONObject("supplyUser");
                        // Sets the membership badge from the poster's authority value before the
                        // name and avatar are shown.
                        Authority(objectUser.getInt("authority"));
                        gongying_tv_yonghu.setText(objectUser.getString("nickname"));
                        Picasso.with(GongYingActivity.this)
                                .load(MyUrl.IMAGE_URL + objectUser.getString("head"))
                                .resize(200, 200)
                                .centerCrop()
                                .placeholder(R.mipmap.dengdaijiazai)
                                .error(R.mipmap.jiazaishibai)
                                .into(gongying_iv_touxiang);
                        // Kept for the click handlers; the avatar load above builds the same image
                        // URL inline.
                        userid = objectUser.getString("id");
                        username = objectUser.getString("nickname");
                        company = objectUser.getString("company");
                        userimg = MyUrl.IMAGE_URL + objectUser.getString("head");
                        address = objectUser.getString("address");

                        JSONArray picArray = object.getJSONArray("picList");
                        // Only the first picList entry is read. An empty picList gives no images,
                        // and the extra list below is still filled.
                        JSONObject objectPic = picArray.optJSONObject(0);
                        JSONArray pic = objectPic == null ? new JSONArray() : objectPic.getJSONArray("pic");
                        // Each picture adds a 300x300 center-cropped thumbnail followed by an
                        // empty 30x30 TextView, so n pictures add 2n children to the container.
                        for (int i = 0; i < pic.length(); i++) {
                            final ImageView imageView = new ImageView(GongYingActivity.this);
                            imageView.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            final TextView textView = new TextView(GongYingActivity.this);
                            textView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));

                            // uri is final so each thumbnail's listener opens ImageViewActivit
                            // with its own picture URL and a fade transition.
                            final String uri = MyUrl.IMAGE_URL + pic.getString(i);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    intent = new Intent(GongYingActivity.this, ImageViewActivit.class);
                                    intent.putExtra("imgUrl", uri);
                                    startActivity(intent);
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                            });
                            Picasso.with(GongYingActivity.this)
                                    .load(uri)
                                    .resize(300, 300)
                                    .centerCrop()
                                    .placeholder(R.mipmap.dengdaijiazai)
                                    .error(R.mipmap.jiazaishibai)
                                    .into(imageView);

                            gongyingxiangqing_ll_img.addView(imageView);
                            gongyingxiangqing_ll_img.addView(textView);
                        }

                        JSONArray otherpicList = object.getJSONArray("otherpicList");
                        // A non-empty otherpicList becomes GengDuoBean rows, each a full image URL
                        // plus its word, shown through the adapter; an empty list hides the whole
                        // section instead.
                        if (otherpicList.length() != 0) {
                            for (int k = 0; k < otherpicList.length(); k++) {
                                JSONObject gengduo = otherpicList.getJSONObject(k);

                                GengDuoBean mGengDuoBean = new GengDuoBean();
                                mGengDuoBean.setImg(MyUrl.IMAGE_URL + gengduo.getString("pic"));
                                mGengDuoBean.setWord(gengduo.getString("word"));

                                mArrayList.add(mGengDuoBean);
                            }
                            mGengDuoAdapter.upData(mArrayList);
                            gongying_lv_gengduo.setAdapter(mGengDuoAdapter);
                        } else {
                            gongying_ll_gengduo.setVisibility(View.GONE);
                        }
                    } else {
                        MY.toast(GongYingActivity.this, object.getString("message"));
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key is only logged; views set before the
                    // failing key keep their values, and later ones stay unset.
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

    /**
     * Posts MY.ID as user.id together with needId to the favourite URL, then passes the reply's
     * message to MY.toast; needId is null until the detail reply has been handled.
     */
    private void collect() {
        MY.show(GongYingActivity.this);
        RequestParams params = new RequestParams(MyUrl.QIUGOUSHOUCANG_URL);      //创建连接
        params.addBodyParameter("user.id", MY.ID);
        params.addBodyParameter("supply.id", needId);
        //发送信息返回
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    JSONObject object = new JSONObject(result.toString()); //String转Json
                    System.out.println("求购收藏====" + object);
                    MY.toast(GongYingActivity.this, object.getString("message"));
                } catch (JSONException e) {
                    // A reply that is not JSON or has no message field gets a fixed retry message
                    // instead.
                    e.printStackTrace();
                    MY.toast(GongYingActivity.this, "错误！请稍后重试");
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

    /**
     * Maps the poster's authority level to the badge: 1 hides it, 2 shows the VIP icon and 3 the
     * SVIP icon; any other value leaves the badge as the layout set it.
     */
    private void Authority(int authority) {
        if (authority == 1) gongying_iv_huiyuan.setVisibility(View.GONE);
        if (authority == 2) gongying_iv_huiyuan.setImageResource(R.mipmap.icon_vip);
        if (authority == 3) gongying_iv_huiyuan.setImageResource(R.mipmap.icon_svip);
    }
}
