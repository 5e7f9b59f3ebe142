package net.lorrerel.GUI.platf.avid;

import net.lorrerel.GUI.platf.basic.BasicPreviewUI;

/**
 * Avid look and feel preview UI.
 * <p/>
 */
public class AvidPreviewUI extends BasicPreviewUI {
}
