// Stand-in for the UVC camera library (com.lgh.uvccamera), which no registry here serves.
package com.lgh.uvccamera.callback;

public interface PhotographCallback {
    void onPhotographClick();
}
