/*
 * Service that supplies head frames for model elements at a requested size, builds head frames
 * from icons, and keeps listeners for its events.
 */
package com.dratetro.editor.ui.model.service;

import com.dratetro.editor.ui.event.HeadFrameServiceListener;
import com.dratetro.editor.ui.model.ModelElement;

import java.awt.Dimension;

import javax.swing.Icon;

public interface HeadFrameService extends ModelService {
    HeadFrame requestHeadFrame(ModelElement<?> element, Dimension size);

    HeadFrame createHeadFrame(Icon image);

    void addHeadFrameListener(HeadFrameServiceListener listener);

    void removeHeadFrameListener(HeadFrameServiceListener listener);
}
