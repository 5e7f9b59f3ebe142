/*
 * Holds the operator and argument settings shared by search component factories; subclasses read
 * them through the getters in createComponent and copy them onto each new component. The operator
 * box is shown by default, while supported operators and the default argument stay null until set.
 * Only the default operator may be set to null.
 */
package net.lorrerel.GUI.search.factory;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public abstract class AbstractSearchComponentFactory implements SearchComponentFactory {
	private List /*Object*/ supportedOperators;
	private Object defaultOperator;
	private Serializable defaultArgument;
	private boolean showBox = true;

	public void setShowOperatorBox(@NonNls boolean showBox) {
		this.showBox = showBox;
	}

	public boolean getShowOperatorBox() {
		return showBox;
	}

	public void setSupportedOperators(@NonNls List /*Object*/ operators) {
		// Null is rejected with a NullPointerException naming the setting, and the given list
		// reference itself is stored.
		checkIfNotNull(operators, "supportedOperators");
		supportedOperators = operators;
	}

	public List getSupportedOperators() {
		return supportedOperators;
	}

	/**
	 * Sets the default operator.
	 * @param defaultOperator the default operator, may be null
	 */
	public void setDefaultOperator(Object defaultOperator) {
		this.defaultOperator = defaultOperator;
	}

	public Object getDefaultOperator() {
		return defaultOperator;
	}

	public void setDefaultArgument(@NonNls Serializable defaultArgument) {
		checkIfNotNull(defaultArgument, "defaultArgument");
		this.defaultArgument = defaultArgument;
	}

	public Serializable getDefaultArgument() {
		return defaultArgument;
	}

	/**
	 * Package-private so factories in this package can reuse it for their constructor arguments.
	 */
	static void checkIfNotNull(@NonNls Object obj, @NonNls String name) {
		if (obj == null) {
			throw new NullPointerException(name);
		}
	}
}
