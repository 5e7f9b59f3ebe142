/*
 * Lets the user set which workgroup this host belongs to and stores it in the user preferences.
 * HostControlTabs reads and writes the same preferences node and key that SelectWorkgroupDialog
 * uses, so a value stored here is the one that dialog offers next. OK first stores the value and
 * only then tells the done listeners. If storing fails, the error is shown in a message dialog and
 * no listener is told. Cancel tells the listeners without storing anything.
 */
package com.dratetro.workgroup.controlpanel.host;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import com.dratetro.workgroup.framework.ui.login.SelectWorkgroupDialog;

import net.lorrerel.GUI.GuiLocalization;

/**
 * The workgroup properties of this host: the workgroup it belongs to (the host of the workgroup's
 * lookup service), with OK and cancel.
 */
public class HostControlPanelComponent extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final List<IHostControlPanelDoneListener> doneListeners = new ArrayList<IHostControlPanelDoneListener>();

	/** The pages of the host's workgroup properties. */
	public static class HostControlTabs
	{
		/**
		 * Same key as SelectWorkgroupDialog's LAST_WORKGROUP, so both read and write one shared
		 * value.
		 */
		private static final String WORKGROUP = "lastWorkgroup";

		private final Preferences preferences = Preferences.userNodeForPackage(SelectWorkgroupDialog.class);
		/**
		 * Filled once, when the tabs are created. Later changes to the preferences are not shown,
		 * and nothing stored yet gives an empty field.
		 */
		private final JTextField workgroupField = new JTextField(preferences.get(WORKGROUP, ""), 30);

		public Component makeTabPanelHolder()
		{
			JPanel workgroup = new JPanel(new FlowLayout(FlowLayout.LEFT));
			workgroup.add(new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.controlpanel.host.HostControlPanelComponent.Workgroup")));
			workgroup.add(workgroupField);
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(GuiLocalization.getInstance().getString("com.dratetro.workgroup.controlpanel.host.HostControlPanelComponent.WorkgroupTab"), workgroup);
			return tabs;
		}

		/** Stores the edited properties. */
		public void apply() throws Exception
		{
			// Trimmed, so spaces typed around the host name are not stored.
			preferences.put(WORKGROUP, workgroupField.getText().trim());
			// Forces the write to the backing store. A BackingStoreException propagates to the OK
			// handler, which shows its message.
			preferences.flush();
		}
	}

	public HostControlPanelComponent()
	{
		super(new BorderLayout());
		final HostControlTabs tabs = new HostControlTabs();
		add(tabs.makeTabPanelHolder());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.controlpanel.host.HostControlPanelComponent.OK"));
		JButton cancel = new JButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.controlpanel.host.HostControlPanelComponent.Cancel"));
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// Must come before fireDone: when apply throws, the catch below is reached and
					// the listeners are never told.
					tabs.apply();
					fireDone();
				}
				catch (Exception ex)
				{
					// The panel stays as it was, so the user can correct the entry and press OK
					// again, or cancel.
					JOptionPane.showMessageDialog(HostControlPanelComponent.this, ex.getLocalizedMessage());
				}
			}
		});
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Nothing is written; the edited text stays in the field.
				fireDone();
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		add(buttons, BorderLayout.SOUTH);
	}

	public void addDoneListener(IHostControlPanelDoneListener listener)
	{
		doneListeners.add(listener);
	}

	private void fireDone()
	{
		// Listeners are called in the order they were added.
		for (IHostControlPanelDoneListener listener : doneListeners)
			listener.done();
	}
}
