/*
 * Adapts the card-reading APDU protocol to CardChannel by passing every call to an ApduCardReader
 * built from the same parts list. Because the reader has no IsoDep until connect runs, connect
 * must come before verifyPin or readText.
 */
package unnamed;

import android.nfc.Tag;

import java.io.IOException;
import java.util.List;

public class ApduCardChannel implements CardChannel {

    public ApduCardChannel(List<byte[]> parts) {
        protocol = new ApduCardReader(parts);
    }

    private ApduCardReader protocol;

    @Override
    public void connect(Tag tag) throws IOException, CardException {
        protocol.connect(tag);
    }

    @Override
    public void disconnect() throws CardException {
        protocol.disconnect();
    }

    @Override
    public int verifyPin(String pin) throws IOException, CardException {
        // The PIN goes to the card as its bytes in the platform default charset. A rejected or
        // locked PIN comes back as a return code, and any other failing status is thrown as
        // CardException.
        byte[] command = pin.getBytes();
        return protocol.sendCommandStatus(command);
    }

    @Override
    public String readText() throws IOException, CardException {
        return protocol.readText();
    }
}
