/*
 * Decodes a single run-length-encoded 32-bit ARGB picture from a Deko stream into a BufferedImage
 * through the Image I/O reader API. The header is parsed lazily on first need and cached until
 * setInput replaces the input. Parsing switches the stream to little-endian order, and the later
 * int reads in read depend on that. Header finds the picture record, either directly or inside a
 * combined-graphic wrapper, and PicInfo reads and validates its sizes. read then walks a per-row
 * offset table (the shell) to decode every row into one int array, which createBitmap wraps as the
 * image's pixel buffer.
 */
package net.lorrerel.common.imageio.dko;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import net.lorrerel.common.ToStringHelper;

/**
 * ImageReader for Avid Deko files.
 */
class DkoImageReader extends ImageReader {

    /**
     * Cached parse result; null until getHeader first reads it, and reset to null by setInput.
     */
    private Header header;

    public DkoImageReader(final ImageReaderSpi originatingProvider) {
        super(originatingProvider);
    }

    @Override
    public void setInput(final Object input, final boolean seekForwardOnly, final boolean ignoreMetadata) {
        super.setInput(input, seekForwardOnly, ignoreMetadata);
        // Dropping the cached header makes the next query parse the new input instead of reporting
        // the previous input's size.
        header = null;
    }

    @Override
    public int getNumImages(final boolean allowSearch) throws IOException {
        // A Deko stream is treated as holding exactly one picture, so checkImageIndex accepts only
        // index 0.
        return 1;
    }

    @Override
    public int getWidth(final int imageIndex) throws IOException {
        checkImageIndex(imageIndex);
        // Dimensions come from the mini picture record; the first call parses the header, which
        // moves the stream position.
        return getHeader().getMiniPicInfo().getWidth();
    }

    @Override
    public int getHeight(final int imageIndex) throws IOException {
        checkImageIndex(imageIndex);
        return getHeader().getMiniPicInfo().getHeight();
    }

    @Override
    public Iterator<ImageTypeSpecifier> getImageTypes(final int imageIndex) throws IOException {
        checkImageIndex(imageIndex);
        return null;
    }

    @Override
    public IIOMetadata getStreamMetadata() throws IOException {
        return null;
    }
    
    @Override
    public IIOMetadata getImageMetadata(final int imageIndex) throws IOException {
        checkImageIndex(imageIndex);
        // A fresh metadata object is returned on each call, and no header values are passed into
        // it.
        return new DkoImageMetadata();
    }

    @Override
    public BufferedImage read(final int imageIndex, final ImageReadParam param) throws IOException {
        checkImageIndex(imageIndex);
        
        ImageInputStream in = getInputStream();
        
        // The header must be fetched before the seek below, because a first-time parse reads from
        // the current stream position.
        PicInfo info = getHeader().getMiniPicInfo();
        // Positions the stream at the shell, the table holding one 4-byte row offset per line,
        // which PicInfo located just after its own fields.
        in.seek(info.getShellOffset());
        
        // Multiplying in long avoids int overflow; for example 50000 x 50000 gives 2500000000,
        // which exceeds the largest allowed array length and is rejected before allocation.
        long pixelCount = (long) info.getWidth() * info.getHeight();
        if (pixelCount > Integer.MAX_VALUE - 8) {
            throw new IllegalArgumentException("Unexpected size: " + info.getWidth() + ", " + info.getHeight());
        }
        int[] data = new int[(int) pixelCount];
        
        // Read shell
        
        int shellCount = info.getShellSize() / 4;
        int[] shell = new int[shellCount];
        // Ints are read in the stream's byte order, which Header set to little-endian; shellCount
        // equals the height because PicInfo enforces shellSize / 4 == height.
        in.readFully(shell, 0, shellCount);
        
        // Row offsets are measured from the first byte after the shell, which is where the stream
        // already is; this check runs only when assertions are enabled.
        assert shell[0] == 0 : "Image should start directly after shell. Offset is " + shell[0];
        
        // Read one line at a time, RLE decode and write into destination array
        
        long maxBytesInLine = 4L * info.getWidth() + 1024;
        // Sized to width + 256 ints (for example 1024 ints for a 768-pixel row), which caps how
        // long any encoded row may be; longer rows are rejected below.
        int[] line = new int[(int) Math.min(maxBytesInLine / 4, Integer.MAX_VALUE - 8)];
        for (int y = 0; y < info.getHeight(); y++) {
            // Cannot overflow, since width * height was bounded above.
            int destLineOffset = y * info.getWidth();
            
            long lineLength;
            if (y == info.getHeight() -1) {
                // The last row has no following offset, so it ends at the total encoded data size;
                // for example dataSize 4000 and shell[y] 3600 give 400 bytes, that is 100 ints.
                lineLength = (long) info.getDataSize() - shell[y];
            } else {
                lineLength = (long) shell[y+1] - shell[y];
            }
            // Rejects decreasing offsets, lengths that are not whole ints and rows that would not
            // fit the line buffer.
            if (lineLength < 0 || lineLength % 4 != 0 || lineLength / 4 > line.length) {
                throw new IllegalArgumentException("Unexpected line length: " + lineLength + " in line " + y);
            }
            int bytesInLine = (int) lineLength;
            
            // Each row's length is the gap to the next offset, so every read ends exactly where
            // the next row starts, given that the first offset is 0.
            in.readFully(line, 0, bytesInLine / 4);
            decodeRle(bytesInLine, line, data, destLineOffset);
        }
        
        return createBitmap(data, info);
    }

