/*
 * Shows a database node as preview media, or as null media when the node is null, with a
 * NullLifeCircle and no user settings. Its node and its emptiness both come from the media handle,
 * and saveChanges passes straight to the life cycle.
 */
package com.dratetro.application.event;

import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaFactory;

import net.lorrerel.GUI.persist.PersistStrategy;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.common.ToStringHelper;

public class PreviewMediaSelection implements MediaSelection {
    private final MediaSelectionLifeCircle lifeCircle = new NullLifeCircle();
    private final Media media;
    
    public PreviewMediaSelection(DbNode node) {
        // A null node is accepted and gives null media instead of failing.
        this.media = node == null ? MediaFactory.createNullMedia() : MediaFactory.createPreviewNodeMedia(node);
    }
    
    @Override
    public MediaSelectionLifeCircle getLifeCircle() {
        return lifeCircle;
    }

    @Override
    public <T> T accept(MediaSelectionVisitor<T> visitor) {
        return visitor.visitPreviewMediaSelection(this);
    }

    public DbNode getNode() {
        return media.getMediaHandle().getNode();
    }

    /**
     * Reports emptiness as the inverse of the media handle's stored flag.
     */
    @Override
    public boolean isEmptySelection() {
        return !media.getMediaHandle().isStored();
    }
    
    @Override
    public Media getMedia() {
        return media;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }

    /**
     * Both settings methods do nothing, so this selection neither writes nor reads user settings.
     */
    @Override
    public void saveUserSettings(PersistStrategy strategy) {
    }

    
    @Override
    public void loadUserSettings(PersistStrategy strategy) {
    }

    @Override
    public void saveChanges(OperationCallback callback) {
        getLifeCircle().saveChanges(callback);
    }
}
