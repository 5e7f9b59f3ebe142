/*
 * Adds an administration screen that lists the server's authentication providers, each with an
 * enable checkbox, an editor for its configuration and, for syncable providers, a button to import
 * users. Opening the screen fetches a provider-to-enabled map in a background worker and builds
 * one AuthenticationProviderConfigPanel per provider except the internal one. Each panel then
 * fetches its own configuration bean and derives editor rows from the bean's properties. Text,
 * number and checkbox editors write into that shared bean on every change, while the server list
 * editor holds its values until the apply action validates, commits and sends the whole bean back.
 * HostParser checks server entries, NumberTextField limits integer fields to digits, and the
 * dialog and import worker at the end let the user choose which external groups to import.
 */
package net.lorrerel.GUI.admin.ccs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminManager;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.components.AntiAliasCheckBox;
import net.lorrerel.GUI.admin.components.AntiAliasLabel;
import net.lorrerel.GUI.admin.components.GroupHeaderLabel;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.components.HyperLinkActionLabel;
import net.lorrerel.GUI.eventhandler.ProgressMonitorOperationListener;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.AuthenticationProvider;
import net.lorrerel.JXDK.commands.AuthenticationProviderConfiguration;
import net.lorrerel.JXDK.commands.GetAuthenticationProviderConfigurationCommand;
import net.lorrerel.JXDK.commands.GetAuthenticationProvidersCommand;
import net.lorrerel.JXDK.commands.GetExternalUserGroupsCommand;
import net.lorrerel.JXDK.commands.ImportUsersCommand;
import net.lorrerel.JXDK.commands.SetAuthenticationProviderConfigurationCommand;
import net.lorrerel.JXDK.commands.SetAuthenticationProvidersCommand;
import net.lorrerel.JXDK.commands.UnityConfiguration;
import net.lorrerel.common.Log;
import net.lorrerel.common.PluginClassLoader;

/**
 * Menu entry whose screen is built by createScreen; the nested types below all serve that screen.
 */
