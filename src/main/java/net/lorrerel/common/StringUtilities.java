package net.lorrerel.common;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

/**
 * Utilities class for String operations.
 */
public class StringUtilities {
    /**
     * Each thread gets its own DecimalFormat, because NumberFormat instances are not thread-safe
     * and appendOptimalFileSize mutates the shared format while formatting.
     */
    private static ThreadLocal<NumberFormat> fileSizeFormat = new ThreadLocal<NumberFormat>() {
        @Override
        protected NumberFormat initialValue() {
            // The pattern always shows two decimals and at least one integer digit, so 1536 bytes
            // divided by KILO gives "1.50".
            return new DecimalFormat("######0.00");
        }
    };

    // defines some constants
    private static final long KILO = 1024;
    /**
     * The units are binary multiples of 1024, so MEGA is 1048576 and TERA is 1099511627776, which
     * still fits easily in a long.
     */
    private static final long MEGA = KILO * KILO;
    private static final long GIGA = MEGA * KILO;
    private static final long TERA = GIGA * KILO;

    /**
     * The backslash must stay first: escapeSpecialCharacters would otherwise double the
     * backslashes it has just inserted before the later characters.
     */
    @NonNls
    private final static String[] specialCars = new String[]{
            "\\", "$", "^", ".", ",", "*", "+", "[", "]", "=", "\"", "|", "{", "}", "(", ")", "?", "<", ">"
    };

    // no instances allowed
    private StringUtilities() {
    }

    /**
     * Checks two strings for equality taking into
     * account the fact of they can be null.
     *
     * @param str1 a string to check for equality.
     * @param str2 a string to check for equality.
     * @return true or false.
     */
    public static boolean equals(@NonNls final String str1, @NonNls final String str2) {
        if (str1 == null) {
            // returns true if the second is also null else false
            return str2 == null;
        } else {
            // return equals method
            return str1.equals(str2);
        }
    }

    /**
     * Checks two strings for equality ignoring case taking into
     * account the fact of they can be null.
     *
     * @param str1 a string to check for equality.
     * @param str2 a string to check for equality.
     * @return true or false.
     */
    public static boolean equalsIgnoreCase(@NonNls final String str1, @NonNls final String str2) {
        if (str1 == null) {
            // returns true if the second is also null else false
            return str2 == null;
        } else {
            // return equals method
            return str1.equalsIgnoreCase(str2);
        }
    }

    /**
     * Replaces a token with is value
     *
     * @param str given string.
     * @param t1  token to replace.
     * @param t2  string to replace token by.
     * @return resulting string.
     */
    public static String replaceToken(@NonNls final String str, @NonNls final String t1, @NonNls final String t2) {
        // An empty token is rejected because String.replace with an empty target inserts the
        // replacement between every character.
        if (t1 == null || t1.length() == 0) {
            throw new IllegalArgumentException("t1 is empty or null");
        }
        if (t2 == null) {
            throw new IllegalArgumentException("t2 == null");
        }

        // This replaces literally, not as a regular expression, and a null str throws
        // NullPointerException here.
        return str.replace(t1, t2);
    }

    /**
     * Checks if the given string contains at least one character from the given set.
     *
     * @param str   the string to scan.
     * @param chars the chars to search.
     * @return true or false.
     */
    public static boolean containsOneOf(@NonNls final String str, final CharSequence chars) {
        // check the string against all given characters
        for (int i = 0; i < chars.length(); i++) {
            // gets a character to search
            final char c = chars.charAt(i);
            // if found the character in the string returns true
            if (str.indexOf(c) != -1) {
                return true;
            }
        }

        // return false if not found
        return false;
    }

    /**
     * Returns the first character from the given set that the given string contains.
     *
     * @param str   the string to scan.
     * @param chars the chars to search.
     * @return the found character or null.
     */
    public static Character containsOneOfChar(@NonNls final String str, @NonNls final CharSequence chars) {
        // check the string against all given characters
        for (int i = 0; i < chars.length(); i++) {
            // gets a character to search
            final char c = chars.charAt(i);
            // if found the character in the string returns it
            if (str.indexOf(c) != -1) {
                return c;
            }
        }

        // return null if not found
        return null;
    }

    /**
     * Replaces all characters from the string.
     *
     * @param str       Given string
     * @param oldChars  Array of chars to replace.
     * @param newChar   Char to be replaced by.
     * @return The string with replaced characters.
     */
    public static String replaceAll(@NonNls final String str, final CharSequence oldChars, final char newChar){
        // start replacing loop
        String newStr = str;
        // The characters are replaced one after another on the running result, so a newChar that
        // also appears in oldChars is replaced again by later passes.
        for (int i = 0; i < oldChars.length(); i++) {
            // get the newStr changed every iteration and replace as well
            newStr = newStr.replace(oldChars.charAt(i), newChar);
        }

        // return the result
        return newStr;
    }

