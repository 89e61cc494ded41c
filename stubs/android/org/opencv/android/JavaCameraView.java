// Stand-in for OpenCV's Android part (org.opencv.android), which no registry here serves: the
// camera view that layouts name.
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;

public class JavaCameraView extends CameraBridgeViewBase {
    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
