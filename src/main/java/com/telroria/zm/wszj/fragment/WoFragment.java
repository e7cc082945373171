/*
 * Profile tab that shows an avatar and nickname and routes taps to other screens. onCreateView
 * inflates the layout once, and initView binds the views and registers this fragment as their
 * click listener, so onClick starts the activity that matches the tapped view. onResume calls
 * putData every time the fragment resumes, so the avatar and name are read again from MY.HEAD and
 * MY.NICKNAME after returning from another screen.
 */
package com.telroria.zm.wszj.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.activity.GeRenZiLiaoActivity;
import com.telroria.zm.wszj.activity.SheZhiActivity;
import com.telroria.zm.wszj.activity.WoDeFaBuActivity;
import com.telroria.zm.wszj.activity.WoDeShouCangActivity;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;
import com.telroria.zm.wszj.view.RoundedImageView;

public class WoFragment extends Fragment implements View.OnClickListener {
    private View view;
    private Context context;

    private   RoundedImageView wo_iv_img;//头像
    private TextView wo_tv_name;//昵称

    private  TextView wo_tv_fabu;//我的发布
    private  TextView wo_tv_shezhi;//设置
    private  TextView wo_tv_shoucang;//收藏、关注、历史

    private Intent intent;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        // The inflated view is reused when the view is re-created, so views are bound and
        // listeners set only once.
        if (view==null){

            view=inflater.inflate(R.layout.fragment_wo,null);
            context=getActivity();
            initView();
        }
        return view;
    }
    /**
     * Runs after onCreateView, so the views putData writes to are already bound.
     */
    @Override
    public void onResume() {
        super.onResume();
        putData();
    }
    private void initView() {
        wo_iv_img=(RoundedImageView)view.findViewById(R.id.wo_iv_img);
        wo_tv_name=(TextView)view.findViewById(R.id.wo_tv_name);

        wo_tv_fabu=(TextView)view.findViewById(R.id.wo_tv_fabu);
        wo_tv_shoucang=(TextView)view.findViewById(R.id.wo_tv_shoucang);
        wo_tv_shezhi=(TextView)view.findViewById(R.id.wo_tv_shezhi);


        wo_iv_img.setOnClickListener(this);
        wo_tv_fabu.setOnClickListener(this);
        wo_tv_shoucang.setOnClickListener(this);
        wo_tv_shezhi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; a view id not listed here does nothing.
        switch (v.getId()){
            case R.id.wo_iv_img://个人资料
                intent=new Intent(getActivity(), GeRenZiLiaoActivity.class);
                startActivity(intent);
                break;
            case R.id.wo_tv_fabu://我的发布
                intent=new Intent(getActivity(), WoDeFaBuActivity.class);
                startActivity(intent);
                break;
            case R.id.wo_tv_shoucang://我的收藏
                intent=new Intent(getActivity(), WoDeShouCangActivity.class);
                startActivity(intent);
                break;
            case R.id.wo_tv_shezhi://设置列表
                intent=new Intent(getActivity(), SheZhiActivity.class);
                // Settings is started for a result with request code 32, while the other three
                // screens are started without one.
                startActivityForResult(intent,32);
                break;
        }
    }
    private void  putData(){
        // Picasso loads IMAGE_URL plus MY.HEAD into the avatar, scaled to 600 by 600 and
        // center-cropped, showing dengdaijiazai while loading and jiazaishibai if the load fails.
        Picasso.with(context).load(MyUrl.IMAGE_URL+MY.HEAD).resize(600,600).centerCrop().placeholder(R.mipmap.dengdaijiazai).error(R.mipmap.jiazaishibai).into(wo_iv_img);
        wo_tv_name.setText(MY.NICKNAME);
    }
}
