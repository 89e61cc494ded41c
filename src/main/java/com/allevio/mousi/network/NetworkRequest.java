/*
 * Sends text to the chat server's check_text endpoint and reports the verdict through the
 * INetworkCallback given at construction. The server address is read from the chat.server system
 * property each time checkText builds a request, so tests can redirect it before calling. Requests
 * run asynchronously on the OkHttp client, and results arrive on an OkHttp worker thread rather
 * than the main thread.
 */
package com.allevio.mousi.network;

import android.util.Log;

import com.allevio.mousi.network.model.ServerResponse;
import com.allevio.mousi.ui.listener.INetworkCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkRequest {
    private String TAG = "----------NetworkRequest";
    private Gson gson = new Gson();
    private OkHttpClient client = new OkHttpClient();
    private INetworkCallback callback;

    public NetworkRequest(INetworkCallback callback) {
        this.callback = callback;
    }

    /** 聊天服务器地址 host:port：取系统属性 chat.server，未设置时为默认地址 */
    static String server() {
        return System.getProperty("chat.server", "chat-server.example:8080");
    }

    /**
     * 文本审核：ret 为 0 时通过，否则文本违规
     */
    public void checkText(String text) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("text", text);
        // The body is the JSON object with a single text property, e.g. {"text":"你好"}.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request request = new Request.Builder()
                .url("http://" + server() + "/check_text")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "checkText 失败:" + e);
                callback.fail(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so that a non-2xx reply passes the
                // server's own error text to fail.
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    callback.fail(body);
                    return;
                }
                ServerResponse serverResponse = gson.fromJson(body, ServerResponse.class);
                // Any ret other than 0, e.g. 1, goes to textIllegal and the message is not passed
                // on.
                if (serverResponse.ret == 0) {
                    callback.success(serverResponse.message);
                } else {
                    callback.textIllegal();
                }
            }
        });
    }
}
