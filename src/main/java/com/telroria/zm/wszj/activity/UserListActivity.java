/*
 * Fetches the user list with a single POST that has no parameters and shows it in a ListView.
 * onSuccess parses the "userList" array into UserListBean objects, prefixing each head path with
 * the image base URL. It then gives the whole list to the adapter and attaches the adapter.
 * Errors, cancellation, parse failures and codes other than 2 leave the list empty with no
 * message.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.adapter.UserListAdapter;
import com.telroria.zm.wszj.adapter.UserListBean;
import com.telroria.zm.wszj.tool.MyUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * UserList界面
 */
public class UserListActivity extends Activity {

    private ListView userlist;

    private TextView userback;

    private UserListAdapter mAdapter;

    /**
     * This list only grows. initData runs once, from onCreate, so it is filled a single time.
     */
    private ArrayList<UserListBean> mArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userlist);
        // The adapter is created up front but only attached to the ListView after data arrives.
        mAdapter    =  new UserListAdapter(this);
        mArrayList  =  new ArrayList<>();
        initView();
        initData();
    }


    private void initView() {
        userlist = (ListView) findViewById(R.id.userlist);
        userback = (TextView) findViewById(R.id.userback);
        userback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

     private void initData(){

         RequestParams params = new RequestParams(MyUrl.USERLIST_URL);
            x.http().post(params, new Callback.CommonCallback<String>() {
             @Override
             public void onSuccess(String result) {

                 try {
                     JSONObject object = new JSONObject(result);
                     int code = object.getInt("code");
                     // Only code 2 is treated as success; any other code is ignored silently.
                     if (code == 2) {
                         JSONArray uList = object.getJSONArray("userList");
                         // Every entry must have head, id, realname, nickname and authority. One
                         // missing field throws JSONException and skips both upData and
                         // setAdapter, so no users are shown, even ones already parsed.
                         for (int i = 0;i<uList.length(); i++){

                             JSONObject userData  = uList.getJSONObject(i);
                             UserListBean userListBean = new UserListBean();
                             // The head value is appended directly to IMAGE_URL, so it must be a
                             // path relative to that base.
                             userListBean.setImg(MyUrl.IMAGE_URL + userData.getString("head"));
                             userListBean.setUserId(userData.getString("id"));
                             userListBean.setTrueName(userData.getString("realname"));
                             userListBean.setNickName(userData.getString("nickname"));
                             userListBean.setVip(userData.getInt("authority"));
                             mArrayList.add(userListBean);
                         }
                         // upData receives the full list in one call after the loop, not once per
                         // user.
                         mAdapter.upData(mArrayList);
                         userlist.setAdapter(mAdapter);
                     }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }

             // Network failures are ignored, leaving the screen with an empty list.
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
