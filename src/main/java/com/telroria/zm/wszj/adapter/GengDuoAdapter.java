/*
 * Shows a list of entries that each have an image and a text. Tapping an image opens a full-screen
 * image view with a fade transition. Entries are only appended through upData, and getView rebinds
 * a holder that was wired once per inflated view.
 */
package com.telroria.zm.wszj.adapter;

import android.app.Activity;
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
import com.telroria.zm.wszj.activity.ImageViewActivit;
import com.telroria.zm.wszj.bean.GengDuoBean;

import java.util.ArrayList;

public class GengDuoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GengDuoBean> mArrayList;
    private LayoutInflater mLayoutInflater;

    public GengDuoAdapter(Context context) {
        this.context = context;
        mArrayList = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            Myholder myholder=new Myholder();
            convertView=mLayoutInflater.inflate(R.layout.item_gengduo,null);
            // The text view is looked up by the id gengduo_et_word and stored in the
            // gengduo_tv_word field.
            myholder.gengduo_tv_word=(TextView)convertView.findViewById(R.id.gengduo_et_word);
            myholder.gengduo_iv_img=(ImageView)convertView.findViewById(R.id.gengduo_iv_img);
            // Only the image reacts to taps, not the rest of the row. The URL is read from the
            // holder when the image is tapped, so the image view opens whatever row is bound at
            // that moment.
            myholder.gengduo_iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be an Activity, because the fade transition that runs after
                    // startActivity casts it to one and would throw ClassCastException otherwise.
                    Intent intent=new Intent(context,ImageViewActivit.class);
                    intent.putExtra("imgUrl",myholder.imgUrl);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            });

            convertView.setTag(myholder);


        }
        Myholder myholder= (Myholder) convertView.getTag();
        GengDuoBean gengDuoBean=mArrayList.get(position);
        // Set before the load call so the click handler and the loaded image always refer to the
        // same URL. The image is scaled to 400 by 400.
        myholder.imgUrl=gengDuoBean.getImg();
        Picasso.with(context).load(myholder.imgUrl).placeholder(R.mipmap.dengdaijiazai).error(R.mipmap.jiazaishibai).resize(400,400).into(myholder.gengduo_iv_img);
        myholder.gengduo_tv_word.setText(gengDuoBean.getWord());


        return convertView;
    }

    public class Myholder{

        ImageView gengduo_iv_img;
        TextView gengduo_tv_word;
        String imgUrl;

    }
    /**
     * Adds the entries to the end of the list and redraws it.
     */
    public void upData(ArrayList<GengDuoBean> mArrayList){
        this.mArrayList.addAll(mArrayList);
        notifyDataSetChanged();
    }
}
