package quareTor.login.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) encryption of texts, Base64 encoded, with a key and an IV derived by
 * SHA-256 from a secret string. The same text gives the same result, as Login relies on when it
 * looks a code up by its encrypted form. Both methods return null on failure.
 */
public class UtilsDb {

    public String encrypt(String text, String secret) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, secret)
                    .doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public String decrypt(String text, String secret) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, secret)
                    .doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private Cipher cipher(int mode, String secret) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] key = sha.digest(secret.getBytes(StandardCharsets.UTF_8));
        byte[] iv = Arrays.copyOf(sha.digest(key), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
