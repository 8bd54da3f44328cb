/*
 * The last time and the last random digits are static state shared by all callers, read and
 * changed under the class lock; the lock keeps the same-millisecond increments in call order.
 */
package com.sydato.mobileclient;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Builds 20-character names that sort by creation time: 8 characters of the millisecond time,
 * then 12 random characters. Two names made in the same millisecond still sort in call order,
 * because the random part is then the previous one plus one.
 */
public class PushIdGenerator {
    /**
     * The 64 symbols are in ascending ASCII order, so comparing names as strings matches comparing
     * their base-64 digits.
     */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new SecureRandom();

    private static long lastPushTime = 0L;
    private static final int[] lastRandChars = new int[12];

    public static synchronized String generatePushChildName(long now) {
        // Compared before lastPushTime is updated, so the check sees the previous call's time.
        boolean duplicateTime = now == lastPushTime;
        lastPushTime = now;

        char[] timeStampChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            // Writes big-endian base 64 from the last character back: now = 65 = 1*64 + 1 gives
            // "------00".
            timeStampChars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }

        StringBuilder result = new StringBuilder(20);
        result.append(timeStampChars);

        if (!duplicateTime) {
            for (int i = 0; i < 12; i++) {
                lastRandChars[i] = RANDOM.nextInt(64);
            }
        } else {
            int i;
            // Adds one to the 12-digit base-64 number: trailing 63s roll over to 0 and carry one
            // to the left, so a tail "9z" (digits 10, 63) becomes "A-" (digits 11, 0).
            for (i = 11; i >= 0 && lastRandChars[i] == 63; i--) {
                lastRandChars[i] = 0;
            }
            if (i >= 0) {
                lastRandChars[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            result.append(PUSH_CHARS.charAt(lastRandChars[i]));
        }
        return result.toString();
    }
}
