/*
 * Action that, when fired, tells the annotation pane given at construction to delete its currently
 * selected scribble. Which scribble counts as selected is tracked by the pane, not here.
 */
package net.lorrerel.GUI.annotation.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.annotation.ImageAnnotationScrollPane;

public class DeleteSelectedScribbleAction extends AbstractGUIAction {

	ImageAnnotationScrollPane annPane = null;
	
	public DeleteSelectedScribbleAction(ImageAnnotationScrollPane pane,String iconResource,int acceleratorKey)throws IOException{
		super(iconResource,acceleratorKey);
		this.annPane = pane;
		
	}
	
	/**
	 * Delegates entirely; this action keeps no selection or scribble state of its own.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		annPane.deleteSelectedScribble();
	}
	
	protected String getNameLocalizationKey() {
		return "net.lorrerel.previewsystem.annotation.actions.DeleteSelectedScribbleAction.Name";
	}

}
