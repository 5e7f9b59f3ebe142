/*
 * Builds an admin screen that shows the server's license details and lets the user import or
 * export a license file. The screen's constructor creates LicenseInfoPanel, which also creates the
 * shared serverLicenseTable, and then the import/export panel whose refreshView uses both. Reads
 * and writes run in AdminSwingWorker instances started under fixed string keys, doing remote work
 * in construct and touching Swing components only in finished. Import reads a local or SMB file as
 * US-ASCII, parses the key with LicenseFileHelper, sends it with SetServerLicenseKeyCommand and
 * then refreshes the view. Export writes the server's REGISTRATION_KEY property to the chosen
 * file.
 */
package net.lorrerel.GUI.admin.server;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.components.GroupHeaderLabel;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.dialogs.jcifs.JCifsFile;
import net.lorrerel.GUI.dialogs.jcifs.JCifsFileChooser;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.SetServerLicenseKeyCommand;
import net.lorrerel.JXDK.util.LicenseFileHelper;

/**
 * The ConfigureServerLicensingMenuItem class provides a screen for viewing the server's license information
 * and for importing and exporting the server license file.
 */
public class ConfigureServerLicensingMenuItem extends AbstractAdminMenuItem
{
	/**
	 * Default constructor.
	 */
	public ConfigureServerLicensingMenuItem()
	{
		// The label is the localized menu string with four spaces prepended, and those spaces
		// become part of the displayed text.
		super("    " + AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.MenuString"));
	}
	/**
	 * Factory method to create the ConfigureServerLicensingScreen.
	 * 
	 * @return the ConfigureServerLicensingScreen.
	 */
	public Component createScreen()
	{
		// Each call builds a fresh screen, whose panels and table are created in its constructor.
		return new ConfigureServerLicensingScreen();
	}
	
	/**
	 * The icon is looked up by its admin resource key.
	 */
	public Icon getLargeIcon()
	{
		return AdminResources.getIcon("admin.ICON_CONFIGURE_LICENSE");
	}
	
	/**
	 * The ConfigureServerLicensingScreen is the screen that is displayed when the user selects the Configure Server
	 * Licensing menu item.
	 */
	private class ConfigureServerLicensingScreen extends AbstractAdminScreen
	{
		/**
		 * Generated serial UID
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * Assigned in initComponents and used by open and refreshView to reload the read-only
		 * license fields.
		 */
		private LicenseInfoPanel infoPanel;
		/**
		 * Not assigned by this class's own initComponents but inside
		 * LicenseInfoPanel.initComponents, so it is set only once infoPanel has been constructed;
		 * refreshView depends on that.
		 */
		private ServerLicenseTable serverLicenseTable;

		/**
		 * Default constructor.
		 */
		private ConfigureServerLicensingScreen()
		{
			initComponents();
		}

		/**
		 * The info panel goes in CENTER so it takes the spare space, and the import/export
		 * controls sit below it in SOUTH. The info panel must be built first because building it
		 * also assigns serverLicenseTable.
		 */
		private void initComponents()
		{
			setBorder(BorderFactory.createEmptyBorder(0, STANDARD_COMPONENT_INSET.left, 0, 0));
			setLayout(new BorderLayout());
			
			infoPanel = new LicenseInfoPanel();
			add(infoPanel, BorderLayout.CENTER);
			add(new ImportExportLicenseFilePanel(), BorderLayout.SOUTH);
		}

		/**
		 * The model argument is ignored; the server node comes from getAdministrationModel(). Only
		 * the property fields are reloaded here, while the license table is reloaded by
		 * refreshView.
		 */
		public void open(AdministrationModel model)
		{
			infoPanel.update();
		}
		
		/**
		 * Stacks a group header, the scrolling license table, a second header and a two-column
		 * grid of read-only property fields.
		 */
		private class LicenseInfoPanel extends JPanel
		{
			/**
			 * Generated serial UID
			 */
			private static final long serialVersionUID = 1L;

			private JTextField hardwareIDTextField  = new JTextField();
			private JTextField maxProjectsTextField = new JTextField();
			/**
			 * Created in createPropertiesPanel rather than here, because its visibility is toggled
			 * from update together with customerIdTextField.
			 */
			private JLabel        customerIdLabel;
			private JTextField    customerIdTextField = new JTextField();
			private JTextField    licenseModeTextField  = new JTextField();
			private JTextField    licenseLockTimeoutTextField   = new JTextField();
			
			private LicenseInfoPanel()
			{
				initComponents();
			}

			private void initComponents()
			{
				setOpaque(false);
				setLayout(new GridBagLayout());
				
				GridBagConstraints gc = getGroupHeaderGridBagConstraints();
				JLabel itemLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.licenseTypeGroupLabelText"));
				add(itemLabel, gc);

				gc = new GridBagConstraints();
				// REMAINDER gives the table its own row, and the weights of 1.0 let it absorb all
				// extra width and height.
				gc.gridwidth = GridBagConstraints.REMAINDER;
				gc.insets  = STANDARD_COMPONENT_INSET;
				gc.anchor  = GridBagConstraints.NORTHWEST;
				gc.fill    = GridBagConstraints.BOTH;
				gc.weightx = 1.0;
				gc.weighty = 1.0;
				serverLicenseTable = new ServerLicenseTable();
				// The table is bound to the server node once, when this panel is built.
				serverLicenseTable.setNode(getAdministrationModel().getServerNode());
				serverLicenseTable.setCellSelectionEnabled(false);
				add(new NXNScrollPane(serverLicenseTable), gc);
				
				gc = getGroupHeaderGridBagConstraints();
				itemLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.serverInfoGroupLabelText"));
				add(itemLabel, gc);

				gc = new GridBagConstraints();
				gc.gridwidth = GridBagConstraints.REMAINDER;
				// No weighty is set here, so the vertical space stays with the table above and the
				// properties grid keeps its preferred height.
				gc.fill    = GridBagConstraints.HORIZONTAL;
				
				JPanel propertiesPanel = createPropertiesPanel();
				add(propertiesPanel, gc);
			}
			
			/**
			 * gc1 ends each label with RELATIVE and anchors it EAST. gc2 closes the row with
			 * REMAINDER and stretches the field horizontally. GridBagLayout copies the constraints
			 * on each add, so the same two objects serve every row.
			 */
			private JPanel createPropertiesPanel()
			{
				JPanel propertiesPanel = new JPanel(new GridBagLayout());
				GridBagConstraints gc1 = new GridBagConstraints();
				gc1.gridwidth = GridBagConstraints.RELATIVE;
				gc1.fill    = GridBagConstraints.NONE;
				gc1.insets  = STANDARD_COMPONENT_INSET;
				gc1.anchor  = GridBagConstraints.EAST;

				GridBagConstraints gc2 = new GridBagConstraints();
				gc2.gridwidth = GridBagConstraints.REMAINDER;
				gc2.fill    = GridBagConstraints.HORIZONTAL;
				gc2.insets  = STANDARD_COMPONENT_INSET;
				gc2.anchor  = GridBagConstraints.WEST;
				gc2.weightx = 1.0;
				
				
				customerIdLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.customerIdLabelText"));
				// Hidden until update receives a non-empty customer id. update never hides the
				// label or its field again, so both stay visible after a later empty value.
				customerIdLabel.setVisible(false);
				propertiesPanel.add(customerIdLabel, gc1);

				customerIdTextField.setEditable(false);
				customerIdTextField.setVisible(false);
				propertiesPanel.add(customerIdTextField, gc2);

				JLabel itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.numberOfProjectsLabelText"));
				propertiesPanel.add(itemLabel, gc1);

				maxProjectsTextField.setEditable(false);
				propertiesPanel.add(maxProjectsTextField, gc2);

				itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.hardwareIdLabelText"));
				propertiesPanel.add(itemLabel, gc1);

				hardwareIDTextField.setEditable(false);
				propertiesPanel.add(hardwareIDTextField, gc2);


				itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.licenseModeLabelText"));
				propertiesPanel.add(itemLabel, gc1);

				licenseModeTextField.setEditable(false);
				propertiesPanel.add(licenseModeTextField, gc2);
				
				itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.licenseLockTimeoutLabelText"));
				propertiesPanel.add(itemLabel, gc1);

				licenseLockTimeoutTextField.setEditable(false);
				propertiesPanel.add(licenseLockTimeoutTextField, gc2);

				
				return propertiesPanel;
			}
			
			/**
			 * Fetches the five license properties off the event thread in construct, then fills
			 * the fields in finished.
			 */
			private void update()
			{
				final ServerNode serverNode = getAdministrationModel().getServerNode();
				final Object key = "UpdateLicenseInfo";
				startWorker(key, new AdminSwingWorker(ConfigureServerLicensingMenuItem.this, ConfigureServerLicensingScreen.this)
				{
					protected Object construct(ResponseHandler responseHandler) throws Exception
					{
						// All five keys go into a single getAll call, so one request returns every
						// value shown in the grid.
						Collection keys = Arrays.asList(new PropertyKey[] {ServerNode.MAX_PROJECT_COUNT,
							ServerNode.HARDWARE_ID,
							ServerNode.CUSTOMERID,
							ServerNode.LICENSE_MODE,
							ServerNode.LICENSE_LOCKTIMEOUT});
						return serverNode.properties().getAll(keys);
					}
					
					@SuppressWarnings("unchecked")
					public void finished()
					{
						// The result is applied only when isCurrentWorker reports this worker as
						// the current one for the "UpdateLicenseInfo" key.
						if (!isCurrentWorker(key, this)) return;
						
						PropertyMap props = ((PropertyMap) get());
						// Defaults for missing properties: empty text for count, customer id and
						// mode, "-" for the hardware id, and -1 for the lock timeout.
						String maxProjectCount  = props.getString(ServerNode.MAX_PROJECT_COUNT, "");
						String idText          = props.getString(ServerNode.HARDWARE_ID,       "-");
						String customerId       = props.getString(ServerNode.CUSTOMERID,        "");
						String licenseMode      = props.getString(ServerNode.LICENSE_MODE,      "");
						long   lockTimeout      = props.getLong(ServerNode.LICENSE_LOCKTIMEOUT, -1);
						
						maxProjectsTextField.setText(maxProjectCount);
						hardwareIDTextField.setText(idText);
						// An empty customer id leaves the row untouched, so whatever it showed
						// before stays.
						if (customerId.length() > 0)
						{
							customerIdTextField.setText(customerId);
							customerIdLabel.setVisible(true);
							customerIdTextField.setVisible(true);
						}
						licenseModeTextField.setText(licenseMode);
						// Any negative timeout, including the -1 default, clears the field instead
						// of formatting a value.
						if (lockTimeout < 0)
						{
							licenseLockTimeoutTextField.setText("");
						}
						else
						{
							String formatString = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.licenseLockTimeoutFormatString");
							// The timeout is treated as seconds and split into hours, minutes and
							// seconds. For example, 3725 gives 1, 2 and 5. Hours are not wrapped
							// at 24, so 90000 gives 25, 0 and 0.
							String timeoutString = MessageFormat.format(formatString, new Long(lockTimeout / (60*60)), new Long((lockTimeout / 60) % 60), new Long(lockTimeout % 60));
							
							licenseLockTimeoutTextField.setText(timeoutString);
						}
					}
				});
			}
		}

		/**
		 * Holds the import row, the export row and a centered refresh button, each row being a
		 * header followed by a label and a browse button.
		 */
		private class ImportExportLicenseFilePanel extends JPanel
		{
			/**
			 * Generated serial UID
			 */
			private static final long serialVersionUID = 1L;
			
			private ImportExportLicenseFilePanel()
			{
				initComponents();
			}
			
			private void initComponents()
			{
				setLayout(new GridBagLayout());
				
				GridBagConstraints headerGCs = getGroupHeaderGridBagConstraints();
				// Header constraints are widened to fill the full row and are reused for both
				// headers.
				headerGCs.fill    = GridBagConstraints.HORIZONTAL;
				headerGCs.weightx = 1.0;
				JLabel itemLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.importLicenseGroupLabelText"));
				add(itemLabel, headerGCs);
				
				JLabel importLicenseLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.importLicenseLabel"));
				
				GridBagConstraints labelGCs = new GridBagConstraints();
				// RELATIVE puts the label just before the last cell of the row, and the button's
				// REMAINDER constraints then close that row. The same pair is reused for the
				// export row.
				labelGCs.gridwidth = GridBagConstraints.RELATIVE;
				labelGCs.anchor    = GridBagConstraints.WEST;
				labelGCs.insets    = STANDARD_COMPONENT_INSET;
				add(importLicenseLabel, labelGCs);
				
				GridBagConstraints buttonGCs = new GridBagConstraints();
				buttonGCs.gridwidth = GridBagConstraints.REMAINDER;
				buttonGCs.anchor    = GridBagConstraints.WEST;
				buttonGCs.insets    = STANDARD_COMPONENT_INSET;
				JButton importBrowseButton = new JButton(new ImportBrowseAction());
				add(importBrowseButton, buttonGCs);
				
				itemLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.exportLicenseGroupLabelText"));
				add(itemLabel, headerGCs);

				JLabel exportLicenseLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.exportLicenseLabel"));
				add(exportLicenseLabel, labelGCs);

				JButton exportBrowseButton = new JButton(new ExportBrowseAction());
				add(exportBrowseButton, buttonGCs);

				GridBagConstraints gc = new GridBagConstraints();
				gc.gridwidth = GridBagConstraints.REMAINDER;
				gc.anchor    = GridBagConstraints.CENTER;
				gc.insets    = STANDARD_COMPONENT_INSET;
				JButton refreshButton = new JButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.RefreshButtonText"));
				refreshButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						refreshView();
					}
				});
				add(refreshButton, gc);
			}
			
