/*
 * Lists the positions of the invalid locators, separated by commas, as timecodes when the clip has
 * video info and as plain frame numbers otherwise. It then shows one warning with the clip name,
 * the count and that list.
 */
package com.dratetro.application.model;

import com.dratetro.application.EditorApplication;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DbCreateMediaCommand;

import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;

/**
 * Tells the user which locators of a loaded clip lie outside the clip and are therefore not shown.
 * The clip is still loaded.
 */
public class DefaultInvalidDataHandler implements DbCreateMediaCommand.InvalidDataHandler {

	public void invalidAnnotations(Clip clip, Collection<AnnotationInfo> list) {
		StringBuilder positions = new StringBuilder();
		for (AnnotationInfo info : list) {
			// The separator goes before every entry except the first, so the list neither starts
			// nor ends with a comma.
			if (positions.length() > 0) positions.append(", ");
			long frame = info.getAnnotation().getFrameNumber();
			positions.append(clip.getVideoInfo() == null ? String.valueOf(frame) : clip.getVideoInfo().toTimeCode((int) frame).toString());
		}
		final String message = GuiLocalization.getInstance().formatMessage("Editor.InvalidLocators.Message",
				clip.properties().getName(), list.size(), positions);
		// The dialog is queued for the Swing event thread, so this method returns without waiting
		// for the user to close it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(EditorApplication.getEditorFrame(), message, null, JOptionPane.WARNING_MESSAGE);
			}
		});
	}
}
