/*
 * Draws a pie inside its padding: a full background circle first, then a wedge for the remaining
 * phase, starting at twelve o'clock. The owner calls setPhase with values from 1 down to 0 as the
 * step runs out, and each call redraws.
 */
package com.bravatro.eagletotpauth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravatro.eagletotpauth.R;

/**
 * A small pie that shows the share of the current time step that remains.
 */
public class CountdownIndicator extends View {
    private final Paint remainingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private double phase;

    public CountdownIndicator(Context context) {
        this(context, null);
    }

    public CountdownIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        remainingPaint.setColor(context.getResources().getColor(R.color.main_color));
        backgroundPaint.setColor(context.getResources().getColor(R.color.divider));
    }

    /**
     * @param phase the remaining share of the period, from 1 (just started) to 0 (expired)
     */
    public void setPhase(double phase) {
        this.phase = phase;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawOval(bounds, backgroundPaint);
        // Angle -90 points straight up and the sweep is positive, so phase 0.25 fills a 90-degree
        // wedge clockwise from twelve to three o'clock. Phase 0 draws only the background.
        canvas.drawArc(bounds, -90, (float) (phase * 360), true, remainingPaint);
    }
}
