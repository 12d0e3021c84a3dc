/*
 * Holds the result of one signing: the input, its hash, the signature and the certificate chain,
 * with the signer at index 0 and the CA at index 1.
 */
package unnamed;

import java.io.Serializable;
import java.security.cert.Certificate;

public class SignatureBundle implements Serializable {
    public SignatureBundle(byte[] input, byte[] hash, byte[] signature, Certificate[] certificates) {
        // The arrays are stored as given and the getters return those same references, so a caller
        // that changes them changes the bundle.
        this.input = input;
        this.hash = hash;
        this.signature = signature;
        this.certificates = certificates;
    }

    public byte[] getInput() {
        return input;
    }

    public byte[] getHash() {
        return hash;
    }

    public byte[] getSignature() {
        return signature;
    }

    public Certificate[] getCertificates() {
        return certificates;
    }

    private byte[] input;
    private byte[] hash;
    private byte[] signature;
    private Certificate[] certificates;
}
