/*
 * Shows the user's favourites, each either a purchase request or a supply item. A tapped row opens
 * the matching screen, and the cancel label removes the favourite through an xUtils HTTP POST. The
 * holder keeps the bound row's type, id, keep id and position, and both click handlers read these
 * values at tap time. On a server answer of code 2, deleteShouCang drops that entry from the
 * backing list and redraws, and that removal plus the appending in upData are the only changes
 * made to the list.
 */
package com.telroria.zm.wszj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.activity.GongYingActivity;
import com.telroria.zm.wszj.activity.QiuGouActivity;
import com.telroria.zm.wszj.bean.ShouCangBean;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShouCangAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ShouCangBean> mArrayList;
    private LayoutInflater mLayoutInflater;
    /**
     * Overwritten by every getView call, so it holds only the bean bound most recently, not the
     * one that was tapped.
     */
    private ShouCangBean mShouCangBean;
    /**
     * Both navigation helpers reuse this field and replace it on each tap.
     */
    private Intent intent;

    public ShouCangAdapter(Context context) {
        this.context = context;
        this.mArrayList = new ArrayList<>();
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Adds the given favourites to the end of the list and redraws.
     */
    public void upData(ArrayList<ShouCangBean> mArrayList) {
        this.mArrayList.addAll(mArrayList);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_wodeshoucang, null);
            final MyHolder myHolder = new MyHolder();
            myHolder.biaoti = (TextView) convertView.findViewById(R.id.wodeshoucang_item_biaoti);
            myHolder.leixing = (TextView) convertView.findViewById(R.id.wodeshoucang_item_leixing);
            myHolder.quxiao = (TextView) convertView.findViewById(R.id.wodeshoucang_item_quxiaoshoucang);
            myHolder.tupian = (ImageView) convertView.findViewById(R.id.wodeshoucang_item_tupian);
            convertView.setTag(myHolder);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type text decides where a tap goes: "求购" opens the request screen and
                    // "供应" opens the supply screen. Any other text does nothing, and a null type
                    // throws NullPointerException.
                    if (myHolder.fenlei.equals("求购")) {
                        goQiuGou(myHolder.id);
                    }
                    if (myHolder.fenlei.equals("供应")) {
                        goGongYing(myHolder.id);
                    }
                }
            });
            // Passes the keep id and the position bound at tap time, not when the listener was
            // created.
            myHolder.quxiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteShouCang(myHolder.keepId,myHolder.position);
                }
            });
        }
        MyHolder myHolder = (MyHolder) convertView.getTag();
        mShouCangBean = mArrayList.get(position);
        // Shows a 400 by 400 centre-cropped image, with a failure image on error and a waiting
        // image while loading.
        Picasso.with(context).load(mShouCangBean.getImg()).resize(400,400).centerCrop().error(R.mipmap.jiazaishibai).placeholder(R.mipmap.dengdaijiazai).into(myHolder.tupian);
        myHolder.fenlei = mShouCangBean.getLeixing();
        myHolder.id = mShouCangBean.getId();
        myHolder.keepId = mShouCangBean.getKeepId();
        // Lets the cancel handler find the bean for this view when it is tapped, even after the
        // view has been recycled for another row.
        myHolder.position = position;
        myHolder.biaoti.setText(mShouCangBean.getName());
        myHolder.leixing.setText(mShouCangBean.getLeixing());

        return convertView;
    }

    private void goQiuGou(String id) {
        System.out.println("goQiuGOou");
        // Sends the request id under "id".
        intent = new Intent(context, QiuGouActivity.class);
        intent.putExtra("id", id);
        // The favourites list carries no status, so the request opens as an open one.
        intent.putExtra("yizhaodao", "1");
        context.startActivity(intent);
    }

    private void goGongYing(String id) {
        System.out.println("goGongYing");
        // Uses the same "supply.id" key that the supply screen reads elsewhere in this package.
        intent = new Intent(context, GongYingActivity.class);
        intent.putExtra("supply.id", id);
        context.startActivity(intent);
    }

    private class MyHolder {
        ImageView tupian;
        TextView biaoti;
        TextView leixing;
        TextView quxiao;
        String fenlei;
        String id;
        String keepId;
        // Row currently bound to this recycled view
        int position;
    }

    /**
     * Posts keep.id to the cancel endpoint. A response code of 2 toasts the message, removes the
     * row that was at position when tapped and refreshes. Any other code only toasts. A parse
     * failure prints the trace. Network errors and cancellation change nothing.
     */
    private void deleteShouCang(String keepId, final int position) {
        // The bean is taken from the list now, while position still matches the row the user
        // tapped, because the callback runs later.
        final ShouCangBean tapped = mArrayList.get(position);
        RequestParams mRequestParams = new RequestParams(MyUrl.QUXIAOSHOUCANG_URL);
        // The server identifies the favourite by keep.id, not by the item's id.
        mRequestParams.addBodyParameter("keep.id", keepId);
        x.http().post(mRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A missing or non-numeric "code" or a missing "message" throws JSONException
                    // and goes to the catch, so no toast is shown and the list stays as it is.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    System.out.println("取消收藏=====" + jsonObject);
                    // For example, {"code":2,"message":"ok"} shows "ok" and removes the row, while
                    // {"code":1,"message":"fail"} only shows "fail".
                    if (jsonObject.getInt("code") == 2) {
                        MY.toast(context, jsonObject.getString("message"));
                        // Removes the tapped row itself, as earlier answers may have shifted the
                        // indexes since the tap.
                        mArrayList.remove(tapped);
                        // Without this call the list would keep drawing the removed row until its
                        // next refresh.
                        notifyDataSetChanged();
                    } else {
                        MY.toast(context, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
