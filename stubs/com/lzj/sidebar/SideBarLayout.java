// Stand-in for SideBarView (com.lzj.sidebar, not served): only the members this app calls.
package com.lzj.sidebar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical strip of index letters (A to Z and # until setLetters gives others). Touching or
 * dragging over a letter tells the listener that letter; OnItemScrollUpdateText marks the letter
 * of the list's first visible item.
 */
public class SideBarLayout extends LinearLayout {

    public interface OnSideBarLayoutListener {
        void onSideBarScrollUpdateItem(String word);
    }

    private static final int NORMAL_COLOR = Color.GRAY;
    private static final int SELECTED_COLOR = Color.BLACK;

    private final List<String> letters = new ArrayList<>();
    private OnSideBarLayoutListener sideBarLayout;
    private String selected;

    public SideBarLayout(Context context) {
        this(context, null);
    }

    public SideBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        List<String> defaults = new ArrayList<>();
        for (char c = 'A'; c <= 'Z'; c++) {
            defaults.add(String.valueOf(c));
        }
        defaults.add("#");
        setLetters(defaults);
    }

    public OnSideBarLayoutListener getSideBarLayout() {
        return sideBarLayout;
    }

    public void setSideBarLayout(OnSideBarLayoutListener listener) {
        this.sideBarLayout = listener;
    }

    /** Shows these letters, top to bottom. */
    public void setLetters(List<String> newLetters) {
        letters.clear();
        letters.addAll(newLetters);
        removeAllViews();
        for (String letter : letters) {
            TextView tv = new TextView(getContext());
            tv.setText(letter);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(letter.equals(selected) ? SELECTED_COLOR : NORMAL_COLOR);
            addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
        }
    }

    /** Marks word's letter as the current one, without calling the listener. */
    public void OnItemScrollUpdateText(String word) {
        selected = word;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            tv.setTextColor(letters.get(i).equals(word) ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (letters.isEmpty() || getHeight() == 0
                || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            return true;
        }
        int index = (int) (event.getY() / getHeight() * letters.size());
        index = Math.max(0, Math.min(letters.size() - 1, index));
        String letter = letters.get(index);
        // A press always reports its letter; a drag reports only when it reaches another one.
        if (action == MotionEvent.ACTION_DOWN || !letter.equals(selected)) {
            OnItemScrollUpdateText(letter);
            if (sideBarLayout != null) {
                sideBarLayout.onSideBarScrollUpdateItem(letter);
            }
        }
        return true;
    }
}
