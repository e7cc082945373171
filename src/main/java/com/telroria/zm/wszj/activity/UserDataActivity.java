/*
 * Profile screen for another user, filled entirely from Intent extras with no network request.
 * Views are only filled when the "userid" extra is present; otherwise a toast is shown and the
 * views stay empty. Tapping the avatar opens a RongIM private chat using the stored id and name.
 * The publications link forwards the id to TaDeFaBuActivity.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.view.RoundedImageView;

import io.rong.imkit.RongIM;

/**
 * 其他用户资料Activity
 */
public class UserDataActivity extends Activity implements View.OnClickListener {

    private RoundedImageView userdata_iv_img;
    private TextView userdata_tv_fanhui;
    private TextView userdata_tv_nickname;
    private TextView userdata_tv_gongsi;
    private TextView userdata_tv_suozaidi;
    private TextView userdata_tv_tadefabu;

    /**
     * Copied from the extras in initDtata for use in onClick. They stay null when "userid" was
     * missing.
     */
    String userid;
    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userdata);
        initView();
        if (getIntent().getStringExtra("userid") != null) {
            initDtata();
        } else {
            MY.toast(this, "初始化数据失败");
        }

    }


    private void initView() {
        userdata_iv_img = (RoundedImageView) findViewById(R.id.userdata_iv_img);
        userdata_tv_fanhui = (TextView) findViewById(R.id.userdata_tv_fanhui);
        userdata_tv_nickname = (TextView) findViewById(R.id.userdata_tv_nickname);
        userdata_tv_gongsi = (TextView) findViewById(R.id.userdata_tv_gongsi);
        userdata_tv_suozaidi = (TextView) findViewById(R.id.userdata_tv_suozaidi);
        userdata_tv_tadefabu = (TextView) findViewById(R.id.userdata_tv_tadefabu);
        userdata_tv_tadefabu.setOnClickListener(this);
        userdata_iv_img.setOnClickListener(this);
        userdata_tv_fanhui.setOnClickListener(this);
    }


    private void initDtata() {
        // Picasso shows a placeholder while the "userimg" URL loads and an error image if loading
        // fails, and scales the picture to 500x500 pixels.
        Picasso.with(this).load(getIntent().getStringExtra("userimg")).placeholder(R.mipmap.dengdaijiazai).error(R.mipmap.jiazaishibai).resize(500, 500).into(userdata_iv_img);
        userdata_tv_nickname.setText(getIntent().getStringExtra("username"));
        userdata_tv_gongsi.setText(getIntent().getStringExtra("company"));
        userdata_tv_suozaidi.setText(getIntent().getStringExtra("address"));
        userid = getIntent().getStringExtra("userid");
        // The chat title uses the same "username" extra that fills the nickname label.
        username = getIntent().getStringExtra("username");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.userdata_tv_fanhui:
                finish();
                break;
            case R.id.userdata_iv_img:
                // The chat is only started when RongIM returns an instance; otherwise the tap does
                // nothing.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(this, userid, username);
                }
                break;
            case R.id.userdata_tv_tadefabu:
                Intent intent = new Intent(this,TaDeFaBuActivity.class);
                // The id is passed on under the same "userid" key, which TaDeFaBuActivity hands to
                // its fragments.
                intent.putExtra("userid",userid);
                startActivity(intent);
                break;
        }
    }
}
