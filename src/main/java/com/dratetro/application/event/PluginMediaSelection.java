/*
 * Represents a selected plugin node as a non-empty selection without real media: it returns null
 * media, a NullLifeCircle, and no annotation model or player factory. Visitors reach it through
 * visitPluginMediaSelection.
 */
package com.dratetro.application.event;

import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaFactory;
import com.dratetro.extensions.PluginNode;

/**
 * This selection is created when the user selected a plugin node
 *
 */
public class PluginMediaSelection extends AbstractMediaSelection {
    private final PluginNode node;
    
    public PluginMediaSelection(PluginNode node) {
        this.node = node;
    }

    @Override
    public boolean isEmptySelection() {
        return false;
    }

    public PluginNode getNode() {
        return node;
    }

    @Override
    public Media getMedia() {
        return MediaFactory.createNullMedia();
    }

    @Override
    public MediaSelectionLifeCircle getLifeCircle() {
        return new NullLifeCircle();
    }

    @Override
    public <T> T accept(MediaSelectionVisitor<T> visitor) {
        return visitor.visitPluginMediaSelection(this);
    }

    /**
     * Callers must handle both the null model here and the null player factory below.
     */
    @Override
    public MediaAnnotationModel createModel() {
        return null;
    }

    @Override
    public PlayerFactory getPlayerFactory() {
        return null;
    }
}
