/*
 * Base class for an ISO 7816 APDU session over Android IsoDep. It builds select, verify, read and
 * sign commands from header blocks that are loaded from the parts list. connect opens the tag and
 * selects the applet. Each later operation selects a file and then transceives, and every response
 * is checked for status 90 00 before its two status bytes are stripped. Subclasses supply the file
 * id and the applet init data. isoDep is transient, so a deserialized session must call connect
 * again.
 */
package unnamed;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.bridefen.yoursign.YourSign.PasswordVerificationCode;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ApduSession implements Serializable {
    /**
     * This marker byte comes before a two-byte length when the length is above 255.
     * lengthFieldSize and decodeLength recognise the same value.
     */
    private static final byte[] longLengthTag = new byte[]{(byte) 0x82,};
    /**
     * This leading zero byte comes before a two-byte Le value in encodeShortLength.
     */
    private static final byte[] zeroTag = new byte[]{(byte) 0x0,};
    protected transient IsoDep isoDep = null;

    protected ApduSession(List<byte[]> parts) {
        // Field initializers have already created these header arrays, so loadSlots can copy
        // card-specific bytes into them in place.
        slots = new byte[][]{selectAppletHeader, selectFileHeader, verifyHeader, signHeader, readHeader};
        // The raw HashMap is keyed by the header arrays themselves, and byte[] keys are compared
        // by identity. The keys therefore stay valid after loadSlots changes their contents.
        slotLabels = new HashMap();
        header = new byte[]{(byte) 0x30, (byte) 0x31, (byte) 0x30, (byte) 0x0d, (byte) 0x06, (byte) 0x09, (byte) 0x60, (byte) 0x86, (byte) 0x48, (byte) 0x01, (byte) 0x65, (byte) 0x03, (byte) 0x04, (byte) 0x02, (byte) 0x01, (byte) 0x05, (byte) 0x00, (byte) 0x04, (byte) 0x20};
        // Fills the five headers, in slot order, from the TLVs of element 0 of the parts list.
        loadSlots(parts, 0, slots);
        slotLabels.put(selectAppletHeader, "cfb3dc6f070898");
        slotLabels.put(selectFileHeader, "7e19daf013893f");
        slotLabels.put(verifyHeader, "7fcae4ccc05dd3");
        slotLabels.put(signHeader, "e47b81a613009b");
        slotLabels.put(readHeader, "5e10cd8e0f6670");
    }

    /**
     * Copies the i-th TLV value from parts[index] into slots[i], starting at byte 0. Each value
     * must be no longer than its slot, and there must be no more values than slots. Bytes after a
     * shorter value keep their previous contents.
     */
    protected static void loadSlots(List<byte[]> parts, int index, byte[][] slots) {
        List<byte[]> values = CryptoUtils.splitTlvs(parts.get(index));
        int slotIndex = 0;
        for (byte[] entry : values) {
            for (int i = 0; i < entry.length; i++) {
                System.arraycopy(entry, 0, slots[slotIndex], 0, entry.length);
            }
            slotIndex++;
        }
    }

    private byte[][] slots;
    private byte[] selectAppletHeader = new byte[]{0x0, 0x0, 0x0, 0x0};
    private byte[] selectFileHeader = new byte[]{0x0, 0x0, 0x0, 0x0};
    private byte[] verifyHeader = new byte[]{0x0, 0x0, 0x0, 0x0};
    private byte[] signHeader = new byte[]{(byte) 0x80, 0x0, 0x0, 0x0};
    private byte[] readHeader = new byte[]{0x0, 0x0};

    public void connect(Tag tag) throws IOException, CardException {
        // Connects synchronously and allows 30 seconds per transceive. Selecting the applet right
        // away means every later command runs inside it.
        isoDep = IsoDep.get(tag);
        isoDep.connect();
        isoDep.setTimeout(1000 * 30);
        selectApplet();
    }

    public void disconnect() throws CardException {
        try {
            isoDep.close();
            // isoDep is cleared only after a successful close. On failure the exception is printed
            // and rethrown wrapped in CardException.
            isoDep = null;
        } catch (IOException e) {
            e.printStackTrace();
            throw new CardException(e);
        }
    }

    protected void selectApplet() throws IOException, CardException {
        byte[] command = buildSelectAppletCommand();
        byte[] response = isoDep.transceive(command);
        if (!isSuccess(response)) {
            throwError(response);
        }
    }

    /**
     * Despite its name, this sends a SELECT for fileId and succeeds or throws. It returns no data.
     */
    protected void sendCommand(byte[] fileId) throws IOException, CardException {
        byte[] command = buildSelectFileCommand(fileId);
        byte[] response = isoDep.transceive(command);
        if (!isSuccess(response)) {
            throwError(response);
        }
    }

    /**
     * Selects the file, then reads length bytes starting at offset zero.
     */
    protected byte[] sendAndRead(byte[] fileId, int length) throws IOException, CardException {
        // The file selection stays in effect, so a following readChunk or readAll reads from this
        // same file.
        sendCommand(fileId);
        byte[] command = buildLengthCommand(length);
        byte[] response = isoDep.transceive(command);
        if (!isSuccess(response)) {
            throw toException(response);
        }
        return stripStatus(response);
    }

    protected byte[] readChunk(int offset, int length) throws IOException, CardException {
        byte[] command = buildReadCommand(offset, length);
        byte[] response = isoDep.transceive(command);
        if (!isSuccess(response)) {
            throw toException(response);
        }
        return stripStatus(response);
    }

    /**
     * Reads totalLength bytes of the selected file in chunks, using the chunk's offset as the
     * two-byte P1-P2 of each READ.
     */
    protected byte[] readAll(int totalLength) throws IOException, CardException {
        Log.i("YourSignLib", "isoDep.isExtendedLengthApduSupported:" + isoDep.isExtendedLengthApduSupported());
        Log.i("YourSignLib", "isoDep.getMaxTransceiveLength:" + isoDep.getMaxTransceiveLength());
        List<byte[]> parts = new ArrayList<byte[]>();

        // For example, with the default of 255 and totalLength 600, the loop reads 255 bytes at
        // offset 0, 255 at offset 255 and 90 at offset 510.
        int chunkSize = 256 - 1;
        if (isoDep.isExtendedLengthApduSupported())
            chunkSize = isoDep.getMaxTransceiveLength();
        int offset = 0;
        int remaining = totalLength;
        while (0 < remaining) {
            int length = chunkSize < remaining ? chunkSize : remaining;
            byte[] part = readChunk(offset, length);
            parts.add(part);
            offset += length;
            remaining -= length;
        }
        // Parts are copied at their actual lengths. If the card returns fewer bytes than were
        // asked, the tail of all stays zero.
        byte[] all = new byte[totalLength];
        int position = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, position, part.length);
            position += part.length;
        }
        return all;
    }

    /**
     * Reads a whole tag-length-value object from a file. A short read finds the length, and then
     * the full object, including the tag and length bytes, is read from offset 0.
     */
    protected byte[] readLengthPrefixed(byte[] fileId) throws IOException, CardException {
        int prefixLength = 5;

        byte[] prefix = sendAndRead(fileId, prefixLength);

        int tl = getLengthFieldSize(prefix, 1);
        int l = getValueLength(prefix, 1);
        // For example, if the prefix is 30 82 04 A0 ..., tl is 3 and l is 0x04A0 = 1184, so 1 + 3
        // + 1184 = 1188 bytes are read. A one-byte length of 0x40 gives 1 + 1 + 64 = 66.
        int totalLength = 1 + tl + l;

        byte[] all = readAll(totalLength);
        return all;
    }

    /**
     * Selects the subclass file first, then sends VERIFY. For example, status 63 C2 returns -2.
     * Any status other than success, 63 xx or 69 84 is thrown as CardException.
     */
    public int sendCommandStatus(byte[] data) throws IOException, CardException {
        selectFile();
        byte[] command = buildVerifyCommand(data);
        byte[] response = isoDep.transceive(command);
        if (isSuccess(response))
            return PasswordVerificationCode.SUCCESS;
        // 63 Cx: rejected, low nibble holds the remaining tries
        if (0x63 == getSw1(response))
            return -(getSw2(response) & 0xf);
        // 69 84: reference data not usable
        if (0x69 == getSw1(response) && (byte) 0x84 == getSw2(response))
            return PasswordVerificationCode.ALREADY_LOCKED;
        throwError(response);
        return 200;
    }

    /**
     * Returns a new array with the fixed header bytes followed by data. Neither input is modified.
     */
    public byte[] prependHeader(byte[] data) {
        byte[] prefix = this.header;
        byte[] all = new byte[prefix.length + data.length];
        System.arraycopy(prefix, 0, all, 0, prefix.length);
        System.arraycopy(data, 0, all, this.header.length, data.length);
        return all;
    }

    public byte[] digestData(byte[] data) {
        return CryptoUtils.sha256(data);
    }

    protected void selectFile() throws IOException, CardException {
        sendCommand(getFileId());
    }

    protected byte[] buildSelectAppletCommand() {
        // Produces the applet SELECT header, Lc, and then the init data from the subclass.
        return logAndReturn(concat(new byte[][]{selectAppletHeader, encodeLength(getInitData().length), getInitData()}));
    }

    protected byte[] buildSelectFileCommand(byte[] data) {
        return logAndReturn(concat(new byte[][]{selectFileHeader, encodeLength(data.length), data}));
    }

    protected byte[] buildVerifyCommand(byte[] data) {
        return logAndReturn(concat(new byte[][]{verifyHeader, encodeLength(data.length), data}));
    }

    protected byte[] buildLengthCommand(int l) {
        // READ at offset 00 00 with Le taken from l. sendAndRead uses it to read from the start of
        // the file.
        return logAndReturn(concat(new byte[][]{readHeader, new byte[]{0, 0}, encodeShortLength(l)}));
    }

    protected byte[] buildReadCommand(int offset, int length) {
        // toTwoBytes keeps only the low 16 bits, so offsets must stay below 65536.
        byte[] pos = toTwoBytes(offset);
        byte[] data = concat(new byte[][]{readHeader, pos, encodeShortLength(length)});
        return logAndReturn(data);
    }

    protected byte[] buildSignCommand(byte[] data) {
        // The sign command ends with a single 00 byte as Le, because encodeShortLength(0) returns
        // one zero byte.
        return logAndReturn(concat(new byte[][]{signHeader, encodeLength(data.length), data, encodeShortLength(0)}));
    }

    /**
     * Joins the arrays in argument order into one new array. With no arguments it returns an empty
     * array.
     */
    protected byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] all = new byte[length];
        int position = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, position, part.length);
            position += part.length;
        }
        return all;
    }

    /**
     * For example, 200 encodes as C8, and 300 encodes as 82 01 2C.
     */
    protected byte[] encodeLength(int length) {
        if (255 < length)
            return concat(new byte[][]{longLengthTag, toTwoBytes(length)});
        else
            return new byte[]{(byte) length};
    }

    /**
     * For example, 300 encodes as 00 01 2C, while 0 encodes as the single byte 00.
     */
    protected byte[] encodeShortLength(int length) {
        if (255 < length)
            return concat(new byte[][]{zeroTag, toTwoBytes(length)});
        else
            return new byte[]{(byte) length};

    }

    protected int getLengthFieldSize(byte[] data, int index) {
        return lengthFieldSize(data[index]);
    }

    /**
     * Always reads three bytes from offset, even when the length is one byte, so data must hold at
     * least offset + 3 bytes.
     */
    protected int getValueLength(byte[] data, int offset) {
        int index = offset;
        byte b = data[index++];
        byte l2 = data[index++];
        byte l3 = data[index];
        int l = decodeLength(b, l2, l3);
        // A negative value can only come from the 0x82 form when the first length byte has its
        // high bit set, because decodeLength shifts that signed byte.
        if (l < 0)
            throw new IllegalArgumentException("byte :" + offset + ", l:" + l);
        return l;
    }

    /**
     * Big-endian: 0x012C becomes 01 2C. Higher bits are dropped.
     */
    protected byte[] toTwoBytes(int length) {
        return new byte[]{(byte) ((length >> 8) & 0xFF), (byte) (length & 0xFF)};
    }

    protected boolean isSuccess(byte[] response) {
        Log.i("YourSignLib", String.format(" <= SW1:%02X SW2:%02X", getSw1(response), getSw2(response)));
        // Both bytes are compared as signed bytes, so 0x90 is written with a byte cast.
        return getSw1(response) == (byte) 0x90 && getSw2(response) == (byte) 0x0;
    }

    /**
     * The response must hold at least the two status bytes, or a NegativeArraySizeException
     * follows.
     */
    protected byte[] stripStatus(byte[] response) {
        byte[] data = new byte[response.length - 2];
        System.arraycopy(response, 0, data, 0, response.length - 2);
        return data;
    }

    protected byte getSw1(byte[] response) {
        return response[response.length - 2];
    }

    protected byte getSw2(byte[] response) {
        return response[response.length - 1];
    }

    protected CardException toException(byte[] response) {
        String data = ByteUtils.toHex(response);
        return new CardException(data);
    }

    protected void throwError(byte[] response) throws CardException {
        throw toException(response);
    }

    protected abstract byte[] getFileId();

    protected abstract byte[] getInitData();

    private Map slotLabels;

    /**
     * Logs the label of the first header in HashMap iteration order whose bytes begin the command.
     * Commands with no matching header are returned without a log line.
     */
    protected byte[] logAndReturn(byte[] data) {
        Map.Entry entry = null;
        for (Iterator iterator = slotLabels.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry slotLabel = (Map.Entry) iterator.next();
            if (startsWith((byte[]) slotLabel.getKey(), data)) {
                entry = slotLabel;
                break;
            }
        }
        if (entry != null)
            Log.i("YourSignLib", String.format(" => %s", entry.getValue()));
        return data;
    }

    /**
     * data must be at least as long as block, or the comparison reads past its end. An empty block
     * matches any data.
     */
    protected boolean startsWith(byte[] block, byte[] data) {
        int index = 0;
        for (byte b : block) {
            if (b != data[index])
                return false;
            index++;
        }
        return true;
    }

    /**
     * 0x82 means one marker byte plus two length bytes, giving 3. Any other byte is a one-byte
     * length, giving 1.
     */
    protected int lengthFieldSize(byte l) {
        if (l == (byte) 0x82) {
            return 3;
        } else {
            return 1;
        }
    }

    protected int decodeLength(byte l, byte l2, byte l3) {
        if (l == (byte) 0x82) {
            // For example, 82 01 2C gives 300, and 0x40 in the one-byte form gives 64.
            return (l2 << 8) | (l3 & 0xff);
        } else {
            return l & 0xff;
        }
    }

    /**
     * Fixed bytes that prependHeader places before the data to be signed, set in the constructor.
     */
    byte[] header;
}
