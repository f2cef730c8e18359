/*
 * Masks text for password fields: getTransformation wraps the source in a sequence that keeps its
 * length but reads back '*' at every index, so the shown text never reveals a character.
 */
package com.obreto.read.readbook.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import java.util.Arrays;

/**
 * Password display that shows every character as '*'.
 */
public class WordReplacement extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new PasswordCharSequence(source);
    }

    private static class PasswordCharSequence implements CharSequence {
        private final CharSequence mSource;

        PasswordCharSequence(CharSequence source) {
            mSource = source;
        }

        @Override
        public char charAt(int index) {
            // The index is ignored and the source is never read here; only length() consults the
            // source, and it does so on each call.
            return '*';
        }

        @Override
        public int length() {
            return mSource.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // The source is sliced, not the mask, so the slice's length stays tied to the source:
            // subSequence(1, 4) of "secret" gives three stars.
            return new PasswordCharSequence(mSource.subSequence(start, end));
        }

        @Override
        public String toString() {
            char[] chars = new char[length()];
            Arrays.fill(chars, '*');
            return new String(chars);
        }
    }
}
