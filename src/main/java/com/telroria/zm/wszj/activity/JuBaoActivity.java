/*
 * Collects a report text and sends it. The back icon finishes the screen, and the submit button
 * calls submit only when the text field is not empty. submit posts the text, the launching
 * intent's "needId" extra and MY.ID to MyUrl.QIUGOUJUBAO_URL. Whatever code the server returns,
 * its "message" is passed to MY.toast; code 2 also closes the screen, while other codes leave it
 * open so the user can edit and retry.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//举报
public class JuBaoActivity extends Activity {

    private EditText jubao_et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jubao);
        findViewById(R.id.jubao_iv_fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JuBaoActivity.this.finish();
            }
        });
        jubao_et_content = (EditText) findViewById(R.id.jubao_et_content);
        //提交
        findViewById(R.id.jubao_tv_tijiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty is true only for null or zero-length text, so text made only
                // of spaces still passes.
                if (!TextUtils.isEmpty(jubao_et_content.getText())) {
                    submit();
                } else {
                    MY.toast(JuBaoActivity.this, "请输入举报内容");
                }
            }
        });
    }

    private void submit() {
        // Paired with MY.dismiss in every callback; xUtils calls onFinished after success, error
        // or cancel, so dismiss runs again at the end of each request.
        MY.show(this);
        RequestParams params = new RequestParams(MyUrl.QIUGOUJUBAO_URL);
        // Form fields use the report. prefix; nid comes from the "needId" extra the launching
        // screen supplied.
        params.addBodyParameter("report.nid", getIntent().getStringExtra("needId"));
        params.addBodyParameter("report.uid", MY.ID);
        params.addBodyParameter("report.content", jubao_et_content.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    // A non-JSON reply or a missing "code" or "message" throws JSONException,
                    // which is only printed, leaving the screen open with no message.
                    JSONObject object = new JSONObject(result.toString());
                    System.out.println("举报=====" + object);
                    int code = object.getInt("code");
                    if (code == 2) {
                        MY.toast(JuBaoActivity.this, object.getString("message"));
                        JuBaoActivity.this.finish();
                    } else {
                        MY.toast(JuBaoActivity.this, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error shows nothing to the user; only MY.dismiss runs, and the entered
                // text stays for another attempt.
                MY.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MY.dismiss();
            }

            @Override
            public void onFinished() {
                MY.dismiss();
            }
        });
    }
}
