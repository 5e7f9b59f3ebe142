/*
 * Single-callback listener that receives a HeadFrameServiceEvent through headFrameResolved.
 */
package com.dratetro.editor.ui.event;

import java.util.EventListener;

public interface HeadFrameServiceListener extends EventListener {

	void headFrameResolved(HeadFrameServiceEvent event);
}
