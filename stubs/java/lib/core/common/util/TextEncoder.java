// Stand-in for the SDK's text encoder: URL-encodes as UTF-8.
package lib.core.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TextEncoder {
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
