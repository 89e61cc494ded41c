/*
 * Runs a question-and-image exchange with a chat server over a WebSocket and streams the answer
 * back sentence by sentence. createWebSocket stores the session fields and opens a connection. The
 * listener answers each server message containing send_hash or send_data with the hash or data
 * message for the current status. Status 1 sends an empty call with fn_index 11. Status 2 sends
 * the question and a Base64 image with fn_index 9, and once process_completed arrives with a
 * non-empty question it reconnects as status 3, which requests generation with fn_index 10 and
 * feeds parsed replies to updateAnswer. close drops the callback and cancels the socket.
 */
package com.allevio.mousi.network;

import android.util.Log;

import com.allevio.mousi.model.Answer;
import com.allevio.mousi.model.LLavaResponse;
import com.allevio.mousi.ui.listener.IWebSocketCallback;
import com.allevio.mousi.utils.BitmapUtil;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketRequest {

    private String TAG = "----------WebSocketRequest";
    private Gson gson = new Gson();
    private OkHttpClient client = new OkHttpClient();
    /**
     * Host and port come from the chat.server system property, falling back to the built-in value;
     * every connection this instance opens reuses this one request.
     */
    private Request request = new Request.Builder().url("ws://" + System.getProperty("chat.server", "203.0.113.10:5016") + "/queue/join").build();
    private String session_hash;
    /**
     * Chooses which message set the listener sends; a value other than 1, 2 or 3 makes onMessage
     * ignore every message.
     */
    private int status = 1;
    private String imgPath;
    private String question;
    private IWebSocketCallback<Answer> callback;
    /**
     * Prefix of the streamed answer already handed to the callback, ending just after the last
     * delivered punctuation mark; sendDataMsg3 resets it for each generation.
     */
    private String totalReadAnswer="";
    /**
     * Last delivered sentence fragment, which updateAnswer counts in later replies to detect the
     * model repeating itself.
     */
    private String readAnswer="";
    private WebSocket webSocket;
    private boolean isOpen = false;
    /**
     * Refuses only when imgPath and question are both empty and status is not 1, because status 1
     * sends no user data. The fields must be stored before newWebSocket, since the listener reads
     * them on its own thread once messages arrive.
     */
    public void createWebSocket(String session_hash, int status, String imgPath, String question, IWebSocketCallback<Answer> callback) {
        if(imgPath.length() == 0 && question.length() == 0 && status != 1){
            Log.e(TAG, "createWebSocket: imgPath.length() == 0 && question.length() == 0");
            return;
        }
        this.status = status;
        this.session_hash = session_hash;
        this.callback = callback;
        this.imgPath = imgPath;
        this.question = question;
        Log.d(TAG, "连接 createWebSocket");
        webSocket = client.newWebSocket(request, webSocketListener);
    }
    /**
     * The callback is cleared before cancel so that neither a late answer nor the failure message
     * from onFailure reaches the caller; nothing happens if no socket was opened.
     */
    public void close() {
        if(webSocket != null) {
            callback = null;
            webSocket.cancel();
        }
    }
    WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.d(TAG, "连接成功：会话ID：" + session_hash);
            isOpen = true;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.d(TAG, "onMessage :" + text);
            // Only logged; the message is still dispatched below.
            if(text.contains("false")){
                Log.e(TAG, "onMessage: message.contains(\"false\")");
            }
            if(status == 1) {
                if (text.contains("send_hash")) {
                    sendHashMsg1();
                } else if (text.contains("send_data")) {
                    sendDataMsg1();
                }
            }
            else if(status == 2) {
                if (text.contains("send_hash")) {
                    sendHashMsg2();
                } else if (text.contains("send_data")) {
                    sendDataMsg2(imgPath, question);
                } else if (text.contains("process_completed")) {
                    // A status 2 run with an empty question ends here without asking for
                    // generation.
                    if(question.length() > 0) {
                        //发送数据
                        createWebSocket(session_hash, 3, imgPath, question, callback);
                    }
                }
            }
            else if(status == 3){
                if (text.contains("send_hash")) {
                    sendHashMsg3();
                } else if (text.contains("send_data")) {
                    sendDataMsg3();
                }
                // Parsing is tried on every status 3 message, including the send_hash and
                // send_data prompts; a message without the expected output.data shape throws and
                // is skipped. The answer text sits at data[1][0][1].
                try {
                    LLavaResponse lLavaResponse = gson.fromJson(text, LLavaResponse.class);
                    List list1 = (List) lLavaResponse.output.data.get(1);
                    List list2 = (List) list1.get(0);
                    String answer = (String) list2.get(1);
                    updateAnswer(answer);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosing :" + webSocket.queueSize());
            isOpen = false;
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.d(TAG, "onFailure:" + t.getMessage());
            if(callback != null) {
                callback.msgCallback(new Answer("当前网络开小差，请检查网络。","当前网络开小差，请检查网络。",2,false));
                callback.msgCallback(new Answer("","",2,true));
            }
            isOpen = false;
        }
    };

    /**
     * 按句子切分流式回答并逐句回调，回答结束时发送最终结果并关闭连接
     */
    private void updateAnswer(String responseAnswer) {
        Log.d(TAG, "---updateAnswer responseAnswer:" + responseAnswer);
        // Streams while the reply ends with the ▌ cursor and the last delivered fragment appears
        // at most once as a whole fragment; a second appearance counts as repetition and goes to
        // the final branch. Example: totalReadAnswer is "Road ahead," and the reply is "Road
        // ahead, step left. Slow▌". unread is " step left. Slow▌", which splits into " step left"
        // and " Slow▌".
        if(responseAnswer.endsWith("▌") && (readAnswer.length() <= 1 || 1 >= countOccurrences(responseAnswer, readAnswer))){
            String unreadAnswer = responseAnswer.replace(totalReadAnswer.replace("▌",""), "");
            String[] parts = unreadAnswer.split("[，。！？；：、.,:?!]");
            if(parts.length == 1){
                //不满一句话不返回
                return;
            }
            // The search starts at the end of the delivered prefix so an earlier copy of the same
            // fragment is not matched. In the example, " step left" is found at 11, and 11 + 10 +
            // 1 = 22 keeps the prefix through the following ".".
            int lastOccurrenceIndex = responseAnswer.indexOf(parts[0], totalReadAnswer.length());
            totalReadAnswer = responseAnswer.substring(0, lastOccurrenceIndex + parts[0].length() + 1);
            Log.d(TAG, "---updateAnswer readAnswer:"  + totalReadAnswer);
            Log.d(TAG, "---updateAnswer unreadAnswer:"  + unreadAnswer);
            Log.d(TAG, "---updateAnswer callback=> s:" + totalReadAnswer + " s1:" + parts[0]);

            if(callback != null) {
                readAnswer = parts[0];

                callback.msgCallback(new Answer(totalReadAnswer, parts[0],0,false));
            }

            Log.d(TAG, "---updateAnswer ***********************************************************************************************\n");
            return;
        }
        else if(callback != null) {
            // 回答完成（无▌）时返回整段回答，未读部分一并播报；因重复而截断时返回已读部分
            String answer = responseAnswer.endsWith("▌") ? totalReadAnswer : responseAnswer;
            // The trailing punctuation mark is replaced with "。", or "。" is appended when there is
            // none: "Go left." and "Go left" both become "Go left。". The second field holds what
            // has not been delivered yet. A separate empty Answer with the done flag then marks
            // the end.
            callback.msgCallback(new Answer(answer.replaceFirst("[，。！？；：、.,:?!]?$", "。"), answer.replace(totalReadAnswer, ""), 0,false));
            callback.msgCallback(new Answer("","", 0,true));
        }
        // Runs after the final answer, or when the callback is already gone, so the stream ends
        // even if the server keeps sending.
        close();

    }



    //发送消息1
    public void sendHashMsg1() {
        Log.d(TAG, "发送消息：sendHashMsg1");
        // Hash messages carry only fn_index and session_hash; the fn_index must match the data
        // message of the same status. webSocket.send needs createWebSocket to have run first.
        JSONObject object = new JSONObject();
        try {
            object.put("fn_index", 11);
            object.put("session_hash", session_hash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("-----------------", "发送消息：" + object.toString());
        webSocket.send(object.toString());
    }

    //发送消息2
    public void sendDataMsg1() {
        Log.d(TAG, "发送消息：sendDataMsg1");
        JSONObject object = new JSONObject();
        try {
            // Status 1 sends an empty data array.
            object.put("data", new JSONArray());
            object.put("fn_index", 11);
            object.put("event_data", null);
            object.put("session_hash", session_hash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webSocket.send(object.toString());
    }

    //发送消息3
    public void sendHashMsg2() {
        Log.d(TAG, "发送消息：sendHashMsg2");
        JSONObject object = new JSONObject();
        try {
            object.put("fn_index", 9);
            object.put("session_hash", session_hash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webSocket.send(object.toString());
    }

    //发送消息4
    public void sendDataMsg2(String imgPath, String question) {
        Log.d(TAG, "发送消息：sendDataMsg2 imgPath:" + imgPath +"  question："+question);
        // strBase64 stays null when imgPath is empty, so the image slot is sent as JSON null.
        String strBase64 = null;
        if (imgPath.length() > 0) {
            strBase64 = BitmapUtil.imageToBase64(imgPath);
        }
        // Positional payload: null, the question, the image, then the literal "Default"; the order
        // must not change.
        JSONArray array = new JSONArray();
        array.put(null);
        array.put(question);
        array.put(strBase64);
        array.put("Default");
        JSONObject object = new JSONObject();
        try {
            object.put("data", array);
            object.put("fn_index", 9);
            object.put("event_data", null);
            object.put("session_hash", session_hash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webSocket.send(object.toString());
    }

    //发送消息5
    public void sendHashMsg3() {
        Log.d(TAG, "发送消息：sendHashMsg3");
        JSONObject object = new JSONObject();
        try {
            object.put("fn_index", 10);
            object.put("session_hash", session_hash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webSocket.send(object.toString());
    }

    //发送消息6
    public void sendDataMsg3() {
        Log.d(TAG, "发送消息：sendDataMsg3");
        // Cleared here so updateAnswer measures the new stream from an empty prefix.
        totalReadAnswer = "";
        JSONObject object = new JSONObject();
        try {
            // Fixed positional values after the leading null: the model name, then 0.2, 0.7 and
            // 512.
            JSONArray array = new JSONArray();
            array.put(null);
            array.put("llava-v1.5-7b");
            array.put(0.2);
            array.put(0.7);
            array.put(512);

            object.put("data", array);
            object.put("fn_index", 10);
            object.put("event_data", null);
            object.put("session_hash", session_hash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webSocket.send(object.toString());
    }


    /**
     * Counts whole punctuation-separated pieces equal to subString, not substring matches. For
     * "go, go, went." and "go" the pieces are "go", " go" and " went", so the result is 1 because
     * the leading space makes " go" differ.
     */
    public int countOccurrences(String mainString, String subString) {
        String[] words = mainString.split("[，。！？；：、.,:?!]");
        int occurrenceCount = 0;
        for (String word : words) {
            if (word.equals(subString)) {
                occurrenceCount++;
            }
        }
        return occurrenceCount;
    }
}
