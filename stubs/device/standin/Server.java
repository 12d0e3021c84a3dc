package standin;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.CryptoUtils;

/**
 * Stand-in for the signing server: issues an activation code for a key request, and opens the
 * sealed signature that the app sends back. Both are built and opened with the library's own
 * CryptoUtils, in the layout that CardSigningSession reads and writes.
 */
public class Server {
    public static final String AGREEMENT = "I, holder of personal number %s, agree to sign this agreement.";

    private final KeyPair keys = CryptoUtils.generateRsaKeyPair();

    /** What a sealed signature holds once it is opened. */
    public static class Opened {
        public X509Certificate signerCertificate;
        public X509Certificate caCertificate;
        public byte[] signature;
        public byte[] hash;
        public String text;
    }

    /**
     * The activation code's inner fields, which configure the card channels: [0] the command
     * headers (select by AID, select file, verify, PSO, read binary), [1] the signing application
     * (AID, PIN, key, signer and CA certificate files), [2] the personal-number application (AID,
     * PIN and personal-number files, a length block).
     */
    public static List<byte[]> cardLayout() {
        return new ArrayList<>(Arrays.asList(
                CryptoUtils.concatTlvs(new byte[]{0x00, (byte) 0xA4, 0x04, 0x0C}, new byte[]{0x00, (byte) 0xA4, 0x02, 0x0C},
                        new byte[]{0x00, 0x20, 0x00, (byte) 0x80}, new byte[]{0x00, 0x2A, (byte) 0x9E, (byte) 0x9A}, new byte[]{0x00, (byte) 0xB0}),
                CryptoUtils.concatTlvs(Card.SIGN_AID, Card.SIGN_PIN_FILE, Card.SIGN_KEY_FILE, Card.SIGNER_CERT_FILE, Card.CA_CERT_FILE),
                CryptoUtils.concatTlvs(Card.PERSONAL_AID, Card.PERSONAL_PIN_FILE, Card.PERSONAL_NO_FILE, new byte[]{0x00, 0x10})));
    }

    /**
     * keyRequest: getPk()'s Base64 of version and public key. The code holds the version, this
     * server's public key, an AES key and IV encrypted to the request's key, the card layout
     * encrypted under them, and the agreement format.
     */
    public String activationCode(String keyRequest) {
        List<byte[]> request = CryptoUtils.splitTlvs(Base64.getDecoder().decode(keyRequest));
        PublicKey requester = CryptoUtils.parsePublicKey(request.get(1));
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        byte[] layout = CryptoUtils.concatTlvs(cardLayout().toArray(new byte[0][]));
        return Base64.getEncoder().encodeToString(CryptoUtils.concatTlvs(
                new byte[]{0x02},
                keys.getPublic().getEncoded(),
                CryptoUtils.encryptRsa(requester, key),
                CryptoUtils.encryptRsa(requester, iv),
                CryptoUtils.encryptAes(new SecretKeySpec(key, "AES"), new IvParameterSpec(iv), layout),
                AGREEMENT.getBytes(StandardCharsets.UTF_8)));
    }

    /** Opens getSignature()'s Base64 with this server's private key. */
    public Opened open(String sealed) throws Exception {
        List<byte[]> parts = CryptoUtils.splitTlvs(Base64.getDecoder().decode(sealed));
        SecretKeySpec key = new SecretKeySpec(CryptoUtils.decryptRsa(keys.getPrivate(), parts.get(0)), "AES");
        IvParameterSpec iv = new IvParameterSpec(CryptoUtils.decryptRsa(keys.getPrivate(), parts.get(1)));
        Opened opened = new Opened();
        opened.signerCertificate = (X509Certificate) CryptoUtils.parseCertificate(CryptoUtils.decryptAes(key, iv, parts.get(2)));
        opened.caCertificate = (X509Certificate) CryptoUtils.parseCertificate(CryptoUtils.decryptAes(key, iv, parts.get(3)));
        opened.signature = CryptoUtils.decryptAes(key, iv, parts.get(4));
        opened.hash = CryptoUtils.decryptAes(key, iv, parts.get(5));
        opened.text = new String(CryptoUtils.decryptAes(key, iv, parts.get(6)), StandardCharsets.UTF_8);
        return opened;
    }
}
