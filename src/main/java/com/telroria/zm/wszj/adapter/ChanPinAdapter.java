/*
 * Lists supply products with an image, a name and an address, shows a marker image whose
 * visibility depends on the product's zhiding status, and opens the supply screen when a row is
 * tapped. Data is only appended through updata. getView builds a holder once per inflated view and
 * rebinds it on every call, so the row's click handler reads the id of the product the view
 * currently shows.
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
import com.telroria.zm.wszj.bean.ChanPinBean;
import com.telroria.zm.wszj.tool.ImageManager;

import java.util.ArrayList;

public class ChanPinAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mLayoutInflater;
    private ArrayList<ChanPinBean> mArrayList;
    private View view;
    private ImageManager mImageManager;

    public ChanPinAdapter(Context context) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        mArrayList = new ArrayList<>();


    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_chanpin, null);
            final MyHolder myHolder = new MyHolder();
            myHolder.chanpin_item_img = (ImageView) convertView.findViewById(R.id.chanpin_item_img);
            myHolder.chanpin_item_name = (TextView) convertView.findViewById(R.id.chanpin_item_name);
            myHolder.chanpin_item_dizhi = (TextView) convertView.findViewById(R.id.chanpin_item_dizhi);
            myHolder.chanpin_item_zhiding = (ImageView) convertView.findViewById(R.id.chanpin_item_zhiding);
            // The whole row is clickable. It reads the holder's id when tapped and sends it as
            // "supply.id".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, GongYingActivity.class);
                    intent.putExtra("supply.id",myHolder.id);
                    context.startActivity(intent);
                }
            });

            convertView.setTag(myHolder);

        }
        final MyHolder myHolder = (MyHolder) convertView.getTag();
        ChanPinBean chanPinBean = mArrayList.get(position);
        // The id is refreshed on each bind because the listener on a recycled view would otherwise
        // send the previous product's id.
        myHolder.id=chanPinBean.getId();
        myHolder.userId=chanPinBean.getUserId();
        myHolder.chanpin_item_name.setText(chanPinBean.getName());
        // Puts a fixed address label in front of the address, so an address of "X" shows as
        // "地址：X".
        myHolder.chanpin_item_dizhi.setText("地址：" + chanPinBean.getDizhi());
        myHolder.imgurl = chanPinBean.getImageUrl();
        myHolder.status = chanPinBean.getZhiding();
        // Status "1" or "3" hides the marker and "2" shows it. getZhiding must not return null, or
        // equals throws NullPointerException.
        if(chanPinBean.getZhiding().equals("1")||chanPinBean.getZhiding().equals("3")){

            myHolder.chanpin_item_zhiding.setVisibility(View.GONE);

        }
        if (chanPinBean.getZhiding().equals("2")){
            myHolder.chanpin_item_zhiding.setVisibility(View.VISIBLE);
        }
        // The image URL is taken from the holder field set above. The image is resized to 600 by
        // 600 and centre-cropped, with a waiting image while loading and a failure image on error.
        Picasso.with(context).load(myHolder.imgurl).resize(600,600).centerCrop().placeholder(R.mipmap.dengdaijiazai).error(R.mipmap.jiazaishibai).into(myHolder.chanpin_item_img);
        return convertView;
    }

    private class MyHolder {
        ImageView chanpin_item_img;
        TextView chanpin_item_name;
        TextView chanpin_item_dizhi;
        ImageView chanpin_item_zhiding;
        String imgurl;
        String id;
        String status;
        String userId;

    }

    /**
     * Appends the given products to the current ones and asks the list to redraw.
     */
    public void updata(ArrayList<ChanPinBean> mArrayList) {
        this.mArrayList.addAll(mArrayList);
        notifyDataSetChanged();
    }

}
