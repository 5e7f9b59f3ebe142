/*
 * Keeps the nine POSIX permission bits in one int with the usual octal layout, from 0400 for owner
 * read down to 0001 for other execute. Each is/set pair reads or changes one bit through isFlagSet
 * and setFlag on the shared field. The three grouped setters write a whole read/write/execute
 * triple at once. toString gives the ls-style form, and toInteger returns the raw int.
 */
package net.lorrerel.platform.metadata;

/**
 * Mutable permissions object representing POSIX file permissions.
 * 
 */
public class PosixPermissions {

    private static final int READ_USER = 256;
    private static final int WRITE_USER = 128;
    private static final int EXECUTE_USER = 64;

    private static final int READ_GROUP = 32;
    private static final int WRITE_GROUP = 16;
    private static final int EXECUTE_GROUP = 8;

    private static final int READ_OTHER = 4;
    private static final int WRITE_OTHER = 2;
    private static final int EXECUTE_OTHER = 1;

    /**
     * Bits above the nine, such as 04000, are kept by every setter and count in equals, but
     * toString never shows them.
     */
    private int permissions;

    public PosixPermissions(int permissions) {
        this.permissions = permissions;
    }

    /**
     * Sets all three owner bits to exactly the values given, clearing any passed as false; group
     * and other bits are untouched.
     */
    public void setUserPermissions(boolean read, boolean write, boolean execute) {
        setReadUser(read);
        setWriteUser(write);
        setExecuteUser(execute);
    }

    public boolean isReadUser() {
        return isFlagSet(READ_USER);
    }

    public void setReadUser(boolean read) {
        setFlag(READ_USER, read);
    }

    public boolean isWriteUser() {
        return isFlagSet(WRITE_USER);
    }

    public void setWriteUser(boolean write) {
        setFlag(WRITE_USER, write);
    }

    public boolean isExecuteUser() {
        return isFlagSet(EXECUTE_USER);
    }

    public void setExecuteUser(boolean execute) {
        setFlag(EXECUTE_USER, execute);
    }

    /**
     * Same as the owner form, applied to the 070 bits.
     */
    public void setGroupPermissions(boolean read, boolean write,
            boolean execute) {
        setReadGroup(read);
        setWriteGroup(write);
        setExecuteGroup(execute);
    }

    public boolean isReadGroup() {
        return isFlagSet(READ_GROUP);
    }

    public void setReadGroup(boolean read) {
        setFlag(READ_GROUP, read);
    }

    public boolean isWriteGroup() {
        return isFlagSet(WRITE_GROUP);
    }

    public void setWriteGroup(boolean write) {
        setFlag(WRITE_GROUP, write);
    }

    public boolean isExecuteGroup() {
        return isFlagSet(EXECUTE_GROUP);
    }

    public void setExecuteGroup(boolean execute) {
        setFlag(EXECUTE_GROUP, execute);
    }

    /**
     * Same for the 07 bits; (true, false, true) on 0750 gives 0755.
     */
    public void setOtherPermissions(boolean read, boolean write,
            boolean execute) {
        setReadOther(read);
        setWriteOther(write);
        setExecuteOther(execute);
    }

    public boolean isReadOther() {
        return isFlagSet(READ_OTHER);
    }

    public void setReadOther(boolean read) {
        setFlag(READ_OTHER, read);
    }

    public boolean isWriteOther() {
        return isFlagSet(WRITE_OTHER);
    }

    public void setWriteOther(boolean write) {
        setFlag(WRITE_OTHER, write);
    }

    public boolean isExecuteOther() {
        return isFlagSet(EXECUTE_OTHER);
    }

    public void setExecuteOther(boolean execute) {
        setFlag(EXECUTE_OTHER, execute);
    }

    /**
     * Single-bit test, since each constant holds one bit.
     */
    private boolean isFlagSet(int flag) {
        return ((permissions & flag) != 0);
    }

    /**
     * Changes only the given bit: setWriteGroup(true) on 0750 (488) gives 0770 (504).
     */
    private void setFlag(int flag, boolean on) {
        if (on) {
            permissions |= flag;
        } else {
            permissions &= ~flag;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        // Whole-int comparison, so a stray high bit makes otherwise matching permissions unequal.
        return ((PosixPermissions) o).permissions == permissions;
    }

    @Override
    public int hashCode() {
        return permissions;
    }

    @Override
    public String toString() {
        // Order matches ls: owner, group, other, each as read, write, execute.
        int flags[] = { READ_USER, WRITE_USER, EXECUTE_USER,
                READ_GROUP, WRITE_GROUP, EXECUTE_GROUP,
                READ_OTHER, WRITE_OTHER, EXECUTE_OTHER };
        char chars[] = { 'r', 'w', 'x', 'r', 'w', 'x', 'r', 'w', 'x' };
        StringBuilder s = new StringBuilder(flags.length);
        // Each clear bit prints '-', so 0754 (decimal 492) gives "rwxr-xr--".
        for (int i = 0; i < flags.length; i++) {
            if (isFlagSet(flags[i])) {
                s.append(chars[i]);
            } else {
                s.append('-');
            }
        }
        return s.toString();
    }

    /**
     * Raw mask as built or changed, including any bits above the nine.
     */
    public int toInteger() {
        return permissions;
    }
}
