/*
 * Small replacement written for this project: the original com.leaking.slideswitch library
 * is not served by any package registry. A simple on/off switch that toggles on tap.
 */
package com.leaking.slideswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SlideSwitch extends View {

    public interface SlideListener {
        void open();

        void close();
    }

    private static final int COLOR_OPEN = Color.parseColor("#4CAF50");
    private static final int COLOR_CLOSED = Color.parseColor("#BDBDBD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private SlideListener slideListener;
    private boolean open;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    /** Sets and shows the state without calling the listener. */
    public void setState(boolean isOpen) {
        open = isOpen;
        invalidate();
    }

    @Override
    public boolean performClick() {
        open = !open;
        invalidate();
        super.performClick();
        if (slideListener != null) {
            if (open) {
                slideListener.open();
            } else {
                slideListener.close();
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (50 * density + 0.5f), widthMeasureSpec);
        int height = resolveSize((int) (28 * density + 0.5f), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2f;
        paint.setColor(open ? COLOR_OPEN : COLOR_CLOSED);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float inset = height * 0.1f;
        float knobRadius = radius - inset;
        float cx = open ? width - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, knobRadius, paint);
    }
}
