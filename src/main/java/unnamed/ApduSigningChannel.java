/*
 * Implements SigningChannel on a real card through an APDU signing session built from the parts
 * list. Signing reads the signer and CA certificates from card files, hashes the input on the
 * host, has the card sign the header-prefixed hash, and bundles everything into a SignatureBundle.
 * connect and a successful verifyPin must come before signing.
 */
package unnamed;

import android.nfc.Tag;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.List;

public class ApduSigningChannel implements SigningChannel {
    private ApduSigningSession session;

    public ApduSigningChannel(List<byte[]> parts) {
        // The concrete session is TlvSectionSet, built from the same parts list.
        session = new TlvSectionSet(parts);
    }

    @Override
    public void connect(Tag tag) throws IOException, CardException {
        session.connect(tag);
    }

    @Override
    public void disconnect() throws CardException {
        session.disconnect();
    }

    @Override
    public int verifyPin(String pin) throws IOException, CardException {
        byte[] command = pin.getBytes();
        return session.sendCommandStatus(command);
    }

    public Certificate getSignerCertificate() throws Exception {
        // Each call reads the certificate file from the card again, so getCertificateChain
        // performs two file reads.
        byte[] encoded = session.fetchSignerCert();
        return CryptoUtils.parseCertificate(encoded);
    }

    public Certificate getCaCertificate() throws Exception {
        byte[] encoded = session.fetchCaCert();
        return CryptoUtils.parseCertificate(encoded);
    }

    public Certificate[] getCertificateChain() throws Exception {
        // Index 0 is the signer and index 1 is the CA. CardSigningSession depends on this order
        // when it parses fields and seals data.
        return new Certificate[]{
                getSignerCertificate(),
                getCaCertificate()
        };
    }

    public byte[] hashData(byte[] clear) {
        return session.digestData(clear);
    }

    public byte[] signRaw(byte[] hash) throws IOException, CardException {
        // signPayload prepends the fixed header to the hash before the card signs it. The response
        // data without its status bytes is copied into a new array.
        byte[] response = session.signPayload(hash);
        byte[] signature = new byte[response.length];
        System.arraycopy(response, 0, signature, 0, response.length);
        return signature;
    }

    @Override
    public SignatureBundle signData(byte[] input) throws Exception {
        // The certificates are read first, so a card read failure aborts the call before anything
        // is signed.
        Certificate[] certificates = getCertificateChain();
        byte[] hash = hashData(input);
        byte[] signature = signRaw(hash);
        // The assert runs only when Java assertions are enabled, so a mismatch does not stop
        // signing otherwise.
        assert CryptoUtils.verifySignatureWithCert(signature, input, certificates[0]);
        return new SignatureBundle(input, hash, signature, certificates);
    }

    @Override
    public boolean isSimulated() {
        return false;
    }
}
