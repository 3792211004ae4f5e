// Stand-in for ViewPagerBottomSheet (biz.laenger.android.vpbs, not served; the real one is android.support-based): only the members this app calls, built on material's BottomSheetBehavior.
package biz.laenger.android.vpbs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom-sheet behavior with a {@code draggable} switch and one replaceable callback. Use it in a
 * layout as {@code app:layout_behavior="biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior"}.
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public static final int STATE_DRAGGING = BottomSheetBehavior.STATE_DRAGGING;
    public static final int STATE_EXPANDED = BottomSheetBehavior.STATE_EXPANDED;
    public static final int STATE_COLLAPSED = BottomSheetBehavior.STATE_COLLAPSED;

    /** Receives state changes and slide offsets of the sheet. */
    public abstract static class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    }

    private BottomSheetCallback callback;

    public ViewPagerBottomSheetBehavior() {
        super();
    }

    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getDraggable() {
        return isDraggable();
    }

    /** Replaces the callback set before (if any) with this one; null only removes it. */
    public void setBottomSheetCallback(BottomSheetCallback callback) {
        if (this.callback != null) {
            removeBottomSheetCallback(this.callback);
        }
        this.callback = callback;
        if (callback != null) {
            addBottomSheetCallback(callback);
        }
    }
}
