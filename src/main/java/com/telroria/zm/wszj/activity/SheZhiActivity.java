/*
 * Settings screen that shows the app cache size and handles clear-cache, change-password, about
 * and logout taps. initData reads the size from CacheSize and runs again after clearing so the
 * label updates. Logout removes the stored login keys from the "user" SharedPreferences and blanks
 * the MY fields of the same names. It then finishes the home activity through its static reference
 * and opens the login screen.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.tool.CacheSize;
import com.telroria.zm.wszj.tool.MY;

/**
 * 设置页面
 */
public class SheZhiActivity extends Activity implements View.OnClickListener {

    private ImageView shezhi_iv_fanhui;
    private TextView shezhi_tv_huancun;
    private TextView shezhi_tv_xiaoxitixing;
    private TextView shezhi_tv_qingchuhuancun;
    private TextView shezhi_tv_xiugaimima;
    private TextView shezhi_tv_guanyu;
    private TextView shezhi_tv_tuichu;
    private TextView shezhi_tv_gengxin;
    //登录缓存
    SharedPreferences mSharedPreferences;

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shezhi);
        initView();
        initData();
    }

    private void initData() {
        try {
            // getTotalCacheSize may throw. The error is only logged and the label keeps its
            // previous text.
            String totalCacheSize = CacheSize.getTotalCacheSize(this);
            shezhi_tv_huancun.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        shezhi_tv_huancun = (TextView) findViewById(R.id.shezhi_tv_huancun);
        shezhi_tv_xiaoxitixing = (TextView) findViewById(R.id.shezhi_tv_xiaoxitixing);
        shezhi_tv_qingchuhuancun = (TextView) findViewById(R.id.shezhi_tv_qingchuhuancun);
        shezhi_tv_xiugaimima = (TextView) findViewById(R.id.shezhi_tv_xiugaimima);
        shezhi_tv_guanyu = (TextView) findViewById(R.id.shezhi_tv_guanyu);
        shezhi_tv_tuichu = (TextView) findViewById(R.id.shezhi_tv_tuichu);
        shezhi_iv_fanhui = (ImageView) findViewById(R.id.shezhi_iv_fanhui);
        shezhi_iv_fanhui.setOnClickListener(this);
        shezhi_tv_xiaoxitixing.setOnClickListener(this);
        shezhi_tv_qingchuhuancun.setOnClickListener(this);
        shezhi_tv_xiugaimima.setOnClickListener(this);
        shezhi_tv_guanyu.setOnClickListener(this);
        shezhi_tv_tuichu.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shezhi_iv_fanhui:
                finish();
                break;
            case R.id.shezhi_tv_qingchuhuancun:
                // initData runs right after clearing so the shown size reflects the now-emptied
                // cache.
                CacheSize.clearAllCache(this);
                initData();
                break;
            case R.id.shezhi_tv_xiugaimima:
                intent = new Intent(SheZhiActivity.this, GaiMiActivity.class);
                startActivity(intent);
                break;
            case R.id.shezhi_tv_guanyu:
                intent = new Intent(SheZhiActivity.this, GuanYuActivity.class);
                startActivity(intent);
                break;
            case R.id.shezhi_tv_tuichu:
                // These are the login keys in the private "user" preferences file. Other keys in
                // that file are left in place.
                mSharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.remove("username");
                editor.remove("realname");
                editor.remove("nickname");
                editor.remove("company");
                editor.remove("address");
                editor.remove("token");
                editor.remove("head");
                editor.remove("password");
                // commit writes synchronously, so the removals are already on disk when
                // LoginActivity starts.
                editor.commit();
                MY.USERNAME = "";
                MY.REALNAME = "";
                MY.NICKNAME = "";
                MY.COMPANY = "";
                MY.ADDRESS = "";
                // TOKEN is reset to null, while the other fields become empty strings.
                MY.TOKEN = null;
                MY.HEAD = "";
                MY.PASSWORD = "";
                // This relies on HomeActivity.homeActivity being non-null. Finishing it keeps the
                // home screen from staying in the back stack under the login screen.
                HomeActivity.homeActivity.finish();
                intent = new Intent(SheZhiActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
