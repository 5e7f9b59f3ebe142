package net.lorrerel.GUI.renderers;

import net.lorrerel.common.BeanPropertyHelper;

public class BeanCheckBoxRenderer extends CheckBoxRenderer {

	private BeanPropertyHelper nameBean;
	private BeanPropertyHelper stateBean;

	/**
	 * Constructor.
	 * 
	 * @param nameBean
	 *            Bean for extracting value as String to display
	 */
	public BeanCheckBoxRenderer(BeanPropertyHelper nameBean) {
		this(nameBean, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param nameBean
	 *            Bean for extracting value as String to display
	 * @param stateBean
	 *            Bean for extracting the check box state; may be null
	 */
	public BeanCheckBoxRenderer(BeanPropertyHelper nameBean,
			BeanPropertyHelper stateBean) {
		super();
		// The name bean is required because getDisplayValue reads it without a null check.
		if (nameBean == null) {
			throw new NullPointerException("nameBean");
		}
		this.nameBean = nameBean;
		this.stateBean = stateBean;
	}


	public BeanPropertyHelper getNameBeanHelper() {
		return this.nameBean;
	}

	public BeanPropertyHelper getStateBeanHelper() {
		return this.stateBean;
	}

	/**
	 * Sets the value of the renderer.
	 * 
	 * @param value
	 *            Object to extract the string from
	 * @param isSelected
	 *            If selected color accordingly
	 */
	@Override
	public void setValue(Object value, boolean isSelected) {
		super.setValue(value, isSelected);
		// With no state bean the check box keeps whatever state was last set through setState.
		if (this.stateBean != null) {
			// A missing, null or non-Boolean property yields false, so the cast never sees another
			// type.
			Boolean state = (Boolean) BeanRenderer.getValue(this.stateBean,
					value, Boolean.FALSE, Boolean.class);
			this.setState(state);
		}
	}

	/**
	 * Returns the text to display on the line based from the result of the
	 * nameBean.
	 * 
	 * @param value
	 *            Object to extract the string from
	 * @return The string to display
	 */
	@Override
	protected String getDisplayValue(Object value) {
		// The value itself is the fallback, so a failed read still shows the value's text.
		return BeanRenderer.getDisplayValue(this.nameBean, value, value);
	}
}
