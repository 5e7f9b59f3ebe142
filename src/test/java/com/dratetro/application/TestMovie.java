/*
 * Writes a QuickTime file with the encoded frames first, in an mdat atom at the start of the file,
 * and the moov atom after them. The frame loop fills the sample size and chunk offset tables while
 * it encodes, and the nested atom calls then build the sample table, media and track atoms from
 * the inside out. Every frame is one sample in its own chunk, lasting one unit of a 25-per-second
 * time scale, so 250 frames play for 10 seconds.
 */
package com.dratetro.application;

import com.dratetro.application.util.TimeCodeImageProducer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * A QuickTime movie of 384x288 JPEG frames at 25 fps: the time code images of
 * TimeCodeImageProducer, each with the bar code of its frame number.
 */
public final class TestMovie {

    private static final int WIDTH = 384;
    private static final int HEIGHT = 288;

    /**
     * Size is the 8 header bytes plus all parts: a type "stts" with one 16-byte part gives 24.
     */
    private static byte[] atom(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        int size = 8;
        for (byte[] part : parts) {
            size += part.length;
        }
        data.writeInt(size);
        data.writeBytes(type);
        for (byte[] part : parts) {
            data.write(part);
        }
        return out.toByteArray();
    }

    /**
     * DataOutputStream writes each int big-endian, the byte order the atom fields need.
     */
    private static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        for (int value : values) {
            data.writeInt(value);
        }
        return out.toByteArray();
    }

    public static void write(File file, int frames) throws IOException {
        TimeCodeImageProducer producer = new TimeCodeImageProducer(WIDTH, HEIGHT, true);
        ByteArrayOutputStream media = new ByteArrayOutputStream();
        // sample sizes, then chunk offsets (one frame a chunk, after the 8 bytes of the mdat header)
        int[] sizes = new int[frames + 3];
        int[] offsets = new int[frames + 2];
        // Index 0 is the version and flags, 1 the common sample size (0 means each sample has its
        // own size), 2 the count; in offsets, 1 is the count.
        sizes[2] = frames;
        offsets[1] = frames;
        BufferedImage image = null;
        // Each time code image is copied into this one RGB image before JPEG encoding.
        BufferedImage rgb = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < frames; i++) {
            // The previous image goes back to the producer, which may reuse it.
            image = producer.createImage(TimeCode.valueOf(25f, false, i), image);
            rgb.getGraphics().drawImage(image, 0, 0, null);
            // Plus 8 because the mdat header comes before the media bytes at the start of the
            // file.
            offsets[i + 2] = 8 + media.size();
            ImageIO.write(rgb, "jpg", media);
            // The bytes this frame added: if the offset was 1008 and the media is now 5000 bytes,
            // its size is 8 + 5000 - 1008 = 4000.
            sizes[i + 3] = 8 + media.size() - offsets[i + 2];
        }
        // Identity matrix: 1.0 as 16.16 fixed point, and 1.0 as 2.30 for the last entry.
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        ByteArrayOutputStream description = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(description);
        // JPEG sample description: six reserved bytes, data reference 1, vendor fields, spatial
        // quality 512, size, 72 dpi, one frame a sample, empty compressor name, depth 24, and -1
        // for no colour table.
        d.write(new byte[6]);
        d.writeShort(1);
        d.write(ints(0, 0, 0, 512));
        d.writeShort(WIDTH);
        d.writeShort(HEIGHT);
        d.write(ints(72 << 16, 72 << 16, 0));
        d.writeShort(1);
        d.write(new byte[32]);
        d.writeShort(24);
        d.writeShort(-1);
        // stts says all frames last one time unit; stsc puts one sample in each chunk from chunk
        // 1, using description 1.
        byte[] table = atom("stbl", atom("stsd", ints(0, 1), atom("jpeg", description.toByteArray())), atom("stts", ints(0, 1, frames, 1)),
                atom("stsc", ints(0, 1, 1, 1, 1)), atom("stsz", ints(sizes)), atom("stco", ints(offsets)));
        byte[] info = atom("minf", atom("vmhd", ints(1, 0x40 << 16, 0)), atom("hdlr", ints(0), "dhlralis".getBytes("US-ASCII"), ints(0, 0, 0), new byte[1]),
                atom("dinf", atom("dref", ints(0, 1), atom("alis", ints(1)))), table);
        byte[] track = atom("trak", atom("tkhd", ints(0xF, 0, 0, 1, 0, frames, 0, 0, 0, 0), ints(matrix), ints(WIDTH << 16, HEIGHT << 16)),
                atom("mdia", atom("mdhd", ints(0, 0, 0, 25, frames, 0)), atom("hdlr", ints(0), "mhlrvide".getBytes("US-ASCII"), ints(0, 0, 0), new byte[1]), info));
        // The movie header uses the same time scale, a rate of 1.0, a volume of 1.0, and 2 as the
        // next track ID.
        byte[] movie = atom("moov", atom("mvhd", ints(0, 0, 0, 25, frames, 0x10000), new byte[] {1, 0}, new byte[10], ints(matrix), new byte[24], ints(2)), track);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(atom("mdat", media.toByteArray()));
            out.write(movie);
        }
    }
}
