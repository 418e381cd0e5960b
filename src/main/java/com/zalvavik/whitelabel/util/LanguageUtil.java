/*
 * Maps a language display name to its locale code by position in two parallel arrays, then applies
 * that code through App.setLocale.
 */
package com.zalvavik.whitelabel.util;

import android.content.Context;

import com.zalvavik.whitelabel.component.App;

public class LanguageUtil {
    public static String[] languages = { "Default", "English", "中文(简体)", "中文(繁體)", "Bahasa Melayu", "Svenska"};
    /**
     * Index-aligned with languages; the null at index 0 pairs with "Default".
     */
    public static String[] languageCode = {null, "en", "zh","zh-rTW", "ms", "sv"};

    public static void updateLocale(Context context, String selectedLanguage){
        int position = -1;
        for (int i = 0; i < languages.length;i++){
            // Matching is exact and case-sensitive, and the first match wins.
            if (languages[i].equals(selectedLanguage)){
                position = i;
                break;
            }
        }

        App.setLocale(context, languageCode[position]);
    }
}
