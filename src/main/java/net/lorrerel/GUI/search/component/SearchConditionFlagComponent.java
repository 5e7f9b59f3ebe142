/*
 * Check-box search condition for a flag property, built on AbstractSearchConditionComponent. The
 * check box is the argument component: its selection is the argument value, and each action on it
 * fires a search state change. Any argument that is not a Boolean falls back to the default
 * Boolean.FALSE.
 */
package net.lorrerel.GUI.search.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;

import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.PropertySearchType;

public class SearchConditionFlagComponent extends AbstractSearchConditionComponent {
	private JCheckBox flagBox;

	public SearchConditionFlagComponent(String propertyName, String identifier) {
		// The delegated constructor passes STRING as the search type, and this constructor then
		// overrides it with FLAG.
		this(GroupOperator.AND, Collections.singletonList(propertyName), identifier);
		setSearchType(PropertySearchType.FLAG);
	}

	public SearchConditionFlagComponent(GroupOperator groupOperator, List properties, String identifier) {
		super(groupOperator, properties, identifier, PropertySearchType.STRING);
		// The default is set before the argument component is installed, so it is available to
		// setArgument from the start.
		setDefaultArgument(Boolean.FALSE);
		setArgumentComponent(createArgumentComponent());
	}

	private JCheckBox createArgumentComponent() {
		this.flagBox = new JCheckBox();
		this.flagBox.setName(getIdentifier() + ".flagBox");
		this.flagBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireChangeEvent();
			}
		});
		return this.flagBox;
	}

	public void setSelected(boolean flagSet) {
			this.flagBox.setSelected(flagSet);
	}

	/**
	 * Sets the Argument. the argument must be a instance of Boolean otherwise the 
	 * component switches to its default value
	 */
	protected void setArgument(Serializable argument) {
		// A null or a non-Boolean argument, such as the String "true", is replaced by the default
		// FALSE, which clears the box.
		if (argument == null || !(argument instanceof Boolean)) {
			argument = getDefaultArgument();
		}
		setSelected(((Boolean)argument).booleanValue());
	}

	protected Serializable getArgument() {
		// The primitive is autoboxed, so the value read back is always a Boolean.
		return this.flagBox.isSelected();
	}

	
	
}
