/*
 * Shows one supply listing fetched by the id in the launching intent, and lets the viewer collect
 * it, report it, open the poster's profile, or attach one extra picture with text. onCreate binds
 * the views and calls getData, whose callback fills the screen and stores needId and the poster's
 * details in fields that the later click handlers read. A picture goes from choice to a gallery
 * pick (request 3001), then a system crop (request 2), then the bitmap field, and upData writes it
 * to a cache file and posts it as multipart. Each network call shows MY's progress indicator and
 * dismisses it in every callback.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;
import com.telroria.zm.wszj.view.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WoDeGongYingActivity extends Activity implements View.OnClickListener{
    private ImageView wodegongying_iv_fanhui,wodegongying_iv_shangchuan,wodegongying_iv_huiyuan;
    private TextView wodegongying_tv_tijiao,wodegongying_tv_yonghu,wodegongying_tv_shangpin,wodegongying_tv_guige,wodegongying_tv_shuliang,wodegongying_tv_didian,wodegongying_tv_chandi,wodegongying_tv_cishu,wodegongying_tv_jubao,wodegongying_tv_miaoshu,wodegongying_tv_shoucang;
    private LinearLayout wodegongyingxiangqing_ll_img;
    private RoundedImageView wodegongying_iv_touxiang;
    private RelativeLayout wodegongying_rl_user;
    /**
     * Id of the loaded supply, copied from the response rather than the intent extra; collect, the
     * report screen and upData all send it, and it stays null until getData succeeds.
     */
    private String needId;
    private EditText wodegongying_et_miaoshu;
    /**
     * The cropped picture returned by the crop screen; upData refuses to submit while it is null.
     */
    Bitmap bitmap;
   private PopupWindow popupWindow;
   private LayoutInflater inflater;
   private Intent intent;
    /**
     * Poster details filled by getData and forwarded to the profile screen; tapping the profile
     * before the load finishes forwards null extras.
     */
    private String userid,username,userimg,company,address;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wodegongying);
        initView();
        getData(getIntent().getStringExtra("supply.id"));
        // Only choice uses the inflater, and it runs on a later click, so assigning it after
        // getData starts is early enough.
        inflater = LayoutInflater.from(this);
    }

    private void initView() {
        wodegongying_tv_tijiao = (TextView) findViewById(R.id.wodegongying_tv_tijiao);
        wodegongying_rl_user = (RelativeLayout) findViewById(R.id.wodegongying_rl_user);
        wodegongyingxiangqing_ll_img = (LinearLayout) findViewById(R.id.wodegongyingxiangqing_ll_img);
        wodegongying_iv_fanhui = (ImageView) findViewById(R.id.wodegongying_iv_fanhui);
        wodegongying_iv_touxiang = (RoundedImageView) findViewById(R.id.wodegongying_iv_touxiang);
        wodegongying_tv_yonghu = (TextView) findViewById(R.id.wodegongying_tv_yonghu);
        wodegongying_tv_shangpin = (TextView) findViewById(R.id.wodegongying_tv_shangpin);
        wodegongying_tv_guige = (TextView) findViewById(R.id.wodegongying_tv_guige);
        wodegongying_tv_shuliang = (TextView) findViewById(R.id.wodegongying_tv_shuliang);
        wodegongying_tv_didian = (TextView) findViewById(R.id.wodegongying_tv_didian);
        wodegongying_tv_chandi = (TextView) findViewById(R.id.wodegongying_tv_chandi);
        wodegongying_tv_miaoshu = (TextView) findViewById(R.id.wodegongying_tv_miaoshu);
        wodegongying_tv_cishu = (TextView) findViewById(R.id.wodegongying_tv_cishu);
        wodegongying_tv_shoucang = (TextView) findViewById(R.id.wodegongying_tv_shoucang);
        wodegongying_tv_jubao = (TextView) findViewById(R.id.wodegongying_tv_jubao);
        wodegongying_iv_shangchuan = (ImageView) findViewById(R.id.wodegongying_iv_shangchuan);
        wodegongying_et_miaoshu = (EditText) findViewById(R.id.wodegongying_et_miaoshu);
        wodegongying_iv_huiyuan = (ImageView) findViewById(R.id.wodegongying_iv_huiyuan);
        wodegongying_iv_shangchuan.setOnClickListener(this);
        wodegongying_iv_fanhui.setOnClickListener(this);
        wodegongying_tv_shoucang.setOnClickListener(this);
        wodegongying_tv_jubao.setOnClickListener(this);
        wodegongying_tv_tijiao.setOnClickListener(this);
        wodegongying_rl_user.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.wodegongying_iv_fanhui:
                finish();
                break;
            case R.id.wodegongying_rl_user:
                intent = new Intent(WoDeGongYingActivity.this, UserDataActivity.class);
                intent.putExtra("userid",userid);
                intent.putExtra("username",username);
                intent.putExtra("userimg",userimg);
                intent.putExtra("company",company);
                intent.putExtra("address",address);
                startActivity(intent);
                break;
            case R.id.wodegongying_tv_shoucang:
                collect();
                break;
            case R.id.wodegongying_tv_jubao:
                intent = new Intent(WoDeGongYingActivity.this, JuBaoActivity.class);
                intent.putExtra("needId",needId);
                startActivity(intent);
                break;
            case R.id.wodegongying_iv_shangchuan:
                choice();
                break;
            case R.id.wodegongying_tv_tijiao:
                upData();
                break;
        }
    }
    /**
     * Loads the supply by id and fills every field on success. The view writes are safe here
     * because xUtils delivers callbacks on the main thread.
     */
    private void getData(String getId) {
        MY.show(WoDeGongYingActivity.this);
        RequestParams params = new RequestParams(MyUrl.GONGYINGXIANGQING_URL);
        params.addBodyParameter("supply.id",getId);
        System.out.println("supply.id====="+getId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                MY.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s.toString());
                    System.out.println("供应详情====="+jsonObject);
                    // Only code 2 is treated as success; any other code shows the server's message
                    // and leaves the screen empty.
                    if(jsonObject.getInt("code")==2){
                        JSONArray danweiArray = jsonObject.getJSONArray("unitList");
                        JSONObject gongyingObjet = jsonObject.getJSONObject("supply");
                        wodegongying_tv_shangpin.setText(gongyingObjet.getString("name"));
                        wodegongying_tv_guige.setText(gongyingObjet.getString("specification"));
                        needId = gongyingObjet.getString("id");
                        // org.json's getString turns a JSON null into the text "null", so this
                        // catches a missing quantity and shows fixed placeholder text instead.
                        if(!gongyingObjet.getString("number").equals("null")){
                            for (int i = 0; i <danweiArray.length() ; i++) {
                                JSONObject danweiObject = danweiArray.getJSONObject(i);
                                // Finds the unit whose id matches the supply's unid and appends
                                // its name. For example, number "50" with unid 3 and unit {id 3,
                                // name "kg"} shows "50kg". If no unit matches, the quantity view
                                // stays unset.
                                if(gongyingObjet.getInt("unid")==danweiObject.getInt("id")){
                                    wodegongying_tv_shuliang.setText(gongyingObjet.getString("number")+danweiObject.getString("name"));
                                }
                            }
                        }else{
                            wodegongying_tv_shuliang.setText("若干");
                        }
                        wodegongying_tv_didian.setText(gongyingObjet.getString("installAddress"));
                        wodegongying_tv_chandi.setText(gongyingObjet.getString("provenance"));
                        wodegongying_tv_miaoshu.setText(gongyingObjet.getString("describes"));
                        wodegongying_tv_cishu.setText(gongyingObjet.getString("browse"));
                        if(jsonObject.getJSONArray("otherpicList")!=null){
                            System.out.println("54564d4f6e89fr4w4f65we4f8we7rw456rf14s");
                        }
                        JSONObject userObjet = jsonObject.getJSONObject("supplyUser");
                        Authority(userObjet.getInt("authority"));
                        wodegongying_tv_yonghu.setText(userObjet.getString("nickname"));
                        Picasso.with(WoDeGongYingActivity.this).load(MyUrl.IMAGE_URL+userObjet.getString("head")).resize(200, 200).centerCrop().placeholder(R.mipmap.dengdaijiazai).error(R.mipmap.jiazaishibai).into(wodegongying_iv_touxiang);
                        // When the poster's username differs from MY.USERNAME, removing the key
                        // listener makes the text box read-only, so only the poster can type a
                        // description.
                        if(!userObjet.getString("username").equals(MY.USERNAME)){
                            wodegongying_et_miaoshu.setKeyListener(null);
                        }
                        userid = userObjet.getString("id");
                        username = userObjet.getString("nickname");
                        company = userObjet.getString("company");
                        userimg = MyUrl.IMAGE_URL+userObjet.getString("head");
                        address = userObjet.getString("address");
                        // Only the first picList entry is read. If picList is empty,
                        // getJSONObject(0) throws, and the catch below skips building the gallery
                        // while keeping the fields already set.
                        JSONArray pictureArray = jsonObject.getJSONArray("picList");
                        JSONObject pictureObject = pictureArray.getJSONObject(0);
                        JSONArray imgArray = pictureObject.getJSONArray("pic");
                        // Each path in "pic" becomes a 300x300 cropped thumbnail followed by a
                        // 30x30 empty TextView that spaces the thumbnails apart.
                        for (int i = 0; i < imgArray.length(); i++) {
                            ImageView iv = new ImageView(WoDeGongYingActivity.this);
                            iv.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
                            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            TextView tv = new TextView(WoDeGongYingActivity.this);
                            tv.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
                            // Declared final so the click listener below can capture the full URL
                            // of this thumbnail.
                            final String uri = MyUrl.IMAGE_URL + imgArray.getString(i);
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reuses the shared intent field and fades into the full-size
                                    // image viewer for the tapped thumbnail.
                                    intent = new Intent(WoDeGongYingActivity.this, ImageViewActivit.class);
                                    intent.putExtra("imgUrl", uri);
                                    startActivity(intent);
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                            });
                            Picasso.with(WoDeGongYingActivity.this).load(uri).resize(300, 300).centerCrop().placeholder(R.mipmap.dengdaijiazai).error(R.mipmap.jiazaishibai).into(iv);
                            wodegongyingxiangqing_ll_img.addView(iv);
                            wodegongyingxiangqing_ll_img.addView(tv);
                        }
                    }else{
                        MY.toast(WoDeGongYingActivity.this,jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable error, boolean b) {
                MY.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                MY.dismiss();
            }

            // xUtils calls onFinished after whichever of onSuccess, onError or onCancelled fired,
            // so dismiss is reached a second time here.
            @Override
            public void onFinished() {
                MY.dismiss();
            }
        });
    }
    /**
     * Posts the current user's MY.ID and the loaded needId, then toasts whatever message the
     * server returns without checking its code. A reply that cannot be parsed gets a generic error
     * toast.
     */
    private void collect() {
        MY.show(this);
        RequestParams params = new RequestParams(MyUrl.QIUGOUSHOUCANG_URL);
        params.addBodyParameter("user.id", MY.ID);
        params.addBodyParameter("supply.id",needId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                MY.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s.toString());
                    System.out.println("求购收藏===="+jsonObject);
                    MY.toast(WoDeGongYingActivity.this, jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    MY.toast(WoDeGongYingActivity.this, "错误！请稍后重试");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                MY.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                MY.dismiss();
            }

            @Override
            public void onFinished() {
                MY.dismiss();
            }
        });
    }


    /**
     * Sets the membership badge: 1 hides it, 2 and 3 swap in the two badge icons, and any other
     * value leaves the badge from the layout as it is.
     */
    private void Authority(int authority){
        if(authority==1)
            wodegongying_iv_huiyuan.setVisibility(View.GONE);
        if(authority==2)
            wodegongying_iv_huiyuan.setImageResource(R.mipmap.icon_vip);
        if(authority==3)
            wodegongying_iv_huiyuan.setImageResource(R.mipmap.icon_svip);
    }
    /**
     * Builds a new bottom popup from the layout on each call. Only the cancel and gallery buttons
     * get listeners.
     */
    private void choice() {
        View view = inflater.inflate(R.layout.tianjiatupian_tanchaung, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.tianjiatupian_quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.tianjiatupian_xiangcexuanze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
                intentFromGallery.setType("image/*");
                // 3001 is matched in onActivityResult, which passes the picked image on to the
                // crop step.
                startActivityForResult(intentFromGallery, 3001);
                popupWindow.dismiss();
            }
        });
        // A focusable popup with a background drawable set lets a touch outside or the back key
        // close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(new View(WoDeGongYingActivity.this), Gravity.BOTTOM, 0, -1);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery result's resultCode is not checked. Only a null Intent, as a cancelled pick
        // returns, stops the crop from starting.
        if (requestCode == 3001) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            startImageZoom(uri);
        }
        // 2 is the crop request. With return-data set, the crop screen puts the cropped bitmap in
        // the extras under "data", which becomes the preview and the bitmap to upload.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null && data.getParcelableExtra("data") != null) {
                Bundle extras = data.getExtras();
                bitmap = extras.getParcelable("data");
                wodegongying_iv_shangchuan.setImageBitmap(bitmap);
            }
        }
    }
    /**
     * Asks the system crop activity for a 1:1 crop scaled to 300x300 and returned inline as a
     * bitmap extra rather than as a file.
     */
    private void startImageZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }
    /**
     * Writes the bitmap to a fixed name in the cache directory, deleting any earlier copy first,
     * so every upload reuses one file. PNG is lossless, so Bitmap.compress ignores the quality of
     * 90. The File is returned even if writing failed.
     */
    public File saveBitmapFile(Bitmap bitmap) {
        File file = new File(getCacheDir(), "myimg.png");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                out.flush();
            }
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
    /**
     * Checks the description before the picture, so an empty description is reported first even
     * when no picture has been chosen either.
     */
    private void upData() {
        if(TextUtils.isEmpty(wodegongying_et_miaoshu.getText())){
            MY.toast(this, "还未填写文字说明");
        }else if(bitmap==null){
            MY.toast(this, "请添加一张图片");
        }else{
            File mimgs = saveBitmapFile(bitmap);
            MY.show(this);
            RequestParams params = new RequestParams(MyUrl.GONGYINGXIANGQINGTUWEN_URL);
            // Multipart encoding is needed to send the File part alongside the text fields.
            params.setMultipart(true);
            params.addBodyParameter("supply.id",needId);
            params.addBodyParameter("supply.otherWords",wodegongying_et_miaoshu.getText().toString());
            params.addBodyParameter("pic",mimgs);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    MY.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(s.toString());
                        // On code 2 a dialog offers one button, which closes the dialog and
                        // finishes this screen; any other code toasts the server's message and
                        // keeps the entered text and picture for another try.
                        if(jsonObject.getInt("code") == 2){
                            AlertDialog.Builder builder = new AlertDialog.Builder(WoDeGongYingActivity.this);
                            builder.setMessage("恭喜！提交更多图文成功,前往供应页查看");
                            builder.setNegativeButton("返回上一页", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            builder.show();
                        }else{
                            MY.toast(WoDeGongYingActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    MY.dismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    MY.dismiss();
                }

                @Override
                public void onFinished() {
                    MY.dismiss();
                }
            });
        }
    }
}
