/*
 * Keeps AES keys in one map per installed provider, shared by every KeyStore and KeyGenerator
 * instance it creates, so a key generated under an alias is visible through getKey at once.
 */
package com.obdavan.keystorestub;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Android keystore (the JCA provider "AndroidKeyStore" of a device), which
 * Robolectric does not have. Only what the app uses: KeyStore "AndroidKeyStore" (load, getKey,
 * containsAlias, deleteEntry) and KeyGenerator "AES" of that provider, inited with a
 * KeyGenParameterSpec (alias and key size; 128 bits when unset). Keys are real random AES keys
 * (SecretKeySpec) kept in memory by the provider; any Cipher provider uses them. The key's
 * user-authentication requirement is not enforced. The host side of a run (a test) calls
 * install(); the app never does. Runs and tests only.
 */
public final class AndroidKeyStoreStub extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private final Map<String, SecretKey> keys = new ConcurrentHashMap<String, SecretKey>();

    private AndroidKeyStoreStub() {
        super(NAME, "1.0", "In-memory stand-in for the Android keystore");
        putService(new Service(this, "KeyStore", NAME, KeyStoreStub.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new KeyStoreStub(keys);
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesKeyGeneratorStub.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new AesKeyGeneratorStub(keys);
            }
        });
    }

    /** Registers a new, empty keystore as the provider "AndroidKeyStore" (last in the list). */
    public static void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreStub());
    }

    static final class AesKeyGeneratorStub extends KeyGeneratorSpi {
        private final Map<String, SecretKey> keys;
        private SecureRandom random = new SecureRandom();
        private String alias;
        private int keySize = 128;

        AesKeyGeneratorStub(Map<String, SecretKey> keys) {
            this.keys = keys;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("Init with a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            // Any positive size is accepted and becomes keySize / 8 bytes (100 gives 12), whereas
            // the device keystore allows only 128, 192 or 256 bits for AES.
            keySize = spec.getKeySize() > 0 ? spec.getKeySize() : 128;
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("Init with a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized");
            }
            byte[] bytes = new byte[keySize / 8];
            random.nextBytes(bytes);
            // The key bytes are readable through getEncoded, unlike a device keystore key, whose
            // material cannot be exported.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            keys.put(alias, key);
            return key;
        }
    }

    static final class KeyStoreStub extends KeyStoreSpi {
        private final Map<String, SecretKey> keys;

        KeyStoreStub(Map<String, SecretKey> keys) {
            this.keys = keys;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Always null here; the device keystore returns the entry's creation date.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("Only secret keys");
            }
            keys.put(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("Kept in memory only");
        }

        /**
         * A non-null stream is ignored here, whereas the device keystore rejects it with an
         * IllegalArgumentException.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // nothing to read: the keys live in memory
        }
    }
}
