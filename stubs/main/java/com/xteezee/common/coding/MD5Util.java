/*
 * Stand-in for the coding library's MD5 helper: the MD5 digest of the first length bytes (java.security.MessageDigest).
 */
package com.xteezee.common.coding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private static final MD5Util INSTANCE = new MD5Util();

    public static MD5Util inst() {
        return INSTANCE;
    }

    public byte[] getMD5ofStr(byte[] data, int length) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data, 0, length);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
