/*
 * Lists purchase requests with an image, a name, a publish time, a quantity and a found marker.
 * Tapping a row opens one of two screens, depending on whether the request's user id matches
 * MY.ID. getView wires a holder once per inflated view. Each bind stores the id, user id and found
 * status in the holder, so the click handler acts on the row currently shown. Data is only
 * appended through update.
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
import com.telroria.zm.wszj.activity.QiuGouActivity;
import com.telroria.zm.wszj.activity.WoDeQiuGouXiangQing;
import com.telroria.zm.wszj.application.MyApplication;
import com.telroria.zm.wszj.bean.QiuGouBean;
import com.telroria.zm.wszj.tool.ImageManager;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.view.RoundedImageView;

import java.util.ArrayList;

public class QiuGouAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<QiuGouBean> mArrayList;
    private LayoutInflater mLayoutInflater;
    private View view;
    private ImageManager mImageManager;

    public QiuGouAdapter(Context context) {
        this.context = context;
        mArrayList = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(context);
        // The constructor requires an Activity context whose Application is MyApplication. With
        // any other context, one of the two casts throws ClassCastException as soon as the adapter
        // is built.
        mImageManager = ((MyApplication) ((Activity) context).getApplication()).getImageManager();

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
            convertView = mLayoutInflater.inflate(R.layout.item_qiugou, null);
            final MyHolder myHolder = new MyHolder();
            myHolder.qiugou_item_img = (RoundedImageView) convertView.findViewById(R.id.qiugou_item_img);
            myHolder.qiugou_item_name = (TextView) convertView.findViewById(R.id.qiugou_item_name);
            myHolder.qiugou_item_shijian = (TextView) convertView.findViewById(R.id.qiugou_item_shijian);
            myHolder.qiugou_item_shuliang = (TextView) convertView.findViewById(R.id.qiugou_item_shuliang);
            myHolder.qiugou_item_yizhaodao = (ImageView) convertView.findViewById(R.id.qiugou_item_yizhaodao);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Own requests open the editable detail page
                    boolean isMine = myHolder.userid != null && myHolder.userid.equals(MY.ID);
                    // A null userid counts as someone else's request. The two branches test the
                    // same isMine value, so exactly one screen opens per tap.
                    if(!isMine) {
                        Intent intent = new Intent(context, QiuGouActivity.class);
                        // Other users' requests get the id together with the yizhaodao status
                        // string bound last, while the user's own requests get only the id.
                        intent.putExtra("id", myHolder.id);
                        intent.putExtra("yizhaodao", myHolder.yizhaodao);
                        context.startActivity(intent);
                    }
                    if(isMine){
                        Intent intent = new Intent(context, WoDeQiuGouXiangQing.class);
                        intent.putExtra("id", myHolder.id);
                        context.startActivity(intent);
                    }
                }
            });
            convertView.setTag(myHolder);

        }
        MyHolder myHolder = (MyHolder) convertView.getTag();
        QiuGouBean qiuGouBean = mArrayList.get(position);

        myHolder.id=qiuGouBean.getId();
        myHolder.userid=qiuGouBean.getUserid();
        myHolder.qiugou_item_name.setText(qiuGouBean.getName());
        // The publish time is followed by a fixed suffix, so "2 days ago" shows as "2 days ago发布".
        myHolder.qiugou_item_shijian.setText(qiuGouBean.getShijian() + "发布");
        // This compares with the four-letter text "null", not a null reference. That text shows
        // "若干", while any other value is joined to the unit, for example "5" and "吨" give "数量：5吨".
        // A real null from getShuliang would throw here.
        if (qiuGouBean.getShuliang().equals("null")) {
            myHolder.qiugou_item_shuliang.setText("数量：若干");
        } else {
            myHolder.qiugou_item_shuliang.setText("数量：" + qiuGouBean.getShuliang() + qiuGouBean.getDanwei());
        }
        // Status "1" hides the marker and any other value shows it. Both branches store the status
        // so the click handler forwards it, and getYizhaodao must not return null.
        if (qiuGouBean.getYizhaodao().equals("1")) {
            myHolder.qiugou_item_yizhaodao.setVisibility(View.GONE);
            myHolder.yizhaodao=qiuGouBean.getYizhaodao();
        }
        else {
            myHolder.qiugou_item_yizhaodao.setVisibility(View.VISIBLE);
            myHolder.yizhaodao=qiuGouBean.getYizhaodao();
        }
        myHolder.imgurl = qiuGouBean.getImageUrl();
        // Loads into the rounded image view at 500 by 500, with a waiting image while loading and
        // a failure image on error.
        Picasso.with(context).load(myHolder.imgurl).resize(500, 500).placeholder(R.mipmap.dengdaijiazai).error(R.mipmap.jiazaishibai).into(myHolder.qiugou_item_img);
        return convertView;
    }

    private class MyHolder {
        RoundedImageView qiugou_item_img;
        TextView qiugou_item_name;
        TextView qiugou_item_shijian;
        TextView qiugou_item_shuliang;
        ImageView qiugou_item_yizhaodao;
        String imgurl;
        String id;
        String yizhaodao;
        String userid;

    }

    /**
     * Appends rather than replaces, then redraws.
     */
    public void update(ArrayList<QiuGouBean> mArrayList) {
        this.mArrayList.addAll(mArrayList);
        notifyDataSetChanged();
    }

}
