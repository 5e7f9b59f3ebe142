/*
 * Head frame service that does nothing. Every request gets one shared head frame whose image, icon
 * and properties are all null, listener calls are ignored, and building a head frame from an icon
 * is not supported.
 */
package com.dratetro.editor.ui.model.service;

import com.dratetro.editor.ui.event.HeadFrameServiceListener;
import com.dratetro.editor.ui.model.ModelElement;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.Icon;

public class NullHeadFrameService implements HeadFrameService {
    /**
     * One instance is shared by all requests, whatever the element or size.
     */
    private final HeadFrame headFrame = new HeadFrameImpl();

    public HeadFrame requestHeadFrame(ModelElement<?> element, Dimension size) {
        return headFrame;
    }

    class HeadFrameImpl implements HeadFrame {
        public BufferedImage getImage() {
            return null;
        }

        public Icon getIcon() {
            return null;
        }

        public Map getProperties() {
            return null;
        }
    }

    public HeadFrame createHeadFrame(Icon image) {
        // Throws AssertionError instead of returning, so callers must not use createHeadFrame on
        // this service.
        throw new AssertionError("Not implemented");
    }

    public void addHeadFrameListener(HeadFrameServiceListener l) {
    }

    public void removeHeadFrameListener(HeadFrameServiceListener l) {
    }
}
