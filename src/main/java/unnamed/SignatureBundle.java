package unnamed;

import java.io.Serializable;
import java.security.cert.Certificate;

/**
 * Result of one signing: the input given to the channel, its hash, the signature, and the
 * certificates with the signer first and the CA second.
 */
public class SignatureBundle implements Serializable {
    public SignatureBundle(byte[] input, byte[] encrypted, byte[] signature, Certificate[] certificates) {
        this.input = input;
        this.encrypted = encrypted;
        this.signature = signature;
        this.certificates = certificates;
    }

    public byte[] getInput() {
        return input;
    }

    public byte[] getEncrypted() {
        return encrypted;
    }

    public byte[] getSignature() {
        return signature;
    }

    public Certificate[] getCertificates() {
        return certificates;
    }

    private byte[] input;
    private byte[] encrypted;
    private byte[] signature;
    private Certificate[] certificates;
}
