/*
 * Converts between four-field time codes (hours, minutes, seconds, frames) and text such as
 * "01:02:03:04", through two shared instances. The strict instance rejects fields outside 0..23,
 * 0..59, 0..59 and 0..99, and the tolerant one clamps them to those bounds. Formatting writes each
 * field as two digits joined by one separator, optionally after a leading minus. Parsing strips a
 * leading minus, splits on any of four separator characters and checks or clamps each field the
 * same way. TimeCode objects are formatted from their internal array and sign, and parsing can
 * return the fields plus the sign as TimeCodeDetails.
 */
package net.lorrerel.wghelpers.timecode;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

public class TimeCodeFormat {

    public static final char DEFAULT_SEPARATOR = ':';
    public static final char DEFAULT_DROP_FRAME_SEPARATOR = ';';

    /**
     * Matches one separator character, so mixed separators are accepted when parsing, e.g.
     * "01:02;03.04" splits into four tokens.
     */
    private static final String TIME_CODE_SEPARATOR_REGEX = "[:;,.]";
    /**
     * Separators allowed when formatting; these are the same four characters the split pattern
     * accepts.
     */
    private static final Character[] SUPPORTED_SEPARATORS = new Character[]
            {':', ';', ',', '.'};
    public static final int TOKEN_COUNT = 4;

    /**
     * Created lazily by the synchronized getters, so concurrent first calls still create only one
     * instance of each.
     */
    private static TimeCodeFormat defaultFormat;
    private static TimeCodeFormat tolerantFormat;


    /**
     * Strict instance: an out-of-range field makes format throw IllegalArgumentException and parse
     * throw ParseException.
     */
    public static synchronized TimeCodeFormat getInstance() {
        if (defaultFormat == null) {
            defaultFormat = new TimeCodeFormat(false);
        }
        return defaultFormat;
    }

    /**
     * Tolerant instance: out-of-range fields are clamped, e.g. a minutes field of 75 becomes 59
     * and -3 becomes 0.
     */
    public static synchronized TimeCodeFormat getTolerantInstance() {
        if (tolerantFormat == null) {
            tolerantFormat = new TimeCodeFormat(true);
        }
        return tolerantFormat;
    }


    private DecimalFormat format;
    private final TwoDigitsFormat newFormater;
    private final boolean ignoreMaxMinValue;

    private TimeCodeFormat(boolean ignoreMaxMinValue) {
        this.ignoreMaxMinValue = ignoreMaxMinValue;
        newFormater = new TwoDigitsFormat();
    }

    /**
     * Lower bounds per field in hh, mm, ss, frames order; a new array is built on each call, so
     * callers may change it freely.
     */
    public static int[] getMinValue() {
        return new int[] {0, 0, 0, 0};
    }

    /**
     * Upper bounds in the same order; the frames bound is the fixed value 99 whatever the frame
     * rate.
     */
    public static int[] getMaxValue() {
        return new int[] {23, 59, 59, 99};
    }

    public static String[] getFieldNames() {
        return new String[] {
                "hh",
                "mm",
                "ss",
                "fps"
        };
    }

    public static List<Character> getSupportedSeparators() {
        return Arrays.asList(SUPPORTED_SEPARATORS);
    }

    public String format(TimeCode timeCode) {
        // Drop-frame codes get ';' by default and all others get ':'.
        final char separator = timeCode.isDropFrame() ? DEFAULT_DROP_FRAME_SEPARATOR : DEFAULT_SEPARATOR;
        return format(timeCode.getInternal(), timeCode.isNegative(), separator);
    }

    public String format(TimeCode timeCode, char separator) {
        return format(timeCode.getInternal(), timeCode.isNegative(), separator);
    }

    public String format(int[] values) {
        return format(values, DEFAULT_SEPARATOR);
    }

    /**
     * Writes the four fields without a sign. With the tolerant instance the clamped values are
     * written back into the caller's array, so values changes in place.
     */
    public String format(int[] values, char separator) {
        if (values == null) {
            throw new NullPointerException("values");
        }
        if (values.length != TOKEN_COUNT) {
            throw new IllegalArgumentException("Values length must be " + TOKEN_COUNT);
        }
        if (!getSupportedSeparators().contains(separator)) {
            throw new IllegalArgumentException("Seaprator not supported: '" + separator + "'");
        }

        StringBuilder result = new StringBuilder(14); // ~ "00:00:00:00".length();
        int[] maxValues = getMaxValue();
        int[] minValues  = getMinValue();

        for (int i = 0; i < values.length; i++) {
            // The original number is kept so the exception message reports what the caller passed,
            // not a clamped value.
            int value = values[i];
            if (ignoreMaxMinValue) {
                if(values[i] < minValues[i]) {
                    values[i] = minValues[i];
                } else if (values[i] > maxValues[i]) {
                    values[i] = maxValues[i];
                }
            } else {
                if (values[i] < minValues[i] || values[i] > maxValues[i]) {
                    throw new IllegalArgumentException("Illegal value: " + value);
                }
            }

            // The separator goes only between fields, so four fields give three separators, e.g.
            // {1,2,3,4} with ':' becomes "01:02:03:04".
            if (i != 0) {
                result.append(separator);
            }

            newFormater.format(result, values[i]);
        }

        return result.toString();
    }

