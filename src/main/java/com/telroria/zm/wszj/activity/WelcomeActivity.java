/*
 * Splash screen that shows its layout and then starts LoginActivity after a delay.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.telroria.zm.wszj.R;

/**
 * 欢迎页
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // 1.5 秒后进入登录页
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(intent);
                // finish removes the splash screen from the back stack, so pressing back on the
                // login screen does not return here.
                finish();
            }
        }, 1500);
    }
}
