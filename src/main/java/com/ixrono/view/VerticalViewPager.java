package com.ixrono.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages vertically. The transformer moves pages along Y, and touch events reach
 * the horizontal paging logic with X and Y swapped.
 */
public class VerticalViewPager extends ViewPager {
    private boolean mIsSwipable = true;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The true flag draws the pages in reverse order.
        setPageTransformer(true, new VerticalPageTransformer());
    }

    private class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                view.setAlpha(1);

                // Counteract the default slide transition
                view.setTranslationX(view.getWidth() * -position);

                //set Y position to swipe in from top
                float yPosition = position * view.getHeight();
                // Position 0 is the page being shown and ±1 is a neighbour. For example, at 0.5 on
                // an 800 px tall page the page sits 400 px lower.
                view.setTranslationY(yPosition);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    public void setSwipable(boolean isSwipable) {
        mIsSwipable = isSwipable;
    }


    /**
     * Swaps the X and Y coordinates of your touch event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // Each axis is mapped by its fraction of the view size. On a 400x800 view a touch at (100,
        // 400) becomes (200, 200). Applying the swap twice gives back the original point.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        // The event is changed in place, not copied.
        ev.setLocation(newX, newY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mIsSwipable)
            return false;

        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev); // return touch coordinates to original reference frame for any child views
        return mIsSwipable ? intercepted : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mIsSwipable ? super.onTouchEvent(swapXY(ev)) : false;
    }


}
