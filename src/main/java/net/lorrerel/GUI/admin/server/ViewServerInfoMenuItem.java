/*
 * Adds an admin menu entry whose screen shows the server version, the connected-client count and
 * the project count, with a connection statistics table below them. The screen builds its layout
 * once and then fetches the three values in a background worker. The worker runs on one static
 * executor that every screen instance shares, and it writes its results into read-only text fields
 * when it finishes. The refresh button repeats that fetch and asks the table to refresh on the
 * same executor. Each update also points the table at the server node again.
 */
package net.lorrerel.GUI.admin.server;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutorService;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.components.GroupHeaderLabel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.common.job.Dispatchers;

public class ViewServerInfoMenuItem extends AbstractAdminMenuItem {
	
	/**
	 * Static, so workers and table refreshes from every screen this item creates are submitted to
	 * this same executor.
	 */
	private static final ExecutorService UPDATE_QUEUE = Dispatchers.createQueue();
	
	public ViewServerInfoMenuItem() {
		super("    "+AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ViewServerInfoScreen.MenuString"));
	}
	
	/**
	 * Each call builds a fresh screen, and the screen starts its own data fetch from its
	 * constructor.
	 */
	public Component createScreen() {return new ViewServerInfoScreen();}
	
	@Override public Icon getLargeIcon() {return AdminResources.getIcon("admin.ICON_SERVER_INFO");}
	

	public class ViewServerInfoScreen extends AbstractAdminScreen {
		
		/**
		 * These three fields are written only through updateInfo(String,String,String), never
		 * edited by the user.
		 */
		private JTextField versionResult;
		private JTextField clientCountResult;
		private JTextField projectCountResult;
		private ConnectionStatisticsTable connectionTable;
		
		public ViewServerInfoScreen() {
			initComponents();
		}
		
		/**
		 * The second group header is added to infoPanel, not to the screen, so it sits under the
		 * info rows. Only the scroll pane gets weights of 1, so it takes all spare space and the
		 * button stays at its natural size.
		 */
		private void initComponents() {
			setLayout(new GridBagLayout());
			GridBagConstraints gc=new GridBagConstraints();
			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.fill = GridBagConstraints.BOTH;
			gc.anchor = GridBagConstraints.NORTHWEST;
			JPanel infoPanel=initInfoPanel();
			infoPanel.setOpaque(false);
			add(infoPanel,gc);
			
			gc=getGroupHeaderGridBagConstraints();
			JLabel headerLabel=new GroupHeaderLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ViewProjectInfoMenuItem.headerUserInfoTableText"));
			infoPanel.add(headerLabel,gc);
			gc=new GridBagConstraints();
			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.fill = GridBagConstraints.BOTH;
			gc.insets=STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.NORTHWEST;
			gc.weightx = 1;
			gc.weighty = 1;
			connectionTable = new ConnectionStatisticsTable(this);
			// A 1x1 preferred viewport stops the table's row count from driving the screen's
			// preferred size, so the GridBag weights decide how large the scroll pane is.
			connectionTable.setPreferredScrollableViewportSize(new Dimension(1,1));
			add(new NXNScrollPane(connectionTable),gc);
			
			gc=new GridBagConstraints();
			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.anchor = GridBagConstraints.NORTH;
			gc.insets=STANDARD_COMPONENT_INSET;
			
			final JButton refreshButton=new JButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ViewServerInfoScreen.refreshButtonText"));
			refreshButton.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ViewServerInfoScreen.refreshButtonToolTipText"));
			refreshButton.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							updateInfo();
							// The table refresh is queued on the same executor as the info worker
							// started by updateInfo.
							connectionTable.refresh(UPDATE_QUEUE);
						}
					});
			refreshButton.setOpaque(false);
			add(refreshButton,gc);
			//set default button
			setDefaultButton(refreshButton);
			// The first load must come after connectionTable is assigned, because updateInfo calls
			// setDataSource on it.
			updateInfo();
		}

		/**
		 * Each row is a right-anchored label with RELATIVE width followed by a field with
		 * REMAINDER width, which ends the row. For example, the version label and versionResult
		 * form one row, and weightx 1 lets the field take the extra width.
		 */
		private JPanel initInfoPanel() {
			JPanel infoPanel=new JPanel();
			infoPanel.setLayout(new GridBagLayout());
			
			GridBagConstraints gc=getGroupHeaderGridBagConstraints();
			JLabel headerLabel=new GroupHeaderLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.serverInfoGroupLabelText"));
			infoPanel.add(headerLabel,gc);
			
			gc=new GridBagConstraints();
			gc.gridwidth = GridBagConstraints.RELATIVE;
			gc.insets=STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.EAST;
			JLabel versionLabel=new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ViewServerInfoScreen.versionLabelText"));
			infoPanel.add(versionLabel,gc);
			
			gc=new GridBagConstraints();
			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.weightx=1;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.insets=STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.WEST;
			versionResult=new JTextField("");
			versionResult.setEditable(false);
			infoPanel.add(versionResult,gc);
			
			gc=new GridBagConstraints();
			gc.gridwidth = GridBagConstraints.RELATIVE;
			gc.insets=STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.EAST;
			JLabel clientsLabel=new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ViewServerInfoScreen.connectedClientsLabelText"));
			infoPanel.add(clientsLabel,gc);
			
			gc=new GridBagConstraints();
			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.fill = GridBagConstraints.BOTH;
			gc.insets=STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.WEST;
			clientCountResult=new JTextField("");
			clientCountResult.setEditable(false);
			infoPanel.add(clientCountResult,gc);
			
			gc=new GridBagConstraints();
			gc.gridwidth = GridBagConstraints.RELATIVE;
			gc.insets=STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.EAST;
			JLabel projectCountLabel=new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ViewServerInfoScreen.projectCountLabelText"));
			infoPanel.add(projectCountLabel,gc);
			
			gc=new GridBagConstraints();
			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.insets=STANDARD_COMPONENT_INSET;
			gc.anchor = GridBagConstraints.WEST;
			projectCountResult=new JTextField("");
			projectCountResult.setEditable(false);
			infoPanel.add(projectCountResult,gc);
			
			return infoPanel;
		}
		
		/**
		 * The server node is read on the calling thread and captured as a final local variable, so
		 * the worker uses the node current at the time of the click.
		 */
		private void updateInfo() {
		    final ServerNode serverNode = getAdministrationModel().getServerNode();
			// Blanking first means the fields never show values from an earlier fetch while the
			// worker runs.
			updateInfo("","","");
			new AdminSwingWorker(ViewServerInfoMenuItem.this,this,UPDATE_QUEUE){
				
				private String version;
				private String projects;
				private String connectedClients;
				
				public Object construct(ResponseHandler responseHandler) throws OperationVetoException{
					responseHandler.fireOperationEvent(serverNode,null,true,3);
                    // Each value is fetched in its own try block. A CommandFailedException
                    // replaces only that value with the localized not-available text, and the
                    // other two still load.
                    try {
						version=serverNode.getVersion().toString();
					} catch (CommandFailedException e) {
						version=AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ViewServerInfoScreen.valueNotAvaliable");
					}
					try {
						// If the property has no value, the same not-available text is used as the
						// default.
						connectedClients = serverNode.properties().getString(ServerNode.PROJECT_CONNECTION_COUNT,AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ViewServerInfoScreen.valueNotAvaliable"));
					} catch (CommandFailedException ex) {
						connectedClients = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ViewServerInfoScreen.valueNotAvaliable");
					}
					try {
						// The project count is the number of children of the server node, turned
						// into a string by concatenation.
						projects = serverNode.children().size() + "";
					} catch (CommandFailedException ex) {
						projects = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ViewServerInfoScreen.valueNotAvaliable");
					}
                    return null;
				}
				
				// Passes the projects value second and the clients value third, matching the
				// helper's parameter order, not the order the values were fetched.
				public void finished(){
					updateInfo(version,projects,connectedClients);
				}
			}.start();
			// Runs right after the worker is started and does not wait for it to finish.
			connectionTable.setDataSource(serverNode, null, UPDATE_QUEUE);
		}
		
		/**
		 * The parameters are ordered version, project count, client count, so callers must pass
		 * projects before clients.
		 */
		private void updateInfo(String version,String projectCount,String clientCount) {
			versionResult.setText(version);
			projectCountResult.setText(projectCount);
			clientCountResult.setText(clientCount);
		}
		
	}
    
}
