/*
 * Lays out nine PointView children in a centred 3 x 3 grid and takes every touch itself. A press
 * clears the pattern, moving over an unchosen circle adds it to path and reports its id, and
 * lifting the finger reports the joined ids and then clears. path, touching and the last finger
 * position are written by onTouchEvent and read by dispatchDraw, which joins the chosen circles
 * with lines and trails a line to the finger while touching. A circle can join the path once per
 * gesture, so a pattern holds at most nine digits.
 */
package com.bravatro.eagletotpauth.view.gesturepassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 gesture pattern pad. Child i has id i + 1; a finished pattern is
 * reported as a string of ids, e.g. "1235".
 */
public class GestureLockViewGroup extends ViewGroup {

    public interface OnGestureLockViewListener {
        /**
         * Called each time a circle joins the path, with its id from 1 to 9.
         */
        void onBlockSelected(int cId);

        void onGestureEvent(boolean matched);

        void onUnmatchedExceedBoundary();

        /**
         * Called on lift with the ids in the order they were crossed; skipped when the gesture hit
         * no circle.
         */
        void onGesturePwdReturnStr(String pwdStr);
    }

    private static final int COUNT = 3;
    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_SELECTED = 0xFF314E8C;

    /**
     * Chosen circles in the order they were reached; this order drives both the lines and the
     * reported string.
     */
    private final List<PointView> path = new ArrayList<PointView>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fingerX;
    private float fingerY;
    private boolean touching;
    private OnGestureLockViewListener listener;

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        linePaint.setColor(COLOR_SELECTED);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(dp(4));
        for (int i = 0; i < COUNT * COUNT; i++) {
            PointView point = new PointView(context);
            // Ids start at 1, so every id is a single digit and the joined string reads back one
            // circle per character.
            point.setId(i + 1);
            addView(point);
        }
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener l) {
        listener = l;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) dp(300);
        }
        int height;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
        } else {
            height = width; // square when wrap_content
        }
        // Circles are sized from the shorter side: a side of 900 gives cells of 300 and a diameter
        // of 180.
        int diameter = pointDiameter(Math.min(width, height));
        int childSpec = MeasureSpec.makeMeasureSpec(diameter, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        setMeasuredDimension(width, height);
    }

    private static int pointDiameter(int side) {
        // side / COUNT is integer division done before the 0.6 factor, so a side of 901 also gives
        // 180.
        return (int) (side / COUNT * 0.6f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int side = Math.min(width, height);
        int cell = side / COUNT;
        // The grid is a square of the shorter side, centred in the view: in 1080 x 900, side is
        // 900, offsetX is 90 and offsetY is 0.
        int offsetX = (width - side) / 2;
        int offsetY = (height - side) / 2;
        int diameter = pointDiameter(side);
        for (int i = 0; i < getChildCount(); i++) {
            // Child i sits in column i % 3 and row i / 3; for i = 4 (id 5) in that example, cx is
            // 90 + 300 + 150 = 540 and cy is 450.
            int cx = offsetX + (i % COUNT) * cell + cell / 2;
            int cy = offsetY + (i / COUNT) * cell + cell / 2;
            // Right and bottom are built from left and top plus diameter, so every circle has
            // exactly that size even when diameter is odd.
            getChildAt(i).layout(cx - diameter / 2, cy - diameter / 2,
                    cx - diameter / 2 + diameter, cy - diameter / 2 + diameter);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children are never offered the touch, so all events reach onTouchEvent.
        return true; // all touches belong to the pad itself
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts a new pattern, even if an earlier one was not finished.
                reset();
                touching = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over the gesture once the finger moves.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                checkPoint(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                checkPoint(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                // The up position is checked too, so a circle reached only at the lift still
                // counts.
                checkPoint(fingerX, fingerY);
                if (!path.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (PointView p : path) {
                        sb.append(p.getId());
                    }
                    if (listener != null) {
                        listener.onGesturePwdReturnStr(sb.toString());
                    }
                }
                // The pattern is cleared right after it is reported, so the pad shows nothing once
                // the finger lifts.
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** Adds the point under (x, y) to the path if it is not chosen yet. */
    private void checkPoint(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            PointView p = (PointView) getChildAt(i);
            if (p.selected) {
                continue;
            }
            float cx = p.getLeft() + p.getWidth() / 2f;
            float cy = p.getTop() + p.getHeight() / 2f;
            float r = p.getWidth() / 2f;
            float dx = x - cx;
            float dy = y - cy;
            // Hit test against the circle's own radius, compared in squares to avoid a root: with
            // a diameter of 180, a point 89 px from the centre hits and one 91 px away misses.
            if (dx * dx + dy * dy <= r * r) {
                p.setPointSelected(true);
                path.add(p);
                if (listener != null) {
                    listener.onBlockSelected(p.getId());
                }
                return;
            }
        }
    }

    /** Clears the path and returns all points to normal. */
    private void reset() {
        touching = false;
        path.clear();
        for (int i = 0; i < getChildCount(); i++) {
            ((PointView) getChildAt(i)).setPointSelected(false);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // lines under the points
        for (int i = 1; i < path.size(); i++) {
            PointView a = path.get(i - 1);
            PointView b = path.get(i);
            canvas.drawLine(centreX(a), centreY(a), centreX(b), centreY(b), linePaint);
        }
        // The trailing line is drawn only while the finger is down and at least one circle is
        // chosen.
        if (touching && !path.isEmpty()) {
            PointView last = path.get(path.size() - 1);
            canvas.drawLine(centreX(last), centreY(last), fingerX, fingerY, linePaint);
        }
        // Children are drawn after the lines, so the circles cover the line ends.
        super.dispatchDraw(canvas);
    }

    private static float centreX(View v) {
        return v.getLeft() + v.getWidth() / 2f;
    }

    private static float centreY(View v) {
        return v.getTop() + v.getHeight() / 2f;
    }

    /** One circle of the pad: grey ring normally, filled blue when selected. */
    private static class PointView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean selected;

        PointView(Context context) {
            super(context);
            setClickable(false);
            setFocusable(false);
        }

        void setPointSelected(boolean value) {
            if (selected != value) {
                selected = value;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The ring width scales with the circle: a width of 180 gives a stroke of 10 and a
            // radius of 90 - 10 = 80, which keeps the ring inside the view.
            float stroke = getWidth() / 20f + 1;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float radius = Math.min(cx, cy) - stroke;
            if (selected) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(COLOR_SELECTED);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                paint.setColor(COLOR_NORMAL);
            }
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
