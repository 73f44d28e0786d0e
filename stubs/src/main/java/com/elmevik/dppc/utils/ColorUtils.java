// Stand-in for the maker's core library (a small working replacement): & colour codes to § codes.
package com.elmevik.dppc.utils;

public final class ColorUtils {
    private ColorUtils() {
    }

    public static String applyColor(String text) {
        return text == null ? null : text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }
}
