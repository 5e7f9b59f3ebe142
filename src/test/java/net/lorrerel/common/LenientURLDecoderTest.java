/*
 * Checks that percent escapes decode as UTF-8 bytes, while plus signs and malformed or truncated
 * escapes stay as literal text.
 */
package net.lorrerel.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LenientURLDecoderTest {
    @Test
    public void decodesEscapesAndKeepsWhatIsNoEscape() throws Exception {
        assertEquals("/My Files/\u00e4+b", LenientURLDecoder.decode("/My%20Files/%C3%A4+b", "UTF-8"));
        assertEquals("100% %zz%4", LenientURLDecoder.decode("100% %zz%4", "UTF-8"));
    }
}
