/*
 * Draws a sample string at x 300 with its baseline at y 300 and marks the paint's font metrics as
 * horizontal lines: amber at the baseline, blue at top, cyan at ascent, green at descent, red at
 * bottom. The string mixes letters with ascenders and descenders, so the glyphs can be compared
 * against each line. The paints and text bounds are made once in initPaints; onDraw only reads
 * them.
 */
package com.zalvilor.news.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zalvilor.news.util.Logger;

public class TextSample extends View{
    private final String sampleText = "abcdefghijklmnopqrst";
    private Paint textPaint;
    private Paint bluePaint;
    private Paint redPaint;
    private Paint cyanPaint;
    private Paint greenPaint;
    private Paint amberPaint;
    private Paint purplePaint;
    private Rect textBounds;

    public TextSample(Context context) {
        super(context);
        initPaints();
    }

    public TextSample(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TextSample(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Text height includes :
     * <li>font top and bottom</li>
     * <li>bounding rects</li>
     * <li>baseline</li>
     */
    private void initPaints() {
        textPaint = new Paint();
        // 60 px; getTextBounds below runs after this, so the measured bounds match the drawn size.
        textPaint.setTextSize(60);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);

        redPaint = new Paint();
        redPaint.setColor(Color.parseColor("#B71C1C"));
        redPaint.setAntiAlias(true);
        redPaint.setStrokeWidth(1);

        bluePaint = new Paint();
        bluePaint.setColor(Color.parseColor("#0D47A1"));
        bluePaint.setAntiAlias(true);
        bluePaint.setStrokeWidth(1);

        cyanPaint = new Paint();
        cyanPaint.setColor(Color.parseColor("#006064"));
        cyanPaint.setAntiAlias(true);
        cyanPaint.setStrokeWidth(1);

        greenPaint = new Paint();
        greenPaint.setColor(Color.parseColor("#1B5E20"));
        greenPaint.setAntiAlias(true);
        greenPaint.setStrokeWidth(1);

        amberPaint = new Paint();
        amberPaint.setColor(Color.parseColor("#F57F17"));
        amberPaint.setAntiAlias(true);
        amberPaint.setStrokeWidth(1);

        purplePaint = new Paint();
        purplePaint.setColor(Color.parseColor("#4A148C"));
        purplePaint.setAntiAlias(true);
        purplePaint.setStrokeWidth(1);

        textBounds = new Rect();
        textPaint.getTextBounds(sampleText,0,sampleText.length(),textBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Every guide line runs from x 0 to 10 px past the measured text width after the 300 px
        // start.
        float textOrigin = 300;
        float lineWidth = textOrigin + textBounds.width() + 10;
        float lineHeight = textOrigin;

        canvas.drawRect(textBounds, purplePaint);

        canvas.drawText(sampleText,textOrigin,textOrigin,textPaint);
        canvas.drawLine(0,lineHeight,lineWidth,lineHeight,amberPaint);
        // top and ascent are negative, so adding them moves the line up from the baseline, while
        // descent and bottom move it down; if top were −63, the blue line would sit at y 237.
        lineHeight += textPaint.getFontMetrics().top;
        canvas.drawLine(0,lineHeight,lineWidth,lineHeight,bluePaint);
        // Same as the += above, since lineHeight still equalled textOrigin there; each line is
        // measured from the baseline.
        lineHeight = textOrigin + textPaint.getFontMetrics().ascent;
        canvas.drawLine(0,lineHeight,lineWidth,lineHeight,cyanPaint);
        lineHeight = textOrigin + textPaint.getFontMetrics().descent;
        canvas.drawLine(0,lineHeight,lineWidth,lineHeight,greenPaint);
        lineHeight = textOrigin + textPaint.getFontMetrics().bottom;
        canvas.drawLine(0,lineHeight,lineWidth,lineHeight,redPaint);

        Logger.debug("top:"+textPaint.getFontMetrics().top);
    }

}
