/*
 * Draws a filled accent-coloured shape along the bottom of the screen, its top edge a curve rising
 * from left to right. Both paths are built once in init from the display's full pixel size, not
 * the view's own, so the shape lines up only when the view spans the screen. Every point comes
 * from fractions of that size and yForX.
 */
package com.zalvilor.news.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalvilor.news.R;
import com.zalvilor.news.util.Logger;

public class LauncherBottomView extends View {
    private Paint primaryPaint;
    private Paint accentPaint;
    private Path accentPath;
    private Path primaryPath;

    public LauncherBottomView(Context context) {
        super(context);
        init();
    }

    public LauncherBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LauncherBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        DisplayMetrics display = getResources().getDisplayMetrics();

        accentPaint = new Paint();
        accentPaint.setColor(getResources().getColor(R.color.colorAccent));
        accentPaint.setAntiAlias(true);
        accentPaint.setStyle(Paint.Style.FILL);

        accentPath = new Path();
        accentPath.moveTo(display.widthPixels,display.heightPixels * 4/5);
        accentPath.lineTo(display.widthPixels,display.heightPixels);
        accentPath.lineTo(0,display.heightPixels);
        accentPath.lineTo(0,display.heightPixels * 19/20);
        // moveTo starts a second contour; filling closes each with a straight line, so the first
        // becomes the band below the chord and this one the sliver between chord and curve.
        accentPath.moveTo(0,display.heightPixels * 19/20);
        // On a 1080×1920 display the curve runs from (0, 1824) to (1080, 1536), pulled up by the
        // control point (540, 1560).
        accentPath.quadTo(display.widthPixels/2,yForX(display.widthPixels/2,display) - 120,display.widthPixels,display.heightPixels * 4/5);

        primaryPaint = new Paint();
        primaryPaint.setColor(getResources().getColor(R.color.colorPrimary));
        primaryPaint.setAntiAlias(true);
        primaryPaint.setStyle(Paint.Style.FILL);

        primaryPath = new Path();
        primaryPath.moveTo(0,display.heightPixels * 18/20);
        float x = display.widthPixels/5;
        float y = yForX(x,display);
        float controlY = (float) ((x * y - display.heightPixels * 0.9) * 2.5 + display.heightPixels * 0.9);
        Logger.debug(String.format("x : %d , y : %f",2 * display.widthPixels/5,y));
        primaryPath.quadTo(x, controlY - 60, 2 * display.widthPixels / 5, y);
        primaryPath.lineTo(0,display.heightPixels * 19/20);
        primaryPath.lineTo(0,display.heightPixels * 9/10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(accentPath, accentPaint);
    }

    private float[] getBezierControlPoint() {
        return new float[2];
    }

    public float yForX(float x, DisplayMetrics display) {
        // A straight line from 95% of the height at x 0 to 80% at full width: on 1080×1920, x 540
        // gives 1824 − 0.15·540·1920/1080 = 1824 − 144 = 1680.
        return (float) (0.95 * display.heightPixels - 0.15 * x * display.heightPixels / display.widthPixels);
    }
}
