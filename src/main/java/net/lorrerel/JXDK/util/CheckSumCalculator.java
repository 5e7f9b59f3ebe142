package net.lorrerel.JXDK.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.zip.CRC32;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.platform.PlatformFile;

/**
 * Calculates the check sum (CRC-32 of the content) the server keeps for a file's content.
 */
public class CheckSumCalculator {
    /**
     * One shared instance serves every caller, since the calculator keeps no state between calls.
     */
    private static final CheckSumCalculator INSTANCE = new CheckSumCalculator();

    protected CheckSumCalculator() {
    }

    public static CheckSumCalculator getInstance() {
        return INSTANCE;
    }

    /**
     * @throws UncheckedIOException if the file cannot be read
     */
    public int getCheckSum(PlatformFile file) {
        try {
            return calculate(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @throws CommandFailedException if the file cannot be read
     */
    public int getCheckSum(ResponseHandler handler, PlatformFile file) throws CommandFailedException {
        try {
            return calculate(file);
        } catch (IOException e) {
            throw new CommandFailedException("cannot calculate the check sum of " + file, e);
        }
    }

    private static int calculate(PlatformFile file) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[65536];
        try (InputStream in = file.getInputStream()) {
            // read returns -1 only at the end of the stream; a read of 0 bytes adds nothing to the
            // sum.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                crc.update(buffer, 0, n);
            }
        }
        // getValue holds the 32-bit CRC in the low bits of a long. The cast keeps those bits, so
        // sums of 0x80000000 and above come out negative.
        return (int) crc.getValue();
    }
}
