/*
 * Lists users with an avatar, a nickname, a real name and a VIP badge. Tapping a row opens a
 * private RongIM chat with that user. getView wires a holder and its listener once per inflated
 * view, then rebinds the user id and nickname on each call so the chat opens for the row currently
 * shown. Data is only appended through upData.
 */
package com.telroria.zm.wszj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.view.RoundedImageView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<UserListBean> mArrayList;
    private LayoutInflater mLayoutInflater;

    public UserListAdapter(Context context) {
        this.context = context;
        this.mArrayList = new ArrayList<>();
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
            convertView = mLayoutInflater.inflate(R.layout.item_user, null);
            final MyHolder myHolder = new MyHolder();
            myHolder.userlist_img = (RoundedImageView) convertView.findViewById(R.id.userlist_img);
            myHolder.userlist_nickname = (TextView) convertView.findViewById(R.id.userlist_nickname);
            myHolder.userlist_truename = (TextView) convertView.findViewById(R.id.userlist_truename);
            myHolder.userlist_vip = (ImageView) convertView.findViewById(R.id.userlist_vip);
            // The whole row starts the chat, using the holder's user id as the target and the
            // nickname as the title.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat starts only when RongIM returns an instance. Otherwise the tap does
                    // nothing.
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().startPrivateChat(context, myHolder.userId, myHolder.userName);
                    }

                }
            });
            convertView.setTag(myHolder);
        }
        MyHolder myHolder = (MyHolder) convertView.getTag();
        UserListBean userListBean = mArrayList.get(position);
        // The avatar goes into a rounded image view at 200 by 200, with a waiting image while
        // loading and a failure image on error.
        Picasso.with(context).load(userListBean.getImg()).placeholder(R.mipmap.dengdaijiazai).error(R.mipmap.jiazaishibai).resize(200, 200).into(myHolder.userlist_img);
        myHolder.userlist_nickname.setText(userListBean.getNickName());
        myHolder.userlist_truename.setText(userListBean.getTrueName());
        // The nickname is kept as the chat title, not the real name.
        myHolder.userName = userListBean.getNickName();
        // The VIP level is an int: 1 hides the badge, 2 shows the VIP icon and 3 shows the SVIP
        // icon. Levels 2 and 3 also make the badge visible again, which matters when the view was
        // recycled from a level-1 row.
        switch (userListBean.getVip()) {
            case 1:
                myHolder.userlist_vip.setVisibility(View.GONE);
                break;
            case 2:
                myHolder.userlist_vip.setVisibility(View.VISIBLE);
                myHolder.userlist_vip.setImageResource(R.mipmap.icon_vip);
                break;
            case 3:
                myHolder.userlist_vip.setVisibility(View.VISIBLE);
                myHolder.userlist_vip.setImageResource(R.mipmap.icon_svip);
                break;
        }
        // Set on every bind so the click handler of a recycled view chats with the user now shown.
        myHolder.userId = userListBean.getUserId();
        return convertView;
    }

    public class MyHolder {
        RoundedImageView userlist_img;
        TextView userlist_nickname;
        TextView userlist_truename;
        ImageView userlist_vip;
        String userId;
        String userName;
    }

    /**
     * Appends users to the current list and redraws it.
     */
    public void upData(ArrayList<UserListBean> mArrayList) {
        this.mArrayList.addAll(mArrayList);
        notifyDataSetChanged();
    }

}
