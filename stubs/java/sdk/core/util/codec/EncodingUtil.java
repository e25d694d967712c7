// Stand-in for the SDK's encoding helper. The literals passed to decode hide the code's own
// strings; this stand-in decodes nothing and returns the text as given.
package sdk.core.util.codec;

import java.util.Base64;

public class EncodingUtil {
    public static String decode(String text, String charset) {
        return text;
    }

    public static String encodeBytes(byte[] data, int offset, int length, String charsetName) {
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        return Base64.getEncoder().encodeToString(part);
    }
}
