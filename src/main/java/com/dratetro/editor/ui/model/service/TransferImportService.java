/*
 * Service that reports its allowed source actions, checks whether offered data flavors are
 * accepted, and imports a transferable.
 */
package com.dratetro.editor.ui.model.service;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

public interface TransferImportService extends ModelService {
    int getSourceActions();

    boolean importData(ImportParam param) throws UnsupportedFlavorException, IOException;

    boolean canImport(List<DataFlavor> transferFlavors);
}
