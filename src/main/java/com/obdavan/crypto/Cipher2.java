/*
 * Implemented by PassphraseCipher and the LegacyCipher family, which both emit Base64 without line
 * breaks and report text that is not valid Base64 as IllegalBlockSizeException.
 */
package com.obdavan.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * A text cipher: encrypt turns text into ASCII text, decrypt turns it back.
 */
public interface Cipher2 {

	/**
	 * Both implementations give the same output for the same key and text.
	 */
	String encrypt(String plainText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

	/**
	 * @throws BadPaddingException when the text was encrypted with another key
	 */
	String decrypt(String cipherText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