			/**
			 * Reloads the property fields and the license table. This is called from the Refresh
			 * button and after a successful import.
			 */
			private void refreshView()
			{
				infoPanel.update();
				serverLicenseTable.refresh();
			}
			
			private class ImportBrowseAction extends AbstractAction
			{
				/**
				 * Generated serial UID
				 */
				private static final long serialVersionUID = 1L;
				
				private ImportBrowseAction()
				{
					super(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.importLicenseButtonText"));
				}
				
				public void actionPerformed(ActionEvent evt)
				{
					JCifsFileChooser chooser = new JCifsFileChooser();
					chooser.setFileSelectionMode(JCifsFileChooser.FILES_ONLY);
					// Directories are accepted so the user can navigate into them. Files match
					// only when the path ends in ".nxn", and that check is case-sensitive.
					chooser.addChoosableFileFilter(new FileFilter()
					{
						public boolean accept(File f)
						{
							return f.isDirectory() || f.getPath().endsWith(".nxn");
						}
						
						public String getDescription()
						{
							return AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.licenseFiles");
						}
					});
					// The nearest JFrame around the clicked button becomes the dialog's parent.
					JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, (Component) evt.getSource());
					if (chooser.showOpenDialog(frame) == JCifsFileChooser.APPROVE_OPTION)
					{
						File file = chooser.getSelectedFile();
						// Directories are rejected again here even though the chooser is set to
						// FILES_ONLY, and a null selection is ignored.
						if (file != null && !file.isDirectory())
						{
							importLicenseFile(file);
						}
					}
				}
				
