/*
 * Gates MainActivity.applyForPermission behind the camera, microphone and both storage
 * permissions. applyForPermissionWithCheck calls it at once when all four are held, and otherwise
 * asks the system with request code 0. MainActivity must forward its permission result here, where
 * applyForPermission runs only if every result is granted and refuseAppPermission runs otherwise.
 */
package com.allevio.mousi.ui.activity;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {

  private static final int REQUEST_APPLYFORPERMISSION = 0;

  private static final String[] PERMISSION_APPLYFORPERMISSION = new String[] {
      "android.permission.CAMERA",
      "android.permission.RECORD_AUDIO",
      "android.permission.READ_EXTERNAL_STORAGE",
      "android.permission.WRITE_EXTERNAL_STORAGE"
  };

  private MainActivityPermissionsDispatcher() {
  }

  static void applyForPermissionWithCheck(@NonNull MainActivity target) {
    //校验是否已授权
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_APPLYFORPERMISSION)) {
      target.applyForPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_APPLYFORPERMISSION, REQUEST_APPLYFORPERMISSION);
    }
  }

  static void onRequestPermissionsResult(@NonNull MainActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_APPLYFORPERMISSION:
        // For apps targeting below Android M, a permission that is still missing means refusal
        // whatever grantResults says; otherwise grantResults decides.
        if (target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_APPLYFORPERMISSION)) {
          target.refuseAppPermission();
        } else {
          if (PermissionUtils.verifyPermissions(grantResults)) {
            target.applyForPermission();
          } else {
            target.refuseAppPermission();
          }
        }
        break;
      // Other request codes are ignored.
      default:
        break;
    }
  }
}
