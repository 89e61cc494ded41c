/*
 * Packs the stored speech credentials into a new map under appid, key and secret.
 */
package com.allevio.mousi.utils.baidu;

import com.allevio.mousi.utils.Auth;

import java.util.HashMap;
import java.util.Map;

public class AuthUtil {
    /**
     * 语音识别与唤醒的公共参数：鉴权信息取自 MainActivity 启动时创建的 Auth
     */
    public static Map<String, Object> getParam() {
        // Passing null works only once Auth was created with a real Context.
        Auth auth = Auth.getInstance(null);
        Map<String, Object> params = new HashMap<>();
        params.put("appid", auth.getAppId());
        params.put("key", auth.getAppKey());
        params.put("secret", auth.getSecretKey());
        return params;
    }
}
