/*
 * Action that shows a popup for choosing the annotation pane's zoom level. Each firing builds a
 * new popup with five fixed percentages and an auto-zoom entry, then marks the entry matching the
 * pane's current state. Each entry's listener applies its factor, or turns auto zoom on, directly
 * on the pane. setOrientation must be called first, because the popup is positioned under that
 * button.
 */
package net.lorrerel.GUI.annotation.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.annotation.ImageAnnotationScrollPane;

public class SetZoomAction extends AbstractGUIAction {

	
	ImageAnnotationScrollPane annPane = null;
	
	/**
	 * Button the popup opens under; null until setOrientation is called.
	 */
	JButton orientation = null;
	JPopupMenu popup = null;
	
	
	/**
	 * Uses the superclass no-argument constructor, so no icon resource or accelerator key is
	 * passed.
	 */
	public SetZoomAction(ImageAnnotationScrollPane pane){
		super();
		this.annPane = pane;
	}
	
	public void setOrientation(JButton orientationComponent){
		this.orientation = orientationComponent;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		
		JMenuItem selitem = null;
		
		popup = new JPopupMenu();
		
		
		// Read once and compared with exact float equality; 0.25, 0.5, 1, 2 and 4 are exact in
		// binary, but a factor such as 1.5f matches no item.
		float zoomFactor = annPane.getZoomFactor();
		JRadioButtonMenuItem item = null;
		
		item = new JRadioButtonMenuItem("25%");
		
		item.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							annPane.setZoomFactor(0.25f);
					}
		});
		
		popup.add(item);
		
		if(zoomFactor==0.25f) {
			selitem = item;
		}
		
		item = new JRadioButtonMenuItem("50%");
		
		item.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							annPane.setZoomFactor(0.5f);
					}
		});
		
		popup.add(item);
		
		if(zoomFactor==0.5f) {
			selitem = item;
		}
		
		item = new JRadioButtonMenuItem("100%");
		
		item.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							annPane.setZoomFactor(1f);
					}
		});
		
		popup.add(item);
		
		if(zoomFactor==1f) {
			selitem = item;
		}
		
		item = new JRadioButtonMenuItem("200%");
		
		item.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							annPane.setZoomFactor(2f);
					}
		});
		
		popup.add(item);
		
		if(zoomFactor==2f) {
			selitem = item;
		}
		
		item = new JRadioButtonMenuItem("400%");
		
		item.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							annPane.setZoomFactor(4f);
					}
		});
		
		popup.add(item);
		
		if(zoomFactor==4f) {
			selitem = item;
		}
		
		
		//Auto Zoom Item
		
		
		item = new JRadioButtonMenuItem(GuiLocalization.getInstance().getString("net.lorrerel.GUI.annotation.actions.SetZoomAction.actionPerformed.item.auto"));
		
		item.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							annPane.setAutoZoom(true);
					}
		});
		
		popup.add(item);
		
		// Checked last, so when auto zoom is on it replaces any fixed match; for example, factor
		// 2f with auto zoom on marks Auto, not 200%.
		if(annPane.isAutoZoom()) {
			selitem = item;
		}
		
		
		// The items are not in a button group; marking just one entry here keeps at most one item
		// shown as selected.
		if(selitem!=null){
			selitem.setSelected(true);
		}
		
		// Opens below the button's bottom edge, aligned with its left side.
		popup.show(orientation,0,orientation.getBounds().height);
	}
	
protected String getNameLocalizationKey() {
		return "net.lorrerel.previewsystem.annotation.actions.SetZoomAction.Name";
	}


}
