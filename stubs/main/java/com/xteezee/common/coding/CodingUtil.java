/*
 * Stand-in for the coding library's hex helper: bytes as a hex string, two digits a byte.
 */
package com.xteezee.common.coding;

public class CodingUtil {

    public static String byte2hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
