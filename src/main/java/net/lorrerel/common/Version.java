package net.lorrerel.common;

import java.util.StringTokenizer;

/**
 * Represents a version number made of numeric components, optionally
 * followed by a non-numeric suffix. The format of the number is
 * <code>n.n...n[suffix]</code>, while suffix is an arbitrary string.
 * Versions are ordered by their numeric components first and by their
 * suffix second.
 */
public class Version implements Comparable<Version> {

    private static final String DELIMITER = ".";

    private final int[] versionNumber;

    private final String versionSuffix;

    /**
     * Creates a version with a given suffix and version numbers.
     */
    public Version(String suffix, int... components) {
        // The array is cloned so later changes to the caller's array cannot alter this version.
        this.versionNumber = components.clone();
        this.versionSuffix = suffix;
    }

    /**
     * Creates a version with the specified version numbers. Equivalent to
     * <code>new Version("", components)</code>.
     */
    public Version(int... components) {
        this("", components);
    }

    /**
     * Creates a version from a version number string, which has the form of
     * <code>versionNumber[suffix]</code>, where <code>versionNumber</code> has
     * the form <code>n.n.n.n...n</code> and <code>suffix</code> is an arbitrary
     * string.
     */
    public Version(String version)
            throws NullPointerException, NumberFormatException {
        if (version == null) {
            throw new NullPointerException("version");
        }
        // The string is split at the first character that is neither a digit nor a dot, and the
        // limit of 2 keeps the rest intact. For example, "1.2.3-beta" splits into "1.2.3" and
        // "beta".
        String[] splitSuffix = version.split("[^0-9\\.]", 2);
        StringTokenizer tokenizer = new StringTokenizer(splitSuffix[0],
                DELIMITER);
        // A non-empty string without a numeric part, like "beta" or "...", is rejected. An empty
        // string yields no components and an empty suffix.
        if (tokenizer.countTokens() == 0 && version.length() > 0) {
            throw new NumberFormatException(version);
        }
        this.versionNumber = new int[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens()) {
            String element = tokenizer.nextToken().trim();
            // Components outside the int range make parseInt throw NumberFormatException.
            this.versionNumber[i] = Integer.parseInt(element);
            ++i;
        }
        // The suffix is taken from the original string, so its first character is kept: "1.2-rc"
        // gives "-rc". A trailing dot before the suffix moves into it: "1.2.beta" gives ".beta".
        // Whitespace is trimmed, so "1.0 final" gives "final".
        this.versionSuffix = version.substring(splitSuffix[0].endsWith(".")
                && splitSuffix.length > 1 ? splitSuffix[0].length() - 1
                : splitSuffix[0].length()).trim();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        // The exact class check means an instance of a subclass never equals a Version.
        return o.getClass() == Version.class
                && this.compareTo((Version) o) == 0;
    }

    /**
     * Compares two version numbers.
     *
     * @return -1, 1, or 0 if this version number is less than, greater than, or
     *         equal to the specified version number.
     */
    public int compareTo(Version other) {
        // The shorter version is padded with zeros, so 1.2 and 1.2.0 compare equal when their
        // suffixes match.
        int count = Math.max(other.versionNumber.length,
                this.versionNumber.length);
        for (int i = 0; i < count; ++i) {
            int v1 = this.getComponent(i);
            int v2 = other.getComponent(i);
            if (v1 > v2) {
                return 1;
            } else if (v1 < v2) {
                return -1;
            }
        }
        // Suffixes compare lexicographically and an empty suffix sorts first, so 1.0 is less than
        // 1.0-rc.
        return versionSuffix.compareTo(other.versionSuffix);
    }

    /**
     * Returns a string representation of the version number, in the format
     * specified in the class description, including the suffix.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < versionNumber.length; ++i) {
            if (i != 0) {
                s.append(".");
            }
            s.append(versionNumber[i]);
        }
        s.append(versionSuffix);
        return s.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int hashCode = 0;
        for (int i = 0; i < versionNumber.length; ++i) {
            // A zero component contributes nothing to the hash, so 1.2 and 1.2.0, which are equal,
            // also hash the same.
            hashCode ^= versionNumber[i] << i;
        }
        hashCode ^= versionSuffix.hashCode();
        return hashCode;
    }

    /**
     * Gets the value of one component. Missing components are considered to be
     * zero.
     *
     * @throws IndexOutOfBoundsException
     *             if the index is negative.
     */
    public int getComponent(int i) {
        if (i < 0) {
            throw new IndexOutOfBoundsException("Invalid index " + i);
        }
        return i < versionNumber.length ? versionNumber[i] : 0;
    }

    /**
     * Gets the suffix.
     */
    public String getVersionSuffix() {
        return versionSuffix;
    }

    /**
     * Creates a version without the suffix.
     */
    public Version removeSuffix() {
        // The varargs constructor clones the array, so the new version shares no state with this
        // one.
        return new Version(versionNumber);
    }
}
