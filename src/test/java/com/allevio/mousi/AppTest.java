/*
 * Gives Robolectric tests a running app: a chat server is started once per class and its address
 * put in the chat.server property, start launches MainActivity with permissions and text-to-speech
 * ready, and helpers type questions, tap views, pick modes and wait for results. Because other
 * threads change the chat list and spoken text, reads go through copies and waits drive the main
 * looper. Subclasses must call start before using the view helpers.
 */
package com.allevio.mousi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevio.mousi.host.ChatServer;
import com.allevio.mousi.model.ChatItem;
import com.allevio.mousi.ui.activity.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Starts MainActivity as the host does, against the chat-server stand-in, which flags "炸弹". */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String FREE = "自由问答", NAVIGATION = "街道行走", FIND = "物品查找", READ = "拍照朗读";
    private static ChatServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    TextToSpeech tts;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ChatServer("炸弹");
        // Must run before any activity starts, since NetworkRequest reads chat.server when it
        // builds each request.
        System.setProperty("chat.server", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    Application app() {
        return RuntimeEnvironment.getApplication();
    }

    SharedPreferences settings() {
        return app().getSharedPreferences("my_setting", 0);
    }

    /** Permissions granted, the speech engine up; agreed: the agreement was accepted before. */
    MainActivity start(boolean agreed) {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit writes synchronously, so the value is stored before the activity is built.
        settings().edit().putBoolean("agreeAgreement", agreed).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        tts = ReflectionHelpers.getField(activity, "tts");
        // The onInit listener is fired by hand with SUCCESS, then the main looper is idled so work
        // posted in response runs before the test continues.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @After
    public void leave() {
        // Skipped when start was never called or the activity is already gone; bt_stop is tapped
        // before tearing down.
        if (activity != null && !activity.isDestroyed()) {
            click(R.id.bt_stop);
            controller.pause().stop().destroy();
        }
    }

    /** Answers and camera frames come on other threads: runs the main looper, 5x faster than real time. */
    void waitFor(BooleanSupplier condition) {
        // Each turn advances the looper clock 50 ms but sleeps only 10 ms, so 1 s of real waiting
        // runs about 5 s of app time; the 15 s deadline is wall time, allowing up to about 75 s of
        // app time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; spoken: " + spoken());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    void waitToSay(String text) {
        waitFor(() -> spoken().stream().anyMatch(s -> s.contains(text)));
    }

    List<String> spoken() {
        return copy(() -> shadowOf(tts).getSpokenTextList());
    }

    /** The chat list as it stands; answers and photos change it on other threads. */
    List<ChatItem> chat() {
        return copy(() -> ReflectionHelpers.getField(activity, "list"));
    }

    private static <T> List<T> copy(Supplier<List<T>> list) {
        // Loops with no limit and returns the first copy that completes.
        while (true) {
            try {
                return new ArrayList<>(list.get());
            } catch (ConcurrentModificationException e) {
                // changed while copied: copy again
            }
        }
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
    }

    void ask(String question) {
        ((TextView) view(R.id.et_question)).setText(question);
        click(R.id.tv_send_question);
    }

    /** Taps switchMode and the item of the mode sheet. */
    void switchMode(String item) {
        click(R.id.switch_mode);
        // The sheet's rows live in lLayout_content of the newest dialog; the row whose text equals
        // item exactly is clicked, which also dismisses the sheet.
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
                items.getChildAt(i).performClick();
            }
        }
    }
}
