// Stand-in for the UVC camera library (com.lgh.uvccamera), which no registry here serves.
package com.lgh.uvccamera.bean;

/** Where pictures are written: APPCACHE is the app's cache folder. */
public enum PicturePath {
    APPCACHE
}
