// Stand-in for OpenCV's Android part (org.opencv.android), which no registry here serves. The
// phone camera is a device and is not rebuilt: once enabled, the view reports a 640x480 camera and
// hands plain RGBA frames of that size to its listener on a camera thread, about 15 a second,
// until it leaves the window.
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

public abstract class CameraBridgeViewBase extends SurfaceView {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private CvCameraViewListener2 listener;
    private volatile boolean enabled;

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    public interface CvCameraViewFrame {
        Mat rgba();
    }

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        this.listener = listener;
    }

    public void enableView() {
        if (enabled) {
            return;
        }
        enabled = true;
        Thread camera = new Thread(() -> {
            listener.onCameraViewStarted(WIDTH, HEIGHT);
            while (enabled) {
                Mat frame = new Mat(HEIGHT, WIDTH, CvType.CV_8UC4, new Scalar(90, 120, 150, 255));
                listener.onCameraFrame(() -> frame);
                frame.release();
                try {
                    Thread.sleep(66);
                } catch (InterruptedException e) {
                    break;
                }
            }
            listener.onCameraViewStopped();
        }, "camera");
        camera.setDaemon(true);
        camera.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        enabled = false;
        super.onDetachedFromWindow();
    }
}
