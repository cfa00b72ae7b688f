/*
 * Pins down what PassphraseCipher guarantees: encryption is deterministic for a key and a text,
 * its output is non-empty ASCII that never starts with a brace, any Unicode text round-trips, and
 * decrypt throws for a wrong key or for text it did not produce.
 */
package com.obdavan.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.BadPaddingException;

/** The rules the callers of the app cipher rest on. */
@RunWith(RobolectricTestRunner.class)
public class PassphraseCipherTest {

    @Test
    public void sameKeyAndTextGiveTheSameAsciiTextNeverStartingWithABrace() throws Exception {
        // Two encryptions with the same key give the same text, so no per-call random value enters
        // the output, while a different key gives a different text.
        String check = new PassphraseCipher("master").encrypt("master");
        assertEquals(check, new PassphraseCipher("master").encrypt("master"));
        assertNotEquals(check, new PassphraseCipher("master2").encrypt("master"));
        // The empty text and texts that themselves begin with a brace must still give at least one
        // ASCII character and no leading brace.
        for (String text : new String[] {"", "{", "{\"LOGIN_RECORD\":[]}", "0123", "x"}) {
            String cipherText = new PassphraseCipher("master").encrypt(text);
            assertFalse(cipherText.startsWith("{"));
            assertTrue(cipherText.matches("\\p{ASCII}+"));
        }
    }

    @Test
    public void nonAsciiTextRoundTrips() throws Exception {
        // Umlauts, Cyrillic, CJK, a surrogate pair and a newline: the round trip must keep every
        // UTF-16 unit.
        String text = "Grüße, пароль, 密码 \uD83D\uDD11\nline 2";
        PassphraseCipher cipher = new PassphraseCipher("Schlüssel");
        assertEquals(text, cipher.decrypt(cipher.encrypt(text)));
    }

    @Test
    public void wrongKeyOrNonCipherTextThrows() throws Exception {
        String cipherText = new PassphraseCipher("right").encrypt("some secret text");
        // Near misses of the key, including a prefix and a change of case, must fail with
        // BadPaddingException rather than return wrong text.
        for (String key : new String[] {"wrong", "righ", "Right", "1234"}) {
            try {
                new PassphraseCipher(key).decrypt(cipherText);
                fail("decrypted with " + key);
            } catch (BadPaddingException expected) {
            }
        }
        // Plain JSON, a short word and 32 letters are not cipher text; any exception is accepted
        // for them.
        for (String text : new String[] {"{\"LOGIN_RECORD\":[]}", "keyword", "abcdefghabcdefghabcdefghabcdefgh"}) {
            try {
                new PassphraseCipher("right").decrypt(text);
                fail("decrypted " + text);
            } catch (Exception expected) {
            }
        }
    }
}
