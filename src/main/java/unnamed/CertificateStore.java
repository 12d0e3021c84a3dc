package unnamed;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class CertificateStore {
    private static final Map<String, String> certificatesByName = new HashMap<>();

    /**
     * Returns an X509Certificate as a byte array.
     *
     * @throws NullPointerException if the alias is missing
     * @throws IllegalArgumentException if the cert has invalid PEM format
     */
    public static byte[] getEncodedCertificate(String alias) {
        // The PEM is parsed and re-encoded, so callers get DER bytes, not the stored text. An
        // unknown alias fails before any parsing.
        try {
            return CryptoUtils.parseCertificatePem(Objects.requireNonNull(certificatesByName.get(alias))).getEncoded();
        } catch (CertificateEncodingException e) {
            throw new IllegalArgumentException(e);
        } catch (CertificateException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
