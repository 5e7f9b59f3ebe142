/*
 * Drag-and-drop transfer service backed by a DefaultAnnotationModel. Export offers segment-move
 * data only while the model's service registry supports the move-segment capability. Import
 * accepts data carrying the create-segment flavor and hands it to the segment factory held in that
 * data, together with the model and the drop index.
 */
package com.dratetro.editor.ui.model.service;

import com.dratetro.editor.ui.dnd.EditorDataFlavors;
import com.dratetro.editor.ui.dnd.MoveSegmentTransferable;
import com.dratetro.editor.ui.dnd.SegmentFactory;
import com.dratetro.editor.ui.dnd.SegmentFactoryParam;
import com.dratetro.editor.ui.model.AnnotationModel;
import com.dratetro.editor.ui.model.DefaultAnnotationModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DefaultTransferService implements TransferExportService, TransferImportService {
    private DefaultAnnotationModel model;

    public DefaultTransferService(DefaultAnnotationModel model) {
        if (model == null) {
            throw new NullPointerException("model");
        }
        this.model = model;
    }

    public int getSourceActions() {
        return DnDConstants.ACTION_MOVE;
    }

    public Collection<DataFlavor> getSupportedExportFlavors() {
        // The capability is checked on every call, so adding or removing the move service changes
        // the offered flavors at once.
        final boolean supported = model.getServiceModel().isServiceSupported(Capability.MOVE_SEGMENT);
        if (supported) {
            return Arrays.asList(EditorDataFlavors.MOVE_SEGMENT_DATA_FLAVOR);
        } else {
            return Collections.emptyList();
        }
    }

    public Transferable exportData(ExportParam param) {
        final boolean supported = model.getServiceModel().isServiceSupported(Capability.MOVE_SEGMENT);
        // Returns null when moving is not supported. Otherwise it wraps the parameter's segment,
        // which is null for exportEverything and for valueOf without a segment.
        return supported ? new MoveSegmentTransferable(param.getSegment()) : null;
    }

    public boolean importData(ImportParam param) throws UnsupportedFlavorException, IOException {
        // getTransferData throws UnsupportedFlavorException when the transferable lacks the
        // create-segment flavor, which canImport checks for.
        final SegmentFactory fractory = (SegmentFactory) param.getTransferable().getTransferData(EditorDataFlavors.CREATE_SEGMENT_FLAVOR);
        // The factory's boolean result is returned as the import result.
        return fractory.createSegment(new SegmentFactoryParam(model, param.getTransferable(), param.getIndex()));
    }

    public boolean canImport(List<DataFlavor> transferFlavors) {
        return transferFlavors.contains(EditorDataFlavors.CREATE_SEGMENT_FLAVOR);
    }

    public AnnotationModel getModel() {
        return model;
    }
}
