package net.lorrerel.GUI.util;

import java.awt.FontMetrics;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;

import net.lorrerel.common.l10n.Localization;

/**
 * <b>The GUIFormatter class.</b>
 */
public class GUIFormatter {
    public static final String CLIP_STRING = "...";

    private GUIFormatter() {
    }

    /** Like #format but splits the message at newlines and also fixes single lines if they are too long. */
    public static String formatMessage(String pattern, Object[] arguments, FontMetrics fm, int width) {
        // Each line is fitted on its own, so one long line cannot shorten arguments on the others.
        String[] strings = pattern.split("[\n]");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(formatLine(strings[i], arguments, fm, width));
        }
        return sb.toString();
    }

    /** Fit a line within the given width by truncating the args. */
    public static String formatLine(String pattern, Object[] arguments, FontMetrics fm, int width) {
        // Binary search for the largest per-argument width whose formatted line still fits. With a
        // width of 100 the first try gives each argument 50 pixels, then 75 or 25, and so on.
        int upperBounds = width;
        int lowerBounds = 0;
        int mid = (upperBounds + lowerBounds) / 2;
        String s = format2(pattern, arguments, fm, mid);
        int stringWidth = fm.stringWidth(s);
        // The search stops once the bounds are one apart, because mid can then no longer move.
        while (upperBounds != mid && lowerBounds != mid) {
            if (stringWidth > width) {
                upperBounds = mid;
            } else {
                lowerBounds = mid;
            }
            mid = (upperBounds + lowerBounds) / 2;
            s = format2(pattern, arguments, fm, mid);
            stringWidth = fm.stringWidth(s);
        }
        // The fixed text alone may be too wide, so the whole line is cut as a last resort.
        if (stringWidth > width) {
            s = truncateString(s, fm, width);
        }
        return s;
    }

    /** like {@link #format2}, but uses the message {@code key} from
     * {@code localization} to start with. */
    public static String format(Localization localization, String key, Object[] arguments, FontMetrics fm, int width) {
        String pattern = localization.getString(key);
        return format2(pattern, arguments, fm, width);
    }

    /** Formats the message {@code pattern}, truncating file, URL and string arguments to the given width. */
    public static String format2(String pattern, Object[] arguments, FontMetrics fm, int width) {
        //TODO Is it correct to always truncate Files and Urls?  Wouldn't it be better if this was a flag?
        if (arguments != null) {
            // Arguments are copied, so the caller's array is never changed by truncation.
            Object[] tempArguments = new Object[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                if (arguments[i] instanceof File) {
                    String path = arguments[i].toString();
                    tempArguments[i] = truncatePath(path, fm, width);
                } else if (arguments[i] instanceof URL) {
                    tempArguments[i] = truncateURL(arguments[i].toString(), fm, width);
                } else if (arguments[i] instanceof String) {
                    tempArguments[i] = truncateString((String) arguments[i], fm, width);
                } else {
                    tempArguments[i] = arguments[i];
                }
            }
            return MessageFormat.format(pattern, tempArguments);
        } else {
            return pattern;
        }
    }

    /**
     * Cut the absolute file path a little:
     * Directories after the root dir are replaced by the clip string until the path fits.
     */
    public static String truncatePath(String message, FontMetrics fontMetrics, int width) {
        //first check whether width is negative or zero
        if (width <= 0) {
            return "";
        }
        //now check whether the message length is zero
        if (message.length() == 0) {
            return message;
        }
        //use file.separatorChar or / or \ ?
        message = normalizePath(message);
        //first check whether there are separator characters in the message
        //this works in the same manner as the swing truncation of the file paths
        int stringWidth = fontMetrics.stringWidth(message);
        // Directories after the first separator are replaced one by one. For example, /a/b/c/file
        // becomes /.../b/c/file, then /.../c/file, until the path fits or no separator is left.
        int startIndex = message.indexOf(File.separatorChar);
        if (startIndex != -1) {
            int index = startIndex;
            String tempMessage = message;
            while (stringWidth > width) {
                index = message.indexOf(File.separatorChar, index + 1);
                if (index != -1) {
                    tempMessage = message.substring(0, startIndex + 1) + CLIP_STRING
                            + message.substring(index);
                    stringWidth = fontMetrics.stringWidth(tempMessage);
                } else {
                    break;
                }
            }
            message = tempMessage;
        }
        if (stringWidth > width) {
            message = truncateString(message, fontMetrics, width);
        }

        return message;
    }

    public static String truncateString(String message, FontMetrics fontMetrics, int width) {
        return truncateString(message, fontMetrics, width, true);
    }

    public static String truncateString(String message, FontMetrics fontMetrics, int width, boolean includeEllipsis) {
        // Starts at the ellipsis width, so the kept characters plus "..." aim to fit the width
        // even when no ellipsis is appended.
        int totalWidth = getClipStringWidth(fontMetrics);
        int nChars = 0;
        // One more character is taken after the running width reaches the limit, so the result may
        // be slightly wider than width.
        while (nChars < message.length() && totalWidth < width) {
            totalWidth += fontMetrics.charWidth(message.charAt(nChars));
            nChars++;
        }
        if (nChars == message.length()) {
            return message;
        } else {
            if (includeEllipsis) {
                return message.substring(0, nChars) + CLIP_STRING;
            } else {
                return message.substring(0, nChars);
            }
        }
    }

    /** How long in pixels is the default CLIP_STRING ? */
    public static int getClipStringWidth(FontMetrics fm) {
        return fm.stringWidth(CLIP_STRING);
    }

    /** Make the path spelled with the propper separator char. */
    private static String normalizePath(String message) {
        char separator = File.separatorChar;
        // Forward slash takes precedence: a path containing both separators has only its '/'
        // characters converted.
        if (message.indexOf('/') != -1) {
            separator = '/';
        } else if (message.indexOf('\\') != -1) {
            separator = '\\';
        }
        if (separator != File.separatorChar) {
            message = message.replace(separator, File.separatorChar);
        }
        return message;
    }

    public static String truncateURL(String url, FontMetrics fontMetrics, int width) {
        //first check whether width is negative or zero
        if (width <= 0) {
            return "";
        }
        //now check whether the message length is zero
        if (url.length() == 0) {
            return url;
        }
        try {
            // The URL is percent-decoded before measuring, so the user sees readable characters
            // instead of escapes.
            url = URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException ex) {
            // A URL with a malformed escape is shown as it is.
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is always supported by the JVM, so this exception cannot happen.
            throw new AssertionError(ex);
        }
        int stringWidth = fontMetrics.stringWidth(url);
        if (stringWidth < width) {
            return url;
        } else {
            return truncateString(url, fontMetrics, width);
        }
    }
}
