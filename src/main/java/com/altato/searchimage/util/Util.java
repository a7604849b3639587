/*
 * Holds one static helper, through which the tests and the example open the "pref" file that keeps
 * the half-day ad record.
 */
package com.altato.searchimage.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {
    /**
     * Opens the named preferences file so that every process of the app sees the same values.
     */
    public static SharedPreferences getMultiProcessSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }
}
