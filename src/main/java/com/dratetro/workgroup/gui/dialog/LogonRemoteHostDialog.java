/*
 * Shows a modal Swing dialog listing the remote hosts that connected and, for each host whose
 * logon failed, a panel asking for a user name and password. The handler from
 * createUserAuthentificationHandler builds a DialogInvoker, which hands its run method to
 * SwingTask.invokeAndWait and waits for it. run picks an owner frame, builds and shows the dialog,
 * and turns the entered credentials into one AuthentificationInfo per failed host. The dialog and
 * its host panels share the panels list and a change listener that keeps the OK button enabled
 * only while every selected panel has a user name.
 */
package com.dratetro.workgroup.gui.dialog;

import com.dratetro.workgroup.abplugins.commands.ResolveRemoteHostsCmd.AuthentificationInfo;
import com.dratetro.workgroup.abplugins.commands.ResolveRemoteHostsCmd.UserAuthentificationHandler;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.WindowManager;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.common.ExceptionUtilities;

/**
 * Dialog whose constructor builds every component at once, so the host maps must be filled before
 * it is created; after it closes, isCancelPressed and getUserAuthentifications report what the
 * user chose.
 */
@SuppressWarnings("unused")
public class LogonRemoteHostDialog extends JDialog {
	
	/**
	 * Host-to-project map held by reference; its keys decide which credential panels are built,
	 * and each value is handed to that host's panel.
	 */
	private final Map<RemoteHost, ProjectNode> failedToLogon;
	private final Map<RemoteHost, ProjectNode> successfullyLogon;
	/**
	 * Filled by createFailedLogonPanel in keySet order, then read by updateButtonState, the
	 * select-all check box and getUserAuthentifications.
	 */
	private final List<RemoteHostPanel> panels = new ArrayList<RemoteHostPanel>();
	/**
	 * Stays false unless Cancel is pressed; OK sets it back to false.
	 */
	private boolean canceld = false;
	private OkCancelPanel okChancel;

