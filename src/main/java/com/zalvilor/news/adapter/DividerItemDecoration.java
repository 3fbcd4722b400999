/*
 * Draws a thin divider in the given color below each visible RecyclerView child, inset by padding
 * pixels at both ends.
 */
package com.zalvilor.news.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int padding;
    private Paint paint;

    public DividerItemDecoration(int padding, int color) {
        super();
        this.padding = padding;
        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        // The last visible child gets no divider; with zero or one child lastIndex is at most 0
        // and nothing is drawn.
        int lastIndex = parent.getChildCount() - 1;
        for (int i = 0; i < lastIndex; i++) {
            View view = parent.getChildAt(i);
            canvas.drawLine(view.getLeft() + padding, view.getBottom() - 1,
                    view.getRight() - padding, view.getBottom(), paint);
        }
    }
}
