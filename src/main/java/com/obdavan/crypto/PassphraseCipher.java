/*
 * The constructor derives both keys once. encrypt computes the IV from the text with macKey,
 * encrypts with cipherKey and prefixes the IV; decrypt splits the IV off, decrypts, and recomputes
 * the IV from the result to check it. deriveKey and hmac serve only the constructor, while
 * syntheticIv serves both directions.
 */
package com.obdavan.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app cipher, keyed with a passphrase. The same passphrase and text always give the same
 * result, so a stored value can be checked by encrypting again.
 * <p>
 * Key: PBKDF2-HMAC-SHA256 (fixed salt) of the SHA-256 of the UTF-8 passphrase, split by HMAC
 * into an AES-256 key and an HMAC-SHA256 key. Text: UTF-8, AES/CBC/PKCS5Padding with a
 * synthetic IV = the first 16 bytes of the HMAC of the text. Output: Base64 (no line breaks)
 * of IV + cipher bytes. Decrypt checks the IV against the decrypted text, so a wrong key
 * always throws BadPaddingException. A javax.crypto.Cipher is made per call: thread safe.
 */
public class PassphraseCipher implements Cipher2 {

	/**
	 * The same for every passphrase, so equal passphrases derive equal keys; changing SALT or
	 * ITERATIONS leaves data encrypted earlier unreadable.
	 */
	private static final String SALT = "com.obdavan.crypto.PassphraseCipher";
	private static final int ITERATIONS = 10000;
	/**
	 * One AES block: both the IV length and the length of the output's prefix.
	 */
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec cipherKey;
	private final SecretKeySpec macKey;

	public PassphraseCipher(String passphrase) {
		try {
			// Hashing first makes the PBKDF2 password always 32 bytes, whatever the passphrase
			// length.
			byte[] password = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes("UTF-8"));
			byte[] master = deriveKey(password, SALT.getBytes("UTF-8"), ITERATIONS);
			// Each HMAC-SHA256 output is 32 bytes, so cipherKey is AES-256; the two labels give
			// two different keys from one master.
			cipherKey = new SecretKeySpec(hmac(master, "enc"), "AES");
			macKey = new SecretKeySpec(hmac(master, "mac"), "HmacSHA256");
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			throw new IllegalStateException("Can't derive the key.", e);
		}
	}

	/** PBKDF2 with HMAC-SHA256, one 32-byte block. */
	private static byte[] deriveKey(byte[] password, byte[] salt, int iterations) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(password, "HmacSHA256"));
		mac.update(salt);
		// U1 = HMAC(password, salt followed by block index 1 as four big-endian bytes); doFinal
		// resets the Mac but keeps its key, so the Mac is reused for every round.
		byte[] u = mac.doFinal(new byte[] {0, 0, 0, 1});
		// Cloned so that the XOR below does not change u.
		byte[] result = u.clone();
		// Starts at 1 because U1 is already in result: ITERATIONS of 10000 means 10000 HMACs in
		// all.
		for (int i = 1; i < iterations; i++) {
			u = mac.doFinal(u);
			for (int j = 0; j < result.length; j++) {
				result[j] ^= u[j];
			}
		}
		return result;
	}

	private static byte[] hmac(byte[] key, String label) throws GeneralSecurityException, UnsupportedEncodingException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(label.getBytes("UTF-8"));
	}

	private byte[] syntheticIv(byte[] data) throws NoSuchAlgorithmException, InvalidKeyException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(macKey);
		// The first 16 of the 32 HMAC bytes.
		return Arrays.copyOf(mac.doFinal(data), IV_LENGTH);
	}

	private Cipher newCipher(int mode, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		try {
			cipher.init(mode, cipherKey, new IvParameterSpec(iv));
		} catch (InvalidAlgorithmParameterException e) {
			// a 16-byte IV is always valid for AES/CBC
			throw new IllegalStateException(e);
		}
		return cipher;
	}

	@Override
	public String encrypt(String plainText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] data = plainText.getBytes("UTF-8");
		byte[] iv = syntheticIv(data);
		byte[] body = newCipher(Cipher.ENCRYPT_MODE, iv).doFinal(data);
		// Layout is 16 IV bytes followed by the cipher bytes: a 5-byte text gives 16 + 16 = 32
		// bytes and 44 Base64 characters, and an empty text still gives 32.
		byte[] out = new byte[IV_LENGTH + body.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(body, 0, out, IV_LENGTH, body.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	@Override
	public String decrypt(String cipherText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] in;
		try {
			in = Base64.decode(cipherText, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new IllegalBlockSizeException("Not a cipher text.");
		}
		// Needs at least the IV plus one block, since PKCS5 always emits one, and only whole
		// blocks: 40 bytes is rejected, while 32 and 48 pass on.
		if (in.length < 2 * IV_LENGTH || in.length % IV_LENGTH != 0) {
			throw new IllegalBlockSizeException("Not a cipher text.");
		}
		byte[] iv = Arrays.copyOf(in, IV_LENGTH);
		// A wrong key usually fails here already, in the padding check.
		byte[] data = newCipher(Cipher.DECRYPT_MODE, iv).doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		// Text that passes the padding check by chance under a wrong key still yields an IV that
		// does not match.
		if (!MessageDigest.isEqual(iv, syntheticIv(data))) {
			throw new BadPaddingException("Wrong key or damaged cipher text.");
		}
		return new String(data, "UTF-8");
	}
}
