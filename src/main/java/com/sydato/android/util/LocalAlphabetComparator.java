/*
 * Orders strings so that characters in the locale's alphabet, as given by LocaleUtil, sort before
 * all others, comparing the lowercased strings one character at a time.
 */
package com.sydato.android.util;

import android.content.Context;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.UnicodeSet;

import java.util.Comparator;

public class LocalAlphabetComparator implements Comparator<String> {

    Context mContext;
    UnicodeSet mLocalAlphabet;
    Collator mLocalCollator;

    public LocalAlphabetComparator(Context context) {
        mContext = context;
        mLocalAlphabet = LocaleUtil.getLocalAlphabet(mContext);
        mLocalCollator = LocaleUtil.getLocalCollator(mContext);
    }


    /**
     * String version: compare the lowercased strings character by character
     */
    @Override
    public int compare(String lhs, String rhs) {
        String leftName = lhs.toLowerCase();
        String rightName = rhs.toLowerCase();

        int lastResult = 0;
        int loopLength = Math.min(leftName.length(), rightName.length());

        for (int i = 0; i < loopLength; i++) {
            lastResult = this.compare(leftName.charAt(i), rightName.charAt(i));
            if (lastResult != 0) {
                break;
            }
        }
        // Equal common prefixes fall back to length, so "ab" sorts before "abc".
        if (lastResult == 0) {
            // Check the size of the strings. Essential for transitives.
            if (leftName.length() > rightName.length())
                lastResult = 1;
            else if (leftName.length() < rightName.length())
                lastResult = -1;
        }
        return lastResult;
    }

    /**
     * Character version: Check if local alphabet first (or punctuation)
     */
    private int compare(Character c1, Character c2) {
        // Two alphabet characters use the locale collator on each character alone, so rules
        // spanning several characters never apply. Two non-alphabet characters use plain char
        // order, and a mixed pair puts the alphabet character first. For instance, if the alphabet
        // holds 'a' but not '1', "1x" sorts after "ax".
        if (mLocalAlphabet.contains(c1) && mLocalAlphabet.contains(c2)) {
            return mLocalCollator.compare(c1.toString(), c2.toString());
        } else if (!mLocalAlphabet.contains(c1) && !mLocalAlphabet.contains(c2)) {
            return c1.compareTo(c2);
        } else {
            if (!mLocalAlphabet.contains(c1))
                return 1; //c2 goes before c1
            else
                return -1; //c1 goes before c2
        }
    }

}
