/*
 * Fixes LegacyCipher's digest name and key length, so building one needs only the passphrase.
 */
package com.obdavan.crypto;

/**
 * Cipher of an earlier version, tried at logon to migrate old data: AES-128, key = the first
 * 16 bytes of the SHA-1 of the passphrase (see {@link LegacyCipher}).
 */
public class PrimaryCipher extends LegacyCipher {

	public PrimaryCipher(String passphrase) {
		super(passphrase, "SHA-1", 16);
	}
}
