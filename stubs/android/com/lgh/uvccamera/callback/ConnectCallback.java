// Stand-in for the UVC camera library (com.lgh.uvccamera), which no registry here serves.
package com.lgh.uvccamera.callback;

import android.hardware.usb.UsbDevice;

public interface ConnectCallback {
    void onAttached(UsbDevice usbDevice);

    void onGranted(UsbDevice usbDevice, boolean granted);

    void onConnected(UsbDevice usbDevice);

    void onCameraOpened();

    void onDetached(UsbDevice usbDevice);
}
