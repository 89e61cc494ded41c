// Stand-in for the UVC camera library (com.serenegiant.usb), which no registry here serves.
package com.serenegiant.usb;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
