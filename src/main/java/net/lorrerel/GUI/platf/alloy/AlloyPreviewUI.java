/*
 * Preview UI for the Alloy look, taking every behaviour unchanged from BasicPreviewUI.
 */
package net.lorrerel.GUI.platf.alloy;

import net.lorrerel.GUI.platf.basic.BasicPreviewUI;

public class AlloyPreviewUI extends BasicPreviewUI {

}
