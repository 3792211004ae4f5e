// Stand-in for cn.des.util.AESCBCUtils (a private jar, not served): only the members this app calls.
package cn.des.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with Base64 text. The key and IV come from the Java system properties
 * {@code aescbc.key} and {@code aescbc.iv} (UTF-8 text of 16, 24 or 32 bytes for the key and 16
 * bytes for the IV). Their defaults below are made-up development values, not the product's: set
 * the properties to talk to a server that uses other ones.
 */
public final class AESCBCUtils {
    private static final String KEY_PROPERTY = "aescbc.key";
    private static final String IV_PROPERTY = "aescbc.iv";
    private static final String DEFAULT_DEV_KEY = "dev-only-key-000";
    private static final String DEFAULT_DEV_IV = "dev-only-iv-0000";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private AESCBCUtils() {
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = System.getProperty(KEY_PROPERTY, DEFAULT_DEV_KEY).getBytes(StandardCharsets.UTF_8);
        byte[] iv = System.getProperty(IV_PROPERTY, DEFAULT_DEV_IV).getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /** Encrypts the UTF-8 bytes of text and returns them as Base64. */
    public static String encrypt_AES(String text) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encrypted);
    }

    /** Decrypts Base64 text made by encrypt_AES (surrounding whitespace and line breaks are ignored). */
    public static String decrypt(String base64) throws Exception {
        byte[] encrypted = Base64.getMimeDecoder().decode(base64.trim());
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted), StandardCharsets.UTF_8);
    }
}
