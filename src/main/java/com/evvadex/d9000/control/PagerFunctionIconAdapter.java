/*
 * Feeds a ViewPager with one full-size image page per drawable id in the array. Each page is an
 * ImageView stretched with FIT_XY, built and added to the container when instantiateItem is called
 * and removed in destroyItem. Because instantiateItem returns the view itself, isViewFromObject
 * only needs an identity check.
 */
package com.evvadex.d9000.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import androidx.viewpager.widget.PagerAdapter;

public class PagerFunctionIconAdapter extends PagerAdapter {
    private final Context context;
    private final int[] views;

    public PagerFunctionIconAdapter(Context context, int[] views) {
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView pagerView = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // FIT_XY fills the page completely and does not keep the drawable's aspect ratio.
        pagerView.setScaleType(ScaleType.FIT_XY);
        pagerView.setImageResource(views[position]);
        pagerView.setLayoutParams(layoutParams);
        container.addView(pagerView);
        return pagerView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
