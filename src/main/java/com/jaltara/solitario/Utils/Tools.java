package com.jaltara.solitario.Utils;

import android.content.Context;
import android.text.Html;

public class Tools {

    public static String currentTitle;
    public static String currentURL;

    // Each setting is kept as a string in the preferences file named after it, under that same key
    public static String read(Context context, String pref) {
        return context.getSharedPreferences(pref, 0).getString(pref, "");
    }

    public static void write(Context context, String pref, String value) {
        context.getSharedPreferences(pref, 0).edit().putString(pref, value).commit();
    }

    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString().trim();
    }
}
