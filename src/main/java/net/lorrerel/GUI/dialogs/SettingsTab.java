package net.lorrerel.GUI.dialogs;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * This abstract class is the base class for all tabs that are added
 * to the main settings dialog.
 *
 */
public abstract class SettingsTab extends JPanel
{
	protected Window owner = null;
	private Object identifier = null;

	public SettingsTab()
	{
		// Tabs are transparent so the settings dialog's background shows through.
		this.setOpaque(false);

		// Set the default identifier.
		identifier = getClass();
	}

	/**
	 * Called if user has confirmed the settings and this settings tab
	 * should save its settings to the config/settings objects.
	 * <p>
	 * If something went wrong or not all settings are valid this method
	 * should process the settings that seem to be ok. If the reverse is
	 * the case and this method returns <code>false</code> the settings
	 * dialog will not be disposed.
	 *
	 * @param	dialog	The dialog that is used to display the settings tabs.
	 * @return	<code>true</code> if all settings could be successfully processed
	 *			<code>false</code> otherwise
	 */
	public abstract boolean onOk(final JDialog dialog);

	/**
	 * Called if user has canceled the settings.
	 *
	 * @param	dialog	The dialog that is used to display the settings tabs.
	 * @return	<code>true</code> if all settings could be successfully reseted
	 *			<code>false</code> otherwise
	 */
	public abstract boolean onCancel(final JDialog dialog);

	/**
	 * Retrieves the name of the tab as it should be displayed on the
	 * tabs of the settings dialog.
	 *
	 * @return	the name of the tab
	 */
	public abstract String	getTitle();


	/**
	 * Sets the owner of this tab. This is usually the tab container
	 * that is currently containing this tab.
	 *
	 * @param owner	the new owner
	 */
	public void setOwner(final Window owner)
	{
		this.owner = owner;
	}


	/**
	 * Returns the current owner of this tab. This is usually the tab
	 * container, hence the method returns either <code>null</code>
	 * or the window that is containing this tab.
	 *
	 * @return	the current tab container
	 */
	public Window getOwner()
	{
		return owner;
	}


	/**
	 * Sets the identifier of this object. The identifier object
	 * should be an instance of a class, expecially the settings
	 * dialog may use this identifier to group some tabs in a cluster
	 * and select those at once.
	 *
	 * @param identifier	the new identifier, must not be <code>null</code>
	 */
	public void setIdentifier( final Object identifier)
	{
		// Null is rejected so the identifier keeps its non-null rule.
		if (identifier == null)
		{
			throw new NullPointerException("identifier");
		}

		this.identifier = identifier;
	}


	/**
	 * Returns the identifier of this object. This identifier should
	 * be an object that represents the class of an object. Especially
	 * the settings dialog may use this identifier to group some tabs in
	 * a cluster and select those at once.
	 *
	 * @return	the identifier, by default the class of this tab
	 */
	public Object getIdentifier()
	{
		return identifier;
	}


}
