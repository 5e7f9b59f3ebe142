package com.dratetro.application.event;

/**
 * Visitor for MediaSelections
 */
public interface MediaSelectionVisitor<T>
{

	/**
	 * Handle visit of a ClipMediaSelection
	 */
	public T visitClipMediaSelection(final ClipMediaSelection clipSelection);

	/**
	 * Handle visit of a ShotlistMediaSelection
	 */
	public T visitShotlistMediaSelection(final ShotlistMediaSelection shotlistSelection);

	/**
	 * Handle visit of a PreviewMediaSelection
	 */
	public T visitPreviewMediaSelection(final PreviewMediaSelection previewSelection);

	/**
	 * Handle visit of an EmptyMediaSelection
	 */
	public T visitEmptyMediaSelection();

	/**
	 * Handle visit of a TimelineMediaSelection
	 */
	public T visitTimelineMediaSelection(final TimelineMediaSelection timelineSelection);

	/**
	 * Handle visit of a ComponentMediaSelection
	 */
	public T visitComponentMediaSelection(final ComponentMediaSelection componentSelection);

	/**
	 * Handle visit of a PluginMediaSelection
	 */
	public T visitPluginMediaSelection(final PluginMediaSelection pluginSelection);
}
