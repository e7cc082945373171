/*
 * Stores the Context passed to its constructor and has no other state or methods.
 */
package com.telroria.zm.wszj.adapter;

import android.content.Context;

/**
 * 供应页的分类适配器。分类现在直接加在 WordWrapView 里，这里只保留 Context。
 */
public class FenLeiAdapter {

    private Context context;

    public FenLeiAdapter(Context context) {
        this.context = context;
    }
}
