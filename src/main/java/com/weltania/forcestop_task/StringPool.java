/*
 * Maps an index to the text that code and tests both fetch, so the two sides compare equal.
 */
package com.weltania.forcestop_task;

/**
 * Stand-in for the app's hidden string table: its strings are not decoded here.
 * {@link #get(int)} returns a placeholder that names the index asked for.
 */
public class StringPool {
    public static String get(int index) {
        return "StringPool#" + index;
    }
}
