/*
 * Swing panel that holds a player's buttons and timeline; subclasses build the content and the
 * buttons through the abstract factory methods, and the constructor adds that content once.
 * Enabling the pane walks the whole component tree and routes button changes through their
 * actions. The timeline built here follows the timeline control's annotation painting flag through
 * a property listener.
 */
package com.dratetro.player.ui.media;

import com.dratetro.application.model.MediaUtils;
import com.dratetro.editor.model.MediaFilter;
import com.dratetro.editor.model.MediaFunctions;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.editor.ui.JTimeline;
import com.dratetro.editor.ui.Orientation;
import com.dratetro.editor.ui.model.TimelineModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class AbstractVideoControlPane extends JPanel {

	/** The logger. */
	private static final Logger LOG = Logger.getLogger(AbstractVideoControlPane.class.getName());

	/** The model for the player. */
	protected final PlayerControl playerModel;

	/** The model for the timeline component. */
	protected final TimelineControl timeLineControl;

	/** Listener to paint annotations property of timeline control.*/
	protected PropertyChangeListener paintAnnotationListener;

	/** Filter for shotlists. */
	private final MediaFilter shotListFilter = MediaFunctions.acceptMediaTypes(Shotlist.class);

	/**
	 * Map to keep association between controls and component.
	 */
	protected Map<ActionType, Component> controlComponentMap = new HashMap<ActionType, Component>();


	public AbstractVideoControlPane(final PlayerControl playerModel,
			final TimelineControl timeLineControl) {

		super(new BorderLayout());
		this.timeLineControl = timeLineControl;

		this.playerModel = playerModel;

		// The fields are already assigned, but a null argument still aborts construction before
		// any content is built.
		if (playerModel == null) {
			throw new NullPointerException("playerModel");
		}

		if (timeLineControl == null) {
			throw new NullPointerException("timeLineControl");
		}


		LOG.fine("  About to create playerControls");
		// createContent runs inside this constructor, so a subclass override sees its own fields
		// still uninitialized.
		add(createContent());

		LOG.fine("  Created playerControls");
	}

	/**
	 * Falls back to the pane itself when no component was recorded for the type, so callers never
	 * get null.
	 */
	public Component getControlComponent(final ActionType type) {
		final Component component = controlComponentMap.get(type);

		if (component != null) {
			return component;
		}

		return this;
	}

	protected abstract Component createContent();

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		// Cascades to all descendants; super.setEnabled alone changes only this panel.
		setComponentTreeEnabled(this, enabled);
	}

	/**
	 * Recurses depth first, and each child's own flag is set by its parent's loop after its
	 * subtree is done.
	 */
	public void setComponentTreeEnabled(final Component component, final boolean enabled) {
		if (!(component instanceof Container)) {
			component.setEnabled(enabled);
		} else {
			final Container container = (Container) component;
			final Component[] comps = container.getComponents();

			for (final Component comp : comps) {
				setComponentTreeEnabled(comp, enabled);

				// For a button with an Action, the action's state is changed and the button
				// follows it; an AbstractPlayerAction can still refuse an enable request through
				// its evalEnableState.
				if (comp instanceof JButton) {
					final Action action = ((JButton) comp).getAction();

					if (action != null) {
						action.setEnabled(enabled);
					} else {
						comp.setEnabled(enabled);
					}
				} else {
					comp.setEnabled(enabled);
				}
			}
		}
	}

	abstract JButton createPlayButton();

	abstract JButton createFastForwardButton();

	abstract JButton createFastBackwardButton();

	protected abstract JButton createStepBackwardButton();

	protected abstract JButton createStepForwardButton();

	protected abstract JButton createPlayInOutButton();

	protected abstract JButton createSetInButton();

	protected abstract JButton createSetOutButton();

	protected abstract JButton createJumpToInButton();

	protected abstract JButton createJumpToOutButton();

	protected abstract JButton createSetLocatorButton();

	protected abstract JButton createCreateSubclipButton();

	protected abstract JButton createGainButton();

	protected abstract JButton createMixerButton();

	protected JTimeline createTimeLine() {
		JTimeline timeLine = new JTimeline();
		timeLine.setMaxZoomFactor(1.0f);

		timeLine.setModel(timeLineControl.getModel());

		TimelineModel model = timeLineControl.getModel();
		// Mark in and out are shown only when the model offers the media service and its media is
		// not a shotlist.
		timeLine.setShowMarkInOut(showMarkInAndOut(model));

		timeLine.setOrientation(Orientation.HORIZONTAL);
		timeLine.setPaintAnnotations(timeLineControl.isPaintAnnotations());

		// The listener holds this timeline and stays registered on the timeline control; the field
		// keeps the most recent one.
		paintAnnotationListener = new PaintAnnotationListener(timeLine);
		timeLineControl.addPropertyChangeListener(paintAnnotationListener);

		return timeLine;
	}

	private boolean showMarkInAndOut(TimelineModel model) {
		return model.isServiceSupported(MediaUtils.MEDIA_SERVICE)
			&& !shotListFilter.accept(model.getService(MediaUtils.MEDIA_SERVICE).getMedia());
	}

	class PaintAnnotationListener implements PropertyChangeListener {

		private final JTimeline slider;

		public PaintAnnotationListener(JTimeline slider) {
			this.slider = slider;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only the paintAnnotations property is copied, and the value is read from the
			// timeline control rather than from the event.
			if (evt.getPropertyName().equals("paintAnnotations")) {
				slider.setPaintAnnotations(timeLineControl.isPaintAnnotations());
			}
		}
	}
}