	private static final String PREFIX = "com.dratetro.workgroup.gui.dialog.LogonRemoteHostDialog.";
	
	
	/**
	 * Shared by every host panel, so any edit or selection change re-checks all panels, not just
	 * the one that changed.
	 */
	private final ChangeListener verifyListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			updateButtonState();
		}
	};
	
	/**
	 * The returned handler blocks its calling thread until the dialog is closed, and throws
	 * OperationVetoException if the user cancels.
	 */
	public static UserAuthentificationHandler createUserAuthentificationHandler() {
		return new UserAuthentificationHandler() {
			@Override
            public List<AuthentificationInfo> getUserAuthentifications(Map<RemoteHost, ProjectNode> failedToLogon,
                                                                       Map<RemoteHost, ProjectNode> successfullyLogon)
                    throws OperationVetoException, CommandFailedException {
                // The handler passes itself in so that run can call its createAuthentificationInfo
                // for each failed host.
                DialogInvoker invoker = new DialogInvoker(this, failedToLogon, successfullyLogon);
                return invoker.getResult();
            }
        };
	}
	
	/**
	 * Keys are appended to PREFIX, so "title" is looked up under the class name followed by
	 * ".title".
	 */
	private String localize(String key) {
		return GuiLocalization.getInstance().getString(PREFIX + key);
	}

	public LogonRemoteHostDialog(Frame owner, Map<RemoteHost, ProjectNode> failedToLogon, Map<RemoteHost, ProjectNode> successfullyLogon) {
		super(owner, true);
		
		setTitle(localize("title"));
		
		this.failedToLogon = failedToLogon;
		this.successfullyLogon = successfullyLogon;
		initComponents();
		// Has to come after initComponents, because okChancel is created there and would still be
		// null before it.
		updateButtonState();
	}
	
	public boolean isCancelPressed() {
		return canceld;
	}
	
	/**
	 * Example: with two panels, one deselected and one selected with an empty user field, the loop
	 * breaks at the second panel and OK is disabled; with no panels at all, OK stays enabled.
	 */
	private void updateButtonState() {
		boolean enableButton = true;
		
		for(RemoteHostPanel panel : panels) {
			if( !panel.isValidInput() ) {
				enableButton = false;
				break;
			}
		}
		
		okChancel.setOkButtonEnabled(enableButton);
	}
	
	private JScrollPane createFailedLogonPanel() {
		Map<RemoteHost, ProjectNode> logonFailedItems = failedToLogon;
		JPanel content = new JPanel(new VerticalFlowLayout(3));
		
		JPanel selectorPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		// Starts selected to match the default of each host panel; clicking it sets every panel to
		// its new state.
		final JCheckBox allLoginSelected = new JCheckBox();
		allLoginSelected.setSelected(true);
		
		allLoginSelected.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for(RemoteHostPanel panel : panels) {
					panel.setLoginSelected(allLoginSelected.isSelected());
				}
			}
		});
		
		selectorPanel.add(allLoginSelected);
		content.add(selectorPanel);
		content.add(new JSeparator(SwingConstants.HORIZONTAL));
		
		// Each panel is followed by a separator, and the listener is attached before the panel can
		// be toggled, because setLoginSelected fires through it.
		for( RemoteHost host : logonFailedItems.keySet() ) {
			RemoteHostPanel rPanel = new RemoteHostPanel(logonFailedItems.get(host), host);
			rPanel.setChangeListener(verifyListener);
			content.add(rPanel);
			content.add(new JSeparator(SwingConstants.HORIZONTAL));
			panels.add(rPanel);
		}
		
		// drop the trailing separator
		content.remove(content.getComponentCount()-1);
		
		return new JScrollPane(content);
	}

	private JPanel createOkCancelPanel() {
		okChancel = new OkCancelPanel();
		
		okChancel.addOkCancelPanelListener(new OkCancelPanelListener() {
			public void okButtonPressed(OkCancelPanelEvent evt) {
				// Hiding the modal dialog lets the blocked setVisible(true) in run return, so the
				// flag has to be set before that.
				canceld = false;
				setVisible(false);
				dispose();
			}
			
			public void cancelButtonPressed(OkCancelPanelEvent evt) {
				canceld = true;
				setVisible(false);
				dispose();
			}
		});
		
		JPanel okChancelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okChancelPanel.add(okChancel);
		return okChancelPanel;
	}
	
	/**
	 * Falls back to the project-node icon when the host type is null or is neither ONLINE nor
	 * ARCHIVE.
	 */
	private Icon getIcon(RemoteHost host) {
		Icon icon = UIManager.getIcon("Tree.projectNodeIcon");
		
		if (host.getHostType() != null) {
			switch(host.getHostType()) {
			case ONLINE:
				icon = UIManager.getIcon("Tree.projectIcon");
				break;
			case ARCHIVE:
				icon = UIManager.getIcon("Tree.projectArchiveIcon");
				break;
			default:
				break;
			}
		}
		
		return icon;
	}
	
	private JLabel createNameLabel(RemoteHost host) {
		// For a database "sales" on host "srv1", the label reads "sales on srv1".
		JLabel label = new JLabel(host.getDatabaseName() + " on " + host.getHostName());
		label.setIcon(getIcon(host));
		
		return label;
	}
	
	private JScrollPane createSuccessfullyConnectedPanel() {
		JPanel content = new JPanel(new VerticalFlowLayout(4));
		
		for(RemoteHost host : successfullyLogon.keySet()) {
			JLabel label = createNameLabel(host);
			label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
			content.add(label);
		}
		
		return new JScrollPane(content);
	}
	
	/**
	 * Components are added top to bottom: connected hosts, the hosts needing logon, then
	 * OK/Cancel; the OK panel is built last, but it must exist before updateButtonState runs.
	 */
	private void initComponents() {
		getContentPane().setLayout(new VerticalFlowLayout(4));
		
		JLabel connectedMessage = new JLabel(localize("successfullyConnectedProjects"));
		connectedMessage.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		getContentPane().add(connectedMessage);
		getContentPane().add(createSuccessfullyConnectedPanel());
		
		JLabel authenticationNeededMessage = new JLabel(localize("authenticatonNeededProjects"));
		authenticationNeededMessage.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		getContentPane().add(authenticationNeededMessage);
		getContentPane().add(createFailedLogonPanel());
		
		getContentPane().add(createOkCancelPanel());
	}
	
	/**
	 * Returns an empty map after Cancel; otherwise only hosts whose check box is selected are
	 * present, so a missing host means the user skipped it.
	 */
	public Map<RemoteHost, UserAuthentification> getUserAuthentifications() {
		Map<RemoteHost, UserAuthentification> map = new HashMap<RemoteHost, UserAuthentification>(panels.size());
		
		if( !isCancelPressed() ) {
			for(RemoteHostPanel rPanel : panels) {
				if (rPanel.isLoginSelected()) {
					map.put(rPanel.getRemoteHost(), rPanel.createUserAuthentification());
				}
			}
		}
		
		return Collections.unmodifiableMap(map);
	}
	
	/**
	 * Forwards each kind of document change as a ChangeEvent, so text edits reach the same
	 * listener that selection changes use.
	 */
	class Notifier implements DocumentListener {

		private final ChangeListener l;

		public Notifier(ChangeListener l) {
			this.l = l;
		}
		
		public void insertUpdate(DocumentEvent e) {
			fireEvent();
		}

		public void removeUpdate(DocumentEvent e) {
			fireEvent();
		}

		public void changedUpdate(DocumentEvent e) {
			fireEvent();
		}
		
		public void fireEvent() {
			l.stateChanged(new ChangeEvent(this));
		}
		
	}
	
	/**
	 * One host's row: a header with its name and a login check box, above a user and password grid
	 * that is hidden while the box is cleared.
	 */
	class RemoteHostPanel extends JPanel {
		private final RemoteHost host;
		private final ProjectNode project;
		private final JPanel logonPanel;
		private final JTextField userField;
		private final JPasswordField passwordField;
		private Notifier notifier;
		private final JLabel nameLabel;
		private JCheckBox login;
		
		public UserAuthentification createUserAuthentification() {
			// Builds the credential from the current field contents at the moment of the call,
			// reading the password as a char array.
			return UserAuthentification.fromClearStringPassword(userField.getText(), passwordField.getPassword());
		}
		
		/**
		 * Only the user field's document is watched, since isValidInput looks at the user name
		 * alone; setLoginSelected uses the notifier, so this must be called before it.
		 */
		public void setChangeListener(ChangeListener l) {
			notifier = new Notifier(l);
			userField.getDocument().addDocumentListener(notifier);
		}
		
		/**
		 * A cleared panel is always valid; a selected one needs at least one character of user
		 * name, so a blank password is accepted.
		 */
		public boolean isValidInput() {
			return !isLoginSelected() || userField.getText().length() > 0;
		}
		
		public RemoteHost getRemoteHost() {
			return host;
		}
		
		public ProjectNode getProject() {
			return project;
		}
		
		/**
		 * Keeps the check box, the visibility of the credential grid and the greyed-out name in
		 * step, then re-checks the OK button and re-lays out the panel, since its height changes.
		 */
		public void setLoginSelected(boolean selected) {
			login.setSelected(selected);
			logonPanel.setVisible(selected);
			nameLabel.setEnabled(selected);
			notifier.fireEvent();
			revalidate();
			repaint();
		}
		
		public boolean isLoginSelected() {
			// Returns false while login is still unset.
			return login != null && login.isSelected();
		}
		
		public RemoteHostPanel(ProjectNode project, RemoteHost host) {
			super(new VerticalFlowLayout());
			this.host = host;
			this.project = project;
			
			GridBagConstraints labelContrains = new GridBagConstraints();
			labelContrains.anchor = GridBagConstraints.WEST;
			labelContrains.insets = new Insets(4, 20, 4, 4);
			
			GridBagConstraints fieldContrains = new GridBagConstraints();
			fieldContrains.weightx = 1.0;
			fieldContrains.fill = GridBagConstraints.HORIZONTAL;
			fieldContrains.insets = new Insets(4, 4, 4, 4);
			fieldContrains.gridwidth = GridBagConstraints.REMAINDER;
			
			JLabel userLabel = new JLabel(localize("user"));
			userField = new JTextField();
			JLabel passwordLabel = new JLabel(localize("password"));
			passwordField = new JPasswordField();
			
			logonPanel = new JPanel(new GridBagLayout());
			
			logonPanel.add(userLabel, labelContrains);
			// GridBagLayout keeps its own copy of the constraints on each add, so changing the
			// insets here leaves the user label at bottom inset 4 and gives the later components
			// 10.
			fieldContrains.insets = new Insets(4, 4, 10, 4);
			labelContrains.insets = new Insets(4, 20, 10, 4);
			logonPanel.add(userField, fieldContrains);
			logonPanel.add(passwordLabel, labelContrains);
			logonPanel.add(passwordField, fieldContrains);
			
			
			JPanel headerPanel = new JPanel(new GridBagLayout());
			
			nameLabel = createNameLabel(host);
			
			login = new JCheckBox();
			login.setSelected(true);
			login.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setLoginSelected(login.isSelected());
				}
			});
			
			GridBagConstraints projectContrains = new GridBagConstraints();
			projectContrains.weightx = 1.0;
			projectContrains.anchor = GridBagConstraints.WEST;
			projectContrains.insets = new Insets(4, 4, 4, 4);
			
			GridBagConstraints buttonContrains = new GridBagConstraints();
			buttonContrains.anchor = GridBagConstraints.EAST;
			buttonContrains.insets = new Insets(4, 2, 4, 4);
			
			headerPanel.add(nameLabel, projectContrains);
			headerPanel.add(login, buttonContrains);
			
			add(headerPanel);
			add(logonPanel);
		}
	}
	
	
	/**
	 * Runs the dialog through SwingTask and carries the outcome back to the thread that called
	 * getResult, through the canceld flag and the result list.
	 */
	static class DialogInvoker implements Runnable {
		
		private final UserAuthentificationHandler handler;
		private final Map<RemoteHost, ProjectNode> failedToLogon;
		private final Map<RemoteHost, ProjectNode> successfullyLogon;
		private final AtomicBoolean canceld = new AtomicBoolean(false);
		private List<AuthentificationInfo> result = Collections.<AuthentificationInfo>emptyList();
		
		public DialogInvoker(UserAuthentificationHandler handler, Map<RemoteHost, ProjectNode> failedToLogon,
				Map<RemoteHost, ProjectNode> successfullyLogon) {
			super();
			this.failedToLogon = failedToLogon;
			this.successfullyLogon = successfullyLogon;
			this.handler = handler;
		}

		/**
		 * After invokeAndWait returns, a cancel becomes OperationVetoException and an interrupt
		 * becomes InterruptedCommandException; otherwise the list that run built is returned.
		 */
		public List<AuthentificationInfo> getResult() throws CommandFailedException, OperationVetoException {
			try {
				SwingTask.invokeAndWait(this);
			}
			catch (InterruptedException ex) {
				throw new InterruptedCommandException(ex);
			}
			catch (InvocationTargetException ex) {
				ExceptionUtilities.forwardUncheckedCause(ex);
				// Reached only if forwardUncheckedCause returns without throwing.
				throw new AssertionError(ex);
			}
			
			if (canceld.get()) {
				throw new OperationVetoException("Canceld by user");
			}
			
			return result;
		}

		/**
		 * The dialog is modal, so setVisible(true) blocks until OK or Cancel hides it, and the
		 * code after it reads the final state.
		 */
		public void run() {
			Frame frame = getFrame();

			LogonRemoteHostDialog dialog = 
				new LogonRemoteHostDialog(frame, failedToLogon, successfullyLogon);
			dialog.pack();
			DialogUtilities.setLocationRelativeTo(dialog, frame);
			
			dialog.setResizable(false);
			dialog.setVisible(true);
			
			if( dialog.isCancelPressed() ) {
				canceld.set(true);
				result = Collections.emptyList();
				return;
			}
			
			Map<RemoteHost, UserAuthentification> resultMap = dialog.getUserAuthentifications();
			// The local list shadows the field until it is published, wrapped as unmodifiable, at
			// the end.
			List<AuthentificationInfo> result = new ArrayList<AuthentificationInfo>(failedToLogon.size());
			// Iterates failedToLogon, not the result map, so every failed host gets an entry; a
			// deselected host has no map entry and gets true with a null credential.
			for( RemoteHost host : failedToLogon.keySet() ) {
				UserAuthentification auth = resultMap.get(host);
				result.add(handler.createAuthentificationInfo(host, auth == null, auth));
			}
			
			this.result = Collections.unmodifiableList(result);
		}

		/**
		 * The owner is searched in this order: the frame holding the focus owner, the application
		 * main window if it is a Frame, the first Frame in WindowManager, and finally a new
		 * JFrame, so the dialog always has a non-null owner.
		 */
		private Frame getFrame() {
			Component c = DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, c);
			if( frame == null ) {
				Window w = Application.getInstance().getMainWindow();
				if( ! (w instanceof Frame) ) {
					for(int i = 0; i < WindowManager.getInstance().getWindowCount(); i++ ) {
						if( WindowManager.getInstance().getWindowAt(i) instanceof Frame ) {
							frame = (Frame)WindowManager.getInstance().getWindowAt(i);
							break;
						}
					}							
				} else {
					frame = (Frame)w;
				}
				
				if( frame == null ) {
					frame = new JFrame();
				}
			}
			return frame;
		}
	}
}