    /**
     * Creates a string that contains the given character repeated some number.
     * of times.  Useful for spacers in formatting and creating debugging
     * output.
     *
     * @param fill  the character to use for the repeating string content.
     * @param count the number of times to repeat the character.
     *
     * @return a String containing the repeated character.
     */
    public static String createString( final char fill, final int count )
    {
        // build the buffer according to the given number of times to repeat
        final StringBuilder buffer = new StringBuilder( count );

        // loop generating the string
        for ( int i = 0; i < count; ++i )
        {
            // appends the char to buffer
            buffer.append( fill );
        }

        // return the composed string
        return buffer.toString();
    }

    /**
     * Perform a case insensitive comparison that can be used to see
     * if the start of a string is the same as the argument string, the start of the string
     * is compared to
     *
     * @param str      String
     * @param findMe   String to compare
     * @return true if the start of Str equals findMe irrespective of case
     */
    public static boolean startsWithIgnoreCase(@NonNls final String str, @NonNls final String findMe) {
        // If findMe is longer than str, regionMatches returns false instead of throwing.
        return (str.regionMatches(true, 0, findMe, 0, findMe.length()));
    }

    /**
     * Perform a case insensitive comparison that can be used to see
     * if the end of a string is the same as the argument string, the end of Str
     * is compared to
     *
     * @param str      String
     * @param findMe   String to compare
     * @return true if the end of Str equals findMe irrespective of case
     */
    public static boolean endsWithIgnoreCase(@NonNls final String str, @NonNls final String findMe) {
        // If findMe is longer than str, the offset is negative and regionMatches returns false. An
        // empty findMe always matches.
        return (str.regionMatches(true, str.length() - findMe.length(), findMe, 0, findMe.length()));
    }

    /**
     * Checks if a string has at least one occurrence of another string.
     *
     * @param str       a string to search.
     * @param substring a string to find.
     * @return true if the string contains the substring, false is not.
     */
    public static boolean containsIgnoreCase(final String str, final String substring) {
        // loop checking all posibilities
        for (int i = 0; i < str.length() - substring.length() + 1; i++) {
            // checks if the string equals substring
            if (str.regionMatches(true, i, substring, 0, substring.length())) {
                // An empty substring matches at index 0, so it returns true. If substring is
                // longer than str, the loop never runs and the result is false.
                return true;
            }
        }

        // return false if no more string
        return false;
    }

    /**
     * converts a value in bytes to the highest unit
     *
     * @param bytes the byte value
     *
     * @return the converted value
     */
    public static String convertToOptimalFileSize( final long bytes )
    {
        // A StringBuffer is used because NumberFormat.format only appends to a StringBuffer.
        StringBuffer buffer = new StringBuffer(  );
        FieldPosition position = new FieldPosition( 0 );
        appendOptimalFileSize( buffer, bytes, position );
        return buffer.toString();
    }

    /**
     * converts a value in bytes to the highest unit
     *
     * @param bytes the byte value
     *
     * @return the converted value
     */
    public static StringBuffer appendOptimalFileSize(
            @NonNls StringBuffer buffer,  final long bytes, final FieldPosition position )
    {
        // define the unit text
        String unit = null;

        // check for a negative value and throw an exception
        if ( bytes < 0L )
        {
            // Negative sizes are rejected here, before any digits are written into the caller's
            // buffer.
            throw new IllegalArgumentException( "bytes < 0: " + bytes );
        }

        // get the local number format
        final NumberFormat format = fileSizeFormat.get();

        // The checks run from the largest unit down, so each value takes the largest unit it
        // reaches. For example, 1048576 bytes gives "1.00" followed by the MB text.
        if ( bytes >= TERA )
        {
            // if greater than the mark the unit to TB
            format.format( bytes / (double)TERA, buffer, position );
            // These are localization keys, not display text. The visible unit is looked up below.
            unit = "net.lorrerel.GUI.HistoryDialog.FileSize.TB";
        }
        else if ( bytes >= GIGA )
        {
            // if greater than the mark the unit to GB
            format.format( bytes / (double)GIGA, buffer, position );
            unit = "net.lorrerel.GUI.HistoryDialog.FileSize.GB";
        }
        else if ( bytes >= MEGA )
        {
            // if greater than the mark the unit to MB
            format.format( bytes / (double)MEGA, buffer, position );
            unit = "net.lorrerel.GUI.HistoryDialog.FileSize.MB";
        }
        else if ( bytes >= KILO )
        {
            // if greater than the mark the unit to KB
            format.format( bytes / (double)KILO, buffer, position);
            unit = "net.lorrerel.GUI.HistoryDialog.FileSize.KB";
        }
        // else it is bytes
        else
        {
            // Values under 1024 are written as plain integers with no decimals and are not passed
            // through the format, so the FieldPosition is not updated.
            buffer.append( bytes );
            unit = "net.lorrerel.GUI.HistoryDialog.FileSize.B";
        }

        // add a space before the unit string
        buffer.append( " " );

        // return a appended string value the unit
        buffer.append( CommonsLocalization.getInstance().getString( unit ) );
        
        return buffer;        
    }

