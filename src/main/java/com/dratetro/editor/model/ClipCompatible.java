/*
 * Immutable result of a compatibility check. Every OK result is the same shared instance, while
 * each error result is a new object that carries its Type.
 */
package com.dratetro.editor.model;

/**
 * Result of a clip compatibility check: OK, or the reason why two clips cannot share a shotlist.
 */
public final class ClipCompatible {

    /**
     * Each constant carries a readable message, so callers can explain a failed check without
     * mapping the types themselves.
     */
    public enum Type {
        OK("compatible"),
        DATABASE_ERROR("the clip is from another database"),
        TIMEBASE_ERROR("the clip has another frame rate"),
        DROPFRAME_ERROR("the clip has another drop frame mode");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private static final ClipCompatible COMPATIBLE = new ClipCompatible(Type.OK);

    public static ClipCompatible compatible() {
        return COMPATIBLE;
    }

    public static ClipCompatible valueOf(Type type) {
        if (type == null) throw new NullPointerException("type");
        // No equals is defined, so two error results with the same type are different objects;
        // compare them with getType(), not ==.
        return type == Type.OK ? COMPATIBLE : new ClipCompatible(type);
    }

    private final Type type;

    private ClipCompatible(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public boolean isCompatible() {
        return type == Type.OK;
    }

    public String toString() {
        return "ClipCompatible[" + type + "]";
    }
}