    /**
     * Decodes one row of signed int tokens: a positive count repeats the following pixel, a
     * negative count copies that many following literal pixels, and zero ends the row. For example
     * [3, P, -2, A, B, 0] writes P, P, P, A, B. Pixels never written keep the array default of 0.
     * Writes are bounded by the end of the whole destination array, not by the row width.
     */
    private void decodeRle(final int bytesInLine, final int[] line, final int[] dest, final int destLineOffset) {
        int pos = 0;
        int x = 0;
        // Limits decoding to the ints actually read for this row.
        int count = Math.min(bytesInLine / 4, line.length);
        while (pos < count) {
            int len = line[pos++];

            if (len == 0) {
                break;                  // end of line
            } else if (len > 0) {
                // Repeat the following pixel len times
                if (pos >= count || len > dest.length - destLineOffset - x) {
                    throw new IllegalArgumentException("Invalid run length: " + len);
                }
                int repeated = line[pos++];
                while (--len >= 0) {
                    dest[destLineOffset + x++] = repeated;
                }
            } else {
                // Copy -len literal pixels
                len = -len;
                // Negating Integer.MIN_VALUE stays negative, which the len < 0 test catches; the
                // other tests keep both the source row and the destination in bounds.
                if (len < 0 || len > count - pos || len > dest.length - destLineOffset - x) {
                    throw new IllegalArgumentException("Invalid literal length: " + len);
                }
                while (--len >= 0) {
                    dest[destLineOffset + x++] = line[pos++];
                }
            }
        }
    }

    private void checkImageIndex(final int imageIndex) throws IOException  {
        if (imageIndex < 0 || imageIndex >= getNumImages(false)) {
            throw new IndexOutOfBoundsException("Invalid image index: " + imageIndex);
        }
    }
    
    /**
     * Masks for packed ARGB ints in the order red, green, blue, alpha; the color model and the
     * raster both use them, so they read the same bit positions.
     */
    private int[] getBands() {
        int redMask = 0x00ff0000;
        int greenMask = 0x0000ff00;
        int blueMask = 0x000000ff;
        int alphaMask = 0xff000000;
        
        return new int[] {redMask, greenMask, blueMask, alphaMask};
    }
    
    private BufferedImage createBitmap(int[] data, PicInfo info) {
        int[] bands = getBands();
        // A 32-bit direct model with an alpha mask whose alpha is not premultiplied, matching the
        // false flag passed to BufferedImage.
        ColorModel colorModel = new DirectColorModel(32, bands[0], bands[1], bands[2], bands[3]);
        
        DataBuffer buffer = new DataBufferInt(data, data.length);
        // Scanline stride equals the width, so row y starts at y * width, exactly as read laid out
        // the pixels.
        WritableRaster raster = Raster.createPackedRaster(buffer, info.getWidth(), info.getHeight(), info.getWidth(), bands, new Point(0, 0));
        
        return new BufferedImage(colorModel, raster, false, new Hashtable<>());
    }

    private Header getHeader() throws IOException {
        if (header == null) {
            header = new Header(getInputStream());
        }
        
        return header;
    }
    
