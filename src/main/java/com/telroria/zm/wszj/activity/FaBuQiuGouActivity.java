/*
 * Lets the user post a purchase request. On start it loads the unit list from the server, then
 * collects the item name, quantity, unit, spec, place, requirements, description and up to nine
 * cropped photos, and sends them all in one form POST. getData builds danweipopupWindow, and each
 * unit label in it fills the unit label and danweiId through setDanWei. The add-picture popup
 * starts a gallery pick (request 3001), whose result goes to a crop activity (request 2). Each
 * crop result adds its PNG bytes to fl, its bitmap to mBitmap and a thumbnail to the strip, and
 * raises snumber. verdict reads this shared state, checks the fields in order and, when the server
 * answers code 2, shows its message and closes the screen.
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
 * 发布求购
 */

public class FaBuQiuGouActivity extends Activity implements View.OnClickListener{
    private ImageView fabuqiugou_iv_fanhui;//返回
    private TextView fabuqiugou_tv_querenfabu;//确认发表
    private TextView fabuqiugou_tv_tongyitiaokuan;//同意条款
    private TextView fabuqiugou_tv_yonghuxieyi;//用户协议
    private ImageView fabuqiugou_iv_tianjiatupian;//添加图片
    private TextView fabuqiugou_tv_xuanzedanwei;//选择单位
    private EditText fabuqiugou_et_shangpin;//求购商品名
    private EditText fabuqiugou_et_shuliang;//求购数量
    private EditText fabuqiugou_et_guige;//规格
    private EditText fabuqiugou_et_didian;//地点
    private EditText fabuqiugou_et_yaoqiu;//要求
    private EditText fabuqiugou_et_miaoshu;//描述
    private PopupWindow popupWindow;//选择照片弹框
    private LayoutInflater inflater;
    /**
     * Agreement state, either "未同意" or "已同意". onClick toggles it together with the label text, and
     * verdict checks the label rather than this field, so the two must change together.
     */
    private String zhuangtai="未同意";
    private PopupWindow danweipopupWindow;
    //判断是第几张照片
    private int snumber = 1;
    //已添加的图片
    private ArrayList<Bitmap> mBitmap = new ArrayList<Bitmap>();
    private String shangpinming;
    private String shuliang;
    private String danwei;
    /** 单位弹窗 */
    private LinearLayout gongying_tanchuang_danwei;
    /**
     * Rebuilt by verdict on every confirm press and filled step by step as the checks pass.
     */
    private RequestParams params;
    /**
     * Sized snumber-1 in verdict, which equals the number of cropped images, and filled with PNG
     * copies written to the cache directory.
     */
    private File[] mFile;
    /**
     * PNG bytes of each cropped image in the order added. verdict serializes the whole list with
     * ObjectOutputStream and sends it Base64-encoded as picd.
     */
    private ArrayList<byte[]> fl = new ArrayList<byte[]>();
    private HorizontalScrollView mHorizontalScrollView;//框
    private LinearLayout fabuqiugou_ll_img;//图片盒子
    /**
     * Server id of the chosen unit, set by setDanWei. It stays 0 until the user picks a unit, and
     * verdict sends it as need.unid.
     */
    private int danweiId=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabuqiugou);

        // getData only starts an asynchronous request. Its success handler inflates the unit popup
        // with inflater, which is set just below.
        initView();
        getData();
        inflater = LayoutInflater.from(this);
    }

    /**
     * Binds every view this screen uses and routes the six tappable ones to onClick. R.id.asdasd
     * is the horizontal strip that scrolls as thumbnails are added.
     */
    private void initView() {
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.asdasd);
        fabuqiugou_ll_img = (LinearLayout) findViewById(R.id.fabuqiugou_ll_img);
        fabuqiugou_tv_xuanzedanwei = (TextView) findViewById(R.id.fabuqiugou_tv_xuanzedanwei);
        fabuqiugou_et_guige = (EditText) findViewById(R.id.fabuqiugou_et_guige);
        fabuqiugou_tv_tongyitiaokuan = (TextView) findViewById(R.id.fabuqiugou_tv_tongyitiaokuan);
        fabuqiugou_tv_yonghuxieyi = (TextView) findViewById(R.id.fabuqiugou_tv_yonghuxieyi);
        fabuqiugou_tv_querenfabu = (TextView) findViewById(R.id.fabuqiugou_tv_querenfabu);
        fabuqiugou_iv_fanhui= (ImageView) findViewById(R.id.fabuqiugou_iv_fanhui);
        fabuqiugou_iv_tianjiatupian= (ImageView) findViewById(R.id.fabuqiugou_iv_tianjiatupian);
        fabuqiugou_et_shangpin= (EditText) findViewById(R.id.fabuqiugou_et_shangpin);
        fabuqiugou_et_shuliang= (EditText) findViewById(R.id.fabuqiugou_et_shuliang);
        fabuqiugou_et_didian=(EditText) findViewById(R.id.fabuqiugou_et_didian);
        fabuqiugou_et_yaoqiu= (EditText) findViewById(R.id.fabuqiugou_et_yaoqiu);
        fabuqiugou_et_miaoshu= (EditText) findViewById(R.id.fabuqiugou_et_miaoshu);

        fabuqiugou_tv_tongyitiaokuan.setOnClickListener(this);
        fabuqiugou_iv_fanhui.setOnClickListener(this);
        fabuqiugou_tv_xuanzedanwei.setOnClickListener(this);
        fabuqiugou_iv_tianjiatupian.setOnClickListener(this);
        fabuqiugou_tv_querenfabu.setOnClickListener(this);
        fabuqiugou_tv_yonghuxieyi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fabuqiugou_iv_fanhui://返回
                finish();
                break;
            case R.id.fabuqiugou_tv_xuanzedanwei://选择单位
                // The unit popup is created only in getData's success handler when the server
                // answers code "2". Until then this field is null and a tap does nothing.
                if (danweipopupWindow != null) {
                    danweipopupWindow.showAsDropDown(fabuqiugou_tv_xuanzedanwei,0,0);
                }
                break;
            case R.id.fabuqiugou_iv_tianjiatupian:
                // snumber starts at 1 and grows by one per cropped image, so picking is allowed
                // while fewer than nine images exist. After the ninth image snumber is 10 and the
                // toast is shown instead.
                if(snumber <= 9) {
                    //选择图片弹窗
                    //加载弹窗布局文件
                    View view = inflater.inflate(R.layout.tianjiatupian_tanchaung, null);
                    // A new popup is built on every tap. The listeners below refer to the field,
                    // so they dismiss whichever popup was built last.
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
                            // Request code 3001 routes the picked image to startImageZoom in
                            // onActivityResult.
                            startActivityForResult(i, 3001);
                            popupWindow.dismiss();
                        }
                    });
                    // Being focusable and having a background drawable lets a tap outside or the
                    // back key close the popup.
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    View rootView = new View(this);
                    popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, -1);
                } else {
                    MY.toast(this,"最多添加9张");
                }
                break;
            case R.id.fabuqiugou_tv_tongyitiaokuan://条款同意
                // Two-state toggle: the icon, the label and zhuangtai switch together, so the
                // label that verdict reads matches the state.
                if(zhuangtai.equals("未同意")){
                    //第一个参数是左，上，右，下
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_duigou);
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set to its natural size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    //设置是左上右下哪个位置
                    fabuqiugou_tv_tongyitiaokuan.setCompoundDrawables(drawable, null, null, null);
                    fabuqiugou_tv_tongyitiaokuan.setText("已同意");
                    zhuangtai="已同意";
                } else if(zhuangtai.equals("已同意")){
                    //第一个参数是左，上，右，下
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_fuxuankuang);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    //设置是左上右下哪个位置
                    fabuqiugou_tv_tongyitiaokuan.setCompoundDrawables(drawable, null, null, null);
                    fabuqiugou_tv_tongyitiaokuan.setText("未同意");
                    zhuangtai="未同意";
                }
                break;
            case R.id.fabuqiugou_tv_yonghuxieyi:
                // The agreement text comes from the dialog_xieyi layout. The dialog has no buttons
                // and is closed with back or an outside tap.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                //加载弹窗布局文件
                View view = inflater.inflate(R.layout.dialog_xieyi, null);
                dialog.setView(view);
                dialog.show();
                break;
            case R.id.fabuqiugou_tv_querenfabu://确认发布
                verdict();
                break;
        }
    }
    /**
     * Encodes the bitmap as PNG bytes. The quality value 100 has no effect for PNG, which is
     * lossless.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
    //确认发布
    private void verdict() {
        // Each press of the confirm button starts from fresh params.
        params = new RequestParams(MyUrl.FABUQIUGOU_URL);
        // The checks run in a fixed order: name, then quantity, then unit, then agreement. Each
        // failing check shows a toast and ends the press without sending anything.
        if(TextUtils.isEmpty(fabuqiugou_et_shangpin.getText())){
            MY.toast(this,"请输入求购的商品名");
        }
        else {
            shangpinming=fabuqiugou_et_shangpin.getText().toString();//商品名
            // Empty optional fields get placeholders written into the views themselves. The values
            // posted below are read back from the views, and a second press sees them already
            // filled.
            if(TextUtils.isEmpty(fabuqiugou_et_guige.getText())){
                fabuqiugou_et_guige.setText("不限");
            }
            if(TextUtils.isEmpty(fabuqiugou_et_didian.getText())){
                fabuqiugou_et_didian.setText("不限");
            }
            if(TextUtils.isEmpty(fabuqiugou_et_yaoqiu.getText())){
                fabuqiugou_et_yaoqiu.setText("不限");
            }
            if(TextUtils.isEmpty(fabuqiugou_et_miaoshu.getText())){
                fabuqiugou_et_miaoshu.setText("无");
            }
            // An empty quantity is set to "若干" and the method ends after the toast. The user must
            // press confirm again, and then the else branch runs.
            if(TextUtils.isEmpty(fabuqiugou_et_shuliang.getText())){
                MY.toast(this,"未选数量自动为若干");
                fabuqiugou_et_shuliang.setText("若干");
            } else {
                // The placeholder "若干" is sent as a null need.number, and any other text is sent
                // as typed. This parameter is added before the unit and agreement checks run.
                if(!fabuqiugou_et_shuliang.getText().toString().equals("若干")){
                    shuliang =fabuqiugou_et_shuliang.getText().toString();//数量
                    params.addBodyParameter("need.number",shuliang);//求购数量
                } else {
                    shuliang = null;
                    params.addBodyParameter("need.number",shuliang);//求购数量
                }
                // The label keeps its default "点击选择" until setDanWei replaces it with a unit name.
                if(fabuqiugou_tv_xuanzedanwei.getText().equals("点击选择")){
                    MY.toast(this,"请选择单位");
                }
                else {
                    danwei = fabuqiugou_tv_xuanzedanwei.getText().toString();//单位
                    if (fabuqiugou_tv_tongyitiaokuan.getText().equals("未同意")) {
                        MY.toast(this, "你还未同意用户协议");
                    } else {
                        //转换成文件
                        mFile = new File[snumber-1];
                        for (int i = 0; i < mFile.length; i++) {
                            mFile[i] = saveBitmapFile(mBitmap.get(i));
                        }
                        // The loading indicator appears only after every check has passed, and
                        // each callback below dismisses it.
                        MY.show(this);
                        params.addBodyParameter("need.name",fabuqiugou_et_shangpin.getText().toString());
                        params.addBodyParameter("need.unid",danweiId+"");
                        params.addBodyParameter("need.tid","");
                        params.addBodyParameter("need.takeAddress",fabuqiugou_et_didian.getText().toString());
                        params.addBodyParameter("need.provenance",fabuqiugou_et_yaoqiu.getText().toString());
                        params.addBodyParameter("need.describes",fabuqiugou_et_miaoshu.getText().toString());
                        params.addBodyParameter("need.specification",fabuqiugou_et_guige.getText().toString());
                        params.addBodyParameter("user.id", MY.ID);
                        System.out.println("求购数量====="+shuliang);
                        //图片
                        String s =null;
                        try {
                            //将图片字节列表序列化后转成Base64字符串
                            ByteArrayOutputStream baos;
                            ObjectOutputStream oos;
                            baos = new ByteArrayOutputStream();
                            oos = new ObjectOutputStream(baos);
                            // fl is an ArrayList<byte[]>, which is serializable, so the whole list
                            // becomes one Java serialization stream. A receiver must read it back
                            // with Java deserialization.
                            oos.writeObject(fl);
                            byte[] buff = baos.toByteArray();//这个就是你要转化的byte[]形式的对象
                            // NO_WRAP keeps the Base64 text on one line so it travels as a single
                            // form value. If serialization throws, s stays null and picd is sent
                            // as null.
                            s = Base64.encodeToString(buff, Base64.NO_WRAP);
                            System.out.println("文件大小====="+s.length());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        params.addBodyParameter("picd",s);
                        x.http().post(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                MY.dismiss();
                                try {
                                    // 解析数据
                                    JSONObject jsonObject = new JSONObject(result.toString());
                                    System.out.println("发布求购======="+jsonObject);
                                    // On code 2 the server's message is shown and the screen
                                    // closes. Any other code only shows the message and leaves the
                                    // form filled for another try.
                                    if(jsonObject.getInt("code")==2){
                                        MY.toast(FaBuQiuGouActivity.this,jsonObject.getString("message"));
                                        finish();
                                    }else {
                                        MY.toast(FaBuQiuGouActivity.this,jsonObject.getString("message"));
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
    }

    //回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //相册选择器回调
        if (requestCode == 3001) {
            // A cancelled gallery pick returns null data and nothing further happens. Otherwise
            // the picked Uri goes straight to the crop step.
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            startImageZoom(uri);
        }
        // The crop result carries the cropped bitmap as the "data" extra, because return-data is
        // set. Nothing is stored unless the extra is present and the result is RESULT_OK.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null && data.getParcelableExtra("data") != null) {
                //截图后的的文件
                Bitmap icon = data.getExtras().getParcelable("data");
                //转化为bytes
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                icon.compress(Bitmap.CompressFormat.PNG, 100, baos); // 将图片压缩到流中
                byte[] bb = baos.toByteArray();

                // fl, mBitmap and the thumbnails grow together, one entry per crop. snumber is
                // raised last, so it stays one more than the image count.
                fl.add(bb);
                //添加到全局变量，发布的时候用这个
                mBitmap.add(icon);
                //创建一个用来展示的图片
                ImageView img = new ImageView(this);
                //添加图片到ImageView 里
                img.setImageBitmap(icon);
                //设置图片展示的宽高和空间的宽高
                img.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // An empty 30x30 TextView is added after each thumbnail as a spacer.
                TextView mTextView = new TextView(this);
                mTextView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
                fabuqiugou_ll_img.addView(img);
                fabuqiugou_ll_img.addView(mTextView);
                //滚动到最右边
                mHorizontalScrollView.post(new Runnable() {
					@Override
					public void run() {
					    mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);

					}
				});
				snumber++;
            }
        }

    }
    //剪切图片
    private void startImageZoom(Uri uri) {
        // Uses the implicit crop action with the picked image as data. The aspect values are
        // passed as given, and outputX and outputY ask for a 300 by 300 bitmap returned inline.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 切割宽高
        // aspectX 是一个 X / Y
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);

        // outputX 是裁剪后生成图片 的宽
        intent.putExtra("outputX", 300);
        // outputY 是裁剪后生成图 片的高
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        // Request code 2 sends the cropped bitmap back to onActivityResult.
        startActivityForResult(intent, 2);
    }

    /** 获取单位 */
    public void getData(){
        //请求体
        MY.show(this);
        // The unit list loads once per screen. If the request fails or the code is not "2", no
        // popup is built and no unit can be picked.
        RequestParams p=new RequestParams(MyUrl.JINRUFABUGONGYING_URL);
        //请求网络用工具方法
        x.http().post(p, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                //这里写数据的解析
                try {
                    // 解析数据
                    JSONObject jsonObject = new JSONObject(result.toString());
                    System.out.println("获取单位======"+jsonObject);
                    // Here code is compared as a string, while the response handler in verdict
                    // reads it with getInt.
                    if(jsonObject.getString("code").equals("2")){
                        JSONArray danwei = jsonObject.getJSONArray("unitList");
                        //添加单位
                        //加载弹窗布局文件
                        View popuwindow_danwei=inflater.inflate(R.layout.popuwindow_gongyingdanwei,null);
                        //拿到单位选择的线性
                        gongying_tanchuang_danwei= (LinearLayout) popuwindow_danwei.findViewById(R.id.gongying_tanchuang_danwei);
                        for (int i = 0; i <danwei.length(); i++) {
                            JSONObject json = danwei.getJSONObject(i);
                            // One white 18sp label is added per unit. Each click listener captures
                            // its own id and name through final locals, so the tapped entry is the
                            // one passed to setDanWei.
                            final TextView mTextView=new TextView(FaBuQiuGouActivity.this);
                            mTextView.setText(json.getString("name"));
                            mTextView.setTextColor(Color.rgb(255,255,255));
                            mTextView.setTextSize(18);
                            //添加单位选择到单位框里
                            gongying_tanchuang_danwei.addView(mTextView);
                            final int did=json.getInt("id");
                            final String dname=json.getString("name");
                            mTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setDanWei(dname,did);
                                    danweipopupWindow.dismiss();
                                }
                            });
                        }

                        //选择单位
                        danweipopupWindow=new PopupWindow(popuwindow_danwei, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        danweipopupWindow.setFocusable(true);
                        danweipopupWindow.setOutsideTouchable(true);
                        danweipopupWindow.setBackgroundDrawable(new BitmapDrawable());
                        danweipopupWindow.update();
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
        // Keeps the visible unit name and the id sent as need.unid in step. Both come from the
        // same unitList entry.
        fabuqiugou_tv_xuanzedanwei.setText(text);
        danweiId=did;
    }

    //转化为文件
    public File saveBitmapFile(Bitmap bitmap) {
        // The file is named after the current millisecond in the cache directory, and any existing
        // file with that name is deleted first. Errors are only printed, and the File is returned
        // whether or not it was written.
        File file = new File(getCacheDir(), System.currentTimeMillis() + ".png");//将要保存图片的路径
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // flush runs only when compress reports success. close runs in either case unless an
            // exception is thrown first.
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
