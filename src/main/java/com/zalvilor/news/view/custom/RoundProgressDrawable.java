/*
 * Draws a pill-shaped counter such as "2/5" for use as an image, sized by the constructor's width
 * and height with a fixed inset. The constructor validates the sizes, then builds the paints:
 * white text in two sizes, a 2 px white outline and a translucent black fill. setProgress changes
 * the shown count and asks any host to redraw, which runs draw again against the current bounds.
 */
package com.zalvilor.news.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.zalvilor.news.R;

public class RoundProgressDrawable extends Drawable{
    private final int startValue = 1;
    private final int endValue = 2;
    private int maxValue = 0;
    private int progress = 1;
    private int width, height;
    private int padding;
    private Paint textPaint;
    private Paint smallTextPaint;
    private Paint strokePaint;
    private Paint backgroundPaint;
    private Point center;
    private float doublePadding,aspectRatio;
    private float density;

    public RoundProgressDrawable(int maxValue, int width, int height, int imagePadding, Context context){
        super();
        this.maxValue = maxValue;
        this.width = width;
        this.height = height;
        this.padding = imagePadding;
        checkArguments();

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.abc_text_size_medium_material));
        smallTextPaint = new Paint();
        smallTextPaint.setColor(textPaint.getColor());
        smallTextPaint.setTextSize(context.getResources().getDimension(R.dimen.abc_text_size_small_material));
        strokePaint = new Paint();
        strokePaint.setColor(textPaint.getColor());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2.0f);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#20000000"));

        center = new Point(width/2,height/2);
        doublePadding = imagePadding * 2;
        aspectRatio = (width - doublePadding)/(height - doublePadding);
        density = context.getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * Report the constructor's size so a host without its own measurements can size itself to the
     * drawable.
     */
    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    /**
     * A rounded shade with a white outline inside the padding, and the progress over the total,
     * e.g. "2/5", centred in it: the progress in the larger text, "/5" in the smaller. It fills
     * the bounds it is given, as the view it backs may not be laid out when it is made.
     */
    @Override
    public void draw(Canvas canvas) {
        RectF area = new RectF(getBounds());
        area.inset(padding, padding);
        // Half the inset height gives the ends full semicircles whenever the area is wider than
        // tall.
        float radius = area.height() / 2;
        canvas.drawRoundRect(area, radius, radius, backgroundPaint);
        canvas.drawRoundRect(area, radius, radius, strokePaint);
        String current = String.valueOf(progress);
        String total = "/" + maxValue;
        float currentWidth = textPaint.measureText(current);
        float x = area.centerX() - (currentWidth + smallTextPaint.measureText(total)) / 2;
        // ascent is negative, so with ascent −30 and descent 8 the baseline lands 11 px below
        // centre, centring the larger text; the smaller text shares that baseline.
        float baseline = area.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(current, x, baseline, textPaint);
        canvas.drawText(total, x + currentWidth, baseline, smallTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void setProgress(int progress){
        this.progress = progress;
        // No range check here: a value over the total is drawn as given, e.g. "7/5".
        invalidateSelf();
    }

    private void checkArguments(){
        // With width 100 and height 60, padding may be at most 30, since the inset area shrinks by
        // twice the padding.
        if (Math.min(width, height) < padding * 2){
            throw new IllegalArgumentException("invalid arguments,padding is too large");
        }
        // progress still holds its initial 1 here, so this rejects only a maxValue below 1, e.g.
        // 0.
        if (progress > maxValue){
            throw new IllegalArgumentException("current value must be smaller than total");
        }
    }

}
