/*
 * Receives progress messages from a print renderer as text.
 */
package net.lorrerel.GUI.print;

import java.util.EventListener;

public interface PrintProgressListener extends EventListener {

	public void setProgress(String message);
}
