/*
 * Runs the main screen: a bottom bar of five image buttons, four of which swap a new fragment into
 * HOME_FRAMELAYOUT through goFragment, while the fifth opens a popup leading to two publishing
 * screens. On creation it posts MY.USERNAME and MY.PASSWORD to the server without waiting for the
 * reply. A reply with code 2 copies the returned user fields into MY's static fields, stores
 * username and password in the "user" preferences, connects RongIM with the returned token and
 * finishes LoginActivity.login. Any other code, or a network error, finishes this activity
 * instead. initRong reads MY.TOKEN, MY.NICKNAME and MY.HEAD, so it only runs after that reply has
 * filled them.
 */
package com.telroria.zm.wszj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.fragment.GongYingFragment;
import com.telroria.zm.wszj.fragment.QiuGouFragment;
import com.telroria.zm.wszj.fragment.WoFragment;
import com.telroria.zm.wszj.fragment.ZhuanJiaFragment;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//首页
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate, so it holds the most recently created instance.
     */
    public static HomeActivity homeActivity;
    private ImageView home_iv_qiugou, home_iv_gongying, home_iv_fabu, home_iv_zhuanjia, home_iv_wo;
    private FrameLayout HOME_FRAMELAYOUT;
    private PopupWindow popupWindow;
    /**
     * Time in milliseconds of the last back press that showed the exit prompt; starting at 0 means
     * the first press always prompts, since the current time minus 0 exceeds 2000.
     */
    private long exitTime = 0;
    private Intent intent;
    /**
     * Obtained from mSharedPreferences only in the login success branch.
     */
    SharedPreferences.Editor editor;
    SharedPreferences mSharedPreferences;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitiy_home);
        // Both preference fields open the same private "user" file; only mSharedPreferences is
        // written to.
        mSharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // The request is asynchronous, so initView and goFragment(1) run before any reply; the
        // callback later finishes either this activity or the login screen.
        denglu(MY.USERNAME, MY.PASSWORD);
        // Must run before goFragment, which sets images on the tab views looked up here.
        initView();
        homeActivity = this;
        goFragment(1);
        System.out.println("手机品牌======" + Build.MODEL);
        System.out.println("手机厂商======" + Build.MANUFACTURER);
    }

    private void initView() {
        home_iv_qiugou = (ImageView) findViewById(R.id.home_iv_qiugou);
        home_iv_gongying = (ImageView) findViewById(R.id.home_iv_gongying);
        home_iv_fabu = (ImageView) findViewById(R.id.home_iv_fabu);
        home_iv_zhuanjia = (ImageView) findViewById(R.id.home_iv_zhuanjia);
        home_iv_wo = (ImageView) findViewById(R.id.home_iv_wo);
        HOME_FRAMELAYOUT = (FrameLayout) findViewById(R.id.HOME_FRAMELAYOUT);

        home_iv_qiugou.setOnClickListener(this);
        home_iv_gongying.setOnClickListener(this);
        home_iv_fabu.setOnClickListener(this);
        home_iv_zhuanjia.setOnClickListener(this);
        home_iv_wo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles both the bottom tabs and the three popup entries, because the popup's views also
        // get this activity as their listener.
        switch (v.getId()) {
            case R.id.home_iv_qiugou://求购
                goFragment(1);
                break;
            case R.id.home_iv_gongying://供应
                goFragment(2);
                break;
            case R.id.home_iv_zhuanjia://专家
                goFragment(3);
                break;
            case R.id.home_iv_wo://我
                goFragment(4);
                break;
            case R.id.home_iv_fabu://发布
                // A fresh popup is built on every tap and replaces the popupWindow reference that
                // the three popup cases dismiss.
                View mView = LayoutInflater.from(this).inflate(R.layout.popupwindow_fabu, null);
                mView.findViewById(R.id.fabu_tv_qiugou).setOnClickListener(this);
                mView.findViewById(R.id.fabu_tv_gongying).setOnClickListener(this);
                mView.findViewById(R.id.fabu_tv_guanbi).setOnClickListener(this);
                popupWindow = new PopupWindow(mView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // A background drawable is set so that touches outside the focusable popup close
                // it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                int location[] = new int[2];
                home_iv_fabu.getLocationOnScreen(location);
                // getHeight returns the WRAP_CONTENT value -2 passed to the constructor, not a
                // measured height, so a button at screen y 1700 puts the popup at y 1700 + 2 - 200
                // = 1502, at the button's x.
                popupWindow.showAtLocation(home_iv_fabu, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight() - 200);
                break;
            case R.id.fabu_tv_qiugou://发布求购
                popupWindow.dismiss();
                intent = new Intent(HomeActivity.this, FaBuQiuGouActivity.class);
                startActivity(intent);
                break;
            case R.id.fabu_tv_gongying://发布供应
                popupWindow.dismiss();
                intent = new Intent(HomeActivity.this, FaBuGongYingActivity.class);
                startActivity(intent);
                break;
            case R.id.fabu_tv_guanbi://关闭
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * Callers pass only 1 to 4: each branch shows the chosen tab's highlighted image and the plain
     * image on the other three, then a new instance of that tab's fragment replaces whatever
     * HOME_FRAMELAYOUT holds.
     */
    private void goFragment(int i) {
        Fragment fragment = null;
        if (i == 1) {
            home_iv_qiugou.setImageResource(R.mipmap.tabqiugous);
            home_iv_gongying.setImageResource(R.mipmap.tabgongyingn);
            home_iv_zhuanjia.setImageResource(R.mipmap.tabzhuangjian);
            home_iv_wo.setImageResource(R.mipmap.tabmen);
            fragment = new QiuGouFragment();
        }
        if (i == 2) {
            home_iv_qiugou.setImageResource(R.mipmap.tabqiugoun);
            home_iv_gongying.setImageResource(R.mipmap.tabgongyings);
            home_iv_zhuanjia.setImageResource(R.mipmap.tabzhuangjian);
            home_iv_wo.setImageResource(R.mipmap.tabmen);
            fragment = new GongYingFragment();
        }
        if (i == 3) {
            home_iv_qiugou.setImageResource(R.mipmap.tabqiugoun);
            home_iv_gongying.setImageResource(R.mipmap.tabgongyingn);
            home_iv_zhuanjia.setImageResource(R.mipmap.tabzhuangjias);
            home_iv_wo.setImageResource(R.mipmap.tabmen);
            fragment = new ZhuanJiaFragment();
        }
        if (i == 4) {
            home_iv_qiugou.setImageResource(R.mipmap.tabqiugoun);
            home_iv_gongying.setImageResource(R.mipmap.tabgongyingn);
            home_iv_zhuanjia.setImageResource(R.mipmap.tabzhuangjian);
            home_iv_wo.setImageResource(R.mipmap.tabmes);
            fragment = new WoFragment();
        }
        // Because every call creates a new fragment, returning to a tab starts it from a fresh
        // instance.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        tr.replace(R.id.HOME_FRAMELAYOUT, fragment);
        tr.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Double press to exit: a press at time t prompts and stores t; a second press by t + 2000
        // ms calls System.exit(0), while a later one prompts again and restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            // Returning true consumes the event, so the default back handling does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the credentials as form fields user.username and user.password to MyUrl.HUOQUTIANSHU
     * using the xUtils HTTP client.
     */
    private void denglu(String name, String pass) {
        RequestParams params = new RequestParams(MyUrl.HUOQUTIANSHU);
        params.addBodyParameter("user.username", name);
        params.addBodyParameter("user.password", pass);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object;
                try {
                    // A non-JSON body or a missing "code" throws JSONException, which is only
                    // printed, so neither this activity nor the login screen is finished.
                    object = new JSONObject(result.toString());
                    int code = object.getInt("code");
                    // "restDay" and "token" are read from the top level of the reply, every other
                    // field from its nested "user" object.
                    if (code == 2) {//成功
                        JSONObject objectData = object.getJSONObject("user");
                        MY.toast(HomeActivity.this, object.getString("restDay"));
                        MY.HEAD = objectData.getString("head");
                        MY.USERNAME = objectData.getString("username");
                        MY.REALNAME = objectData.getString("realname");
                        MY.NICKNAME = objectData.getString("nickname");
                        MY.COMPANY = objectData.getString("company");
                        MY.ADDRESS = objectData.getString("address");
                        MY.PASSWORD = objectData.getString("password");
                        MY.ID = objectData.getString("id");
                        MY.TOKEN = object.getString("token");
                        MY.IDCARD = objectData.getString("idCard");
                        MY.ISTATUS = objectData.getString("istatus");
                        MY.NAMECARD = objectData.getString("nameCard");
                        MY.NSTATUS = objectData.getString("nstatus");
                        MY.SEX = objectData.getString("sex");
                        // ZhuanJiaFragment.myId becomes 1 only when the returned id is the string
                        // "1", and 2 for any other id.
                        if (MY.ID.equals("1")) {
                            ZhuanJiaFragment.myId = 1;
                        } else {
                            ZhuanJiaFragment.myId = 2;
                        }
                        // commit writes synchronously, so the saved credentials are on disk before
                        // the next steps run.
                        editor = mSharedPreferences.edit();
                        editor.putString("username", MY.USERNAME);
                        editor.putString("password", MY.PASSWORD);
                        editor.commit();
                        // Runs after MY.TOKEN has been assigned above, since the connection uses
                        // it.
                        initRong();
                        // Only a successful login closes the login screen; the failure branch and
                        // onError finish this activity instead.
                        LoginActivity.login.finish();
                    } else {
                        MY.toast(HomeActivity.this, object.getString("message"));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows a fixed message and closes this screen just like a
                // rejected login.
                MY.toast(HomeActivity.this, "登录失败，请检查网络");
                finish();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Connects RongIM with MY.TOKEN and registers a provider for user details; it is called only
     * from the login success branch.
     */
    public void initRong() {
        RongIM.connect(MY.TOKEN, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onSuccess(String s) {
                System.out.println("连接融云成功<<" + s);
                if (RongIM.getInstance() != null)
                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(s, MY.NICKNAME, Uri.parse(MyUrl.IMAGE_URL + MY.HEAD)));
                // Attaches the sender's user info to outgoing messages.
                RongIM.getInstance().setMessageAttachedUserInfo(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                System.out.println("连接融云失败《《" + errorCode);
            }
        });

        // The second argument true asks RongIM to cache the user info the provider returns.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                // Only the current user's own info is known here; for anyone else there is none.
                UserInfo userInfo = s.equals(MY.ID) ? new UserInfo(s, MY.NICKNAME, Uri.parse(MyUrl.IMAGE_URL + MY.HEAD)) : null;
                return userInfo;
            }

        }, true);
    }

}
