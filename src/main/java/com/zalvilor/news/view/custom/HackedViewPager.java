/*
 * A ViewPager whose touch interception logs the IllegalArgumentException the base class may throw
 * and declines to intercept that event.
 */
package com.zalvilor.news.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalvilor.news.util.Logger;

/**
 * swallows the IllegalArgumentException that ViewPager may throw
 * while intercepting touch events
 */
public class HackedViewPager extends ViewPager{

    public HackedViewPager(Context context) {
        super(context);
    }

    public HackedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            Logger.error(ex.getLocalizedMessage());
        }
        // Reached only after the exception; false leaves the event to the child views.
        return false;
    }
}