    private ImageInputStream getInputStream() {
        Object source = getInput();
        
        if (source == null) {
            throw new IllegalStateException("Call setInput first");
        }
        
        // Only ImageInputStream sources are handled, matching the input type the provider
        // declares.
        if (source instanceof ImageInputStream) {
            return (ImageInputStream) source;
        } else {
            throw new IllegalArgumentException("Can handle source " + source + " type: " + source.getClass().getName());
        }
    }
    
    /**
     * The Avid Deko file header.
     */
    static class Header {
        private static final int MAGIC_LENGTH = 4;

        private final PicInfo miniPicInfo;
        
        public Header(final ImageInputStream in) throws IOException {
            // Set before any multi-byte read and left in place afterwards, so the int arrays
            // decoded in read are little-endian too.
            in.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            
            byte[] magic = readMagic(in);
            
            // Combined graphic files embed a Deko file
            if (isCombinedGraphicMagic(magic)) {
                // For a combined-graphic wrapper, the embedded file's own magic is read at the
                // offset stored in the wrapper header.
                skipToFirstDekoFile(in);
                magic = readMagic(in);
            }
            
            if (!isDekoMagic(magic)) {
                throw new IllegalArgumentException("Invalid magic: " + new String(magic, "ASCII"));
            }
            
            // The version decides below whether an extra 4-byte field comes before the picture
            // offset.
            int version = in.readUnsignedShort();
            in.skipBytes(2);
            
            String className = readStringSimple(in);
            if (!checkClassName(className)) {
                throw new IllegalArgumentException("Invalid class name: " + className);
            }

            // Skips fields this reader does not use: a string, then 4 + 4 + 4 + 8 + 8 bytes, then
            // another string.
            skipString(in);
            in.skipBytes(4);
            in.skipBytes(4);
            in.skipBytes(4);
            in.skipBytes(8);
            in.skipBytes(8);
            
            skipString(in);
            
            if (version >= 2) {
                in.skipBytes(4);
            }
            
            // Used as an absolute stream position; readPicInfo seeks there.
            long miniPictOffset = in.readUnsignedInt();
            miniPicInfo = readPicInfo(in, miniPictOffset);
        }
        
        /**
         * A lighter check than the constructor that tests only the magic and the class name. The
         * caller's byte order is restored, but the stream position is left advanced, so callers
         * must mark and reset around it.
         */
        static boolean canDecodeInput(final ImageInputStream in) throws IOException {
            ByteOrder oldByteOrder = in.getByteOrder();
            try {
                in.setByteOrder(ByteOrder.LITTLE_ENDIAN);
                
                byte[] magic = readMagic(in);
                
                // Combined graphic files embed a Deko file
                if (isCombinedGraphicMagic(magic)) {
                    skipToFirstDekoFile(in);
                    magic = readMagic(in);
                }
                
                boolean canDecode = isDekoMagic(magic);
                if (canDecode) {
                    // Skips the 2-byte version and the 2 padding bytes that the constructor reads
                    // and skips.
                    in.skipBytes(4);    // version + padding
                    canDecode = checkClassName(readStringSimple(in));
                }
                
                return canDecode;
            } finally {
                in.setByteOrder(oldByteOrder);
            }
        }
        
        private static void skipToFirstDekoFile(final ImageInputStream in) throws IOException {
            // Skips two 2-byte fields before the 8-byte offset.
            in.skipBytes(2);
            in.skipBytes(2);
            
            long offset = in.readLong(); // Offset of the first embedded file
            in.seek(offset);
        }

        private static byte[] readMagic(final ImageInputStream in) throws IOException {
            byte[] magic = new byte[MAGIC_LENGTH];
            in.readFully(magic);
            
            return magic;
        }

        private static boolean isDekoMagic(final byte[] magic) {
            return magic[0] == (byte) 'd' && magic[1] == (byte) 'e' && magic[2] == (byte) 'k'  && magic[3] == (byte) 'o';
        }
        
        private static boolean isCombinedGraphicMagic(final byte[] magic) {
            return magic[0] == (byte) 'a' && magic[1] == (byte) 'd' && magic[2] == (byte) 'o'  && magic[3] == (byte) 'c';
        }
        
        /**
         * Reads a 2-byte length followed by that many ASCII bytes; unlike getStringLength, it has
         * no escaped length forms.
         */
        private static String readStringSimple(final ImageInputStream in) throws IOException {
            int classNameLen = in.readUnsignedShort();
            byte[] className = new byte[classNameLen];
            in.readFully(className);
            return new String(className, "ASCII");
        }
        
