package com.dratetro.workgroup.gui.dialog.delete;

import com.dratetro.workgroup.abplugins.delete.AvDeleteSelItem;
import com.dratetro.workgroup.abplugins.delete.AvDeleteSelectionModel;

import java.awt.Insets;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.lorrerel.GUI.layout.VerticalFlowLayout;

public class AvDeleteDialogSelectionPanel extends JPanel {

	/**
	 * Creates the panel, uses the given name as the name of this panel
	 * and adds a check box for each item of the selection model.
	 * 
	 * @param avDDM
	 * @param name
	 */
	public AvDeleteDialogSelectionPanel(AvDeleteSelectionModel<?> avDDM, String name) {
	    setName(name);
		this.init(avDDM);
		
	}

	public void init(AvDeleteSelectionModel<?> avDeleteSelectionModel) {
		setLayout(new VerticalFlowLayout());

		if(avDeleteSelectionModel != null) {
			Set<String> ids = new HashSet<String>(avDeleteSelectionModel.items().size());
			for(AvDeleteSelItem<?> item : avDeleteSelectionModel.items()) {
				String text = item.getDisplayText();
				// Items without display text still stay in the model but get no check box and no
				// button.
				if (text != null) {	// items without display text get no check box
					JCheckBox cb = new JCheckBox(text);

					// several items can share an ID; repeated IDs get a "_MEDIA" suffix
					if (ids.add(item.getID().toString()))
						cb.setName(item.getID().toString());
					else 
						cb.setName(item.getID().toString() + "_" + "MEDIA");
					
					
					// The display offset becomes the left margin, indenting dependent items.
					cb.setMargin(new Insets(0, item.getDisplayOffset(), 0, 0));
					cb.setSelected(item.getSelected());
					cb.setEnabled(item.getDisplayEnabled());
					// The selection model itself listens, so toggling a box updates its items.
					cb.addItemListener(avDeleteSelectionModel);
					item.setButton(cb);
					add(cb);
				}

			}
		}
		
	}

}
