/*
 * Runs one question against a queue-based server in two steps. createWebSocket first POSTs JSON to
 * /run/predict: with status 1 it sends empty data and fn_index 11, otherwise fn_index 9 with the
 * question and an optional base64 image. After a successful status-2 POST it opens a WebSocket to
 * /queue/join. The listener answers the server's send_hash and send_data prompts and passes the
 * text of each parsed message to updateAnswer. updateAnswer reports finished sentences as Answers
 * and, on the final message, sends the closing Answers and calls close. Errors go out as a type-2
 * Answer followed by an empty Answer with isLast set.
 */
package com.allevio.mousi.network;

import android.util.Log;

import com.allevio.mousi.model.Answer;
import com.allevio.mousi.model.LLavaResponse;
import com.allevio.mousi.ui.listener.IWebSocketCallback;
import com.allevio.mousi.utils.BitmapUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewWebSocketRequest {
    private String TAG="----------WebSocketRequest";
    private Gson gson;
    private OkHttpClient client;
    private WebSocket webSocket;
    private Request request;
    private IWebSocketCallback<Answer> callback;
    private Call postCall;

    /**
     * The prefix of the streamed text already reported, up to and including its last delimiter.
     * sendDataMsg3 resets it for each new stream.
     */
    private String totalReadAnswer="";
    /**
     * The section reported most recently; updateAnswer uses it to spot a repeated sentence.
     */
    private String readAnswer="";
    private String session_hash;
    private int status=1;

    /**
     * Written from OkHttp callback threads and read through getConnect from other threads.
     */
    private volatile boolean isOpen;
    private String imgPath;
    private String question;

    /**
     * Sent as the second data entry in sendDataMsg3, so it must be set before the server asks for
     * data.
     */
    private String model;
    public void setModel(String model) {
        this.model = model;
    }
    public boolean getConnect(){
       return isOpen;
    }
    public NewWebSocketRequest() {
         gson = new Gson();
        //client对象的创建
        client = new OkHttpClient();
        //request对象的创建
        request = new Request.Builder().
                url("ws://" + NetworkRequest.server() + "/queue/join").
                build();
        isOpen=false;

    }

    public void createWebSocket(String session,int sta,String path,String q,IWebSocketCallback<Answer> callback){
        // Set before the POST, so getConnect reports busy until a failure, a completed init, close
        // or the end of the stream clears it.
        isOpen=true;
        status=sta;
        this.session_hash=session;
        this.callback=callback;
        this.imgPath=path;
        this.question=q;
        JSONObject jsonObject=new JSONObject();
        if(sta==1){
            try {
                jsonObject.put("data", new JSONArray());
                jsonObject.put("fn_index", 11);
                jsonObject.put("event_data", null);
                jsonObject.put("session_hash", session);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            String base64Image=null;
            // An empty path means no image: base64Image stays null and a JSON null is sent in its
            // slot. path itself must be non-null.
            if(path.length()>0) {
                base64Image= BitmapUtil.imageToBase64(path);
            }
            JSONArray jsonArray = new JSONArray();
            // The entries are positional: null, the question, an image data URI or null, then
            // "Default".
            jsonArray.put(null);
            jsonArray.put(q);
            jsonArray.put(base64Image == null ? null : "data:image/png;base64," + base64Image);
            jsonArray.put("Default");
            try {
                jsonObject.put("data", jsonArray);
                jsonObject.put("fn_index", 9);
                jsonObject.put("event_data", null);
                jsonObject.put("session_hash", session);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // These local client and request objects shadow the fields; the fields are kept for the
        // WebSocket opened later.
        OkHttpClient client = new OkHttpClient();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("http://" + NetworkRequest.server() + "/run/predict")
                .post(requestBody)
                .build();
       postCall= client.newCall(request);
       postCall.enqueue(new Callback() {
           @Override
           public void onFailure(Call call, IOException e) {
               isOpen=false;
               Log.d("-----------","失败:"+ e.toString());
               // Calls cancelled by close report nothing to the callback.
               if(callback!=null && !call.isCanceled()) {
                   callback.msgCallback(new Answer("当前网络开小差，请检查网络。", "当前网络开小差，请检查网络。", 2, false));
                   callback.msgCallback(new Answer("","",2,true));
               }
           }

           @Override
           public void onResponse(Call call, Response response) throws IOException {
               if(response.isSuccessful()){
                   Log.d("---------------","成功啦");
                 // Only a status-2 request goes on to the socket. A successful status-1 request
                 // just clears isOpen and sends no Answer.
                 if(sta==2){
                     Log.d("-----------","结果:"+ response.body().string());
                     // open the queue socket with the shared client and the ws request, not the POST ones
                     webSocket=NewWebSocketRequest.this.client.newWebSocket(NewWebSocketRequest.this.request,webSocketListener);
                 }else {
                     isOpen=false;
                 }
               }else {
                   // A failed response gets a different fixed message depending on whether this
                   // was the init call or the question call.
                   if(sta==1&&callback!=null) {
                       callback.msgCallback(new Answer("初始化开小差啦，请重试。", "初始化开小差啦，请重试。", 2, false));
                       callback.msgCallback(new Answer("","",2,true));
                   }else {
                       callback.msgCallback(new Answer("查找问题开小差啦，请重试。", "查找问题开小差啦，请重试。", 2, false));
                       callback.msgCallback(new Answer("","",2,true));
                   }
                   isOpen=false;
               }
               // Closes the response on every path, which releases its connection.
               response.close();
           }
       });
    }

    public void close(){
        isOpen=false;
        // Cancelling the POST triggers onFailure, but that handler skips reporting because the
        // call is cancelled.
        if(postCall!=null){
            postCall.cancel();
        }
        if(webSocket != null) {
            // The callback is dropped before cancelling, so the socket's onFailure that follows
            // the cancel finds it null and reports no error.
            callback=null;
            webSocket.cancel();
        }
    }
    //WebSocketListener的创建
    WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.d(TAG,"连接成功：会话ID："+session_hash);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.d(TAG,"onMessage :"+text);
            if(text.contains("false")){
                Log.e(TAG,"onMessage: message.contains(\"false\")");
            }
            // Prompts are answered before parsing. A message with no output data throws inside the
            // try below and is only logged.
            if(text.contains("send_hash")){
                sendHashMsg3();
            }else if(text.contains("send_data")){
                sendDataMsg3();
            }
            try {
                LLavaResponse response = gson.fromJson(text, LLavaResponse.class);

                // Takes data[1][0][1], the second item of the first entry in the list at position
                // 1; any other shape throws and is caught.
                String message=(String)((List<?>) ((List<?>) response.output.data.get(1)).get(0)).get(1);
               updateAnswer(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.d(TAG,"onClosing :"+webSocket.queueSize());
            isOpen=false;
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.d(TAG,"onFailure:"+t.getMessage());
            if(callback!=null) {
                callback.msgCallback(new Answer("当前网络开小差，请检查网络。", "当前网络开小差，请检查网络。", 2, false));
                callback.msgCallback(new Answer("","",2,true));
            }
            isOpen=false;
        }
    };

    private void updateAnswer(String text) {
        //             处理消息：
        Log.d(TAG,"---updateAnswer responseAnswer:"+text);
        // Text ending in ▌ is handled as still streaming, and anything else as the final message.
        // The streaming branch also requires that readAnswer is at most one character or occurs at
        // most once among the sections of the text.
        if(text.endsWith("▌")&&(readAnswer.length()<=1||1>=countOccurrences(text,readAnswer))) {
            // Strips the part already reported, ignoring ▌, to leave only the new text.
            String newUnreadAnswer=text.replace(totalReadAnswer.replace("▌",""),"");
            String splitText[]=newUnreadAnswer.split("[，。！？；：、.,:?!]");
            Log.d("--------------------","splitText"+splitText.length);
            // A single piece means no delimiter has arrived yet, so nothing is reported until a
            // later message completes the sentence.
            if(splitText.length == 1) return;
            // The +1 keeps the one-character delimiter. Example: with totalReadAnswer "" and text
            // "Hi, how are▌", splitText[0] is "Hi", so the index is 0+2+1=3 and totalReadAnswer
            // becomes "Hi,". Next, "Hi, how are you?▌" gives " how are you" found at 3, so
            // 3+12+1=16 and totalReadAnswer becomes "Hi, how are you?".
            totalReadAnswer=text.substring(0,text.indexOf(splitText[0],totalReadAnswer.length())+splitText[0].length()+1);
            Log.d(TAG,"---updateAnswer readAnswer:"+totalReadAnswer);
            Log.d(TAG,"---updateAnswer unreadAnswer:"+newUnreadAnswer);
            Log.d(TAG,"---updateAnswer callback=> s:"+totalReadAnswer+" s1:"+splitText[0]);
            if(callback!=null){
                readAnswer=splitText[0];
                // Type 0 marks normal reply text.
                callback.msgCallback(new Answer(totalReadAnswer,splitText[0],0,false));
            }
            Log.d(TAG,"---updateAnswer ***********************************************************************************************\n");
        }else {
            // 结束
            if(callback!=null) {
                Log.d("--------------------","totalReadAnswer:"+totalReadAnswer);
                // If nothing was reported yet, the whole text plus "。" is sent, or a fixed
                // no-result message when the text is empty.
                if(totalReadAnswer.equals("")) {
                    Log.d("------------------","会掉最后一句:"+text);
                    if(text.equals("")){
                        callback.msgCallback(new Answer(text+"没有结果。", text+"没有结果。", 0, false));
                        callback.msgCallback(new Answer("","",0,true));
                    }else {
                        callback.msgCallback(new Answer(text + "。", text + "。", 0, false));
                        callback.msgCallback(new Answer("","",0,true));
                    }
                }else {
                    // Otherwise the full text plus "。" is sent, with only the part not yet
                    // reported as its section.
                    callback.msgCallback(new Answer(text+"。", text.replace(totalReadAnswer,""), 0, false));
                    Log.d("-------------","走到这里了完蛋");
                    callback.msgCallback(new Answer("","",0,true));

                }

            }
            // Ends the exchange: isOpen is cleared, the callback is dropped and the socket is
            // cancelled.
            close();
        }
    }

    public void sendHashMsg3() { //send_hash
        Log.d(TAG,"发送消息：sendHashMsg3");
        JSONObject jsonObject = new JSONObject();
        try {
            // This prompt reply sends fn_index 10 with only the session hash.
            jsonObject.put("fn_index", 10);
            jsonObject.put("session_hash", session_hash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webSocket.send(jsonObject.toString());
    }

    public void sendDataMsg3() { //send_data
        Log.d(TAG,"发送消息：sendDataMsg3");
        // Cleared so the new stream is reported from its start.
        totalReadAnswer="";
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(null);
            jsonArray.put(model);
            jsonArray.put(0.2);
            jsonArray.put(0.7);
            jsonArray.put(512);
            jsonObject.put("data", jsonArray);
            jsonObject.put("fn_index", 10);
            jsonObject.put("event_data", null);
            jsonObject.put("session_hash", session_hash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webSocket.send(jsonObject.toString());
    }
    /**
     * Counts the delimiter-split pieces of text that equal s1 exactly; for example, "ok.ok.yes"
     * with "ok" gives 2.
     */
    public int countOccurrences(String text,String s1 ) {
        int count = 0;
        String splitText[]=text.split("[，。！？；：、.,:?!]");
        for(int i=0;i<splitText.length;i++){
            if(splitText[i].equals(s1)){
                count++;
            }
        }
        return count;
    }


}
