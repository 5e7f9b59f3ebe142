package net.lorrerel.JXDK.connection;

/**
 * Represents a handle of a {@link net.lorrerel.JXDK.DbNode}.
 */
public interface Handle {
    
    /**
     * A handle which does not reference any object.
     */
    Handle INVALID_HANDLE = new Handle() {
        // Plain type with numeric value 0, printed as "0".
        public Type getType() {
            return Type.PLAIN;
        }

        @Override
        public String toString() {
            return "0";
        }

        // Already version independent, so it returns itself.
        public Handle toVersionIndependentHandle() {
            return this;
        }

        public long toLong() {
            return 0;
        }
    };
    
    /**
     * The kind of a handle.
     */
    enum Type {
        /** A version handle. */
        VERSION,

        /** A handle of a <code>MESSAGE</code> object. */
        MESSAGE,

        /** A handle of a <code>LABEL</code> object. */
        LABEL,

        /** A plain handle. */
        PLAIN,

        /** A handle of a referenced asset. */
        REFASSET;
    }

    /**
     * Returns which kind of object the handle refers to.
     */
    Type getType();

    /**
     * Returns a version independent handle for the given handle.
     *
     * @return the corresponding version independent handle.
     */
    Handle toVersionIndependentHandle();

    /**
     * Numeric form of the handle; INVALID_HANDLE gives 0.
     */
    long toLong();
}
