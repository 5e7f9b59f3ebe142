/*
 * Read-only counts, file size and loading state for a status pane, with change listeners that
 * report updates.
 */
package net.lorrerel.GUI.util;

import javax.swing.event.ChangeListener;

/**
 * Basic information shown in a status pane.
 */
public interface StatusPaneInfo {
	
	public int getSelectionCount();
	public int getDataCount();
	public long getFileSize();
	
	public boolean isLoading();
	
	public void addChangeListener(ChangeListener l);
	public void removeChangeListener(ChangeListener l);
}
