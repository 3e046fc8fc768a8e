package com.telvelia.agent.net;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The internal-test server's message encoding. Each message gets a fresh AES key; the body is encrypted with it
 * (value), the key travels wrapped with the shared app secret (key), and an HMAC-SHA256 over key and value under
 * the same secret (sign) lets the receiver check both before it decrypts.
 */
public class JavApi {
    private static final byte[] APP_SECRET = "telvelia-agent-internal-test-v1".getBytes(StandardCharsets.UTF_8);
    private final SecureRandom random = new SecureRandom();

    /** Encrypts a body: "value" (the new body), "key" and "sign" (the headers); null when it cannot. */
    public Map<String, String> encodeA(String plain) {
        try {
            byte[] messageKey = new byte[16];
            random.nextBytes(messageKey);
            String value = encrypt(messageKey, plain.getBytes(StandardCharsets.UTF_8));
            String key = encrypt(secretKey(), messageKey);
            Map<String, String> result = new HashMap<>();
            result.put("value", value);
            result.put("key", key);
            result.put("sign", sign(key, value));
            return result;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** Decrypts a body after checking its signature; blank when the signature does not hold. */
    public String decodeA(String key, String sign, String body) {
        try {
            byte[] expected = Base64.decode(sign(key, body), Base64.NO_WRAP);
            if (!MessageDigest.isEqual(expected, Base64.decode(sign, Base64.NO_WRAP))) return "";
            byte[] messageKey = decrypt(secretKey(), key);
            return new String(decrypt(messageKey, body), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static byte[] secretKey() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(APP_SECRET);
        byte[] key = new byte[16];
        System.arraycopy(digest, 0, key, 0, key.length);
        return key;
    }

    private static String sign(String key, String value) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(APP_SECRET, "HmacSHA256"));
        byte[] signature = mac.doFinal((key + "." + value).getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature, Base64.NO_WRAP);
    }

    /** Base64 of IV followed by AES/CBC ciphertext. */
    private String encrypt(byte[] key, byte[] plain) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain);
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static byte[] decrypt(byte[] key, String text) throws GeneralSecurityException {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
        return cipher.doFinal(in, 16, in.length - 16);
    }
}
