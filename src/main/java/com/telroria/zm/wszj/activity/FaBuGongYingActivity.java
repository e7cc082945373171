/*
 * Screen for publishing a supply listing. On start it fetches the unit and category lists and
 * turns each into a dropdown popup. The user fills the text fields, picks a unit and a category,
 * ticks the agreement and adds up to nine cropped pictures. Each picture goes from the gallery
 * picker through the crop screen back into onActivityResult, which stores it in mBitmap, fl and
 * the thumbnail strip at the same index and counts it in snumber. Confirm runs verdict, which
 * checks the form, writes the bitmaps to cache files and posts the fields plus the Base64 of the
 * serialized byte list.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 发布供应
 */

public class FaBuGongYingActivity extends Activity implements View.OnClickListener{
    private ImageView fabugongying_iv_fanhui;//返回
    private TextView fabugongying_tv_querenfabu;//确认发布
    private TextView fabugongying_tv_tongyitiaokuan;//同意条款
    private TextView fabugongying_tv_yonghuxieyi;//用户协议
    private ImageView fabugongying_iv_tianjiatupian;//添加图片
    private TextView fabugongying_tv_xuanzedanwei;//选择单位
    private TextView fabugongying_tv_xuanzefenlei;//选择分类
    private EditText fabugongying_et_shangpin;//供应商品名
    private EditText fabugongying_et_shuliang;//供应数量
    private EditText fabugongying_et_guige;//规格
    private EditText fabugongying_et_didian;//所在地
    private EditText fabugongying_et_chandi;//产地
    private EditText fabugongying_et_miaoshu;//描述
    /**
     * Rebuilt on each add-picture tap; the cancel and gallery listeners dismiss whichever popup
     * this field holds when they run.
     */
    private PopupWindow popupWindow;//选择照片弹框
    /**
     * Set in onCreate before getData runs, because getData's callback and both click popups
     * inflate layouts with it.
     */
    private LayoutInflater inflater;
    /** "未同意" or "已同意", kept equal to the agreement label's text. */
    private String zhuangtai="未同意";
    private PopupWindow danweipopupWindow;//单位弹框
    private PopupWindow fenleipopupWindow;//分类弹框
    //判断是第几张照片
    private int snumber = 1;
    //已添加的图片
    private ArrayList<Bitmap> mBitmap = new ArrayList<Bitmap>();
    /**
     * Set by verdict whenever the quantity field is non-empty, even if a later check in the same
     * press then stops the send.
     */
    private String shuliang;
    /** 单位弹窗 */
    private LinearLayout gongying_tanchuang_danwei;
    /** 分类弹窗 (the same popup layout, filled with the types) */
    private LinearLayout gongying_tanchuang_fenlei;
    /**
     * Rebuilt on each send with one cache file per picture, so index i here matches index i in
     * mBitmap.
     */
    private File[] mFile;
    /** PNG bytes of each cropped picture, uploaded as "picd". */
    private ArrayList<byte[]> fl = new ArrayList<byte[]>();
    private HorizontalScrollView mHorizontalScrollView;//框
    private LinearLayout fabugongying_ll_img;//图片盒子
    /** Server id of the chosen unit, 0 until one is tapped. */
    private int danweiId=0;
    /** Server id of the chosen category, 0 until one is tapped. */
    private int fenleiId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabugongying);
        inflater = LayoutInflater.from(this);

        initView();
        // Started here so the unit and category popups exist as soon as the server answers; until
        // then taps on those two labels do nothing.
        getData();
    }

    private void initView() {
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.fabugongying_hsv_img);
        fabugongying_ll_img = (LinearLayout) findViewById(R.id.fabugongying_ll_img);
        fabugongying_tv_xuanzedanwei = (TextView) findViewById(R.id.fabugongying_tv_xuanzedanwei);
        fabugongying_tv_xuanzefenlei = (TextView) findViewById(R.id.fabugongying_tv_xuanzefenlei);
        fabugongying_et_guige = (EditText) findViewById(R.id.fabugongying_et_guige);
        fabugongying_tv_tongyitiaokuan = (TextView) findViewById(R.id.fabugongying_tv_tongyitiaokuan);
        fabugongying_tv_yonghuxieyi = (TextView) findViewById(R.id.fabugongying_tv_yonghuxieyi);
        fabugongying_tv_querenfabu = (TextView) findViewById(R.id.fabugongying_tv_querenfabu);
        fabugongying_iv_fanhui= (ImageView) findViewById(R.id.fabugongying_iv_fanhui);
        fabugongying_iv_tianjiatupian= (ImageView) findViewById(R.id.fabugongying_iv_tianjiatupian);
        fabugongying_et_shangpin= (EditText) findViewById(R.id.fabugongying_et_shangpin);
        fabugongying_et_shuliang= (EditText) findViewById(R.id.fabugongying_et_shuliang);
        fabugongying_et_didian=(EditText) findViewById(R.id.fabugongying_et_didian);
        fabugongying_et_chandi= (EditText) findViewById(R.id.fabugongying_et_chandi);
        fabugongying_et_miaoshu= (EditText) findViewById(R.id.fabugongying_et_miaoshu);

        // All seven clickable views share onClick, which dispatches on the view id.
        fabugongying_tv_tongyitiaokuan.setOnClickListener(this);
        fabugongying_iv_fanhui.setOnClickListener(this);
        fabugongying_tv_xuanzedanwei.setOnClickListener(this);
        fabugongying_tv_xuanzefenlei.setOnClickListener(this);
        fabugongying_iv_tianjiatupian.setOnClickListener(this);
        fabugongying_tv_querenfabu.setOnClickListener(this);
        fabugongying_tv_yonghuxieyi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fabugongying_iv_fanhui://返回
                finish();
                break;
            case R.id.fabugongying_tv_xuanzedanwei://选择单位
                // The popups are built when the server answers code "2".
                if (danweipopupWindow != null) {
                    danweipopupWindow.showAsDropDown(fabugongying_tv_xuanzedanwei,0,0);
                }
                break;
            case R.id.fabugongying_tv_xuanzefenlei://选择分类
                if (fenleipopupWindow != null) {
                    fenleipopupWindow.showAsDropDown(fabugongying_tv_xuanzefenlei,0,0);
                }
                break;
            case R.id.fabugongying_iv_tianjiatupian:
                // snumber is the picture count plus one, so at most 9 pictures.
                if(snumber <= 9) {
                    //选择图片弹窗
                    //加载弹窗布局文件
                    View view = inflater.inflate(R.layout.tianjiatupian_tanchaung, null);
                    // A new popup is built on every tap, full width and as tall as its content,
                    // and replaces the one held in popupWindow.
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
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            i.setType("image/*");
                            startActivityForResult(i, 3001);
                            popupWindow.dismiss();
                        }
                    });
                    // Being focusable and outside-touchable with a background drawable lets a tap
                    // outside the popup or the back key close it.
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    View rootView = new View(this);
                    popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, -1);
                } else {
                    MY.toast(this,"最多添加9张");
                }
                break;
            case R.id.fabugongying_tv_tongyitiaokuan://条款同意
                // The label text and zhuangtai are switched together because verdict checks the
                // label text while this branch checks zhuangtai.
                if(zhuangtai.equals("未同意")){
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_duigou);
                    // setCompoundDrawables draws the drawable inside its own bounds, so the bounds
                    // are set to its minimum size first; without them the icon would not show.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    fabugongying_tv_tongyitiaokuan.setCompoundDrawables(drawable, null, null, null);
                    fabugongying_tv_tongyitiaokuan.setText("已同意");
                    zhuangtai="已同意";
                } else if(zhuangtai.equals("已同意")){
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_fuxuankuang);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    fabugongying_tv_tongyitiaokuan.setCompoundDrawables(drawable, null, null, null);
                    fabugongying_tv_tongyitiaokuan.setText("未同意");
                    zhuangtai="未同意";
                }
                break;
            case R.id.fabugongying_tv_yonghuxieyi:
                // The builder adds no buttons of its own, so the dialog shows only the inflated
                // agreement layout.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                //加载弹窗布局文件
                View view = inflater.inflate(R.layout.dialog_xieyi, null);
                dialog.setView(view);
                dialog.show();
                break;
            case R.id.fabugongying_tv_querenfabu://确认发布
                verdict();
                break;
        }
    }

    //确认发布
    private void verdict() {
        // Checks run in a fixed order, and the first failure toasts and returns: product name,
        // quantity, unit, category, agreement. For example, a form with a name and a quantity but
        // no unit stops at 请选择单位, after the empty optional fields below have already been filled
        // in.
        if(TextUtils.isEmpty(fabugongying_et_shangpin.getText())){
            MY.toast(this,"请输入供应的商品名");
        }
        else {
            // Empty optional fields get their default written back into the EditText, so the user
            // sees what will be sent and a later press finds them filled.
            if(TextUtils.isEmpty(fabugongying_et_guige.getText())){
                fabugongying_et_guige.setText("不限");
            }
            if(TextUtils.isEmpty(fabugongying_et_didian.getText())){
                fabugongying_et_didian.setText("不限");
            }
            if(TextUtils.isEmpty(fabugongying_et_chandi.getText())){
                fabugongying_et_chandi.setText("不限");
            }
            if(TextUtils.isEmpty(fabugongying_et_miaoshu.getText())){
                fabugongying_et_miaoshu.setText("无");
            }
            // An empty quantity becomes "若干" and the user presses confirm again; "若干" is sent
            // as a null "supply.number".
            if(TextUtils.isEmpty(fabugongying_et_shuliang.getText())){
                MY.toast(this,"未选数量自动为若干");
                fabugongying_et_shuliang.setText("若干");
            } else {
                if(!fabugongying_et_shuliang.getText().toString().equals("若干")){
                    shuliang =fabugongying_et_shuliang.getText().toString();//数量
                } else {
                    shuliang = null;
                }
                // A label still reading 点击选择 counts as not chosen, and setDanWei and setFenLei
                // replace it with the picked name. If getData never built the popups, this check
                // can never pass.
                if(fabugongying_tv_xuanzedanwei.getText().equals("点击选择")){
                    MY.toast(this,"请选择单位");
                }
                else if(fabugongying_tv_xuanzefenlei.getText().equals("点击选择")){
                    MY.toast(this,"请选择分类");
                }
                else if (fabugongying_tv_tongyitiaokuan.getText().equals("未同意")) {
                    MY.toast(this, "你还未同意用户协议");
                } else {
                    //转换成文件
                    mFile = new File[snumber-1];
                    // snumber starts at 1 and grows by one for each kept crop, so snumber-1 is the
                    // picture count. With two pictures, snumber is 3 and files are written from
                    // mBitmap[0] and mBitmap[1]. With no pictures the array is empty and no file
                    // is written.
                    for (int i = 0; i < mFile.length; i++) {
                        mFile[i] = saveBitmapFile(mBitmap.get(i));
                    }
                    MY.show(this);
                    // A new RequestParams per send, so a second try does not repeat fields.
                    RequestParams params = new RequestParams(MyUrl.FABUGONGYING_URL);
                    params.addBodyParameter("supply.name",fabugongying_et_shangpin.getText().toString());
                    params.addBodyParameter("supply.specification",fabugongying_et_guige.getText().toString());
                    params.addBodyParameter("supply.number",shuliang);
                    // The ids come from setDanWei and setFenLei, which the label checks above
                    // require to have run, so these are server ids, sent as decimal text.
                    params.addBodyParameter("supply.unid",danweiId+"");
                    params.addBodyParameter("supply.tid",fenleiId+"");
                    params.addBodyParameter("supply.installAddress",fabugongying_et_didian.getText().toString());
                    params.addBodyParameter("supply.provenance",fabugongying_et_chandi.getText().toString());
                    params.addBodyParameter("supply.describes",fabugongying_et_miaoshu.getText().toString());
                    params.addBodyParameter("user.id", MY.ID);
                    //图片
                    String s =null;
                    try {
                        //将图片字节列表序列化后转成Base64字符串
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(baos);
                        oos.writeObject(fl);
                        byte[] buff = baos.toByteArray();
                        // NO_WRAP keeps the encoded value on one line; an empty fl still
                        // serializes to a non-empty string.
                        s = Base64.encodeToString(buff, Base64.NO_WRAP);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If serialization threw, s is still null here and picd is sent as null.
                    params.addBodyParameter("picd",s);
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            MY.dismiss();
                            try {
                                // 解析数据
                                JSONObject jsonObject = new JSONObject(result.toString());
                                System.out.println("发布供应======="+jsonObject);
                                // The server message is toasted whatever the code, and only code 2
                                // closes the screen, so on any other code the form and pictures
                                // stay for another try. A body that is not JSON, or that lacks
                                // message or code, is only logged.
                                MY.toast(FaBuGongYingActivity.this,jsonObject.getString("message"));
                                if(jsonObject.getInt("code")==2){
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Errors and cancellation only call MY.dismiss; nothing is toasted and the
                        // form is left as it was.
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
        }
    }

    //回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //相册选择器回调
        if (requestCode == 3001) {
            // Request 3001 is the gallery pick, and a null intent ends here without cropping. The
            // chosen image goes on to the crop screen, whose answer comes back under request 2.
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            startImageZoom(uri);
        }
        //剪切回调
        if (requestCode == 2) {
            // Only a successful crop that returned its bitmap in the data extra is used; a
            // cancelled crop adds nothing and leaves snumber unchanged.
            if (resultCode == RESULT_OK && data != null && data.getParcelableExtra("data") != null) {
                //截图后的的文件
                Bitmap icon = data.getExtras().getParcelable("data");
                //转化为bytes
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
                icon.compress(Bitmap.CompressFormat.PNG, 100, baos); // 将图片压缩到流中
                byte[] bb = baos.toByteArray();

                // fl, mBitmap and the strip each get one entry per kept crop, in the same order,
                // so index i in fl and in mBitmap is the i-th thumbnail.
                fl.add(bb);
                //添加到全局变量，发布的时候用这个
                mBitmap.add(icon);
                //创建一个用来展示的图片
                ImageView img = new ImageView(this);
                img.setImageBitmap(icon);
                // Each thumbnail is a 300 by 300 pixel center-cropped square, and together with
                // its spacer it adds two children to the strip.
                img.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                //图片间隔
                TextView mTextView = new TextView(this);
                mTextView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
                fabugongying_ll_img.addView(img);
                fabugongying_ll_img.addView(mTextView);
                //滚动到最右边
                mHorizontalScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs as a posted task so it comes after the new children are laid
                        // out; run at once, fullScroll would use the old content width.
                        mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                });
                // snumber rises only here, after a crop is kept; the nine-picture limit in onClick
                // and the file count in verdict both read it.
                snumber++;
            }
        }
    }

    //剪切图片
    private void startImageZoom(Uri uri) {
        // Starts the crop action with request code 2 and asks for a 300 by 300 result returned in
        // the data extra (return-data true), which onActivityResult reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 切割宽高比
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);
        // 裁剪后生成图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    /** 获取单位和分类 */
    public void getData(){
        //请求体
        MY.show(this);
        // Runs once, from onCreate. The request has no body parameters, and a code 2 answer builds
        // both pickers.
        RequestParams p=new RequestParams(MyUrl.JINRUFABUGONGYING_URL);
        x.http().post(p, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    // 解析数据
                    JSONObject jsonObject = new JSONObject(result.toString());
                    System.out.println("获取单位分类======"+jsonObject);
                    // Android's org.json getString turns a numeric code into text, so both 2 and
                    // "2" pass. Any other code, or a parse error, leaves both popups null, so the
                    // pickers never open and verdict stops at 请选择单位.
                    if(jsonObject.getString("code").equals("2")){
                        //单位
                        JSONArray danwei = jsonObject.getJSONArray("unitList");
                        View popuwindow_danwei=inflater.inflate(R.layout.popuwindow_gongyingdanwei,null);
                        gongying_tanchuang_danwei= (LinearLayout) popuwindow_danwei.findViewById(R.id.gongying_tanchuang_danwei);
                        // Each entry becomes a white 18sp TextView. The id and name are copied
                        // into finals on each pass, so each row's listener keeps its own pair.
                        for (int i = 0; i <danwei.length(); i++) {
                            JSONObject json = danwei.getJSONObject(i);
                            TextView mTextView=new TextView(FaBuGongYingActivity.this);
                            mTextView.setText(json.getString("name"));
                            mTextView.setTextColor(Color.rgb(255,255,255));
                            mTextView.setTextSize(18);
                            mTextView.setPadding(30,20,30,20);
                            gongying_tanchuang_danwei.addView(mTextView);
                            final int did=json.getInt("id");
                            final String dname=json.getString("name");
                            mTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setDanWei(dname,did);
                                    // This runs only on a tap, after the popup below has been
                                    // assigned to the field, so the field is set by then.
                                    danweipopupWindow.dismiss();
                                }
                            });
                        }
                        danweipopupWindow=new PopupWindow(popuwindow_danwei, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        danweipopupWindow.setFocusable(true);
                        danweipopupWindow.setOutsideTouchable(true);
                        danweipopupWindow.setBackgroundDrawable(new BitmapDrawable());
                        danweipopupWindow.update();

                        //分类
                        JSONArray fenlei = jsonObject.getJSONArray("typeList");
                        View popuwindow_fenlei=inflater.inflate(R.layout.popuwindow_gongyingdanwei,null);
                        // The category popup inflates the same layout, so its container is found
                        // under the unit container's id.
                        gongying_tanchuang_fenlei= (LinearLayout) popuwindow_fenlei.findViewById(R.id.gongying_tanchuang_danwei);
                        for (int i = 0; i <fenlei.length(); i++) {
                            JSONObject json = fenlei.getJSONObject(i);
                            TextView mTextView=new TextView(FaBuGongYingActivity.this);
                            mTextView.setText(json.getString("name"));
                            mTextView.setTextColor(Color.rgb(255,255,255));
                            mTextView.setTextSize(18);
                            mTextView.setPadding(30,20,30,20);
                            gongying_tanchuang_fenlei.addView(mTextView);
                            final int fid=json.getInt("id");
                            final String fname=json.getString("name");
                            mTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setFenLei(fname,fid);
                                    fenleipopupWindow.dismiss();
                                }
                            });
                        }
                        fenleipopupWindow=new PopupWindow(popuwindow_fenlei, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        fenleipopupWindow.setFocusable(true);
                        fenleipopupWindow.setOutsideTouchable(true);
                        fenleipopupWindow.setBackgroundDrawable(new BitmapDrawable());
                        fenleipopupWindow.update();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure or cancellation the popups are never built, and the unit and category
            // labels stay inert while this screen lives.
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

    //选择单位
    private void setDanWei(String text,int did) {
        // The label text is what verdict checks and danweiId is what it sends; this method is the
        // only place that sets danweiId, and it always sets both together.
        fabugongying_tv_xuanzedanwei.setText(text);
        danweiId=did;
    }

    //选择分类
    private void setFenLei(String text,int fid) {
        fabugongying_tv_xuanzefenlei.setText(text);
        fenleiId=fid;
    }

    //转化为文件
    public File saveBitmapFile(Bitmap bitmap) {
        // Names the file after the current time in milliseconds inside the app cache directory and
        // deletes any existing file of that name first. Failures are only printed and the File is
        // returned either way, so it may be empty or missing.
        File file = new File(getCacheDir(), System.currentTimeMillis() + ".png");//将要保存图片的路径
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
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
