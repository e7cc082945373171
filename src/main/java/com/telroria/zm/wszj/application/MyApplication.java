/*
 * Initializes the RongIM chat SDK and xUtils once when the process starts. Builds one shared
 * ImageManager the first time it is asked for and keeps it afterwards. Shows long toasts through
 * the application context.
 */
package com.telroria.zm.wszj.application;

import android.app.Application;
import android.widget.Toast;

import com.telroria.zm.wszj.tool.HttpConnection;
import com.telroria.zm.wszj.tool.ImageManager;

import io.rong.imkit.RongIM;

import org.xutils.x;

public class MyApplication extends Application {

    private ImageManager mImageManager;

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化融云聊天
        RongIM.init(this);
        //初始化XUtils
        x.Ext.init(this);
    }

    /**
     * 获取图片加载管理器，首次调用时创建
     */
    public ImageManager getImageManager() {
        // The manager is created only on the first call and returned on later calls. maxMemory()
        // is in bytes, so a 256 MB heap limit gives 268435456 / 8 = 33554432.
        if (mImageManager == null) {
            mImageManager = new ImageManager(
                    // 缓存大小为应用程序最大可用内存的八分之一
                    (int) (Runtime.getRuntime().maxMemory() / 8),
                    new HttpConnection());
        }
        return mImageManager;
    }

    public void prompts(String word) {
        Toast.makeText(getApplicationContext(), word, Toast.LENGTH_LONG).show();
    }


}
