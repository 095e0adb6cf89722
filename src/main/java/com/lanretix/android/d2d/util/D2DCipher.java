package com.lanretix.android.d2d.util;

import com.lanretix.android.d2d.debug.DebugLog;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

//CHECKSTYLE.OFF:
//CHECKSTYLE:OFF

public abstract class D2DCipher {

    /**
     * Encrypt the data.<br>
     *
     * @param key - Base string; the key is derived from it together with the random ID, the initial vector from it alone. <br>
     * @param iv - Random ID used for the key derivation. <br>
     * @param data - Data to be encrypted. <br>
     * @return Encryption result, or null on failure.
     */
    public static byte[] encrypt(byte[] data, String key, String iv) {
        DebugLog.log("D2DCipher", "cipherEncrypt -start");

        DebugLog.log("D2DCipher", "randomId = " + iv);

        byte[] keyBytes;
        byte[] ivBytes;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            String strKey = key + "&" + iv;
            keyBytes = digest.digest(strKey.getBytes(Charset.forName("UTF-8")));
            String hexKey = "";
            for (int i = 0; i < keyBytes.length; i++) {
                hexKey += String.format("%02x", keyBytes[i]);
            }
            SecretKeySpec secretKey = new SecretKeySpec(hexKey.getBytes(Charset.forName("UTF-8")), "AES");

            ivBytes = digest.digest(key.getBytes(Charset.forName("UTF-8")));
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            return cipher.doFinal(data);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        DebugLog.log("D2DCipher", "cipherEncrypt -end");
        return null;
    }

    /**
     * Decrypt the data.<br>
     *
     * @param key - Base string; the key is derived from it together with the random ID, the initial vector from it alone. <br>
     * @param iv - Random ID used for the key derivation. <br>
     * @param data - Data to be decrypted. <br>
     * @return Decryption result, or null on failure.
     */
    public static byte[] decrypt(byte[] data, String key, String iv) {
        DebugLog.log("D2DCipher", "cipherDecrypt -start");
        DebugLog.log("D2DCipher", "randomId = " + iv);

        byte[] keyBytes;
        byte[] ivBytes;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            String strKey = key + "&" + iv;
            keyBytes = digest.digest(strKey.getBytes(Charset.forName("UTF-8")));
            String hexKey = "";
            for (int i = 0; i < keyBytes.length; i++) {
                hexKey += String.format("%02x", keyBytes[i]);
            }
            SecretKeySpec secretKey = new SecretKeySpec(hexKey.getBytes(Charset.forName("UTF-8")), "AES");

            ivBytes = digest.digest(key.getBytes(Charset.forName("UTF-8")));
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

            return cipher.doFinal(data);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        DebugLog.log("D2DCipher", "cipherDecrypt -end");
        return null;
    }

}
//CHECKSTYLE:ON
//CHECKSTYLE.ON:
