package com.contrarywind.listener;

/** Stand-in for WheelView's listener, told of the item a scroll stops at (see view.WheelView). */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
