// Stand-in for the SDK's character shift codec: every char is moved by n.
package sdk.core.util.codec;

public class ShiftCodec {
    public static String shift(String text, int n) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] + n);
        }
        return new String(chars);
    }
}
