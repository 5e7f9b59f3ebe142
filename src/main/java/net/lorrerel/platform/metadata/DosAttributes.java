/*
 * Wraps a DOS/Windows-style file attribute bit mask held in one int and exposes each known bit as
 * a boolean. Every accessor reads the shared mask through isFlagSet. The setters for read-only,
 * hidden and system change it in place through setFlag, while directory, archive, encrypted and
 * compressed can only be read. Equality and hash code use the whole int, so bits with no constant
 * count too.
 */
package net.lorrerel.platform.metadata;

public class DosAttributes {
    private static final int FILE_ATTRIBUTE_READONLY = 1;
    private static final int FILE_ATTRIBUTE_HIDDEN = 2;
    private static final int FILE_ATTRIBUTE_SYSTEM = 4;
    private static final int FILE_ATTRIBUTE_DIRECTORY = 16;
    private static final int FILE_ATTRIBUTE_ARCHIVE = 32;
    private static final int FILE_ATTRIBUTE_ENCRYPTED = 64;
    private static final int FILE_ATTRIBUTE_COMPRESSED = 2048;

    /**
     * Raw mask; bits that have no constant are left as they are by every setter.
     */
    private int attributes;

    private DosAttributes(int attributes) {
        this.attributes = attributes;
    }

    public boolean isReadOnly() {
        return isFlagSet(FILE_ATTRIBUTE_READONLY);
    }

    public void setReadOnly(boolean readOnly) {
        setFlag(FILE_ATTRIBUTE_READONLY, readOnly);
    }

    public boolean isHidden() {
        return isFlagSet(FILE_ATTRIBUTE_HIDDEN);
    }

    public void setHidden(boolean hidden) {
        setFlag(FILE_ATTRIBUTE_HIDDEN, hidden);
    }

    public boolean isSystem() {
        return isFlagSet(FILE_ATTRIBUTE_SYSTEM);
    }

    public void setSystem(boolean system) {
        setFlag(FILE_ATTRIBUTE_SYSTEM, system);
    }

    public boolean isDirectory() {
        return isFlagSet(FILE_ATTRIBUTE_DIRECTORY);
    }

    public boolean isArchive() {
        return isFlagSet(FILE_ATTRIBUTE_ARCHIVE);
    }

    public boolean isEncrypted() {
        return isFlagSet(FILE_ATTRIBUTE_ENCRYPTED);
    }

    public boolean isCompressed() {
        return isFlagSet(FILE_ATTRIBUTE_COMPRESSED);
    }

    /**
     * True when the flag's bit is set; each constant here holds a single bit.
     */
    private boolean isFlagSet(int flag) {
        return ((attributes & flag) != 0);
    }

    /**
     * Setting ORs the bit in and clearing ANDs with its complement, so all other bits keep their
     * values.
     */
    private void setFlag(int flag, boolean on) {
        if (on) {
            attributes |= flag;
        } else {
            attributes &= ~flag;
        }
    }

    @Override
    public int hashCode() {
        return attributes;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        return attributes == ((DosAttributes) o).attributes;
    }

    @Override
    public String toString() {
        // Builds a fixed seven-character string in the order D, A, R, H, S, E, C, with '-' for
        // each clear bit; a mask of 33 (archive 32 plus read-only 1) gives "-AR----".
        int flags[] = { FILE_ATTRIBUTE_DIRECTORY, FILE_ATTRIBUTE_ARCHIVE,
                FILE_ATTRIBUTE_READONLY, FILE_ATTRIBUTE_HIDDEN,
                FILE_ATTRIBUTE_SYSTEM, FILE_ATTRIBUTE_ENCRYPTED,
                FILE_ATTRIBUTE_COMPRESSED };
        // Must stay index-aligned with flags above.
        char chars[] = { 'D', 'A', 'R', 'H', 'S', 'E', 'C' };
        StringBuilder s = new StringBuilder(flags.length);
        for (int i = 0; i < flags.length; i++) {
            if (isFlagSet(flags[i])) {
                s.append(chars[i]);
            } else {
                s.append('-');
            }
        }
        return s.toString();
    }

    private int toInteger() {
        return attributes;
    }
}
