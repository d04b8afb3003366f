package net.drarimex.bswh.utils;

import android.app.Application;
import android.security.KeyChain;
import android.security.KeyPairGeneratorSpec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class KeyStoreKeyGenerator {

    public Application application;
    public File keyFile;

    /**
     * Constructs and initializes a KeyStore Key Generator to generate a 256-bit file encryption key.
     */
    public KeyStoreKeyGenerator(Application application, String keyFileName){
        this.application = application;

        KeyChain.isBoundKeyAlgorithm("RSA");

        keyFile = new File(application.getFilesDir(), keyFileName);

        try {
            getSecretKey();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES key will be randomly generated and protected by the KeyStore's RSA key. Ciphertext of the
     * AES key will be persisted on internal storage for future use.
     *
     * @return The KeyStore's AES encryption key.
     */
    public SecretKey getSecretKey() throws GeneralSecurityException, IOException {
        String KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore";
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
        keyStore.load(null);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        if (!keyStore.containsAlias("KeyGenerator")) {
            // Generate a key pair for encryption
            Calendar start = new GregorianCalendar();
            Calendar end = new GregorianCalendar();
            end.add(Calendar.YEAR, 100);
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(application)
                    .setAlias("KeyGenerator")
                    .setSubject(new X500Principal("CN="+"KeyGenerator"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            kpg.initialize(spec);
            kpg.generateKeyPair();
        }

        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("KeyGenerator", null);
        KeyPair generatedKeyPair = new KeyPair(privateKeyEntry.getCertificate().getPublicKey(), privateKeyEntry.getPrivateKey());
        if(!keyFile.exists()) {
            // Generate a random AES key
            byte[] keyBytes = new byte[256 / Byte.SIZE];
            SecureRandom rng = new SecureRandom();
            rng.nextBytes(keyBytes);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            // Encrypt the randomly generated AES key with the KeyStore RSA key
            cipher.init(Cipher.WRAP_MODE, generatedKeyPair.getPublic());
            byte[] wrappedKey = cipher.wrap(key);
            // Persist the encrypted AES key on internal storage
            OutputStream keyOut = new FileOutputStream(keyFile);
            try{
                keyOut.write(wrappedKey);
            }finally{
                keyOut.close();
            }
        }
        byte[] wrappedKey;
        InputStream keyIn = new FileInputStream(keyFile);
        try{
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int read = -1;
            while((read = keyIn.read(buf)) != -1){
                bytes.write(buf, 0, read);
            }
            wrappedKey = bytes.toByteArray();
        }finally{
            keyIn.close();
        }
        // Decrypt the AES key ciphertext from disk using the KeyStore RSA key
        cipher.init(Cipher.UNWRAP_MODE, generatedKeyPair.getPrivate());
        return (SecretKey) cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
    }
}
