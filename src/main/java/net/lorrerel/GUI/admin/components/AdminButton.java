package net.lorrerel.GUI.admin.components;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Push button showing a large icon with its text centered below it.
 */
public class AdminButton extends JButton
{
	static{
		// Registers the UI class under the ID that getUIClassID returns, so UIManager creates a
		// BasicAdminButtonUI. The static block runs before the first constructor installs a UI.
		UIManager.put("AdminButtonUI","net.lorrerel.GUI.admin.components.plaf.basic.BasicAdminButtonUI");
	}
	private Icon largeIcon;
	
	/**
	 * Constructor.
	 * @param text 
	 * @param icon large icon
	 */
	public AdminButton(String text, Icon icon)
	{
		super(icon);
		
		// A null text throws only after super(icon) has already installed the UI.
		if (text == null)		
			throw new NullPointerException("text");
			
		this.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.setHorizontalTextPosition(SwingConstants.CENTER);
	
		this.largeIcon = icon;

		// Leading and trailing blanks are dropped from the shown text.
		this.setText(text.trim());
		
	}
	public String getUIClassID() 
	{
		// Must match the key registered in the static block.
		return "AdminButtonUI";
	}
	public void setLargeIcon(Icon icon)
	{
		largeIcon = icon;
	}
	public Icon getLargeIcon()
	{
		return largeIcon;
	}
	
	/**
	 * Returns the state of the button.  True if the toggle button 
	 * is selected, false if it's not.
	 *
	 * @return true if the toggle button is selected, otherwise false
	 */	
	public boolean isSelected() {
        return getModel().isSelected();
        }

	/**
	 * Sets the state of the button.  Note that this method does
	 * not trigger an actionEvent.
	 * Call setSelected(true) to select the button.
	 *
	 * @param selected true selects the button, false deselects the button
	 */
	public void setSelected( boolean  selected) {
		getModel().setSelected(selected);
		}

	/**
	 * Returns the selected objects of the button model.
	 * @see javax.swing.ButtonModel#getSelectedObjects
	 */
	public Object[] getSelectedObjects() {
        return getModel().getSelectedObjects();
	}
}
