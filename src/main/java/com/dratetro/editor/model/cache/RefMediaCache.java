/*
 * Turns a clip into a video source, possibly reusing earlier results; clear drops whatever is
 * kept.
 */
package com.dratetro.editor.model.cache;

import com.dratetro.editor.model.Clip;

import net.lorrerel.GUI.media.VideoSource;
import net.lorrerel.JXDK.CommandFailedException;

public interface RefMediaCache {

    VideoSource resolve(Clip clip) throws CommandFailedException, InterruptedException;

    void clear();
}
