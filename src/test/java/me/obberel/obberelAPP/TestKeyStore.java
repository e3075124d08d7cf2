/*
 * Registers a provider named "AndroidKeyStore" that offers only a KeyStore and an AES
 * KeyGenerator, both backed by one static map from alias to key. SenhaSegura's chave asks the
 * store for its alias, and on a miss the generator makes a key and files it in the map, so later
 * calls reuse that key. SenhaSegura's Cipher lookup names no provider, so the ordinary JCE AES-GCM
 * cipher runs with these plain keys.
 */
package me.obberel.obberelAPP;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Stand-in for the device's Android Keystore, which Robolectric lacks: an "AndroidKeyStore" provider whose
 * AES KeyGenerator makes an ordinary AES key and keeps it in memory under the spec's alias.
 */
public class TestKeyStore extends Provider {

    /**
     * The map is static, so keys outlive each Provider instance and each test for as long as the
     * class stays loaded.
     */
    private static final Map<String, Key> keys = new HashMap<>();

    static void install() {
        // install is called from every test's setUp, and only the first call adds the provider.
        if (Security.getProvider("AndroidKeyStore") == null)
            Security.addProvider(new TestKeyStore());
    }

    private TestKeyStore() {
        super("AndroidKeyStore", "1.0", "Android Keystore stand-in");
        // The JCA builds these classes by name, so both must stay public and static with public
        // no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Only the alias is kept, so the block mode, padding and purposes in the spec are
            // ignored, and any other spec type fails the cast.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }
        @Override protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException(); }
        @Override protected void engineInit(int keysize, SecureRandom random) { throw new UnsupportedOperationException(); }
        @Override protected SecretKey engineGenerateKey() {
            try {
                SecretKey key = KeyGenerator.getInstance("AES", "SunJCE").generateKey();
                // This replaces any earlier key under the same alias.
                keys.put(alias, key);
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
        @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
        /**
         * Ignoring the stream lets chave's load(null) succeed without clearing the map.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
        @Override public int engineSize() { return keys.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
        @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }
        /**
         * Only secret keys are held, so certificate queries have nothing to report.
         */
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
    }
}
