/*
 * Detail screen for one purchase request, identified by the "id" extra. onCreate finds the views
 * and sets the quote button's visibility from the "yizhaodao" extra. getData then posts the id and
 * fills in the text fields, the quantity with its unit, the poster's avatar and membership badge,
 * and a row of tappable picture thumbnails. getData also stores needId and danwei, which the
 * favourite, report and quote actions send on later. An action taken before that reply arrives
 * sends an empty needId.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;
import com.telroria.zm.wszj.view.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 求购详情页
 */
public class QiuGouActivity extends Activity implements View.OnClickListener {
    private ImageView qiugou_iv_fanhui;
    private RoundedImageView qiugou_iv_touxiang;
    private TextView qiugou_tv_yonghu;
    private TextView qiugou_tv_shangpin;
    private TextView qiugou_tv_guige;
    private TextView qiugou_tv_shuliang;
    private TextView qiugou_tv_didian;
    private TextView qiugou_tv_chandi;
    private TextView qiugou_tv_miaoshu;
    private TextView qiugou_tv_cishu;
    private TextView qiugou_tv_shoucang;
    private TextView qiugou_tv_jubao;
    private TextView qiugou_tv_baojia;
    private Context context;
    private LinearLayout qiugou_ll_imgll;
    private ImageView qiugou_iv_huiyuan;
    private TextView qiugou_tv_geshu;
    /**
     * Shared by the click handlers and the thumbnail listeners; each use overwrites it before
     * starting an activity.
     */
    Intent intent;
    /**
     * Number of quotes taken from the reply's count field and shown in qiugou_tv_geshu.
     */
    int baojiashu = 0;
    /**
     * Name of the unit matched in getData; it stays empty when the quantity is unknown or no unit
     * matches, and it is passed on to BaoJiaDanActivity.
     */
    String danwei = "";
    /**
     * The request's id as returned by the server; it stays empty until getData succeeds.
     */
    String needId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiugou);
        initView();
        context = this;
        // Loading starts after initView, so the reply callback can write into views that have
        // already been found.
        getData(getIntent().getStringExtra("id"));
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //返回
        qiugou_iv_fanhui = (ImageView) findViewById(R.id.qiugou_iv_fanhui);
        //头像
        qiugou_iv_touxiang = (RoundedImageView) findViewById(R.id.qiugou_iv_touxiang);
        //用户名称
        qiugou_tv_yonghu = (TextView) findViewById(R.id.qiugou_tv_yonghu);
        //商品名称
        qiugou_tv_shangpin = (TextView) findViewById(R.id.qiugou_tv_shangpin);
        //规格
        qiugou_tv_guige = (TextView) findViewById(R.id.qiugou_tv_guige);
        //数量
        qiugou_tv_shuliang = (TextView) findViewById(R.id.qiugou_tv_shuliang);
        //取货地点
        qiugou_tv_didian = (TextView) findViewById(R.id.qiugou_tv_didian);
        //产地
        qiugou_tv_chandi = (TextView) findViewById(R.id.qiugou_tv_chandi);
        //描述
        qiugou_tv_miaoshu = (TextView) findViewById(R.id.qiugou_tv_miaoshu);
        //次数
        qiugou_tv_cishu = (TextView) findViewById(R.id.qiugou_tv_cishu);
        //收藏
        qiugou_tv_shoucang = (TextView) findViewById(R.id.qiugou_tv_shoucang);
        //举报
        qiugou_tv_jubao = (TextView) findViewById(R.id.qiugou_tv_jubao);
        //会员标识
        qiugou_iv_huiyuan = (ImageView) findViewById(R.id.qiugou_iv_huiyuan);
        //报价
        qiugou_tv_baojia = (TextView) findViewById(R.id.qiugou_tv_baojia);
        //报价单个数
        qiugou_tv_geshu = (TextView) findViewById(R.id.qiugou_tv_geshu);
        //图片布局
        qiugou_ll_imgll = (LinearLayout) findViewById(R.id.qiugou_ll_imgll);

        qiugou_tv_shoucang.setOnClickListener(this);
        qiugou_tv_jubao.setOnClickListener(this);
        qiugou_tv_baojia.setOnClickListener(this);
        qiugou_iv_fanhui.setOnClickListener(this);

        // The "yizhaodao" extra must be present, because getStringExtra returns null for a missing
        // extra and equals would then throw. "1" shows the quote button, "2" hides it, and any
        // other value keeps the layout's visibility.
        if (getIntent().getStringExtra("yizhaodao").equals("1")) {
            qiugou_tv_baojia.setVisibility(View.VISIBLE);
        }
        if (getIntent().getStringExtra("yizhaodao").equals("2")) {
            qiugou_tv_baojia.setVisibility(View.GONE);
        }
    }

    /**
     * Posts need.id to QIUGOUXIANGQING_URL and reads count, need, unitList, needUser and picList
     * from the reply. A missing key throws JSONException partway through, which leaves every view
     * set before that point filled in.
     */
    private void getData(String id) {
        RequestParams requestParams = new RequestParams(MyUrl.QIUGOUXIANGQING_URL);
        requestParams.addBodyParameter("need.id", id);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s.toString());
                    System.out.println("求购详情页=======" + object);
                    baojiashu = object.getInt("count");
                    JSONObject nobj = object.getJSONObject("need");
                    qiugou_tv_geshu.setText(baojiashu + "");
                    //商品名称
                    qiugou_tv_shangpin.setText(nobj.getString("name"));
                    //规格
                    qiugou_tv_guige.setText(nobj.getString("specification"));
                    //取货地点
                    qiugou_tv_didian.setText(nobj.getString("takeAddress"));
                    //产地
                    qiugou_tv_chandi.setText(nobj.getString("provenance"));
                    //描述
                    qiugou_tv_miaoshu.setText(nobj.getString("describes"));
                    //浏览次数
                    qiugou_tv_cishu.setText(nobj.getString("browse"));
                    //id
                    needId = nobj.getString("id");
                    //数量和单位 需要判断有没有数量
                    JSONArray danweiArray = object.getJSONArray("unitList");
                    // number is compared with the text "null" because getString returns that text
                    // for a JSON null. When a number is present, the unit whose id equals
                    // need.unid supplies the name; for example, number 500 with unid 3 and a unit
                    // {id 3, name kg} gives "500kg". If no unit matches, the quantity view keeps
                    // its layout text and danwei stays empty.
                    if (!nobj.getString("number").equals("null")) {
                        for (int i = 0; i < danweiArray.length(); i++) {
                            JSONObject danweis = danweiArray.getJSONObject(i);
                            if (nobj.getInt("unid") == danweis.getInt("id")) {
                                qiugou_tv_shuliang.setText(nobj.getString("number") + danweis.getString("name"));
                                danwei = danweis.getString("name");
                            }
                        }
                    } else {
                        qiugou_tv_shuliang.setText("若干");
                    }

                    //用户信息
                    JSONObject uobj = object.getJSONObject("needUser");
                    //头像
                    String userimg = MyUrl.IMAGE_URL + uobj.getString("head");
                    // The avatar path is appended to IMAGE_URL, then resized and cropped to
                    // 400x400, with a waiting image while it loads and a failure image if it
                    // cannot be loaded.
                    Picasso.with(QiuGouActivity.this)
                            .load(userimg)
                            .resize(400, 400)
                            .centerCrop()
                            .placeholder(R.mipmap.dengdaijiazai).error(R.mipmap.jiazaishibai).into(qiugou_iv_touxiang);
                    System.out.println(userimg);
                    //用户昵称
                    qiugou_tv_yonghu.setText(uobj.getString("nickname"));
                    //会员图标
                    if (uobj.getInt("authority") == 1) {
                        //普通用户
                        System.out.println("普通用户");
                    }
                    // Authority 2 or 3 picks the badge image; 1 or any other value leaves the
                    // badge as the layout set it.
                    if (uobj.getInt("authority") == 2) {
                        //vip
                        qiugou_iv_huiyuan.setImageResource(R.mipmap.icon_vip);
                    }
                    if (uobj.getInt("authority") == 3) {
                        //svip
                        qiugou_iv_huiyuan.setImageResource(R.mipmap.icon_svip);
                    }

                    // Only the first entry of picList is used, and its pic array holds image paths
                    // relative to IMAGE_URL. An empty picList throws JSONException here, after all
                    // the text fields are already filled.
                    JSONArray imgArray = object.getJSONArray("picList");
                    JSONObject iobj = imgArray.getJSONObject(0);
                    JSONArray imgs = iobj.getJSONArray("pic");
                    for (int i = 0; i < imgs.length(); i++) {
                        // Kept final so each thumbnail's click listener captures its own full URL.
                        final String imgUrl = MyUrl.IMAGE_URL + imgs.getString(i);
                        ImageView imageView = new ImageView(QiuGouActivity.this);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(300, 300);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap opens ImageViewActivit with that image's full URL and a
                                // fade in/out transition.
                                intent = new Intent(QiuGouActivity.this, ImageViewActivit.class);
                                intent.putExtra("imgUrl", imgUrl);
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        });
                        // Each thumbnail is loaded, resized and cropped to 300x300, matching the
                        // size of its layout params.
                        Picasso.with(QiuGouActivity.this)
                                .load(MyUrl.IMAGE_URL + imgs.getString(i))
                                .resize(300, 300)
                                .centerCrop()
                                .placeholder(R.mipmap.dengdaijiazai)
                                .error(R.mipmap.jiazaishibai)
                                .into(imageView);
                        qiugou_ll_imgll.addView(imageView);
                        // A blank 30x30 TextView follows each thumbnail as a spacer, so n pictures
                        // add 2n children to the row.
                        TextView textView = new TextView(QiuGouActivity.this);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(30, 30);
                        textView.setLayoutParams(params);
                        qiugou_ll_imgll.addView(textView);
                    }
                } catch (JSONException e) {
                    MY.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Dispatches on view id among the four views registered in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qiugou_iv_fanhui:
                finish();
                break;
            case R.id.qiugou_tv_shoucang:
                //收藏求购
                collect();
                break;
            case R.id.qiugou_tv_jubao:
                //举报求购
                intent = new Intent(QiuGouActivity.this, JuBaoActivity.class);
                // The report screen receives needId, which is empty if the details have not loaded
                // yet.
                intent.putExtra("needId", needId);
                startActivity(intent);
                break;
            case R.id.qiugou_tv_baojia:
                //给求购端报价
                intent = new Intent(QiuGouActivity.this, BaoJiaDanActivity.class);
                // The quote screen receives the request id and the unit name matched in getData.
                intent.putExtra("needId", needId);
                intent.putExtra("danwei", danwei);
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts the current MY.ID and needId to QIUGOUSHOUCANG_URL and passes the server's message to
     * MY.toast whatever its code. A reply that cannot be parsed gets a fixed retry prompt instead.
     * Network errors and cancellation produce no feedback, because those callbacks are empty.
     */
    private void collect() {
        RequestParams requestParams = new RequestParams(MyUrl.QIUGOUSHOUCANG_URL);
        requestParams.addBodyParameter("user.id", MY.ID);
        requestParams.addBodyParameter("need.id", needId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject objec = new JSONObject(s.toString());
                    System.out.println("求购收藏====" + objec);
                    MY.toast(QiuGouActivity.this, objec.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    MY.toast(QiuGouActivity.this, "错误！请稍后重试");
                }


            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
