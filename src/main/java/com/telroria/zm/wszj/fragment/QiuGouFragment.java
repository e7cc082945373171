/*
 * Buy-request list screen. On first view creation it loads every entry from QIUGOUXINXI_URL into a
 * shared list and adapter. A search box posts the text as need.name and fills the same list view
 * with the results. For each item, the unit name comes from matching its unid against the unitList
 * array in the same response.
 */
package com.telroria.zm.wszj.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.adapter.QiuGouAdapter;
import com.telroria.zm.wszj.bean.QiuGouBean;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class QiuGouFragment extends Fragment implements View.OnClickListener {
    private ListView qiugou_lv_liebiao;
    private RelativeLayout qiugou_rl_sousuo;
    private ImageView qiugou_iv_sousuo;
    private ImageView qiugou_iv_sousuo2;
    private TextView qiugou_tv_guanbi;
    private EditText qiugou_et_sousuo;
    private View view;
    /**
     * Shared between getData and seek. The search click replaces both before seek runs, so search
     * results are not appended to the initial list.
     */
    private QiuGouAdapter mQiuGouAdapter;
    private ArrayList<QiuGouBean> mArrayList;
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and starts the initial load; later calls return the cached
        // view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_qiugou, null);
            mQiuGouAdapter = new QiuGouAdapter(getActivity());
            mArrayList = new ArrayList<>();
            qiugou_lv_liebiao = (ListView) view.findViewById(R.id.qiugou_lv_liebiao);
            initView();
            getData();
            // Assigned after getData starts; the toasts in onClick and seek use it, but getData's
            // success path does not.
            context = getActivity();
        }
        return view;
    }

    private void initView() {
        qiugou_rl_sousuo = (RelativeLayout) view.findViewById(R.id.qiugou_rl_sousuo);
        qiugou_et_sousuo = (EditText) view.findViewById(R.id.qiugou_et_sousuo);
        qiugou_iv_sousuo2 = (ImageView) view.findViewById(R.id.qiugou_iv_sousuo2);
        qiugou_iv_sousuo = (ImageView) view.findViewById(R.id.qiugou_iv_sousuo);
        qiugou_tv_guanbi = (TextView) view.findViewById(R.id.qiugou_tv_guanbi);
        qiugou_iv_sousuo.setOnClickListener(this);
        qiugou_iv_sousuo2.setOnClickListener(this);
        qiugou_tv_guanbi.setOnClickListener(this);
        qiugou_rl_sousuo.setVisibility(View.GONE);
    }


    /**
     * Unlike seek, there is no code check: a missing nList throws JSONException, which is caught,
     * and the list view is left without an adapter.
     */
    public void getData() {
        RequestParams params = new RequestParams(MyUrl.QIUGOUXINXI_URL);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject object = new JSONObject(result.toString());
                    System.out.println("求购信息=======" + object);

                    JSONArray jsonArray = object.getJSONArray("nList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        QiuGouBean qiuGouBean = new QiuGouBean();
                        JSONObject objectData = jsonArray.getJSONObject(i);
                        qiuGouBean.setImageUrl(MyUrl.IMAGE_URL + objectData.getString("picture"));
                        qiuGouBean.setName(objectData.getString("name"));
                        qiuGouBean.setShuliang(objectData.getString("number"));
                        qiuGouBean.setYizhaodao(objectData.getString("status"));
                        qiuGouBean.setShijian(objectData.getString("time"));
                        // findDanwei parses the whole response again for every item, so n items
                        // cost n + 1 parses of the same string.
                        qiuGouBean.setDanwei(findDanwei(objectData.getString("unid"), result));
                        qiuGouBean.setId(objectData.getString("id"));
                        qiuGouBean.setUserid(objectData.getString("uid"));
                        // Appends to the field list without clearing it; this is safe only because
                        // getData runs once per view.
                        mArrayList.add(qiuGouBean);
                    }
                    mQiuGouAdapter.update(mArrayList);
                    qiugou_lv_liebiao.setAdapter(mQiuGouAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Scans unitList for an entry whose id equals unid; if several match, the last one
            // wins. It returns "" if none match or unitList is missing. For example, unid "3"
            // against [{id:"1",name:"kg"},{id:"3",name:"t"}] gives "t".
            private String findDanwei(String unid, String result) {
                String danwei = "";
                try {
                    JSONArray unitList = new JSONObject(result.toString()).getJSONArray("unitList");
                    JSONObject mdanwei;
                    for (int i = 0; i < unitList.length(); i++) {
                        mdanwei = unitList.getJSONObject(i);
                        if (unid.equals(mdanwei.getString("id"))) {
                            danwei = mdanwei.getString("name");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return danwei;
            }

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qiugou_iv_sousuo:
                qiugou_rl_sousuo.setVisibility(View.VISIBLE);
                break;
            case R.id.qiugou_iv_sousuo2:
                if (!TextUtils.isEmpty(qiugou_et_sousuo.getText())) {
                    // Fresh adapter and list so that seek's results start empty instead of
                    // following the initial entries.
                    mQiuGouAdapter = new QiuGouAdapter(getActivity());
                    mArrayList = new ArrayList<>();
                    // Clears the list while the search is in flight; on a non-2 reply it stays
                    // empty apart from the toast.
                    qiugou_lv_liebiao.setAdapter(null);
                    seek();
                } else {
                    MY.toast(context,"请输入要搜索的信息");
                }
                break;
            case R.id.qiugou_tv_guanbi:
                qiugou_rl_sousuo.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Sends the input as "need.name". Only code 2 fills the list; otherwise the server message is
     * toasted.
     */
    private void seek() {
        RequestParams params = new RequestParams(MyUrl.QIUGOUSOUSUO_URL);
        params.addBodyParameter("need.name", qiugou_et_sousuo.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result.toString());
                    System.out.println("求购信息=======" + object);
                    if (object.getInt("code") == 2){
                        JSONArray jsonArray = object.getJSONArray("nList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QiuGouBean qiuGouBean = new QiuGouBean();
                            JSONObject objectData = jsonArray.getJSONObject(i);
                            qiuGouBean.setImageUrl(MyUrl.IMAGE_URL + objectData.getString("picture"));
                            qiuGouBean.setName(objectData.getString("name"));
                            qiuGouBean.setShuliang(objectData.getString("number"));
                            qiuGouBean.setYizhaodao(objectData.getString("status"));
                            qiuGouBean.setShijian(objectData.getString("time"));
                            qiuGouBean.setDanwei(findDanwei(objectData.getString("unid"), result));
                            qiuGouBean.setId(objectData.getString("id"));
                            qiuGouBean.setUserid(objectData.getString("uid"));
                            // Appends to the list reset by the search click; a second search with
                            // no click in between would duplicate entries.
                            mArrayList.add(qiuGouBean);
                        }
                        mQiuGouAdapter.update(mArrayList);
                        qiugou_lv_liebiao.setAdapter(mQiuGouAdapter);
                    }
                    else {
                        MY.toast(context,object.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Identical lookup to the one in getData's callback; each anonymous callback needs its
            // own copy.
            private String findDanwei(String unid, String result) {
                String danwei = "";
                try {
                    JSONArray unitList = new JSONObject(result).getJSONArray("unitList");
                    JSONObject mdanwei;
                    for (int i = 0; i < unitList.length(); i++) {
                        mdanwei = unitList.getJSONObject(i);
                        if (unid.equals(mdanwei.getString("id"))) {
                            danwei = mdanwei.getString("name");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return danwei;
            }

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
