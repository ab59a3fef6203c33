package com.arcsoft.closeli.utils;

import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * The device locale as language and country, for example "en_US"; at most 20 characters, the
     * size of the locale field in P2P messages.
     */
    public static String getLocale() {
        Locale locale = Locale.getDefault();
        String text = locale.getLanguage();
        if (!TextUtils.isEmpty(locale.getCountry())) {
            text += "_" + locale.getCountry();
        }
        return text.length() > 20 ? text.substring(0, 20) : text;
    }
}
