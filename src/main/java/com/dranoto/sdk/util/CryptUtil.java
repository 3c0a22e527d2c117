/*
 * Encrypts a string for the server in two layers. A random AES key and IV encrypt the text with
 * AES/CBC/PKCS5Padding. The key and IV, packed as JSON, are then encrypted with the caller's RSA
 * public key using OAEP. Both results are Base64 without line breaks and are returned together in
 * a CryptObject: data holds the text and keys holds the wrapped key material.
 */
package com.dranoto.sdk.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class CryptUtil {

    private static final String TAG = "CryptUtil";
    private static final String STRING_FORMAT = "utf-8";
    private static final int KEY_LENGTH = 32;
    private static final int IV_LENGTH = 16;
    private static final String BEGIN_PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----";
    private static final String END_PUBLIC_KEY = "-----END PUBLIC KEY-----";
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();


    /**
     * Converts the key and IV text to UTF-8 bytes, and returns null if that encoding is
     * unavailable.
     */
    private static byte[] encrypt(String key, String initVector, byte[] value) {
        try {
            return encrypt(key.getBytes(STRING_FORMAT), initVector.getBytes(STRING_FORMAT), value);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any failure, such as a wrong key or IV length or a missing cipher, is printed and turned
     * into a null result instead of being thrown.
     */
    private static byte[] encrypt(byte[] key, byte[] initVector, byte[] value) {
        try {
            IvParameterSpec iv = new IvParameterSpec(initVector);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            return cipher.doFinal(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    static CryptObject encryptAesWithRsa(String plain, String publicKey) throws Exception {

        // A random UUID's text form has 36 characters; its first 16, hyphens included, give the
        // 16-byte IV.
        String rawIv = makeRawIv();
        // The 32-character hex digest is used as key text, which gives a 32-byte key and so
        // AES-256.
        String md5 = makeMD5();

        byte[] bytes = encrypt(md5, rawIv, plain.getBytes(STRING_FORMAT));

        JSONObject keys = new JSONObject();
        // The IV goes out as 32 uppercase hex digits of its bytes, while the key is already
        // lowercase hex text and is sent as it is.
        keys.put("iv", bytesToHex(rawIv.getBytes()))
            .put("key", md5);

        CryptObject result = new CryptObject();
        result.data = Base64.encodeToString(bytes, Base64.NO_WRAP);
        result.keys = Base64.encodeToString(encryptRSA(keys.toString().getBytes(), publicKey), Base64.NO_WRAP);

        return result;
    }


    private static String makeRawIv() {
        return UUID.randomUUID().toString().substring(0, IV_LENGTH);
    }



    private static String makeMD5() throws NoSuchAlgorithmException {

        MessageDigest md = MessageDigest.getInstance("MD5");
        // Hashes the first 32 characters of a fresh random UUID, so every call yields a new
        // 16-byte digest.
        md.update(UUID.randomUUID().toString().substring(0, KEY_LENGTH).getBytes());

        byte[] byteData = md.digest();
        StringBuilder sb = new StringBuilder();

        for (byte aByteData : byteData) {
            // Masking with 0xff stops negative bytes from sign-extending, and the loop pads single
            // digits. Byte 0x0a becomes "0a", so each byte always adds two characters.
            String hex = Integer.toHexString(0xff & aByteData);

            while (hex.length() < 2) {
                hex = "0" + hex;
            }

            sb.append(hex);
        }

        return sb.toString();
    }


    private static String bytesToHex(byte[] bytes) {

        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;

            // Writes the high nibble, then the low nibble: byte 0x3F becomes '3' then 'F'.
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * 공개키 이용하여 RSA 암호화
     */
    private static byte[] encryptRSA(byte[] plain,
                                             String publicKeyString) throws NoSuchAlgorithmException,
            InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException,
            InvalidKeySpecException {

        // Removes the PEM header and footer so that only the Base64 body is decoded into the X.509
        // key.
        if (publicKeyString.startsWith(BEGIN_PUBLIC_KEY)) {
            publicKeyString = publicKeyString.replace(BEGIN_PUBLIC_KEY, "");
        }

        if (publicKeyString.endsWith(END_PUBLIC_KEY)) {
            publicKeyString = publicKeyString.replace(END_PUBLIC_KEY, "");
        }

        PangLog.dd(TAG, "encryptRSA: " + publicKeyString);

        byte[] publicKeyBytes = Base64.decode(publicKeyString, Base64.NO_WRAP);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(keySpec);

        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);

        return cipher.doFinal(plain);
    }

    /**
     * Only CryptUtil can create one, since the constructor is private.
     */
    public static final class CryptObject {
        public String data;
        public String keys;

        private CryptObject() {}
    }
}
