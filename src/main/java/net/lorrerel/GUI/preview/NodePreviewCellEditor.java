/*
 * Edits a node's display name in place in a JPreview, using a text field below an image label
 * inside a panel laid over the cell. Editing starts at once on a triple left click on a cell or a
 * null event, or 1200 ms after a single left click, but only while the action is enabled. A
 * selection listener keeps an index only when exactly one item is selected, and that index is what
 * the timer edits. Finished edits reach the action through a NodeCellEditorListener.
 */
package net.lorrerel.GUI.preview;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.common.Log;

public class NodePreviewCellEditor extends DefaultCellEditor 
										implements PreviewCellEditor, ActionListener, ListSelectionListener {
	protected AbstractAction action;
	protected JPreview preview;
	
	protected JPanel editorContainer;
	protected JLabel imageLabel;
	
	/**
	 * Holds the single selected index, or -1 when none or several are selected.
	 */
	protected int lastIndex = -1;
	
	protected Timer timer;
	
	public NodePreviewCellEditor(JPreview preview, AbstractAction action) {
		super(new JTextField());
		initComponents();
		this.preview = preview;
		this.action = action;
		
		// Registered on the selection model present at construction time.
		preview.getSelectionModel().addListSelectionListener(this);
		
		addCellEditorListener(new NodeCellEditorListener(preview, action));
	}

	/**
	 * The panel takes the cell's bounds and the preview's background. If reading the display name
	 * fails, the error is logged and a localized message is shown as the text instead.
	 */
	public Component getPreviewCellEditorComponent(JPreview preview, Object value, int index, boolean isSelected) {
		Node node = (Node)value;
		
		editorContainer.setBackground(preview.getBackground());
		editorContainer.setBounds(preview.getCellBounds(index));
		
		try{
			delegate.setValue(DisplayNameAttribute.getInstance().get(node));
		}catch(CommandFailedException ex){
			Log.write(ex);
			delegate.setValue(GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.combobox.NodeComboBox.setItem.errorMessage", new Object[]{ex.getLocalizedMessage()}));
		}
		
		
		return editorContainer;
	}
	
	private void initComponents(){
		editorContainer = new JPanel();
		editorContainer.setLayout(new GridBagLayout());
		editorContainer.setOpaque(false);
		
		imageLabel = new JLabel();
		imageLabel.setBorder(new LineBorder(new Color(0, 0, 0)));
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        editorContainer.add(imageLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 4);
        editorContainer.add(editorComponent, gridBagConstraints);
        
	}
	
	/**
	 * Returns true only for an immediate edit. A single click just starts the timer and yields
	 * false. Any other event stops a running timer, so a double click cancels a pending delayed
	 * edit.
	 */
	public boolean isCellEditable(EventObject event) {
		if(action.isEnabled()){
			boolean retValue = false;
			if(canEditImmediately(event)){
				retValue = true;
			}else if(shouldStartEditingTimer(event)){
				startEditingTimer();
			}else if(timer != null && timer.isRunning()){
				timer.stop();
			}
			return retValue;
		}
		return false;
	}
	
	protected boolean shouldStartEditingTimer(EventObject event){
		if(event instanceof MouseEvent && SwingUtilities.isLeftMouseButton((MouseEvent)event)){
			MouseEvent me = (MouseEvent)event;
			return (me.getClickCount() == 1 && !me.isPopupTrigger() && inHitRegion(me.getPoint()));
		}
		return false;
	}
	
	protected boolean canEditImmediately(EventObject event) {
		if (event instanceof MouseEvent && SwingUtilities.isLeftMouseButton((MouseEvent)event)) {
			MouseEvent me = (MouseEvent)event;
			return ((me.getClickCount() > 2) && inHitRegion(me.getPoint()));
		}
		// A non-mouse event is accepted only when it is null.
		return event == null;
	}
	
	protected boolean inHitRegion(Point p){
		return preview.getIndexForPoint(p) != -1;
	}
	
	protected void startEditingTimer(){
		// Created once and reused; it is non-repeating, so it fires once per start.
		if(timer == null){
			timer = new Timer(1200, this);
			timer.setRepeats(false);
		}
		timer.start();
	}

	/**
	 * Runs when the timer fires, then focuses the text field so typing goes straight into it.
	 */
	public void actionPerformed(ActionEvent e){
		if(preview != null && lastIndex != -1){
			preview.startEditingAt(lastIndex);
			if(editorComponent != null){
				editorComponent.requestFocus();
			}
		}
	}

	public void valueChanged(ListSelectionEvent listSelectionEvent){
		if(preview != null){
			lastIndex = -1;
			if(preview.getSelectedIndices().length ==1){
				lastIndex =preview.getSelectedIndex();
			}
		}
		
		// Any selection change stops a pending delayed edit.
		if(timer != null){
			timer.stop();
		}
	}
}
