/*
 * Robolectric tests of the main screen, built on inherited helpers (start, click, switchMode,
 * waitToSay, spoken, chat, settings). Each test starts the activity, acts through views, dialogs
 * or key events, and checks spoken text, view visibility, toasts, stored settings and private
 * fields read by reflection. Fields such as deviceId, mRgba, picker, imagePath, findPrompt and
 * model are looked up by name as strings. Renaming them in MainActivity therefore breaks these
 * tests only when they run, not when they compile.
 */
package com.allevio.mousi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.allevio.mousi.model.Answer;
import com.allevio.mousi.ui.activity.MainActivity;
import com.allevio.mousi.ui.activity.SettingActivity;
import com.allevio.mousi.ui.listener.IWebSocketCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The main screen: start, agreement, mode sheet, stop, settings, remote keys and leaving. */
public class MainActivityTest extends AppTest {
    /**
     * The exact text the screen speaks once it is ready. Several tests compare spoken text against
     * it, so any change to the app's wording must be copied here.
     */
    private static final String WELCOME = "欢迎来到听见世界，在这里我们有自由问答、街道行走、物品查找、拍照阅读。只需轻触屏幕左下角，即可无缝切换您想要的模式。";

    @Test
    public void grantedStartSetsUpTheDeviceAndCamera() throws Exception {
        start(true);
        // The whole file is compared byte for byte, so the id must be written to device.txt with
        // no trailing newline or padding.
        String deviceId = ReflectionHelpers.getField(activity, "deviceId");
        assertEquals(deviceId, new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "device.txt").toPath())));
        // A non-null mRgba is taken as proof that a camera frame reached the activity. The wait is
        // needed because the check cannot count on the frame being there when start returns.
        waitFor(() -> ReflectionHelpers.getField(activity, "mRgba") != null);
        // When the agreement counts as accepted (start(true)), the welcome is the first thing
        // spoken.
        assertEquals(WELCOME, spoken().get(0));
    }

    @Test
    public void refusedPermissionsShowTheToastAndTheButtonsStillWork() {
        // The screen is built directly rather than through start, so the permission answer can be
        // handed in by hand: request code 0 with one denied CAMERA entry.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("请在手机“设置-应用程序权限管理-选择爱零工”允许启动麦克风或录音", ShadowToast.getTextOfLatestToast());
        // Even after a refusal, stop and the mode sheet must still respond; the visible input
        // frame after the switch to FIND proves it.
        click(R.id.bt_stop);
        switchMode(FIND);
        assertEquals(View.VISIBLE, view(R.id.fl_input).getVisibility());
    }

    @Test
    public void agreementIsAskedOnceThenTheWelcomeIsSpoken() {
        start(false);
        // With start(false) the disclaimer is spoken before anything else, ahead of the welcome.
        assertTrue(spoken().get(0).startsWith("本软件信息仅供参考"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping tv_text in the latest dialog accepts it. After that the welcome follows, the
        // dialog closes and agreeAgreement is stored as true.
        dialog.findViewById(R.id.tv_text).performClick();
        waitToSay(WELCOME);
        assertFalse(dialog.isShowing());
        assertTrue(settings().getBoolean("agreeAgreement", false));
    }

    @Test
    public void modeSheetSwitchesToItemFinding() {
        start(true);
        switchMode(FIND);
        waitToSay("模式切换成功，请输入想要查找的物品。");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // FIND mode swaps the photo picker for the text input, shows the change-item control and
        // changes the input hint.
        assertEquals(View.VISIBLE, view(R.id.fl_input).getVisibility());
        assertEquals(View.GONE, view(R.id.fl_picker).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_change_goods).getVisibility());
        assertEquals("此处输入物品", ((EditText) view(R.id.et_question)).getHint());
    }

    @Test
    public void stopCancelsSpeechAndTheNextStreetPhoto() {
        start(true);
        switchMode(NAVIGATION);
        click(R.id.bt_stop);
        // Five seconds of looper time give any delayed street photo its chance to run. No type 1
        // (question) item appearing afterwards shows that stop cancelled it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(tts).isStopped());
        assertFalse(ReflectionHelpers.<Boolean>getField(activity, "picker"));
        assertTrue(chat().stream().noneMatch(item -> item.type == 1));
    }

    @Test
    public void settingsAreSavedAndReloaded() {
        start(true);
        // A long press on the mode switch, not a plain click, opens the settings screen for a
        // result.
        view(R.id.switch_mode).performLongClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        SettingActivity screen = setting.get();
        EditText find = screen.findViewById(R.id.et_find_prompt);
        // The default find prompt keeps a %s for the item; QuestionTest shows it filled in, for
        // example 请问在当前场景中有钥匙吗 for the item 钥匙.
        assertEquals("请问在当前场景中有%s吗?", find.getText().toString());
        find.setText("这里有%s吗？");
        Spinner models = screen.findViewById(R.id.sp_select_model);
        models.setSelection(3);
        // Idling lets the spinner deliver its selection before the save button reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(R.id.bt_save_prompt).performClick();
        assertEquals("设置保存成功。点击返回按钮即可生效。", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.bt_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // Handing RESULT_OK back to the main screen is what makes it reload findPrompt and model
        // from the saved settings.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("这里有%s吗？", ReflectionHelpers.getField(activity, "findPrompt"));
        assertEquals(models.getItemAtPosition(3), ReflectionHelpers.getField(activity, "model"));

        // saving again without touching the model keeps the saved one
        screen = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(R.id.bt_save_prompt).performClick();
        assertEquals(models.getItemAtPosition(3), settings().getString("model", null));
    }

    @Test
    public void remoteKeysDriveTheChatListAndCamera() {
        start(true);
        waitToSay(WELCOME);
        // Keys act on ACTION_UP. DPAD_DOWN turns the chat list background black and DPAD_UP makes
        // it transparent again.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(Color.BLACK, ((ColorDrawable) view(R.id.recyclerview).getBackground()).getColor());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view(R.id.recyclerview).getBackground()).getColor());
        // Reports an utterance as started, so the left key has speech in progress to cut off.
        shadowOf(tts).getUtteranceProgressListener().onStart("playing");
        // DPAD_LEFT takes a photo, which shows up as a non-null imagePath.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        waitFor(() -> ReflectionHelpers.getField(activity, "imagePath") != null);
        // the left key cut the speech off: the next answer is spoken
        ReflectionHelpers.<IWebSocketCallback<Answer>>getField(activity, "webSocketCallback")
                .msgCallback(new Answer("回答。", "回答", 0, false));
        assertEquals("回答", shadowOf(tts).getLastSpokenText());
        // DPAD_RIGHT empties the chat list; the idle lets the adapter change settle before the
        // count is read.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) view(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void leavingDeletesThePhotos() {
        start(true);
        // Tapping the picker frame takes a photo into the app's external files folder, which the
        // next lines check is not empty.
        click(R.id.fl_picker);
        waitFor(() -> ReflectionHelpers.getField(activity, "imagePath") != null);
        File photos = activity.getExternalFilesDir("");
        assertTrue(photos.list().length > 0);
        // The full teardown must both empty the photo folder and shut the TTS engine down.
        controller.pause().stop().destroy();
        assertEquals(0, photos.list().length);
        assertTrue(shadowOf(tts).isShutdown());
    }
}
