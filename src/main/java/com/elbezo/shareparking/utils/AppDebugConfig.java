/*
 * Static flags kept in memory only; both start false each time the process starts.
 */
package com.elbezo.shareparking.utils;

/**
 * Switches kept for the running process only.
 */
public class AppDebugConfig {

    public static boolean debugMode = false;

    /** Set when the user closes the month-rent tip on the home page. */
    public static boolean monthRentTipClosed = false;
}
