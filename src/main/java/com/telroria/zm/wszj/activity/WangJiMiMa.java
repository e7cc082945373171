/*
 * Runs a forgot-password screen in two steps. A tap on the code label sends the phone number to
 * the server to ask for a verification code, and it starts a 60-second countdown that locks the
 * label. A tap on the confirm button checks the four inputs and then posts the phone, the code and
 * the new password. Both requests go through the xUtils HTTP client, with a progress dialog from
 * MY shown before each post. The JSON reply's message is shown as a toast, and a code of 2 on the
 * reset request closes the screen.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WangJiMiMa extends Activity {

    /**
     * Inputs in layout order: phone number, received code, new password and its repeat; initView
     * looks up all four.
     */
    private EditText wangjimima_et_phone, wangjimima_et_yanzhengma, wangjimima_et_newpass, wangjimima_et_passto;
    /**
     * Label that asks for a code; it also shows the countdown while the timer runs.
     */
    private TextView yanzhengma;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wangjimima);
        // initView must run after setContentView, because it looks up views in that layout.
        initView();
    }

    private void initView() {
        wangjimima_et_phone = (EditText) findViewById(R.id.wangjimima_et_phone);
        wangjimima_et_yanzhengma = (EditText) findViewById(R.id.wangjimima_et_yanzhengma);
        wangjimima_et_newpass = (EditText) findViewById(R.id.wangjimima_et_newpass);
        wangjimima_et_passto = (EditText) findViewById(R.id.wangjimima_et_passto);
        yanzhengma = (TextView) findViewById(R.id.yanzhengma);
        yanzhengma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked, so any 11 characters pass; the countdown starts
                // before the request, which locks the label at once.
                if (wangjimima_et_phone.getText().toString().length() == 11) {
                    timer.start();
                    getYanZheng(wangjimima_et_phone.getText().toString());
                } else {
                    MY.toast(WangJiMiMa.this, "请输入正确的手机号");
                }
            }
        });
        findViewById(R.id.wangjimima_tv_queren).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: phone, code, new password,
                // then whether the repeat matches; here only the phone's presence is checked, not
                // its length.
                if (TextUtils.isEmpty(wangjimima_et_phone.getText())) {
                    MY.toast(WangJiMiMa.this, "请输入手机号");
                } else {
                    if (TextUtils.isEmpty(wangjimima_et_yanzhengma.getText())) {
                        MY.toast(WangJiMiMa.this, "请输入验证码");
                    } else {
                        if (TextUtils.isEmpty(wangjimima_et_newpass.getText())) {
                            MY.toast(WangJiMiMa.this, "请输入新的密码");
                        } else {
                            //验证两次密码是否一致
                            if (!wangjimima_et_newpass.getText().toString().equals(wangjimima_et_passto.getText().toString())) {
                                MY.toast(WangJiMiMa.this, "两次密码输入不一致");
                            } else {
                                // Only the first password is passed on, since it has just been
                                // shown to equal the repeat.
                                querenxiugai(wangjimima_et_phone.getText().toString(),
                                        wangjimima_et_yanzhengma.getText().toString(), wangjimima_et_newpass.getText().toString());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getYanZheng(String phone) {
        // The dialog opened here is closed in each of the four callbacks, so it goes away whether
        // the post succeeds, fails or is cancelled.
        MY.show(this);
        RequestParams requestParams = new RequestParams(MyUrl.HUOQUYANZHENGMA_URL);
        requestParams.addBodyParameter("user.account", phone);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // Both branches show the server's message, so the user sees the reply text
                    // whatever the code is; a reply that isn't JSON, or that lacks code or
                    // message, is only logged.
                    if (jsonObject.getInt("code") == 2) {
                        MY.toast(WangJiMiMa.this, jsonObject.getString("message"));
                    } else {
                        MY.toast(WangJiMiMa.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // No toast is shown on failure here, and the countdown keeps running.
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
     * 确认修改密码
     */
    private void querenxiugai(String account, String content, final String newPassword) {
        MY.show(this);
        RequestParams requestParams = new RequestParams(MyUrl.MIMAZHAOHUI_URL);
        requestParams.addBodyParameter("user.account", account);
        requestParams.addBodyParameter("content", content);
        requestParams.addBodyParameter("newPassword", newPassword);
        // The new password fills both fields because the two inputs were already compared before
        // this call.
        requestParams.addBodyParameter("confirmPassword", newPassword);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // A code of 2 counts as success, so the message is shown and the screen
                    // closes; any other code keeps the screen open for another try.
                    if (jsonObject.getInt("code") == 2) {
                        MY.toast(WangJiMiMa.this, jsonObject.getString("message"));
                        finish();
                    } else {
                        MY.toast(WangJiMiMa.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MY.dismiss();
                // Only a transport failure reaches here; a server-side rejection arrives through
                // onSuccess with a different code.
                MY.toast(WangJiMiMa.this, "修改失败，请检查网络");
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
     * Counts down 60 000 ms in 1 000 ms steps; the timer is built with the activity but only
     * touches yanzhengma once started, which happens after initView has set it.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            yanzhengma.setEnabled(false);
            yanzhengma.setTextColor(getResources().getColor(R.color.text));
            // Integer division drops the remainder, for example 45 300 ms left shows 45秒.
            yanzhengma.setText((millisUntilFinished / 1000) + "秒");
        }

        @Override
        public void onFinish() {
            // Unlocks the label and restores its text so a new code can be requested.
            yanzhengma.setEnabled(true);
            yanzhengma.setTextColor(getResources().getColor(R.color.texts));
            yanzhengma.setText("获取验证码");
        }
    };

    @Override
    protected void onDestroy() {
        // Stops further ticks, so none update the views after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }
}
