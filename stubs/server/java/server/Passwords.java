// Stand-in for the company's server (local runs and tests only): the password check.
// The app sends the password as utils.Encrypter.encrypt(password, "ENCRYPTION_KEY_PLACEHOLDER")
// writes it: Base64 of a 16-byte IV followed by AES-256/CBC/PKCS5 cipher text, the key being the
// SHA-256 of the key text. The server decrypts it and compares it with the account's password.
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Passwords {

    static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    private Passwords() {
    }

    /** The plain password, or null when the text is not one the app's Encrypter wrote. */
    static String decrypt(String sent) {
        try {
            byte[] all = Base64.getDecoder().decode(sent.trim());
            if (all.length < 32) return null;
            byte[] key = MessageDigest.getInstance("SHA-256").digest(KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(all, 16)));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static boolean matches(String sent, String password) {
        String plain = decrypt(sent);
        return plain != null && password != null && MessageDigest.isEqual(
                plain.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8));
    }
}