    /**
     * Applies the same checks and clamping as the unsigned variant; the sign is only a prefix,
     * e.g. negative with {0,0,1,0} gives "-00:00:01:00".
     */
    public String format(int[] values, boolean negative, char separator) {
        if (values == null) {
            throw new NullPointerException("values");
        }
        if (values.length != TOKEN_COUNT) {
            throw new IllegalArgumentException("Values length must be " + TOKEN_COUNT);
        }
        if (!getSupportedSeparators().contains(separator)) {
            throw new IllegalArgumentException("Seaprator not supported: '" + separator + "'");
        }

        StringBuilder result = new StringBuilder(15); // ~ "-00:00:00:00".length();
        if (negative) {
            result.append("-");
        }

        int[] maxValues = getMaxValue();
        int[] minValues  = getMinValue();

        for (int i = 0; i < values.length; i++) {
            int value = values[i];
            if (ignoreMaxMinValue) {
                if(values[i] < minValues[i]) {
                    values[i] = minValues[i];
                } else if (values[i] > maxValues[i]) {
                    values[i] = maxValues[i];
                }
            } else {
                if (values[i] < minValues[i] || values[i] > maxValues[i]) {
                    throw new IllegalArgumentException("Illegal value: " + value);
                }
            }

            if (i != 0) {
                result.append(separator);
            }

            newFormater.format(result, values[i]);
        }

        return result.toString();
    }

    public int[] parse(String text) throws ParseException {
        if (text == null) {
            throw new NullPointerException("text");
        }
        return parseToArray(text);
    }

    public TimeCodeDetails parseTimeCodeDetails(String text) throws ParseException {
        if (text == null) {
            throw new NullPointerException("text");
        }
        // The sign is read here because parseToArray drops the minus before splitting.
        final boolean negative = text.startsWith("-");
        final int[] values = parseToArray(text);

        return new TimeCodeDetails(values[0], values[1], values[2], values[3], negative);
    }

    private int[] parseToArray(String text) throws ParseException {
        // Removing the minus first keeps it out of the first token, so "-00:00:01:00" parses as
        // {0,0,1,0}.
        if (text.startsWith("-")) {
            text = text.substring(1);
        }

        // split drops trailing empty strings, so "01:02:03:" gives three tokens and fails the
        // count check, while "01::03:04" keeps an empty token that fails parseInt.
        String[] tokens = text.split(TIME_CODE_SEPARATOR_REGEX);
        if (tokens.length != TOKEN_COUNT) {
            throw new ParseException("Illegal timecode format: " + text, 0);
        }

        int[] values = new int[tokens.length];
        int[] maxValues = getMaxValue();
        int[] minValues = getMinValue();
        for (int i = 0; i < values.length; i++) {
            try {
                values[i] = Integer.parseInt(tokens[i]);
                if (ignoreMaxMinValue) {
                    if (values[i] < minValues[i]) {
                        values[i] = minValues[i];
                    } else if (values[i] > maxValues[i]) {
                        values[i] = maxValues[i];
                    }
                } else {
                    if (values[i] < minValues[i] || values[i] > maxValues[i]) {
                        // The error offset is the field index, not a character position, e.g. a
                        // bad seconds field reports 2.
                        throw new ParseException("Illegal value: " + values[i], i);
                    }
                }
            } catch (NumberFormatException e) {
                throw new ParseException("Illegal value: " + tokens[i], i);
            }
        }

        return values;
    }


    /**
     * An efficient formater designed to output Integers with 2 digits.
     * Output numbers between 00 and 99.
     *
     */
    private static class TwoDigitsFormat {

        /**
         * Pads single digits with a leading zero, e.g. 7 becomes "07" and 42 stays "42"; the
         * callers in this class pass values already checked or clamped to 0..99.
         */
        public void format(StringBuilder b, int value) {
            assert value < 100;
            if (value < 10) {
                b.append("0");
                b.append(value);
            } else {
                b.append(value);
            }
        }
    }
}
