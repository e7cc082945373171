/*
 * Chat screen: a FragmentActivity whose onCreate only inflates the liaotian layout, with no
 * further setup or state.
 */
package com.telroria.zm.wszj.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.telroria.zm.wszj.R;

/**
 * 聊天
 */
public class HUIHUA extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liaotian);
    }
}
