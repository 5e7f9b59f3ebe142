/*
 * Opens a debug dialog that shows the properties of a node found by its handle within the project
 * of a starting node. The action's executor builds the dialog for the node it receives. The
 * constructor resolves that node's project node and, later on the event queue, places an input row
 * above a properties panel for the whole project. Pressing Enter in the field removes the current
 * center panel and starts a GetNodeByHandle worker. The worker's finished step puts either the
 * found node's properties or a not-found label back into the center. The field
 * allPropertiesForCustomNodePanel holds the panel last placed in the center, so the next Enter
 * removes the right one.
 */
package com.dratetro.application.debug;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.components.propertypanel.PropertiesPanel;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;

class GetAssetByHandleNumberTool extends JDialog {

	private JTextField handlerText;
	private JPanel allPropertiesForCustomNodePanel;
	private JPanel allPropertiesForCustomNodePanel_parent;
	/**
	 * Starting node; its project node is looked up again on each search.
	 */
	private Node someNode;

	public GetAssetByHandleNumberTool(Node node) {

		someNode = node;

		initComponents();
	}

	private void initComponents() {

		// to get Pefers size of tool
		setPreferredSize(new Dimension(900, 900));

		// component, which allows to put handle number
		handlerText = new JTextField();
		// Starts with handle 1, so pressing Enter right away searches for that handle.
		handlerText.setText("1");
		JLabel label = new JLabel(" Show info for asset with handle number: ");

		handlerText.setPreferredSize(new Dimension(200, 25));

		final JPanel pane = new JPanel();
		pane.setLayout(new FlowLayout());

		pane.add(label);
		pane.add(handlerText);

		final List<Node> nodesToSearch = new ArrayList<Node>();

		ProjectNode someAnotherPN = null;

		try {
			someAnotherPN = JXDKUtilities.getProjectNode(someNode);
		} catch (CommandFailedException e2) {

		}

		// Without a project node the method stops before the layout is scheduled, so the dialog
		// opens with an empty content pane.
		if (someAnotherPN == null) {
			// we can't be sure that we will be able to handle this node
			return;
		}

		nodesToSearch.add(someAnotherPN);

		// Layout is deferred to the event queue while the executor packs the window right after
		// construction, so the window's size comes from the 900 by 900 preferred size set above
		// rather than from this content.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {

				allPropertiesForCustomNodePanel = PropertiesPanel.create(nodesToSearch);

				allPropertiesForCustomNodePanel_parent = new JPanel(new BorderLayout());

				allPropertiesForCustomNodePanel_parent.add(allPropertiesForCustomNodePanel, BorderLayout.CENTER);
				allPropertiesForCustomNodePanel_parent.add(pane, BorderLayout.NORTH);

				allPropertiesForCustomNodePanel.setAutoscrolls(true);
				allPropertiesForCustomNodePanel.setOpaque(false);

				handlerText.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						// Enter arrives as the '\n' key char. The old center panel is removed
						// first so that the worker's result is the only component in
						// BorderLayout.CENTER.
						if (e.getKeyChar() == '\n') {
							allPropertiesForCustomNodePanel_parent.remove(allPropertiesForCustomNodePanel);
							showInfoForNode(handlerText.getText(), allPropertiesForCustomNodePanel_parent);
						}

					}
				});

				// The content is added after pack may already have run, so the dialog is validated
				// and repainted for it to appear.
				GetAssetByHandleNumberTool.this.getContentPane().add(allPropertiesForCustomNodePanel_parent);
				GetAssetByHandleNumberTool.this.validate();
				GetAssetByHandleNumberTool.this.repaint();
			}

		});
	}

	public static Action createAction() {
		return new GetAssetByHandleNumberAction();
	}

	private void showInfoForNode(String nodeNumber, JPanel panel_owner) {
		ProjectNode projectNode = null;

		try {
			// The project node is resolved again from the stored node each time; if that lookup
			// fails or returns null, no search is started.
			projectNode = JXDKUtilities.getProjectNode(someNode);
		} catch (CommandFailedException e) {

		}

		if (projectNode != null) {
			GetNodeByHandle worker = new GetNodeByHandle(projectNode, nodeNumber, panel_owner);

			worker.start();
		}
	}

	public static class GetAssetByHandleNumberAction extends AbstractNodeAction {

		public GetAssetByHandleNumberAction() {
			setName("Get Asset Info By Handle Tool");
			setEnabled(true);
		}

		@Override
		protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent e) {
			return new Executor(e);
		}

		private class Executor extends AsynchronousExecutor {
			public Executor(ActionEvent e) {
				super(e);
			}

			@Override
			protected void performAction(Node node, ResponseHandler handler) throws CommandFailedException,
					OperationVetoException {

				// A null node opens nothing; the window disposes on close, so each run of the
				// action builds a fresh dialog.
				if (node != null) {
					GetAssetByHandleNumberTool window = new GetAssetByHandleNumberTool(node);
					window.setTitle("Get Asset Info By Handle Tool");
					window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
					window.pack();
					window.setVisible(true);
				}

			}
		}
	}

	/**
	 * Looks up the node for the typed text with AvUtil in construct and shows the result in
	 * finished; the handle is passed on as the raw text, not parsed as a number.
	 */
	class GetNodeByHandle extends AvidSwingWorker<Node> {

		private ProjectNode projectNode;
		private String handler;
		private JPanel parentPanel;

		public GetNodeByHandle(ProjectNode projectNode, String handler, JPanel parentPanel) {
			this.projectNode = projectNode;
			this.handler = handler;
			this.parentPanel = parentPanel;
		}

		@Override
		public Node construct() throws Exception {
			return AvUtil.findFirstNodeByHandler(projectNode, handler);
		}

		@Override
		public void finished() {

			Node node = get();

			List<Node> list = new ArrayList<Node>();

			// A null result means nothing matched and shows a not-found label instead; either way
			// the field is updated so the next Enter removes this panel.
			if (get() != null) {
				list.add(node);

				allPropertiesForCustomNodePanel = PropertiesPanel.create(list);

				parentPanel.add(allPropertiesForCustomNodePanel, BorderLayout.CENTER);
			} else {
				allPropertiesForCustomNodePanel = new JPanel();
				allPropertiesForCustomNodePanel.add(new JLabel("Sorry, cannot find this asset"));

				parentPanel.add(allPropertiesForCustomNodePanel, BorderLayout.CENTER);
			}

			// Lays out the parent again after its center child changed.
			parentPanel.revalidate();
		}
	}
}
