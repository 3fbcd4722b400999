/*
 * Paints a number as a drawable so it can be layered over an icon. The text is fixed at
 * construction, and alpha and colour filter apply to the one Paint used for it.
 */
package com.zalvilor.news.view.custom;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a comment count as the top layer of a LayerDrawable over the comment icon, so it takes
 * the icon's bounds: the number is centred across them, its baseline bottomMargin pixels above
 * their bottom edge, in the given text size (px) and colour.
 */
public class BadgeDrawable extends Drawable {
    private final String text;
    private final Paint paint;
    private final int bottomMargin;

    public BadgeDrawable(int count, float textSize, int color, int bottomMargin) {
        this.text = String.valueOf(count);
        this.bottomMargin = bottomMargin;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        // CENTER alignment makes the x passed to drawText the middle of the text.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // For bounds 0,0 to 48,48 and bottomMargin 10, the text is centred at x 24.0 with its
        // baseline at y 38.
        canvas.drawText(text, bounds.exactCenterX(), bounds.bottom - bottomMargin, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the glyphs cover pixels, so the rest of the bounds stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
