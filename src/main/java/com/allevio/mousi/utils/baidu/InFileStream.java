/*
 * Stores a Context in a static field for later static use.
 */
package com.allevio.mousi.utils.baidu;

import android.content.Context;

public class InFileStream {
    private static Context context;

    public static void setContext(Context context) {
        InFileStream.context = context;
    }
}
