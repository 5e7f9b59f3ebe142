/*
 * Base Swing action. It builds its name and mnemonic from localization keys formed from the
 * concrete class name, and every instance starts disabled. Icons given as resource paths are
 * stored as lazy values, and getValue replaces each one with the created icon on first read. The
 * setters for accelerator, mnemonic, icons and description compare the old and new values and fire
 * a property change only when they differ. The parent frame is cached from the first action event
 * unless it is set explicitly.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.platf.basic.IconResourceLazyValue;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.l10n.Localization;

import org.jetbrains.annotations.NonNls;

public abstract class AbstractGUIAction extends AbstractAction
{
	private static final Logger LOG = Logger.getLogger(AbstractGUIAction.class.getName());

	/**
	 * Custom keys in the action's value map, next to the standard Action keys.
	 */
	public static final String LARGE_ICON = "LargeIcon";
	public static final String SHOWS_DIALOG = "ShowsDialog";
	/**
	 * Cached frame; after getParentFrame(event) fills it, later events do not recompute it.
	 */
	private Component parent;
	public static final int SMALL_ICON_SIZE = 16;
	public static final int LARGE_ICON_SIZE = 48;

	public AbstractGUIAction()
	{
		init();
	}

	public AbstractGUIAction(boolean automaticNameCreation)
	{
		init(automaticNameCreation);
	}

	/**
	 * @param iconResource   Icon for the action (a 16x16 PNG file is indicated)
	 * @param acceleratorKey Accelerator
	 */
	public AbstractGUIAction(@NonNls String iconResource, int acceleratorKey)
	{
		this(iconResource, null, acceleratorKey);
	}

	/**
	 * @param iconResource Icon for the action (a 16x16 PNG file is indicated)
	 * @param acceleratorKey Accelerator
	 */
	public AbstractGUIAction(@NonNls String iconResource, @NonNls String iconLargeResource, int acceleratorKey)
	{
		init();
		if (iconResource != null)
		{
			// The resource check runs only when assertions are enabled; otherwise the path is not
			// checked here.
			assert ResourceUtilities.getResourceURL(iconResource) != null;
			// Stored unresolved; the first getValue(SMALL_ICON) creates the icon and stores it in
			// place of the lazy value.
			putValue(SMALL_ICON, new IconResourceLazyValue(iconResource));
		}
		if (iconLargeResource != null)
		{
			assert ResourceUtilities.getResourceURL(iconLargeResource) != null;
			putValue(LARGE_ICON, new IconResourceLazyValue(iconLargeResource));
		}
		if (acceleratorKey != -1)
		{
			setAcceleratorKey(acceleratorKey);
		}
	}
	
	private void init()
	{
		init(true);
	}

	private void init(boolean automaticNameCreation)
	{
		// If the key resolves, its text becomes the name. A missing key falls back to the full
		// class name and is logged at FINE. A subclass returning a null key gets no name at all.
		if (automaticNameCreation)
		{
			final String key = getNameLocalizationKey();
			String name;

			if (key != null)
			{
				try
				{
					name = getLocalization().getString(key);
				}
				catch (MissingResourceException ex)
				{
					name = getClass().getName();
					LOG.log(Level.FINE, "Localization key {0} not found. Using class name as action name.", key);
				}
				setName(name);
			}

			try
			{
				// The first character of the localized text, upper-cased, becomes the mnemonic
				// (for example "f" gives 'F'); a missing key leaves no mnemonic.
				final String mnemonic = getLocalization().getString(getMnemonicLocalizationKey());
				setMnemonicKey(mnemonic.toUpperCase().charAt(0));
			}
			catch (MissingResourceException ex)
			{
			}
		}
		// Every action starts disabled, so subclasses such as AboutAction must call
		// setEnabled(true) after the super constructor.
		setEnabled(false);
	}

	protected Localization getLocalization()
	{
		return GuiLocalization.getInstance();
	}

	@NonNls
	protected String getNameLocalizationKey()
	{
		// For AboutAction this gives "net.lorrerel.GUI.actions.AboutAction.Name".
		return getClass().getName() + ".Name";
	}

	@NonNls
	protected String getMnemonicLocalizationKey()
	{
		return getClass().getName() + ".Mnemonic";
	}

	/**
	 * Frees resources attached to the action; does nothing by default.
	 */
	public void dispose()
	{
	}

	protected final Frame getParentFrame()
	{
		return DialogUtilities.getFrame(parent);
	}

	protected final Frame getParentFrame(ActionEvent event)
	{
		if (event == null)
		{
			throw new NullPointerException("ActionEvent may not be null");
		}

		// Only the first event decides the frame; later events from other components get the
		// cached one.
		if (parent == null)
		{
			if (event.getSource() instanceof Component)
			{
				parent = DialogUtilities.getFrame((Component) event.getSource());
			}
			else
			{
				parent = DialogUtilities.getFrame(Application.getInstance().getMainWindow());
			}
		}
		return (Frame) parent;
	}

	protected final void setParentFrame(Component component)
	{
		parent = DialogUtilities.getFrame(component);
	}

	public void setAcceleratorKey(int acceleratorKey)
	{
		if (acceleratorKey != -1)
		{
			// The modifier mask comes from the UI defaults under this key; UIManager.getInt yields
			// 0 when no Integer is stored, which means a stroke with no modifier.
			final int menuShortcutKeyMask = UIManager.getInt("AbstractGUIAction.menuShortcutKeyMask");
			final KeyStroke stroke = KeyStroke.getKeyStroke((char) acceleratorKey, menuShortcutKeyMask);
			setAcceleratorKey(stroke);
		}
		else
		{
			setAcceleratorKey(null);
		}
	}

	public void setAcceleratorKey(KeyStroke key)
	{
		final KeyStroke oldValue = (KeyStroke) getValue(ACCELERATOR_KEY);
		// Identity comparison; KeyStroke.getKeyStroke hands out shared instances, so setting the
		// same combination again fires nothing.
		if (oldValue != key)
		{
			putValue(ACCELERATOR_KEY, key);
			firePropertyChange(ACCELERATOR_KEY, oldValue, key);
		}
	}

	public KeyStroke getAcceleratorKey()
	{
		return (KeyStroke) getValue(ACCELERATOR_KEY);
	}

	public void setMnemonicKey(int mnemonicKey)
	{
		final Integer oldValue = (Integer) getValue(MNEMONIC_KEY);
		// With no mnemonic stored yet, the first call always stores a value and fires.
		if (oldValue == null || oldValue.intValue() != mnemonicKey)
		{
			final Integer newValue = new Integer(mnemonicKey);
			putValue(MNEMONIC_KEY, newValue);
			firePropertyChange(MNEMONIC_KEY, oldValue, newValue);
		}
	}

	public int getMnemonicKey()
	{
		final Integer c = (Integer) getValue(MNEMONIC_KEY);
		if (c != null)
		{
			return c.intValue();
		}
		// -1 signals that no mnemonic is set.
		return -1;
	}

	public void setShowsDialog(boolean value)
	{
		putValue(SHOWS_DIALOG, value);
	}

	public boolean getShowsDialog()
	{
		// A missing entry reads as false.
		return (getValue(SHOWS_DIALOG) != null) && ((Boolean) getValue(SHOWS_DIALOG)).booleanValue();
	}

	/**
	 * Resolves lazy values on first access and stores the result.
	 */
	@Override
	public Object getValue(@NonNls String key)
	{
		Object value = super.getValue(key);
		if (value instanceof UIDefaults.LazyValue)
		{
			// Resolving replaces the lazy entry, so each icon is created at most once per key;
			// putValue also fires a property change from the lazy object to the real value.
			value = ((UIDefaults.LazyValue) value).createValue(null);
			putValue(key, value);
		}
		return value;
	}

	public void setName(String name)
	{
		putValue(NAME, name);
	}

	public void setIcon(@NonNls String iconResource)
	{
		setIcon(ResourceUtilities.loadIconResource(iconResource));
	}

	public void setIcon(Icon icon)
	{
		final Icon oldIcon = getIcon();
		// getIcon resolves any pending lazy icon first, so the comparison is made against the real
		// icon.
		if (oldIcon != icon)
		{
			putValue(SMALL_ICON, icon);
			firePropertyChange(SMALL_ICON, oldIcon, icon);
		}
	}

	public Icon getIcon()
	{
		return (Icon) getValue(SMALL_ICON);
	}


	public void setLargeIcon(@NonNls String iconResource)
	{
		setLargeIcon(ResourceUtilities.loadIconResource(iconResource));
	}

	public void setLargeIcon(Icon icon)
	{
		final Icon oldIcon = getLargeIcon();
		if (oldIcon != icon)
		{
			putValue(LARGE_ICON, icon);
			firePropertyChange(LARGE_ICON, oldIcon, icon);
		}
	}
	
	public void setShortDescription(String desc)
	{
		final String old = getShortDescription();
		if (old != desc)
		{
			putValue(SHORT_DESCRIPTION, desc);
			firePropertyChange(SHORT_DESCRIPTION, old, desc);
		}
	}

	public Icon getLargeIcon()
	{
		return (Icon) getValue(LARGE_ICON);
	}

	public String getName()
	{
		return (String) getValue(NAME);
	}

	public String getShortDescription()
	{
		String descr;
		
		// With no description set, the name is returned, so setShortDescription compares against
		// the name and fires only if a different instance is passed.
		if((descr = (String) getValue(SHORT_DESCRIPTION)) == null)
			descr = (String) getValue(NAME);
		
		return(descr);
	}
}
