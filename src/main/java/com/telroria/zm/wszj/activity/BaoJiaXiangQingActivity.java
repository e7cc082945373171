/*
 * Shows the detail of one quote. onCreate binds the views and click handlers first, then initData
 * fills them. initData takes the sender's picture, name and id from the launching Intent, then
 * posts the "offer.id" extra to the detail URL. When the reply has code 2, it fills the text
 * fields and appends a clickable thumbnail for each picture. The userId and userName fields are
 * set in initData and read later by the message button's handler.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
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

import io.rong.imkit.RongIM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//报价详情
public class BaoJiaXiangQingActivity extends Activity {
    private LinearLayout baojiaxiangqing_ll_img;
    private ImageView baojiaxiangqing_iv_fanhui;
    private ImageView baojiaxiangqing_iv_img;
    private ImageView baojiaxiangqing_iv_xiaoxi;
    private ImageView baojiaxiangqing_iv_phone;
    private TextView baojiaxiangqing_tv_name;
    private TextView baojiaxiangqing_tv_sname;
    private TextView baojiaxiangqing_tv_shuliang;
    private TextView baojiaxiangqing_tv_danjia;
    private TextView baojiaxiangqing_tv_guige;
    private TextView baojiaxiangqing_tv_liuyan;
    /**
     * Filled from the "user.id" extra in initData; it is the chat target when the message button
     * is tapped.
     */
    private String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baojiaxiangqing);
        // initView must run first, because initData writes into the view fields it assigns; in the
        // other order those fields are still null.
        initView();
        initData();
    }

    /**
     * 初始化组件
     */
    private void initView() {

        baojiaxiangqing_ll_img= (LinearLayout) findViewById(R.id.baojiaxiangqing_ll_img);
        baojiaxiangqing_iv_fanhui= (ImageView) findViewById(R.id.baojiaxiangqing_iv_fanhui);
        baojiaxiangqing_iv_img= (ImageView) findViewById(R.id.baojiaxiangqing_iv_img);
        baojiaxiangqing_iv_xiaoxi= (ImageView) findViewById(R.id.baojiaxiangqing_iv_xiaoxi);
        baojiaxiangqing_iv_phone= (ImageView) findViewById(R.id.baojiaxiangqing_iv_phone);

        baojiaxiangqing_tv_name= (TextView) findViewById(R.id.baojiaxiangqing_tv_name);
        baojiaxiangqing_tv_sname= (TextView) findViewById(R.id.baojiaxiangqing_tv_sname);
        baojiaxiangqing_tv_shuliang= (TextView) findViewById(R.id.baojiaxiangqing_tv_shuliang);
        baojiaxiangqing_tv_danjia= (TextView) findViewById(R.id.baojiaxiangqing_tv_danjia);
        baojiaxiangqing_tv_guige= (TextView) findViewById(R.id.baojiaxiangqing_tv_guige);
        baojiaxiangqing_tv_liuyan= (TextView) findViewById(R.id.baojiaxiangqing_tv_liuyan);

        baojiaxiangqing_iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        baojiaxiangqing_iv_xiaoxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If getInstance returns null, the tap does nothing; if the extras were absent,
                // userId and userName are null here.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(BaoJiaXiangQingActivity.this, userId, userName);
                }

            }
        });

        baojiaxiangqing_iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    /**
     * Set from the "user.name" extra and passed as the third argument to startPrivateChat.
     */
    private String userName;

    /**
     * 加载数据
     */
    private void initData() {
        MY.show(this);
        // This URL is used exactly as sent, unlike the thumbnails below, which get MyUrl.IMAGE_URL
        // prefixed; it is resized to 400x400 with the waiting and failure images.
        Picasso.with(this).load(getIntent().getStringExtra("user.img"))
                .placeholder(R.mipmap.dengdaijiazai)
                .error(R.mipmap.jiazaishibai)
                .resize(400,400)
                .into(baojiaxiangqing_iv_img);
        baojiaxiangqing_tv_name.setText(getIntent().getStringExtra("user.name"));
        userId=getIntent().getStringExtra("user.id");
        userName=getIntent().getStringExtra("user.name");
        System.out.println("userName === <<"+userName);
        //请求报价详情数据
        RequestParams params = new RequestParams(MyUrl.BAOJIAXIANGQING_URL);
        // The offer id from the Intent is the only body parameter.
        params.addBodyParameter("offer.id",getIntent().getStringExtra("offer.id"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Dismissal is repeated in onError, onCancelled and onFinished, so it is called
                // whichever way the request ends.
                MY.dismiss();
                try {
                    JSONObject object=new JSONObject(s.toString());
                    System.out.println("报价详情======"+object);
                    // Only code 2 is handled; any other code leaves the detail fields blank and
                    // shows no message.
                    int code=object.getInt("code");
                    switch (code){
                        //获取数据成功
                        case 2:
                            // A missing key makes getString throw, and the catch below stops
                            // filling at that point; fields set before it keep their text.
                            JSONObject obj=object.getJSONObject("offer");
                            baojiaxiangqing_tv_liuyan.setText(obj.getString("content"));//留言
                            baojiaxiangqing_tv_sname.setText(obj.getString("name"));//商品名称
                            baojiaxiangqing_tv_shuliang.setText(obj.getString("number"));//数量
                            baojiaxiangqing_tv_danjia.setText(obj.getString("price"));//价格
                            baojiaxiangqing_tv_guige.setText(obj.getString("specification"));//规格
                            //图片
                            JSONArray array=object.getJSONArray("picList");
                            // Only the first element of picList is read; an empty picList throws
                            // from getJSONObject(0) after all the text fields have been set.
                            JSONArray pic=array.getJSONObject(0).getJSONArray("pic");
                            // Each picture adds two children: a 300x300 image and an empty 30x30
                            // TextView used as a gap. For example, three pictures add six views.
                            // The container is never cleared first.
                            for (int i=0;i<pic.length();i++){
                                final ImageView iv=new ImageView(BaoJiaXiangQingActivity.this);
                                Picasso.with(BaoJiaXiangQingActivity.this).load(MyUrl.IMAGE_URL+pic.getString(i))
                                        .resize(300,300)
                                        .placeholder(R.mipmap.dengdaijiazai)
                                        .error(R.mipmap.jiazaishibai)
                                        .into(iv);
                                // These sizes are raw pixels, so the thumbnails appear larger or
                                // smaller depending on screen density.
                                iv.setLayoutParams(new ViewGroup.LayoutParams(300,300));
                                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                TextView textView=new TextView(BaoJiaXiangQingActivity.this);
                                textView.setLayoutParams(new ViewGroup.LayoutParams(30,30));
                                baojiaxiangqing_ll_img.addView(iv);
                                baojiaxiangqing_ll_img.addView(textView);
                                // A final local copy is needed so that each anonymous listener
                                // captures its own URL; the loop index i is not effectively final
                                // and could not be used inside it.
                                final String imgUrl=MyUrl.IMAGE_URL+pic.getString(i);
                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Passes the prefixed full URL under "imgUrl" and replaces
                                        // the default transition with a fade in and out.
                                        Intent intent=new Intent(BaoJiaXiangQingActivity.this,ImageViewActivit.class);
                                        intent.putExtra("imgUrl",imgUrl);
                                        startActivity(intent);
                                        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                                    }
                                });
                            }
                            break;
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed; the screen keeps whatever was set before the
                    // failure.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network or server error the screen stays as filled from the Intent, with
                // nothing from the reply.
                MY.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {
                MY.dismiss();
            }

            @Override
            public void onFinished() {
                // This runs after the success, error or cancel callback, so this dismissal repeats
                // the earlier one.
                MY.dismiss();
            }
        });
    }
}
