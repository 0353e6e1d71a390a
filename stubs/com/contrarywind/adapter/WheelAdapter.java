package com.contrarywind.adapter;

/** Stand-in for WheelView's item source (see view.WheelView). */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
