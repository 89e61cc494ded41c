/*
 * Reads a whole file into memory and returns it as one Base64 string; NO_WRAP keeps the result
 * free of line breaks.
 */
package com.allevio.mousi.utils;

import android.util.Base64;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BitmapUtil {
    /**
     * 图片文件转 Base64，读取失败时返回 null
     */
    public static String imageToBase64(String path) {
        try {
            return Base64.encodeToString(Files.readAllBytes(Paths.get(path)), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
