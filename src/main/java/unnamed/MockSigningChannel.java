/*
 * A signing channel that needs no card. Its certificates come from CertificateStore, the input is
 * hashed on the host, and the bundle holds no real card signature. isSimulated returns true, so
 * CardSigningSession skips sealing.
 */
package unnamed;

import android.nfc.Tag;

import com.bridefen.yoursign.YourSign.PasswordVerificationCode;

import java.security.cert.Certificate;
import java.util.Base64;

public class MockSigningChannel implements SigningChannel {
    private boolean mockMode;
    public MockSigningChannel(boolean useCertStore){
        this.mockMode = useCertStore;
    }

    @Override
    public void connect(Tag tag) {
    }

    @Override
    public void disconnect() {
    }

    /**
     * Wrong PINs return -4, -3, -2, -1, 0 and then 0 from then on. The counter is never reset.
     */
    private int counter = -5;

    @Override
    public int verifyPin(String pin) {
        if (pin.equals("ABC123"))
            return PasswordVerificationCode.SUCCESS;
        counter++;
        counter = counter > 0 ? 0 : counter;
        return counter;
    }

    public Certificate getSignerCertificate() throws Exception {
        // Looks up the signer certificate by resource name. The CA certificate is loaded the same
        // way below.
        byte[] encoded = CertificateStore.getEncodedCertificate("cert.cer");
        return CryptoUtils.parseCertificate(encoded);
    }

    public Certificate getCaCertificate() throws Exception {
        byte[] encoded = CertificateStore.getEncodedCertificate("cacert.cer");
        return CryptoUtils.parseCertificate(encoded);
    }

    public Certificate[] getCertificateChain() throws Exception {
        return new Certificate[]{
                getSignerCertificate(),
                getCaCertificate()
        };
    }

    public byte[] hashData(byte[] clear) {
        return CryptoUtils.sha256(clear);
    }

    @Override
    public SignatureBundle signData(byte[] input) throws Exception {
        // No card is used, so connect and verifyPin need not run before this call.
        byte[] hash = hashData(input);
        byte[] signature = getEmptyBytes();
        Certificate[] certificates = getCertificateChain();
        return new SignatureBundle(input, hash, signature, certificates);
    }

    public byte[] getEmptyBytes(){
        return Base64.getDecoder().decode("");
    }

    @Override
    public boolean isSimulated() {
        return true;
    }
}