public class ConfigureUAPMenuItem extends AbstractAdminMenuItem
{
	//=========================================================================
	// Construction
	//=========================================================================
	public ConfigureUAPMenuItem()
	{
		// The four leading spaces are part of the text handed to the superclass, so the localized
		// label appears indented.
		super("    " + AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.MenuString"));
	}

	//=========================================================================
	// AbstractAdminMenuItem Implementation
	//=========================================================================
	public Component createScreen()
	{
		// Each call returns a new screen, and that screen fetches nothing until open is called.
		return new ConfigureUAPScreen();
	}

	//=========================================================================
	// Icons
	//=========================================================================
	public Icon getLargeIcon()
	{
		return AdminResources.getIcon("admin.ICON_CONFIGURE_UAP");
	}

	//=========================================================================
	// Helper Classes
	//=========================================================================
	protected class ConfigureUAPScreen extends AbstractAdminScreen
	{
		//=====================================================================
		// Construction
		//=====================================================================
		public ConfigureUAPScreen()
		{
			initComponents();
		}

		//=====================================================================
		// Initialize GUI
		//=====================================================================
		private void initComponents()
		{
			// A one-cell GridLayout makes the scroll pane fill the whole screen; provider panels
			// are added later to panel, not to the screen itself.
			setLayout (new GridLayout (1, 1));

			panel = new JPanel (new GridBagLayout());
			JScrollPane scrollPane = new JScrollPane (panel);
			// Scrolls 20 pixels per wheel notch or arrow click instead of the default small step.
			scrollPane.getVerticalScrollBar().setUnitIncrement (20);
			scrollPane.setBorder (null);
			add (scrollPane);
		}

		//=====================================================================
		// AbstractAdminScreen Implementation
		//=====================================================================
		public void open (AdministrationModel administrationModel)
		{
			// The model argument is not used; initUAP reads the server node through
			// getAdministrationModel instead.
			initUAP();
		}

		//=====================================================================
		// Init
		//=====================================================================
		private void initUAP()
		{
			final ServerNode serverNode = getAdministrationModel().getServerNode();
			// Fixed key shared by every init run; finished checks it through isCurrentWorker
			// before touching the panel.
			final Object key = "InitUAP";

			startWorker (key, new AdminSwingWorker ("Retrieving UAP settings ...", ConfigureUAPMenuItem.this, this)
			{
				public Object construct (ResponseHandler responseHandler) throws Exception
				{
					GetAuthenticationProvidersCommand cmd = GetAuthenticationProvidersCommand.create();

					// Runs off the event thread; stores the provider-to-enabled map in the screen
					// field that each provider panel later reads for its checkbox, and returns the
					// keys sorted by their natural ordering.
					providerMap = cmd.executeGetAuthenticationProviders (responseHandler, serverNode.getCentralProjectNode());
					return new TreeSet (providerMap.keySet());
				}

				public void finished()
				{
					// Does nothing when isCurrentWorker reports that this worker is no longer the
					// one held under the key.
					if (!isCurrentWorker (key, this))
						return;

					GridBagConstraints gbc = new GridBagConstraints();
					// A RELATIVE column with REMAINDER width puts each provider panel on its own
					// full-width row, in sorted order.
					gbc.gridx = GridBagConstraints.RELATIVE;
					gbc.gridwidth = GridBagConstraints.REMAINDER;
					gbc.weightx = 1.0;
					gbc.fill = GridBagConstraints.HORIZONTAL;

					// get returns the sorted key set built in construct.
					Iterator i = ((SortedSet)get()).iterator();
					while (i.hasNext())
					{
						AuthenticationProvider authenticationProvider = (AuthenticationProvider)i.next();
						// Skip the internal provider
						if (authenticationProvider == AuthenticationProvider.INTERNAL)
							continue;

						panel.add (new AuthenticationProviderConfigPanel (authenticationProvider), gbc);
					}

					// Force everything to the top
					gbc.fill = GridBagConstraints.BOTH;
					// The glue row is the only one with vertical weight, so it takes all spare
					// height and the provider panels are not spread apart.
					gbc.weighty = 1.0;
					panel.add (Box.createVerticalGlue(), gbc);

					// Marks the panel's layout stale after the rows have been added.
					panel.invalidate();
				}
			});
		}

		//=====================================================================
		// Helper Classes
		//=====================================================================
		protected class AuthenticationProviderConfigPanel extends JPanel
		{
			//=================================================================
			// Setup
			//=================================================================
			protected AuthenticationProviderConfigPanel (AuthenticationProvider authenticationProvider)
			{
				// Stored before building components, because initComponents, the enable action's
				// name and loadConfiguration all read this field.
				this.authenticationProvider = authenticationProvider;
				initComponents();
			}

			//=================================================================
			// Init
			//=================================================================
			private void initComponents()
			{
				super.setLayout (new GridBagLayout());
				setBorder (BorderFactory.createEmptyBorder (14, 14, 14, 14));

				// The action takes its text from the provider's display name and runs each time
				// the user toggles the box.
				JCheckBox checkBox = new AntiAliasCheckBox (new AuthenticationProviderEnableAction());
				// One specific display text is swapped for another before showing; every other
				// provider name is shown unchanged.
				if (checkBox.getText().equals("Avid Unity Authentication"))
					checkBox.setText("Avid ISIS Authentication");
				checkBox.setIconTextGap(10);
				checkBox.setFont (GroupHeaderLabel.GROUP_HEADER_FONT);
				checkBox.setEnabled (false);

				// The initial state comes from providerMap, filled by the screen's init worker;
				// setSelected does not fire the action, so loading the state sends no enable
				// request to the server.
				Boolean currentState = (Boolean)providerMap.get (authenticationProvider);
				checkBox.setSelected (currentState);
				checkBox.setEnabled (true);

				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.anchor = GridBagConstraints.WEST;
				// Without an import group location the checkbox takes the whole row; with one it
				// stays one column wide so the link can sit to its right in column 1.
				if (authenticationProvider.getImportGroupLocation() == null)
				{
					gbc.gridwidth = GridBagConstraints.REMAINDER;
					gbc.weightx = 1.0;
				}
				gbc.fill = GridBagConstraints.HORIZONTAL;
				add (checkBox, gbc);

				if (authenticationProvider.getImportGroupLocation() != null)
				{
					JComponent groupLabel = createImportGroupLocationLink(authenticationProvider);

					gbc.gridx = 1;
					gbc.gridwidth = GridBagConstraints.REMAINDER;
					gbc.fill = GridBagConstraints.NONE;
					gbc.weightx = 0.0;
					gbc.insets = new Insets (7, 10, 3, 0);
					add (groupLabel, gbc);

					// Restores column 0 and full width; gridwidth is still REMAINDER, so each
					// later component gets a row of its own.
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.gridx = 0;
					gbc.weightx = 1.0;
				}

				// This label key is the same for every provider, unlike the import keys below,
				// which embed the provider's server string.
				String key = "net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.ISIS." +  "configLabel";

				configLabel = new AntiAliasLabel (AdminLocalization.getInstance().getString (key));
				configLabel.setFont (configLabel.getFont().deriveFont (Font.BOLD));
				// Hidden until ConfigurationPanel.init finds at least one editable property.
				configLabel.setVisible (false);
				gbc.insets = new Insets (14, 30, 3, 0);
				add (configLabel, gbc);

				configurationPanel = new ConfigurationPanel();
				configurationPanel.setVisible (false);
				// Only starts the background fetch; editors are built, and the label, panel and
				// apply button shown, when that worker finishes.
				loadConfiguration();
				gbc.insets = new Insets (3, 45, 3, 0);
				add (configurationPanel, gbc);

				applyConfigurationButton = new JButton (new ApplyConfigurationAction());
				applyConfigurationButton.setVisible (false);
				gbc.anchor = GridBagConstraints.CENTER;
				gbc.fill = GridBagConstraints.NONE;
				add (applyConfigurationButton, gbc);

				// Add the import users controls
				if (authenticationProvider.isSyncable())
				{
					// The key embeds the provider's server string, so each syncable provider needs
					// its own importLabel entry in the localization resources.
					key = "net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen." +  authenticationProvider.toServerString() + ".importLabel";

					JLabel importLabel = new AntiAliasLabel (AdminLocalization.getInstance().getString (key));
					importLabel.setFont (configLabel.getFont().deriveFont (Font.BOLD));
					gbc.anchor = GridBagConstraints.WEST;
					gbc.insets = new Insets (14, 30, 3, 0);
					gbc.fill = GridBagConstraints.HORIZONTAL;
					add (importLabel, gbc);

					importUsersButton = new JButton (new ImportUsersActions());
					gbc.anchor = GridBagConstraints.CENTER;
					gbc.fill = GridBagConstraints.NONE;
					gbc.insets = new Insets (3, 45, 3, 0);
					add (importUsersButton, gbc);

					// The import button follows the checkbox: enabled only while the provider is
					// selected, both now and on each later state change.
					importUsersButton.setEnabled (checkBox.isSelected());
					checkBox.addChangeListener (
						new ChangeListener()
						{
							public void stateChanged (ChangeEvent e)
							{
								importUsersButton.setEnabled (checkBox.isSelected());
							}
						});
				}
			}

			private JComponent createImportGroupLocationLink (AuthenticationProvider provider)
			{
				// Prefix made of a slash and the system folder name; a char plus a String yields a
				// String here.
				String systemUsers = '/' + ProjectNode.FolderType.FOLDER_SYSTEM.toString();

				JPanel panel = new JPanel (new FlowLayout (FlowLayout.LEFT, 2, 2));
				panel.add (new AntiAliasLabel (AdminLocalization.getInstance().getString ("net.lorrerel.GUI.activation.ConfigureUAPMenuItem.createImportGroupLocationLink.label.importGroupLocation")));

				JLabel label;
				if (provider.getImportGroupLocation() != null)
				{
					String importGroupLocation = authenticationProvider.getImportGroupLocation();
					String displayedImportGroupLocation = importGroupLocation;
					// Strips the prefix and the character after it only when something remains.
					// Example: the prefix followed by '/Staff' is shown as 'Staff', while the
					// prefix plus a single character is shown in full.
					if (importGroupLocation.startsWith (systemUsers) && importGroupLocation.length() > systemUsers.length() + 1)
						displayedImportGroupLocation = importGroupLocation.substring (systemUsers.length() + 1);

					label = new HyperLinkActionLabel (displayedImportGroupLocation,
						new ActionListener()
						{
							public void actionPerformed (ActionEvent event)
							{
								try
								{
									// The target class is looked up by name through the plugin
									// class loader only when the link is clicked; a missing class
									// or constructor ends up in the catch below.
									Class targetClass = PluginClassLoader.getInstance().loadClass ("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem");
									Constructor ctor = targetClass.getConstructor (new Class[] {String.class});

									// The new menu item receives the full, unshortened location,
									// not the displayed text.
									AdminMenuItem item = (AdminMenuItem)ctor.newInstance (new Object[] {new String (provider.getImportGroupLocation())});
									AdminManager.getInstance().showAdminMenuItem (item);
								}
								catch (Exception e)
								{
									// Any failure, reflection errors included, is logged and then
									// reported in a dialog over this panel.
									Log.write (e);
									ShowMessageDialogInvoker.handleException (AuthenticationProviderConfigPanel.this, e);
								}
							}
						});
				}
				else
					label = new JLabel (AdminLocalization.getInstance().getString ("net.lorrerel.GUI.activation.ConfigureUAPMenuItem.createImportGroupLocationLink.label.notSet"));
				panel.add (label);
				return panel;
			}

			//=================================================================
			// Actions
			//=================================================================
			protected class AuthenticationProviderEnableAction extends AbstractAction
			{
				//=============================================================
				// Setup
				//=============================================================
				protected AuthenticationProviderEnableAction()
				{
					// Named after the provider; that name is also the progress text of the worker
					// started below.
					super (authenticationProvider.getDisplayName());
				}

				//=============================================================
				// AbstractAction Implementation
				//=============================================================
				public void actionPerformed (ActionEvent e)
				{
					// The source is the checkbox that owns this action; its new state is read
					// inside the worker.
					final JCheckBox checkBox = (JCheckBox)e.getSource();
					final ServerNode serverNode = AdministrationModel.getInstance().getServerNode();
					// One key string is shared by the enable actions of all provider panels.
					final Object key = "EnableAuthenticationProvider";

					startWorker (key, new AdminSwingWorker ((String)getValue (NAME), ConfigureUAPMenuItem.this, ConfigureUAPScreen.this)
					{
						public Object construct (ResponseHandler handler) throws Exception
						{
							Map enabledMap = new HashMap();
							// Sends only this provider's entry: a single key whose Boolean is the
							// checkbox state at the moment the worker runs.
							enabledMap.put (authenticationProvider, checkBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
							SetAuthenticationProvidersCommand cmd = SetAuthenticationProvidersCommand.create (enabledMap);
							cmd.executeSetAuthenticationProviders (handler, serverNode.getCentralProjectNode());
							return null;
						}

						public void finished()
						{
							if (!isCurrentWorker (key, this))
								return;
						}

						// Failures show the general save error over the whole screen; the checkbox
						// keeps the state the user set.
						protected void displayException (Throwable ex)
						{
							ShowMessageDialogInvoker.handleException (ConfigureUAPScreen.this, ex, AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.saveErrorMessage"));
						}
					});
				}

				private static final long serialVersionUID = 3257847671132794930L;
			}

			protected class ApplyConfigurationAction extends AbstractAction
			{
				//=============================================================
				// Setup
				//=============================================================
				protected ApplyConfigurationAction()
				{
					super (AdminLocalization.getInstance().getString ("net.lorrerel.GUI.UIManager.ApplyButtonText"));
					putValue (SHORT_DESCRIPTION, AdminLocalization.getInstance().getString ("net.lorrerel.GUI.UIManager.ApplyButtonTooltip"));
				}

				//=============================================================
				// AbstractAction Implementation
				//=============================================================
				public void actionPerformed (ActionEvent e)
				{
					// Captured so the worker and its messages always refer to this panel's
					// provider.
					final AuthenticationProvider provider = authenticationProvider;
					// Returns before any server call when an editor fails validation; the feedback
					// controller is already showing the balloon.
					if (!configurationPanel.validateEdit())
						return;

					try
					{
						// Copies editors that hold pending values, such as the server list, into
						// the configuration bean; the other editors write on every change and need
						// no commit.
						configurationPanel.commitEdit();
					}
					catch (Exception ex)
					{
						ShowMessageDialogInvoker.handleException (ConfigureUAPScreen.this, ex, AdminLocalization.getInstance().formatMessage ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.saveProviderErrorMessage", new Object[] {provider.getDisplayName()}));
					}

					final ServerNode serverNode = AdministrationModel.getInstance().getServerNode();
					// The configuration bean as of this click, including all live editor writes
					// and the commit above.
					final AuthenticationProviderConfiguration config = configuration;
					final Object key = "ApplyConfiguration";
					startWorker (key, new AdminSwingWorker ((String)getValue (NAME), ConfigureUAPMenuItem.this, ConfigureUAPScreen.this)
					{
						public Object construct (ResponseHandler handler) throws Exception
						{
							// Call the server
							SetAuthenticationProviderConfigurationCommand cmd = SetAuthenticationProviderConfigurationCommand.create();
							cmd.setProvider (provider);
							cmd.setConfiguration (config);
							// Sends the whole configuration bean for this one provider.
							cmd.executeSetConfiguration (handler, serverNode.getCentralProjectNode());
							return null;
						}

						public void finished()
						{
							if (!isCurrentWorker (key, this))
								return;

							// The success message names the provider.
							ShowMessageDialogInvoker.handleSuccess (ConfigureUAPScreen.this, AdminLocalization.getInstance().formatMessage ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.saveProviderSuccessMessage", new Object[] {provider.getDisplayName()}));
						}

						public void displayException (Throwable e)
						{
							ShowMessageDialogInvoker.handleException (ConfigureUAPScreen.this, e, AdminLocalization.getInstance().formatMessage ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.saveProviderErrorMessage", new Object[] {provider.getDisplayName()}));
						}
					});
				}

				private static final long serialVersionUID = 3257847671132794930L;
			}

			/**
			 * Builds one editor row per supported bean property of the configuration, keeps the
			 * editors in row order, and runs validation and commit across them for the apply
			 * action.
			 */
			protected class ConfigurationPanel extends JPanel
			{
				//=================================================================
				// Setup
				//=================================================================
				protected ConfigurationPanel()
				{
					setLayout (new GridBagLayout());

					// Editors in the order they were added; validateEdit and commitEdit walk this
					// list.
					editorComponents = new ArrayList<EditorComponent>();
					editorComponentChangeHandler = new EditorComponentChangeHandler();
					// The balloon tip controller is created for the screen; the feedback
					// controller below shows validation messages through it.
					balloonTipController = new AbstractAdminScreen.BalloonTipController (ConfigureUAPScreen.this);
					validationFeedbackController = new ValidationFeedbackController();
				}

				//=================================================================
				// Init
				//=================================================================
				protected void init (BeanInfo beanInfo)
				{
					// Not every property gets an editor, so n counts the rows
					// actually added to the panel for layout purposes
					PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
					int n = 0;
					for (int i = 0; i < properties.length; i++)
					{
						try
						{
							EditorComponent editorComponent = null;

							// If there isn't a custom editor available for this property, try to find by type
							if (configuration instanceof UnityConfiguration && properties[i].getName() != null && properties[i].getName().equals ("unityServers"))
							{
								editorComponent = createUnityServersEditor (properties[i]);
							}
							else if (properties[i].getPropertyType() != Class.class)
							{
								// Properties of type Class, such as the class property
								// Introspector reports for getClass, get no editor. The password
								// property is recognised by comparing its display name with a
								// localized string, so it is matched before the type checks and
								// gets a masked field.
								if (properties[i].getDisplayName().equals (AdminLocalization.getInstance().getString ("net.lorrerel.JXDK.commands.LdapConfiguration.displayName.password")))
								{
									editorComponent = createPasswordEditor (properties[i]);
								}
								else if (properties[i].getPropertyType() == Boolean.TYPE)
									editorComponent = createBooleanEditor (properties[i]);
								else if (properties[i].getPropertyType() == String.class)
									editorComponent = createStringEditor (properties[i]);
								else if (properties[i].getPropertyType() == Integer.TYPE)
									editorComponent = createIntEditor (properties[i]);
							}

							// Properties of any other type, such as long or a boxed Integer, get
							// no editor and take no row.
							if (editorComponent != null)
							{
								addEditorComponent (properties[i], editorComponent, n++);
								if (editorComponent instanceof ExtendedEditorComponent)
								{
									ExtendedEditorComponent extendedEditorComponent = (ExtendedEditorComponent)editorComponent;
									// Example: properties A (String), unityServers and B (int) put
									// A on row 0, the server label on row 1, the server list on
									// row 2 and B on row 3, leaving n at 4.
									if (extendedEditorComponent.getExtendedComponent() != null)
										n++;
								}

								// Any change in any editor clears the current validation balloons
								// through this single shared handler.
								editorComponent.addChangeListener (editorComponentChangeHandler);
							}
						}
						catch (Exception e)
						{
							// A failure building any editor is logged and rethrown unchecked,
							// which ends init for the remaining properties.
							Log.write (e);
							throw new RuntimeException (e);
						}
					}

					// With no editors the label, the panel and the apply button stay hidden,
					// leaving only the checkbox and the import controls.
					if (n > 0)
					{
						setVisible (true);
						configLabel.setVisible (true);
						applyConfigurationButton.setVisible (true);
					}

					invalidate();
				}

				private void addEditorComponent (PropertyDescriptor propertyDescriptor, EditorComponent editorComponent, int index)
				{
					// Column 0 holds the label, right-aligned; column 1 holds the editor,
					// stretched horizontally.
					GridBagConstraints gbc = new GridBagConstraints();
					gbc.insets = new Insets (0, 20, 0, 4);
					gbc.gridx = 0;
					gbc.gridy = index;
					gbc.anchor = GridBagConstraints.EAST;

					JComponent labelComponent = null;
					if (editorComponent instanceof ExtendedEditorComponent)
					{
						ExtendedEditorComponent extendedEditorComponent = (ExtendedEditorComponent)editorComponent;
						// An extended editor may supply its own label component; a null one falls
						// back to a plain label with the display name.
						labelComponent = extendedEditorComponent.getLabelComponent();
					}

					if (labelComponent == null)
					{
						JLabel label = new JLabel (propertyDescriptor.getDisplayName());
						if (propertyDescriptor.getPropertyType() == Boolean.TYPE)
							label.setText ("");			// Boolean types use their own label
						labelComponent = label;
					}

					add (labelComponent, gbc);

					gbc = new GridBagConstraints();
					gbc.insets = new Insets (1, 1, 1, 1);
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.gridx = 1;
					gbc.gridy = index;
					gbc.weightx = 1.0;

					if (editorComponent != null)
					{
						// Registered here, in row order, so validation and commit visit editors
						// from top to bottom.
						editorComponents.add (editorComponent);

						JComponent editorContent = editorComponent.getEditorContent();
						// Editors that return no content, such as the server list editor, put
						// nothing in column 1 on this row.
						if (editorContent != null)
						{
							// The property's short description becomes the editor's tooltip when
							// present.
							if (propertyDescriptor.getShortDescription() != null)
								editorContent.setToolTipText (propertyDescriptor.getShortDescription());

							add (editorContent, gbc);
						}

						if (editorComponent instanceof ExtendedEditorComponent)
						{
							ExtendedEditorComponent extendedEditorComponent = (ExtendedEditorComponent)editorComponent;
							JComponent extendedEditorContent = extendedEditorComponent.getExtendedComponent();
							if (extendedEditorContent != null)
							{
								gbc = new GridBagConstraints();
								gbc.insets = new Insets (0, 20, 0, 4);
								gbc.fill = GridBagConstraints.HORIZONTAL;
								gbc.gridx = 0;
								// The extended content takes the next row and spans both columns;
								// init accounts for that row by incrementing n.
								gbc.gridy = index + 1;
								gbc.gridwidth = 2;
								gbc.weightx = 1.0;
								add (extendedEditorContent, gbc);
							}
						}
					}
					else
						add (new JLabel (AdminLocalization.getInstance().formatMessage ("net.lorrerel.GUI.activation.ConfigureUAPMenuItem.init.label.noEditorConf", new Object[] {propertyDescriptor.getPropertyType()})), gbc);
				}

				private EditorComponent createBooleanEditor (final PropertyDescriptor propertyDescriptor) throws IllegalAccessException, InvocationTargetException
				{
					// Local class capturing propertyDescriptor; it reads the current value once
					// and writes back on each click.
					class BooleanEditorComponent extends AbstractEditorComponent
					{
						// Fields
						JCheckBox checkBox = new JCheckBox();

						// Setup
						BooleanEditorComponent() throws IllegalAccessException, InvocationTargetException
						{
							// Reads the current value from the configuration bean through the
							// property's getter.
							Boolean value = (Boolean)propertyDescriptor.getReadMethod().invoke (configuration);
							checkBox.setSelected (value.booleanValue());
							checkBox.setText (propertyDescriptor.getDisplayName());
							checkBox.addActionListener
								(
									new ActionListener()
									{
										public void actionPerformed (ActionEvent e)
										{
											// Listeners are notified before the setter runs, so
											// the validation feedback is cleared even if the write
											// fails.
											fireChangeEvent();

											try
											{
												// Write failures are only logged; the checkbox keeps
												// the user's state either way.
												propertyDescriptor.getWriteMethod().invoke (configuration, new Object[] {Boolean.valueOf (checkBox.isSelected())});
											}
											catch (Exception ex)
											{
												Log.write (ex);
											}
										}
									}
								);
						}

						public JComponent getEditorContent()
						{
							return checkBox;
						}
					}

					return new BooleanEditorComponent();
				}

				private EditorComponent createStringEditor (PropertyDescriptor propertyDescriptor) throws IllegalAccessException, InvocationTargetException
				{
					// Plain text fields and password fields share the same editor; only the field
					// type differs.
					return createStringEditorInternal (propertyDescriptor, new JTextField());
				}

				private EditorComponent createStringEditorInternal (final PropertyDescriptor propertyDescriptor, JTextField textField) throws IllegalAccessException, InvocationTargetException
				{
					class StringEditorComponent extends AbstractEditorComponent
					{
						JTextField textField;

						// Setup
						StringEditorComponent (JTextField textField) throws IllegalAccessException, InvocationTargetException
						{
							this.textField = textField;

							// A null property value leaves the field empty.
							Object value = propertyDescriptor.getReadMethod().invoke (configuration);
							if (value != null)
								textField.setText (value.toString());

							textField.getDocument().addDocumentListener
								(
									new DocumentListener()
									{
										public void changedUpdate (DocumentEvent e)
										{
											update();
										}

										public void insertUpdate (DocumentEvent e)
										{
											update();
										}

										public void removeUpdate (DocumentEvent e)
										{
											update();
										}

										private void update()
										{
											try
											{
												// Writes the whole text to the bean on every insert,
												// removal or attribute change, so the bean matches
												// the field without a commit step.
												propertyDescriptor.getWriteMethod().invoke (configuration, new Object[] {StringEditorComponent.this.textField.getText()});
											}
											catch (Exception ex)
											{
												Log.write (ex);
											}
										}
									}
								);
						}

						public JComponent getEditorContent()
						{
							return this.textField;
						}
					}

					return new StringEditorComponent (textField);
				}

				private EditorComponent createPasswordEditor (PropertyDescriptor propertyDescriptor) throws IllegalAccessException, InvocationTargetException
				{
					// JPasswordField masks the input; its text still goes through getText into the
					// same setter.
					return createStringEditorInternal (propertyDescriptor, new JPasswordField());
				}

				private EditorComponent createIntEditor (final PropertyDescriptor propertyDescriptor) throws IllegalAccessException, InvocationTargetException
				{
					class IntEditorComponent extends AbstractEditorComponent
					{
						// Fields
						JTextField textField = new NumberTextField();

						// Setup
						IntEditorComponent() throws IllegalAccessException, InvocationTargetException
						{
							// The field is a NumberTextField, so only digits can be typed, at most
							// nine of them.
							Object value = propertyDescriptor.getReadMethod().invoke (configuration);
							if (value != null)
								textField.setText (value.toString());

							textField.getDocument().addDocumentListener(
								new DocumentListener()
								{
									public void changedUpdate (DocumentEvent e)
									{
										update();
									}

									public void insertUpdate (DocumentEvent e)
									{
										update();
									}

									public void removeUpdate (DocumentEvent e)
									{
										update();
									}

									private void update()
									{
										try
										{
											// Parses on every change; an empty field makes
											// Integer.valueOf throw, which is only logged, so the
											// bean keeps the last number that parsed. Example:
											// going from '12' to '1' writes 1, and then deleting
											// the '1' leaves the property at 1.
											propertyDescriptor.getWriteMethod().invoke (configuration, new Object[] {Integer.valueOf (IntEditorComponent.this.textField.getText())});
										}
										catch (Exception ex)
										{
											Log.write (ex);
										}
									}
								});
						}

						public JComponent getEditorContent()
						{
							return textField;
						}
					}

					return new IntEditorComponent();
				}

				private EditorComponent createUnityServersEditor (PropertyDescriptor propertyDescriptor) throws IllegalAccessException, InvocationTargetException
				{
					return new UnityServersEditor (propertyDescriptor);
				}

				//=================================================================
				// JPanel Overrides
				//=================================================================
				public void setEnabled (boolean b)
				{
					// Enables or disables each direct child only, without calling the superclass;
					// components nested inside a child, such as the server entries, are not
					// reached by this loop.
					for (int i = 0; i < getComponentCount(); i++)
						getComponent (i).setEnabled (b);
				}

				//=================================================================
				// Commands
				//=================================================================
				public boolean validateEdit()
				{
					// Clears earlier balloons first, so only the result of this run is shown.
					validationFeedbackController.reset();

					boolean valid = true;
					for (EditorComponent editorComponent : editorComponents)
					{
						// Editors that cannot validate are skipped.
						if (!(editorComponent instanceof ValidatableEditorComponent))
							continue;

						try
						{
							((ValidatableEditorComponent)editorComponent).validateEdit();
						}
						catch (EditorValidationException ex)
						{
							validationFeedbackController.feedback (new EditorValidationFeedbackObject (ex));
							valid = false;
							// Stops at the first failing editor, so at most one balloon is shown
							// per run.
							break;
						}
					}

					return valid;
				}

				public void commitEdit() throws IllegalAccessException, InvocationTargetException
				{
					for (EditorComponent editorComponent : editorComponents)
					{
						// Only committable editors are touched; the rest already wrote into the
						// bean as the user typed.
						if (editorComponent instanceof CommittableEditorComponent)
							((CommittableEditorComponent)editorComponent).commitEdit();
					}
				}

				//=================================================================
				// Helper Classes
				//=================================================================
				private class EditorComponentChangeHandler implements ChangeListener
				{
					public void stateChanged (ChangeEvent e)
					{
						// When the user interacts with any of the editor components, clear all the
						// validation feedback, it'll get repopulated during validation
						validationFeedbackController.reset();
					}
				}

				protected class ValidationFeedbackController extends BalloonTipBasedFeedbackController<EditorValidationFeedbackObject>
				{
					// Setup
					protected ValidationFeedbackController()
					{
						// Feedback is shown over this panel using the panel's balloon tip
						// controller.
						super (ConfigurationPanel.this, ConfigurationPanel.this.balloonTipController);
					}
				}

				protected class EditorValidationFeedbackObject implements BalloonTipBasedFeedbackController.FeedbackObject
				{
					// Fields
					private EditorValidationException exception;

					// Setup
					public EditorValidationFeedbackObject (EditorValidationException exception)
					{
						this.exception = exception;
					}

					// BalloonTipBasedFeedbackController.FeedbackObject Implementation
					public JComponent getFeedbackTargetComponent()
					{
						// Points the balloon at the field named in the exception when there is
						// one, otherwise at the editor's content. The server list editor has no
						// content of its own, so its entries pass their own text field.
						JComponent component = exception.getComponent().getEditorContent();
						if (exception.getFeedbackTargetComponent() != null)
							component = exception.getFeedbackTargetComponent();
						return component;
					}

					public String getMessage()
					{
						return exception.getMessage();
					}

					public boolean isEqual (BalloonTipBasedFeedbackController.FeedbackObject that)
					{
						EditorValidationFeedbackObject obj = (EditorValidationFeedbackObject)that;
						// Two feedback objects are equal when they come from the same editor
						// instance and carry the same message; the cast assumes the other object
						// is of this type.
						return exception.getComponent() == obj.exception.getComponent() && this.getMessage().equals (obj.getMessage());
					}
				}

				/**
				 * Edits the server list property as a column of text fields, one per server. It
				 * has no column-1 content, only its own label and a full-width list on the next
				 * row, and it validates every entry and writes the non-blank names back only on
				 * commit.
				 */
				private class UnityServersEditor extends AbstractEditorComponent implements CommittableEditorComponent, ExtendedEditorComponent, ValidatableEditorComponent
				{
					//=============================================================
					// Setup
					//=============================================================
					private UnityServersEditor (PropertyDescriptor propertyDescriptor) throws IllegalAccessException, InvocationTargetException
					{
						this.propertyDescriptor = propertyDescriptor;
						// Initial capacity of five entries.
						entries = new ArrayList<UnityServerEntry> (5);
						// With the limit at Integer.MAX_VALUE, the add check never blocks and the
						// add button is never hidden for reaching the limit.
						maxEntries = Integer.MAX_VALUE;

						label = new JLabel (AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.ISIS.ServersEditor.label.Text"));
						content = new JPanel();
						content.setLayout (new VerticalFlowLayout());

						// Builds the entries at once from the bean's current value, so
						// configuration must already be loaded when this editor is created.
						initEdit();
					}

					//=============================================================
					// Init
					//=============================================================
					private void initEdit() throws IllegalAccessException, InvocationTargetException
					{
						// Unchecked cast: the getter is expected to return a list of server names,
						// or null.
						List<String> value = (List<String>)propertyDescriptor.getReadMethod().invoke (configuration);

						// Add whatever was returned by the server
						if (value != null && !value.isEmpty())
						{
							for (String server : value)
								addEntry (server);
						}
						// Or add an initial entry
						else
						{
							// A null or empty list still yields one blank entry, so there is
							// always a field to type in.
							addEntry (null);
						}

						// Update the labels and buttons of all entries
						updateControls();
					}

					//=============================================================
					// EditorComponent Implementation
					//=============================================================
					public JComponent getEditorContent()
					{
						// No column-1 content; the entries live in the extended component instead.
						return null;
					}

					//=============================================================
					// ExtendedEditorComponent Implementation
					//=============================================================
					public JComponent getLabelComponent()
					{
						return label;
					}

					public JComponent getExtendedComponent()
					{
						return content;
					}

					//=============================================================
					// ValidatableEditorComponent Implementation
					//=============================================================
					public void validateEdit() throws EditorValidationException
					{
						// Each entry validates itself; the first invalid one throws and ends the
						// loop.
						for (UnityServerEntry entry : entries)
							entry.validateEdit();
					}

					//=============================================================
					// CommittableEditorComponent Implementation
					//=============================================================
					public void commitEdit() throws IllegalAccessException, InvocationTargetException
					{
						// Stays null unless some entry has a non-blank name, so an all-blank list
						// writes null to the bean rather than an empty list. Example: entries 'a',
						// '' and ' b ' commit as ['a', 'b'].
						List<String> servers = null;
						for (UnityServerEntry entry : entries)
						{
							String server = entry.getServerName();
							if (server != null)
							{
								if (servers == null)
									servers = new ArrayList<String> (entries.size());
								servers.add (server);
							}
						}
						propertyDescriptor.getWriteMethod().invoke (configuration, new Object[] {servers});
					}

					//=============================================================
					// Commands
					//=============================================================
					private UnityServerEntry addEntry (String server)
					{
						final UnityServerEntry entry = new UnityServerEntry (server);

						// The listener captures this entry, so its remove button always removes
						// its own row whatever its current index.
						entry.getRemoveEntryButton().addActionListener (
							new ActionListener()
							{
								public void actionPerformed (ActionEvent e)
								{
									removeEntry (entry);
								}
							});
						entry.getAddEntryButton().addActionListener (
							new ActionListener()
							{
								public void actionPerformed (ActionEvent e)
								{
									if (entries.size() != maxEntries)
										addEntry (null);
								}
							});

						entries.add (entry);
						content.add (entry);

						// Refreshes numbering and button states of all entries, because the entry
						// that was last loses its add button.
						updateControls();

						// Revalidate and repaint are needed because entries are added to a panel
						// that is already laid out.
						content.revalidate();
						content.repaint();

						return entry;
					}

					private void removeEntry (UnityServerEntry entry)
					{
						content.remove (entry);
						entries.remove (entry);

						updateControls();

						// Revalidates the whole configuration panel, not just the list, because
						// removing a row changes its height.
						ConfigurationPanel.this.revalidate();
						ConfigurationPanel.this.repaint();
					}

					private void updateControls()
					{
						for (UnityServerEntry e : entries)
							e.updateState();
					}

					//=============================================================
					// Helper Classes
					//=============================================================
					private class UnityServerEntry extends JPanel
					{
						//===========================================================
						// Setup
						//===========================================================
						private UnityServerEntry (String server)
						{
							setLayout (new java.awt.GridBagLayout());
							serverLabel = new JLabel();
							serverNameTextField = new JTextField();
							if (server != null)
								serverNameTextField.setText (server);
							addEntryButton = new JButton (AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.ISIS.ServersEditor.addEntryButton.Text"));
							removeEntryButton = new JButton (AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.ISIS.ServersEditor.removeEntryButton.Text"));

							GridBagConstraints gbc = new GridBagConstraints();
							gbc.fill = GridBagConstraints.HORIZONTAL;
							gbc.insets = new Insets (0, 20, 0, 4);
							// Row layout: numbered label, stretching text field, remove button,
							// then the add button in a fixed-size wrapper.
							add (serverLabel, gbc);

							gbc = new GridBagConstraints();
							gbc.fill = GridBagConstraints.HORIZONTAL;
							gbc.weightx = 1.0;
							add (serverNameTextField, gbc);

							gbc = new GridBagConstraints();
							add (removeEntryButton, gbc);

							gbc = new GridBagConstraints();
							// The panel that wraps the add button is here for layout purposes
							JPanel panel =
								new JPanel()
								{
									// The wrapper reports the button's preferred size even while
									// the button is hidden, so every row reserves the same space
									// and the text fields line up.
									public Dimension getPreferredSize()
									{
										// So the add button doesn't resize itself.
										return addEntryButton.getPreferredSize();
									}
								};
							panel.setLayout (new java.awt.FlowLayout (java.awt.FlowLayout.CENTER, 0, 0));
							panel.add (addEntryButton);
							add (panel, gbc);

							serverNameTextField.getDocument().addDocumentListener
								(
									new DocumentListener()
									{
										public void insertUpdate (DocumentEvent e)
										{
											// Calls the enclosing editor's fireChangeEvent, so
											// typing in any entry clears the validation balloons.
											fireChangeEvent();
										}

										public void removeUpdate (DocumentEvent e)
										{
											fireChangeEvent();
										}

										public void changedUpdate (DocumentEvent e)
										{
											fireChangeEvent();
										}
									}
								);
						}

						//===========================================================
						// Commands
						//===========================================================
						public void validateEdit() throws EditorValidationException
						{
							// Blank entries always pass; they are dropped on commit.
							String server = serverNameTextField.getText().trim();
							if (server.length() == 0)
								return;

							HostParser.Result result = HostParser.parse (server);
							// The failure carries the editor, this entry's text field as the
							// balloon target, and the OPTIONAL feedback type.
							if (result == null)
								throw new EditorValidationException (AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.ISIS.ServersEditor.invalidHostMessage.Text"), UnityServersEditor.this, serverNameTextField, EditorValidationException.FeedbackType.OPTIONAL);
						}

						public String getServerName()
						{
							String server = serverNameTextField.getText().trim();
							// Blank text, after trimming, counts as no server.
							if (server.length() == 0)
								server = null;
							return server;
						}

						public void updateState()
						{
							// Example with three entries: labels read 1, 2 and 3, only the third
							// shows the add button, and all remove buttons are enabled; with one
							// entry its remove button is disabled, so the list cannot be emptied
							// through the UI.
							boolean isLast = entries.indexOf (this) == entries.size() - 1;
							boolean isOnly = entries.size() == 1;
							boolean isLimitReached = entries.size() >= maxEntries;
							// Numbering is one-based from the entry's list position and is
							// recomputed on every add and remove.
							serverLabel.setText (AdminLocalization.getInstance().formatMessage ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.ISIS.ServersEditor.serverLabel.Text", new Object[] {Integer.valueOf (entries.indexOf (this) + 1)}));
							addEntryButton.setVisible (isLast && !isLimitReached);
							removeEntryButton.setEnabled (!isOnly);
						}

						public JButton getAddEntryButton()
						{
							return addEntryButton;
						}

						public JButton getRemoveEntryButton()
						{
							return removeEntryButton;
						}

						//===========================================================
						// Fields
						//===========================================================
						private JLabel serverLabel;
						private JTextField serverNameTextField;
						private JButton addEntryButton;
						private JButton removeEntryButton;
					}

					//=============================================================
					// Fields
					//=============================================================
					private JLabel label;
					private JPanel content;
					private final PropertyDescriptor propertyDescriptor;
					private final int maxEntries;
					private List<UnityServerEntry> entries;
				}

				//=================================================================
				// Fields
				//=================================================================
				private List<EditorComponent> editorComponents;
				private EditorComponentChangeHandler editorComponentChangeHandler;
				private AbstractAdminScreen.BalloonTipController balloonTipController;
				private ValidationFeedbackController validationFeedbackController;
				private static final long serialVersionUID = 1L;
			}

			/**
			 * Fetches this provider's configuration bean in the background, finds a bean
			 * description for it, then passes that to configurationPanel.init when done.
			 */
			private void loadConfiguration()
			{
				final ServerNode serverNode = ConfigureUAPScreen.this.getAdministrationModel().getServerNode();
				// The panel itself is the key, unlike the fixed string keys used elsewhere, so
				// each provider panel has its own key.
				final Object key = AuthenticationProviderConfigPanel.this;

				startWorker (key, new AdminSwingWorker (ConfigureUAPMenuItem.this, ConfigureUAPScreen.this)
				{
					public Object construct (ResponseHandler responseHandler) throws Exception
					{
						// Call the server. Grab the config based on the selected uap.
						GetAuthenticationProviderConfigurationCommand cmd = GetAuthenticationProviderConfigurationCommand.create (authenticationProvider);
						// Assigns the shared configuration field from the worker thread; every
						// editor reads and writes this same bean.
						configuration = cmd.executeGetConfiguration (responseHandler, serverNode.getCentralProjectNode());

						// See if this bean has a custom BeanInfo
						BeanInfo beanInfo = null;
						try
						{
							// Looks for a class named after the bean's class with 'BeanInfo'
							// appended, so a bean class Foo pairs with FooBeanInfo; any failure to
							// load or instantiate it falls back to Introspector.
							String className = configuration.getClass().getName() + "BeanInfo";
							Class beanInfoClass = Class.forName (className);
							beanInfo = (BeanInfo)beanInfoClass.newInstance();
						}
						catch (Exception e)
						{
							// No custom BeanInfo, use Introspector
						}

						if (beanInfo == null)
						{
							try
							{
								beanInfo = Introspector.getBeanInfo (configuration.getClass());
							}
							catch (IntrospectionException e)
							{
								// Not expected; treat it as a runtime error.
								AssertionError ae = new AssertionError ("could not create bean properties");
								ae.initCause (e);
								throw ae;
							}
						}

						return beanInfo;
					}

					public void finished()
					{
						if (!isCurrentWorker (key, this))
							return;

						// Builds the editors on completion; get returns the BeanInfo from
						// construct.
						configurationPanel.init ((BeanInfo)get());
					}
				});
			}

			//=================================================================
			// Actions
			//=================================================================
			protected class ImportUsersActions extends AbstractAction
			{
				protected ImportUsersActions()
				{
					// Button text and tooltip keys embed the provider's server string, like the
					// import label key.
					super (AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen." +  authenticationProvider.toServerString() + ".importButtonText"));
					putValue (SHORT_DESCRIPTION, AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen." +  authenticationProvider.toServerString() + ".importButtonTooltip"));
				}

				public void actionPerformed (ActionEvent e)
				{
					int res = JOptionPane.showConfirmDialog (
						AuthenticationProviderConfigPanel.this,
						AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.SynchronizeUsersDialog.warning"),
						AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.SynchronizeUsersDialog.title"),
						JOptionPane.OK_CANCEL_OPTION);

					// Cancelling or closing the confirmation does nothing.
					if (res == JOptionPane.OK_OPTION)
					{
						// One specific provider opens the group selection dialog; every other
						// syncable provider imports at once with no excluded groups.
						if (authenticationProvider == AuthenticationProvider.MICROSOFT)
						{
							// The dialog's owner is the nearest Frame ancestor of this panel.
							Frame theFrame = (Frame)SwingUtilities.getAncestorOfClass (Frame.class, AuthenticationProviderConfigPanel.this);
							SynchronizeUsersDialog dialog = new SynchronizeUsersDialog (theFrame, authenticationProvider);
							dialog.setVisible (true);
						}
						else
							new ImportUsersWorker (AuthenticationProviderConfigPanel.this, authenticationProvider, null).start();
					}
				}

				private static final long serialVersionUID = 3257847671132794930L;
			}

			//=================================================================
			// Fields
			//=================================================================
			private static final long serialVersionUID = 3257567287195481136L;
			private AuthenticationProvider authenticationProvider;
			private JLabel configLabel;
			private ConfigurationPanel configurationPanel;
			private JButton applyConfigurationButton;
			/**
			 * Assigned in the load worker's background step and read by the editors and the apply
			 * action; volatile makes that assignment visible across threads.
			 */
			private volatile AuthenticationProviderConfiguration configuration;
			/**
			 * Set only for syncable providers and null otherwise.
			 */
			private JComponent importUsersButton;
		}

		//=====================================================================
		// Fields
		//=====================================================================
		private static final long serialVersionUID = 1L;
		/**
		 * Provider-to-Boolean enabled map from the server, filled by initUAP and read by each
		 * provider panel as it is built.
		 */
		private Map providerMap;
		/**
		 * Container for the provider panels inside the scroll pane.
		 */
		private JPanel panel;
	}

	/**
	 * Text field whose document accepts only digits.
	 */
	protected static class NumberTextField extends JTextField
	{
		protected Document createDefaultModel()
		{
			// Swing calls createDefaultModel while constructing the field, so every
			// NumberTextField starts with a NumberDocument.
			return new NumberDocument();
		}

		static class NumberDocument extends PlainDocument
		{
			public void insertString (int offs, String input, AttributeSet a)
				throws BadLocationException
			{
				// Null input is ignored.
				if (input == null)
					return;

				StringBuffer newString = new StringBuffer();
				char[] text = input.toCharArray();

				for (int i = 0; i < text.length; i++)
				{
					// Non-digit characters are dropped rather than rejecting the whole insert.
					// Example: pasting '1a2' inserts '12'.
					if (Character.isDigit (text[i]))
						newString.append (text[i]);
				}

				// The insert is accepted only if the total stays at nine digits or fewer, and is
				// otherwise discarded whole; nine digits always fit in an int. Example: with eight
				// digits present, typing one more works, but pasting two does not.
				if (super.getLength() + newString.length() < 10)
					super.insertString (offs, newString.toString(), a);
			}

			private static final long serialVersionUID = 1L;
		}

		private static final long serialVersionUID = 1L;
	}

	/**
	 * Common contract for property editors: the component shown in column 1, which may be null,
	 * plus change listeners notified on user edits.
	 */
	protected interface EditorComponent
	{
		JComponent getEditorContent();

		void addChangeListener (ChangeListener listener);

		void removeChangeListener (ChangeListener listener);
	}

	// Not all EditorComponents support being committed
	protected interface CommittableEditorComponent extends EditorComponent
	{
		/**
		 * Copies values held only in the UI into the configuration bean; the apply action calls it
		 * after validation.
		 */
		void  commitEdit() throws IllegalAccessException, InvocationTargetException;
	}

	// Not all EditorComponents support validation
	protected interface ValidatableEditorComponent extends EditorComponent
	{
		/**
		 * Throws on the first invalid value, carrying the balloon text and the component it should
		 * point at.
		 */
		void validateEdit() throws EditorValidationException;
	}

	/**
	 * For editors that supply their own label and a full-width row below their own.
	 */
	protected interface ExtendedEditorComponent extends EditorComponent
	{
		/**
		 * A null label makes the panel fall back to the property's display name.
		 */
		JComponent getLabelComponent();

		JComponent getExtendedComponent();
	}

	protected static class EditorValidationException extends Exception
	{
		// Setup
		public enum FeedbackType {OPTIONAL, IMMEDIATE};

		public EditorValidationException (String message, EditorComponent component, JComponent feedbackTargetComponent, FeedbackType feedbackType)
		{
			// The message becomes the balloon text through getMessage.
			super (message);
			this.component = component;
			// May be null, in which case the feedback object targets the editor's content.
			this.feedbackTargetComponent = feedbackTargetComponent;
			this.feedbackType = feedbackType;
		}

		// Commands
		public EditorComponent getComponent()
		{
			return component;
		}

		public JComponent getFeedbackTargetComponent()
		{
			return feedbackTargetComponent;
		}

		public FeedbackType getFeedbackType()
		{
			return feedbackType;
		}

		// Fields
		private final EditorComponent component;
		private final JComponent feedbackTargetComponent;
		private final FeedbackType feedbackType;
	}

	/**
	 * Change-listener bookkeeping shared by all editors; subclasses call fireChangeEvent when the
	 * user edits.
	 */
	protected static abstract class AbstractEditorComponent implements EditorComponent
	{
		public void addChangeListener (ChangeListener listener)
		{
			listenerList.add (ChangeListener.class, listener);
		}

		public void removeChangeListener (ChangeListener listener)
		{
			listenerList.remove (ChangeListener.class, listener);
		}

		protected void fireChangeEvent()
		{
			// getListeners returns a fresh array, so a listener removing itself does not disturb
			// the loop; the event is created only when there is at least one listener and is
			// shared by all of them.
			ChangeListener[] listeners = listenerList.getListeners (ChangeListener.class);
			ChangeEvent event = null;
			for (ChangeListener listener : listeners)
			{
				if (event == null)
					event = new ChangeEvent (this);

				listener.stateChanged (event);
			}
		}

		protected EventListenerList listenerList = new EventListenerList();
	}

	/**
	 * Modal dialog letting the user pick which external groups to import; groups left unselected
	 * are sent as exclusions.
	 */
	protected static class SynchronizeUsersDialog extends JDialog
	{
		// Setup
		public SynchronizeUsersDialog (Frame aOwner, AuthenticationProvider aAuthProvider)
		{
			// The third argument makes the dialog modal.
			super (aOwner, AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.SynchronizeUsersDialog.title"), true);
			this.authenticationProvider = aAuthProvider;
			// initComponents also starts the background group fetch, so the list may still be
			// empty when pack sizes the dialog.
			initComponents();
			setDefaultCloseOperation (DISPOSE_ON_CLOSE);
			pack();
			setResizable (false);
			DialogUtilities.setLocationRelativeTo (this, aOwner);
		}

	    // GUI Initialization
	    private void initComponents()
	    {
	        Insets insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
	        getContentPane().setLayout (new GridBagLayout());

			// The group list on the left takes all extra space; the OK and cancel column on the
			// right keeps its natural size, anchored at the top.
			getContentPane().add (createGroupSelectionPanel(),
											new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0,
																			 GridBagConstraints.CENTER,
																			 GridBagConstraints.BOTH,
																			 insets,
																			 0,
																			 0));

			getContentPane().add (createButtonPanel(),
											new GridBagConstraints (1, 0, 1, 1, 0.0, 0.0,
																			 GridBagConstraints.NORTH,
																			 GridBagConstraints.NONE,
																			 insets,
																			 0,
																			 0));
	    }

		private JPanel createGroupSelectionPanel()
		{
			JPanel retval = new JPanel (new GridBagLayout());
			JLabel itemLabel = new GroupHeaderLabel (AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.SynchronizeUsersDialog.title"));
			retval.add (itemLabel, AbstractAdminScreen.getGroupHeaderGridBagConstraints());

			itemLabel = new JLabel (AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.SynchronizeUsersDialog.descriptiveText"));
			GridBagConstraints gc = AbstractAdminScreen.getStandardLabelGridBagConstraints();
			gc.gridwidth = GridBagConstraints.REMAINDER;
        	gc.anchor = GridBagConstraints.WEST;
        	gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
			retval.add (itemLabel, gc);

			userGroupListbox = new JList();
			// Several groups, not necessarily adjacent, can be selected at once.
			userGroupListbox.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// Stays disabled until groups arrive, so no selection can be made in the meantime.
			userGroupListbox.setEnabled (false);
			userGroupListbox.addListSelectionListener (
				new ListSelectionListener()
				{
					public void valueChanged (ListSelectionEvent e)
					{
						// OK is enabled exactly while at least one group is selected; the max
						// selection index is -1 when nothing is.
						boolean b = (userGroupListbox.getSelectionModel().getMaxSelectionIndex() > -1);
						okButton.setEnabled (b);
					}
				});
			// Starts the background fetch that fills the list.
			getUserGroups();

			gc.fill = GridBagConstraints.BOTH;
			gc.anchor = GridBagConstraints.NORTHWEST;
	      	gc.gridwidth = GridBagConstraints.REMAINDER;
	      	// The very large weight gives the list nearly all spare height in this panel.
	      	gc.weighty = 999.0;
	      	retval.add (new JScrollPane (userGroupListbox), gc);

	      	gc.fill = GridBagConstraints.NONE;
        	gc.anchor = GridBagConstraints.CENTER;
        	gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
	      	gc.gridwidth = GridBagConstraints.REMAINDER;
			selectAllButton = new JButton (AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.SynchronizeUsersDialog.selectAllButtonText"));
			retval.add (selectAllButton, gc);
			selectAllButton.setEnabled (false);
			selectAllButton.addActionListener (new AbstractAction()
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed (ActionEvent evt)
				{
					selectAllUserGroups();
				}
			});

	      	return retval;
		}

		private JPanel createButtonPanel()
		{
			int inset = AbstractAdminScreen.STANDARD_COMPONENT_INSET.left;
			JPanel retval = new JPanel();
			// Two equal rows, OK above cancel, separated by the standard inset.
			retval.setLayout (new GridLayout (2, 1, inset, inset));

			okButton = new JButton (AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.SynchronizeUsersDialog.okButtonText"));
			okButton.setEnabled (false);
			okButton.addActionListener (new AbstractAction()
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed (ActionEvent evt)
				{	// Get all the groups that were not selected
					// The server side will exclude these from the import.
					saveUserGroups();
				}
			});
			retval.add (okButton);

			cancelButton = new JButton (AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.SynchronizeUsersDialog.cancelButtonText"));
			// Cancel stays disabled until the group fetch finishes.
			cancelButton.setEnabled (false);
			cancelButton.addActionListener (new AbstractAction()
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed (ActionEvent evt)
				{
					// Closes without importing anything.
					setVisible (false);
					dispose();
				}
			});
			retval.add (cancelButton);

			return retval;
		}

		private void selectAllUserGroups()
		{
			ListModel listModel = userGroupListbox.getModel();
			ListSelectionModel listSelectionModel = userGroupListbox.getSelectionModel();
			// Selects every index from 0 to size minus one; reachable only after groups have
			// loaded, since the button is enabled only then.
			listSelectionModel.setSelectionInterval (0, listModel.getSize() - 1);
			userGroupListbox.setSelectionModel (listSelectionModel);
		}

		private void getUserGroups()
		{
			ProgressMonitorOperationListener listener =
				new ProgressMonitorOperationListener (this,
					AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.SynchronizeUsersDialog.loadingGroups"),
					null,
					true);
			// A new handler carries the progress listener, which shows progress over this dialog
			// while the groups load.
			final ResponseHandler handler = new ResponseHandler();
			handler.addOperationListener (listener);
			final ServerNode serverNode = AdministrationModel.getInstance().getServerNode();

			new AvidSwingWorker()
			{
			    public Object construct() throws Exception
			    {
					GetExternalUserGroupsCommand cmd = GetExternalUserGroupsCommand.create (authenticationProvider);

					ProjectNode centralProjectNode = serverNode.getCentralProjectNode();
					// Runs off the event thread and returns the provider's external groups as a
					// list.
					return cmd.executeGetExternalUserGroups (handler, centralProjectNode);
			    }

			    public void finished()
			    {
			        final List userGroups = (List)get();
			        // Cancel becomes usable once loading completes, whatever the result.
			        cancelButton.setEnabled (true);
			        ListModel listModel;

			        if (userGroups.size() > 0)
			        {
						// Read-only list model backed directly by the returned list.
						listModel = new AbstractListModel()
						{
							private static final long serialVersionUID = 1L;
							public int getSize() { return userGroups.size(); }
							public Object getElementAt (int i) { return userGroups.get (i); }
						};
						userGroupListbox.setEnabled (true);
						selectAllButton.setEnabled (true);
			        }
			        else
			        {
			        	final String s = AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.SynchronizeUsersDialog.noGroupsAvailable");
			        	// With no groups the list shows one placeholder message but stays
			        	// disabled, as does select-all, so OK cannot be enabled.
			        	listModel = new AbstractListModel()
			        	{
							private static final long serialVersionUID = 1L;
			        		public int getSize() { return 1; }
			        		public Object getElementAt (int i) { return s; }
			        	};
			        }
					userGroupListbox.setModel (listModel);
			    }

			    protected void handleException (Throwable ex)
			    {
			    	// Command failures get a specific load-error message; other errors go to the
			    	// base handling.
			    	if (ex instanceof CommandFailedException)
			    	{
		        		final String s = AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.SynchronizeUsersDialog.errorLoadUserMessage");
						ShowMessageDialogInvoker.handleException (SynchronizeUsersDialog.this,
																				ex,
																				s);
						return;
					}

			    	super.handleException (ex);
			    }
			}.start();
		}

		private void saveUserGroups()
		{
			// The server receives the unselected groups as exclusions. Example: with groups A, B
			// and C and only A and C selected, [B] is sent.
			ListModel model = userGroupListbox.getModel();
			List notSelectedUserGroups = new ArrayList();
			for (int i = 0; i < model.getSize(); ++i)
			{
				if (!userGroupListbox.isSelectedIndex (i))
					notSelectedUserGroups.add (model.getElementAt (i));
			}

			// Disable the controls while the import runs
			userGroupListbox.setEnabled (false);
			okButton.setEnabled (false);
			cancelButton.setEnabled (false);
			selectAllButton.setEnabled (false);

			AvidSwingWorker worker = new ImportUsersWorker (this, authenticationProvider, notSelectedUserGroups)
			{
				public void finished()
				{
					// The base finished does nothing; this override then disposes the dialog once
					// the import worker completes.
					super.finished();
					dispose();
				}
			};
			worker.start();
		}

		// Fields
		private AuthenticationProvider authenticationProvider;
		private JList userGroupListbox;
		private JButton okButton;
		private JButton cancelButton;
		private JButton selectAllButton;
		private static final long serialVersionUID = 3256441404434888248L;
	}

	/**
	 * Runs one user import for a provider in the background, with progress shown over the parent
	 * and optional excluded groups.
	 */
	private static class ImportUsersWorker extends AvidSwingWorker
	{
		protected ImportUsersWorker (Component parent, AuthenticationProvider authenticationProvider, List excludedGroups)
		{
			this.parent = parent;
			this.authenticationProvider = authenticationProvider;
			this.excludedGroups = excludedGroups;
			// The server node is read when the worker is created, not when it runs.
			serverNode = AdministrationModel.getInstance().getServerNode();
		}

		public Object construct() throws Exception
		{
			ResponseHandler handler = new ResponseHandler();
			// Each run creates its own handler and progress listener over the parent component.
			handler.addOperationListener (new ProgressMonitorOperationListener (parent, AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.SynchronizeUsersDialog.synchronizingMessage"), null, true));

			try
			{
				ImportUsersCommand cmd = ImportUsersCommand.create (authenticationProvider);

				// Null means no exclusions, and then the excluded-groups setter is not called at
				// all.
				if (excludedGroups != null)
					cmd.setExcludedGroups (excludedGroups);
				cmd.execute (handler, serverNode.getCentralProjectNode());
			}
			finally
			{
				try
				{
					// Fires a final event with null values on the handler whether the import
					// succeeded or threw, so the progress listener receives it either way.
					handler.fireOperationEvent (null, null, false);
				}
				catch (OperationVetoException ex)
				{
					// Ignore because this operation cannot be vetoed.
				}
			}

			return null;
		}

		/**
		 * Empty here; the dialog's subclass overrides it to dispose itself.
		 */
		public void finished()
		{
			// Let subclass handle this.
		}

		protected void handleException (Throwable ex)
		{
			// Command failures show the localized save error over the parent; anything else goes
			// to the base handling.
			if (ex instanceof CommandFailedException)
			{
				ShowMessageDialogInvoker.handleException (parent,
																		ex,
																		AdminLocalization.getInstance().getString ("net.lorrerel.GUI.admin.ccs.ConfigureUAPScreen.SynchronizeUsersDialog.errorSaveUserMessage"));
			}
			else
				super.handleException (ex);
		}

		private final Component parent;
		private final AuthenticationProvider authenticationProvider;
		private final List excludedGroups;
		private final ServerNode serverNode;
	}

	/**
	 * Classifies a host string as an IPv4 address, an IPv6 address or a host name with one regular
	 * expression; null means no alternative matched.
	 */
	protected static class HostParser
	{
		public static class Result
		{
			public enum Type {IPv4_ADDRESS, IPv6_ADDRESS, HOST_NAME}

			public Result (String host, Type type)
			{
				this.host = host;
				this.type = type;
			}

			public String getHost()
			{
				return host;
			}

			public Type getType()
			{
				return type;
			}

			public String toString()
			{
				return "Result{" + "host='" + host + '\'' + ", type=" + type + '}';
			}

			private String host;
			private Type type;
		}

		private static final Pattern pattern;

		static
		{
			// There may be other matching addresses that we won't test against. That's fine.
			String ipV4Pattern = "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})";
			// Group 1 is a dotted quad of one to three digits per part, with no range check on the
			// values; group 2 is letters, digits and colons, with optional square brackets that
			// are left out of the group.
			String ipV6Pattern = "\\[?([\\p{Alnum}:]+)\\]?";
			String domainIdentifier = "(\\p{Alpha}\\p{Alnum}*([-_]|(\\p{Alnum}))*(\\p{Alnum}))" +
				"|(\\p{Alpha}\\p{Alnum}*)";
			// Group 3 wraps the whole host: dot-separated labels, each starting with a letter; a
			// label longer than one character must end with a letter or digit and may contain
			// hyphens or underscores.
			String hostPattern = "((" + domainIdentifier + ")((\\.)(" + domainIdentifier + "))*)";

			// Alternatives are tried in order, IPv4 first, then IPv6, then host name.
			pattern = Pattern.compile (ipV4Pattern + "|" + ipV6Pattern + "|" + hostPattern);
		}

		public static Result parse (String value)
		{
			Matcher m = pattern.matcher (value);
			if (m.matches())
			{
				if (m.group (1) != null)
					return new Result (m.group (1), Result.Type.IPv4_ADDRESS);
				else if (m.group (2) != null)
					return new Result (m.group (2), Result.Type.IPv6_ADDRESS);
				else if (m.group (3) != null)
					return new Result (m.group (3), Result.Type.HOST_NAME);
			}
			// Returned for input no alternative matches, such as 'host-', whose final label ends
			// in a hyphen.
			return null;
		}
	}
}
