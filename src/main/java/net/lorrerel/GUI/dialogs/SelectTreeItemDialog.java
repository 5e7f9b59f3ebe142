package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.lorrerel.GUI.actions.CloseWindowAction;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Dialog box for allowing the user to select a single or multiple {@link
 * net.lorrerel.JXDK.Node Nodes} from a tree.
 */
public class SelectTreeItemDialog extends JDialog {
    /** Specifies that the user has terminated the dialog using the cancel option. */
    final public static int CANCEL_OPTION = 0;

    /** Specifies that the user has terminated the dialog using the OK option. */
    final public static int APPROVE_OPTION = 1;
    /**
     * Starts as cancel, so closing the window by any other means reports CANCEL_OPTION.
     */
    private int selectedOption = CANCEL_OPTION;
    private List selectedNodes = null;
    private SelectTreeItemPanel panel;
    private OkCancelPanel okCancelPanel;

    /**
     * Creates a new instance of SelectTreeItemDialog.
     *
     * @param parent the parent component that is owner of this dialog
     * @param title the title for the dialog
     * @param baseNode the root node of the tree
     * @param filter filter for the nodes shown in the tree
     * @param leafFilter filter deciding which nodes are shown as leaves
     * @param selectionFilter filter for the nodes the user may select, or null
     * @param allowMultiSelect true if more than one node may be selected
     */
    public SelectTreeItemDialog(final Frame parent, final String title,
            final Node baseNode,
            final NodeFilter filter,
            final NodeFilter leafFilter,
            final NodeFilter selectionFilter,
            boolean allowMultiSelect) {
        // Modal, so showing the dialog blocks the caller until OK, cancel, Escape or the window
        // close ends it.
        super(parent, true);

        initComponents();

        setTitle(title);

        UpdateHandler updateHandler = new UpdateHandler();

        this.panel = new SelectTreeItemPanel(baseNode, filter, leafFilter, selectionFilter,
                allowMultiSelect);
        okCancelPanel = new OkCancelPanel();
        // The OK button starts in the panel's current accepted state; later changes come through
        // the "selectionAccepted" listener added below.
        okCancelPanel.setOkButtonEnabled(panel.isSelectionAccepted());

        JPanel container = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        container.add(okCancelPanel);

        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(container, BorderLayout.SOUTH);

        // Escape closes the window through CloseWindowAction; the selected option then stays
        // CANCEL_OPTION unless OK was pressed first.
        getRootPane().registerKeyboardAction(new CloseWindowAction(), "Close",
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        pack();

        // Listeners are attached after pack, once the content is in place; the handler reads
        // okCancelPanel, which must already be set.
        panel.addPropertyChangeListener("selectionAccepted",
            updateHandler);
        panel.addActionListener(updateHandler);
        okCancelPanel.addOkCancelPanelListener(updateHandler);
        DialogUtilities.setLocationRelativeTo(this, parent);
    }

    private void okPressed() {
        selectedOption = APPROVE_OPTION;
        // The nodes are taken before close, because dispose also disposes the panel and its tree.
        selectedNodes = panel.getSelectedNodes();
        close();
    }

    private void cancelPressed() {
        selectedOption = CANCEL_OPTION;
        selectedNodes = null;
        close();
    }

    /**
     * Returns the nodes selected when the dialog was approved.
     *
     * @return the selected nodes, or null if the dialog was not approved
     */
    public List getSelectedNodes() {
        return this.selectedNodes;
    }

    /**
     * Returns an approve or cancel option indicating the button pressed to close the
     * shown dialog.
     *
     * @return the selected option.
     */
    public int getSelectedOption() {
        return selectedOption;
    }

    /** This method is called from within the constructor to initialize the form.*/
    private void initComponents() {
        setTitle("");
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent evt) {
                    closeDialog(evt);
                }
            });

        pack();
    }

    /**
     * Closes the dialog.
     *
     * @param evt the event producing the close
     */
    private void closeDialog(final WindowEvent evt) {
        close();
    }

    /**
     * Disposes of all resources held by this dialog.
     */
    @Override
    public void dispose() {
        // The panel's tree is released together with the window; dispose must not run before the
        // constructor has created the panel.
        panel.dispose();

        super.dispose();
    }

    /**
     * Closes this dialog and disposes of the resources it is using.
     */
    private void close() {
        setVisible(false);
        dispose();
    }

    class UpdateHandler implements PropertyChangeListener,
        ActionListener, OkCancelPanelListener {
        public void propertyChange(
            final PropertyChangeEvent evt) {
            okCancelPanel.setOkButtonEnabled(panel.isSelectionAccepted());
        }

        /**
         * A double click or Enter on the tree approves the dialog only while the selection is
         * accepted, the same rule that governs the OK button.
         */
        public void actionPerformed(ActionEvent e) {
            if (panel.isSelectionAccepted()) {
                okPressed();
            }
        }

        public void okButtonPressed(OkCancelPanelEvent evt) {
            okPressed();
        }

        public void cancelButtonPressed(OkCancelPanelEvent evt) {
            cancelPressed();
        }
    }
}
