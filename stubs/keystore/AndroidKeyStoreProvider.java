/*
 * Registers a key store and an RSA key pair generator under the provider name the app asks for.
 * Pairs from the generator go into a static map that the key store reads by alias, so an alias is
 * found only after a pair was generated for it.
 */
package keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device's Android key store (the "AndroidKeyStore" JCA provider), which Robolectric lacks.
 * Entries live in memory, shared by the whole JVM; RSA key pairs come from the JDK's own RSA generator.
 * Registered by stubs/java.security, so it is loaded by the system class loader: the app's
 * android.security.KeyPairGeneratorSpec (from Robolectric's sandbox loader) is read by reflection.
 */
public final class AndroidKeyStoreProvider extends java.security.Provider {
    static final Map<String, KeyStore.PrivateKeyEntry> ENTRIES = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the device's Android key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** KeyStore.AndroidKeyStore: the entries the generator stored, by alias. */
    public static final class Store extends KeyStoreSpi {
        /**
         * The stream and password are ignored here, while the device's key store rejects a
         * non-null stream.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
        @Override public boolean engineContainsAlias(String alias) { return ENTRIES.containsKey(alias); }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) { return ENTRIES.get(alias); }
        @Override public Key engineGetKey(String alias, char[] password) { KeyStore.PrivateKeyEntry e = ENTRIES.get(alias); return e == null ? null : e.getPrivateKey(); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { KeyStore.PrivateKeyEntry e = ENTRIES.get(alias); return e == null ? null : e.getCertificateChain(); }
        @Override public Certificate engineGetCertificate(String alias) { KeyStore.PrivateKeyEntry e = ENTRIES.get(alias); return e == null ? null : e.getCertificate(); }
        /**
         * Always null here, whereas the device's key store reports when the entry was created.
         */
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException { throw new KeyStoreException("keys are made by the AndroidKeyStore key pair generator"); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException { throw new KeyStoreException("keys are made by the AndroidKeyStore key pair generator"); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException { throw new KeyStoreException("keys are made by the AndroidKeyStore key pair generator"); }
        @Override public void engineDeleteEntry(String alias) { ENTRIES.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(ENTRIES.keySet()); }
        @Override public int engineSize() { return ENTRIES.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return ENTRIES.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException("the key store is not exported"); }
    }

    /** KeyPairGenerator.RSA: a JDK RSA pair, stored under the spec's alias. */
    public static final class Generator extends KeyPairGeneratorSpi {
        private String alias;
        private int keySize = 2048;

        @Override public void initialize(int keySize, SecureRandom random) { this.keySize = keySize; }

        @Override public void initialize(AlgorithmParameterSpec spec, SecureRandom random) {
            try {
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
                int size = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
                if (size > 0) keySize = size;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("not a KeyPairGeneratorSpec: " + spec, e);
            }
        }

        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                jdk.initialize(keySize);
                KeyPair pair = jdk.generateKeyPair();
                if (alias != null) ENTRIES.put(alias, new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[]{new KeyCertificate(pair.getPublic())}));
                return pair;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The entry's certificate: it only carries the public key (nothing here signs it). */
    static final class KeyCertificate extends Certificate {
        private final PublicKey publicKey;

        KeyCertificate(PublicKey publicKey) { super("AndroidKeyStore"); this.publicKey = publicKey; }

        @Override public PublicKey getPublicKey() { return publicKey; }
        @Override public byte[] getEncoded() { return publicKey.getEncoded(); }
        /**
         * This certificate never verifies, while the device's key store gives each generated pair
         * a self-signed X.509 certificate.
         */
        @Override public void verify(PublicKey key) throws SignatureException { throw new SignatureException("unsigned key certificate"); }
        @Override public void verify(PublicKey key, String sigProvider) throws SignatureException { throw new SignatureException("unsigned key certificate"); }
        @Override public String toString() { return "AndroidKeyStore certificate for " + publicKey; }
    }
}
