/*
 * Stand-in for the device's keystore (not app code): Robolectric has no "AndroidKeyStore" provider.
 * This java.security.Provider of that name keeps keys in memory, with only what the app calls:
 * KeyStore (load(null), getKey, getEntry, certificate, delete), KeyPairGenerator RSA and KeyGenerator
 * AES initialised with a KeyGenParameterSpec (alias and key size read by reflection, so no Android
 * class is named here). The key is made by the ordinary software generators and stored under the
 * alias; its "certificate" only carries the public key. Purposes, paddings and user authentication
 * are not enforced. install() puts a fresh, empty one in place (a new device).
 */
package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {

    private final Map<String, Object> keys = Collections.synchronizedMap(new HashMap<>());  // alias -> KeyPair or SecretKey

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", 1.0, "in-memory stand-in for the device's keystore");
        putService(new Made(this, "KeyStore", "AndroidKeyStore"));
        putService(new Made(this, "KeyPairGenerator", "RSA"));
        putService(new Made(this, "KeyGenerator", "AES"));
    }

    /** Replaces any provider of that name with a new, empty one. */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private static final class Made extends Provider.Service {
        Made(AndroidKeyStoreProvider p, String type, String algorithm) {
            super(p, type, algorithm, Made.class.getName(), null, null);
        }

        @Override
        public Object newInstance(Object parameter) {
            AndroidKeyStoreProvider p = (AndroidKeyStoreProvider) getProvider();
            switch (getType()) {
                case "KeyStore": return new Store(p.keys);
                case "KeyPairGenerator": return new RsaGenerator(p.keys);
                default: return new AesGenerator(p.keys);
            }
        }
    }

    /** Alias and key size of a KeyGenParameterSpec; size -1 when not set. */
    private static Object[] aliasAndSize(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
        try {
            return new Object[] {spec.getClass().getMethod("getKeystoreAlias").invoke(spec),
                    spec.getClass().getMethod("getKeySize").invoke(spec)};
        } catch (ReflectiveOperationException e) {
            throw new InvalidAlgorithmParameterException("not a KeyGenParameterSpec: " + spec);
        }
    }

    private static final class RsaGenerator extends KeyPairGeneratorSpi {
        private final Map<String, Object> keys;
        private String alias;
        private int size = 2048;

        RsaGenerator(Map<String, Object> keys) { this.keys = keys; }

        @Override
        public void initialize(int keysize, SecureRandom random) { size = keysize; }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            Object[] a = aliasAndSize(params);
            alias = (String) a[0];
            if ((Integer) a[1] > 0) size = (Integer) a[1];
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(size);
                KeyPair pair = g.generateKeyPair();
                // Without a KeyGenParameterSpec the alias stays null, and the pair is returned but
                // never stored.
                if (alias != null) keys.put(alias, pair);
                return pair;
            } catch (NoSuchAlgorithmException e) {
                throw new ProviderException(e);
            }
        }
    }

    private static final class AesGenerator extends KeyGeneratorSpi {
        private final Map<String, Object> keys;
        private String alias;
        private int size = 256;

        AesGenerator(Map<String, Object> keys) { this.keys = keys; }

        /**
         * This overload is ignored, and the key is made at 256 bits with no alias, so it is never
         * stored. A device's keystore generator is not usable without a KeyGenParameterSpec.
         */
        @Override
        protected void engineInit(SecureRandom random) { }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            Object[] a = aliasAndSize(params);
            alias = (String) a[0];
            if ((Integer) a[1] > 0) size = (Integer) a[1];
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) { size = keysize; }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                javax.crypto.KeyGenerator g = javax.crypto.KeyGenerator.getInstance("AES");
                g.init(size);
                SecretKey key = g.generateKey();
                if (alias != null) keys.put(alias, key);
                return key;
            } catch (NoSuchAlgorithmException e) {
                throw new ProviderException(e);
            }
        }
    }

    /** A certificate that only carries the public key of a stored key pair. */
    private static final class KeyCertificate extends Certificate {
        private final PublicKey key;

        KeyCertificate(PublicKey key) { super("AndroidKeyStore"); this.key = key; }

        @Override public byte[] getEncoded() { return key.getEncoded(); }
        /**
         * Any key passes here, with no signature checked, unlike the self-signed X.509 certificate
         * of a device's keystore, whose verify checks one.
         */
        @Override public void verify(PublicKey k) { }
        @Override public void verify(PublicKey k, String sigProvider) { }
        @Override public String toString() { return "certificate of " + key.getAlgorithm() + " key"; }
        @Override public PublicKey getPublicKey() { return key; }
    }

    private static final class Store extends KeyStoreSpi {
        private final Map<String, Object> keys;

        Store(Map<String, Object> keys) { this.keys = keys; }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Object k = keys.get(alias);
            return k instanceof KeyPair ? ((KeyPair) k).getPrivate() : (Key) k;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            return c == null ? null : new Certificate[] {c};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Object k = keys.get(alias);
            return k instanceof KeyPair ? new KeyCertificate(((KeyPair) k).getPublic()) : null;
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            Object k = keys.get(alias);
            if (k instanceof KeyPair) return new KeyStore.PrivateKeyEntry(((KeyPair) k).getPrivate(), engineGetCertificateChain(alias));
            return k == null ? null : new KeyStore.SecretKeyEntry((SecretKey) k);
        }

        /**
         * Gives the time of the call instead of the time the key was made, which a device's
         * keystore returns.
         */
        @Override public Date engineGetCreationDate(String alias) { return keys.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { keys.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException { throw new KeyStoreException("not supported"); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException { throw new KeyStoreException("not supported"); }
        @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(new java.util.ArrayList<>(keys.keySet())); }
        @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
        @Override public int engineSize() { return keys.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
