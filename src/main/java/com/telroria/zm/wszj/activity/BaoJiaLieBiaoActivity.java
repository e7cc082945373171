/*
 * Lists the offers received for the record whose id comes in the need.id extra, sent with MY.ID as
 * need.uid. On code 2, initData makes one BaoJiaBean per offerList entry with its name, price and
 * id. It then matches userList entries to the offer by user id against offerUid to add nickname,
 * real name, head image and user id. The filled list reaches the adapter through upData before the
 * ListView gets the adapter. Other codes toast the server message and leave the list empty.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.adapter.BaoJiaAdapter;
import com.telroria.zm.wszj.bean.BaoJiaBean;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BaoJiaLieBiaoActivity extends Activity {
    /**
     * Filled once in initData in offerList order.
     */
    private ArrayList<BaoJiaBean> mArrayList;
    private BaoJiaAdapter mBaoJiaAdapter;
    private ListView baojialiebiao_listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baojialiebiao);
        mArrayList = new ArrayList<>();
        // The adapter gets only the context here; its data arrives later through upData.
        mBaoJiaAdapter = new BaoJiaAdapter(this);
        baojialiebiao_listview = (ListView) findViewById(R.id.baojialiebiao_listview);
        findViewById(R.id.baojialiebiao_fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    private void initData() {
        MY.show(this);
        RequestParams params = new RequestParams(MyUrl.BAOJIALIEBIAO_URL);
        params.addBodyParameter("need.uid", MY.ID);
        // The extra key here is "need.id", unlike the "needId" key read by BaoJiaDanActivity.
        params.addBodyParameter("need.id", getIntent().getStringExtra("need.id"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MY.dismiss();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    System.out.println("报价列表=======" + object);
                    if (object.getInt("code") == 2) {
                        JSONArray userlist = object.getJSONArray("userList");
                        JSONArray offerlist = object.getJSONArray("offerList");
                        for (int i = 0; i < offerlist.length(); i++) {
                            BaoJiaBean mBaoJiaBean = new BaoJiaBean();
                            JSONObject offer = offerlist.getJSONObject(i);
                            mBaoJiaBean.setSname(offer.getString("name"));
                            mBaoJiaBean.setDanjia(offer.getString("price"));
                            mBaoJiaBean.setId(offer.getString("id"));
                            // Every user is checked for each offer, comparing ids as ints. If none
                            // matches, those four bean fields stay unset; if several match, the
                            // last one wins. For example, offerUid 7 with users 5 and 7 takes the
                            // second user's details.
                            for (int f = 0; f < userlist.length(); f++) {
                                JSONObject user = userlist.getJSONObject(f);
                                if (user.getInt("id") == offer.getInt("offerUid")) {
                                    mBaoJiaBean.setName(user.getString("nickname"));
                                    mBaoJiaBean.setTrueName(user.getString("realname"));
                                    // The head value is appended to IMAGE_URL to form the image
                                    // address.
                                    mBaoJiaBean.setImg(MyUrl.IMAGE_URL + user.getString("head"));
                                    mBaoJiaBean.setUserId(user.getString("id"));
                                }

                            }
                            mArrayList.add(mBaoJiaBean);


                        }
                        // The list is handed over before setAdapter, so the ListView shows nothing
                        // until the offers are in.
                        mBaoJiaAdapter.upData(mArrayList);
                        baojialiebiao_listview.setAdapter(mBaoJiaAdapter);
                    } else {
                        // A JSONException only prints; because setAdapter runs after the loop, one
                        // bad offer entry leaves the whole list unshown.
                        MY.toast(BaoJiaLieBiaoActivity.this,object.getString("message"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MY.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MY.dismiss();
            }

            @Override
            public void onFinished() {
                MY.dismiss();
            }
        });
    }

}
