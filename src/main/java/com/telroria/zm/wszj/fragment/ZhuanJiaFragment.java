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

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.activity.UserListActivity;
import com.telroria.zm.wszj.activity.ZhuanJiaActivity;

import io.rong.imkit.RongIM;

/**
 * 专家: the expert (myId 1) opens the user list, every other user chats with the expert (user
 * "1"); both open the conversation list.
 */
public class ZhuanJiaFragment extends Fragment implements View.OnClickListener {
    /** 1 when the logged-in user is the expert (id 1), else 2. Set by LoginActivity and HomeActivity. */
    public static int myId;

    private View view;
    private Context context;

    private TextView zhuanjia_tv_zixun;//咨询专家 / 用户列表
    private TextView zhuanjia_tv_huihua;//会话列表

    private Intent intent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_zhuanjia, null);
            context = getActivity();
            initView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // myId may be set by the login check after the view was made.
        if (myId == 1) {
            zhuanjia_tv_zixun.setText("用户列表");
        } else {
            zhuanjia_tv_zixun.setText("咨询专家");
        }
    }

    private void initView() {
        zhuanjia_tv_zixun = (TextView) view.findViewById(R.id.zhuanjia_tv_zixun);
        zhuanjia_tv_huihua = (TextView) view.findViewById(R.id.zhuanjia_tv_huihua);

        zhuanjia_tv_zixun.setOnClickListener(this);
        zhuanjia_tv_huihua.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhuanjia_tv_zixun:
                if (myId == 1) {//专家：用户列表
                    intent = new Intent(context, UserListActivity.class);
                    startActivity(intent);
                } else {//咨询专家
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().startPrivateChat(getActivity(), "1", "专家");
                    }
                }
                break;
            case R.id.zhuanjia_tv_huihua://会话列表
                intent = new Intent(context, ZhuanJiaActivity.class);
                startActivity(intent);
                break;
        }
    }
}
