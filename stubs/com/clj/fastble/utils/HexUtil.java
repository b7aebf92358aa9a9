// Stand-in for FastBle's hex helper (com.clj.fastble.utils.HexUtil; the library is not served on Maven Central),
// only the member the app calls: each byte as two lowercase hex digits, a space after each when addSpace.
package com.clj.fastble.utils;

public class HexUtil {
    public static String formatHexString(byte[] data, boolean addSpace) {
        if (data == null || data.length < 1) return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xFF));
            if (addSpace) sb.append(' ');
        }
        return sb.toString().trim();
    }
}
