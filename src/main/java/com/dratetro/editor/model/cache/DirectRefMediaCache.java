/*
 * Resolves every request afresh: each call builds a new RefMediaSource and runs the node query
 * again, keeping nothing. So clear has nothing to drop, and repeated resolves of the same clip
 * repeat the full lookup.
 */
package com.dratetro.editor.model.cache;

import com.dratetro.editor.model.MasterClip;
import com.dratetro.editor.model.MediaHandle;

import net.lorrerel.GUI.media.VideoSource;
import net.lorrerel.JXDK.CommandFailedException;

final class DirectRefMediaCache extends AbstractRefMediaCache {

    @Override
    protected VideoSource resolveVideoSource(MasterClip clip, MediaHandle handle) throws InterruptedException, CommandFailedException {
        final RefMediaSource s
                = new RefMediaSource(
                new RefMediaSource.NodeContentFacatory(handle.getNode(), clip.getTimeCodeOffset()));

        return s.getVideoSource();
    }

    /**
     * This cache implementation doesn't keep any object
     * therefore, can't clear anything.
     */
    @Override
    public void clear() {
        // Does not clear anything.
    }
}
