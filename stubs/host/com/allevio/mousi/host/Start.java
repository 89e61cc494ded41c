// The host's part in starting the app, with Robolectric standing in for the phone: starts the
// chat-server stand-in on this machine, points the app's "chat.server" setting at it, grants the
// permissions the app asks for, creates the manifest's launcher activity and prints its screen.
package com.allevio.mousi.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Phone {
        @Test
        public void start() throws Exception {
            ChatServer server = new ChatServer();
            System.setProperty("chat.server", server.start());
            Application app = RuntimeEnvironment.getApplication();
            String[] permissions = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                    .requestedPermissions;
            // Every permission the manifest requests is granted at once, whereas a real phone
            // grants dangerous permissions only after the user accepts the app's runtime request.
            shadowOf(app).grantPermissions(permissions);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(activity.getClass().getSimpleName() + " shows:");
            print(activity.getWindow().getDecorView(), "  ");
            server.shutdown();
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
            String text = "";
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                text = textView.getText().length() > 0 ? " \"" + textView.getText() + "\""
                        : textView.getHint() != null ? " (" + textView.getHint() + ")" : "";
            }
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
