/*
 * Shows the about layout and finishes when the back image is tapped, returning to the screen that
 * started it.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telroria.zm.wszj.R;

/**
 * 关于我们
 */
public class GuanYuActivity extends Activity implements View.OnClickListener {

    private ImageView guanyu_iv_fanhui;//返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guanyu);
        initView();
    }

    private void initView() {
        guanyu_iv_fanhui = (ImageView) findViewById(R.id.guanyu_iv_fanhui);
        guanyu_iv_fanhui.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The switch has one case, so any other view given this listener is ignored.
        switch (v.getId()) {
            case R.id.guanyu_iv_fanhui://返回
                finish();
                break;
        }
    }
}
