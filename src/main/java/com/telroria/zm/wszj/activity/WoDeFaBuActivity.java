/*
 * Shows the user's own posts under two tabs, buying requests and supply offers, by swapping a
 * fragment into a frame layout. The buying tab opens on start. Tapping either tab hides the other
 * tab's indicator text, gives the fragment class the current MY.ID through its static id field and
 * replaces the frame's content with a new fragment instance. The back image closes the activity.
 */
package com.telroria.zm.wszj.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.fragment.WoDeGongYingFragment;
import com.telroria.zm.wszj.fragment.WoDeQiuGouFragment;
import com.telroria.zm.wszj.tool.MY;

public class WoDeFaBuActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView wodefabu_iv_fanhui;
    private FrameLayout WODEFABU_FRAMELAYOUT;
    private RelativeLayout wodefabu_rl_qiugou,wodefabu_rl_gongying;
    private TextView wodefabu_tv_qiugou,wodefabu_tv_gongying;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wodefabu);
        initView();
        // Opens the buying tab by default, so the frame holds a fragment from the first frame
        // drawn.
        qiugou();
    }
    private void initView(){
        wodefabu_iv_fanhui = (ImageView) findViewById(R.id.wodefabu_iv_fanhui);
        wodefabu_rl_qiugou=(RelativeLayout) findViewById(R.id.wodefabu_rl_qiugou);
        wodefabu_rl_gongying=(RelativeLayout) findViewById(R.id.wodefabu_rl_gongying);
        wodefabu_tv_qiugou =(TextView) findViewById(R.id.wodefabu_tv_qiugou);
        wodefabu_tv_gongying=(TextView) findViewById(R.id.wodefabu_tv_gongying);
        WODEFABU_FRAMELAYOUT=(FrameLayout) findViewById(R.id.WODEFABU_FRAMELAYOUT);
        wodefabu_iv_fanhui.setOnClickListener(this);
        wodefabu_rl_qiugou.setOnClickListener(this);
        wodefabu_rl_gongying.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // One listener serves all three views and picks the action by view id.
        switch (v.getId()){
            //返回
            case R.id.wodefabu_iv_fanhui:
                finish();
                break;
            //我的求购
            case R.id.wodefabu_rl_qiugou:
                // Tapping the active tab again still builds a new fragment and replaces the
                // current one.
                qiugou();
                break;
            //我的供应
            case R.id.wodefabu_rl_gongying:
                gongying();
                break;
        }
    }
    private void qiugou(){
        wodefabu_tv_qiugou.setVisibility(View.VISIBLE);
        wodefabu_tv_gongying.setVisibility(View.GONE);
        // The id is written to the static field before the fragment is built, so it is already set
        // when the new instance exists; it is not passed as a fragment argument.
        WoDeQiuGouFragment.id=MY.ID;
        Fragment fragment=new WoDeQiuGouFragment();
        FragmentManager manager=getSupportFragmentManager();
        FragmentTransaction transaction=manager.beginTransaction();
        // replace removes whatever fragment the frame holds, and nothing is added to the back
        // stack, so Back leaves the activity instead of returning to the previous tab.
        transaction.replace(R.id.WODEFABU_FRAMELAYOUT,fragment);
        transaction.commit();
    }
    private void gongying(){
        wodefabu_tv_qiugou.setVisibility(View.GONE);
        wodefabu_tv_gongying.setVisibility(View.VISIBLE);
        // Same steps as qiugou, with the indicators flipped and the supply fragment class.
        WoDeGongYingFragment.id=MY.ID;
        Fragment fragment=new WoDeGongYingFragment();
        FragmentManager manager=getSupportFragmentManager();
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.replace(R.id.WODEFABU_FRAMELAYOUT,fragment);
        transaction.commit();
    }
}
