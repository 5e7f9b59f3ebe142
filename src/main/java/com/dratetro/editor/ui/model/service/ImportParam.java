/*
 * Immutable pair of the transferable to import and the target index.
 */
package com.dratetro.editor.ui.model.service;

import java.awt.datatransfer.Transferable;

public final class ImportParam {
    public static ImportParam valueOf(Transferable transferable, int index) {
        return new ImportParam(transferable, index);
    }

    public static ImportParam valueOf(Transferable transferable) {
        // Index -1 means no target position. DefaultTransferService passes the index on to the
        // segment factory unchanged.
        return new ImportParam(transferable, -1);
    }

    private final Transferable transferable;
    private final int index;

    private ImportParam(Transferable transferable, int index) {
        this.transferable = transferable;
        this.index = index;
    }

    public Transferable getTransferable() {
        return transferable;
    }

    public int getIndex() {
        return index;
    }
}
