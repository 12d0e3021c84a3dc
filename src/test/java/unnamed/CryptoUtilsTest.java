/*
 * Checks the TLV length encoding at its boundary: a 0x81-byte value still takes a single length
 * byte, while a 0x82-byte value takes 0x82 followed by a two-byte length. Splitting the joined
 * bytes restores both values.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class CryptoUtilsTest {
    @Test
    public void lengthsAbove0x81TakeThe0x82FormAndSplitBack() {
        byte[] short81 = new byte[0x81];
        byte[] long82 = new byte[0x82];
        long82[0] = 7;
        byte[] joined = CryptoUtils.concatTlvs(short81, long82);
        // The first value takes 1 + 129 bytes and the second 3 + 130, for 263 in all.
        assertEquals(1 + 0x81 + 3 + 0x82, joined.length);
        assertEquals((byte) 0x81, joined[0]);
        assertArrayEquals(new byte[]{(byte) 0x82, 0x00, (byte) 0x82, 7}, java.util.Arrays.copyOfRange(joined, 1 + 0x81, 1 + 0x81 + 4));

        List<byte[]> parts = CryptoUtils.splitTlvs(joined);
        assertEquals(2, parts.size());
        assertArrayEquals(short81, parts.get(0));
        assertArrayEquals(long82, parts.get(1));
    }
}
