/*
 * Converts a license string to and from a registry-export text format, one license line per value.
 * write() emits a fixed header, then each line of the license as a numbered "FeatureKeyN" value
 * with the hex postfix. read() collects whatever follows that postfix on any line.
 */
package net.lorrerel.JXDK.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.StringTokenizer;

import net.lorrerel.common.Configuration;

import org.jetbrains.annotations.NonNls;

public class LicenseFileHelper {
    private static final String REG_FILE_HEADER_POSTFIX = "=hex:";
    /**
     * Built once at class load from Configuration, so later changes to the registry path setting
     * are not seen.
     */
    private static final String FULL_REG_FILE_HEADER =
        "REGEDIT4\r\n\r\n" + Configuration.getInstance().getString("net.lorrerel.JXDK.util.LicenseRegistryPath") + "\r\n";

    public static final String LICENSE_FILE_ENCODING = "US-ASCII";

    public static final String read(final Reader in) throws IOException {
        final BufferedReader bin = new BufferedReader(in);
        final StringBuffer result = new StringBuffer();

        String fileContents = bin.readLine();
        while(fileContents != null) {
            final int indexHeader = fileContents.indexOf(REG_FILE_HEADER_POSTFIX);
            if(indexHeader >= 0) {
                final int startOfRegEntries = indexHeader + REG_FILE_HEADER_POSTFIX.length();
                final String newRegistryEntries = fileContents.substring(startOfRegEntries);

                if(newRegistryEntries.length() > 0) {
                    result.append(newRegistryEntries);
                    result.append("\r\n");
                }
            }
            fileContents = bin.readLine();
        }
        // Each extracted value ends with CRLF, so writing "ab\ncd" and reading it back yields
        // "ab\r\ncd\r\n". Input with no values gives null, never an empty string.
        return result.length() == 0 ? null : result.toString();
    }

    public static final void write(final String license, @NonNls final Writer out) throws IOException {
        out.write(FULL_REG_FILE_HEADER);

        int num = 1;
        // Tokenizing on CR and LF drops blank lines, so numbering stays contiguous: "ab\r\n\r\ncd"
        // becomes FeatureKey1 and FeatureKey2.
        StringTokenizer lines = new StringTokenizer(license, "\n\r");
        while(lines.hasMoreTokens()) {
            out.write("\"FeatureKey");
            out.write(Integer.toString(num));
            out.write("\"");
            out.write(REG_FILE_HEADER_POSTFIX);
            out.write(lines.nextToken());
            out.write("\r\n");
            num++;
        }
    }
}
