/*
 * An InputFilter that removes emoji-range characters from each edit. It builds a copy only when
 * the first such character appears, and otherwise returns null so the framework keeps the input as
 * typed.
 */
package com.elbezo.shareparking.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji from typed or pasted text: characters outside the basic plane (surrogate pairs),
 * the symbol blocks and variation selectors / zero-width joiners.
 */
public class EmojiFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isEmoji(c)) {
                if (sb == null) {
                    // On the first dropped character, the copy is seeded with everything before it
                    // in the range, and later kept characters are appended after it: "ab☺c" seeds
                    // "ab" and then appends "c".
                    sb = new StringBuilder(source.subSequence(start, i));
                }
            } else if (sb != null) {
                sb.append(c);
            }
        }
        // null keeps the source unchanged
        return sb;
    }

    private static boolean isEmoji(char c) {
        // Works one UTF-16 char at a time. Both halves of a surrogate pair pass isSurrogate, so a
        // whole supplementary character is dropped, along with the two single code points listed
        // last.
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || (c >= 0xFE00 && c <= 0xFE0F)
                || c == 0x200D || c == 0x20E3;
    }
}
