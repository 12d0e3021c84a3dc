/*
 * Exercises the card readers directly on a tapped Card, using the layout from Server.cardLayout.
 * The first test runs the personal PIN down until it locks. It then swaps the layout so that
 * verify reaches a file that is not a PIN. The second test turns off extended-length APDUs and
 * reads both certificates.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.nfc.Tag;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowIsoDep;

import standin.Card;
import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class ApduSessionTest {
    private final Card card;
    private final Tag tag;

    public ApduSessionTest() throws Exception {
        card = new Card("234567890123", "1234", "ABC123");
        tag = card.tap();
    }

    @Test
    public void verifyStatusesGiveTriesLeftThenLockedAndOthersThrow() throws Exception {
        ApduCardReader reader = new ApduCardReader(Server.cardLayout());
        reader.connect(tag);
        // Three wrong PINs draw status 63C2, 63C1 and 63C0, read as -2, -1 and 0 tries left; once
        // locked, the card answers 6984, and even the right PIN gives -100.
        assertEquals(-2, reader.sendCommandStatus("0000".getBytes()));
        assertEquals(-1, reader.sendCommandStatus("0000".getBytes()));
        assertEquals(0, reader.sendCommandStatus("0000".getBytes()));
        assertEquals(-100, reader.sendCommandStatus("1234".getBytes()));

        List<byte[]> layout = Server.cardLayout();
        // The PIN file's slot now holds the personal-number file, so verify targets a byte file,
        // the card answers 6981, and the reader throws with that status as its message.
        layout.set(2, CryptoUtils.concatTlvs(Card.PERSONAL_AID, Card.PERSONAL_NO_FILE, Card.PERSONAL_NO_FILE, new byte[2]));
        ApduCardReader misread = new ApduCardReader(layout);
        misread.connect(tag);
        CardException error = assertThrows(CardException.class, () -> misread.sendCommandStatus("1234".getBytes()));
        assertEquals("6981", error.getMessage());
    }

    @Test
    public void certificatesAreReadInChunksWithoutExtendedLength() throws Exception {
        TlvSectionSet session = new TlvSectionSet(Server.cardLayout());
        session.connect(tag);
        ((ShadowIsoDep) Shadow.extract(session.isoDep)).setExtendedLengthApduSupported(false);
        assertEquals(1, session.sendCommandStatus("ABC123".getBytes()));
        assertArrayEquals(card.signerCertificate.getEncoded(), session.fetchSignerCert());
        assertArrayEquals(card.caCertificate.getEncoded(), session.fetchCaCert());
    }
}