				private void importLicenseFile(final File file)
				{
					final ServerNode serverNode = getAdministrationModel().getServerNode();
					final Object key = "ImportLicenseFile";
					// The worker gets the action's button text as its name, read back through
					// getValue(NAME).
					startWorker(key, new AdminSwingWorker((String) ImportBrowseAction.this.getValue(NAME), ConfigureServerLicensingMenuItem.this, ConfigureServerLicensingScreen.this)
					{
						
						// 100 * 1024 = 102400 bytes. Larger files are refused before any stream is
						// opened.
						private static final long MAX_LICENSE_FILE_BYTE_LENGTH = 100 * 1024;

						protected Object construct(ResponseHandler responseHandler) throws Exception
						{
							if (file.length() > MAX_LICENSE_FILE_BYTE_LENGTH)
							{
								throw new CommandFailedException(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.errorLargeFile", new Object[] { file.getCanonicalPath()}));
							}
							
							InputStream in;
							// SMB-backed files from JCifsFileChooser are read through their
							// SmbFile stream, and any other File through FileInputStream.
							if (file instanceof JCifsFile)
							{
								in = ((JCifsFile) file).getSmbFile().getInputStream();
							}
							else
							{
								in = new FileInputStream(file);
							}
							// The reader is closed in the finally block, which also closes the
							// underlying stream whether parsing succeeds or throws.
							Reader reader = new InputStreamReader(in, "US-ASCII");
							try
							{
								String licenseKey = LicenseFileHelper.read(reader);
								// A null key from LicenseFileHelper.read means the file held no
								// readable key, and this is reported as an invalid-file failure
								// naming the canonical path.
								if (licenseKey == null)
								{
									throw new CommandFailedException(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.errorInvalidFile", new Object[] { file.getCanonicalPath()}));
								}

								SetServerLicenseKeyCommand setKey = SetServerLicenseKeyCommand.create(licenseKey);
								// The command's Result is returned here and comes back through
								// get() in finished.
								return setKey.executeSetServerLicenseKey(responseHandler, serverNode);
							}
							finally
							{
								reader.close();
							}
						}
						
						public void finished()
						{
							if (!isCurrentWorker(key, this)) return;
							
							SetServerLicenseKeyCommand.Result result = (SetServerLicenseKeyCommand.Result) get();
							
							// The view is refreshed before the message is shown, so the table and
							// fields already reflect the newly set key.
							refreshView();
							
							String message;
							// A license file that contained expired keys still counts as a
							// success, but uses the alternate message text.
							if (result.getContainedExpiredKeys()) {
								message = AdminLocalization.getInstance().formatMessage(
									"net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.importSuccessExpiredText",
									new Object[] {file.toString()}
								);
							} else {
								message = AdminLocalization.getInstance().formatMessage(
									"net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.importSuccessText",
									new Object[] {file.toString()}
								); 
							}
							
							ShowMessageDialogInvoker.handleSuccess(ConfigureServerLicensingScreen.this, message);
						}
					});
				}
			}
			
			/**
			 * Mirrors ImportBrowseAction, except that it opens a save dialog and writes the
			 * current key to the chosen file.
			 */
			private class ExportBrowseAction extends AbstractAction
			{
				/**
				 * Generated serial UID
				 */
				private static final long serialVersionUID = 1L;
				
				private ExportBrowseAction()
				{
					super(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.exportLicenseButtonText"));
				}
				
				public void actionPerformed(ActionEvent evt)
				{
					JCifsFileChooser chooser = new JCifsFileChooser();
					chooser.setFileSelectionMode(JCifsFileChooser.FILES_ONLY);
					chooser.addChoosableFileFilter(new FileFilter()
					{
						public boolean accept(File f)
						{
							return f.isDirectory() || f.getPath().endsWith(".nxn");
						}
						
						public String getDescription()
						{
							return AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.licenseFiles");
						}
					});
					JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, (Component) evt.getSource());
					if (chooser.showSaveDialog(frame) == JCifsFileChooser.APPROVE_OPTION)
					{
						File file = chooser.getSelectedFile();
						if (file != null)
						{
							// The .nxn extension is added only when the name has no dot at all.
							// For example, "license" becomes "license.nxn", while "license.txt"
							// and "my.license" are kept as they are.
							if (file.getName().indexOf('.') < 0)
							{
								// The new File is built from the absolute path plus the extension.
								// Any SMB wrapper is not carried over to the new File, so an SMB
								// selection that gets the extension added is written through
								// FileOutputStream.
								file = new File(file.getAbsoluteFile() + ".nxn");
							}
							exportLicenseFile(file);
						}
					}
				}

				private void exportLicenseFile(final File file)
				{
					final ServerNode serverNode = getAdministrationModel().getServerNode();
					final Object key = "ExportLicenseFile";
					
					startWorker(key, new AdminSwingWorker((String) ExportBrowseAction.this.getValue(NAME), ConfigureServerLicensingMenuItem.this, ConfigureServerLicensingScreen.this)
					{
						
						protected Object construct(ResponseHandler responseHandler) throws Exception
						{
							OutputStream out;
							// Choosing the output stream follows the same rule as import: an SMB
							// stream for a JCifsFile, and FileOutputStream otherwise.
							if (file instanceof JCifsFile)
							{
								out = ((JCifsFile) file).getSmbFile().getOutputStream();
							}
							else
							{
								out = new FileOutputStream(file);
							}
							
							NodeProperties props = serverNode.properties();
							// The key is read from the server inside construct, so that remote
							// call stays off the event thread.
							String licenseKey = props.getString(ServerNode.REGISTRATION_KEY);

							// Uses the same US-ASCII encoding that import uses to read.
							Writer writer = new OutputStreamWriter(out, "US-ASCII");
							LicenseFileHelper.write(licenseKey, writer);
							// Closing the writer flushes the encoded key and closes the underlying
							// stream.
							writer.close();
							
							// No value is needed, and finished does nothing beyond the
							// current-worker check, so a successful export shows no message.
							return null;
						}
						
						public void finished()
						{
							if (!isCurrentWorker(key, this)) return;
							
						}
					});
				}
			}
		}
	}
}
