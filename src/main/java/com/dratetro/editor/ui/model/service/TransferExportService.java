/*
 * Service that reports which data flavors it can export and builds the transferable for an export
 * request.
 */
package com.dratetro.editor.ui.model.service;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Collection;

public interface TransferExportService extends ModelService {
    Collection<DataFlavor> getSupportedExportFlavors();

    Transferable exportData(ExportParam param);
}
