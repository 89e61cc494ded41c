/*
 * Checks ChatAdapter rows and the activity's chat list rules end to end: one test sends a real
 * question with a photo and inspects the rendered rows, the other feeds items straight into the
 * private addChatList and checks how answers merge and how the list is trimmed.
 */
package com.allevio.mousi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevio.mousi.model.ChatItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Questions on the right with their photo, answers on the left, the newest 20 kept. */
public class ChatListTest extends AppTest {
    private void add(int type, String text) {
        // Reaches the private addChatList by reflection, always with a null image path.
        ReflectionHelpers.callInstanceMethod(activity, "addChatList",
                ClassParameter.from(ChatItem.class, new ChatItem(type, text, null)));
    }

    @Test
    public void questionAndAnswerRowsShowOnTheirSides() {
        start(true);
        click(R.id.fl_picker);
        // The question is sent only after tapping fl_picker has set the activity's imagePath.
        waitFor(() -> ReflectionHelpers.getField(activity, "imagePath") != null);
        ask("这是什么东西？");
        waitToSay("回答。");
        RecyclerView list = view(R.id.recyclerview);
        // Rows are laid out asynchronously, so the test waits until every chat item has a row and
        // the last row's left text holds the answer.
        waitFor(() -> list.getChildCount() == chat().size() && ((TextView) list.getChildAt(list.getChildCount() - 1)
                .findViewById(R.id.left_text)).getText().toString().contains("回答。"));

        View question = list.getChildAt(list.getChildCount() - 2);
        assertEquals(View.VISIBLE, question.findViewById(R.id.right_layout).getVisibility());
        assertEquals(View.GONE, question.findViewById(R.id.left_layout).getVisibility());
        assertEquals("这是什么东西？", ((TextView) question.findViewById(R.id.right_text)).getText().toString());
        assertNotNull(((ImageView) question.findViewById(R.id.right_img)).getDrawable());
        View answer = list.getChildAt(list.getChildCount() - 1);
        assertEquals(View.VISIBLE, answer.findViewById(R.id.left_layout).getVisibility());
        assertEquals(chat().get(chat().size() - 1).context, ((TextView) answer.findViewById(R.id.left_text)).getText().toString());
    }

    @Test
    public void streamedAnswerReplacesItsBubbleAndTheNewest20Stay() {
        start(true);
        ReflectionHelpers.<List<ChatItem>>getField(activity, "list").clear();
        add(1, "问题");
        add(0, "回答一");
        // Trace: a question, an answer, then a longer answer that replaces the previous one, then
        // two questions that both stay: 5 adds leave 4 items, with the merged answer at index 1.
        add(0, "回答一，二");
        add(1, "问题");
        add(1, "问题");
        assertEquals(4, chat().size());
        assertEquals("回答一，二", chat().get(1).context);
        for (int i = 0; i < 20; i++) {
            add(1, "问题" + i);
        }
        // Idling lets updates posted to the main looper run before the list and adapter counts are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, chat().size());
        assertEquals(ArrayList.class, ReflectionHelpers.getField(activity, "list").getClass());
        assertEquals("问题0", chat().get(0).context);
        assertEquals(20, ((RecyclerView) view(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
