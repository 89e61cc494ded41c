/*
 * Tests the streaming chat client against a local MockWebServer that stands in for the chat
 * service. For each question the server answers one POST, then upgrades a WebSocket and runs a
 * small handshake: send_hash on open, send_data for any message without data, then the scripted
 * texts as process_generating frames and a close. The tests then check how the client splits the
 * growing text into spoken sections, how it builds the running total, and its trailing empty
 * isLast marker. They also check the type and message of its error answers.
 */
package com.allevio.mousi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allevio.mousi.model.Answer;
import com.allevio.mousi.network.NewWebSocketRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** How the client splits a streamed answer into sentences and ends it, and its error answers. */
@RunWith(RobolectricTestRunner.class)
public class NewWebSocketRequestTest {
    /**
     * A single server per test, shut down after each; one test also shuts it down early to cause a
     * network failure.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** Serves one question: POST /run/predict, then the queue streaming the given texts. */
    private List<Answer> ask(int postCode, String... texts) throws Exception {
        // MockWebServer serves queued responses in request order, so the POST reply must be queued
        // before the socket upgrade.
        server.enqueue(new MockResponse().setResponseCode(postCode).setBody("{}"));
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                socket.send("{\"msg\":\"send_hash\"}");
            }

            @Override
            public void onMessage(WebSocket socket, String message) {
                // Only a client message carrying "data" starts the stream; anything else gets
                // send_data, which moves the handshake on one step.
                if (!message.contains("\"data\"")) {
                    socket.send("{\"msg\":\"send_data\"}");
                    return;
                }
                for (String text : texts) {
                    // Each text becomes the answer half of the last question/answer pair. It is
                    // pasted in without escaping, so it must not contain a quote or backslash.
                    socket.send("{\"msg\":\"process_generating\",\"output\":{\"data\":[null,[[\"q\",\"" + text + "\"]]]}}");
                }
                socket.close(1000, null);
            }
        }));
        server.start();
        // Set after start, because the port is only known then; the client takes its host and port
        // from chat.server.
        System.setProperty("chat.server", "127.0.0.1:" + server.getPort());
        // Status 2 is the question request.
        return collect(new NewWebSocketRequest(), 2);
    }

    private static List<Answer> collect(NewWebSocketRequest request, int status) throws Exception {
        List<Answer> answers = new CopyOnWriteArrayList<>();
        request.setModel("m");
        request.createWebSocket("s", status, "", "问题", answers::add);
        // Up to 500 rounds of 10 ms, about five seconds, for an answer marked last.
        for (int i = 0; i < 500 && answers.stream().noneMatch(answer -> answer.isLast); i++) {
            Thread.sleep(10);
        }
        // Fails unless the very last answer is the marker, so answers arriving after it also fail
        // the test.
        if (answers.isEmpty() || !answers.get(answers.size() - 1).isLast) {
            fail("no last marker: " + answers.size());
        }
        return answers;
    }

    /**
     * Shared with WebSocketRequestTest so that both clients are compared on the same section
     * lists.
     */
    static List<String> sections(List<Answer> answers) {
        List<String> sections = new ArrayList<>();
        answers.forEach(answer -> sections.add(answer.section));
        return sections;
    }

    @Test
    public void streamIsHandedOnSentenceBySentenceThenMarkedLast() throws Exception {
        List<Answer> answers = ask(200, "今天▌", "今天天气很好，▌", "今天天气很好，我们去▌",
                "今天天气很好，我们去公园。▌", "今天天气很好，我们去公园。再见");
        // Worked trace: the comma closes 今天天气很好 and the full stop closes 我们去公园. The final 再见 is
        // handed on once the socket closes. An empty section then marks the end.
        assertEquals(List.of("今天天气很好", "我们去公园", "再见", ""), sections(answers));
        assertEquals("今天天气很好，我们去公园。", answers.get(1).total);
        // The last sentence gets a full stop added to the total, as 再见 becomes 再见。
        assertEquals("今天天气很好，我们去公园。再见。", answers.get(2).total);
        Answer last = answers.get(3);
        assertTrue(last.isLast);
        // A normal end is marked with type 0; errors use type 2 (see the refused case below).
        assertEquals(0, last.type);
    }

    @Test
    public void answerWithNoSentenceReadIsSpokenWhole() throws Exception {
        // When no sentence is ever closed, the whole answer is spoken at the end with a full stop
        // added.
        assertEquals(List.of("好的。", ""), sections(ask(200, "好▌", "好的")));
    }

    @Test
    public void emptyAnswerSaysThereIsNoResult() throws Exception {
        // An empty answer is replaced by the no-result message rather than an empty section.
        assertEquals(List.of("没有结果。", ""), sections(ask(200, "")));
    }

    @Test
    public void failuresAnswerWithTheirMessage() throws Exception {
        // A failing POST gives the find-failure message, with type 2 on the closing marker.
        List<Answer> refused = ask(500);
        assertEquals(List.of("查找问题开小差啦，请重试。", ""), sections(refused));
        assertEquals(2, refused.get(1).type);

        // A request with status 1 reports a different, initialisation failure message.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("初始化开小差啦，请重试。", collect(new NewWebSocketRequest(), 1).get(0).section);

        // With the server gone, the connection itself fails and the network message is returned.
        server.shutdown();
        assertEquals("当前网络开小差，请检查网络。", collect(new NewWebSocketRequest(), 2).get(0).section);
    }
}
