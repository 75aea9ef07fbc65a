package de.calbezo.core.base;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helper keyed from the device's Android ID. The cipher length and the plain length are kept
 * in preferences, so each pair of length keys describes one value at a time. Encrypting another
 * value under the same keys makes the earlier result decode with the wrong lengths.
 */
public final class Encryptor {

    /**
     * Returned only when both the cipher path and its fallback fail. It is an ordinary string, so
     * callers must compare against it.
     */
    public static final String INVALID_VALUE = "INVALID";

    /**
     * Tries to decrypt a given value (takes it as plain value as a fallback)
     */
    public static String decrypt(final String value, final String plainLengthKey, final String cipherLengthKey) {

        return decryptWithPrefs(value, null, plainLengthKey, cipherLengthKey);
    }

    /**
     * Tries to encrypt a given value (Warning: in case of failure returns the plain value instead!)
     */
    public static String encrypt(final String value, final String plainLengthKey, final String cipherLengthKey) {

        return encryptWithPrefs(value, null, plainLengthKey, cipherLengthKey);
    }

    /**
     * Tries to decrypt a given value (takes it as plain value as a fallback)
     *
     * @param value            the encrypted value to decrypt
     * @param preferencesName  the name of the preferences in which lengths are stored
     * @param plainLengthKey   key of the preferences entry in which the length of the plain value is stored
     * @param cipherLengthKey  key of the preferences entry in which the length of the cipher value is stored
     */
    @SuppressWarnings("ZeroLengthArrayAllocation")
    public static String decryptWithPrefs(final String value, final String preferencesName, final String plainLengthKey, final String cipherLengthKey) {

        if (value == null) {
            return null;
        }

        try {
            final Cipher cipher = Encryptor.createCipher(Cipher.DECRYPT_MODE);
            // A missing entry gives 0. Only this many decoded bytes are fed to the cipher, not the
            // whole decoded array.
            int cipherLength = Preferences.getPreferences(preferencesName).getInt(cipherLengthKey, 0);

            // getOutputSize gives an upper bound, so the buffer can end in unused zero bytes. The
            // substring below cuts them off.
            final byte[] cipherPlain = new byte[cipher.getOutputSize(cipherLength)];

            int ctlen = cipher.update(Base64.decode(value, Base64.DEFAULT), 0, cipherLength, cipherPlain, 0);
            cipher.doFinal(cipherPlain, ctlen);

            // The plain length is stored as a char count, so it cuts the decoded String, not the
            // byte array.
            return new String(cipherPlain).substring(0, Preferences.getPreferences(preferencesName).getInt(plainLengthKey, 0));
        } catch (Exception e1) {
            AppLogger.logErrorThrowable(e1);

            // Reverses the encrypt fallback: Base64-decode, drop the 16 key characters in front,
            // then Base64-decode the rest. Any failure of the cipher path lands here, not only
            // values written by the fallback.
            try {
                // We treat the value as a (or already) plain text.
                final String decodedAndStripped = new String(Base64.decode(value, Base64.DEFAULT)).substring(getKeyBytes().length);

                return new String(Base64.decode(decodedAndStripped, Base64.DEFAULT));
            } catch (Exception e2) {
                AppLogger.logErrorThrowable(e2);
            }
        }
        return INVALID_VALUE;
    }

    /**
     * Tries to encrypt a given value (Warning: in case of failure returns the plain value instead!)
     *
     * @param value            the plain value to encrypt
     * @param preferencesName  the name of the preferences in which lengths should be stored
     * @param plainLengthKey   key of the preferences entry in which the length of the plain value should be stored
     * @param cipherLengthKey  key of the preferences entry in which the length of the cipher value should be stored
     */
    @SuppressWarnings({"ZeroLengthArrayAllocation", "SameParameterValue"})
    @SuppressLint("CommitPrefEdits")
    public static String encryptWithPrefs(final String value, final String preferencesName, final String plainLengthKey, final String cipherLengthKey) {

        if (value == null) {
            return null;
        }

        try {
            final Cipher cipher = Encryptor.createCipher(Cipher.ENCRYPT_MODE);
            final byte[] plain = value.getBytes();

            // PKCS5 padding rounds up to whole 16-byte blocks: 5 plain bytes give 16 cipher bytes,
            // and 16 give 32.
            final byte[] ptct = new byte[cipher.getOutputSize(plain.length)];
            int ctlen = 0;
            ctlen += cipher.update(plain, 0, plain.length, ptct, 0);
            ctlen += cipher.doFinal(ptct, ctlen);

            // value.length() counts chars, not bytes: "ä" counts as 1 but takes 2 bytes in UTF-8.
            // commit writes synchronously, so the lengths are stored before the cipher text is
            // returned.
            Preferences.edit(preferencesName)
                    .putInt(cipherLengthKey, ctlen)
                    .putInt(plainLengthKey, value.length())
                    .commit();
            return Base64.encodeToString(ptct, Base64.DEFAULT);
        } catch (Exception e1) {
            AppLogger.logErrorThrowable(e1);
            try {
                // We store the value with some additional masking info as a fallback.
                final String masked = new String(getKeyBytes()) + Base64.encodeToString(value.getBytes(), Base64.DEFAULT);

                // The result is the Base64 of the 16 key characters followed by the Base64 of the
                // value. The decryptWithPrefs fallback undoes exactly this.
                return Base64.encodeToString(masked.getBytes(), Base64.DEFAULT);
            } catch (Exception e2) {
                AppLogger.logErrorThrowable(e2);
            }
        }
        return INVALID_VALUE;
    }

    //=================================================================================
    // HELPERS
    //=================================================================================

    public static Cipher createCipher(final int encryptMode)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // Key and IV are the same 16 bytes, so the cipher text decrypts only where
        // AppInfo.getAndroidId returns the same ID.
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        final SecretKeySpec key = new SecretKeySpec(getKeyBytes(), "AES");
        final IvParameterSpec iv = new IvParameterSpec(getKeyBytes());

        cipher.init(encryptMode, key, iv);
        return cipher;
    }

    @SuppressWarnings("StringBufferWithoutInitialCapacity")
    public static byte[] getKeyBytes() {
        // key length for AES is 16 bytes. Since we need the key to be independent from
        // it's length or content we need to fulfill length requirement
        StringBuilder aes = new StringBuilder(Base64.encodeToString(AppInfo.getAndroidId().getBytes(), Base64.DEFAULT));
        // Base64.DEFAULT ends its output with a newline, and cutting the last three characters
        // removes it along with two more. A 16-character ID encodes to 24 characters plus the
        // newline; 25 minus 3 leaves 22, and the last 16 are kept. An 8-character ID leaves 10,
        // which get six leading X.
        StringBuilder aes16 = new StringBuilder(aes.substring(0, aes.length() - 3));

        if (aes16.length() > 16) {
            aes16 = new StringBuilder(aes16.substring(aes16.length() - 16));
        } else {
            while (aes16.length() < 16) {
                aes16.insert(0, "X");
            }
        }
        return aes16.toString().getBytes();
    }
}
