/*
 * Implements Cipher2 as the identity, so unencrypted data goes through the same encrypt and
 * decrypt calls.
 */
package com.obdavan.crypto;

/**
 * The cipher of unencrypted data: both directions return the text unchanged.
 */
public class PlainCipher implements Cipher2 {

	@Override
	public String encrypt(String plainText) {
		return plainText;
	}

	@Override
	public String decrypt(String cipherText) {
		return cipherText;
	}
}
