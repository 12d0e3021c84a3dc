package unnamed;

import android.nfc.Tag;

import java.io.IOException;
import java.io.Serializable;

/**
 * connect must succeed before any other call. Implementations must be Serializable to live inside
 * the session.
 */
public interface CardConnection extends Serializable {
    void connect(Tag tag) throws IOException, CardException;

    void disconnect() throws CardException;

    // Returns 1 when the code is accepted, otherwise zero or a negative value.
    int verifyPin(String pin) throws IOException, CardException;
}
