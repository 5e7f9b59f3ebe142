package net.lorrerel.GUI.vcf.event;

import net.lorrerel.GUI.vcf.ViewFactory;

public class NewViewEvent extends ViewEvent {
	private final ViewFactory factory;
	private final Object locationId;
	private final boolean selectView;
	
	/**
	 * Both factory and locationId are mandatory and checked eagerly.
	 */
	public NewViewEvent(Object source, ViewFactory factory, Object locationId, boolean selectView) {
		super(source);
		if (factory == null)
			throw new NullPointerException("factory");
		if (locationId == null)
			throw new NullPointerException("locationId");
		this.factory = factory;
		this.locationId = locationId;
		this.selectView = selectView;
	}
	
	/**
	 * Gives the locationId
	 * @return Gives the locationId
	 */
	public Object getLocationId() {
		return locationId;
	}
	
	/**
	 * Gives the factory
	 * @return Gives the factory
	 */
	public ViewFactory getFactory() {
		return factory;
	}
	
	/**
	 * True if the view created should be selected
	 * @return true if the view should be selected
	 */
	public boolean isSelectView() {
		return selectView;
	}
	
	/**
	 * Marks the event as consumed
	 */
	public void consume() {
		// Widens the base class's protected consume to public so listeners can claim the event.
		super.consume();
	}
}
