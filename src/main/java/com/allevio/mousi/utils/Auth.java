/*
 * Lazily creates one shared holder of the three speech service credentials, read from string
 * resources once. The first getInstance call needs a real Context; after that the argument is not
 * used.
 */
package com.allevio.mousi.utils;

import android.content.Context;

import com.allevio.mousi.R;

/**
 * 语音服务的鉴权信息，取自应用资源 res/values/auth.xml
 */
public class Auth {
    private static Auth instance;
    private final String appId;
    private final String appKey;
    private final String secretKey;

    private Auth(Context context) {
        appId = context.getString(R.string.speech_app_id);
        appKey = context.getString(R.string.speech_app_key);
        secretKey = context.getString(R.string.speech_secret_key);
    }

    public static synchronized Auth getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the static instance holds no activity.
            instance = new Auth(context.getApplicationContext());
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
