/*
 * Loads the current user's purchase requests from the server once and shows them in a list, each
 * with its offer count. onCreateView inflates and caches the view on first use, binds the ListView
 * and adapter, and calls initData, which posts the static id as "user.id" with xUtils. On success
 * the callback reads two arrays from the reply, "needList" and "offerCountList", builds one bean
 * per need, and fills its offer count by looking up the need's id in the second array. The static
 * id must be set before the first onCreateView.
 */
package com.telroria.zm.wszj.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.adapter.WoDeQiuGouAdapter;
import com.telroria.zm.wszj.bean.WoDeQiuGouBean;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WoDeQiuGouFragment extends Fragment {

    private View view;
    private Context context;

    private ListView WODEQIUGOU;
    /**
     * Read only when initData builds the request, so it must be assigned before this fragment
     * first creates its view.
     */
    public static String id;

    private ArrayList<WoDeQiuGouBean> mArrayList;
    private WoDeQiuGouAdapter mWoDeQiuGouAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caching the view means the request runs once per fragment instance and mArrayList is not
        // filled twice.
        if (view==null) {
            view = inflater.inflate(R.layout.fragment_wodeqiugou,null);

            context=getActivity();
            mArrayList = new ArrayList<>();
            mWoDeQiuGouAdapter = new WoDeQiuGouAdapter(context);
            WODEQIUGOU = (ListView) view.findViewById(R.id.WODEQIUGOU);

            initData();
        }
        return view;
    }

    /**
     * Adds nothing to the superclass; since loading happens only from the first onCreateView,
     * returning to this screen does not refresh the list.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    private void initData() {
        RequestParams mRequestParams = new RequestParams(MyUrl.WODEFABUQIUGOU_URL);

        mRequestParams.addBodyParameter("user.id",id);

        x.http().post(mRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject JSON;
                try {
                    JSON=new JSONObject(result.toString());
                    System.out.println("我的求购===="+JSON);
                    // Only code 2 counts as success; other codes hand the server's "message" to
                    // MY.toast.
                    if (JSON.getInt("code")==2){

                        JSONArray needList=JSON.getJSONArray("needList");
                        //求购信息
                        JSONArray offerCountList=JSON.getJSONArray("offerCountList");

                        for (int i=0;i<needList.length();i++){
                            WoDeQiuGouBean mWoDeQiuGouBean=new WoDeQiuGouBean();
                            JSONObject mNeedList=needList.getJSONObject(i);
                            mWoDeQiuGouBean.setImg(MyUrl.IMAGE_URL+mNeedList.getString("picture"));
                            mWoDeQiuGouBean.setName(mNeedList.getString("name"));
                            mWoDeQiuGouBean.setZhuangtai(mNeedList.getString("status"));
                            mWoDeQiuGouBean.setShijian(mNeedList.getString("time"));
                            mWoDeQiuGouBean.setLiulanliang(mNeedList.getString("browse"));
                            mWoDeQiuGouBean.setId(mNeedList.getString("id"));

                            String mID=mNeedList.getString("id");
                            // The count comes from the separate offer array keyed by need id, not
                            // from the need entry itself.
                            mWoDeQiuGouBean.setBaojiashu(initBaoJia(mID,offerCountList));

                            mArrayList.add(mWoDeQiuGouBean);
                        }
                        mWoDeQiuGouAdapter.upData(mArrayList);
                        WODEQIUGOU.setAdapter(mWoDeQiuGouAdapter);
                    }else {
                        MY.toast(context,JSON.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MY.toast(context,"出现异常，请联系客服人员");
                }

            }

            // Scans offerCountList for the first entry whose "nid" equals the need's id and
            // returns its "count". For example, with id "7" and entries {nid "3", count "1"}, {nid
            // "7", count "4"} it returns "4"; an id with no matching entry returns "0". An entry
            // that fails to parse is logged and skipped instead of aborting the list. Each need
            // scans the whole array, so the work grows with needs times offers.
            private String initBaoJia(String ID, JSONArray offerCountList) {
                for (int i=0;i<offerCountList.length();i++){
                    try {
                        JSONObject offerCount=offerCountList.getJSONObject(i);

                        if (offerCount.getString("nid").equals(ID)){
                            return offerCount.getString("count");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return "0";
            }

            // Network failure, cancellation and completion are ignored, so a failed request leaves
            // the list empty with no message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
