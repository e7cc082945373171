/*
 * Shows a user's needs in a list and lets the owner delete them. upData appends beans to
 * mArrayList, and getView binds one bean per row, reusing inflated rows through a MyHolder kept in
 * the view's tag. The row and delete listeners are attached once, at inflation, and read the
 * holder's id and position only when clicked, so getView must refresh those two fields on every
 * call. Whether the list is the viewer's own is decided once, in the constructor, and picks both
 * the detail screen and whether the delete button shows. deleteQiuGou posts the id and, on server
 * code 2, drops the row at the clicked position.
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
import com.telroria.zm.wszj.activity.QiuGouActivity;
import com.telroria.zm.wszj.activity.WoDeQiuGouXiangQing;
import com.telroria.zm.wszj.bean.WoDeQiuGouBean;
import com.telroria.zm.wszj.fragment.WoDeQiuGouFragment;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我发布的求购列表。点击一行打开自己的求购详情，删除按钮在服务器上删除这条求购后移除该行。
 * 列出的是他人的求购时，点击打开公开的求购页面，且不显示删除。
 */
public class WoDeQiuGouAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing rows; they grow only through upData and shrink only when a delete succeeds.
     */
    private ArrayList<WoDeQiuGouBean> mArrayList;
    private LayoutInflater mLayoutInflater;
    /**
     * Fixed at construction, so a later change to WoDeQiuGouFragment.id does not affect an adapter
     * that already exists.
     */
    private boolean mine;

    public WoDeQiuGouAdapter(Context context) {
        this.context = context;
        // MY.ID must be non-null here because equals is called on it; a null WoDeQiuGouFragment.id
        // just makes mine false.
        this.mine = MY.ID.equals(WoDeQiuGouFragment.id);
        this.mArrayList = new ArrayList<>();
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the bean at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends without clearing and refreshes.
     */
    public void upData(ArrayList<WoDeQiuGouBean> mArrayList) {
        // Duplicates are kept, and a null list makes addAll throw NullPointerException.
        this.mArrayList.addAll(mArrayList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_wodeqiugou, null);
            // Final so the two listeners below can capture this holder; they stay tied to this
            // view for its whole life.
            final MyHolder myHolder = new MyHolder();
            myHolder.wodeqiugou_item_img = (ImageView) convertView.findViewById(R.id.wodeqiugou_item_img);
            myHolder.wodeqiugou_item_name = (TextView) convertView.findViewById(R.id.wodeqiugou_item_name);
            myHolder.wodeqiugou_item_shijian = (TextView) convertView.findViewById(R.id.wodeqiugou_item_shijian);
            myHolder.wodeqiugou_item_liulan = (TextView) convertView.findViewById(R.id.wodeqiugou_item_liulan);
            myHolder.wodeqiugou_item_baojiashu = (TextView) convertView.findViewById(R.id.wodeqiugou_item_baojiashu);
            myHolder.wodeqiugou_item_yizhaodao = (ImageView) convertView.findViewById(R.id.wodeqiugou_item_yizhaodao);
            myHolder.wodeqiugou_item_shanchu = (TextView) convertView.findViewById(R.id.wodeqiugou_item_shanchu);
            convertView.setTag(myHolder);
            // id 和 position 在点击时从 holder 读取，即这个复用的 View 当前绑定的行
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, mine ? WoDeQiuGouXiangQing.class : QiuGouActivity.class);
                    intent.putExtra("id", myHolder.id);
                    // The "yizhaodao" extra carries the zhuangtai string of the row bound at click
                    // time, unchanged.
                    intent.putExtra("yizhaodao", mArrayList.get(myHolder.position).getZhuangtai());
                    context.startActivity(intent);
                }
            });
            // Set only at inflation; mine never changes, so a recycled row keeps the right
            // visibility.
            myHolder.wodeqiugou_item_shanchu.setVisibility(mine ? View.VISIBLE : View.GONE);
            myHolder.wodeqiugou_item_shanchu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteQiuGou(myHolder.id, myHolder.position);
                }
            });
        }
        // Runs for new and recycled views alike. Updating id and position here makes the listeners
        // act on the row now shown: a view first bound to row 0 and reused for row 7 then opens or
        // deletes row 7.
        MyHolder myHolder = (MyHolder) convertView.getTag();
        WoDeQiuGouBean mWoDeQiuGouBean = mArrayList.get(position);
        myHolder.id = mWoDeQiuGouBean.getId();
        myHolder.position = position;
        myHolder.wodeqiugou_item_name.setText(mWoDeQiuGouBean.getName());
        myHolder.wodeqiugou_item_shijian.setText(mWoDeQiuGouBean.getShijian() + "发布");
        myHolder.wodeqiugou_item_liulan.setText("浏览：" + mWoDeQiuGouBean.getLiulanliang());
        myHolder.wodeqiugou_item_baojiashu.setText("报价数：" + mWoDeQiuGouBean.getBaojiashu());
        // 状态 "2" 为已找到，显示已找到图标
        if (mWoDeQiuGouBean.getZhuangtai().equals("2")) {
            myHolder.wodeqiugou_item_yizhaodao.setVisibility(View.VISIBLE);
        } else {
            myHolder.wodeqiugou_item_yizhaodao.setVisibility(View.GONE);
        }
        // Picasso cancels any earlier request for this ImageView, so a recycled row does not get a
        // stale picture. The image is scaled to fill 400 by 400 and trimmed, with the placeholder
        // shown while loading and the error image on failure.
        Picasso.with(context).load(mWoDeQiuGouBean.getImg()).resize(400, 400).centerCrop().placeholder(R.mipmap.dengdaijiazai).error(R.mipmap.jiazaishibai).into(myHolder.wodeqiugou_item_img);
        return convertView;
    }

    private class MyHolder {
        ImageView wodeqiugou_item_img;
        TextView wodeqiugou_item_name;
        TextView wodeqiugou_item_shijian;
        TextView wodeqiugou_item_liulan;
        TextView wodeqiugou_item_baojiashu;
        ImageView wodeqiugou_item_yizhaodao;
        TextView wodeqiugou_item_shanchu;
        String id;
        // Row currently bound to this recycled view
        int position;
    }

    /**
     * Posts need.id to the delete endpoint. Code 2 toasts the message, removes the row at
     * position and refreshes; any other code only toasts.
     */
    private void deleteQiuGou(String id, final int position) {
        // The position is the one stored in the holder when delete was clicked, and it is used as
        // the index when the reply arrives.
        RequestParams mRequestParams = new RequestParams(MyUrl.WODEFABUQIUGOUSHANCHU_URL);
        mRequestParams.addBodyParameter("need.id", id);
        x.http().post(mRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A body that is not JSON, or that lacks code or message, ends in the catch:
                    // the trace is printed and the list is unchanged.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    System.out.println("删除求购=====" + jsonObject);
                    if (jsonObject.getInt("code") == 2) {
                        MY.toast(context, jsonObject.getString("message"));
                        // remove(int) shifts every later row up by one; notifyDataSetChanged makes
                        // getView rebind them, so their holders get the new positions.
                        mArrayList.remove(position);
                        notifyDataSetChanged();
                    } else {
                        MY.toast(context, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors and cancellations are not reported and leave the row in place.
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
