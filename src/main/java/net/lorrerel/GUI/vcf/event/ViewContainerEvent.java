package net.lorrerel.GUI.vcf.event;

import java.util.EventObject;

import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContainerModel;

public class ViewContainerEvent extends EventObject {
	/**
	 * Getting a name wrong here changes the enum name, so spellings must match callers.
	 */
	public enum Type {ADD_TYPE, REMOVE_TYPE, SELECTED_TYPE, VISIBILTY_TYPE}
	private View view;
	private ViewContainerEvent.Type type;
	/**
	 * For an add this is the new index, for a remove the old index.
	 */
	private int modelIndex;

	/**
	 * @param source The ViewContainerModel which contains the view
	 */
	public ViewContainerEvent(ViewContainerModel source, View view, int modelIndex, Type type) {
		super(source);
		this.view = view;
		this.type = type;
		this.modelIndex = modelIndex;
	}

	/**
	 * Gets The ViewContainerModel which contains the View
	 */
	public ViewContainerModel getContainerModel() {
		return (ViewContainerModel) getSource();
	}

	/**
	 * Gets The View associated with the event
	 */
	public View getView() {
		return view;
	}

	/**
	 * Gets The index which the view has (either the new index, or the old index)
	 */
	public int getModelIndex() {
		return modelIndex;
	}

	/**
	 * Gets The event type
	 */
	public Type getType() {
		return type;
	}

}
