// Stand-in for the LLaVA chat server (a Gradio app) that the app talks to, and for its text check.
// It runs on this machine for the start and the tests; a model can't run here, so its answer is
// plain text computed from what the session sent.
package com.allevio.mousi.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ChatServer {
    private final String[] flaggedWords;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private MockWebServer server;

    /** What a session sent with fn 9: its question, and its photo's size and brightness. */
    private static final class Session {
        String question = "";
        boolean hasPhoto;
        int width;
        int height;
        int brightness;
    }

    public ChatServer(String... flaggedWords) {
        this.flaggedWords = flaggedWords;
    }

    public String start() throws IOException {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return "127.0.0.1:" + server.getPort();
    }

    public void shutdown() throws IOException {
        if (server != null) {
            server.shutdown();
        }
    }

    private MockResponse handle(RecordedRequest request) {
        String path = request.getPath() == null ? "" : request.getPath().split("\\?")[0];
        boolean post = "POST".equals(request.getMethod());
        if (path.equals("/queue/join")) {
            return new MockResponse().withWebSocketUpgrade(new QueueListener());
        } else if (path.equals("/run/predict") && post) {
            try {
                JsonObject message = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                int fn = message.get("fn_index").getAsInt();
                if (fn == 11) {
                    return json(result(new JsonArray(), false, 0.0));
                } else if (fn == 9) {
                    return json(result(storeQuestion(message), false, 0.0));
                }
            } catch (RuntimeException e) {
                // answered with 500 below
            }
            // Any fn other than 9 or 11, or a body that fails to parse, gets 500 here, whereas a
            // real Gradio app would run the function registered at that index.
            return new MockResponse().setResponseCode(500);
        } else if (path.equals("/check_text") && post) {
            String text;
            try {
                text = JsonParser.parseString(request.getBody().readUtf8())
                        .getAsJsonObject().get("text").getAsString();
            } catch (RuntimeException e) {
                return new MockResponse().setResponseCode(400);
            }
            String flagged = null;
            for (String word : flaggedWords) {
                if (flagged == null && text.contains(word)) {
                    flagged = word;
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("ret", flagged == null ? 0 : 1);
            reply.addProperty("message", flagged == null ? "ok" : "flagged: " + flagged);
            reply.add("data", null);
            return json(reply);
        }
        return new MockResponse().setResponseCode(404);
    }

    /** One per WebSocket connection, so its fields are that connection's state. */
    private final class QueueListener extends WebSocketListener {
        private int fn = -1;
        private String sessionHash = "";

        @Override
        public void onOpen(WebSocket socket, Response response) {
            socket.send("{\"msg\":\"send_hash\"}");
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                if (!message.has("data")) {
                    fn = message.get("fn_index").getAsInt();
                    sessionHash = message.get("session_hash").getAsString();
                    // The queue estimate is fixed at rank 0 of a queue of 1 here, whereas a real
                    // Gradio queue reports this connection's actual place and the number waiting.
                    socket.send("{\"msg\":\"estimation\",\"rank\":0,\"queue_size\":1}");
                    socket.send("{\"msg\":\"send_data\"}");
                    return;
                }
                socket.send("{\"msg\":\"process_starts\"}");
                if (fn == 11) {
                    socket.send(output("process_completed", result(new JsonArray(), false, 0.0)));
                } else if (fn == 9) {
                    message.addProperty("session_hash", sessionHash);
                    socket.send(output("process_completed", result(storeQuestion(message), false, 0.0)));
                } else if (fn == 10) {
                    Session session = sessions.get(sessionHash);
                    String question = session == null ? "" : session.question;
                    // Only data[1] is read, and the answer names it as the model; the rest of data
                    // is ignored here.
                    String answer = answer(session, message.getAsJsonArray("data").get(1).getAsString());
                    // The reply grows two characters per message, with "▌" as a cursor, every 5
                    // ms, rather than by a model's output; a 10-character answer gives partial
                    // messages of 2, 4, 6 and 8 characters before the full one.
                    for (int i = 2; i < answer.length(); i += 2) {
                        JsonArray data = array(null, array(array(question, answer.substring(0, i) + "▌")));
                        socket.send(output("process_generating", result(data, true, 0.0)));
                        Thread.sleep(5);
                    }
                    JsonArray data = array(null, array(array(question, answer)));
                    socket.send(output("process_completed", result(data, false, 0.1)));
                }
                socket.close(1000, null);
            } catch (RuntimeException | InterruptedException e) {
                socket.close(1011, "bad message");
            }
        }
    }

    /** Keeps fn 9's question and photo for its session; returns the data Gradio sends back. */
    private JsonArray storeQuestion(JsonObject message) {
        JsonArray data = message.getAsJsonArray("data");
        Session session = new Session();
        session.question = data.get(1).isJsonNull() ? "" : data.get(1).getAsString();
        if (!data.get(2).isJsonNull()) {
            readPhoto(data.get(2).getAsString(), session);
        }
        sessions.put(message.get("session_hash").getAsString(), session);
        return array(null, array(array(session.question, null)), "", null);
    }

    private static void readPhoto(String image, Session session) {
        int start = image.indexOf("base64,");
        String base64 = start < 0 ? image : image.substring(start + "base64,".length());
        try {
            BufferedImage photo = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
            if (photo == null) {
                return; // "null" or not an image: no photo
            }
            int step = Math.max(1, Math.max(photo.getWidth(), photo.getHeight()) / 200);
            long sum = 0;
            long count = 0;
            for (int y = 0; y < photo.getHeight(); y += step) {
                for (int x = 0; x < photo.getWidth(); x += step) {
                    int rgb = photo.getRGB(x, y);
                    sum += ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3;
                    count++;
                }
            }
            session.hasPhoto = true;
            session.width = photo.getWidth();
            session.height = photo.getHeight();
            session.brightness = (int) Math.round((double) sum / count);
        } catch (IOException | IllegalArgumentException e) {
            session.hasPhoto = false;
        }
    }

    /** The stand-in for the model's answer: plain sentences about what the session sent. */
    private static String answer(Session session, String model) {
        StringBuilder text = new StringBuilder();
        if (session == null) {
            text.append("没有收到照片或问题。");
        } else {
            // the question's own end mark is dropped so that each sentence ends with one "。"
            String question = session.question.replaceAll("[，。！？；：、.,:?!\\s]+$", "");
            if (!question.isEmpty()) {
                text.append("你问的是").append(question).append("。");
            } else {
                text.append(session.hasPhoto ? "下面描述这张照片。" : "没有收到问题。");
            }
            if (session.hasPhoto) {
                String light = session.brightness < 85 ? "偏暗" : session.brightness <= 170 ? "适中" : "偏亮";
                text.append("这张照片宽").append(session.width).append("像素，高").append(session.height)
                        .append("像素。画面平均亮度为").append(session.brightness)
                        .append("，光线").append(light).append("。");
            } else {
                text.append("没有收到照片。");
            }
        }
        text.append("以上由模型").append(model).append("回答。");
        return text.toString();
    }

    /** A JSON array of strings, JSON elements and nulls. */
    private static JsonArray array(Object... items) {
        JsonArray array = new JsonArray();
        for (Object item : items) {
            array.add(item instanceof String ? new JsonPrimitive((String) item) : (JsonElement) item);
        }
        return array;
    }

    /**
     * Both durations take the one value each caller passes, where a real Gradio server reports
     * measured times.
     */
    private static JsonObject result(JsonArray data, boolean generating, double duration) {
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.addProperty("is_generating", generating);
        result.addProperty("duration", duration);
        result.addProperty("average_duration", duration);
        return result;
    }

    private static String output(String msg, JsonObject output) {
        JsonObject message = new JsonObject();
        message.addProperty("msg", msg);
        message.add("output", output);
        message.addProperty("success", true);
        return message.toString();
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }
}
