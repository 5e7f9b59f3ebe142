/*
 * Immutable description of an export: an action code, an optional segment, and an offset and
 * length for which -1 means not given.
 */
package com.dratetro.editor.ui.model.service;

import com.dratetro.editor.ui.model.Segment;

public final class ExportParam {
    /**
     * exportEverything and exportSegment both leave offset and length at -1. They differ only in
     * whether a segment is carried.
     */
    public static ExportParam exportEverything(int action) {
        return new ExportParam(action, -1, -1, null);
    }

    public static ExportParam exportSegment(int action, Segment segment) {
        return new ExportParam(action, -1, -1, segment);
    }

    public static ExportParam valueOf(int action, long offset, long length) {
        return new ExportParam(action, offset, length, null);
    }

    public static ExportParam valueOf(int action, long offset, long length, Segment segment) {
        return new ExportParam(action, offset, length, segment);
    }

    private final int action;
    private final Segment segment;
    private final long offset;
    private final long length;

    private ExportParam(int action, long offset, long length, Segment segment) {
        // -1 is the only negative value allowed, serving as the not-given marker. For example,
        // offset -2 or length -2 throws.
        if (offset < -1) {
            throw new IllegalArgumentException("offset: " + offset);
        }
        if (length < -1) {
            throw new IllegalArgumentException("length: " + length);
        }

        this.action = action;
        this.length = length;
        this.offset = offset;
        this.segment = segment;
    }

    public int getAction() {
        return action;
    }

    public Segment getSegment() {
        return segment;
    }

    public long getLength() {
        return length;
    }

    public long getOffset() {
        return offset;
    }
}
