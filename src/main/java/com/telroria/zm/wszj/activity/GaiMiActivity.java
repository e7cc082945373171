/*
 * Changes the logged-in user's password. The confirm button checks the three fields in order, and
 * when all checks pass, upData posts the user id with the current, new and confirmation passwords.
 * On server code 2 the message is shown and the screen closes. Other codes show the server's
 * message, and network errors show a fixed toast.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GaiMiActivity extends Activity {
    private ImageView xiugaimima_iv_fanhui;
    private EditText xiugaimima_et_yuanmima;
    private EditText xiugaimima_et_xinmima;
    private EditText xiugaimima_et_querenmima;
    private ImageView xiugaimima_iv_queren;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiugaimima);
        initView();
    }

    private void initView() {
        xiugaimima_et_yuanmima= (EditText) findViewById(R.id.xiugaimima_et_yuanmima);
        xiugaimima_et_xinmima= (EditText) findViewById(R.id.xiugaimima_et_xinmima);
        xiugaimima_et_querenmima= (EditText) findViewById(R.id.xiugaimima_et_querenmima);
        xiugaimima_iv_fanhui= (ImageView) findViewById(R.id.xiugaimima_iv_fanhui);
        xiugaimima_iv_queren= (ImageView)findViewById(R.id.xiugaimima_iv_queren);
        xiugaimima_iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        xiugaimima_iv_queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order, and the first failure ends the tap with a toast.
                // An empty new password already fails the six-character length check, so the next
                // branch is reached only when the confirmation is empty.
                if (TextUtils.isEmpty(xiugaimima_et_yuanmima.getText())){
                    MY.toast(GaiMiActivity.this,"原密码不能为空");
                }
                else if(xiugaimima_et_xinmima.getText().length()<6){
                    MY.toast(GaiMiActivity.this,"密码太短了");
                }
                else if(TextUtils.isEmpty(xiugaimima_et_xinmima.getText())||TextUtils.isEmpty(xiugaimima_et_querenmima.getText())){
                    MY.toast(GaiMiActivity.this,"新密码不能为空");
                }
                else if (!xiugaimima_et_xinmima.getText().toString().
                        equals(xiugaimima_et_querenmima.getText().toString())){
                    MY.toast(GaiMiActivity.this,"两次密码不一致");
                }
                else {
                    // The confirmation is sent as well, even though it was just checked to equal
                    // the new password.
                    String yuanmima=xiugaimima_et_yuanmima.getText().toString();
                    String xinmima=xiugaimima_et_xinmima.getText().toString();
                    String querenmima=xiugaimima_et_querenmima.getText().toString();
                    upData(yuanmima,xinmima,querenmima);
                }
            }
        });
    }

    private void upData(String yuanmima, String xinmima, String querenmima) {
        // The loading indicator shown here is dismissed in every callback below.
        MY.show(this);
        RequestParams params =new RequestParams(MyUrl.XIUGAIMIMA_URL);
        params.addBodyParameter("user.id", MY.ID);
        params.addBodyParameter("currentPassword",yuanmima);
        params.addBodyParameter("newPassword",xinmima);
        params.addBodyParameter("confirmPassword",querenmima);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    // 解析数据
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // Code 2 closes the screen after the message. Any other code keeps the typed
                    // fields for another try.
                    if(jsonObject.getInt("code")==2){
                        MY.toast(GaiMiActivity.this,jsonObject.getString("message"));
                        finish();
                    }else {
                        MY.toast(GaiMiActivity.this,jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MY.dismiss();
                // Only a transport failure gets this fixed message. A refusal from the server
                // arrives through onSuccess with its own message.
                MY.toast(GaiMiActivity.this, "修改失败，请检查网络");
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
