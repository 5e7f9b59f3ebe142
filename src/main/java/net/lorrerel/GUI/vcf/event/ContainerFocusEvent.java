/*
 * A focus event whose source is an AbstractViewContainer; getComponent casts the inherited result,
 * so callers need no cast.
 */
package net.lorrerel.GUI.vcf.event;

import java.awt.event.FocusEvent;

import net.lorrerel.GUI.vcf.AbstractViewContainer;

public class ContainerFocusEvent extends FocusEvent {

	public ContainerFocusEvent(AbstractViewContainer source, int id) {
		super(source, id);
	}

	@Override
	public AbstractViewContainer getComponent() {
		return (AbstractViewContainer) super.getComponent();
	}

}
