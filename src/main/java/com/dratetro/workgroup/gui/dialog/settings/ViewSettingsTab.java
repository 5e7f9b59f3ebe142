/*
 * Shows a settings tab for view preferences: extended view mode, debug menus, font size, column
 * setup for the locator and DRM tables, and player aspect ratio. The fields load their start
 * values from Settings and DefaultMenuFactory when the tab is built. Each section builder adds
 * Swing listeners that change only these fields. onOk writes every field back, applies the debug
 * menu and aspect ratio choices, and reacts to an extended-mode switch-on or a font size change.
 * Because nothing is stored before onOk, cancelling just drops the edited fields.
 */
package com.dratetro.workgroup.gui.dialog.settings;

import com.dratetro.application.view.AspectRatioHandler;
import com.dratetro.application.view.DRMTableColumnUtilities;
import com.dratetro.application.view.LocatorTableColumnUtilities;
import com.dratetro.application.view.PlayerAspectRatio;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.SettingsTab;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.menu.DefaultMenuFactory;
import net.lorrerel.GUI.switchpane.SwitchPaneMonitor;
import net.lorrerel.common.Settings;
import net.lorrerel.common.StringUtilities;

@SuppressWarnings("serial")
public class ViewSettingsTab extends SettingsTab
	{	
		/**
		 * Sizes offered in the font combo, added as strings in this order; a stored size missing
		 * from this list cannot be selected there.
		 */
		private static final int[] FontSizes = {9,10,11,12,14,16,18,24};
		/**
		 * Size as loaded (12 if unset); onOk compares it with currentSize to decide whether to
		 * show the apply notice.
		 */
		private int oldSize = Settings.getInstance().getInt("com.dratetro.plaf.AvidLookAndFeel.DefaultFontSize",12);
		private boolean isExtendedModeEnabled = Settings.getInstance().getBoolean("extendedViewMode", false);
		/**
		 * Snapshot taken at load so onOk can tell a false-to-true switch from a setting that was
		 * already on.
		 */
		private boolean wasExtendedModeEnabled = isExtendedModeEnabled;
		private boolean isDebugMenusEnabled = DefaultMenuFactory.isDebugMenuEnabled();
		/**
		 * True means the locator table uses the column list saved for this tab; false means the
		 * global layout; the radio buttons change it.
		 */
		private boolean isLocalTableConfigurationEnabled = Settings.getInstance().getBoolean("com.dratetro.application.view.LocatorTableColumns.isLocalTableConfigurationEnabled",  false);
		private boolean isLocalDRMTableConfigurationEnabled = Settings.getInstance().getBoolean("com.dratetro.application.view.DRMTableColumns.isLocalTableConfigurationEnabled",  false);
		
		/**
		 * Working font size, changed by the combo listener and the revert button and saved in
		 * onOk.
		 */
		private int currentSize = oldSize;
		/**
		 * Created in createLocatorTableConfigPanel and read in onOk, so the builder must run
		 * first.
		 */
		private LocatorTableColumnUtilities.LocatorColumnConfigPanel locatorColumnConfigPanel;
		private DRMTableColumnUtilities.DRMColumnConfigPanel drmColumnConfigPanel;
		/**
		 * Used only to preselect the aspect ratio combo; onOk reads the choice back from
		 * aspectRatioModel.
		 */
		private PlayerAspectRatio selectedAspectRatio = AspectRatioHandler.fromSettings();
		private AspectRatioModel aspectRatioModel;
		
		/**
		 * Stacks the sections top to bottom in this order; the builders also set the column panel
		 * and model fields that onOk reads later.
		 */
		public ViewSettingsTab()
			{
				JPanel panel = new JPanel(new VerticalFlowLayout(5));
				panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

				panel.add(createExtendModePanel());
				panel.add(createDebugMenusPanel());			
				panel.add(createFontPanel());
				panel.add(createLocatorTableConfigPanel());
				panel.add(createDRMTableConfigPanel());
				panel.add(createAspectRatioPanel());
				
				setLayout(new BorderLayout());
				add(panel);
			}

		/**
		 * One checkbox whose state is copied into isDebugMenusEnabled and applied only in onOk.
		 */
		private JComponent createDebugMenusPanel()
			{
				final JPanel panel = new JPanel(new GridBagLayout());
				panel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.debugMenus.title")));
				
				GridBagConstraints gc = new GridBagConstraints();
				gc.anchor = GridBagConstraints.NORTHWEST;
				gc.gridx = 0;
				gc.weightx = 1.0;
				
				final JCheckBox checkbox = new JCheckBox(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.debugMenus.checkboxtitle"));
				checkbox.setSelected(isDebugMenusEnabled);
				checkbox.addChangeListener(new ChangeListener()
					{
						@Override
						public void stateChanged(ChangeEvent e)
							{
								DefaultMenuFactory.isDebugMenuEnabled();
								// Only the field changes here; DefaultMenuFactory gets the value
								// in onOk.
								isDebugMenusEnabled = checkbox.isSelected();
							}
					});
				panel.add(checkbox, gc);
				
				return panel;
			}
		
		private JComponent createAspectRatioPanel()
			{
				final JPanel panel = new JPanel(new GridBagLayout());
				panel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.aspectRatio.title")));
				
				GridBagConstraints gc = new GridBagConstraints();
				gc.anchor = GridBagConstraints.NORTHWEST;
				gc.gridx = 0;
				gc.weightx = 1.0;
				gc.insets = new Insets(5,5,5,5);
				
				// Stored in a field because onOk reads the selected ratio from the model, not from
				// the combo.
				aspectRatioModel = new AspectRatioModel();
				aspectRatioModel.setSelectedItem(selectedAspectRatio);
				final JComboBox aspectRatioComboBox = new JComboBox(aspectRatioModel);
				
				panel.add(aspectRatioComboBox, gc);
				
				return panel;
			}
		
		/**
		 * Combo model filled with every PlayerAspectRatio value in enum order.
		 */
		private static class AspectRatioModel extends DefaultComboBoxModel
			{
				
				private AspectRatioModel()
					{
						super(PlayerAspectRatio.values());
					}
				
				/**
				 * The cast holds because the model's items all come from
				 * PlayerAspectRatio.values() and the combo is not set editable.
				 */
				public PlayerAspectRatio getSelectedRatio()
					{
						return (PlayerAspectRatio) getSelectedItem();
					}
				
			}
		
		/**
		 * One checkbox that copies its state into isExtendedModeEnabled; the change is saved and
		 * signalled only in onOk.
		 */
		private JComponent createExtendModePanel()
			{
				final JPanel panel = new JPanel(new GridBagLayout());
				panel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.extendedModeDefault.title")));
				
				GridBagConstraints gc = new GridBagConstraints();
				gc.anchor = GridBagConstraints.NORTHWEST;
				gc.gridx = 0;
				gc.weightx = 1.0;
				
				final JCheckBox extendedModeCheckbox = new JCheckBox(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.extendedModeDefault.checkboxtitle"));
				extendedModeCheckbox.setSelected(isExtendedModeEnabled);
				extendedModeCheckbox.addChangeListener(new ChangeListener()
					{
						@Override
						public void stateChanged(ChangeEvent e)
							{
								isExtendedModeEnabled = extendedModeCheckbox.isSelected();
							}
					});
				panel.add(extendedModeCheckbox, gc);
				
				return panel;
			}

		
		/**
		 * Lays out three rows: the size combo with its label, an apply message, and a revert
		 * button.
		 */
		private JComponent createFontPanel()
			{
				JPanel fontPanel = new JPanel(new GridBagLayout());
				fontPanel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.fontSettings.title")));

				JPanel selPanel = new JPanel(new GridBagLayout());
				final JComboBox fontCombo = new JComboBox();
				// Adding the first item to an empty combo selects it, so a stored size not in
				// FontSizes (for example 13) shows "9" while currentSize stays 13 until the user
				// picks a size.
				for (int i = 0; i < FontSizes.length; i++) {
					String fs = Integer.toString(FontSizes[i]);
					fontCombo.addItem(fs);
					if (currentSize == FontSizes[i]) {
						fontCombo.setSelectedItem(fs);
					}
				}

				// Item events fire for both the deselected and the selected item, so going from 12
				// to 14 sets currentSize to 12 and then to 14, ending with the new value.
				fontCombo.addItemListener(new ItemListener()
					{
						public void itemStateChanged(ItemEvent event)
							{
								currentSize = Integer.parseInt((String) event.getItem());
							}
					});

				GridBagConstraints gbc = new GridBagConstraints();
				gbc.weightx = 0.0;
				gbc.insets = new Insets(5, 0, 0, 0);
				selPanel.add(fontCombo, gbc);
				gbc.insets = new Insets(5, 5, 0, 5);
				gbc.weightx = 1.0;
				// The label fills the rest of the row and takes the extra width, so the combo
				// keeps its preferred size.
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				gbc.fill = GridBagConstraints.HORIZONTAL;

				JLabel selLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.fontSettings.DropDownBox"),JLabel.LEFT);
				selPanel.add(selLabel, gbc);
				
				GridBagConstraints gc = new GridBagConstraints();
				gc.insets = new Insets(0, 5, 5, 0);
				gc.anchor = GridBagConstraints.NORTHWEST;
				gc.fill = GridBagConstraints.HORIZONTAL;
				gc.gridx = 0;
				// Starting at -1 lets each gridy++ before an add place the rows at 0, 1 and 2.
				gc.gridy = -1;
				
				gc.gridy++;
				gc.gridx = 0;
				gc.weightx = 1.0;
				gc.gridwidth = 1;
				fontPanel.add(selPanel, gc);

				JButton revertButton = new JButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.fontSettings.RevertButton"));
				revertButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent event)
							{
								// 12 is the same default used when loading oldSize;
								// setSelectedItem also fires the item listener, which sets the
								// same value again.
								currentSize = 12;
								fontCombo.setSelectedItem(Integer.toString(currentSize));

							}
					});	

				// The message and button rows keep their natural width instead of stretching.
				gc.fill = GridBagConstraints.NONE;
				gc.gridy++;
				gc.weightx = 0;
				fontPanel.add(new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.fontSettings.ApplyMessage")), gc);

				gc.gridy++;
				fontPanel.add(revertButton, gc);

				fontPanel.setOpaque(false);
				return fontPanel;
			}

		/**
		 * Adds global/local radio buttons above the locator column panel; in local mode the saved
		 * column list is loaded into the panel.
		 */
		private JComponent createLocatorTableConfigPanel()
			{
				locatorColumnConfigPanel = LocatorTableColumnUtilities.createColumnConfigPanel();

				ButtonGroup group = new ButtonGroup();
				final JRadioButton globalRadioButton = new JRadioButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.locatorTableConfigSettings.GlobalRadioButton.Text"));	
				final JRadioButton localRadioButton = new JRadioButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.locatorTableConfigSettings.LocalRadioButton.Text"));
				
				group.add(globalRadioButton);
				group.add(localRadioButton);
				
				if (isLocalTableConfigurationEnabled())
					{
						localRadioButton.setSelected(true);
						// Null when no local list has been saved; the panel then keeps the columns
						// it was created with.
						String strings = Settings.getInstance().getString("com.dratetro.application.view.LocatorTableColumns.LocalTableConfiguration", null);
						if (strings != null)
							{
								// Turns the stored pipe-delimited text back into column names, the
								// reverse of what onOk writes.
								String[] values = StringUtilities.fromPipDelimitedString(strings);
								locatorColumnConfigPanel.setEnabledColumns(Arrays.asList(values));
							}					
					}
				else
					{
						globalRadioButton.setSelected(true);
					}
				
				// Both buttons call the same setter, so either click keeps the panel's enabled
				// state and the flag in step with the selected button.
				globalRadioButton.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
							{
								setLocatorTableConfigPanelEnabled(!globalRadioButton.isSelected());
							}
					});
				
				localRadioButton.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
							{
								setLocatorTableConfigPanelEnabled(localRadioButton.isSelected());	
							}
					});				
				
				Box box = Box.createVerticalBox();
				box.add(globalRadioButton);
				box.add(localRadioButton);
				
				JPanel contentPanel = new JPanel(new VerticalFlowLayout());
				contentPanel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.locatorTableConfigSettings.title")));
				
				contentPanel.add(globalRadioButton);
				contentPanel.add(localRadioButton);
				contentPanel.add(locatorColumnConfigPanel);
				return contentPanel;
			}
		
		/**
		 * Same structure as the locator section, but uses the DRM column panel and the DRM setting
		 * keys.
		 */
		private JComponent createDRMTableConfigPanel()
			{
				drmColumnConfigPanel = DRMTableColumnUtilities.createColumnConfigPanel();

				ButtonGroup group = new ButtonGroup();
				final JRadioButton globalRadioButton = new JRadioButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.drmTableConfigSettings.GlobalRadioButton.Text"));	
				final JRadioButton localRadioButton = new JRadioButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.drmTableConfigSettings.LocalRadioButton.Text"));
				
				group.add(globalRadioButton);
				group.add(localRadioButton);
				
				if (isLocalDRMTableConfigurationEnabled())
					{
						localRadioButton.setSelected(true);
						// Null when no local DRM list has been saved; the panel then keeps its
						// initial columns.
						String strings = Settings.getInstance().getString("com.dratetro.application.view.DRMTableColumns.LocalTableConfiguration", null);
						if (strings != null)
							{
								String[] values = StringUtilities.fromPipDelimitedString(strings);
								drmColumnConfigPanel.setEnabledColumns(Arrays.asList(values));
							}					
					}
				else
					{
						globalRadioButton.setSelected(true);
					}
				
				globalRadioButton.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
							{
								setDRMTableConfigPanelEnabled(!globalRadioButton.isSelected());
							}
					});
				
				localRadioButton.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
							{
								setDRMTableConfigPanelEnabled(localRadioButton.isSelected());	
							}
					});				
				
				Box box = Box.createVerticalBox();
				box.add(globalRadioButton);
				box.add(localRadioButton);
				
				JPanel contentPanel = new JPanel(new VerticalFlowLayout());
				contentPanel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.drmTableConfigSettings.title")));
				
				contentPanel.add(globalRadioButton);
				contentPanel.add(localRadioButton);
				contentPanel.add(drmColumnConfigPanel);
				return contentPanel;
			}
		
		/**
		 * Sets the panel enabled state and the flag together; the flag is what onOk saves.
		 */
		private void setLocatorTableConfigPanelEnabled(boolean enabled)
			{
				locatorColumnConfigPanel.setEnabled(enabled);
				isLocalTableConfigurationEnabled = enabled;		
			}
		
		private boolean isLocalTableConfigurationEnabled()
			{
				return isLocalTableConfigurationEnabled;
			}	
		
		private boolean isLocalDRMTableConfigurationEnabled()
			{
				return isLocalDRMTableConfigurationEnabled;
			}	
		
		/**
		 * DRM counterpart of setLocatorTableConfigPanelEnabled, updating the DRM panel and flag
		 * together.
		 */
		private void setDRMTableConfigPanelEnabled(boolean enabled)
			{
				drmColumnConfigPanel.setEnabled(enabled);
				isLocalDRMTableConfigurationEnabled = enabled;		
			}
		
		/**
		 * Writes every value whether or not it changed; a checkbox turned on and off again still
		 * writes its unchanged value.
		 */
		@Override
		public boolean onOk(JDialog dialog)
			{
				Settings.getInstance().set("com.dratetro.plaf.AvidLookAndFeel.DefaultFontSize", currentSize);
				Settings.getInstance().set("extendedViewMode",isExtendedModeEnabled);
				Settings.getInstance().set("com.dratetro.application.view.LocatorTableColumns.isLocalTableConfigurationEnabled",isLocalTableConfigurationEnabled);
				Settings.getInstance().set("com.dratetro.application.view.DRMTableColumns.isLocalTableConfigurationEnabled",isLocalDRMTableConfigurationEnabled);
				// Column lists are saved even when global mode is chosen, so a later switch back
				// to local finds the last list; getEnabledColumns is called twice only to size the
				// array.
				Settings.getInstance().set("com.dratetro.application.view.LocatorTableColumns.LocalTableConfiguration",StringUtilities.toPipeDelimitedString(locatorColumnConfigPanel.getEnabledColumns().toArray(new String[locatorColumnConfigPanel.getEnabledColumns().size()]),false));
				
				Settings.getInstance().set("com.dratetro.application.view.DRMTableColumns.LocalTableConfiguration",StringUtilities.toPipeDelimitedString(drmColumnConfigPanel.getEnabledColumns().toArray(new String[drmColumnConfigPanel.getEnabledColumns().size()]),false));			
				AspectRatioHandler.toSettings(aspectRatioModel.getSelectedRatio());
				DefaultMenuFactory.setDebugMenuEnabled(isDebugMenusEnabled);
				// Sends the event only when extended mode goes from off to on; turning it off
				// sends nothing.
				if (!wasExtendedModeEnabled && isExtendedModeEnabled)
					{
						SwitchPaneMonitor.firePropertyChange(new PropertyChangeEvent(this, "extendedViewMode", Boolean.FALSE, Boolean.TRUE));
					}

				// The new size is already stored; the notice only tells the user how it gets
				// applied, and the modal dialog from createDialog blocks until it is dismissed.
				if (oldSize != currentSize)
					{
						JOptionPane opt = new JOptionPane(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.fontSettings.ApplyDialogMessage"),JOptionPane.PLAIN_MESSAGE,JOptionPane.DEFAULT_OPTION);
						opt.createDialog(getOwner(),"").setVisible(true);
					}
				// Returning true always accepts the OK.
				return true;
			}

		/**
		 * Nothing needs undoing because Settings are written only in onOk.
		 */
		@Override
		public boolean onCancel(JDialog dialog)
			{
				return true;
			}

		/**
		 * The tab label comes from the localization bundle rather than a fixed string.
		 */
		@Override
		public String getTitle()
			{
				return GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.TabTitle");
			}
		
	}
