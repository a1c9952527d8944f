/*
 * Creates an RSA key pair in the Android Keystore under the alias MY_PIN_ALIAS, then uses it to
 * sign strings and check those signatures. createKeys must run before signData or verifyData; both
 * look the entry up by the same alias and return null or false when it is missing. Signing and
 * verifying both use SHA256withRSA over the input's default-charset bytes, which matches the
 * digest and padding the key is restricted to on Android M and above. The Context is used only by
 * the pre-M spec builder.
 */
package com.zennelio.utils;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.zennelio.di.PerActivity;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.inject.Inject;
import javax.security.auth.x500.X500Principal;

@PerActivity
public class EtradeKeystore{


    private Context context;
    private LogUtil log;


    @Inject
    public EtradeKeystore(Context context, LogUtil log){
        this.context = context;
        this.log = log;
    }

    public void createKeys() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {


        // The certificate is valid from now until the same moment one year later.
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        end.add(GregorianCalendar.YEAR, 1);

        // Requesting the AndroidKeyStore provider puts the generated pair in the system keystore,
        // where signData and verifyData find it by alias.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        AlgorithmParameterSpec spec;

        // Both branches describe the same alias, subject, serial number and validity;
        // KeyGenParameterSpec exists only from API 23, and only that branch limits the key to
        // signing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android M, use the KeyPairGeneratorSpec.Builder.

            KeyPairGeneratorSpec.Builder specBuilder = new KeyPairGeneratorSpec.Builder(
                    context)
                    // You'll use the alias later to retrieve the key.  It's a key for the key!
                    .setAlias("MY_PIN_ALIAS")

                    // The subject used for the self-signed certificate of the generated pair
                    .setSubject(new X500Principal("CN=MY_PIN_ALIAS"))

                    // The serial number used for the self-signed certificate of the
                    // generated pair.
                    .setSerialNumber(BigInteger.valueOf(1337))

                    // Date range of validity for the generated pair.
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime());

            spec = specBuilder.build();
        } else {
            // On Android M or above, use the KeyGenparameterSpec.Builder and specify permitted
            // properties  and restrictions of the key.

            KeyGenParameterSpec.Builder specBuilder = new KeyGenParameterSpec.Builder(
                    "MY_PIN_ALIAS",
                    KeyProperties.PURPOSE_SIGN)
                    .setCertificateSubject(new X500Principal("CN=MY_PIN_ALIAS"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .setCertificateSerialNumber(BigInteger.valueOf(1337))
                    .setCertificateNotBefore(start.getTime())
                    .setCertificateNotAfter(end.getTime());

            spec = specBuilder.build();
        }

        // generateKeyPair stores the pair under the alias. Calling createKeys again replaces the
        // entry, so signatures made with the earlier key no longer verify.
        kpg.initialize(spec);
        kpg.generateKeyPair();

    }

    /**
     * Returns the Base64 text of an SHA256withRSA signature over the input. It returns null when
     * the alias has no entry or the entry is not a private key entry. Keystore and crypto failures
     * are thrown to the caller.
     */
    public String signData(String input)
            throws KeyStoreException,
            UnrecoverableEntryException,
            NoSuchAlgorithmException,
            InvalidKeyException,
            SignatureException,
            IOException, CertificateException {
        byte[] data = input.getBytes();

        // The AndroidKeyStore instance must be loaded, here with a null parameter, before its
        // entries can be read.
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);

        // Create a Signature object and initialize it with the private key
        KeyStore.Entry entry = ks.getEntry("MY_PIN_ALIAS", null);

        if (entry == null) {
            log.logDebug("No key found under alias: MY_PIN_ALIAS");
            return null;
        }
        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
            log.logDebug("Not an instance of a PrivateKeyEntry");
            return null;
        }
        Signature s = Signature.getInstance("SHA256withRSA");

        // Signs with the private key; Base64.DEFAULT output can contain line breaks, which
        // Base64.decode in verifyData accepts.
        s.initSign(((KeyStore.PrivateKeyEntry) entry).getPrivateKey());
        s.update(data);
        byte[] signature = s.sign();
        return Base64.encodeToString(signature, Base64.DEFAULT);
    }

    /**
     * Returns true only when the signature decodes from Base64 and verifies against the stored
     * entry's certificate. A null or malformed signature, a missing entry or a wrong entry type
     * all yield false, while keystore and crypto failures are thrown.
     */
    public boolean verifyData(String input, String signatureStr)
            throws KeyStoreException,
            CertificateException,
            NoSuchAlgorithmException,
            IOException,
            UnrecoverableEntryException,
            InvalidKeyException,
            SignatureException {
        byte[] data = input.getBytes();
        byte[] signature;
        // A null signature is rejected here because Base64.decode would fail on it with an
        // exception the IllegalArgumentException handler below does not catch.
        if(signatureStr == null){
            return false;
        }
        try {
            signature = Base64.decode(signatureStr, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        KeyStore.Entry entry = ks.getEntry("MY_PIN_ALIAS", null);

        if (entry == null) {
            log.logDebug("No key found under alias: MY_PIN_ALIAS");
            return false;
        }
        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
            log.logDebug("Not an instance of a PrivateKeyEntry");
            return false;
        }
        Signature s = Signature.getInstance("SHA256withRSA");
        // Verification uses the public key in the entry's certificate, so it checks against the
        // same pair that signData signs with.
        s.initVerify(((KeyStore.PrivateKeyEntry) entry).getCertificate());
        s.update(data);
        return s.verify(signature);
    }

}
