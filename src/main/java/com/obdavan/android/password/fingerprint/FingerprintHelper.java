/*
 * Holds the fingerprint-login state. That state is an AES key in the Android keystore that needs
 * user authentication, plus three app preferences: the master password encrypted with that key,
 * the CBC IV, and an enable flag. Setup calls createKey, then createCipher in encrypt mode, and
 * once the finger is accepted, encryptAndStore saves the ciphertext and IV. Login calls
 * createCipher in decrypt mode, which reads that IV, and then decryptPassword. clearStoredKey
 * undoes all of it. isConfigured and isEnabled read the same preference key as two different
 * types.
 */
package com.obdavan.android.password.fingerprint;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Base64;

import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class FingerprintHelper {

    /**
     * Preference keys; the ciphertext and the IV are both stored as Base64 without line breaks.
     */
    private static final String KEY_FINGERPRINT_PASSWORD = "KEY_FINGERPRINT_PASSWORD";
    private static final String KEY_FINGERPRINT_PASSWORD_IV = "KEY_FINGERPRINT_PASSWORD_IV";

    /**
     * Alias of the keystore entry; createKey, createCipher and clearStoredKey must all use it.
     */
    private static final String KEY_NAME = "PASSWORD_BOOK_FINGERPRINT";

    /**
     * The default returned by isConfigured's lookup, meaning the flag has never been written.
     */
    private static final String NOT_YET = "NOT_YET";

    /**
     * A null manager is replaced by one for the application. The result is true only with hardware
     * present and at least one fingerprint enrolled.
     */
    public static boolean isAvailable(FingerprintManagerCompat fingerprintManager) {
        if (fingerprintManager == null) {
            fingerprintManager = FingerprintManagerCompat.from(PasswordApplication.getInstance());
        }
        return fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public static boolean isEnabled() {
        return PreferencesHelper.getBoolean(PasswordApplication.getInstance(),
                "fingerprint_authentication", false);
    }

    public static void setEnabled(boolean enabled) {
        PreferencesHelper.putBoolean(PasswordApplication.getInstance(),
                "fingerprint_authentication", enabled);
    }

    /**
     * setEnabled and encryptAndStore write this key as a boolean. If the string read then throws
     * ClassCastException, as SharedPreferences does for a boolean value, the method returns true.
     * Only an absent flag yields NOT_YET and false.
     */
    public static boolean isConfigured() {
        try {
            return !NOT_YET.equals(PreferencesHelper.getString(PasswordApplication.getInstance(),
                    "fingerprint_authentication", NOT_YET));
        } catch (ClassCastException ignored) {
        }
        return true;
    }

    /**
     * Any failure is printed and swallowed, so callers can't tell whether clearing worked. With
     * remove false the flag stays and isConfigured keeps reporting true; with true the app is back
     * to unconfigured.
     */
    public static void clearStoredKey(boolean remove) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // The preference entries are edited only after the keystore steps succeed; an
            // exception there leaves them in place.
            keyStore.deleteEntry(KEY_NAME);

            SharedPreferences.Editor editor = PreferencesHelper.getPreferences(PasswordApplication.getInstance()).edit();
            editor.remove(KEY_FINGERPRINT_PASSWORD);
            editor.remove(KEY_FINGERPRINT_PASSWORD_IV);
            if (remove) {
                editor.remove("fingerprint_authentication");
            }
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears everything, including the flag, when the flag says enabled but no IV has been saved.
     */
    public static void resetIfKeyMissing() {
        if (!isEnabled()) {
            return;
        }
        String passwordIV = PreferencesHelper.getString(PasswordApplication.getInstance(), KEY_FINGERPRINT_PASSWORD_IV, null);
        if (passwordIV == null) {
            FingerprintHelper.clearStoredKey(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static SecretKey createKey()
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator keyGenerator;

        keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

        // The key can both encrypt and decrypt and uses CBC with PKCS7 padding. It can only be
        // used after user authentication, which is why each cipher goes through the fingerprint
        // dialog.
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

        keyGenerator.init(builder.build());
        return keyGenerator.generateKey();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static Cipher createCipher(SecretKey key, int mode)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, NoSuchPaddingException {

        // A null key means using the entry stored under KEY_NAME in the keystore.
        if (key == null) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            key = (SecretKey) keyStore.getKey(KEY_NAME, null);
        }

        Cipher cipher;

        // Builds "AES/CBC/PKCS7Padding" from KeyProperties; it must match the block mode and
        // padding the key was created with.
        cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_CBC + "/"
                + KeyProperties.ENCRYPTION_PADDING_PKCS7);

        if (mode == Cipher.DECRYPT_MODE) {
            // Decryption uses the IV stored when the password was encrypted.
            String ivBase64 = PreferencesHelper.getString(PasswordApplication.getInstance(),
                    KEY_FINGERPRINT_PASSWORD_IV, "");
            cipher.init(mode, key, new IvParameterSpec(Base64.decode(ivBase64, Base64.NO_WRAP)));
        } else {
            // With no IV given, encrypt mode generates a fresh random one; encryptAndStore reads
            // it back from the cipher parameters.
            cipher.init(mode, key);
        }

        return cipher;
    }

    public static void encryptAndStore(Cipher cipher) throws InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException {
        try {
            // getBytes here and new String in decryptPassword both use the platform default
            // charset, so the password round-trips on the same device.
            byte[] encryptedPassword = cipher.doFinal(PasswordApplication.getInstance().getMasterPassword().getBytes());
            IvParameterSpec paramSpec = cipher.getParameters().getParameterSpec(IvParameterSpec.class);
            SharedPreferences.Editor editor = PreferencesHelper.getPreferences(PasswordApplication.getInstance()).edit();
            editor.putString(KEY_FINGERPRINT_PASSWORD, Base64.encodeToString(encryptedPassword, Base64.NO_WRAP));
            editor.putString(KEY_FINGERPRINT_PASSWORD_IV, Base64.encodeToString(paramSpec.getIV(), Base64.NO_WRAP));
            // Writing the flag as boolean true also makes isConfigured report true from now on.
            editor.putBoolean("fingerprint_authentication", true);
            editor.apply();
        } catch (Exception ex) {
            // Drop the key when the password and IV could not be stored with it
            clearStoredKey(false);
            throw ex;
        }
    }

    public static String decryptPassword(Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        String encryptedPasswordAsString = PreferencesHelper.getString(PasswordApplication.getInstance(),
                KEY_FINGERPRINT_PASSWORD, "");
        // Rejects missing ciphertext before any decryption is attempted.
        if (encryptedPasswordAsString == null || encryptedPasswordAsString.length() == 0) {
            throw new RuntimeException("No password saved.");
        }
        byte[] encryptedPassword = Base64.decode(encryptedPasswordAsString, Base64.NO_WRAP);
        // Throws IllegalBlockSizeException or BadPaddingException when the cipher can't decrypt
        // these bytes; LoginFingerprintCallback treats the first as changed fingerprints.
        byte[] decryptedBytes = cipher.doFinal(encryptedPassword);
        return new String(decryptedBytes);
    }

}
