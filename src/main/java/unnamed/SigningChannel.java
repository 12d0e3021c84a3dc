/*
 * A card connection that can sign data, and that reports whether the signature comes from a
 * simulated card.
 */
package unnamed;

public interface SigningChannel extends CardConnection {
    SignatureBundle signData(byte[] input) throws Exception;
    boolean isSimulated();
}
