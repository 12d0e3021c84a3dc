package unnamed;

import java.io.UnsupportedEncodingException;

public abstract class ByteUtils {
    public static final String[] EMPTY_STRINGS = new String[0];

    /**
     * UTF-8 is always available, so the catch does not run. Malformed bytes become replacement
     * characters, not an error.
     */
    public static String decodeUtf8(byte[] utf8) {
        try {
            return new String(utf8, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Lowercase, two digits per byte. The 0xff mask keeps negative bytes as 80..ff, so {-1, 10}
     * gives "ff0a".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
