/*
 * Turns a ListView into a five-row string picker. The adapter adds two empty padding rows before
 * and after the items, so adapter position p holds item p - 2, and the top visible row's position
 * equals the index of the item in the centre row. When a scroll comes to rest, the nearest item is
 * snapped to the centre, highlighted, and reported if it changed; a tap on a real row or
 * setSelectedItem selects directly. selectedIndex is shared state: the adapter reads it to style
 * rows, and notifyListener reports it only when it lies inside items.
 */
package com.bravatro.eagletotpauth.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A simple wheel picker of strings: the centre row is the selected one.
 * Empty padding rows above and below let the first/last item reach the centre.
 */
public class WheelListView extends ListView {

    /** Called whenever the shown (centre) item changes or is (re)reported. */
    public interface OnWheelChangeListener {
        void onItemSelected(int position, String item);
    }

    private static final int VISIBLE_ROWS = 5;
    /**
     * Two padding rows per side: with five visible rows, item 0 can sit in the middle row only if
     * two blank rows sit above it.
     */
    private static final int PAD = VISIBLE_ROWS / 2;
    private static final int COLOR_SELECTED = 0xFF222222;
    private static final int COLOR_NORMAL = 0xFFAAAAAA;

    /**
     * Never null, because setItems swaps a null argument for an empty array.
     */
    private String[] items = new String[0];
    private int selectedIndex = 0;
    private int rowHeight;
    private OnWheelChangeListener listener;
    private final WheelAdapter adapter = new WheelAdapter();

    public WheelListView(Context context) {
        super(context);
        init();
    }

    public WheelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setAdapter(adapter);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state decides the selection, so a fling across several rows
                // reports only the row where it stops.
                if (scrollState == SCROLL_STATE_IDLE && items.length > 0) {
                    int index = centreIndex();
                    boolean changed = index != selectedIndex;
                    selectedIndex = index;
                    // snap the nearest row into the centre
                    setSelectionFromTop(index, 0);
                    updateHighlight(index);
                    // A snap back to the same item redraws the highlight but does not report
                    // again.
                    if (changed) {
                        notifyListener();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // follow the finger with the highlight while scrolling
                if (items.length > 0 && getChildCount() > 0) {
                    updateHighlight(centreIndex());
                }
            }
        });

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter position 4 is item 2; positions 0 and 1 and the last two positions are
                // padding.
                int index = position - PAD;
                if (index < 0 || index >= items.length) {
                    return; // padding row
                }
                select(index);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height from the parent is kept; otherwise the view asks for five rows (200 dp),
        // cut down to an AT_MOST limit.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int h = rowHeight * VISIBLE_ROWS;
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Replaces the items, shows the first one and reports it. */
    public void setItems(String[] newItems) {
        // The array is cloned so later edits by the caller do not change the wheel.
        items = newItems != null ? newItems.clone() : new String[0];
        selectedIndex = 0;
        adapter.notifyDataSetChanged();
        // Position 0 at the top shows padding rows 0 and 1 above item 0 in the centre. With an
        // empty array, notifyListener reports nothing.
        setSelectionFromTop(0, 0);
        notifyListener();
    }

    /** Shows the given item and reports it; ignored if it is not in the list. */
    public void setSelectedItem(String item) {
        for (int i = 0; i < items.length; i++) {
            // Entries must be non-null because equals is called on them; with duplicates, the
            // first match is chosen.
            if (items[i].equals(item)) {
                select(i);
                return;
            }
        }
    }

    /** Sets the listener and reports the currently shown item to it at once. */
    public void setOnWheelChangeListener(OnWheelChangeListener l) {
        listener = l;
        notifyListener();
    }

    private void select(int index) {
        selectedIndex = index;
        setSelectionFromTop(index, 0);
        // Redraws all rows so the bold style moves to the new selection at once.
        adapter.notifyDataSetChanged();
        notifyListener();
    }

    private void notifyListener() {
        // The range check keeps an empty list from being reported.
        if (listener != null && selectedIndex >= 0 && selectedIndex < items.length) {
            listener.onItemSelected(selectedIndex, items[selectedIndex]);
        }
    }

    /** Item index of the row currently nearest the centre. */
    private int centreIndex() {
        int top = getFirstVisiblePosition();
        View first = getChildAt(0);
        // If more than half of the top row has scrolled off, the next row is nearer the centre:
        // with 40 dp rows, a top at -25 gives 25 > 20, so the next position is used.
        if (first != null && -first.getTop() > first.getHeight() / 2) {
            top++;
        }
        // the top row's adapter position equals the centre row's item index
        return Math.max(0, Math.min(items.length - 1, top));
    }

    private void updateHighlight(int index) {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                // Child i shows adapter position first + i, which is item first + i - 2.
                styleRow((TextView) child, first + i - PAD == index);
            }
        }
    }

    private static void styleRow(TextView tv, boolean selected) {
        tv.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        tv.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    private class WheelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.length + 2 * PAD;
        }

        @Override
        public Object getItem(int position) {
            int index = position - PAD;
            return index >= 0 && index < items.length ? items[index] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Padding rows return null from getItem and so are not enabled, which keeps them from
            // taking taps or selection.
            return getItem(position) != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(parent.getContext());
                tv.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv.setSingleLine(true);
            }
            Object item = getItem(position);
            tv.setText(item != null ? (String) item : "");
            // Styling here covers rows built after a change; rows already on screen are restyled
            // by updateHighlight.
            styleRow(tv, position - PAD == selectedIndex);
            return tv;
        }
    }
}
