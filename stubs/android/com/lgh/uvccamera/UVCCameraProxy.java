// Stand-in for the UVC camera library (com.lgh.uvccamera), which no registry here serves. The USB
// camera is a device and is not rebuilt: finding, permission, connection and detach go through
// Android's UsbManager for real; the opened camera offers one 640x480 size, and a picture is a
// plain grey JPEG of the preview size written under the configured folder.
package com.lgh.uvccamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.view.TextureView;

import com.lgh.uvccamera.bean.PicturePath;
import com.lgh.uvccamera.callback.ConnectCallback;
import com.lgh.uvccamera.callback.PhotographCallback;
import com.lgh.uvccamera.callback.PictureCallback;
import com.lgh.uvccamera.callback.PreviewCallback;
import com.serenegiant.usb.Size;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UVCCameraProxy {
    private final Context context;
    private final UsbManager usbManager;
    private final Config config = new Config();
    private ConnectCallback connectCallback;
    private PictureCallback pictureCallback;
    private BroadcastReceiver receiver;
    private boolean opened;
    private int previewWidth = 640;
    private int previewHeight = 480;

    /** Pictures go to the app's cache folder (PicturePath.APPCACHE), in dirName. */
    public static class Config {
        private String dirName = "uvccamera";

        public Config isDebug(boolean debug) {
            return this;
        }

        /**
         * The choice is ignored, so takePicture always writes to the cache folder.
         */
        public Config setPicturePath(PicturePath picturePath) {
            return this;
        }

        public Config setDirName(String dirName) {
            this.dirName = dirName;
            return this;
        }
    }

    public UVCCameraProxy(Context context) {
        this.context = context;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Shows no preview, and startPreview does nothing, whereas the library streams the camera
     * image to this view.
     */
    public void setPreviewTexture(TextureView textureView) {
    }

    public void setConnectCallback(ConnectCallback callback) {
        connectCallback = callback;
    }

    /**
     * Photograph and preview callbacks are dropped and never called, unlike the library, which
     * calls them.
     */
    public void setPhotographCallback(PhotographCallback callback) {
    }

    public void setPreviewCallback(PreviewCallback callback) {
    }

    public void setPictureTakenCallback(PictureCallback callback) {
        pictureCallback = callback;
    }

    /** Hands a detached device to onDetached. */
    public void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (connectCallback != null) {
                    connectCallback.onDetached(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
                }
            }
        };
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }

    /** Calls onAttached with the first attached USB device, if any. */
    public void checkDevice() {
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            connectCallback.onAttached(device);
            return;
        }
    }

    public void requestPermission(UsbDevice device) {
        connectCallback.onGranted(device, usbManager.hasPermission(device));
    }

    public void connectDevice(UsbDevice device) {
        if (usbManager.openDevice(device) != null) {
            connectCallback.onConnected(device);
        }
    }

    public void openCamera() {
        opened = true;
        connectCallback.onCameraOpened();
    }

    public List<Size> getSupportedPreviewSizes() {
        List<Size> sizes = new ArrayList<>();
        if (opened) {
            sizes.add(new Size(640, 480));
        }
        return sizes;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void startPreview() {
    }

    public void takePicture() {
        File dir = new File(context.getCacheDir(), config.dirName);
        dir.mkdirs();
        String path = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
        OpenCVLoader.initDebug();
        // Writes a plain grey image of the preview size instead of a frame from the camera, as the
        // library would.
        Imgcodecs.imwrite(path, new Mat(previewHeight, previewWidth, CvType.CV_8UC3, new Scalar(128, 128, 128)));
        if (pictureCallback != null) {
            pictureCallback.onPictureTaken(path);
        }
    }
}
