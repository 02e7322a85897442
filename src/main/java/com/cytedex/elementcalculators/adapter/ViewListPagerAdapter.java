/*
 * PagerAdapter over a list of prebuilt views, where each page's key object is the view itself, so
 * isViewFromObject compares by identity.
 */
package com.cytedex.elementcalculators.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    public ViewListPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position % views.size()));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            // Positions wrap by the list size, so position 5 with 3 views shows view 2. An addView
            // failure, such as the view already having a parent, is printed, and the view is still
            // returned.
            container.addView(views.get(position % views.size()), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return views.get(position % views.size());
    }

}
