// Stand-in for Android-PickerView's WheelView (com.contrarywind, not served): only the members this app calls.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
