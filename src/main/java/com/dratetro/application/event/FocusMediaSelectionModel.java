/*
 * Turns keyboard focus into the shot-list selection. Each registered component gets a
 * PlayerSupportFocusHandler that listens for focus. When the component gains focus, the handler
 * reads its support's selection, stores it in this model and asks resetHandler to activate the
 * slot. The handler then also listens to the support's change events, so content changes of the
 * focused component are published too. lastPlayerSupport and compMap are shared by all handlers,
 * and at most one handler is recorded as lastPlayerSupport at a time.
 */
package com.dratetro.application.event;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** This model considers absolute focus of the components.
 *  Never set the selection by yourself, always register the components and the focusing
 *  event will be routed automatically.
 */
final class FocusMediaSelectionModel extends DefaultMediaSelectionModel
{
	/** Last active MediaSelectionSupport. */
	private PlayerSupportFocusHandler lastPlayerSupport;
	
	// TODO: Kick comp handling and use a WeakHashMap instead.
	
	/** MediaSelectionSupport components. */
	private final Map<Component, PlayerSupportFocusHandler> compMap = new HashMap<Component, PlayerSupportFocusHandler>();
	/**
	 * Called after every selection this model publishes, so the manager switches to this model's
	 * slot.
	 */
	private final MediaSelectionMgr.SlotRequest resetHandler;
	
	public FocusMediaSelectionModel(final MediaSelectionMgr.SlotRequest resetHandler)
	{
		if(resetHandler == null) throw new NullPointerException("handler");
		this.resetHandler = resetHandler;
	}
	
	private void setSelection(final Component sourceComponent, final MediaSelection mediaSelection)
	{
		if(lastPlayerSupport != null)
		{
			// Invariant: the recorded handler is still the one registered for its component.
			assert compMap.get(lastPlayerSupport.comp) == lastPlayerSupport;
			// The change listener stays only when the same component publishes again, as
			// stateChanged does.
			if(sourceComponent != lastPlayerSupport.comp)
				lastPlayerSupport.uninstallFocusSupport();
		}
		super.setSelection(mediaSelection);
	}
	
	public void registerComponent(final Component comp, final MediaSelectionSupport support)
	{
		if(comp == null) throw new NullPointerException("comp");
		if(support == null) throw new NullPointerException("support");
		// Re-registering replaces the old handler, so a component never keeps two focus listeners.
		unregisterComponent(comp);
		
		final PlayerSupportFocusHandler focusListener = new PlayerSupportFocusHandler(support, comp);
		focusListener.install();
		compMap.put(comp, focusListener);
	}
		
	public void unregisterComponent(final Component comp)
	{
		if(comp == null) throw new NullPointerException("comp");
		final PlayerSupportFocusHandler l = compMap.remove(comp);
		if(l != null)
		{
			// Unregistering the active component also drops its change listener and clears the
			// shared reference.
			if(lastPlayerSupport == l)
			{
				lastPlayerSupport.uninstallFocusSupport();
				lastPlayerSupport = null;
			}
			l.uninstall();
		}
	}

	class PlayerSupportFocusHandler implements FocusListener, ChangeListener
	{
		private final MediaSelectionSupport support;
		private final Component comp;
		/**
		 * Keeps addChangeListener and removeChangeListener paired, so the listener is added at
		 * most once.
		 */
		private boolean listenerInstalled = false;
		
		public PlayerSupportFocusHandler(final MediaSelectionSupport support, final Component comp)
		{
			if(support == null) throw new NullPointerException("support");
			if(comp == null) throw new NullPointerException("comp");
			this.support = support;
			this.comp = comp;
		}
		
		public void focusGained(final FocusEvent e)
		{
			assert e.getComponent() == this.comp;
			if(handleEvent())
			{
				LOG.finest("Change MediaSelection because MediaSelectionSupport comp gained focus");
				installFocusSupport();
				setSelection(comp, support.getMediaSelection());
				resetHandler.activateSlot();
			}
		}

		public void focusLost(final FocusEvent e)
		{
		}
		
		/**
		 * Content changes count only while the component holds focus.
		 */
		public void stateChanged(final ChangeEvent e)
		{
			if(handleEvent() && comp.hasFocus())
			{
				LOG.finest("Change MediaSelection because content of focused MediaSelectionSupport ("+support.getClass()+") has changed");
				setSelection(comp, support.getMediaSelection());
				resetHandler.activateSlot();
			}
		}
		
		private void installFocusSupport()
		{
			// Becoming lastPlayerSupport and adding the change listener happen together.
			if(!listenerInstalled && lastPlayerSupport != this)
			{
				// install change listener only if we are not
				// the last active player support.
				listenerInstalled = true;
				support.addChangeListener(this);
				lastPlayerSupport = this;
			}
		}
		
		public void uninstallFocusSupport()
		{
			if(listenerInstalled)
			{
				listenerInstalled = false;
				support.removeChangeListener(this);
				// Clears the shared reference even when another handler is recorded there.
				lastPlayerSupport = null;
			}
		}
	
		public void install()
		{
			comp.addFocusListener(this);
		}

		public void uninstall()
		{
			comp.removeFocusListener(this);
			support.removeChangeListener(this);
		}

		/**
		 * Ignores events while the manager's selection is adjusting, after the component was
		 * unregistered, or while the support is inactive.
		 */
		private boolean handleEvent()
		{
			return !MediaSelectionMgr.getInstance().isSelectionAdjusting()
					&& compMap.containsKey(comp)
					&& support.isActive();
		}
	}
	
}
