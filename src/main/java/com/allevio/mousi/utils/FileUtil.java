/*
 * File helpers: a shared instance for deleting folder contents, random UUID strings, and reading
 * or writing UTF-8 text files at the root of external storage.
 */
package com.allevio.mousi.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class FileUtil {
    private static final FileUtil instance = new FileUtil();

    public static FileUtil get() {
        return instance;
    }

    public static String generateUUId() {
        return UUID.randomUUID().toString();
    }

    /**
     * 删除文件夹中的文件（含子文件夹）
     */
    public void deleteFolder(String path) {
        File[] files = new File(path).listFiles();
        // listFiles gives null when the path is not a readable directory, so a missing folder is a
        // no-op.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Contents go first because File.delete fails on a non-empty directory; the starting
            // folder itself is kept.
            if (file.isDirectory()) {
                deleteFolder(file.getAbsolutePath());
            }
            file.delete();
        }
    }

    /**
     * 读取外部存储根目录下的文件，没有时返回 null
     */
    public static String readStringFromSdCard(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeToSdCard(String name, String text) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try {
            // Replaces an existing file's content; errors are only printed, so the caller is not
            // told.
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
