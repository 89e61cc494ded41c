/*
 * End-to-end question tests for the main screen in each mode: free questions, street walking, item
 * finding and photo reading. A photo is taken through the picker frame, a question is typed or
 * produced by the mode, and the tests wait for the expected spoken lines. They then check the chat
 * items, where type 1 is a question. The last test calls the illegal-text callback directly to
 * check that each mode speaks its own prompt to ask again.
 */
package com.allevio.mousi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.allevio.mousi.model.ChatItem;
import com.allevio.mousi.ui.listener.INetworkCallback;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** A photo and a question in each mode, answered, spoken and shown. */
public class QuestionTest extends AppTest {
    private long questions() {
        // Type 1 chat items are the questions sent.
        return chat().stream().filter(item -> item.type == 1).count();
    }

    private void takePhoto() {
        // imagePath is set to "" first, so the wait below passes only on a newly written file; new
        // File("").isFile() is false.
        ReflectionHelpers.setField(activity, "imagePath", "");
        click(R.id.fl_picker);
        waitFor(() -> new File((String) ReflectionHelpers.getField(activity, "imagePath")).isFile());
    }

    @Test
    public void freeModeAnswersTheQuestionAboutThePhoto() {
        start(true);
        takePhoto();
        assertEquals(View.VISIBLE, view(R.id.fl_input).getVisibility());
        // An empty question adds nothing to the chat.
        ask("");
        assertEquals(0, questions());

        ask("这是什么东西？");
        // The line naming the model closes a full answer, so waiting for it means the whole answer
        // has arrived.
        waitToSay("以上由模型");
        assertTrue(spoken().contains("你问的是这是什么东西"));
        assertTrue(spoken().contains("这张照片宽640像素"));
        // The question is second to last in the chat and carries the typed text and an existing
        // photo file; the answer is last.
        ChatItem question = chat().get(chat().size() - 2);
        assertEquals("这是什么东西？", question.context);
        assertTrue(new File(question.imageUrl).isFile());
        assertTrue(chat().get(chat().size() - 1).context.startsWith("你问的是这是什么东西。这张照片宽640像素，高480像素。"));
        assertEquals(View.VISIBLE, view(R.id.fl_picker).getVisibility());
    }

    @Test
    public void streetWalkingSendsPhotosOneAfterAnother() {
        start(true);
        switchMode(NAVIGATION);
        // Street mode asks its fixed prompt with no typing. A second question item shows that
        // another photo was sent after the first answer.
        waitToSay("你问的是用20字中文描述一下当前场景");
        waitFor(() -> questions() == 2);
        assertTrue(chat().stream().anyMatch(item -> item.type == 1
                && item.context.equals("用20字中文描述一下当前场景，如果正前方有路口或障碍物请重点说明。")));
    }

    @Test
    public void itemFindingAsksForTheItemInThePhoto() {
        start(true);
        switchMode(FIND);
        ask("钥匙");
        waitToSay("请对准方向，点击拍照。");
        click(R.id.fl_picker);
        // The item 钥匙 is put into the find prompt's %s to make the question.
        waitToSay("你问的是请问在当前场景中有钥匙吗");
        waitToSay("如要继续查找物品，请调整方向后点击拍照。");

        click(R.id.tv_change_goods);
        waitToSay("请输入想要查找的物品。");
        assertEquals(View.VISIBLE, view(R.id.fl_input).getVisibility());
        // Changing the item clears goods to "", unlike the null left at the end of
        // eachModeHasItsOwnRePrompt.
        assertEquals("", ReflectionHelpers.getField(activity, "goods"));
    }

    @Test
    public void photoReadingReadsTheAnswerAloud() {
        start(true);
        switchMode(READ);
        click(R.id.fl_picker);
        waitToSay("以上由模型OCRapi回答。");
        assertTrue(spoken().contains("下面描述这张照片"));
        // In read mode the question text is empty. Five more seconds still leave just one
        // question, so reading is not repeated on its own.
        assertEquals("", chat().get(chat().size() - 2).context);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, questions());
    }

    @Test
    public void aFlaggedQuestionIsCancelledAndAskedAgain() {
        start(true);
        takePhoto();
        ask("这里有炸弹吗");
        waitToSay("你好，我不能回答这个问题，请重新提问。");
        // No line naming the model means the flagged answer was never spoken.
        assertFalse(spoken().stream().anyMatch(s -> s.contains("以上由模型")));
    }

    @Test
    public void eachModeHasItsOwnRePrompt() {
        start(true);
        INetworkCallback check = ReflectionHelpers.getField(activity, "networkCallback");
        String[][] modes = {{NAVIGATION, "你好，请重新开启街道行走模式。"}, {READ, "你好，请重新开启拍照阅读模式"},
                {FREE, "你好，我不能回答这个问题，请重新提问。"}, {FIND, "你好，请重新说出你想要查找的物品。"}};
        for (String[] mode : modes) {
            switchMode(mode[0]);
            // textIllegal is called directly, without a real flagged answer, so only the prompt
            // for each mode is tested.
            check.textIllegal();
            waitToSay(mode[1]);
        }
        assertNull(ReflectionHelpers.getField(activity, "goods"));
    }
}
