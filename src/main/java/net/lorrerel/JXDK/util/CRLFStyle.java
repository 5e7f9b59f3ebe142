package net.lorrerel.JXDK.util;

import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.ParamList;

import org.jetbrains.annotations.NonNls;

/**
 * The line terminator style of text files, as the server stores it ("CRLFStyle" parameter) and as
 * the local platform uses it.
 */
public final class CRLFStyle {
    @NonNls private static final String PARAM_NAME = "CRLFStyle";

    /** DOS/Windows: CR LF */
    public static final CRLFStyle CRLF = new CRLFStyle("CRLF", 0, "\r\n");
    /** Unix: LF */
    public static final CRLFStyle LF = new CRLFStyle("LF", 1, "\n");
    /** classic Mac: CR */
    public static final CRLFStyle CR = new CRLFStyle("CR", 2, "\r");

    /**
     * These three constants are the only instances, so styles can be compared with ==. Lookups go
     * through them in this order.
     */
    private static final CRLFStyle[] VALUES = { CRLF, LF, CR };

    private final String name;
    private final int serverValue;
    private final String lineSeparator;

    private CRLFStyle(String name, int serverValue, String lineSeparator) {
        this.name = name;
        this.serverValue = serverValue;
        this.lineSeparator = lineSeparator;
    }

    public int getServerValue() {
        return serverValue;
    }

    /**
     * @return the style of the local platform's line separator
     */
    public static CRLFStyle getCRLFStyle() {
        // A null or unlisted separator falls back to LF.
        String separator = System.getProperty("line.separator");
        for (CRLFStyle style : VALUES) {
            if (style.lineSeparator.equals(separator)) {
                return style;
            }
        }
        return LF;
    }

    /**
     * @return the style with the given server value, or null for an unknown value
     */
    public static CRLFStyle getFromServerValue(int serverValue) {
        for (CRLFStyle style : VALUES) {
            if (style.serverValue == serverValue) {
                return style;
            }
        }
        return null;
    }

    /**
     * @return the style given in the "CRLFStyle" parameter, or null when the parameter is absent
     */
    public static CRLFStyle getFromParamList(ParamList params) throws MalformedDataException {
        if (params.get(PARAM_NAME) == null) {
            return null;
        }
        // An unknown number also gives null, so null means the parameter is either absent or
        // unknown.
        return getFromServerValue(params.getInt(PARAM_NAME));
    }

    public String toString() {
        return name;
    }
}
