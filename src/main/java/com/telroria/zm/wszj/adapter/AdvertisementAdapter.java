/*
 * Pages come straight from a list of ready-made Views, and each page's key object is the View
 * itself.
 */
package com.telroria.zm.wszj.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 广告页的 ViewPager 适配器，每页是列表里的一个 View。
 */
public class AdvertisementAdapter extends PagerAdapter {

    private ArrayList<View> mArrayList;

    public AdvertisementAdapter(ArrayList<View> mArrayList) {
        this.mArrayList = mArrayList;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Because instantiateItem returns the View it added, an identity comparison is enough to
        // match a page to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mArrayList.get(position));
        return mArrayList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the View; it stays in the list and is added again when that position comes
        // back.
        container.removeView((View) object);
    }
}
