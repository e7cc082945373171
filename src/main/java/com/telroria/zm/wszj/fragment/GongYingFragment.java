/*
 * Supply-list screen. On first view creation it fetches the categories with tid "0" and the
 * current distinguish value. From them it builds a row of tabs in line1, led by a "全部" tab, and a
 * popup of category entries. Every tab, popup entry and type switch ends in getListData, which
 * reads the shared distinguish field and replaces the list adapter with a fresh one from sList.
 * The search box calls seek, which fills the same list from a different URL. Two pieces of state
 * are shared: text marks the highlighted tab, and popupWindow holds whichever popup was opened
 * last.
 */
package com.telroria.zm.wszj.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telroria.zm.wszj.R;
import com.telroria.zm.wszj.adapter.ChanPinAdapter;
import com.telroria.zm.wszj.adapter.FenLeiAdapter;
import com.telroria.zm.wszj.bean.ChanPinBean;
import com.telroria.zm.wszj.bean.FenLeiBean;
import com.telroria.zm.wszj.tool.MY;
import com.telroria.zm.wszj.tool.MyUrl;
import com.telroria.zm.wszj.view.WordWrapView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GongYingFragment extends Fragment implements View.OnClickListener {
    private ListView gongying_lv_liebiao;
    private RelativeLayout gongying_rl_sousuo;
    private ImageView gongying_iv_sousuo;
    private ImageView gongying_iv_sousuo2;
    private TextView gongying_tv_xuanze;
    private TextView gongying_tv_guanbi;
    private EditText gongying_et_sousuo;
    /**
     * Root view kept across onCreateView calls, so inflation, listener setup and the first two
     * requests happen only once per fragment instance.
     */
    private View view;
    private LayoutInflater mInflater;
    private Context context;
    private WordWrapView wordWrapView;
    /**
     * Popup content inflated once in initView; wordWrapView inside it receives one entry per
     * category, and the same view is wrapped in a new PopupWindow each time the expand icon is
     * tapped.
     */
    private View mView;
    private ImageView gongying_iv_kuozhan;
    private TextView quanbu;
    private GridView popupwindow_quanbufenlei;
    private FenLeiAdapter mFenLeiAdapter;
    private ArrayList<FenLeiBean> mArrayLists;
    /**
     * Holds the last popup shown, either the type picker or the category popup; every dismiss()
     * call acts on this field, not on a specific popup.
     */
    private PopupWindow popupWindow;
    private LinearLayout line1;
    /**
     * Reused as a scratch reference while building each tab in getFenLei; after the loop it points
     * at the last tab built.
     */
    TextView textView;
    /**
     * The currently highlighted tab; a click on it is ignored, and on a click elsewhere its colour
     * is reset to grey before it is replaced.
     */
    TextView text;
    /**
     * Either "product" or "special"; getListData reads it when it builds each request, so it must
     * be set before that call.
     */
    private String distinguish = "product";
    private ChanPinBean mChanPinBean;
    private ArrayList<ChanPinBean> mArrayList;
    private ChanPinAdapter mChanPinAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later calls skip this block and return the cached view without refetching categories or
        // the list.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_gongying, null);
            // Order matters: context must exist before mInflater, and initView needs mInflater and
            // view. The two requests run last, because their callbacks use line1, wordWrapView and
            // the list view found in initView.
            context = getActivity();
            mInflater = LayoutInflater.from(context);
            initView();
            mArrayLists = new ArrayList<>();
            mFenLeiAdapter = new FenLeiAdapter(context);
            getFenLei(distinguish);
            getListData("0");

        }
        return view;
    }


    private void initView() {
        // Inflated before any popup exists, so getFenLei can add category entries to wordWrapView
        // even if the popup has never been opened.
        mView = mInflater.inflate(R.layout.popupwindows, null);
        wordWrapView = (WordWrapView) mView.findViewById(R.id.popupwindow_quanbufenlei);

        gongying_rl_sousuo = (RelativeLayout) view.findViewById(R.id.gongying_rl_sousuo);
        gongying_et_sousuo = (EditText) view.findViewById(R.id.gongying_et_sousuo);
        gongying_iv_sousuo2 = (ImageView) view.findViewById(R.id.gongying_iv_sousuo2);
        gongying_iv_sousuo = (ImageView) view.findViewById(R.id.gongying_iv_sousuo);
        gongying_tv_guanbi = (TextView) view.findViewById(R.id.gongying_tv_guanbi);
        gongying_iv_sousuo.setOnClickListener(this);
        gongying_iv_sousuo2.setOnClickListener(this);
        gongying_tv_guanbi.setOnClickListener(this);
        gongying_rl_sousuo.setVisibility(View.GONE);

        gongying_tv_xuanze = (TextView) view.findViewById(R.id.gongying_tv_xuanze);
        gongying_iv_sousuo = (ImageView) view.findViewById(R.id.gongying_iv_sousuo);
        gongying_lv_liebiao = (ListView) view.findViewById(R.id.gongying_lv_liebiao);
        gongying_iv_kuozhan = (ImageView) view.findViewById(R.id.gongying_iv_kuozhan);
        line1 = (LinearLayout) view.findViewById(R.id.line1);
        gongying_tv_xuanze.setOnClickListener(this);
        gongying_iv_sousuo.setOnClickListener(this);
        gongying_iv_kuozhan.setOnClickListener(this);
    }

    /**
     * Posts distinguish with tid "0" to GONGYING_URL. The parameter shadows the field, and this is
     * called only from onCreateView with the initial value, so the categories stay those of
     * "product" after a type switch. Errors and non-2 codes leave the tab row empty.
     */
    public void getFenLei(String distinguish) {
        RequestParams params = new RequestParams(MyUrl.GONGYING_URL);
        params.addBodyParameter("distinguish", distinguish);
        params.addBodyParameter("tid", "0");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result.toString());
                    System.out.println("分类object====" + object);
                    // Only code 2 builds any views; other codes, and the empty onError, show
                    // nothing.
                    if (object.getInt("code") == 2) {
                        // The "全部" tab starts pink and is assigned to text as well, so it begins
                        // as the selected tab.
                        text = textView = new TextView(context);
                        textView.setText("全部");
                        textView.setTextColor(Color.rgb(255, 50, 130));
                        textView.setPadding(15, 0, 15, 0);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the selected tab does nothing; otherwise it turns pink,
                                // the old tab turns grey, and the list reloads with tid "0".
                                if (v != text) {
                                    TextView clicked = (TextView) v;
                                    clicked.setTextColor(Color.rgb(255, 50, 130));
                                    if (text != null) {
                                        text.setTextColor(Color.rgb(97, 97, 97));
                                    }
                                    text = clicked;
                                    // Clears the list at once so old rows are not shown while the
                                    // new request is in flight.
                                    gongying_lv_liebiao.setAdapter(null);
                                    getListData("0");
                                }
                            }
                        });
                        line1.addView(textView);
                        // Each typeList item yields two views carrying the same id: a size-18
                        // entry in the popup and a padded tab in line1.
                        JSONArray fenleiArray = object.getJSONArray("typeList");
                        for (int i = 0; i < fenleiArray.length(); i++) {
                            JSONObject dataObject = fenleiArray.getJSONObject(i);
                            TextView texts = new TextView(context);
                            texts.setText(dataObject.getString("name"));
                            texts.setTextSize(18);
                            // Copied into a final local because the listener runs after the loop,
                            // when dataObject points at another item.
                            final String mid = dataObject.getString("id");
                            texts.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gongying_lv_liebiao.setAdapter(null);
                                    // A popup entry reloads the list but leaves the tab highlight
                                    // where it was.
                                    getListData(mid);
                                    // This entry is only visible after the expand icon has shown
                                    // the category popup, which stores that popup in popupWindow,
                                    // so this dismisses it.
                                    popupWindow.dismiss();
                                }
                            });
                            wordWrapView.addView(texts);
                            // Reassigns the scratch reference only; text still points at "全部", so
                            // the highlight stays there.
                            textView = new TextView(context);
                            textView.setText(dataObject.getString("name"));
                            textView.setTextColor(Color.rgb(97, 97, 97));
                            textView.setPadding(15, 0, 15, 0);
                            final String id = dataObject.getString("id");
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same selection rule as the "全部" tab, but it loads this
                                    // category's id instead of "0".
                                    if (v != text) {
                                        TextView clicked = (TextView) v;
                                        clicked.setTextColor(Color.rgb(255, 50, 130));
                                        if (text != null) {
                                            text.setTextColor(Color.rgb(97, 97, 97));
                                        }
                                        text = clicked;
                                        gongying_lv_liebiao.setAdapter(null);
                                        getListData(id);
                                        System.out.println(id);
                                    }
                                }
                            });
                            line1.addView(textView);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
        // A single handler for the icons and for the picker rows, which are wired to this same
        // listener when their popup is inflated.
        switch (v.getId()) {
            case R.id.gongying_tv_xuanze:
                // The picker layout is inflated fresh on every tap, and its two rows route back
                // into this method.
                View vs = mInflater.inflate(R.layout.popupwindow_xuanze, null);
                vs.findViewById(R.id.pop_chanpin).setOnClickListener(this);
                vs.findViewById(R.id.pop_tegong).setOnClickListener(this);
                popupWindow = new PopupWindow(vs, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // A background drawable is set so that PopupWindow honours outside touches and
                // dismisses when the user taps elsewhere.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAsDropDown(gongying_tv_xuanze, 0, 0);
                break;
            case R.id.gongying_iv_sousuo:
                gongying_rl_sousuo.setVisibility(View.VISIBLE);
                break;
            case R.id.gongying_iv_sousuo2:
                // Empty input only shows a toast; otherwise the list is cleared before the search
                // request.
                if (!TextUtils.isEmpty(gongying_et_sousuo.getText())) {
                    gongying_lv_liebiao.setAdapter(null);
                    seek();
                } else {
                    MY.toast(context,"请输入要搜索的信息");
                }
                break;
            case R.id.gongying_tv_guanbi:
                gongying_rl_sousuo.setVisibility(View.GONE);
                break;
            case R.id.gongying_iv_kuozhan:
                // Wraps the same mView each time, so category entries added once in getFenLei
                // appear in every popup shown from here.
                popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Anchored below the search icon, not the expand icon that opened it.
                popupWindow.showAsDropDown(gongying_iv_sousuo, 0, 0);
                break;
            // distinguish is set before getListData because the request reads the field; the tab
            // highlight is not reset, but tid "0" is sent.
            case R.id.pop_chanpin:
                gongying_tv_xuanze.setText("产品");
                distinguish = "product";
                getListData("0");
                popupWindow.dismiss();
                break;
            case R.id.pop_tegong:
                gongying_tv_xuanze.setText("特供");
                distinguish = "special";
                getListData("0");
                popupWindow.dismiss();
                break;
        }
    }


    /**
     * Posts distinguish and the given tid. On code 2 it installs a new adapter built from sList;
     * on other codes it toasts the server message. When several requests overlap, whichever
     * response arrives last sets the adapter.
     */
    public void getListData(String id) {
        RequestParams params = new RequestParams(MyUrl.GONGYING_URL);
        params.addBodyParameter("distinguish", distinguish);
        params.addBodyParameter("tid", id);
        System.out.println(id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A new list and adapter for each response, so results from earlier requests are
                // never appended to.
                mArrayList = new ArrayList<>();
                mChanPinAdapter = new ChanPinAdapter(context);
                try {
                    JSONObject object = new JSONObject(result.toString());
                    System.out.println(distinguish + "列表object=====" + object);
                    if (object.getInt("code") == 2) {

                        JSONArray array = object.getJSONArray("sList");
                        for (int i = 0; i < array.length(); i++) {
                            mChanPinBean = new ChanPinBean();
                            JSONObject objectItem = array.getJSONObject(i);
                            mChanPinBean.setName(objectItem.getString("name"));
                            // The stored image URL is IMAGE_URL with the relative picture path
                            // appended.
                            mChanPinBean.setImageUrl(MyUrl.IMAGE_URL + objectItem.getString("picture"));
                            mChanPinBean.setId(objectItem.getString("id"));
                            mChanPinBean.setDizhi(objectItem.getString("installAddress"));
                            mChanPinBean.setZhiding(objectItem.getString("status"));
                            mChanPinBean.setUserId(objectItem.getString("uid"));
                            // mChanPinBean is a field, but a new bean is created each iteration,
                            // so each list entry is distinct.
                            mArrayList.add(mChanPinBean);
                        }

                        mChanPinAdapter.updata(mArrayList);
                        gongying_lv_liebiao.setAdapter(mChanPinAdapter);
                    } else {
                        MY.toast(context, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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

    /**
     * Posts only the search text as supply.name to GONGYINGSOUSUO_URL, without distinguish or tid,
     * so results are not limited to the selected type or category.
     */
    private void seek() {
        RequestParams params = new RequestParams(MyUrl.GONGYINGSOUSUO_URL);
        params.addBodyParameter("supply.name", gongying_et_sousuo.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mArrayList = new ArrayList<>();
                mChanPinAdapter = new ChanPinAdapter(context);
                try {
                    JSONObject object = new JSONObject(result.toString());
                    System.out.println("搜索object====="+object);
                    if (object.getInt("code") == 2) {
                        JSONArray array = object.getJSONArray("sList");
                        for (int i = 0; i < array.length(); i++) {
                            // Same item mapping as getListData, except that uid is not read, so
                            // search results carry no user id.
                            mChanPinBean = new ChanPinBean();
                            JSONObject objectItem = array.getJSONObject(i);
                            mChanPinBean.setName(objectItem.getString("name"));
                            mChanPinBean.setImageUrl(MyUrl.IMAGE_URL + objectItem.getString("picture"));
                            mChanPinBean.setId(objectItem.getString("id"));
                            mChanPinBean.setDizhi(objectItem.getString("installAddress"));
                            mChanPinBean.setZhiding(objectItem.getString("status"));
                            mArrayList.add(mChanPinBean);
                        }

                        mChanPinAdapter.updata(mArrayList);
                        gongying_lv_liebiao.setAdapter(mChanPinAdapter);
                    } else {
                        MY.toast(context, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
