// Stand-in for the SDK's Base64 codec (java.util.Base64).
package lib.core.common.codec;

import java.util.Base64;

public class Base64Codec {
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
