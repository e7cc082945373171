/*
 * Shows another user's published supply or purchase posts in one frame, switching between two
 * fragment classes by tab. Each switch copies the "userid" extra into the chosen fragment class's
 * static id field, then replaces the frame's content with a new instance. Two TextViews act as tab
 * markers: each switch makes its own visible and hides the other.
 */
package com.telroria.zm.wszj.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.fragment.WoDeGongYingFragment;
import com.telroria.zm.wszj.fragment.WoDeQiuGouFragment;

/**
 * 他的求购和供应Activity
 */
public class TaDeFaBuActivity extends FragmentActivity implements View.OnClickListener {

    private TextView tadefabu_tv_fanhui;
    private FrameLayout tadefabu_FRAMELAYOUT;
    private RelativeLayout tadefabu_rl_qiugou;
    private TextView tadefabu_tv_qiugou;
    private RelativeLayout tadefabu_rl_gongying;
    private TextView tadefabu_tv_gongying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tadefabu);
        initView();
        // The screen opens on the supply list; the qiugou tab shows the purchase list in the same
        // frame.
        gongying();
    }

    private void initView() {
        tadefabu_tv_fanhui = (TextView) findViewById(R.id.tadefabu_tv_fanhui);
        tadefabu_FRAMELAYOUT = (FrameLayout) findViewById(R.id.TADEFABU_FRAMELAYOUT);
        tadefabu_rl_qiugou = (RelativeLayout) findViewById(R.id.tadefabu_rl_qiugou);
        tadefabu_rl_gongying = (RelativeLayout) findViewById(R.id.tadefabu_rl_gongying);
        tadefabu_tv_qiugou = (TextView) findViewById(R.id.tadefabu_tv_qiugou);
        tadefabu_tv_gongying = (TextView) findViewById(R.id.tadefabu_tv_gongying);
        tadefabu_tv_fanhui.setOnClickListener(this);
        tadefabu_rl_qiugou.setOnClickListener(this);
        tadefabu_rl_gongying.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tadefabu_tv_fanhui:
                finish();
                break;
            case R.id.tadefabu_rl_qiugou:
                qiugou();
                break;
            case R.id.tadefabu_rl_gongying:
                gongying();
                break;
        }
    }

    /**
     * The id goes into the static field before the fragment is created. Because the field is
     * static, every instance of that fragment class shares it and the last value written wins.
     */
    private void qiugou() {
        tadefabu_tv_qiugou.setVisibility(View.VISIBLE);
        tadefabu_tv_gongying.setVisibility(View.GONE);
        WoDeQiuGouFragment.id = getIntent().getStringExtra("userid");
        Fragment fragment = new WoDeQiuGouFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace swaps out whatever fragment is in the frame, so tapping the already-selected tab
        // still builds a new instance. There is no back-stack entry, so Back closes the activity
        // rather than returning to the previous tab.
        ft.replace(R.id.TADEFABU_FRAMELAYOUT, fragment);
        ft.commit();
    }

    private void gongying() {
        tadefabu_tv_qiugou.setVisibility(View.GONE);
        tadefabu_tv_gongying.setVisibility(View.VISIBLE);
        WoDeGongYingFragment.id = getIntent().getStringExtra("userid");
        Fragment fragment = new WoDeGongYingFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.TADEFABU_FRAMELAYOUT, fragment);
        ft.commit();
    }
}
