// Stand-in for Android-PickerView's WheelView (com.contrarywind, not served): only the members this app calls.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * A plain wheel: it draws the current item (by its toString) in the middle with its neighbours
 * above and below, and a vertical drag moves the selection by whole rows. When a drag ends on
 * another item the OnItemSelectedListener hears of it. Setting currentItem from code does not call
 * the listener.
 */
public class WheelView extends View {
    private WheelAdapter adapter;
    private int currentItem;
    private OnItemSelectedListener onItemSelectedListener;
    private int itemsVisibleCount = 7;
    private boolean cyclic = true;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;
    private int downItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = 16 * context.getResources().getDisplayMetrics().scaledDensity;
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(textSize);
        outerPaint.setColor(Color.GRAY);
        outerPaint.setTextAlign(Paint.Align.CENTER);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /** Shows the new items; a current item past their end moves to the last one. */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int n = count();
        if (currentItem >= n) {
            currentItem = Math.max(0, n - 1);
        }
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /** How many rows the wheel shows; even numbers are raised to the next odd one. */
    public void setItemsVisibleCount(int visibleCount) {
        if (visibleCount % 2 == 0) {
            visibleCount += 1;
        }
        this.itemsVisibleCount = visibleCount;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float rowHeight() {
        return getHeight() > 0 ? (float) getHeight() / itemsVisibleCount : centerPaint.getTextSize() * 2;
    }

    /** The index shown offset rows away from the current one, or -1 when there is none. */
    private int indexAt(int offset) {
        int n = count();
        if (n == 0) {
            return -1;
        }
        int index = currentItem + offset;
        if (cyclic) {
            return ((index % n) + n) % n;
        }
        return index >= 0 && index < n ? index : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = (int) (centerPaint.getTextSize() * 2 * itemsVisibleCount);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count() == 0) {
            return;
        }
        float row = rowHeight();
        float centerX = getWidth() / 2f;
        int half = itemsVisibleCount / 2;
        for (int offset = -half; offset <= half; offset++) {
            int index = indexAt(offset);
            if (index < 0) {
                continue;
            }
            Object item = adapter.getItem(index);
            float baseline = (half + offset) * row + row / 2 - (centerPaint.descent() + centerPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(item), centerX, baseline, offset == 0 ? centerPaint : outerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = count();
        if (n == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                int rows = Math.round((downY - event.getY()) / rowHeight());
                int target = downItem + rows;
                if (cyclic) {
                    target = ((target % n) + n) % n;
                } else {
                    target = Math.max(0, Math.min(n - 1, target));
                }
                currentItem = target;
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (target != downItem && onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(target);
                    }
                    performClick();
                }
                return true;
            }
            default:
                return true;
        }
    }
}
