/*
 * Action that lets the user pick the annotation drawing color from a popup of fixed swatches.
 * Firing it builds a popup with one colored menu item per palette entry and shows it under an
 * anchor component. Clicking a swatch calls setColor, which passes the color to the annotation
 * pane, tints the action's icon to match and repaints the anchor. setOrientation must be called
 * before the action is fired, because both the popup placement and setColor use the anchor.
 */
package net.lorrerel.GUI.annotation.actions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.annotation.ImageAnnotationScrollPane;
import net.lorrerel.GUI.components.ColorMenuItem;
import net.lorrerel.GUI.util.ColorMenuIcon;

public class SetSelectedColorAction extends AbstractGUIAction {

		ImageAnnotationScrollPane annPane = null;
		/**
		 * Anchor component the popup opens under and that is repainted after a color change; stays
		 * null until setOrientation is called.
		 */
		JComponent orientation = null;
		JPopupMenu popup = null;
		/**
		 * Palette of fifteen colors, one popup entry each, shown in array order from top to
		 * bottom.
		 */
		Color[] cols = null;
		
		public SetSelectedColorAction(ImageAnnotationScrollPane pane,String iconResource,int acceleratorKey) throws IOException{
			super(iconResource,acceleratorKey);
			this.annPane = pane;
			
			//supportedColors
			cols = new Color[] {
				new Color(1.0f,1.0f,0.0f),
			    new Color(1.0f,0.0f,0.0f),
			    new Color(0.5f,0.0f,0.0f),
			    new Color(0.0f,1.0f,0.0f),
			    new Color(0.0f,0.0f,0.5f),
			    new Color(0.5f,0.5f,0.0f),
			    new Color(0.0f,1.0f,1.0f),
			    new Color(0.0f,0.5f,0.5f),
			    new Color(0.5f,0.5f,0.5f),
			    new Color(1.0f,0.0f,1.0f),
			    new Color(0.0f,0.5f,0.0f),
			    new Color(0.75f,0.75f,0.75f),
			    new Color(0.0f,0.0f,1.0f),
			    new Color(0.5f,0.0f,0.5f),
			    new Color( 0,0,0)
			};
		}
				
		public void setOrientation(JComponent orientationComponent){
			this.orientation = orientationComponent;
		}
	
		public void actionPerformed(ActionEvent actionEvent) {
			
			// A fresh popup is built on every firing, so the field refers only to the most
			// recently shown one.
			popup = new JPopupMenu();
			
			JMenuItem item = null;
			
			for (int i = 0; i < cols.length; i++) {
				item = new ColorMenuItem();
				item.setBackground(cols[i]);
				// The item must be opaque, or its background color would not be painted and the
				// swatch would not show.
				item.setOpaque(true);
				item.setPreferredSize(new Dimension(50, 10));
				item.addActionListener(new SetColorListener(cols[i]));
				popup.add(item);
			}
			
			// Opens the popup at the anchor's left edge, directly below it: y equals the anchor's
			// height, for example 24 for a 24-pixel-high button.
			popup.show(orientation,0,orientation.getBounds().height);
		}
		
			
		/**
		 * Binds one palette color to one menu item, so clicking that item applies exactly that
		 * color.
		 */
		private class SetColorListener implements ActionListener{
			Color color = null;
			
			SetColorListener(Color col){
				this.color = col;
			}
			
			public void actionPerformed(ActionEvent actionEvent) {
			
				setColor(color);	
			}
		}	
		
		public void setColor(Color col){
			this.annPane.setColor(col);
			Icon i = getIcon();
			// On the first call the current icon is wrapped in a ColorMenuIcon; later calls find
			// it already wrapped and only recolor it.
			if(!(i instanceof ColorMenuIcon)){
				Icon ii = new ColorMenuIcon(i);
				setIcon(ii);
			}
			((ColorMenuIcon)getIcon()).setColor(col);
			
			// Repaints the anchor so its icon shows the new color at once.
			orientation.repaint();
		}
		

		
		protected String getNameLocalizationKey() {
			return "net.lorrerel.previewsystem.annotation.actions.SetSelectedColorAction.Name";
		}
	
}
