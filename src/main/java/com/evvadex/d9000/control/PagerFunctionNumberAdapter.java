/*
 * Supplies a ViewPager with one centered 20 sp TextView per int in the array, showing the number
 * as text. instantiateItem adds each new view to the container and returns that view as its own
 * key, so isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.evvadex.d9000.control;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

public class PagerFunctionNumberAdapter extends PagerAdapter {
    protected Context context;
    private final int[] items;

    public PagerFunctionNumberAdapter(Context context, int[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array counts as zero pages.
        if(items == null)
            return 0;
        return items.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView img = new TextView(context);
        // A position outside the array still gets a blank TextView, which is added and returned.
        if(items.length > position && position >= 0) {
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            img.setGravity(Gravity.CENTER);
            img.setText(String.valueOf(items[position]));

            img.setTextSize(TypedValue.COMPLEX_UNIT_SP,20); // 20 SP
        }

        container.addView(img);
        return img;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
