/*
 * Numeric search condition whose argument is edited in a formatted text field that accepts only
 * number characters. Every document edit fires a search state change. String and null inputs fall
 * back to the default Long 0, and getArgument substitutes the same default when the field holds no
 * value.
 */
package net.lorrerel.GUI.search.component;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.components.ExecuteDefaultButtonActionListener;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.PropertySearchType;
import net.lorrerel.GUI.util.CharacterFilterDocument;
import net.lorrerel.GUI.util.formatter.DefaultFormatterFactory;

public class SearchConditionNumericComponent extends AbstractSearchConditionComponent {
	
	private JFormattedTextField argumentField;
	
	public SearchConditionNumericComponent(String propertyName, String identifier) {
		this(GroupOperator.AND, Collections.singletonList(propertyName), identifier);
	}

	public SearchConditionNumericComponent(GroupOperator groupOperator, List properties, String identifier) {
		super(groupOperator, properties, identifier, PropertySearchType.STRING);
		setArgumentComponent(createArgumentComponent());  
		// The default Long 0 is used whenever the field is empty or a text input cannot be parsed.
		setDefaultArgument(new Long(0));
	}

	private JFormattedTextField createArgumentComponent() {
		JFormattedTextField.AbstractFormatterFactory factory = DefaultFormatterFactory.getDefaultInstance();
		this.argumentField = new JFormattedTextField(factory);
		this.argumentField.setName(getIdentifier() + ".nuberField");
		// The action listener runs on the field's action event, which a JFormattedTextField raises
		// on Enter.
		this.argumentField.addActionListener(new ExecuteDefaultButtonActionListener());
		// The number document replaces the field's original document, so the listener below must
		// be added after this swap. Added earlier, it would listen to the discarded document.
		this.argumentField.setDocument(CharacterFilterDocument.getNumberDocument());
		this.argumentField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				fireChangeEvent();
			}

			public void insertUpdate(DocumentEvent e) {
				fireChangeEvent();
			}

			public void removeUpdate(DocumentEvent e) {
				fireChangeEvent();
			}
		});
		return this.argumentField;
	}

	public void setArgument(long value) {
		setArgument(new Long(value));
	}
	
	/* (non-Javadoc)
	 * @see net.lorrerel.GUI.search.component.AbstractSearchConditionComponent#setArgument(java.lang.String)
	 */
	public void setArgument(String text) {
		// For example, "42" becomes 42L, while "", null or "4x" make Long.parseLong throw
		// NumberFormatException and fall back to the default 0.
		Serializable value = null;
		try {
			value = Long.parseLong(text);
		}catch(NumberFormatException ex) {
			value = getDefaultArgument();
		}
		setArgument(value);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.GUI.search.component.AbstractSearchConditionComponent#setArgument(java.io.Serializable)
	 */
	protected void setArgument(Serializable argument) {
		if(argument == null) {
			argument = getDefaultArgument();
		}
		this.argumentField.setValue(argument);
	}
	
	protected Serializable getArgument() {
		// The field value is null when nothing has been committed; the default is returned in that
		// case.
		Object argument = this.argumentField.getValue();
		if (argument == null) {
			argument = getDefaultArgument();
		}
		if (argument instanceof Serializable) {
			return (Serializable)argument;
		}
		// A non-Serializable value cannot be passed on as a search argument, so it fails here with
		// ClassCastException.
		throw new ClassCastException("Argument must be a Serializable: Argument: " + argument);
	}

}
