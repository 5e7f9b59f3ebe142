package net.lorrerel.common.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import net.lorrerel.common.ToStringHelper;

/**
 * Extra Field wrapping an Info-Zip ASi.
 */
public class AsiExtraField implements ZipExtraField {
    /** The ID of this field. */
    public static final short ID = 0x756E; // 'nu'

    /** For Symbolic Links, the mode flag must have this bit set. */
    public static final int LINK_FLAG = 0xA000;

    /** For files, the mode flag must have this bit set. */
    public static final int FILE_FLAG = 0x8000;

    /** For directories, the mode flag must have this bit set. */
    public static final int DIR_FLAG = 0x4000;

    /** Default link permissions. */
    public static final int DEFAULT_LINK_PERM = 0777;

    /**
     * mode holds Unix-style type bits in its upper bits and permission bits in its lower bits, for
     * example 0100755 for an executable file.
     */
    private int mode;
    private int gid;
    private int uid;
    private String linkedFile;

    /**
     * Create a default extra field.
     */
    AsiExtraField(){
        this(FILE_FLAG, 0, 0, "");
    }

    /**
     * Creates a new ASi Extra Field.
     * @param linkedFile If the mode is a link, the name of the linked file.
     */
    public AsiExtraField(int mode, int gid, int uid, String linkedFile) {
        // linkedFile is never null; an empty string means "no link", which keeps getLength, equals
        // and hashCode free of null checks.
        if (linkedFile == null){
            throw new NullPointerException("linkedFile");
        }
        
        this.mode = mode;
        this.gid = gid;
        this.uid = uid;
        this.linkedFile = linkedFile;
    }

    public int getMode(){
        return mode;
    }

    /**
     * LINK_FLAG 0xA000 includes FILE_FLAG 0x8000, so a link mode also reports isFile.
     */
    public boolean isFile(){
        return (mode & FILE_FLAG) == FILE_FLAG;
    }

    public boolean isDirectory(){
        return (mode & DIR_FLAG) == DIR_FLAG;
    }

    public boolean isLink(){
        return (mode & LINK_FLAG) == LINK_FLAG;
    }

    public int getGid(){
        return gid;
    }

    public int getUid() {
        return uid;
    }

    public String getLinkedFile(){
        return linkedFile;
    }

    public short getId(){
        return ID;
    }

    /**
     * The length counts bytes of the UTF-8 encoding, not characters; a non-ASCII target is longer
     * than its string length.
     */
    public int getLength() throws UnsupportedEncodingException {
        byte[] linkedFileUTF = linkedFile.getBytes("UTF-8");
        return getStaticDataSize() + linkedFileUTF.length;
    }

    public void format(ImageOutputStream out) throws IOException {
        byte[] linkedFileUTF = linkedFile.getBytes("UTF-8");
        int length = getStaticDataSize() + linkedFileUTF.length;
        // The capacity excludes the 4-byte CRC, which is written directly to out and not into this
        // buffer.
        ByteArrayOutputStream bout = new ByteArrayOutputStream(length - 4);
        ImageOutputStream tempOut = new MemoryCacheImageOutputStream(bout);
        tempOut.setByteOrder(ZipEntryUtilities.EXTRA_FIELD_BYTE_ORDER);
        // The layout, in this order, is mode(2), link size(4), uid(2), gid(2), then the path; init
        // reads it back in the same order.
        tempOut.writeShort(mode);
        tempOut.writeInt(0); // Symbolic Link Size.
        tempOut.writeShort(uid);
        tempOut.writeShort(gid);
        tempOut.write(linkedFileUTF);
        tempOut.close();
        bout.close();

        CRC32 crc = new CRC32();
        byte[] payload = bout.toByteArray();
        crc.update(payload);

        // The CRC covers only the payload, not the id and length header.
        out.writeInt((int) crc.getValue());
        out.write(payload);
    }

    public void init(ImageInputStream in, short id, int length) throws IOException {
        long fileCrc = in.readUnsignedInt(); // Read the CRC checksum

        // length includes the 4 CRC bytes; a length below 4 makes this array size negative.
        byte[] payload = new byte[length - 4];
        in.readFully(payload);
        ImageInputStream tempIn = ZipEntryUtilities.createInputStream(payload);
        // Compare the checksum.
        CRC32 crc = new CRC32();
        crc.update(payload);

        if (fileCrc != crc.getValue()){
            throw new IOException("Bad CRC checkcum " + fileCrc + ". Expected value is " + crc.getValue());
        }
        
        mode = tempIn.readUnsignedShort();
        tempIn.readInt(); // Symbolic Link Size. Probably not used anywhere.
        // Ids are read unsigned, so values above 32767 come back as the 16-bit value that was
        // written.
        uid = tempIn.readUnsignedShort();
        gid = tempIn.readUnsignedShort();
        // Path length is the field length minus 14 fixed bytes; for example, length 20 leaves a
        // 6-byte path.
        byte[] pathData = new byte[length - getStaticDataSize()];
        tempIn.readFully(pathData);
        linkedFile = new String(pathData, "UTF-8");
    }


    private int getStaticDataSize() {
        // The sum is CRC(4) + mode(2) + link size(4) + uid(2) + gid(2) = 14.
        return 2 + 4 + 2 + 2 + 4;
    }
    
    @Override
    public String toString(){
        return new ToStringHelper(this).appendProperties(this).toString();
    }

    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AsiExtraField that = (AsiExtraField) o;

        return (gid == that.gid &&
                mode == that.mode &&
                uid == that.uid &&
                linkedFile.equals(that.linkedFile));
    }

    @Override
    public int hashCode() {
        int result;
        result = mode;
        result = 31 * result + gid;
        result = 31 * result + uid;
        result = 31 * result + linkedFile.hashCode();
        return result;
    }
}
