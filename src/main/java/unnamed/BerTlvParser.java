package unnamed;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * Reader for TLVs with single-byte tags. A length is short form (below 0x80) or long form, where
 * the low seven bits count the length bytes that follow.
 */
public abstract class BerTlvParser {
    /**
     * Throws an index exception if start plus length runs past source.
     */
    public static byte[] copyRange(byte[] source, int start, int length) {
        byte[] result = new byte[length];
        System.arraycopy(source, start, result, 0, length);
        return result;
    }

    /**
     * lengthFieldSize(bytes, offset) will return the offset
     * from `offset` until the Value section
     */
    public static int lengthFieldSize(byte[] tlvs, int offset) {
        return parseLengthField(tlvs, offset, true);
    }

    /**
     * decodeLength(bytes, offset) will return the length of the value
     */
    public static int decodeLength(byte[] tlvs, int offset) {
        return parseLengthField(tlvs, offset, false);
    }

    /**
     * parseLengthField(bytes, offset, true) will return how many bytes
     * the Tag and Length fields occupy
     * parseLengthField(bytes, offset, false) will return just the
     * Value's length.
     */
    private static int parseLengthField(byte[] tlvs, int offset, boolean returnStructSize) {
        int temp = offset;
        // The tag is always one byte, so the length byte is always read at offset + 1.
        byte tag = tlvs[temp];

        if(returnStructSize) describeTag(tag);

        temp++;
        byte lb = tlvs[temp];

        // Length
        byte sign = (byte) ((lb & 0x080) >> 7);
        int blocklen = 0;
        if(sign == 0) { // 00-7F single byte
            blocklen = lb & 0x00FF;
            temp++;
        } else { // variable length byte array
            // Example: for 30 82 01 F4, 0x82 has the top bit set, so two length bytes follow. The
            // length is 0x01F4 = 500 and the header size is 4.
            int lengthBytes = lb & 0x7F;
            temp++;
            blocklen = decodeUnsigned(tlvs, temp, lengthBytes);
            temp += lengthBytes;
        }

        if(returnStructSize) {
            // Header size is the tag byte plus the length bytes: 2 for short form, 2 + n for n
            // long-form length bytes.
            return temp - offset;
        } else {
            return blocklen;
        }
    }

    /**
     * Keys are boxed Byte values, so lookups must pass a byte. An int key never matches.
     */
    private static Map tagClassNames = new HashMap() {{
        put((byte)0x00, "Universal");
        put((byte)0x01, "Application");
        put((byte)0x02, "Context");
        put((byte)0x04, "Private");
    }};

    private static Map tagFlagNames = new HashMap() {{
        put((byte)0x00, "Simple");
        put((byte)0x01, "Structure");
    }};

    private static Map tagNames = new HashMap() {{
        put((byte)0x01, "BOOLEAN");
        put((byte)0x02, "INTEGER");
        put((byte)0x03, "BIT STRING");
        put((byte)0x04, "OCTET STRING");
        put((byte)0x05, "NULL");
        put((byte)0x06, "OBJECT IDENTIFIER");
        put((byte)0x07, "ObjectDescriptor");
        put((byte)0x08, "EXTERNAL");
        put((byte)0x09, "REAL");
        put((byte)0x0a, "ENUMERATED");
        put((byte)0x0b, "(予約)");
        put((byte)0x0c, "UTF8String");
        put((byte)0x0d, "(予約)");
        put((byte)0x0f, "(予約)");
        put((byte)0x10, "SEQUENCE / SEQUENCE OF");
        put((byte)0x11, "SET / SET OF");
        put((byte)0x12, "NumericString");
        put((byte)0x13, "PrintableString");
        put((byte)0x14, "TeletexString");
        put((byte)0x15, "VideotexString");
        put((byte)0x16, "IA5String");
        put((byte)0x17, "UTCTime");
        put((byte)0x18, "GeneralizedTime");
        put((byte)0x19, "GraphicString");
        put((byte)0x1a, "VisibleString");
        put((byte)0x1b, "GeneralString");
        put((byte)0x1c, "CharacterString");
        put((byte)0x1d, "(予約)");
    }};

    private static void describeTag(byte tag) {
        // The tag splits into class (top two bits), constructed flag (bit 5) and number (low five
        // bits). For example, 0x30 gives class 0, flag 1, number 0x10.
        byte tagClass = (byte) ((tag & 0xC0) >> 6);
        byte tagFlag = (byte) ((tag & 0x20) >> 5);
        byte tagValue = (byte) (tag & 0x1F);
        String.format("%02X CLASS(%02X,%s),FLAG(%02X,%s),TAG(%02X,%s)",
                tag,
                tagClass,
                tagClassNames.get(tagClass),
                tagFlag,
                tagFlagNames.get(tagFlag),
                tagValue,
                tagNames.get(tagValue));
    }

    private static int decodeUnsigned(byte[] data, int offset, int length) {
        byte[] temp = new byte[length];
        System.arraycopy(data, offset, temp, 0, length);
        // Signum 1 reads the bytes as an unsigned big-endian number, so a leading 0x80 does not
        // make the length negative.
        return new BigInteger(1, temp).intValue();
    }

    /**
     * Returns the value of the TLV at offset 0 and ignores any trailing bytes. For example, 04 03
     * 41 42 43 yields 41 42 43.
     */
    public static byte[] extractContent(byte[] data) {
        int offset = lengthFieldSize(data, 0);
        int len = decodeLength(data, 0);
        return copyRange(data, offset, len);
    }
}
