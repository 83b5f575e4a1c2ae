/*
 * Reads and writes string values in the single private preferences file that the SDK classes
 * share.
 */
package cn.valrerex.sdk.common.util;

import android.content.Context;

/**
 * SDK's own preferences: read gives the stored string or "" (never null).
 */
public class SharedPreferUtil {
    private static final String NAME = "valrerex_sdk";

    public static String read(Context context, String key) {
        // A missing key reads as "", never null.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void write(Context context, String key, String value) {
        // commit writes synchronously, so a read right after it sees the value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
