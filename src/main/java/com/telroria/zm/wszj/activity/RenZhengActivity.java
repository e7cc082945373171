/*
 * Lets the user pick one image, crop it with the system crop screen and upload it as a multipart
 * POST for ID-card or business-card verification. initData reads the "mInt" extra to choose both
 * the upload URL and the multipart field name. Tapping the image opens a bottom popup whose album
 * option starts the content picker (request 3001). onActivityResult passes the picked Uri to the
 * crop intent (request 2) and stores the returned bitmap in a field. The upload button only
 * proceeds once that bitmap is set, writing it to a cache PNG before posting it with the user id.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;
import com.telroria.zm.wszj.view.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 认证界面
 */
public class RenZhengActivity extends Activity implements View.OnClickListener {


    /**
     * Kept so the popup layout can be inflated each time the image is tapped.
     */
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    /**
     * The cropped image. It stays null until a crop returns data, and upload is refused while it
     * is null.
     */
    private Bitmap bitmap;
    private RoundedImageView renzheng_iv_img;
    private TextView renzheng_tv_fanhui;
    private TextView renzheng_tv_title;
    private TextView renzheng_tv_zhu;
    private TextView renzheng_tv_shangchuan;
    /**
     * Endpoint and multipart field name, both set together by initData. They stay null if "mInt"
     * is neither "0" nor "1".
     */
    String url;
    String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yanzheng);
        initView();
        initData();
    }

    private void initView() {
        inflater = LayoutInflater.from(this);
        renzheng_iv_img = (RoundedImageView) findViewById(R.id.renzheng_iv_img);
        renzheng_tv_fanhui = (TextView) findViewById(R.id.renzheng_tv_fanhui);
        renzheng_tv_title = (TextView) findViewById(R.id.renzheng_tv_title);
        renzheng_tv_zhu = (TextView) findViewById(R.id.renzheng_tv_zhu);
        renzheng_tv_shangchuan = (TextView) findViewById(R.id.renzheng_tv_shangchuan);

        renzheng_iv_img.setOnClickListener(this);
        renzheng_tv_fanhui.setOnClickListener(this);
        renzheng_tv_shangchuan.setOnClickListener(this);
    }

    private void initData() {
        // The caller must pass "mInt" as "0" (identity card, field "idCard") or "1" (name card,
        // field "nameCard"). A missing extra gives a null String, and a string switch on null
        // throws NullPointerException.
        switch (getIntent().getStringExtra("mInt")) {
            case "0":
                renzheng_tv_title.setText("身份认证");
                renzheng_tv_zhu.setText("注：请上传清晰完整，真实有效的身份证附件");
                url = MyUrl.SHENFENYANZHENG_URL;
                key = "idCard";
                break;
            case "1":
                renzheng_tv_title.setText("名片认证");
                renzheng_tv_zhu.setText("注：请上传清晰完整，真实有效的名片附件");
                url = MyUrl.MINGPIANYANZHENG_URL;
                key = "nameCard";
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.renzheng_tv_fanhui:
                finish();
                break;
            case R.id.renzheng_iv_img:
                // A new popup is built on each tap. The field holds the latest one so the two
                // button listeners dismiss the popup that is showing.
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
                        // ACTION_GET_CONTENT with an image MIME type lets any installed picker
                        // return an image Uri, delivered to onActivityResult under 3001.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, 3001);
                        popupWindow.dismiss();
                    }
                });
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // A background drawable is set so that, together with focusable and
                // outside-touchable, a touch outside the popup closes it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // The popup is shown at the bottom of the screen, full width and as tall as its
                // content.
                popupWindow.showAtLocation(new View(this), Gravity.BOTTOM, 0, -1);
                break;
            case R.id.renzheng_tv_shangchuan:
                // The bitmap only exists after a successful crop, so this is the gate that makes
                // the user finish pick-and-crop first.
                if (bitmap != null) {
                    upImg();
                } else {
                    MY.toast(this, "请添加图片");
                }
                break;
        }
    }

    private void upImg() {
        MY.show(this);
        // The bitmap is written to a file first because the multipart body is given a File, not
        // the bitmap.
        File file = saveBitmapFile(bitmap);

        RequestParams params = new RequestParams(url);
        params.setMultipart(true);
        // The body carries the user id under "user.id" and the image under the field name chosen
        // in initData.
        params.addBodyParameter("user.id", MY.ID);
        params.addBodyParameter(key, file);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    System.out.println("上传====" + jsonObject);
                    int code = jsonObject.getInt("code");
                    // Code 2 counts as success: the server message is shown and the screen closes.
                    // Any other code shows the message but stays open so the user can retry.
                    if (code == 2) {
                        MY.toast(RenZhengActivity.this, jsonObject.getString("message"));
                        finish();
                    } else {
                        MY.toast(RenZhengActivity.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MY.toast(RenZhengActivity.this, "上传失败");
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MY.dismiss();
                MY.toast(RenZhengActivity.this, "上传失败，请检查网络");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result 3001 is the picker. Only a null Intent is treated as a cancel; the result code is
        // not checked.
        if (requestCode == 3001) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            startImageZoom(uri);
        }

        // Request code 2 is the crop result. Because return-data is set, the cropped bitmap
        // arrives in the extras under "data"; a cancelled crop or one without it is ignored.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null && data.getParcelableExtra("data") != null) {
                Bundle extras = data.getExtras();
                bitmap = extras.getParcelable("data");
                showImage();
            }
        }
    }

    private void showImage() {
        renzheng_iv_img.setImageBitmap(bitmap);
    }

    /**
     * The crop aspect ratio is 86:54 and the output is 430x270. That is exactly 5 times the ratio
     * (86×5=430, 54×5=270), so the output keeps the same proportions.
     */
    private void startImageZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 86);
        intent.putExtra("aspectY", 54);
        intent.putExtra("outputX", 430);
        intent.putExtra("outputY", 270);
        // return-data makes the crop screen put the bitmap itself into the result extras under
        // "data", which is what onActivityResult reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    public File saveBitmapFile(Bitmap bitmap) {

        // Each upload reuses one fixed file in the cache directory, deleting any earlier copy
        // first. PNG is lossless, so the quality value 90 has no effect.
        File file = new File(getCacheDir(), "myimg.png");// 将要保存图片的路径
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
}
