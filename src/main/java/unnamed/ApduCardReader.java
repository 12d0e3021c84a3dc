/*
 * Reads a text value from a card file: it selects the file, reads a fixed 16-byte window and
 * decodes the value that follows the length field as UTF-8. Its command blocks are filled from
 * element 2 of the parts list, while ApduSession fills its own headers from element 0.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public class ApduCardReader extends ApduSession {

    public ApduCardReader(List<byte[]> parts) {
        super(parts);
        // The instance initializer has already set readerSlots when this runs, so loadSlots
        // overwrites the four static blocks in place, and those blocks are shared by every
        // instance.
        loadSlots(parts, 2, readerSlots);
    }

    private static final byte[] initBlock = new byte[]{0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
    private static final byte[] fileIdBlock = new byte[]{0x0, 0x0,};
    private static final byte[] textFileBlock = new byte[]{0x0, 0x0};
    private static final byte[] lengthBlock = new byte[]{0x0, 0x0};
    private byte[][] readerSlots;

    {
        // Keeps the order loadSlots fills: init data, file id, text file, then length block.
        readerSlots = new byte[][]{initBlock, fileIdBlock, textFileBlock, lengthBlock};
    }

    @Override
    protected byte[] getInitData() {
        return initBlock;
    }

    @Override
    protected byte[] getFileId() {
        return fileIdBlock;
    }

    /**
     * Reads 16 bytes, with the length field at index 2 and the value right after it. The
     * value must fit inside the 16 bytes read.
     */
    public String readText() throws IOException, CardException {
        int readLength = 16;
        byte[] prefix = sendAndRead(textFileBlock, readLength);

        // For example, if prefix[2] is 0x05, tl is 1 and l is 5, so bytes 3 to 7 are copied. If
        // prefix[2] is 0x82, tl is 3 and the value starts at index 5.
        int tl = getLengthFieldSize(prefix, 2);
        int l = getValueLength(prefix, 2);
        byte[] value = new byte[l];
        System.arraycopy(prefix, 2 + tl, value, 0, l);
        return ByteUtils.decodeUtf8(value);
    }
}
