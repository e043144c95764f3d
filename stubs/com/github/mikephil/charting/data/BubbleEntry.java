// Stand-in for MPAndroidChart's BubbleEntry: a bubble at x/y whose area follows its size.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class BubbleEntry extends Entry {
    private float mSize;

    public BubbleEntry(float x, float y, float size) {
        super(x, y);
        mSize = size;
    }

    public BubbleEntry(float x, float y, float size, Object data) {
        this(x, y, size);
        setData(data);
    }

    public BubbleEntry(float x, float y, float size, Drawable icon) {
        this(x, y, size);
        setIcon(icon);
    }

    public float getSize() {
        return mSize;
    }

    public void setSize(float size) {
        mSize = size;
    }
}
