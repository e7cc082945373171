/*
 * Shows the profile held in the static MY fields and lets the user change the nickname and the
 * avatar, or open RenZhengActivity for either verification row. Each time the activity resumes,
 * denglu posts MY.USERNAME and MY.PASSWORD, copies the returned user object into MY, and putData
 * paints those values onto the views. The avatar path runs choice → onActivityResult(3001) →
 * startImageZoom → onActivityResult(2) → showImage → upImage, which writes the bitmap to a cache
 * file and uploads it. A successful nickname save or upload calls denglu again, so MY and the
 * views reload from the server. Response code 2 is treated as success everywhere, and the dialog,
 * builder and bitmap fields are shared across these steps.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;
import com.telroria.zm.wszj.view.RoundImageView;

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
 * 个人资料
 */
public class GeRenZiLiaoActivity extends Activity implements View.OnClickListener {


    /**
     * Rebuilt on every choice call; the picker's two click listeners read this field to close the
     * popup.
     */
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    private RelativeLayout gerenziliao_rl_touxiang;
    private RelativeLayout gerenziliao_rl_nicheng;
    /**
     * Used for both the nickname editor and the avatar preview; each use creates a new builder
     * before showing.
     */
    private AlertDialog.Builder builder;
    private EditText xiugainicheng_et_name;
    /**
     * Holds whichever dialog was shown last, either the nickname editor or the avatar preview, so
     * every dismiss in onClick and putName acts on that one.
     */
    private Dialog dialog;
    private ImageView dialog_iv_img;
    private ImageView dialog_iv_guanbi;
    private TextView dialog_tv_chongxuan;
    private TextView dialog_tv_baocun;
    /**
     * Cropped avatar taken from the crop result in onActivityResult, then read by showImage, by
     * upImage and by the upload success callback.
     */
    private Bitmap bitmap;
    private RoundImageView gerenziliao_iv_touxiang;
    private ImageView gerenziliao_iv_fanhui;
    private TextView gerenziliao_tv_zhenshixingming;
    private TextView gerenziliao_tv_nicheng;
    private TextView gerenziliao_tv_zhanghao;
    private TextView gerenziliao_tv_gongsi;
    private TextView gerenziliao_tv_suozaidiqu;
    private TextView gerenziliao_tv_shenfenrenzheng;
    private TextView gerenziliao_tv_mingpianrenzheng;
    private TextView gerenziliao_tv_phone;
    private TextView gerenziliao_tv_qq;
    private RelativeLayout shenfenrenzheng;
    private RelativeLayout mingpianrenzheng;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gerenziliao);
        initView();    //初始化
        // inflater is only used from click handlers and result callbacks, which cannot run before
        // onCreate returns, so assigning it after initView is enough.
        inflater = LayoutInflater.from(this);  //获取动态布局
    }

    private void initView() {
        shenfenrenzheng = (RelativeLayout) findViewById(R.id.shenfenrenzheng);//身份认证
        mingpianrenzheng = (RelativeLayout) findViewById(R.id.mingpianrenzheng);//名片认证
        gerenziliao_iv_fanhui = (ImageView) findViewById(R.id.gerenziliao_iv_fanhui);//返回

        gerenziliao_iv_touxiang = (RoundImageView) findViewById(R.id.gerenziliao_iv_touxiang);//头像
        gerenziliao_rl_touxiang = (RelativeLayout) findViewById(R.id.gerenziliao_rl_touxiang);//头像修改	
        gerenziliao_rl_nicheng = (RelativeLayout) findViewById(R.id.gerenziliao_rl_nicheng);//昵称修改
        gerenziliao_tv_zhenshixingming = (TextView) findViewById(R.id.gerenziliao_tv_zhenshixingming);//真实姓名
        gerenziliao_tv_nicheng = (TextView) findViewById(R.id.gerenziliao_tv_nicheng);	//昵称
        gerenziliao_tv_zhanghao = (TextView) findViewById(R.id.gerenziliao_tv_zhanghao);//账号
        gerenziliao_tv_gongsi = (TextView) findViewById(R.id.gerenziliao_tv_gongsi);//公司
        gerenziliao_tv_suozaidiqu = (TextView) findViewById(R.id.gerenziliao_tv_suozaidiqu);//所在地区
        gerenziliao_tv_shenfenrenzheng = (TextView) findViewById(R.id.gerenziliao_tv_shenfenrenzheng);//身份认证
        gerenziliao_tv_mingpianrenzheng = (TextView) findViewById(R.id.gerenziliao_tv_mingpianrenzheng);//名片认证
        gerenziliao_tv_phone = (TextView) findViewById(R.id.gerenziliao_tv_phone);	//手机
        gerenziliao_tv_qq = (TextView) findViewById(R.id.gerenziliao_tv_qq);//QQ

        // The activity is the single listener here; onClick tells sources apart by view id,
        // including the dialog buttons wired later in onClick and showImage.
        gerenziliao_iv_fanhui.setOnClickListener(this);//返回
        gerenziliao_rl_touxiang.setOnClickListener(this);//头像修改	
        gerenziliao_rl_nicheng.setOnClickListener(this);//昵称修改
        gerenziliao_tv_phone.setOnClickListener(this);//手机
        gerenziliao_tv_qq.setOnClickListener(this);//QQ
        shenfenrenzheng.setOnClickListener(this);	//身份认证	
        mingpianrenzheng.setOnClickListener(this);//名片认证	
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including coming back from RenZhengActivity, so
        // profile fields and both verification statuses are fetched again each time, not only once
        // in onCreate.
        denglu(MY.USERNAME, MY.PASSWORD);//登陆
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gerenziliao_iv_fanhui://返回
                finish();
                break;
            case R.id.gerenziliao_rl_touxiang://头像修改	
                choice();//选择
                break;
            case R.id.gerenziliao_rl_nicheng://昵称修改
                builder = new AlertDialog.Builder(this);//创建对象
                // The editor's buttons use this activity as listener, so their clicks come back
                // into this same switch under the xiugainicheng_* ids.
                View vv = inflater.inflate(R.layout.xiugainicheng_tanchuang, null);//动态布局
                xiugainicheng_et_name = (EditText) vv.findViewById(R.id.xiugainicheng_et_name);//name
                vv.findViewById(R.id.xiugainicheng_tv_quxiao).setOnClickListener(this);//	取消
                vv.findViewById(R.id.xiugainicheng_tv_baocun).setOnClickListener(this);//保存
                builder.setView(vv);//设置
                // show() displays the dialog and also returns it; keeping it in dialog lets cancel
                // and a successful save close it.
                dialog = builder.show();//显示
                break;
            case R.id.shenfenrenzheng://身份认证	
                Intent a = new Intent(this, RenZhengActivity.class);
                // Both verification rows open the same activity and differ only in the string
                // extra mInt, "0" here and "1" below.
                a.putExtra("mInt", "0");
                startActivity(a);
                break;
            case R.id.mingpianrenzheng://名片认证
                Intent b = new Intent(this, RenZhengActivity.class);
                b.putExtra("mInt", "1");
                startActivity(b);
                break;
            // These three cases come from the preview built in showImage: reselect closes it and
            // reopens the picker, save closes it and uploads the current bitmap, close just
            // dismisses it.
            case R.id.dialog_tv_chongxuan://重选
                dialog.dismiss();
                choice();
                break;
            case R.id.dialog_tv_baocun://保存
                dialog.dismiss();
                upImage();
                break;
            case R.id.dialog_iv_guanbi://关闭
                dialog.dismiss();
                break;
            case R.id.xiugainicheng_tv_quxiao://取消
                dialog.dismiss();
                break;
            case R.id.xiugainicheng_tv_baocun://保存
                // An empty field shows a toast and leaves the editor open, so no request is sent;
                // text made only of spaces still passes.
                if (TextUtils.isEmpty(xiugainicheng_et_name.getText())) {
                    MY.toast(this, "请输入昵称");
                    return;
                }
                // The suffix depends on MY.SEX: "1" appends 先生, "2" appends 女士, any other value
                // appends nothing; for example, typing abc with SEX "2" sends abc女士.
                String sex = "";
                if (MY.SEX.equals("1")) {
                    sex = "先生";
                }
                if (MY.SEX.equals("2")) {
                    sex = "女士";
                }
                String nickname = xiugainicheng_et_name.getText().toString() + sex;//获取昵称
                putName(nickname);//传名字
                break;
        }
    }

    /**
     * 传名字
     *
     * @param nickname
     */
    private void putName(final String nickname) {
        // Sends the full nickname and MY.ID as form fields; the MY.show call here is paired with
        // MY.dismiss in each callback below.
        MY.show(this);
        RequestParams params = new RequestParams(MyUrl.XIUGAINICHENG_URL);//修改名称地址
        params.addBodyParameter("user.nickname", nickname);//添加nickname
        params.addBodyParameter("user.id", MY.ID);//添加id
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    System.out.println("修改昵称=====" + object);
                    // On code 2 the label gets the suffixed name at once, the editor is dismissed
                    // and denglu reloads MY; any other code shows the server message and keeps the
                    // editor open for another try.
                    if (object.getInt("code") == 2) {
                        MY.toast(GeRenZiLiaoActivity.this, object.getString("message"));	//返回信息
                        gerenziliao_tv_nicheng.setText(nickname);
                        dialog.dismiss();	//隐藏
                        denglu(MY.USERNAME, MY.PASSWORD);//登陆

                    } else {
                        MY.toast(GeRenZiLiaoActivity.this, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Error, cancel and finish each call MY.dismiss as well, so it runs whichever way the
            // request ends.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MY.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MY.dismiss();
            }

            @Override
            public void onFinished() {
                MY.dismiss();
            }
        });
    }

    /**
     * 选择
     */
    private void choice() {
        // Builds a new bottom popup from tianjiatupian_tanchaung with a cancel button and a
        // gallery button.
        View vs = inflater.inflate(R.layout.tianjiatupian_tanchaung, null);
        popupWindow = new PopupWindow(vs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vs.findViewById(R.id.tianjiatupian_quxiao).setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {

                popupWindow.dismiss();

            }
        });
        vs.findViewById(R.id.tianjiatupian_xiangcexuanze).setOnClickListener(new View.OnClickListener() {//相册选择
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 3001);
                popupWindow.dismiss();
            }
        });
        // Focus, outside touch and a non-null background together let a tap outside the popup, or
        // the back key, close it.
        popupWindow.setFocusable(true);//获取焦点
        popupWindow.setOutsideTouchable(true);//外部可触摸
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(new View(this), Gravity.BOTTOM, 0, -1);//进入位置
    }

    /**
     * 赋值
     */
    private void putData() {
        // The image URL is IMAGE_URL followed by the stored head path; Picasso scales it to fill
        // 600×600 and trims the overflow, shows dengdaijiazai while loading and jiazaishibai if
        // the load fails.
        Picasso.with(this).load(MyUrl.IMAGE_URL + MY.HEAD).resize(600, 600).centerCrop()
                .placeholder(R.mipmap.dengdaijiazai)
                .error(R.mipmap.jiazaishibai)
                .into(gerenziliao_iv_touxiang);
        gerenziliao_tv_zhenshixingming.setText(MY.REALNAME);
        gerenziliao_tv_nicheng.setText(MY.NICKNAME);
        gerenziliao_tv_zhanghao.setText(MY.USERNAME);
        gerenziliao_tv_gongsi.setText(MY.COMPANY);
        gerenziliao_tv_suozaidiqu.setText(MY.ADDRESS);
        // Statuses "1" and "2" disable the row so its clicks no longer reach onClick; "0" and "4"
        // keep it clickable. Any other value leaves the label text and the enabled state as they
        // were.
        switch (MY.ISTATUS) {
            case "0":
                gerenziliao_tv_shenfenrenzheng.setText("未认证");//身份认证状态
                shenfenrenzheng.setEnabled(true);
                break;
            case "1":
                gerenziliao_tv_shenfenrenzheng.setText("待审核");
                shenfenrenzheng.setEnabled(false);
                break;
            case "2":
                gerenziliao_tv_shenfenrenzheng.setText("已认证");
                shenfenrenzheng.setEnabled(false);
                break;
            case "4":
                gerenziliao_tv_shenfenrenzheng.setText("审核驳回");
                shenfenrenzheng.setEnabled(true);
                break;
        }
        //0未认证 1待审核 2已认证 4驳回
        switch (MY.NSTATUS) {
            case "0":
                gerenziliao_tv_mingpianrenzheng.setText("未认证");//名片认证状态
                mingpianrenzheng.setEnabled(true);
                break;
            case "1":
                gerenziliao_tv_mingpianrenzheng.setText("待审核");
                mingpianrenzheng.setEnabled(false);
                break;
            case "2":
                gerenziliao_tv_mingpianrenzheng.setText("已认证");
                mingpianrenzheng.setEnabled(false);
                break;
            case "4":
                gerenziliao_tv_mingpianrenzheng.setText("审核驳回");
                mingpianrenzheng.setEnabled(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pick that returns no Intent ends here; otherwise the chosen Uri goes to the cropper,
        // whose reply comes back under request code 2.
        if (requestCode == 3001) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            //裁剪
            startImageZoom(uri);
        }
        if (requestCode == 2) {
            // The crop result is used only when it is RESULT_OK and carries a bitmap under "data",
            // which the return-data extra in startImageZoom asks for.
            if (resultCode == RESULT_OK && null != data && data.getParcelableExtra("data") != null) {
                Bundle b = data.getExtras();
                bitmap = b.getParcelable("data");
                showImage();
            }
        }
    }

    /**
     * 裁剪系统参数
     *
     * @param uri
     */
    private void startImageZoom(Uri uri) {
        // aspectX and aspectY of 1 force a square selection, outputX and outputY scale it to
        // 300×300, and return-data true asks for the bitmap itself in the result extras rather
        // than a file.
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
     * 显示
     */
    private void showImage() {
        // The preview's three controls use this activity as listener, landing in the dialog_*
        // cases of onClick; the picture shown is the bitmap field, so reselecting and cropping
        // again replaces it.
        builder = new AlertDialog.Builder(this);//创建对象
        View view = inflater.inflate(R.layout.dialog_touxiang, null);//动态布局
        dialog_iv_img = (ImageView) view.findViewById(R.id.dialog_iv_img);//图片
        dialog_iv_guanbi = (ImageView) view.findViewById(R.id.dialog_iv_guanbi);//关闭
        dialog_tv_baocun = (TextView) view.findViewById(R.id.dialog_tv_baocun);//保存
        dialog_tv_chongxuan = (TextView) view.findViewById(R.id.dialog_tv_chongxuan);//重选

        dialog_iv_guanbi.setOnClickListener(this);//	关闭
        dialog_tv_chongxuan.setOnClickListener(this);//重选
        dialog_tv_baocun.setOnClickListener(this);//保存
        builder.setView(view);//设置
        dialog = builder.show();//显示
        dialog_iv_img.setImageBitmap(bitmap);	//赋值
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param bitmap
     */
    public File saveBitmapFile(Bitmap bitmap) {
        // A fixed name in the cache directory means each upload overwrites the previous temporary
        // file; any old copy is deleted first.
        File file = new File(getCacheDir(), "myimg.png");//将要保存图片的路径
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value 90; the stream is flushed
            // only when compress reports success.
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
     * 修改头像
     */
    private void upImage() {
        MY.show(this);
        // Uses the bitmap from the last crop; the file is sent as the multipart part named head,
        // together with user.id.
        File imgs = saveBitmapFile(bitmap);//获取图片
        RequestParams params = new RequestParams(MyUrl.XIUGAITOUXIANG_URL);
        params.setMultipart(true);
        params.addBodyParameter("head", imgs);
        params.addBodyParameter("user.id", MY.ID);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    System.out.println(object);
                    // On code 2 the new bitmap is shown right away and denglu refreshes MY.HEAD
                    // and the other fields; any other code leaves the view unchanged and shows no
                    // message.
                    if (object.getInt("code") == 2) {
                        MY.toast(GeRenZiLiaoActivity.this, object.getString("message"));
                        gerenziliao_iv_touxiang.setImageBitmap(bitmap);
                        denglu(MY.USERNAME, MY.PASSWORD);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MY.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MY.dismiss();
            }

            @Override
            public void onFinished() {
                MY.dismiss();
            }
        });
    }

    /**
     * 登录
     *
     * @param name
     * @param pass
     */
    private void denglu(String name, String pass) {
        // Posts the given username and password to HUOQUTIANSHU; called from onResume and after
        // each successful nickname or avatar change.
        MY.show(this);
        RequestParams params = new RequestParams(MyUrl.HUOQUTIANSHU);
        params.addBodyParameter("user.username", name);
        params.addBodyParameter("user.password", pass);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // 响应中含密码和token，只输出状态码
                    System.out.println("登录code======" + object.optInt("code"));
                    if (object.getInt("code") == 2) {
                        // Every field is read with getString, so a missing key throws
                        // JSONException before putData runs, and the MY fields assigned before
                        // that key keep their new values.
                        JSONObject objectData = object.getJSONObject("user");
                        MY.HEAD = objectData.getString("head");//head
                        MY.USERNAME = objectData.getString("username");//username
                        MY.REALNAME = objectData.getString("realname");//realname
                        MY.NICKNAME = objectData.getString("nickname");//nickname
                        MY.COMPANY = objectData.getString("company");//company
                        MY.ADDRESS = objectData.getString("address");//address
                        // PASSWORD is replaced by the server's value, and that is what the next
                        // denglu call sends.
                        MY.PASSWORD = objectData.getString("password");//密码
                        MY.ID = objectData.getString("id");//id
                        MY.TOKEN = object.getString("token");//token
                        MY.IDCARD = objectData.getString("idCard");//身份证
                        MY.ISTATUS = objectData.getString("istatus");//身份认证状态
                        MY.NAMECARD = objectData.getString("nameCard");//名片
                        MY.NSTATUS = objectData.getString("nstatus");//名片认证状态
                        MY.SEX = objectData.getString("sex");//sex
                        // putData runs only after every MY field above is set, so the labels and
                        // the enabled state of each row match this response.
                        putData();//赋值
                    } else {
                        MY.toast(GeRenZiLiaoActivity.this, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MY.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MY.dismiss();
            }

            @Override
            public void onFinished() {
                MY.dismiss();
            }
        });
    }
}
