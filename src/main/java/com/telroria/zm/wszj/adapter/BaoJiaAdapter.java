/*
 * Fills a list with quote rows, each showing an image, two names and a unit price, and opens a
 * detail screen when a row's detail label is tapped. Rows come in only through upData, which
 * appends them and redraws; nothing in this adapter removes entries. getView inflates a row and
 * wires its holder once per new view. On every call it then rebinds the widgets and copies the
 * bean's id, name, image and user id into the holder, so the click handler reads the data of
 * whichever row the recycled view shows at tap time.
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
import com.telroria.zm.wszj.activity.BaoJiaXiangQingActivity;
import com.telroria.zm.wszj.bean.BaoJiaBean;

import java.util.ArrayList;

public class BaoJiaAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<BaoJiaBean> mArrayList;

    public BaoJiaAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mArrayList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    /**
     * Returns the position boxed as an Integer, not the bean, so callers cannot get row data
     * through getItem.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list passes null only when it has no old row view to reuse, so inflation and
        // listener wiring happen once per view, not once per row.
        if (convertView == null) {
            MyHolder myHolder = new MyHolder();
            convertView = mInflater.inflate(R.layout.item_baojia, null);
            myHolder.baojia_iv_img = (ImageView) convertView.findViewById(R.id.baojia_iv_img);
            myHolder.baojia_tv_name = (TextView) convertView.findViewById(R.id.baojia_tv_name);
            myHolder.baojia_tv_sname = (TextView) convertView.findViewById(R.id.baojia_tv_sname);
            myHolder.baojia_tv_xiangqing = (TextView) convertView.findViewById(R.id.baojia_tv_xiangqing);
            myHolder.baojia_tv_danjia = (TextView) convertView.findViewById(R.id.baojia_tv_danjia);
            // Only the detail label is clickable, not the whole row. The listener is created once
            // and reads the holder's fields when clicked, not when created.
            myHolder.baojia_tv_xiangqing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends four extras: the quote id plus the poster's name, image and user id.
                    Intent intent=new Intent(context, BaoJiaXiangQingActivity.class);
                    intent.putExtra("offer.id",myHolder.id);
                    intent.putExtra("user.name",myHolder.name);
                    intent.putExtra("user.img",myHolder.img);
                    intent.putExtra("user.id",myHolder.userId);
                    context.startActivity(intent);
                }
            });
            convertView.setTag(myHolder);
        }
        MyHolder myHolder = (MyHolder) convertView.getTag();
        BaoJiaBean mBaoJiaBean = mArrayList.get(position);
        // Shows a waiting image while loading and a failure image on error, scaled to 400 by 400.
        Picasso.with(context).load(mBaoJiaBean.getImg()).placeholder(R.mipmap.dengdaijiazai).error(R.mipmap.jiazaishibai).resize(400,400).into(myHolder.baojia_iv_img);
        myHolder.baojia_tv_name.setText(mBaoJiaBean.getName());
        myHolder.baojia_tv_sname.setText(mBaoJiaBean.getSname());
        myHolder.baojia_tv_danjia.setText(mBaoJiaBean.getDanjia());
        // These four fields must be reset on every bind. Without this, a recycled view would open
        // the details of the row it showed before.
        myHolder.id=mBaoJiaBean.getId();
        myHolder.name=mBaoJiaBean.getName();
        myHolder.img=mBaoJiaBean.getImg();
        myHolder.userId=mBaoJiaBean.getUserId();
        return convertView;
    }

    public class MyHolder {
        ImageView baojia_iv_img;
        TextView baojia_tv_name;
        TextView baojia_tv_sname;
        TextView baojia_tv_xiangqing;
        TextView baojia_tv_danjia;
        String name;
        String id;
        String img;
        String userId;

    }

    /**
     * Appends rather than replaces, so passing the same page twice lists its rows twice.
     * notifyDataSetChanged makes the list call getCount and getView again.
     */
    public void upData(ArrayList<BaoJiaBean> mArrayList) {
        this.mArrayList.addAll(mArrayList);
        notifyDataSetChanged();
    }
}
