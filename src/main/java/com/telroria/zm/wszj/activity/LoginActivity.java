/*
 * Login screen that restores saved credentials from the "user" preferences and opens HomeActivity
 * at once when a username was saved. Otherwise the user logs in with a phone number, a password
 * and a verification code. A reply with code 2 to the login post fills the static MY fields from
 * the returned user, saves the username and password back to the same preferences, and replaces
 * this screen with HomeActivity. Requesting a code posts the 11-character number and, on code 2,
 * starts a 60-second countdown that locks the request button. Every creation also fetches the
 * contact phone and QQ numbers shown on the page.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.fragment.ZhuanJiaFragment;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//登录页
public class LoginActivity extends Activity {

    private EditText login_et_name;
    private EditText login_et_pass;
    private Button login_bt_denglu;
    private TextView login_tv_zhaohuimima;
    private TextView login_tv_yanzheng;
    private TextView login_tv_dianhua;
    private TextView login_tv_qq;
    /**
     * Set in onCreate to the latest instance; being public and static, it can be reached without
     * holding a reference to this activity.
     */
    public static Activity login;
    /**
     * Opens the same "user" file as sharedPreferences; this one is written after a successful
     * login, while the other is only read in onCreate.
     */
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    private EditText login_et_authcode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        //判断是否已经有存储信息
        mSharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Restores the values saved by a previous successful login; both are null when nothing was
        // stored yet.
        MY.USERNAME = sharedPreferences.getString("username", null);
        MY.PASSWORD = sharedPreferences.getString("password", null);
        login = this;
        // Any non-empty saved username starts HomeActivity straight away. This activity is not
        // finished here, so it stays below the home screen and still runs initData.
        if (!TextUtils.isEmpty(MY.USERNAME)) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
        initData();
    }

    private void initView() {
        login_et_authcode = (EditText) findViewById(R.id.login_et_authcode);
        login_tv_qq = (TextView) findViewById(R.id.login_tv_qq);
        login_tv_yanzheng = (TextView) findViewById(R.id.login_tv_yanzheng);
        login_tv_zhaohuimima = (TextView) findViewById(R.id.login_tv_zhaohuimima);
        login_bt_denglu = (Button) findViewById(R.id.login_bt_denglu);
        login_tv_dianhua = (TextView) findViewById(R.id.login_tv_dianhua);
        login_et_pass = (EditText) findViewById(R.id.login_et_pass);
        login_et_name = (EditText) findViewById(R.id.login_et_name);
        // A code is requested only when the name field holds exactly 11 characters; a 10- or
        // 12-character entry gets a prompt and sends no request.
        login_tv_yanzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取验证码
                if (!TextUtils.isEmpty(login_et_name.getText()) && login_et_name.getText().length() == 11) {
                    getAuthCode(login_et_name.getText().toString());
                } else {
                    MY.toast(LoginActivity.this, "请输入正确的手机号");
                }
            }
        });
        // Login requires a non-empty name and password, but the verification code field may be
        // blank and is then sent as an empty string.
        login_bt_denglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //登录
                if (!TextUtils.isEmpty(login_et_name.getText()) && !TextUtils.isEmpty(login_et_pass.getText())) {
                    denglu(login_et_name.getText().toString(), login_et_pass.getText().toString(), login_et_authcode.getText().toString());
                } else {
                    MY.toast(LoginActivity.this, "请填写完整的登录信息");
                }
            }
        });

        // The forgot-password link opens WangJiMiMa on top of this screen.
        login_tv_zhaohuimima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //忘记密码
                Intent intent = new Intent(LoginActivity.this, WangJiMiMa.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the three inputs as user.username, user.password and content to DENGLU_URL. Only code
     * 2 counts as success; any other code passes the server's message to MY.toast. A reply that is
     * not JSON, or that lacks one of the keys read below, throws JSONException, which is only
     * printed, so the user stays here and any MY fields already assigned keep their new values.
     */
    private void denglu(String name, String pass, String authcode) {
        MY.show(this);
        RequestParams params = new RequestParams(MyUrl.DENGLU_URL);
        params.addBodyParameter("user.username", name);
        params.addBodyParameter("user.password", pass);
        params.addBodyParameter("content", authcode);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    if (object.getInt("code") == 2) {
                        JSONObject objectData = object.getJSONObject("user");
                        MY.HEAD = objectData.getString("head");
                        MY.USERNAME = objectData.getString("username");
                        MY.REALNAME = objectData.getString("realname");
                        MY.NICKNAME = objectData.getString("nickname");
                        MY.COMPANY = objectData.getString("company");
                        MY.ADDRESS = objectData.getString("address");
                        MY.PASSWORD = objectData.getString("password");
                        MY.ID = objectData.getString("id");
                        // The token is read from the top level of the reply, not from the user
                        // object.
                        MY.TOKEN = object.getString("token");
                        MY.IDCARD = objectData.getString("idCard");
                        MY.ISTATUS = objectData.getString("istatus");
                        MY.NAMECARD = objectData.getString("nameCard");
                        MY.NSTATUS = objectData.getString("nstatus");
                        MY.SEX = objectData.getString("sex");

                        // The user id string "1" sets ZhuanJiaFragment.myId to 1; any other id,
                        // for example "57", sets it to 2.
                        if (MY.ID.equals("1")) {
                            ZhuanJiaFragment.myId = 1;
                        } else {
                            ZhuanJiaFragment.myId = 2;
                        }


                        // Saves the username and password returned by the server, not the typed
                        // ones, so the next onCreate finds a username and skips straight to
                        // HomeActivity.
                        editor = mSharedPreferences.edit();
                        editor.putString("username", MY.USERNAME);// 存入值
                        editor.putString("password", MY.PASSWORD);// 存入值
                        editor.commit();// 提交
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        // Finishing here means Back from the home screen does not return to this
                        // login screen.
                        finish();

                    } else {
                        MY.toast(LoginActivity.this, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Each of the four callbacks ends in MY.dismiss, and onFinished repeats the call after
            // the other three.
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
     * Time of the last Back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTime = 0;

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two Back presses within 2000 ms end the process. Presses at t and t+1500 exit, while
            // presses at t and t+2500 show the hint again and restart the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {

                System.exit(0);
            }
            // Returning true consumes Back, so the default handling never finishes this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 获取验证码倒计时
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        // The timer runs 60000 ms in 1000 ms ticks. Each tick keeps the button disabled and shows
        // the whole seconds left, because integer division truncates; for example, 59999 ms shows
        // "59秒".
        @Override
        public void onTick(long millisUntilFinished) {
            login_tv_yanzheng.setEnabled(false);
            login_tv_yanzheng.setTextColor(getResources().getColor(R.color.yllo));
            login_tv_yanzheng.setText((millisUntilFinished / 1000) + "秒");
        }

        // When time runs out, the button's text, colour and clickability are restored so a new
        // code can be requested.
        @Override
        public void onFinish() {
            login_tv_yanzheng.setText("获取验证码");
            login_tv_yanzheng.setTextColor(getResources().getColor(R.color.wi));
            login_tv_yanzheng.setEnabled(true);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels a running countdown so its ticks stop touching this screen's views after
        // destroy.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Posts the number as user.account to GETAUTHCODE, and both branches pass the server's message
     * to MY.toast. Only code 2 starts the countdown, so a refused request leaves the button
     * usable.
     */
    public void getAuthCode(String Phone) {
        MY.show(this);
        RequestParams requestParams = new RequestParams(MyUrl.GETAUTHCODE);
        requestParams.addBodyParameter("user.account", Phone);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                MY.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 2) {
                        timer.start();
                        MY.toast(LoginActivity.this, jsonObject.getString("message"));
                    } else {
                        MY.toast(LoginActivity.this, jsonObject.getString("message"));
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
            public void onCancelled(CancelledException e) {
                MY.dismiss();
            }

            @Override
            public void onFinished() {
                MY.dismiss();
            }
        });
    }

    /**
     * 获取联系方式
     */
    private void initData() {
        // Runs on every onCreate, even after HomeActivity was started, and posts GETPHONE with no
        // parameters. Code 2 fills contact.tel and contact.qq. Any other code passes the message
        // to MY.toast and masks both views with asterisks. Network errors leave the layout's text
        // unchanged.
        MY.show(this);
        RequestParams params = new RequestParams(MyUrl.GETPHONE);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    System.out.println("获取手机QQ号码======" + object);
                    if (object.getInt("code") == 2) {
                        JSONObject data = object.getJSONObject("contact");
                        login_tv_dianhua.setText(data.getString("tel"));
                        login_tv_qq.setText(data.getString("qq"));
                    } else {
                        MY.toast(LoginActivity.this, object.getString("message"));
                        login_tv_dianhua.setText("***********");
                        login_tv_qq.setText("*********");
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
