/*
 * Draws a horizontal row of equal dots, as many as fit the measured width, with an optional
 * highlighted dot that can step along the row. For each state, the constructor reads XML
 * attributes that draw the dot either as a filled circle in a colour or as a drawable. onMeasure
 * fixes the height to one dot plus padding and computes dotCount and a centring offset that onDraw
 * uses. Animation is manual: callers set showActiveDot and post animationRunnable to handler,
 * which then advances activeIndex and redraws on each animationDelay tick until its callbacks are
 * removed.
 */
package com.miravio.removeunwantedobject.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.miravio.removeunwantedobject.R;

public class DottedProgressBar extends View {

    public Paint paint;

    public boolean activeDotIsDrawable = false;

    public boolean inactiveDotIsDrawable = false;
    public Drawable inactiveDotDrawable;

    public Drawable activeDotDrawable;

    public boolean showActiveDot;

    public int activeIndex;

    public int inactiveDotColor;

    public int activeDotColor;
    public final int animationDelay;
    public final float dotGap;
    public final float dotSize;
    public int leftOffset;
    public int dotCount;
    public Handler handler;
    /**
     * Reposts itself every animationDelay ms and wraps activeIndex modulo dotCount; with dotCount
     * 0 the index stays put but the loop keeps running. Example: dotCount 4 and activeIndex -1
     * gives 0, 1, 2, 3, 0.
     */
    public Runnable animationRunnable = new Runnable() {

        @Override
        public void run() {
            if (dotCount != 0)
                activeIndex = (activeIndex + 1) % dotCount;
            invalidate();
            handler.postDelayed(this, animationDelay);
        }
    };

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DottedProgressBar, 0, 0);
        showActiveDot = false;
        handler = new Handler();
        try {
            TypedValue typedValue = new TypedValue();

            typedArray.getValue(R.styleable.DottedProgressBar_dpb_activeDot, typedValue);
            // A dot attribute may be a colour (a literal or a resolved colour reference, its value
            // in data) or a reference resolved as a drawable. Any other type leaves the flag false
            // and the colour 0.
            if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                activeDotIsDrawable = false;
                activeDotColor = typedValue.data;
            } else if (typedValue.type == TypedValue.TYPE_STRING) {
                activeDotIsDrawable = true;
                activeDotDrawable = getResources().getDrawable(typedValue.resourceId);
            }

            typedArray.getValue(R.styleable.DottedProgressBar_dpb_inactiveDot, typedValue);
            if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                inactiveDotIsDrawable = false;
                inactiveDotColor = typedValue.data;
            } else if (typedValue.type == TypedValue.TYPE_STRING) {
                inactiveDotIsDrawable = true;
                inactiveDotDrawable = getResources().getDrawable(typedValue.resourceId);
            }

            // Defaults are raw pixels: 5 px dots and 10 px gaps, with index 0 and a 500 ms delay.
            dotSize = typedArray.getDimensionPixelSize(R.styleable.DottedProgressBar_dpb_dotSize, 5);
            dotGap = typedArray.getDimensionPixelSize(R.styleable.DottedProgressBar_dpb_spacing, 10);
            activeIndex = typedArray.getInteger(R.styleable.DottedProgressBar_dpb_activeIndex, 0);
            animationDelay = typedArray.getInt(R.styleable.DottedProgressBar_dpb_jumpDelay, 500);

            // Fill mode
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < dotCount; i++) {
            // Each slot is dotSize + dotGap wide, with the dot pushed in by half a gap. Example:
            // padding 0, leftOffset 5, dotSize 5 and dotGap 10 put dot 0 at 10 and dot 1 at 25.
            int left = (int) (getPaddingLeft() + leftOffset + dotGap / 2.0f + ((dotSize + dotGap) * i));
            // Draw Inactive Circles
            if (inactiveDotIsDrawable) {
                inactiveDotDrawable.setBounds(left, getPaddingTop(), (int) (left + dotSize), getPaddingTop() + (int) dotSize);
                inactiveDotDrawable.draw(canvas);
            } else {
                paint.setColor(inactiveDotColor);
                canvas.drawCircle(left + (dotSize / 2), getPaddingTop() + dotSize / 2, dotSize / 2, paint);
            }
        }

        // The active dot is drawn after the row, so it covers the inactive dot at activeIndex; it
        // uses the same slot formula.
        if (showActiveDot) {
            int left = (int) (getPaddingLeft() + leftOffset + dotGap / 2.0f + ((dotSize + dotGap) * activeIndex));
            if (activeDotIsDrawable) {
                activeDotDrawable.setBounds(left, getPaddingTop(), (int) (left + dotSize), getPaddingTop() + (int) dotSize);
                activeDotDrawable.draw(canvas);
            } else {
                paint.setColor(activeDotColor);
                canvas.drawCircle(left + (dotSize / 2), getPaddingTop() + dotSize / 2, dotSize / 2, paint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        // Height ignores heightMeasureSpec: it is one dot plus vertical padding, set after super
        // so it replaces the default measurement.
        int h = getPaddingTop() + getPaddingBottom() + (int) (dotSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(viewWidth, h);
        float slotWidth = dotSize + dotGap;
        // Example: a content width of 100 with 15 px slots gives dotCount 6 and 10 px left over,
        // so leftOffset 5 centres the row.
        leftOffset = (int) ((contentWidth % slotWidth) / 2.0f);
        this.dotCount = (int) (contentWidth / slotWidth);
    }

}
