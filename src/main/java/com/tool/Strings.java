/*
 * Reports whether a value is null or its toString text is empty.
 */
package com.tool;

public class Strings {

    public static boolean isNullOrEmpty(Object str) {
        // Whitespace-only text counts as non-empty.
        if (str == null || str.toString().equals("")) {
            return true;
        }
        return false;
    }
}