    /**
     * This reverses escapeSpecialCharacters by removing one backslash before each special
     * character. Because the backslash is handled first, "\\\\$" becomes "\\$" and then "$".
     */
    public static String unescapeSpecialCharacters(@NonNls String searchExp) {
        String escapedValue = searchExp;
        for (String specialCar : specialCars) {
            escapedValue = escapedValue.replace("\\"+specialCar, specialCar);
        }
        return escapedValue;
    }

    /**
     * Each special character gets a backslash in front of it. The backslash itself is processed
     * first so that the inserted escapes are not escaped again.
     */
    public static String escapeSpecialCharacters(@NonNls String searchExp) {
        String escapedValue = searchExp;
        for (String specialCar : specialCars) {
            escapedValue = escapedValue.replace(specialCar, "\\"+specialCar);
        }
        return escapedValue;
    }

    /**
     * Builds a regular expression from a wildcard expression.
     * Escapes the special characters, converts the wildcards and, if wildcards were present,
     * anchors the expression at both ends.
     *
     * @param searchExp the wildcard expression
     *
     * @return the resulting regular expression
     */
    public static String escapeWildCards( @NonNls String searchExp )
    {
        // remember whether the expression contains wildcards
        boolean containsWildCard = StringUtilities.containsOneOf( searchExp, "*?" );

        // escape the . and the other special characters, the wildcards too
        searchExp = escapeSpecialCharacters( searchExp );

        // replace the escaped * with a .*
        searchExp = searchExp.replace( "\\*", ".*" );

        // replace the escaped ? with a single character matcher
        searchExp = searchExp.replace( "\\?", "." );

        // check if found wildcards in the search
        if ( containsWildCard )
        {
            // yes there was, we have to add the final matchers so that
            // we get an actual exact match on the word
            searchExp = "^" + searchExp + '$';
        }

        // Without wildcards the result is unanchored, with every special character escaped.
        return searchExp;
    }

    /**
     * Trims tailing characters from the string.
     *
     * @param s         the string.
     * @param charClass set of chars that need to be trimmed off.
     *
     * @return trimmed string.
     */
    public static String trimTailingChars(@NonNls String s, @NonNls String charClass) {
        // The string is scanned from the end to find the last character that is not in charClass.
        // If every character is in charClass, the result is empty.
        for (int i = s.length() - 1; i >= 0; i--) {
            if (charClass.indexOf(s.charAt(i)) == -1) {
                return s.substring(0, i + 1);
            }
        }

        return "";
    }

    /**
     * Replaces ${key} placeholders in the input with the values from the given properties.
     * Placeholders without a value are removed.
     */
    public static String replaceProperties(@NonNls String input, Map<?, ?> properties) {
        // The reluctant group stops at the first closing brace, so "${a}${b}" yields the keys a
        // and b rather than the single key "a}${b".
        Pattern pattern = Pattern.compile("\\$\\{(.*?)\\}");
        Matcher matcher = pattern.matcher(input);
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (matcher.find()) {
            sb.append(input.substring(pos, matcher.start()));
            String key = matcher.group(1);
            Object value = properties.get(key);
            if (value != null) {
                sb.append(value);
            }
            pos = matcher.end();
        }
        // pos stays 0 only when nothing matched, so the input is returned unchanged. A match at
        // the start also moves pos past 0.
        if (pos != 0) {
            sb.append(input.substring(pos));
            return sb.toString();
        } else {
            return input;
        }
    }

    /**
     * Only the first code point after whitespace, or at the start, is title-cased; everything else
     * is lower-cased. For example, "hELLO wORLD" becomes "Hello World".
     */
    public static String toTitleCase(@NonNls String s) {
        int len = s.length();
        StringBuilder sb = new StringBuilder(len);

        boolean firstInWord = true;
        for (int c : codePoints(s)) {
            if (Character.isWhitespace(c)) {
                firstInWord = true;
                sb.appendCodePoint(c);
            } else if (firstInWord) {
                sb.appendCodePoint(Character.toTitleCase(c));
                firstInWord = false;
            } else {
                sb.appendCodePoint(Character.toLowerCase(c));
            }
        }

        return sb.toString();
    }

