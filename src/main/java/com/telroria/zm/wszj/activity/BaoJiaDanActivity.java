/*
 * Lets the user submit an offer for the record named by the needId extra. getData posts that id,
 * shows the returned name and number, keeps needId, name, number and needUser for later, and
 * builds the unit popup from unitList. The add icon opens a popup for picking a gallery image, up
 * to nine. The pick goes to the system crop screen, and the bitmap that comes back is PNG-encoded
 * into fl and shown in the image row. The check button requires all three EditTexts, then quote
 * serializes fl, Base64-encodes it as picd and posts it with the offer fields; a code 2 answer
 * closes the screen.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BaoJiaDanActivity extends Activity {
    private EditText baojiadan_et_danjia;            //单价
    private EditText baojiadan_et_guige;            //规格信息
    private TextView baojiadan_tv_guige;            //规格信息
    private LinearLayout baojiadan_ll_img;          //图片父布局
    private EditText baojiadan_et_liuyan;          //留言

    private TextView baojiadan_tv_name;
    private TextView baojiadan_tv_shuliang;
    private ImageView baojiadan_iv_add;
    private ImageView baojiadan_iv_duihao;
    private ImageView baojiadan_iv_fanhui;

    PopupWindow mPopupWindow;
    private LayoutInflater inflater;                //加载器

    /**
     * Copied from the EditTexts only after all three pass the empty checks, just before quote
     * reads them.
     */
    private String price;
    private String specification;
    private String content;
    /**
     * Set from the getData answer and sent back unchanged by quote; they stay null if that answer
     * never arrives or its code is not 2.
     */
    private String name;
    private String number;
    private String needUid;

    /**
     * Replaced by the needId in the server's answer, which quote sends as offer.nid.
     */
    String needId;
    /**
     * Suffix appended to the price until setDanWei replaces it; for example, price "12" with no
     * unit chosen is sent as "12元/箱".
     */
    String danjiadanwei = "元/箱";


    /**
     * Raised only when a cropped bitmap arrives; the add icon refuses once it reaches 9.
     */
    private int imgnumber = 0;
    private String danwei;
    private TextView baojia_tv_xuanze;
    /**
     * The unit picker; it stays null until getData receives a code 2 answer.
     */
    private PopupWindow popupWindow;

    private LinearLayout gongying_tanchuang_danwei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baojiadan);
        Intent intent = getIntent();
        danwei = intent.getStringExtra("danwei");
        inflater = LayoutInflater.from(this);
        // initView runs first so the views exist when getData's callback fills them and builds the
        // popup.
        initView();
        getData();

    }


    private void initView() {
        baojiadan_ll_img = (LinearLayout) findViewById(R.id.baojiadan_ll_img);
        baojiadan_iv_add = (ImageView) findViewById(R.id.baojiadan_iv_add);
        baojia_tv_xuanze = (TextView) findViewById(R.id.baojia_tv_xuanze);

        baojiadan_iv_duihao = (ImageView) findViewById(R.id.baojiadan_iv_duihao);
        baojiadan_iv_fanhui = (ImageView) findViewById(R.id.baojiadan_iv_fanhui);
        baojiadan_tv_name = (TextView) findViewById(R.id.baojiadan_tv_name);
        baojiadan_tv_shuliang = (TextView) findViewById(R.id.baojiadan_tv_shuliang);
        baojiadan_et_danjia = (EditText) findViewById(R.id.baojiadan_et_danjia);
        baojiadan_et_guige = (EditText) findViewById(R.id.baojiadan_et_guige);
        baojiadan_tv_guige = (TextView) findViewById(R.id.baojiadan_tv_guige);
        baojiadan_et_liuyan = (EditText) findViewById(R.id.baojiadan_et_liuyan);

        baojiadan_iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // imgnumber counts finished crops, not picks, so a cancelled crop does not use one
                // of the nine slots.
                if (imgnumber < 9) {
                    addImage();
                } else {
                    MY.toast(BaoJiaDanActivity.this, "最多添加9张图片");
                }
            }
        });
        /**
         * 选择单位
         */
        baojia_tv_xuanze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the unit popup only exists once the page data has loaded
                if (popupWindow != null) {
                    popupWindow.showAsDropDown(baojia_tv_xuanze, 0, 0);
                }
            }
        });

        baojiadan_iv_duihao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first empty field and show one toast; the values are
                // copied and the offer sent only when all three are filled.
                if (TextUtils.isEmpty(baojiadan_et_danjia.getText())) {
                    MY.toast(BaoJiaDanActivity.this, "请输入单价");
                } else if (TextUtils.isEmpty(baojiadan_et_guige.getText())) {
                    MY.toast(BaoJiaDanActivity.this, "请输入包装参数");
                } else if (TextUtils.isEmpty(baojiadan_et_liuyan.getText())) {
                    MY.toast(BaoJiaDanActivity.this, "请输入留言");
                } else {
                    price = baojiadan_et_danjia.getText().toString();
                    specification = baojiadan_et_guige.getText().toString();
                    content = baojiadan_et_liuyan.getText().toString();
                    quote();
                }


            }
        });
        baojiadan_iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getData() {
        MY.show(this);
        RequestParams params = new RequestParams(MyUrl.JINRUBAOJIAYE_URL);
        Intent intent = getIntent();
        // The needId extra from the launching intent goes out as need.id.
        params.addBodyParameter("need.id", intent.getStringExtra("needId"));
        System.out.println("报价页id === " + intent.getStringExtra("needId"));
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    System.out.println("报价页 === " + object);
                    // Views and fields are filled only on code 2. Other codes toast the server
                    // message, and a parse failure is only printed; both leave popupWindow null,
                    // so the unit button does nothing.
                    if (object.getInt("code") == 2) {
                        baojiadan_tv_name.setText(object.getString("name"));
                        baojiadan_tv_shuliang.setText(object.getString("number"));
                        needId = object.getString("needId");
                        name = object.getString("name");
                        number = object.getString("number");
                        needUid = object.getString("needUser");
                        /**
                         * 获取所有单位
                         */
                        JSONArray list = object.getJSONArray("unitList");
                        // The popup is inflated with no parent, and one white 18sp TextView per
                        // unitList entry is added to its container.
                        View popup = inflater.inflate(R.layout.popuwindow_gongyingdanwei, null);
                        gongying_tanchuang_danwei = (LinearLayout) popup.findViewById(R.id.gongying_tanchuang_danwei);
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject unit = list.getJSONObject(i);
                            TextView textView = new TextView(BaoJiaDanActivity.this);
                            textView.setText(unit.getString("name"));
                            textView.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                            textView.setTextSize(18);
                            gongying_tanchuang_danwei.addView(textView);
                            // Each listener captures its own final copy of the name; for example,
                            // units "A" and "B" give two rows that set "元/A" and "元/B".
                            final String text = unit.getString("name");
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setDanWei(text);
                                    popupWindow.dismiss();
                                }
                            });
                        }
                        // The popup is created after the loop, so WRAP_CONTENT fits every unit
                        // row, and popupWindow is assigned before any row can be tapped to dismiss
                        // it.
                        popupWindow = new PopupWindow(popup, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        // Focusable, outside touchable and a background drawable together let a
                        // touch outside the popup close it.
                        popupWindow.setFocusable(true);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.update();

                    } else {
                        MY.toast(BaoJiaDanActivity.this, object.getString("message"));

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

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });

    }

    /**
     * 设置单位
     */
    private void setDanWei(String s) {
        // The label and the suffix quote appends to the price are updated together.
        baojia_tv_xuanze.setText("元/" + s);
        danjiadanwei = "元/" + s;
    }

    /**
     * 报价
     */
    private void quote() {
        // image stays null if writing the list fails.
        String image = null;
        ByteArrayOutputStream baos;
        try {
            baos = new ByteArrayOutputStream();
            // The whole ArrayList<byte[]> is written with Java object serialization rather than as
            // raw images, then Base64-encoded with NO_WRAP so it fits one form field; with no
            // images an empty list is still written.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(fl);
            oos.flush();
            byte[] buffer = baos.toByteArray();
            image = Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        }

        MY.show(this);
        RequestParams params = new RequestParams(MyUrl.BAOJIA_URL);
        params.addBodyParameter("offer.name", name);
        params.addBodyParameter("offer.number", number);
        // For example, price "12" with unit "元/件" is sent as "12元/件"; the specification always
        // gets the fixed suffix "片/箱".
        params.addBodyParameter("offer.price", price + danjiadanwei);
        params.addBodyParameter("offer.specification", specification + "片/箱");
        params.addBodyParameter("offer.content", content);
        params.addBodyParameter("offer.needUid", needUid);
        // offer.offerUid takes MY.ID, while needUid comes from the getData answer.
        params.addBodyParameter("offer.offerUid", MY.ID);
        params.addBodyParameter("offer.nid", needId);
        params.addBodyParameter("picd", image);


        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                MY.dismiss();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    System.out.println("报价 === " + object);
                    // On code 2 the server message is shown and the screen closes; any other code
                    // shows the message and keeps the entered data for another try.
                    if (object.getInt("code") == 2) {
                        MY.toast(BaoJiaDanActivity.this, object.getString("message"));
                        finish();
                    } else {
                        MY.toast(BaoJiaDanActivity.this, object.getString("message"));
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

    private void addImage() {
        // A new popup is inflated on every tap of the add icon, replacing mPopupWindow.
        View vs = inflater.inflate(R.layout.tianjiatupian_tanchaung, null);
        mPopupWindow = new PopupWindow(vs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vs.findViewById(R.id.tianjiatupian_quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        vs.findViewById(R.id.tianjiatupian_xiangcexuanze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery result comes back with request code 3001, which onActivityResult
                // passes on to the crop step.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 3001);
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(new View(BaoJiaDanActivity.this), Gravity.BOTTOM, 0, -1);
    }

    /**
     * PNG bytes of each cropped image in the order they were added; quote serializes the whole
     * list at once.
     */
    private ArrayList<byte[]> fl = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two steps: 3001 is the gallery pick, whose Uri goes to the crop screen, and 2 is the
        // crop result; a pick that returns no data is ignored.
        if (requestCode == 3001) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            startImageZoom(uri);
        }
        if (requestCode == 2) {
            // The crop result is used only when it is RESULT_OK and carries a bitmap in the "data"
            // extra.
            if (resultCode != RESULT_OK || data == null || data.getParcelableExtra("data") == null) {
                return;
            }
            Bundle extras = data.getExtras();

            Bitmap photo = extras.getParcelable("data");
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
            photo.compress(Bitmap.CompressFormat.PNG, 100, bas);
            byte[] bytes = bas.toByteArray();
            fl.add(bytes);

            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(photo);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // An empty 30x30 TextView after each image serves as a gap in the image row.
            TextView textView = new TextView(this);
            textView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
            baojiadan_ll_img.addView(imageView);
            baojiadan_ll_img.addView(textView);
            imgnumber += 1;
        }
    }

    private void startImageZoom(Uri uri) {

        // return-data true asks the crop screen to return the bitmap in the "data" extra, which
        // the request code 2 branch reads; the output size requested is 300x300.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

}
