package net.lorrerel.common;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Decodes the percent escapes of a URL part. Unlike java.net.URLDecoder it keeps a '%' that starts
 * no valid escape as it is, and it leaves '+' alone, so it suits URL paths.
 */
public final class LenientURLDecoder {
    private LenientURLDecoder() {
    }

    public static String decode(String s, String encoding) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder(s.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            // collect a run of escapes, so multi-byte characters decode as one
            while (i + 2 < s.length() && s.charAt(i) == '%' && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            }
            if (bytes.size() > 0) {
                // The encoding is looked up only here, so an unknown encoding throws only for
                // input that has escapes.
                result.append(bytes.toString(encoding));
                bytes.reset();
            }
            if (i < s.length()) {
                result.append(s.charAt(i++));
            }
        }
        return result.toString();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
