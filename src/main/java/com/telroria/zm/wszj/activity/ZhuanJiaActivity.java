/*
 * Shows the conversation list layout and connects to the RongIM service with the token held in
 * MY.TOKEN, reporting each of the three connection outcomes as a long toast.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.tool.MY;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class ZhuanJiaActivity extends Activity {
    String token = "YOUR_RONG_TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversationlist);

        //连接融云服务器。
        RongIM.connect(MY.TOKEN, new RongIMClient.ConnectCallback() {

            /**
             * Token 错误。
             */
            @Override
            public void onTokenIncorrect() {
                Toast.makeText(ZhuanJiaActivity.this, "Token无效", Toast.LENGTH_LONG).show();
            }

            /**
             * 连接融云成功
             */
            @Override
            public void onSuccess(String userid) {
                // On success the toast shows the user id that the connection returned.
                Toast.makeText(ZhuanJiaActivity.this, userid, Toast.LENGTH_LONG).show();
            }

            /**
             * 连接融云失败
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Concatenating with an empty string gives the error code's string form for the
                // toast.
                Toast.makeText(ZhuanJiaActivity.this, errorCode + "", Toast.LENGTH_LONG).show();
            }
        });
    }
}
