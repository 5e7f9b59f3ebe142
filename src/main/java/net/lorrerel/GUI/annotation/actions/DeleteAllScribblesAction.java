/*
 * Action that, when fired, asks the annotation pane it was built with to remove every scribble.
 * The pane reference is set once and the action holds no other state.
 */
package net.lorrerel.GUI.annotation.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.annotation.ImageAnnotationScrollPane;

public class DeleteAllScribblesAction extends AbstractGUIAction {
	
	/**
	 * Target pane for the delete call; assigned only by the constructor.
	 */
	ImageAnnotationScrollPane annPane = null;
	
	public DeleteAllScribblesAction(ImageAnnotationScrollPane pane,String iconResource,int acceleratorKey) throws IOException{
		super(iconResource,acceleratorKey);
		this.annPane = pane;
		
	}

	public void actionPerformed(ActionEvent actionEvent) {
		annPane.deleteAllScribbles();
	}

	protected String getNameLocalizationKey() {
		return "net.lorrerel.previewsystem.annotation.actions.DeleteAllScribblesAction.Name";
	}
	
}
