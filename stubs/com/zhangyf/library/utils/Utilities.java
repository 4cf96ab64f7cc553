/*
 * Small replacement written for this project: the original com.zhangyf.library
 * is not served by any package registry.
 */
package com.zhangyf.library.utils;

public class Utilities {

    private Utilities() {
    }

    public static long secondsToMillis(long seconds) {
        return seconds * 1000L;
    }
}