        private static boolean checkClassName(final String className) throws UnsupportedEncodingException {
            return className.equals("KGEN_DOC");
        }
        
        private static PicInfo readPicInfo(final ImageInputStream in, final long pictOffset) throws IOException {
            in.seek(pictOffset);
            
            int numNodes = in.readUnsignedByte();
            
            // Each node takes 5 bytes, so for example 3 nodes skip 15 bytes to reach the picture
            // fields.
            in.skipBytes(numNodes * 5); // 5 bytes per node
            
            return new PicInfo(in);
        }
        
        private static void skipString(final ImageInputStream in) throws IOException {
            long length = getStringLength(in);
            in.skipBytes(length);
        }
        
        /**
         * Worked examples: byte 0x05 gives 5; 0xff then short 0x0100 gives 256; 0xff, 0xfffe then
         * byte 0x07 gives 14, because that branch doubles the count; 0xff then 0xffff reads a
         * 32-bit length.
         */
        static long getStringLength(final ImageInputStream in) throws IOException {
            // Escaped length prefix: 0xff introduces a 16-bit length, 0xfffe a doubled length, 0xffff a 32-bit length
            long length = in.readUnsignedByte();
            if (length == 0xff) {
                length = in.readUnsignedShort();
                if (length == 0xfffe) {
                    length = in.readUnsignedByte();
                    if (length == 0xff) {
                        length = in.readUnsignedShort();
                        if (length == 0xffff) {
                            length = in.readUnsignedInt();
                        }
                    }
                    // Doubling applies to every length reached through the 0xfffe marker,
                    // including the nested 16- and 32-bit forms.
                    length = length << 1;
                } else if (length == 0xffff) {
                    length = in.readUnsignedInt();
                }
            }
            
            return length;
        }

        public PicInfo getMiniPicInfo() {
            return miniPicInfo;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this)
            .appendProperties(this)
            .toString();
        }
        
    }
    
    /**
     * Picture record fields are read in a fixed order: two bytes, six ints, a double, then the
     * shell and data sizes, 42 bytes in all. Construction checks that the sizes are positive and
     * that the shell holds exactly one 4-byte offset per row.
     */
    private static class PicInfo {
        private final byte type;
        private final byte num;
        private final int sizeX;
        private final int sizeY;
        private final int pinX;
        private final int pinY;
        private final int resRight;
        private final int resBottom;
        private final double aspect;
        private final int shellSize;
        private final int dataSize;
        private final long shellOffset;

        public PicInfo(final ImageInputStream in) throws IOException {
            type = in.readByte();
            num = in.readByte();
            sizeX = in.readInt();
            sizeY = in.readInt();
            pinX = in.readInt();
            pinY = in.readInt();
            resRight = in.readInt();
            resBottom = in.readInt();
            aspect = in.readDouble();
            shellSize = in.readInt();
            dataSize = in.readInt();
            // The shell begins directly after the fields just read, so its position is captured
            // before validation.
            shellOffset = in.getStreamPosition();
            
            if (sizeX <= 0 || sizeY <= 0) {
                throw new IllegalArgumentException("Unexpected size: " + sizeX + ", " + sizeY);
            }
            
            if (dataSize <= 0) {
                throw new IllegalArgumentException("Unexpected value for data size: " + dataSize);
            }
            
            if (shellSize <= 0 || (shellSize % 4) != 0) {
                throw new IllegalArgumentException("Unexpected value for shell size: " + shellSize);
            }
            
            // For example a height of 480 requires a shellSize of 1920.
            if (shellSize / 4 != sizeY) {
                throw new IllegalArgumentException("Unexpected value for shell size: " + shellSize + ". Height is " + sizeY);
            }
        }
        
        public byte getType() {
            return type;
        }

        public byte getNum() {
            return num;
        }

        public int getWidth() {
            return sizeX;
        }

        public int getHeight() {
            return sizeY;
        }

        public int getPinX() {
            return pinX;
        }

        public int getPinY() {
            return pinY;
        }

        public int getResRight() {
            return resRight;
        }

        public int getResBottom() {
            return resBottom;
        }

        public double getAspect() {
            return aspect;
        }

        public int getShellSize() {
            return shellSize;
        }

        public int getDataSize() {
            return dataSize;
        }

        public long getShellOffset() {
            return shellOffset;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this)
            .appendProperties(this)
            .toString();
        }
    }
    
}
