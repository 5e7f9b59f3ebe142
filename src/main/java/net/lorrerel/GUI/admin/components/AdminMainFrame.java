package net.lorrerel.GUI.admin.components;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminRootPanel;
import net.lorrerel.GUI.components.BusyLabel;
import net.lorrerel.GUI.components.NXNFrame;
import net.lorrerel.GUI.menu.DefaultMenuFactory;
import net.lorrerel.GUI.menu.MainMenuBuilder;
import net.lorrerel.GUI.menu.MenuBuilderFactory;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.common.Configuration;

/**
 * Admin main window frame.
 */
public class AdminMainFrame extends NXNFrame{

	private static final Dimension MINIMUM_SIZE=new Dimension(768, 640);
	
	private MainMenuBuilder menuBuilder;
	
	/**
	 * Constructs the main component for this frame and assigns a menu bar.
	 */
	public AdminMainFrame()
	{
		super();
		menuBuilder=MenuBuilderFactory.getDefaultMainMenuBuilder();

		ActionManager.getMenuFactory().assignMenuBar(this, menuBuilder);
		
		// Add root panel as main component
		JComponent rootPanel = new AdminRootPanel();
		getContentPane().setLayout(new BorderLayout());
		// Added without a constraint, so the root panel takes BorderLayout.CENTER and gets all the
		// space not used by the north toolbar.
		getContentPane().add(rootPanel);
		
		// Ensure Window Title is populated for the page
		setTitle(Configuration.getInstance().getString("net.lorrerel.GUI.admin.components.AdminMainFrame.title",
			AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.components.AdminMainFrame.title")));
		
		// Keeps the window from being resized below 768x640.
		DialogUtilities.setResizeAdapter(this, MINIMUM_SIZE);
		
		// The busy label has to be in the extra toolbar before that toolbar is placed below. This
		// call runs from the constructor, so an override runs before the subclass's own fields are
		// initialized.
		addXtrItems();
		
		// If we are using PRef Menu, make room for toolbar on the right side
		if (DefaultMenuFactory.usePrefHandler())
		{
			JPanel toolbarPanel = new JPanel(new BorderLayout());
			toolbarPanel.setBorder(new EmptyBorder(3,3,3,3));
			toolbarPanel.add(this.getXtraToolBar(), BorderLayout.EAST);
			getContentPane().add(toolbarPanel, BorderLayout.NORTH);
		}
	}
	/**
	 * Adds the busy indicator to the extra toolbar.
	 */
	protected void addXtrItems(){
		BusyLabel busyIcon = new BusyLabel();
		getXtraToolBar().add(busyIcon);
	}
	public void dispose(){
		// The menu builder is released before the frame itself is disposed.
		if(menuBuilder != null){
			menuBuilder.dispose();
		}
		super.dispose();
	}
}
