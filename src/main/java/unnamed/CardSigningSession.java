/*
 * Runs the activation-based signing flow. A fresh RSA key pair is offered in a Base64 request, and
 * the returned activation code is decoded to obtain the server public key, a message format and an
 * AES-encrypted payload whose TLVs configure the card and signing channels. Then the card PIN is
 * verified, the personal number is read, the sign PIN is verified, and the built message is
 * signed. On a real card the signature, certificates and hashed input are sealed under a fresh AES
 * key that is wrapped with the server key. The calls must follow this order, and all of them must
 * go to the same instance, because each step reads fields set by earlier ones.
 */
package unnamed;

import android.nfc.Tag;

import com.bridefen.yoursign.Callable;
import com.bridefen.yoursign.LogicalException;
import com.bridefen.yoursign.Personal;

import java.io.Serializable;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CardSigningSession implements Serializable {

    /**
     * Leaves both channels null, so parseActivationCode creates them from the activation code.
     */
    public CardSigningSession() {
    }

    /**
     * Channels passed in here are kept, because parseActivationCode only fills channels that are
     * still null.
     */
    CardSigningSession(CardChannel cardChannel, SigningChannel signChannel) {
        this.cardChannel = cardChannel;
        this.signChannel = signChannel;
    }

    private final byte[] versionBytes = new byte[]{
            (byte) 0x02,
    };
    private KeyPair keyPair;

    /**
     * A new key pair replaces any earlier one on every call. parseActivationCode and sealing need
     * the private key from the latest request. The request holds two TLVs: the version byte and
     * the encoded public key.
     */
    public String buildKeyRequest() throws LogicalException {
        try {
            keyPair = CryptoUtils.generateRsaKeyPair();
            byte[] requestData = CryptoUtils.concatTlvs(new byte[][]{versionBytes, keyPair.getPublic().getEncoded()});
            return Base64.getEncoder().encodeToString(requestData);
        } catch (IllegalArgumentException e) {
            throw new LogicalException(LogicalException.Reason.CannotGeneratePk, e);
        }
    }

    /**
     * Builds the algorithm name passed to SecretKeySpec by adding 0x0A to each of the three stored
     * bytes and decoding the result with the default charset.
     */
    private String getAlgorithmName() {
        byte[] input = new byte[]{(byte) 0x37, (byte) 0x3b, (byte) 0x49,};
        byte[] decoded = new byte[3];
        for (int i = 0, j = 0; i < input.length; i++, j++) {
            decoded[j] = (byte) (input[i] + 0x0A);
        }
        return new String(decoded);
    }

    /**
     * Gives TLV positions in the decoded activation code. versionIndex has no initializer, so it
     * is 0. The code must therefore hold at least six TLVs in this order.
     */
    private static int versionIndex;
    private static int publicKeyIndex = 1;
    private static int wrappedKeyIndex = 2;
    private static int wrappedIvIndex = 3;
    private static int payloadIndex = 4;
    private static int textIndex = 5;

    private String activationCode;
    private PublicKey publicKey;
    private byte[] wrappedKey;
    private byte[] wrappedIv;
    private String messageFormat;

    public void parseActivationCode(String ac) throws LogicalException {
        activationCode = ac;
        try {
            if (ByteUtils.isNullOrEmpty(activationCode))
                throw new LogicalException(LogicalException.Reason.CannotParseAc, "ac is null");
            // Invalid Base64 raises IllegalArgumentException, which the catch below turns into
            // CannotParseAc.
            byte[] combined = Base64.getDecoder().decode(activationCode);
            List<byte[]> parts = CryptoUtils.splitTlvs(combined);
            byte[] version = parts.get(versionIndex);
            if (version[0] != versionBytes[0] || version.length != versionBytes.length)
                throw new LogicalException(LogicalException.Reason.CannotParseAc, "Mismatch version");
            byte[] pk = parts.get(publicKeyIndex);
            wrappedKey = parts.get(wrappedKeyIndex);
            wrappedIv = parts.get(wrappedIvIndex);
            byte[] payload = parts.get(payloadIndex);
            byte[] text = parts.get(textIndex);
            publicKey = CryptoUtils.parsePublicKey(pk);
            // The text becomes the format string for buildMessage, decoded with the platform
            // default charset.
            messageFormat = new String(text);
            // The key and IV are unwrapped with the private key from buildKeyRequest, so that
            // method must have run on this instance.
            byte[] key = decryptWithPrivateKey(wrappedKey);
            byte[] iv = decryptWithPrivateKey(wrappedIv);
            byte[] innerPayload = CryptoUtils.decryptAes(new SecretKeySpec(key, getAlgorithmName()), new IvParameterSpec(iv), payload);
            // The inner TLVs configure both channels. createCardChannel returns null when there
            // are fewer than three of them.
            List<byte[]> innerParts = CryptoUtils.splitTlvs(innerPayload);
            if (this.cardChannel == null)
                this.cardChannel = CardChannelFactory.createCardChannel(innerParts);
            if (this.signChannel == null)
                this.signChannel = CardChannelFactory.createSignChannel(innerParts);
        } catch (IllegalArgumentException e) {
            throw new LogicalException(LogicalException.Reason.CannotParseAc, e);
        }
    }

    private byte[] decryptWithPrivateKey(byte[] data) {
        return CryptoUtils.decryptRsa(keyPair.getPrivate(), data);
    }

    private SignatureBundle signedData;
    /**
     * Set only when sign or prepareAndSign finishes on a channel that is not simulated.
     */
    private byte[] sealedData;
    private CallbackForwarder cardPinCallback;
    private CallbackForwarder fetchCallback;
    private CallbackForwarder signPinCallback;
    private Callable signCallback;
    private CardChannel cardChannel;
    private SigningChannel signChannel;
    protected Personal personal;
    protected String personalNo;
    private String message;

    /**
     * messageFormat comes from the activation code and takes one argument; a null personalNo is
     * formatted as "null".
     */
    public String buildMessage() {
        message = String.format(messageFormat, personalNo);
        return message;
    }

    /**
     * Connect runs synchronously here. A connect failure is reported through the callback as
     * CannotReadNFC, and the lookup task is never started.
     */
    public void verifyCardPin(Tag tag, String pin, Callable callback) {
        cardPinCallback = new CallbackForwarder(callback);
        try {
            cardChannel.connect(tag);
            CodeLookupTask task = new CodeLookupTask(cardChannel, cardPinCallback);
            task.execute(pin);
        } catch (Exception e) {
            cardPinCallback.call(new LogicalException(LogicalException.Reason.CannotReadNFC, e), null);
        }
    }

    /**
     * The channel is not connected here. For ApduCardChannel, the connect in verifyCardPin must
     * already have run.
     */
    public void fetchPersonalNo(Callable callback) {
        fetchCallback = new CallbackForwarder(callback);
        // Stores the text as personalNo before forwarding it, so buildMessage can use it afterwards.
        ReadSessionTask task = new ReadSessionTask(cardChannel, new Callable() {
            @Override
            public void call(Exception e, Object value) {
                personalNo = (String) value;
                fetchCallback.call(e, personalNo);
            }
        });
        task.execute();
    }

    /**
     * Follows the same path as verifyCardPin, but on the signing channel. A successful check here
     * is needed before sign can use the card.
     */
    public void verifySignPin(Tag tag, String pin, Callable callback) {
        signPinCallback = new CallbackForwarder(callback);
        try {
            signChannel.connect(tag);
            CodeLookupTask task = new CodeLookupTask(signChannel, signPinCallback);
            task.execute(pin);
        } catch (Exception e) {
            signPinCallback.call(new LogicalException(LogicalException.Reason.CannotReadNFC, e), null);
        }
    }

    /**
     * Signs the current message, which buildMessage must have set first. The callback always
     * receives a null value, and results are read afterwards through getPersonal, getPersonalNo
     * and getSealedDataBase64.
     */
    public void sign(Callable callback) {
        signCallback = callback;
        EncryptTask task = new EncryptTask(signChannel, new Callable() {
            @Override
            public void call(Exception e, Object value) {
                signedData = (SignatureBundle) value;
                try {
                    // Index 0 of the chain is the signer certificate, and its fields fill
                    // personal.
                    Map signedMap = CryptoUtils.parseSignedFields((X509Certificate) signedData.getCertificates()[0]);
                    personal = new Personal(
                            (String) signedMap.get(CryptoUtils.Oids.nameOid),
                            (String) signedMap.get(CryptoUtils.Oids.addressOid),
                            (String) signedMap.get(CryptoUtils.Oids.dayOfBirthOid),
                            (String) signedMap.get(CryptoUtils.Oids.genderOid)
                    );
                    // Simulated channels give no sealed data, so sealedData keeps its earlier
                    // value.
                    if (!signChannel.isSimulated()) {
                        try {
                            // The unwrapped key and IV only provide arrays of the issued lengths.
                            // Their bytes are overwritten with random ones before use.
                            byte[] key = decryptWithPrivateKey(wrappedKey);
                            byte[] iv = decryptWithPrivateKey(wrappedIv);
                            // Each seal gets a fresh key and IV of the issued lengths, so no two
                            // seals, nor the activation code's payload, share them.
                            SecureRandom random = new SecureRandom();
                            random.nextBytes(key);
                            random.nextBytes(iv);
                            // Sealed layout: key and IV wrapped with the activation code's public
                            // key, then signer certificate, CA certificate, signature, hashed
                            // input and input, each encrypted under that key and IV.
                            byte[][] payloads = new byte[][]{
                                    CryptoUtils.encryptRsa(publicKey, key),
                                    CryptoUtils.encryptRsa(publicKey, iv),
                                    CryptoUtils.encryptAes(new SecretKeySpec(key, getAlgorithmName()), new IvParameterSpec(iv), signedData.getCertificates()[0].getEncoded()),
                                    CryptoUtils.encryptAes(new SecretKeySpec(key, getAlgorithmName()), new IvParameterSpec(iv), signedData.getCertificates()[1].getEncoded()),
                                    CryptoUtils.encryptAes(new SecretKeySpec(key, getAlgorithmName()), new IvParameterSpec(iv), signedData.getSignature()),
                                    CryptoUtils.encryptAes(new SecretKeySpec(key, getAlgorithmName()), new IvParameterSpec(iv), signedData.getHash()),
                                    CryptoUtils.encryptAes(new SecretKeySpec(key, getAlgorithmName()), new IvParameterSpec(iv), signedData.getInput())};
                            sealedData = CryptoUtils.concatTlvs(payloads);
                        } catch (IllegalArgumentException | CertificateEncodingException ex) {
                            // Thrown inside the outer try, so the catch below handles it like any
                            // other failure.
                            throw new LogicalException(LogicalException.Reason.CannotCreateSignature, ex);
                        }
                    }
                } catch (Exception cause) {
                    // An error reported by the task takes priority. Any exception raised here
                    // after such an error is dropped.
                    e = e == null ? cause : e;
                }
                // Any error reaches the caller wrapped as CannotCreateSignature, with a null value
                // in both cases.
                Exception wrapped = e == null ? null : new LogicalException(LogicalException.Reason.CannotCreateSignature, e);
                signCallback.call(wrapped, null);
            }
        });
        task.execute(message);
    }

    /**
     * Builds the message itself before signing. Unlike sign, it does not fill personal from the
     * certificate.
     */
    public void prepareAndSign(Callable callback) {
        signCallback = callback;
        buildMessage();
        EncryptTask task = new EncryptTask(signChannel, new Callable() {
            @Override
            public void call(Exception e, Object value) {
                signedData = (SignatureBundle) value;
                try {
                    if (!signChannel.isSimulated()) {
                        try {
                            byte[] key = decryptWithPrivateKey(wrappedKey);
                            byte[] iv = decryptWithPrivateKey(wrappedIv);
                            SecureRandom random = new SecureRandom();
                            random.nextBytes(key);
                            random.nextBytes(iv);
                            // The layout matches sign: wrapped key and IV, then the encrypted
                            // signer certificate, CA certificate, signature, hash and input.
                            byte[][] payloads = new byte[][]{
                                    CryptoUtils.encryptRsa(publicKey, key),
                                    CryptoUtils.encryptRsa(publicKey, iv),
                                    CryptoUtils.encryptAes(new SecretKeySpec(key, getAlgorithmName()), new IvParameterSpec(iv), signedData.getCertificates()[0].getEncoded()),
                                    CryptoUtils.encryptAes(new SecretKeySpec(key, getAlgorithmName()), new IvParameterSpec(iv), signedData.getCertificates()[1].getEncoded()),
                                    CryptoUtils.encryptAes(new SecretKeySpec(key, getAlgorithmName()), new IvParameterSpec(iv), signedData.getSignature()),
                                    CryptoUtils.encryptAes(new SecretKeySpec(key, getAlgorithmName()), new IvParameterSpec(iv), signedData.getHash()),
                                    CryptoUtils.encryptAes(new SecretKeySpec(key, getAlgorithmName()), new IvParameterSpec(iv), signedData.getInput())};
                            sealedData = CryptoUtils.concatTlvs(payloads);
                        } catch (IllegalArgumentException | CertificateEncodingException ex) {
                            throw new LogicalException(LogicalException.Reason.CannotCreateSignature, ex);
                        }
                    }
                } catch (Exception cause) {
                    e = e == null ? cause : e;
                }
                Exception wrapped = e == null ? null : new LogicalException(LogicalException.Reason.CannotCreateSignature, e);
                signCallback.call(wrapped, null);
            }
        });
        task.execute(message);
    }

    public Personal getPersonal() {
        return this.personal;
    }

    public String getPersonalNo() {
        return this.personalNo;
    }

    /**
     * sealedData must have been set by a finished non-simulated signing, or the encoder receives
     * null.
     */
    public String getSealedDataBase64() {
        return Base64.getEncoder().encodeToString(this.sealedData);
    }
}
