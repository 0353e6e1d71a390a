package core.security.crypto;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's vendor crypto library (native, not public), written from how
 * app/crypto/CryptoHelper calls it. The app holds an EC key pair (P-256) and sends its public
 * key; the server answers with its own public key and an ECDSA signature (SHA256withECDSA) over the
 * app's public key. A good signature makes the ECDH secret of the two keys, hashed with SHA-256,
 * the AES-GCM key of the session. Ciphertext is Base64 of the 12-byte IV followed by the sealed
 * text. Keys and text are Base64 (X.509 for public keys).
 */
public class MCrypto {
    private static final MCrypto INSTANCE = new MCrypto();

    private KeyPair keyPair;
    private SecretKeySpec sessionKey;

    public static MCrypto getInstance() {
        return INSTANCE;
    }

    /** Keeps the context and makes the key pair, once per process. */
    public static synchronized void init(Context context) {
        MContext.sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (INSTANCE.keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                INSTANCE.keyPair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public String getPublicKey() {
        return base64(keyPair.getPublic().getEncoded());
    }

    /** True when [sign] is the server's signature over our public key; the session key is then set. */
    public synchronized boolean verifySign(String serverPublicKey, String sign) {
        try {
            PublicKey server = KeyFactory.getInstance("EC")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(serverPublicKey, Base64.NO_WRAP)));
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(server);
            verifier.update(getPublicKey().getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.decode(sign, Base64.NO_WRAP))) {
                return false;
            }
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(keyPair.getPrivate());
            agreement.doPhase(server, true);
            byte[] key = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
            sessionKey = new SecretKeySpec(key, "AES");
            return true;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    public synchronized String encrypt(Context context, String plainText) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, requireKey(), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return base64(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the text was not sealed with the session key. */
    public synchronized String decrypt(Context context, String cipherText) {
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, requireKey(), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | IllegalStateException e) {
            return null;
        }
    }

    /** The session key, Base64. */
    public synchronized String getKey(Context context) {
        return base64(requireKey().getEncoded());
    }

    private SecretKeySpec requireKey() {
        if (sessionKey == null) {
            throw new IllegalStateException("no session key: the server's signature was not verified");
        }
        return sessionKey;
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
