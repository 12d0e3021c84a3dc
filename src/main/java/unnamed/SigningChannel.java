package unnamed;

public interface SigningChannel extends CardConnection {
    SignatureBundle signData(byte[] digest) throws Exception;
    /**
     * True means no real card signature is made; the session then skips sealing.
     */
    boolean isSimulated();
}
