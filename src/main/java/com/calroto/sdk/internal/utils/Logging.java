/*
 * Every entry point funnels into Log.println, Log.w or Log.e; the level filter applies only to the
 * log(int, String) path.
 */
package com.calroto.sdk.internal.utils;

import android.util.Log;

/**
 * The SDK's log: messages go to logcat under one tag, with the calling class and method.
 * Levels are android.util.Log's; plain log(String) is INFO.
 */
public final class Logging {
    private static final String TAG = "MessagingSDK";
    /**
     * Anything below DEBUG is dropped, which includes the VERBOSE lines of enter and exit.
     */
    private static final int MIN_LEVEL = Log.DEBUG;

    private Logging() {
    }

    public static void log(String message) {
        log(Log.INFO, message);
    }

    public static void log(int level, String message) {
        if (level < MIN_LEVEL) return;
        Log.println(level, TAG, caller() + ": " + message);
    }

    public static void log(Throwable t) {
        log(t.toString(), t);
    }

    /**
     * Always logged at WARN with the stack trace, and not subject to MIN_LEVEL.
     */
    public static void log(String message, Throwable t) {
        Log.w(TAG, caller() + ": " + message, t);
    }

    public static void logMessage(String message) {
        log(Log.DEBUG, message);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, caller() + ": " + t, t);
    }

    public static void enter() {
        log(Log.VERBOSE, "enter");
    }

    public static void exit() {
        log(Log.VERBOSE, "exit");
    }

    private static String caller() {
        // Walks a fresh stack trace to the first frame outside Logging, so nested calls such as
        // log(String) into log(int, String) still name the real caller; a class com.x.Foo$Bar with
        // method run becomes Foo$Bar.run.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        for (StackTraceElement e : trace) {
            if (!e.getClassName().equals(Logging.class.getName())) {
                String cls = e.getClassName();
                return cls.substring(cls.lastIndexOf('.') + 1) + "." + e.getMethodName();
            }
        }
        return "?";
    }
}
