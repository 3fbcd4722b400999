/*
 * Shrinks and fades ViewPager pages as they move off centre, and hides pages more than one width
 * away.
 */
package com.zalvilor.news.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) {
            view.setAlpha(0);
        } else if (position <= 1) {
            // Example: position 0.1 gives scale 0.9 and alpha 0.5 + 0.05/0.15*0.5 ≈ 0.67. From
            // 0.15 outward, the scale stays at 0.85 and the alpha at 0.5.
            float scaleFactor = Math.max(.85f, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setAlpha(.5f + (scaleFactor - .85f) / (1 - .85f) * .5f);
        } else {
            // (1,+Infinity]
            view.setAlpha(0);
        }
    }
}
