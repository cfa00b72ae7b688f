/*
 * Builds the plain XML export through XmlExporter and returns it encrypted with the app's current
 * cipher. EncryptedImporter reads it back only when given a cipher that can decrypt this text.
 */
package com.obdavan.android.password.importexport;

import android.content.pm.PackageManager;

import com.obdavan.android.password.PasswordApplication;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EncryptedExporter extends XmlExporter {
    @Override
    public String export(final PasswordApplication application, final String encoding) throws PackageManager.NameNotFoundException, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String data = super.export(application, encoding);
        // Decryption errors surface only at import time, because nothing here checks the result.
        return application.getCipher().encrypt(data);
    }
}
