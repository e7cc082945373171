/*
 * Loads the current user's supply listings from the server once and shows them in a list.
 * onCreateView inflates and caches the view the first time, binds the ListView and adapter, then
 * calls initData, which posts the static id as "user.id" through an xUtils asynchronous request.
 * The callback parses the reply, turns each entry of "supplyList" into a bean, and hands the
 * collected list to the adapter before attaching the adapter to the ListView. The static id must
 * be set before the fragment first creates its view.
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
import com.telroria.zm.wszj.adapter.WoDeGongYingAdapter;
import com.telroria.zm.wszj.bean.WoDeGongYingBean;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WoDeGongYingFragment extends Fragment {

    private View view;
    private Context context;

    private ListView WODEGongYing;
    /**
     * Read only when initData builds the request, so a value assigned after the first onCreateView
     * has no effect on this instance.
     */
    public static String id;

    private ArrayList<WoDeGongYingBean> mArrayList;
    private WoDeGongYingAdapter mWoDeGongYingAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is re-created, so inflation and the request run
        // only once per fragment instance and mArrayList is never filled twice.
        if (view==null) {
            view = inflater.inflate(R.layout.fragment_wodegongying,null);

            context=getActivity();
            mArrayList = new ArrayList<>();
            mWoDeGongYingAdapter = new WoDeGongYingAdapter(context);
            WODEGongYing = (ListView) view.findViewById(R.id.WODEGONGYING);

            initData();
        }
        return view;
    }


    private void initData() {

        RequestParams mRequestParams = new RequestParams(MyUrl.WODEFABUGONGYING_URL);

        mRequestParams.addBodyParameter("user.id",id);

        x.http().post(mRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject JSON;
                try {
                    JSON=new JSONObject(result.toString());
                    System.out.println("我的供应===="+JSON);
                    // Only code 2 is treated as success; any other code passes the server's
                    // "message" to MY.toast instead of showing a list.
                    if (JSON.getInt("code")==2){

                        JSONArray supplyList=JSON.getJSONArray("supplyList");

                        for (int i=0;i<supplyList.length();i++){
                            WoDeGongYingBean mWoDeGongYingBean=new WoDeGongYingBean();
                            JSONObject mSupplyList=supplyList.getJSONObject(i);
                            // A missing key in any entry throws JSONException, which skips the
                            // adapter update below, so one bad entry leaves the whole list
                            // unshown.
                            mWoDeGongYingBean.setImg(MyUrl.IMAGE_URL+mSupplyList.getString("picture"));
                            mWoDeGongYingBean.setName(mSupplyList.getString("name"));
                            mWoDeGongYingBean.setZhuangtai(mSupplyList.getString("status"));
                            mWoDeGongYingBean.setShijian(mSupplyList.getString("time"));
                            mWoDeGongYingBean.setLiulanliang(mSupplyList.getString("browse"));
                            mWoDeGongYingBean.setId(mSupplyList.getString("id"));

                            mArrayList.add(mWoDeGongYingBean);
                        }
                        mWoDeGongYingAdapter.upData(mArrayList);
                        WODEGongYing.setAdapter(mWoDeGongYingAdapter);
                    }else {
                        MY.toast(context,JSON.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MY.toast(context,"出现异常，请联系客服人员");
                }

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