    public static String toString(Object value) {
        return value != null ? value.toString() : null;
    }

    public static Iterable<Integer> codePoints(CharSequence s) {
        return new CodePointIterable(s);
    }

    public static Iterable<Character> chars(CharSequence s) {
        return new CharacterIterable(s);
    }

    public static int[] toCodePoints(CharSequence s) {
        // The array is sized by code points rather than chars, so a surrogate pair takes a single
        // slot.
        int[] result = new int[Character.codePointCount(s, 0, s.length())];

        int i = 0;
        for (int cp : codePoints(s)) {
            result[i++] = cp;
        }

        return result;
    }

    public static String join(Collection<?> col, CharSequence separator) {
        if (separator == null) throw new NullPointerException("separator");

        StringBuilder result = new StringBuilder();

        for (Object s : col) {
            // The separator goes before every element except the first, so an empty collection
            // yields "". If the first element renders as "", the next element gets no separator in
            // front of it.
            if (result.length() != 0) result.append(separator);
            result.append(s);
        }

        return result.toString();
    }

    public static String toPipeDelimitedString(String[] list, boolean insertTailing) {
        String result = StringUtilities.join(Arrays.asList(list), "|");
        // With insertTailing set, a trailing "|" is added. An empty array then gives just "|".
        return insertTailing ? result + "|" : result;
    }

    public static String[] fromPipDelimitedString(String s) {
        String[] elements = s.split("\\|");

        // Splitting "" gives a single empty element, which is mapped to an empty array.
        if (elements.length == 1 && elements[0].length() == 0) {
            return new String[0];
        } else {
            return filterEmptyTokens(elements);
        }
    }

    private static String[] filterEmptyTokens(String[] elements) {
        // Collecting into a list keeps duplicates and the order of the tokens.
        List<String> result = new ArrayList<String>(Arrays.asList(elements));

        Iterator<String> itr = result.iterator();
        while (itr.hasNext()) {
            String s = itr.next();
            if (s == null || s.length() == 0) {
                itr.remove();
            }
        }

        return result.toArray(new String[result.size()]);
    }

    /**
     * Iterates over Unicode code points and advances by two chars for a surrogate pair. Its length
     * is fixed when iteration starts.
     */
    private static class CodePointIterable implements Iterable<Integer> {
        private final CharSequence s;

        public CodePointIterable(CharSequence s) {
            if (s == null) throw new NullPointerException("s");
            this.s = s;
        }

        public Iterator<Integer> iterator() {
            return new Iterator<Integer>() {
                private final int len = s.length();
                private int index;

                public boolean hasNext() {
                    return index < len;
                }

                // There is no hasNext check here, so calling next past the end throws from
                // codePointAt.
                public Integer next() {
                    int result = Character.codePointAt(s, index);
                    index += Character.charCount(result);
                    return result;
                }

                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }

    /**
     * Iterates over UTF-16 chars one at a time, so surrogate halves are returned separately.
     */
    private static class CharacterIterable implements Iterable<Character> {
        private final CharSequence s;

        public CharacterIterable(CharSequence s) {
            if (s == null) throw new NullPointerException("s");
            this.s = s;
        }

        public Iterator<Character> iterator() {
            return new Iterator<Character>() {
                private final int len = s.length();
                private int index;

                public boolean hasNext() {
                    return index < len;
                }

                public Character next() {
                    return s.charAt(index++);
                }

                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }

    /**
     * Items are joined with the delimiter, and a newline follows every columns-th delimiter. For
     * example, with columns 2 the items a,b,c give "a,b,\nc". The last item gets no delimiter.
     */
    public static String wrapStringList(List<String> list, int columns, String delimiter) {
        if (list == null && columns <= 0)
            throw new IllegalArgumentException();

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < list.size() - 1; ++i) {
            sb.append(list.get(i)).append(delimiter);

            if (i % columns == columns - 1)
                sb.append("\n");
        }

        // The last item is appended outside the loop, so an empty list throws
        // IndexOutOfBoundsException here.
        sb.append(list.get(list.size() - 1));

        return sb.toString();
    }

    /**
     * Whitespace-only strings count as empty. A non-empty string is returned untrimmed.
     */
    public static String getNonEmptyOrNull(String s) {
        if (s == null) {
            return null;
        } else if (s.trim().length() == 0) {
            return null;
        } else {
            return s;
        }
    }
}
