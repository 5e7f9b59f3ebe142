/*
 * Action that makes the text tool active on the annotation pane supplied at construction. Firing
 * it forwards one tool constant, and the pane handles text entry.
 */
package net.lorrerel.GUI.annotation.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.annotation.ImageAnnotationScrollPane;

public class SetToolTextAction extends AbstractGUIAction {

	ImageAnnotationScrollPane annPane = null;
	
	public SetToolTextAction(ImageAnnotationScrollPane pane,String iconResource,int acceleratorKey) throws IOException{
		super(iconResource,acceleratorKey);
		this.annPane = pane;
	}
	
	public void actionPerformed(ActionEvent actionEvent) {
		// Uses the pane's text-tool constant, so the active tool stays defined by the pane's
		// constants.
		annPane.setSelectedTool(ImageAnnotationScrollPane.ANNOTATION_TOOL_TEXT);
	}

	protected String getNameLocalizationKey() {
		return "net.lorrerel.previewsystem.annotation.actions.SetToolTextAction.Name";
	}

}
