package com.welvitix.slickwatchface.core;

/**
 * Storage format of theme files: each byte is XORed with a mask made from the key and the byte's
 * position, mask(i) = key ^ (byte) (i * 31 + 7). Applying the same transform again gives the
 * original bytes back, so decode is the exact inverse of encode. Null stays null.
 */
public class DataEncoder {

    public static byte[] encode(byte[] data, byte key) {
        return transform(data, key);
    }

    public static byte[] decode(byte[] data, byte key) {
        return transform(data, key);
    }

    private static byte[] transform(byte[] data, byte key) {
        if (data == null) {
            return null;
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key ^ (i * 31 + 7));
        }
        return result;
    }
}
