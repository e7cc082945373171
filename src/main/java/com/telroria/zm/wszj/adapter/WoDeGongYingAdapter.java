/*
 * Adapter for a ListView of supply rows showing picture, name, publish time, view count and a
 * pinned mark. The constructor sets mine once by comparing MY.ID with WoDeGongYingFragment.id, and
 * mine picks both the screen opened on tap and whether delete shows. Rows arrive through upData
 * and views are recycled through MyHolder. A delete posts the row's id and, on code 2, removes the
 * row by its bound position.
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
import com.telroria.zm.wszj.activity.WoDeGongYingActivity;
import com.telroria.zm.wszj.bean.WoDeGongYingBean;
import com.telroria.zm.wszj.fragment.WoDeGongYingFragment;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我发布的供应列表。点击一行打开自己的供应详情，删除按钮在服务器上删除这条供应后移除该行。
 * 列出的是他人的供应时，点击打开公开的供应页面，且不显示删除。
 */
public class WoDeGongYingAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<WoDeGongYingBean> mArrayList;
    private LayoutInflater mLayoutInflater;
    /**
     * Read once in the constructor, so a later change to WoDeGongYingFragment.id does not affect
     * an adapter that already exists.
     */
    private boolean mine;

    public WoDeGongYingAdapter(Context context) {
        this.context = context;
        this.mine = MY.ID.equals(WoDeGongYingFragment.id);
        this.mArrayList = new ArrayList<>();
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the WoDeGongYingBean at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends without clearing and refreshes.
     */
    public void upData(ArrayList<WoDeGongYingBean> mArrayList) {
        // Passing the same page twice shows its rows twice; the adapter has no method that clears
        // the list.
        this.mArrayList.addAll(mArrayList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Listeners and delete visibility are set only when a view is first inflated. mine never
        // changes, so a recycled view keeps the right visibility.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_wodegongying, null);
            final MyHolder myHolder = new MyHolder();
            myHolder.wodegongying_item_img = (ImageView) convertView.findViewById(R.id.wodegongying_item_img);
            myHolder.wodegongying_item_name = (TextView) convertView.findViewById(R.id.wodegongying_item_name);
            myHolder.wodegongying_item_shijian = (TextView) convertView.findViewById(R.id.wodegongying_item_shijian);
            myHolder.wodegongying_item_liulan = (TextView) convertView.findViewById(R.id.wodegongying_item_liulan);
            myHolder.wodegongying_item_zhiding = (TextView) convertView.findViewById(R.id.wodegongying_item_zhiding);
            myHolder.wodegongying_item_shanchu = (TextView) convertView.findViewById(R.id.wodegongying_item_shanchu);
            convertView.setTag(myHolder);
            // id 和 position 在点击时从 holder 读取，即这个复用的 View 当前绑定的行
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, mine ? WoDeGongYingActivity.class : GongYingActivity.class);
                    intent.putExtra("supply.id", myHolder.id);
                    context.startActivity(intent);
                }
            });
            myHolder.wodegongying_item_shanchu.setVisibility(mine ? View.VISIBLE : View.GONE);
            myHolder.wodegongying_item_shanchu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteGongYing(myHolder.id, myHolder.position);
                }
            });
        }
        // Binding runs for new and recycled views alike and refreshes the id and position that the
        // listeners read.
        MyHolder myHolder = (MyHolder) convertView.getTag();
        WoDeGongYingBean mWoDeGongYingBean = mArrayList.get(position);
        myHolder.id = mWoDeGongYingBean.getId();
        myHolder.position = position;
        myHolder.wodegongying_item_name.setText(mWoDeGongYingBean.getName());
        myHolder.wodegongying_item_shijian.setText(mWoDeGongYingBean.getShijian() + "发布");
        myHolder.wodegongying_item_liulan.setText("浏览：" + mWoDeGongYingBean.getLiulanliang());
        // 状态 "2" 为置顶，显示置顶标记
        if (mWoDeGongYingBean.getZhuangtai().equals("2")) {
            myHolder.wodegongying_item_zhiding.setVisibility(View.VISIBLE);
        } else {
            myHolder.wodegongying_item_zhiding.setVisibility(View.GONE);
        }
        // Loading into a recycled ImageView replaces Picasso's earlier request for it, so a fast
        // scroll does not leave an old row's picture. The placeholder shows while loading and the
        // error image shows if loading fails.
        Picasso.with(context).load(mWoDeGongYingBean.getImg()).resize(400, 400).centerCrop().placeholder(R.mipmap.dengdaijiazai).error(R.mipmap.jiazaishibai).into(myHolder.wodegongying_item_img);
        return convertView;
    }

    private class MyHolder {
        ImageView wodegongying_item_img;
        TextView wodegongying_item_name;
        TextView wodegongying_item_shijian;
        TextView wodegongying_item_liulan;
        TextView wodegongying_item_zhiding;
        TextView wodegongying_item_shanchu;
        String id;
        // Row currently bound to this recycled view
        int position;
    }

    /**
     * Posts supply.id to the delete endpoint. Code 2 toasts the message, removes the row at
     * position and refreshes; any other code only toasts.
     */
    private void deleteGongYing(String id, final int position) {
        RequestParams mRequestParams = new RequestParams(MyUrl.WODEFABUGONGYINGSHANCHU_URL);
        mRequestParams.addBodyParameter("supply.id", id);
        x.http().post(mRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    System.out.println("删除供应=====" + jsonObject);
                    if (jsonObject.getInt("code") == 2) {
                        MY.toast(context, jsonObject.getString("message"));
                        // The position was captured at tap time. remove(int) shifts every later
                        // row down by one, and notifyDataSetChanged rebinds the visible views, so
                        // each holder gets its new position.
                        mArrayList.remove(position);
                        notifyDataSetChanged();
                    } else {
                        MY.toast(context, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors and cancellation are ignored: nothing is toasted and the row stays.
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
