/*
 * Lists the current user's saved items. It posts MY.ID as keep.uid to the favourites endpoint and,
 * on code 2, joins each entry of keepList to its matching need or supply record by id. Each joined
 * entry becomes a ShouCangBean labelled 求购 or 供应, with a name, picture URL and id, and the
 * finished list is handed to ShouCangAdapter before the adapter is set on the ListView. Any other
 * code shows the server message instead.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.adapter.ShouCangAdapter;
import com.telroria.zm.wszj.bean.ShouCangBean;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WoDeShouCangActivity extends Activity {
    private ListView WODESHOUCANG_LISTVIEW;
    private ShouCangAdapter mShouCangAdapter;
    /**
     * Created empty in onCreate so the success callback has a list to add to; it is filled only
     * inside that callback.
     */
    private ArrayList<ShouCangBean> mArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wodeshoucang);

        findViewById(R.id.wodeshoucang_iv_fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mArrayList = new ArrayList<>();
        mShouCangAdapter = new ShouCangAdapter(this);
        WODESHOUCANG_LISTVIEW = findViewById(R.id.WODESHOUCANG_LISTVIEW);

        // Called after the ListView lookup because the callback sets the adapter on it.
        initData();
    }

    private void initData() {
        MY.show(this);
        RequestParams params = new RequestParams(MyUrl.WODESHOUCANG_URL);
        params.addBodyParameter("keep.uid", MY.ID);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    System.out.println("收藏======" + jsonObject);
                    // Code 2 is the only case that builds the list; keepList, needList and
                    // supplyList must all be present, or JSONException skips the whole list.
                    if (jsonObject.getInt("code") == 2) {
                        JSONArray keepList = jsonObject.getJSONArray("keepList");
                        JSONArray needList = jsonObject.getJSONArray("needList");
                        JSONArray supplyList = jsonObject.getJSONArray("supplyList");
                        for (int i = 0; i < keepList.length(); i++) {
                            ShouCangBean mShouCangBean = new ShouCangBean();
                            JSONObject jsonObject1 = keepList.getJSONObject(i);
                            mShouCangBean.setKeepId(jsonObject1.getString("id"));
                            // A JSON null nid reads back as the string null, so passing this check
                            // means the entry refers to a need record.
                            if (!jsonObject1.getString("nid").equals("null")){
                                // Ids are compared as strings. For example, a keep entry with nid
                                // 12 matches the need whose id is 12, giving type 求购 and image
                                // IMAGE_URL plus its picture. If nothing matches, the bean is
                                // still added with only keepId set.
                                for (int ii = 0; ii < needList.length(); ii++) {
                                    JSONObject need = needList.getJSONObject(ii);
                                    if (jsonObject1.getString("nid").equals(need.getString("id"))) {
                                        mShouCangBean.setLeixing("求购");
                                        mShouCangBean.setName(need.getString("name"));
                                        mShouCangBean.setImg(MyUrl.IMAGE_URL + need.getString("picture"));
                                        mShouCangBean.setId(need.getString("id"));
                                    }
                                }
                                mArrayList.add(mShouCangBean);
                            }
                            // Same join against supplyList through sid, labelling matches 供应.
                            if (!jsonObject1.getString("sid").equals("null")){
                                for (int f = 0; f < supplyList.length(); f++) {
                                    JSONObject supply = supplyList.getJSONObject(f);
                                    if (jsonObject1.getString("sid").equals(supply.getString("id"))) {
                                        mShouCangBean.setLeixing("供应");
                                        mShouCangBean.setName(supply.getString("name"));
                                        mShouCangBean.setImg(MyUrl.IMAGE_URL + supply.getString("picture"));
                                        mShouCangBean.setId(supply.getString("id"));
                                    }
                                }
                                mArrayList.add(mShouCangBean);
                            }
                        }
                        mShouCangAdapter.upData(mArrayList);
                        WODESHOUCANG_LISTVIEW.setAdapter(mShouCangAdapter);
                    } else {
                        MY.toast(WoDeShouCangActivity.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Error, cancel and finish all call MY.dismiss, and the list is left empty on
                // failure.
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
