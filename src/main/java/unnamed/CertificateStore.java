package unnamed;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class CertificateStore {
    private static final Map<String, String> certificatesByName = new HashMap<>();

    // The mock signing channel's certificates: a signer whose subjectAltName holds the six
    // personal fields, and the CA that issued it.
    static {
        certificatesByName.put("cert.cer", "-----BEGIN CERTIFICATE-----\n"
                + "MIIDezCCAmOgAwIBAgIGAaJ/0EsGMA0GCSqGSIb3DQEBCwUAMBIxEDAOBgNVBAMM\n"
                + "B01vY2sgQ0EwHhcNMjYxMjE1MTcwNDQ2WhcNNDYxMjExMTcwNDQ2WjAWMRQwEgYD\n"
                + "VQQDDAtNb2NrIHNpZ25lcjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEB\n"
                + "AN9IbhHwlaekZeSCfEV4VhG8tZUukiSsgG17/DvI8mwIlQJ7/S+2NRGenQrDOFa2\n"
                + "5K1TWQHGTyi0lk5dfAN09dJEGUKCbfOSr2gig/nymp9sJnCLT+o3d0fya2fpHS1p\n"
                + "FRuCNIqum0yJxMDVHFXCAirR14fUxe8PHXL3x3sarh7Z1IRW7iWidQ1pRHLR+wag\n"
                + "UfDvQ7BKwE5VrNmh6IxCIzJiyLJguyPYUEgdtcPubnN12q4C03eQuzkZtjwGz4T9\n"
                + "7197W39K6v84IL3vn3u/XiK4ZQ9688WzHdP28re9HeCEeiEQU2qXd2ZAMIJXmZG6\n"
                + "xHVGkKzhjHap1lw2w/jE78UCAwEAAaOB0jCBzzCBzAYDVR0RBIHEMIHBoBkGCiqD\n"
                + "CIybVQgFBQGgCwwJTW9jayBOYW1loBkGCiqDCIybVQgFBQKgCwwJTU9DSyBOQU1F\n"
                + "oBEGCiqDCIybVQgFBQOgAwwBRqAaBgoqgwiMm1UIBQUEoAwMCjIwMDAtMDEtMDGg\n"
                + "LAYKKoMIjJtVCAUFBaAeDBwxLTItMyBNb2NrIFN0cmVldCwgTW9jayBDaXR5oCwG\n"
                + "CiqDCIybVQgFBQagHgwcMS0yLTMgTU9DSyBTVFJFRVQsIE1PQ0sgQ0lUWTANBgkq\n"
                + "hkiG9w0BAQsFAAOCAQEAOPAVi2EL5dxuYR5DaO11buyEtkbBI0v+ZYdx0da0NXCc\n"
                + "My9Mnd9JkGmQs2mjixuDInLuT8QGEWndCuNOMB74p02C7OWxREFLREjFdAe8kfF+\n"
                + "5+JqOxW78XC5Kko4mak8cUFnD/FOo2AFdxo0A6fJcC+sYskf584R2kU0Pzp3m0NR\n"
                + "UogREckIPOp/XfKzgBnTHJqr9OeXMWMiQEnJFu2irJEj/JjXdPkhNrC/nM3l3+cF\n"
                + "gRar6S1QtbseNVGGpbwVGXynDXTFyWAgwRhCjkYGkDtJzrRYS+znOQcC635OaH93\n"
                + "UkahBi1X+R9J2CFk8s1mRRffSJOD8ynNCp+idTwShQ==\n"
                + "-----END CERTIFICATE-----\n");
        certificatesByName.put("cacert.cer", "-----BEGIN CERTIFICATE-----\n"
                + "MIICojCCAYqgAwIBAgIGAaJ/0EoIMA0GCSqGSIb3DQEBCwUAMBIxEDAOBgNVBAMM\n"
                + "B01vY2sgQ0EwHhcNMjYxMjE1MTcwNDQ2WhcNNDYxMjExMTcwNDQ2WjASMRAwDgYD\n"
                + "VQQDDAdNb2NrIENBMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw6mc\n"
                + "2zP2Ih/czrCRTf1VoYYaSsLGLYOawhncYbExTlEmh38mJbSYkKQpZ2jtCuMNMWRg\n"
                + "HqAgoX4PnmPi9krbnDWBECGczmdJkwF5yOScXf6DlH1ET3zzJj8Gk8cgfvYFNInh\n"
                + "jOACRiPYD3Qs31XQI8BEwP2WSdkN2x5OLqSCRLjoUd80zPd6k4dhDGwrSl5TwEj2\n"
                + "se5jSWaBAjNY6KD/aMnS/H2oiW4Gl+QGngUfUoEAzd6mPD0KHeliegzxBjAuAtZI\n"
                + "d9Vn3s5VrpRtt8CMx6r1bGnZ23NsbkMoqnBe18BlrTW1sq8R2tADM/4pdyaIPzGK\n"
                + "u1pLpEKGJpc4JV0i0wIDAQABMA0GCSqGSIb3DQEBCwUAA4IBAQCmZ87T9Spw6N45\n"
                + "sMTLojA9X+jxg4FtsxQUPfxRF8AMAr5WGtJjRUse71zhg937mY2JAZsMhEe5QKkv\n"
                + "XbhKeLMkTJxcToxGccwS6d92HzQ79O1dzBxjhX2B96Gx6kNywo1FqGSljLDbVE2p\n"
                + "ResdnTvprWY4aBdU+9ETNUn0rjmsgGsxU1exCT2+ZkrPVXM3lKrGXImqE9BWasPf\n"
                + "sbFBWDWUpuOcoRbbYBUqKfPYgq5IkkEtTFHM8HKZL+zCRfT1wIA3Fw9SRyhjyREJ\n"
                + "8BWnTuRCVADGQJV32Xb/Rr/H4u+sqiogW1FT21Ggat07K2CBfi1FQOrzVIu0+881\n"
                + "/6DZEDKl\n"
                + "-----END CERTIFICATE-----\n");
    }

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
