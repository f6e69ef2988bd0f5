/*
 * Reads and writes string settings in one private SharedPreferences file named "SOUSVIDE". Both
 * save methods write the same way, and the two read methods differ only in their default.
 */
package com.velnetro.sousvide.Tools;

import android.content.Context;
import android.content.SharedPreferences;

public class Shared {

    private static String shared = "SOUSVIDE";

    public static String getSharedKey(Context context, String field){
        SharedPreferences settings = context.getSharedPreferences(shared, Context.MODE_PRIVATE);
        // A missing key returns "none", which callers compare against.
        return settings.getString(field, "none");
    }

    public static boolean saveSharedKey(Context context, String field, String content){
        SharedPreferences settings = context.getSharedPreferences(shared, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(field, content);
        // commit writes synchronously; its result is not checked, and true is returned either way.
        editor.commit();
        return true;
    }

    public static String getStatus(Context context, String field){
        SharedPreferences settings = context.getSharedPreferences(shared, Context.MODE_PRIVATE);
        // A missing status reads as "YES".
        return settings.getString(field, "YES");
    }

    public static boolean saveStatus(Context context, String field, String content){
        SharedPreferences settings = context.getSharedPreferences(shared, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(field, content);
        editor.commit();
        return true;
    }

}
