// Stand-in for the FennoLor account server: its RSA key pair and what the SDK's RSAUtil expects.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Crypto {
    private static final String ALIAS = "account-server";
    private static final char[] PASSWORD = "fennolor".toCharArray();

    private final KeyStore keyStore;
    private final PrivateKey privateKey;
    /** Base64 of the X.509 encoding of the public key: the app key a game passes to init. */
    final String appKey;

    Crypto(String keyStorePath) throws Exception {
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, PASSWORD);
        }
        privateKey = (PrivateKey) keyStore.getKey(ALIAS, PASSWORD);
        appKey = Base64.getEncoder().encodeToString(keyStore.getCertificate(ALIAS).getPublicKey().getEncoded());
    }

    SSLContext sslContext() throws GeneralSecurityException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Undoes RSAUtil.RSAEncode: the public key encrypted it in 245-byte chunks. */
    String decrypt(String base64) throws GeneralSecurityException {
        return new String(rsa(Cipher.DECRYPT_MODE, privateKey, decode(base64), 256), StandardCharsets.UTF_8);
    }

    /** What RSAUtil.RSAShortDecode undoes with the public key. */
    String encryptWithPrivateKey(String text) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, privateKey, text.getBytes(StandardCharsets.UTF_8), 245));
    }

    /** What RSAUtil.verify checks with the public key. */
    String sign(String data) throws GeneralSecurityException {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(privateKey);
        s.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    static boolean verify(String algorithm, String base64PublicKey, String data, String base64Signature) {
        try {
            Signature s = Signature.getInstance(algorithm);
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(base64PublicKey))));
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(decode(base64Signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private static byte[] rsa(int mode, Key key, byte[] input, int block) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < input.length; i += block) {
            out.writeBytes(cipher.doFinal(input, i, Math.min(block, input.length - i)));
        }
        return out.toByteArray();
    }

    /** Tolerates the line breaks some Base64 encoders add. */
    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }
}
