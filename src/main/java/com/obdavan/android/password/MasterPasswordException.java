/*
 * Unchecked error for a cipher request made while no master password is held.
 */
package com.obdavan.android.password;

public class MasterPasswordException extends RuntimeException {
	public MasterPasswordException(String detailMessage) {
		super(detailMessage);
	}
}
