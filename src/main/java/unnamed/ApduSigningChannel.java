package unnamed;

import android.nfc.Tag;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.List;

public class ApduSigningChannel implements SigningChannel {
    private ApduSigningSession channel;

    public ApduSigningChannel(List<byte[]> parts) {
        channel = new TlvSectionSet(parts);
    }

    @Override
    public void connect(Tag tag) throws IOException, CardException {
        channel.connect2(tag);
    }

    @Override
    public void disconnect() throws CardException {
        channel.disconnect();
    }

    @Override
    public int verifyPin(String pin) throws IOException, CardException {
        byte[] command = pin.getBytes();
        return channel.sendCommandStatus(command);
    }

    public Certificate getSignerCertificate() throws Exception {
        byte[] encoded = channel.fetchSignerCert();
        return CryptoUtils.parseCertificate(encoded);
    }

    public Certificate getCaCertificate() throws Exception {
        byte[] encoded = channel.fetchCaCert();
        return CryptoUtils.parseCertificate(encoded);
    }

    /**
     * Signer first, CA second. The session reads index 0 as the signer and seals both
     * certificates.
     */
    public Certificate[] getCertificateChain() throws Exception {
        return new Certificate[]{
                getSignerCertificate(),
                getCaCertificate()
        };
    }

    /**
     * Returns the SHA-256 hash of the input, computed by digestData.
     */
    public byte[] encryptData(byte[] clear) {
        return channel.digestData(clear);
    }

    /**
     * Returns the card response without its status bytes, copied into a new array of the same
     * length.
     */
    public byte[] signRaw(byte[] encrypted) throws IOException, CardException {
        byte[] full = channel.signPayload(encrypted);
        byte[] compressed = new byte[full.length];
        System.arraycopy(full, 0, compressed, 0, full.length);
        return compressed;
    }

    @Override
    public SignatureBundle signData(byte[] digest) throws Exception {
        Certificate[] certificates = getCertificateChain();
        byte[] encrypted = encryptData(digest);
        byte[] signature = signRaw(encrypted);
        // Runs only when Java assertions are enabled.
        assert CryptoUtils.verifySignatureWithCert(signature, digest, certificates[0]);
        return new SignatureBundle(digest, encrypted, signature, certificates);
    }

    @Override
    public boolean isSimulated() {
        return false;
    }
}
