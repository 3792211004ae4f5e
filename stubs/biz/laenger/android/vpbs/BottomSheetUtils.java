// Stand-in for ViewPagerBottomSheet (biz.laenger.android.vpbs, not served): only the members this app calls, shaped as the app calls them (setupViewPager returns the behavior).
package biz.laenger.android.vpbs;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

public final class BottomSheetUtils {
    private BottomSheetUtils() {
    }

    /**
     * Finds the ViewPagerBottomSheetBehavior of the sheet that holds viewPager, and lays the sheet
     * out again on every page change so the behavior looks for its scrolling child anew.
     *
     * @throws IllegalArgumentException when no ancestor of viewPager has that behavior
     */
    @SuppressWarnings("unchecked")
    public static ViewPagerBottomSheetBehavior<View> setupViewPager(ViewPager viewPager) {
        View view = viewPager;
        while (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof CoordinatorLayout.LayoutParams
                    && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof ViewPagerBottomSheetBehavior) {
                final View sheet = view;
                viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        sheet.requestLayout();
                    }
                });
                return (ViewPagerBottomSheetBehavior<View>) ((CoordinatorLayout.LayoutParams) params).getBehavior();
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        throw new IllegalArgumentException("The ViewPager is not inside a view with ViewPagerBottomSheetBehavior");
    }
}
