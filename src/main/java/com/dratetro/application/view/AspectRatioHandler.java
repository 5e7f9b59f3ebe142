/*
 * Holds one process-wide current player aspect ratio in static state. It is seeded from Settings
 * when the class loads and written back by toSettings, and change events go out through a shared
 * PropertyChangeSupport. Setting the ratio and firing an event are separate calls, so callers set
 * the state first and then fire. The nested listener forwards those events to an
 * AspectRatioConsumer and unregisters itself when its view is destroyed.
 */
package com.dratetro.application.view;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.GUI.viewer.AspectRatioConsumer;
import net.lorrerel.common.Settings;

public class AspectRatioHandler {
	private static final Logger LOG = Logger.getLogger(AspectRatioHandler.class.getName());
	public static final String PROPERTY_DEFAULT_ASPECT_RATIO = "com.dratetro.application.view.AspectRatioHandler.PROPERTY_DEFAULT_ASPECT_RATIO";
	public static final String PROPERTY_ASPECT_RATIO_CHANGED = "PROPERTY_DEFAULT_ASPECT_RATIO_CHANGED";
	private static final PropertyChangeSupport properties = new PropertyChangeSupport(AspectRatioHandler.class);
	/**
	 * Computed when the class is first used, so it reflects the stored setting at that moment.
	 */
	private static PlayerAspectRatio currentRatio = fromSettings();

	private AspectRatioHandler() {
		// Prevent instantiation
	}

	public static PlayerAspectRatio fromSettings() {
		try {
			// Reads the stored float, defaulting to the automatic ratio's value when no entry
			// exists, and passes it to PlayerAspectRatio.fromValue.
			return PlayerAspectRatio.fromValue(Settings.getInstance().getFloat(PROPERTY_DEFAULT_ASPECT_RATIO, PlayerAspectRatio.Ratio_Automatic.getRatio()));
		} catch (Exception e) {
			// Any failure while reading or mapping is logged and falls back to the automatic ratio
			// rather than propagating.
			LOG.log(Level.WARNING, "", e);
			return PlayerAspectRatio.Ratio_Automatic;
		}
	}

	public static void toSettings(final PlayerAspectRatio playerAspectRatio) {
		Settings.getInstance().set(PROPERTY_DEFAULT_ASPECT_RATIO, playerAspectRatio.getRatio());
		// Persists and updates the in-memory value but fires no event; listeners learn of changes
		// only through firePropertyChange.
		currentRatio = playerAspectRatio;
	}

	public static void resetToSettings() {
		// Rereads the stored value and makes it current again, discarding any choice made only
		// through setCurrentPlayerAspectRatio.
		toSettings(fromSettings());
	}

	public static PlayerAspectRatio getCurrentPlayerAspectRatio() {
		return currentRatio;
	}

	public static void setCurrentPlayerAspectRatio(final PlayerAspectRatio playerAspectRatio) {
		// In-memory only: nothing is persisted and no event is fired.
		currentRatio = playerAspectRatio;
	}

	public static void addPropertyChangeListener(final PropertyChangeListener l) {
		properties.addPropertyChangeListener(l);
	}

	public static void removePropertyChangeListener(final PropertyChangeListener l) {
		properties.removePropertyChangeListener(l);
	}

	public static void firePropertyChange(final String property, final float oldValue, final float newValue) {
		properties.firePropertyChange(property, oldValue, newValue);
	}

	public static class AspectRatioListener extends ViewStateAdapter implements PropertyChangeListener {
		private AspectRatioConsumer aspectRatioConsumer;

		public AspectRatioListener(final AspectRatioConsumer aspectRatioConsumer) {
			this.aspectRatioConsumer = aspectRatioConsumer;
		}

		public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
			// Video adoption events are applied only while the automatic ratio is current, and
			// explicit change events always are. Any other event, including an adoption event
			// under a fixed ratio, re-applies the current ratio instead.
			if (AspectRatioHandler.getCurrentPlayerAspectRatio() == PlayerAspectRatio.Ratio_Automatic
					&& "Property_Video_Aspect_Ratio_Adoption".equals(propertyChangeEvent.getPropertyName())) {
				update(propertyChangeEvent);
			}
			else if (PROPERTY_ASPECT_RATIO_CHANGED.equals(propertyChangeEvent.getPropertyName())) {
				update(propertyChangeEvent);
			}
			else {
				aspectRatioConsumer.setAspectRatio(AspectRatioHandler.getCurrentPlayerAspectRatio().getRatio());
			}
		}

		private void update(final PropertyChangeEvent propertyChangeEvent) {
			final Object value = propertyChangeEvent.getNewValue();
			// The event's new value must be a non-null Float; firePropertyChange boxes its float
			// arguments, so events fired through it qualify.
			float newRatio = (Float) value;
			aspectRatioConsumer.setAspectRatio(newRatio);
		}

		@Override
		public void viewDestroyed(final ViewStateEvent event) {
			super.viewDestroyed(event);
			// Detaches from the static listener list so a destroyed view's consumer is no longer
			// updated.
			AspectRatioHandler.removePropertyChangeListener(this);
		}
	}
}
