package com.lanretix.dezilla.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 ハッシュ. Lines are stored and compared by this hash (SelectedLineHash, LastUserInfo), so the
 * form must not change: 32 lower-case hex digits of the UTF-8 bytes.
 */
public abstract class MD5 {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }

    public static String getHash(String text) {
        return hash(text);
    }
}
