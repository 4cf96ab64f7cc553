/*
 * Pages through a fixed list of views built by the caller. Each page is the view itself: it is
 * added to the pager on instantiate and removed on destroy, so the same view objects come back
 * each time a page returns.
 */
package com.bravatro.eagletotpauth.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a list of ready-made views, one view a page.
 */
public class FirstLauncherAdapter extends PagerAdapter {
    private List<View> views;
    private Context context;

    public FirstLauncherAdapter(List<View> views, Context context) {
        this.views = views;
        this.context = context;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as the page key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
