/*
 * Derives the AES key once in the constructor and builds a fresh Cipher for each call, so one
 * instance serves every encrypt and decrypt; subclasses choose only the digest and the key length.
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
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the ciphers of earlier versions, kept to read old data at logon: AES/CBC/PKCS5Padding
 * with a zero IV, the key a digest of the UTF-8 passphrase, output Base64 without line breaks.
 * Deterministic and thread safe (a javax.crypto.Cipher per call).
 */
abstract class LegacyCipher implements Cipher2 {

	private final SecretKeySpec key;

	LegacyCipher(String passphrase, String digestAlgorithm, int keyLength) {
		try {
			byte[] digest = MessageDigest.getInstance(digestAlgorithm).digest(passphrase.getBytes("UTF-8"));
			// Arrays.copyOf cuts the digest to keyLength or pads it with zero bytes: keyLength 16
			// on SHA-256 keeps the first 16 of 32 bytes, an AES-128 key.
			key = new SecretKeySpec(Arrays.copyOf(digest, keyLength), "AES");
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			// A missing digest or charset surfaces as an unchecked error at construction, not at
			// use.
			throw new IllegalStateException("Can't derive the key.", e);
		}
	}

	private Cipher newCipher(int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		try {
			// The IV is the same for every call, so equal text under one key always gives equal
			// output.
			cipher.init(mode, key, new IvParameterSpec(new byte[16]));
		} catch (InvalidAlgorithmParameterException e) {
			throw new IllegalStateException(e);
		}
		return cipher;
	}

	@Override
	public String encrypt(String plainText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// PKCS5 padding rounds up to a full block: 5 bytes of text become 16 cipher bytes and 24
		// Base64 characters, while 16 bytes become 32 and 44.
		return Base64.encodeToString(newCipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	@Override
	public String decrypt(String cipherText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] in;
		try {
			in = Base64.decode(cipherText, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			// Bad Base64 is reported as one of the declared exceptions.
			throw new IllegalBlockSizeException("Not a cipher text.");
		}
		return new String(newCipher(Cipher.DECRYPT_MODE).doFinal(in), "UTF-8");
	}
}
