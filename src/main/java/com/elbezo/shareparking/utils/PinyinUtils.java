/*
 * Turns text into a letter key through one lazily created ICU Transliterator, falling back to
 * plain upper-casing before API 29.
 */
package com.elbezo.shareparking.utils;

import android.annotation.TargetApi;
import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Upper-case pinyin of Chinese text, without tones or spaces ("北京" gives "BEIJING"), for
 * sorting and indexing names by letter. Uses the platform's ICU transliterator (Android 10 and
 * later); on older systems the text is only upper-cased.
 */
public class PinyinUtils {
    /**
     * Read and written only inside the synchronized transliterate, so it is created and used under
     * the class lock.
     */
    private static Transliterator transliterator;

    private PinyinUtils() {
    }

    public static String toPinyin(String text) {
        // Null becomes an empty string, so callers can sort without null checks.
        if (text == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text.toUpperCase();
        }
        // Removes the spaces the transliteration leaves between syllables, then upper-cases in the
        // default locale.
        return transliterate(text).replaceAll("\\s+", "").toUpperCase();
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private static synchronized String transliterate(String text) {
        if (transliterator == null) {
            // Han-Latin gives Latin syllables with tone marks, and Latin-ASCII then strips the
            // marks.
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text);
    }
}
