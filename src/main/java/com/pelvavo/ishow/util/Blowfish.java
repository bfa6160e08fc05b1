/*
 * Encrypts and decrypts strings with Blowfish in ECB mode with PKCS5 padding, using a key built
 * from the bytes of the KEY constant. Encryption returns uppercase hex through byte2hex.
 * Decryption parses hex through hexString2Bytes and uniteBytes, runs the cipher and builds a
 * String from the plain bytes. String and key bytes use the platform default charset, so both ends
 * must agree on it. main runs one encryption and one decryption and prints the results.
 */
package com.pelvavo.ishow.util;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Blowfish {
    private static final String KEY = "BLOWFISH_KEY_PLACEHOLDER";
    private static final String ALGORITM = "Blowfish";
    private static final String transformation = "Blowfish/ECB/PKCS5Padding";
    public static void main(String[] args) throws GeneralSecurityException {
        SecretKeySpec secretKey = new SecretKeySpec(KEY.getBytes(), ALGORITM);
        String s = encryptToDES(secretKey , "ISHOW_KEY_PLACEHOLDER");
        System.out.println("ios hex ==> " + s );
        System.out.println(decrypt("6D40ACC4A3BF065ED3D611DB767026236FE521F8378520A5B244B62626FCCEEE"));
    }
    /**
     * The hex must have an even length; a trailing odd character is dropped because the byte array
     * is half the string's length.
     */
    public static String decrypt(String src) throws GeneralSecurityException {
        return decrypt(KEY, hexString2Bytes(src));
    }
    private static String decrypt(String key, byte[] b) throws GeneralSecurityException {
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), ALGORITM);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] xx = cipher.doFinal(b);
        return new String(xx);
    }
    /**
     * Returns null, after printing the stack trace, when the algorithm is not available.
     */
    public static SecretKey createSecretKey(String algorithm) {
        SecretKey secretKey = null;
        // get key generator
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(algorithm);
            // generate key
            secretKey = keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return secretKey;
    }
    public static String byteArrayToStr(byte[] data) {
        if (data == null) return null;
        return new String(data);
    }

    /**
     * encryption
     */
    public static String encrypt(String content) {
        SecretKey key = new SecretKeySpec(KEY.getBytes(), ALGORITM);
        return encryptToDES(key, content);
    }
    /**
     * encryption
     */
    public static String encryptToDES(SecretKey secretKey, String content) {
        byte[] contentBytes = null;
        SecureRandom random = new SecureRandom();
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, random);
            contentBytes = cipher.doFinal(content.getBytes());
        } catch (Exception e1) {// catch exception
            e1.printStackTrace();
        }
        return byte2hex(contentBytes);
    }
    /**
     * bytes covert hex
     */
    public static String byte2hex(byte[] b) {
        String tmp = "";
        String h = "";
        for (int n = 0; n < b.length; n++) {
            tmp = (Integer.toHexString(b[n] & 0XFF));
            if (tmp.length() == 1) {
                h += "0" + tmp;
            } else {
                h += tmp;
            }
        }
        return h.toUpperCase();
    }
    /**
     * char covert hex
     */
    public static String char2hex(char[] data) {
        String tmp = "";
        String h = "";
        for (int n = 0; n < data.length; n++) {
            tmp = (Integer.toHexString(data[n]));
            if (tmp.length() == 1) {
                h += "0" + tmp;
            } else {
                h += tmp;
            }
        }
        return h.toUpperCase();
    }
    // string covert bytes
    private static byte uniteBytes(byte src0, byte src1) {
        byte b0 = Byte.decode("0x" + new String(new byte[]{src0}));
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + new String(new byte[]{src1}));
        byte ret = (byte) (b0 ^ b1);
        return ret;
    }
    private static byte[] hexString2Bytes(String src) {
        byte[] hexBytes = src.getBytes();
        byte[] dest;
        dest = new byte[hexBytes.length / 2];
        for (int i = 0; i < dest.length; i++) {
            dest[i] = uniteBytes(hexBytes[i * 2], hexBytes[i * 2 + 1]);
        }
        return dest;
    }
    public static final String ISHOW_KEY = "ISHOW_KEY_PLACEHOLDER";
}
