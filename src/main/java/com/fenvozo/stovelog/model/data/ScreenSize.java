/*
 * Screen width and height for IDEngine, as ints that stay 0 until set.
 */
package com.fenvozo.stovelog.model.data;

public class ScreenSize {

    private int width;
    private int height;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
