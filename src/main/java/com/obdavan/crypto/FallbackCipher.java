/*
 * Fixes the digest to SHA-256 and keeps all 32 of its bytes as the AES key.
 */
package com.obdavan.crypto;

/**
 * Cipher of an earlier version, tried at logon after {@link PrimaryCipher}: AES-256, key = the
 * SHA-256 of the passphrase (see {@link LegacyCipher}).
 */
public class FallbackCipher extends LegacyCipher {

	public FallbackCipher(String passphrase) {
		super(passphrase, "SHA-256", 32);
	}
}
