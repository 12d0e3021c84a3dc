/*
 * Adds signing and certificate reading to ApduSession for cards whose file ids come from
 * subclasses. Signing selects a signing file, sends the header-prefixed data in a single sign
 * command with up to three transceive attempts, and returns the data without the status bytes.
 * Certificate reads go through readLengthPrefixed.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public abstract class ApduSigningSession extends ApduSession {

    protected ApduSigningSession(List<byte[]> parts) {
        super(parts);
    }

    /**
     * These bytes are sent as the data of the applet SELECT command through getInitData.
     */
    protected byte[] initData = {
            (byte) 0xd0, 0x0, 0x0, 0x0,
            0x0, 0x0, 0x0, 0x0,
            0x0, 0x01
    };

    @Override
    protected byte[] getInitData() {
        return initData;
    }

    /**
     * Sends a SELECT for the subclass signing file, so that the sign command that follows applies
     * to it.
     */
    protected void prepareSession() throws IOException, CardException {
        byte[] fileId = getSelectData();
        sendCommand(fileId);
    }

    public byte[] fetchSignerCert() throws IOException, CardException {
        return readLengthPrefixed(getCertFileData());
    }

    public byte[] fetchCaCert() throws IOException, CardException {
        return readLengthPrefixed(getCaFileData());
    }

    public byte[] signPayload(byte[] clear) throws IOException, CardException {
        byte[] prefixed = prependHeader(clear);
        return transmitSign(prefixed);
    }

    /**
     * Only the transceive step is retried. A failed select or a status other than 90 00 fails at
     * once.
     */
    protected byte[] transmitSign(byte[] data) throws IOException, CardException {
        prepareSession();
        byte[] command = buildSignCommand(data);
        byte[] response = transceiveWithRetry(command);
        if (!isSuccess(response)) {
            throw toException(response);
        }
        return stripStatus(response);
    }

    // Up to three attempts; the last failure is rethrown.
    protected byte[] transceiveWithRetry(byte[] command) throws IOException {
        int retryCount = 0;
        IOException exception = null;
        do {
            // The 60-second timeout set here stays on isoDep for every later command, replacing
            // the 30 seconds set by connect.
            isoDep.setTimeout(1000 * 60);
            try {
                return isoDep.transceive(command);
            } catch (IOException e) {
                exception = e;
                retryCount++;
            }
        } while (retryCount < 3);
        throw exception;
    }

    protected abstract byte[] getSelectData();

    protected abstract byte[] getCertFileData();

    protected abstract byte[] getCaFileData();
}
