/*
 * Triple-DES (DESede, ECB, PKCS5 padding) encryption and decryption keyed by a 24-byte key made
 * from the MD5 digest of a key string. String variants encode text as UTF-8 and carry the
 * ciphertext as unwrapped Base64 through B64, while byte variants work on raw bytes. Calls without
 * a key argument use the static key, which SetKey replaces for every later call in the process.
 */
package evvadex.libcrypt;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class Crypt {

    private static String code = "UTF-8";

    private static String key = "CRYPT_KEY_PLACEHOLDER";
    private static String keyFac = "desede";
    private static String cipherInc = "DESede/ECB/PKCS5Padding";

    public static void SetKey(String newkey) {
        key = newkey;
    }

    public static byte[] MakeMD5(byte[] input) throws Exception {
        // MD5 yields 16 bytes but DESedeKeySpec needs 24, so digest bytes 0 to 7 are repeated at
        // positions 16 to 23.
        byte[] ret = new byte[24];

        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] temp = md.digest(input);

        for (int i = 0; i < ret.length; i++) {
            if (i < 16)
                ret[i] = temp[i];
            else
                ret[i] = temp[i - 16];
        }

        return ret;
    }

    // 对入力字串进行加密
    public static String Encrypt(String input) throws Exception {
        return Encrypt(input, key);
    }

    public static byte[] Encrypt(byte[] input) throws Exception {
        byte[] realKey = MakeMD5(key.getBytes(code));
        return Encrypt(input, realKey);
    }

    public static String Encrypt(String input, String newkey) throws Exception {
        byte[] inputByte = input.getBytes(code);
        byte[] realKey = MakeMD5(newkey.getBytes(code));

        byte[] encryByte = Encrypt(inputByte, realKey);

        // NO_WRAP Base64 matches the NO_WRAP decode used by Decrypt(String, String).
        return B64.encodeToString(encryByte);
    }

    public static byte[] Encrypt(byte[] input, byte[] newkey) throws Exception {
        // A fresh key factory and cipher are built on every call, so no cipher state is shared
        // between calls.
        DESedeKeySpec dks = new DESedeKeySpec(newkey);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(keyFac);
        SecretKey key = keyFactory.generateSecret(dks);

        Cipher cipher = Cipher.getInstance(cipherInc);
        cipher.init(Cipher.ENCRYPT_MODE, key);

        return cipher.doFinal(input);
    }

    // 对入力字串进行解密
    public static String Decrypt(String input) throws Exception {
        return Decrypt(input, key);
    }

    public static byte[] Decrypt(byte[] input) throws Exception {
        byte[] realKey = MakeMD5(key.getBytes(code));
        return Decrypt(input, realKey);
    }

    public static String Decrypt(String input, String newkey) throws Exception {
        byte[] inputByte = B64.decode(input);
        byte[] realKey = MakeMD5(newkey.getBytes(code));

        byte[] decryByte = Decrypt(inputByte, realKey);

        return new String(decryByte);
    }

    public static byte[] Decrypt(byte[] input, byte[] newkey) throws Exception {
        DESedeKeySpec dks = new DESedeKeySpec(newkey);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(keyFac);
        SecretKey key = keyFactory.generateSecret(dks);

        Cipher cipher = Cipher.getInstance(cipherInc);
        cipher.init(Cipher.DECRYPT_MODE, key);

        // doFinal throws when the input length or padding is invalid, which a wrong key usually
        // causes; the exception passes to the caller.
        return cipher.doFinal(input);
    }
}
