/*
 * Treats null, empty and whitespace-only strings as empty.
 */
package com.pelvafen.parking.util;

public class StringUtils {
    public static boolean isEmpty(String content) {
        return content == null || "".equals(content) || content.trim().length() == 0;
    }
}
