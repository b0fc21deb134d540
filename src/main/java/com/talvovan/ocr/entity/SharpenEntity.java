package com.talvovan.ocr.entity;

import android.graphics.Bitmap;

/** One filter of the colour-edit strip: its preview bitmap, name and filter type. */
public class SharpenEntity {
    public Bitmap bitmap;
    public String name;
    public int type;
    public boolean selected;

    public SharpenEntity(Bitmap bitmap, String name, int type) {
        this(bitmap, name, type, false);
    }

    public SharpenEntity(Bitmap bitmap, String name, int type, boolean selected) {
        this.bitmap = bitmap;
        this.name = name;
        this.type = type;
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
