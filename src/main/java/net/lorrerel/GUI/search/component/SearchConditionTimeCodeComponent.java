/*
 * Search condition whose argument is a time-code string, edited in a TimeCodePanel that uses a
 * tolerant TimeCodeFormat. The constructor sets the format, a default string formatted from the
 * minimum time code, and numeric operators before building the panel. Panel changes fire search
 * state changes. toSearchModelElement packs the current string into a TimeCodeSearchModelCondition
 * together with the group operator, the properties and the selected operator.
 */
package net.lorrerel.GUI.search.component;

import com.dratetro.workgroup.gui.components.TimeCodePanel;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.PropertySearchType;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.TimeCodeSearchModelCondition;
import net.lorrerel.wghelpers.timecode.TimeCodeFormat;

public class SearchConditionTimeCodeComponent extends AbstractSearchConditionComponent {
	private TimeCodePanel timeCodePanel;
	private TimeCodeFormat timeCodeFormat;
	
	public SearchConditionTimeCodeComponent(String property, String identifier) {
		this(GroupOperator.AND, Collections.singletonList(property), identifier);
	}
	
	public SearchConditionTimeCodeComponent(GroupOperator groupOperator, List properties, String identifier) {
		super(groupOperator, properties, identifier, PropertySearchType.STRING);
		// The format must exist before createArgumentComponent runs, because the panel is
		// constructed with it.
		this.timeCodeFormat = TimeCodeFormat.getTolerantInstance();
		// The default argument is the minimum time code rendered as text, matching the String type
		// that setArgument requires.
		setDefaultArgument(this.timeCodeFormat.format(TimeCodeFormat.getMinValue()));
		
		// Only numeric comparison operators are offered, so time codes are compared by order.
		setSupportedOperators(ConditionOperator.getNumericOperators());
		setArgumentComponent(createArgumentComponent());
	}
	
	public String getTimeCodeString() {
		return this.timeCodePanel.getTimeCodeString();
	}
	
	public void setTimeCodeString(String text) throws ParseException {
		this.timeCodePanel.setTimeCodeString(text);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.GUI.search.component.AbstractSearchConditionComponent#setArgument(java.io.Serializable)
	 */
	protected void setArgument(Serializable argument) {
		try {
			// A null or non-String argument throws IllegalArgumentException. A string the panel
			// cannot parse throws the same exception, converted from the ParseException.
			if (!(argument instanceof String)) {
				throw new IllegalArgumentException("argument must be a string in time code format");
			}
			setTimeCodeString((String)argument);
		}catch (ParseException ex) {
			throw new IllegalArgumentException("argument must be a string in time code format");
		}
	}

	protected Serializable getArgument() {
		return getTimeCodeString();
	}
	
	
	private JComponent createArgumentComponent() {
		this.timeCodePanel = new TimeCodePanel(this.timeCodeFormat);
		this.timeCodePanel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				fireChangeEvent();				
			}
		});
		return this.timeCodePanel;
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.GUI.search.component.AbstractSearchConditionComponent#toSearchModelElement()
	 */
	public SearchModelElement toSearchModelElement() {
		// The argument is passed as the panel's text, not a parsed value.
		return new TimeCodeSearchModelCondition(
			getIdentifier(), 
			getInternalGroupOperator(), 
			getPropertyList(), 
			getSelectedOperator(), 
			getTimeCodeString()
		);
	}
	
}
