// Stand-in for OpenCV's Android part (org.opencv.android), which no registry here serves: loads
// the natives that org.openpnp:opencv carries for this machine.
package org.opencv.android;

public class OpenCVLoader {
    private static boolean loaded;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                return false;
            }
        }
        return true;
    }
}
