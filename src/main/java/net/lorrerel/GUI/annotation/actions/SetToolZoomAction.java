/*
 * Action that switches the annotation pane to its zoom tool when fired. Unlike the zoom-level
 * popup action, it does not change the zoom factor itself.
 */
package net.lorrerel.GUI.annotation.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.annotation.ImageAnnotationScrollPane;

public class SetToolZoomAction extends AbstractGUIAction {
	

	ImageAnnotationScrollPane annPane = null;
	
	public SetToolZoomAction(ImageAnnotationScrollPane pane,String iconResource,int acceleratorKey) throws IOException {
		super(iconResource,acceleratorKey);
		this.annPane = pane;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		// Only selects the tool; the zoom factor is left unchanged here.
		this.annPane.setSelectedTool(ImageAnnotationScrollPane.ANNOTATION_TOOL_ZOOM);
	}
	
	protected String getNameLocalizationKey() {
		return "net.lorrerel.previewsystem.annotation.actions.SetToolZoomAction.Name";
	}

}
