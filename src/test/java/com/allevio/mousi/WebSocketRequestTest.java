/*
 * Tests the older WebSocket client. The first test runs a status 1 exchange, then a status 2
 * exchange carrying a generated photo and a question, and checks the spoken sections and the
 * running total. The other test skips the socket: it sets the private callback by reflection and
 * feeds partial texts to updateAnswer, to see how this client splits them into sections.
 */
package com.allevio.mousi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allevio.mousi.model.Answer;
import com.allevio.mousi.network.WebSocketRequest;
import com.allevio.mousi.ui.listener.IWebSocketCallback;

import org.junit.Test;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The older client connects, sends the photo and question, then streams the answer. */
public class WebSocketRequestTest extends AppTest {
    @Test
    public void threeStepsReachTheCallback() throws Exception {
        OpenCVLoader.initDebug();
        String photo = new File(app().getCacheDir(), "photo.jpg").getPath();
        // A 64 wide by 48 high near-white image, which the expected sections report as width 64
        // and as bright light.
        Imgcodecs.imwrite(photo, new Mat(48, 64, CvType.CV_8UC3, new Scalar(220, 220, 220)));
        List<Answer> answers = new CopyOnWriteArrayList<>();
        WebSocketRequest request = new WebSocketRequest();
        request.createWebSocket("old-session", 1, "", "", answers::add);
        Thread.sleep(1500); // the status-1 exchange ends before status 2 takes over the shared state
        request.createWebSocket("old-session", 2, photo, "桌上有什么？", answers::add);
        waitFor(() -> answers.stream().anyMatch(answer -> answer.isLast));

        // The first section repeats the question with its question mark dropped.
        assertEquals("你问的是桌上有什么", answers.get(0).section);
        assertTrue(answers.stream().anyMatch(answer -> answer.section.equals("这张照片宽64像素")));
        assertTrue(answers.stream().anyMatch(answer -> answer.section.equals("光线偏亮")));
        // Second to last, because the last answer is the empty end marker.
        assertTrue(answers.get(answers.size() - 2).total.startsWith("你问的是桌上有什么。这张照片宽64像素，高48像素。"));
    }

    /** Hands the streamed texts to the client as its socket does; returns the sections it calls back. */
    private static List<String> stream(List<Answer> answers, String... texts) {
        WebSocketRequest request = new WebSocketRequest();
        // No socket is opened; only the callback field that updateAnswer reports to is filled.
        ReflectionHelpers.setField(request, "callback", (IWebSocketCallback<Answer>) answers::add);
        for (String text : texts) {
            ReflectionHelpers.callInstanceMethod(request, "updateAnswer", ClassParameter.from(String.class, text));
        }
        return NewWebSocketRequestTest.sections(answers);
    }

    @Test
    public void theFinishedAnswerIsHandedOnWhole() {
        List<Answer> answers = new ArrayList<>();
        // 好▌ yields nothing. The finished 好的 is handed on whole, and only its total gets a full
        // stop.
        assertEquals(List.of("好的", ""), stream(answers, "好▌", "好的"));
        assertEquals("好的。", answers.get(0).total);

        answers.clear();
        // The ! right after ? gives an empty section. Unlike NewWebSocketRequest, the comma does
        // not split 我很好，再见.
        assertEquals(List.of("你好吗", "", "我很好，再见", ""), stream(answers, "你好吗?▌", "你好吗?!我很好，▌", "你好吗?!我很好，再见"));
        assertEquals("你好吗?!我很好，再见。", answers.get(2).total);
        assertTrue(answers.get(3).isLast);
    }
}
