package cn.welvonia.cityadaper.widget.adapters;

import android.content.Context;

/** The items of a WheelView, from an array; each item shows as its toString() (context: the wheel's screen). */
public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
    }
}
