/*
 * Action that flips whether annotations are shown on the pane passed to its constructor. Each
 * firing reads the pane's current visibility and sets the opposite, so repeated firings alternate
 * between shown and hidden.
 */
package net.lorrerel.GUI.annotation.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.annotation.ImageAnnotationScrollPane;

public class ToggleAnnotationVisibilityAction extends AbstractGUIAction {

		ImageAnnotationScrollPane annPane = null;
		
		public ToggleAnnotationVisibilityAction(ImageAnnotationScrollPane pane,String iconResource,int acceleratorKey) throws IOException{
			super(iconResource,acceleratorKey);
			this.annPane = pane;
		}
		
		public void actionPerformed(ActionEvent actionEvent) {
			// Reads the current state from the pane rather than a local flag, so the toggle stays
			// correct even if visibility is changed elsewhere.
			if(annPane.isAnnotationsVisible()){
				this.annPane.setAnnotationsVisible(false);
			} else {
				this.annPane.setAnnotationsVisible(true);
			}
		}
		
		protected String getNameLocalizationKey() {
			return "net.lorrerel.previewsystem.annotation.actions.ToggleAnnotationVisibilityAction.Name";
		}
	
}
