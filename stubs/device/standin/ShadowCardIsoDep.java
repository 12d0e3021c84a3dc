package standin;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Stand-in for the NFC reader (a device): a Robolectric shadow of IsoDep, registered in
 * robolectric.properties, that hands each command to the Card held to the reader. Extended length
 * APDUs are supported until a caller turns them off with setExtendedLengthApduSupported(false).
 */
@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowIsoDep {
    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        setExtendedLengthApduSupported(true);
        setMaxTransceiveLength(65279);
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] command) throws TagLostException {
        if (Card.held == null)
            throw new TagLostException("no card is held to the reader");
        return Card.held.answer(command);
    }
}
