/*
 * Holds a Finder flag word in one int and reads or changes the known bits in it. Getters test bits
 * through isFlagSet and setters change the one shared field through setFlag. kHasBeenInited can
 * only be cleared, and kIsAlias and kHasBundle can only be read. toInteger returns the full word,
 * including bits with no constant, and equals and hashCode compare that same full word.
 */
package net.lorrerel.platform.metadata;

public class HfsFinderFlags {

    private static int kHasBeenInited = 0x0100;
    private static int kIsStationery = 0x0800;
    private static int kNameLocked = 0x1000;
    private static int kHasBundle = 0x2000;
    private static int kIsInvisible = 0x4000;
    private static int kIsAlias = 0x8000;

    private int flags;

    public HfsFinderFlags(int finderFlags) {
        this.flags = finderFlags;
    }

    /**
     * Clears the inited bit; nothing here sets it again.
     */
    public void clearHasBeenInited() {
        setFlag(kHasBeenInited, false);
    }

    public boolean isStationery() {
        return isFlagSet(kIsStationery);
    }

    public void setStationery(boolean stationery) {
        setFlag(kIsStationery, stationery);
    }

    public boolean isNameLocked() {
        return isFlagSet(kNameLocked);
    }

    public void setNameLocked(boolean locked) {
        setFlag(kNameLocked, locked);
    }

    public boolean isInvisible() {
        return isFlagSet(kIsInvisible);
    }

    public void setInvisible(boolean invisible) {
        setFlag(kIsInvisible, invisible);
    }

    public boolean isAlias() {
        return isFlagSet(kIsAlias);
    }

    public boolean hasBundle() {
        return isFlagSet(kHasBundle);
    }

    private boolean isFlagSet(int flag) {
        return ((flags & flag) != 0);
    }

    /**
     * Only the given bit changes: flags 0x4100 with setInvisible(false) becomes 0x0100.
     */
    private void setFlag(int flag, boolean on) {
        if (on) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    @Override
    public int hashCode() {
        return flags;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        return flags == ((HfsFinderFlags) o).flags;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Set bits are named in constant order and joined with " | ", so 0x4100 gives
        // "kHasBeenInited | kIsInvisible"; a word with none of the six bits, such as 0, gives the
        // empty string.
        String names[] = { "kHasBeenInited", "kIsStationery", "kNameLocked",
                "kHasBundle", "kIsInvisible", "kIsAlias" };
        // Must stay index-aligned with names.
        int values[] = { kHasBeenInited, kIsStationery, kNameLocked, kHasBundle,
                kIsInvisible, kIsAlias };
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if ((flags & values[i]) != 0) {
                if (s.length() != 0) {
                    s.append(" | ");
                }
                s.append(names[i]);
            }
        }
        return s.toString();
    }

    public int toInteger() {
        return flags;
    }
}
