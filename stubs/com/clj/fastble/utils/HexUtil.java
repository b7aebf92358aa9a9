// Stand-in for FastBle's HexUtil (com.clj.fastble.utils), not on Maven Central: bytes as hex text.
package com.clj.fastble.utils;

public final class HexUtil {
    private HexUtil() {
    }

    /** Two hex digits per byte, lower case, separated by a space when addSpace is set. */
    public static String formatHexString(byte[] data, boolean addSpace) {
        if (data == null || data.length < 1) return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (addSpace && sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
