/*
 * Tests the external USB camera path of the main screen, with the camera library imitated by the
 * UVCCameraProxy stub. A fake UsbDevice is added through Robolectric's UsbManager shadow with
 * permission granted, then the screen is started. The firstAuthor setting decides the outcome.
 * When true, the app shows a toast and restarts: it kills its own process and starts MainActivity
 * again. Otherwise the camera opens, photos are written under the uvccamera folder, and a detach
 * broadcast restarts the app the same way.
 */
package com.allevio.mousi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Process;

import com.allevio.mousi.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** A USB camera attached, granted, connected and opened; its photos are sent; detaching restarts. */
public class UsbCameraTest extends AppTest {
    /**
     * The device is built through UsbDevice's hidden constructor by reflection. The argument list
     * must match that constructor on the Robolectric SDK in use, or callConstructor fails.
     */
    private final UsbDevice camera = ReflectionHelpers.callConstructor(UsbDevice.class,
            ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, 0x046d),
            ClassParameter.from(int.class, 0x0825), ClassParameter.from(int.class, 14), ClassParameter.from(int.class, 1),
            ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "maker"),
            ClassParameter.from(String.class, "camera"), ClassParameter.from(String.class, "1.0"),
            ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
            ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
                @Override
                public String getSerial(String packageName) {
                    return "1";
                }
            }), ClassParameter.from(boolean.class, false),
            ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
            ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false));

    private void attach(boolean firstTime) {
        // commit, not apply, so the flag is written before the screen reads it in start.
        settings().edit().putBoolean("firstAuthor", firstTime).commit();
        // true grants permission, so the attach, permission and connect steps can all go through.
        shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera, true);
        start(true);
        // Two seconds of looper time let work delayed after start run before the toast and the
        // restart are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void assertRestarted() {
        // A restart is both parts together: this process killed and MainActivity started from the
        // application context.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent restart = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void firstUseRestartsTheApp() {
        attach(true);
        assertEquals("首次使用外接摄像头重启生效。", ShadowToast.getTextOfLatestToast());
        assertRestarted();
    }

    @Test
    public void openedCameraTakesThePhotosAndDetachingRestarts() {
        attach(false);
        assertEquals("使用外接摄像头成功。", ShadowToast.getTextOfLatestToast());
        switchMode(READ);
        click(R.id.fl_picker);
        waitToSay("这张照片宽640像素");
        // /uvccamera/ is the stub's photo folder, so the photo came from the USB camera, not the
        // built-in one.
        assertTrue(((String) ReflectionHelpers.getField(activity, "imagePath")).contains("/uvccamera/"));

        // The detach broadcast reaches the receiver the proxy registers, which passes the device
        // to onDetached.
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        shadowOf(Looper.getMainLooper()).idle();
        assertRestarted();
    }
}
