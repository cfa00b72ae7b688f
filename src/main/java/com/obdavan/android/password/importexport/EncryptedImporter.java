/*
 * Reads the whole input as UTF-8 text and decrypts it with the cipher supplied at construction. It
 * then passes the plain text to XmlImporter's parse as a new stream. Crypto failures from decrypt
 * reach the caller of importStream, and a null or empty plain text returns without parsing, so no
 * rows are added and importStream writes nothing.
 */
package com.obdavan.android.password.importexport;

import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.util.StreamUtils;
import com.obdavan.crypto.Cipher2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlPullParserException;

public class EncryptedImporter extends XmlImporter {
    private final Cipher2 cipher;

    public EncryptedImporter(Cipher2 cipher) {
        this.cipher = cipher;
    }

    @Override
    public void parse(final PasswordApplication app, InputStream input) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, XmlPullParserException {
        //decrypt the data then pass it on to super
        String data = StreamUtils.readToString(input, "UTF-8");
        String plainText = cipher.decrypt(data);
        if (plainText == null || plainText.length() == 0) return;
        // The text is encoded back as UTF-8, the same charset it was read with, so non-ASCII
        // characters survive the round trip.
        InputStream is = new ByteArrayInputStream(plainText.getBytes("UTF-8"));
        super.parse(app, is);
    }
}
