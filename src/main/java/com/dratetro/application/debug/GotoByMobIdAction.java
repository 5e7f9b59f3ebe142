/*
 * Lets the user type a clip mob id and moves the view to the matching node in the project.
 * showDialog repeats an input dialog, prefilled from the clipboard when it holds a valid id, until
 * the value matches the fixed-width shape or the user cancels; the accepted text is kept in a
 * volatile field. performAction searches by that name from the action's node and visits each hit
 * with CollectNodes, turning link nodes, found directly or through asset files, into NodeElement
 * rows that are de-duplicated by node. doUI, back on the event queue, reports no match, jumps
 * straight to a single match, or lets the user pick one from a list before firing a GoTo show
 * event.
 */
package com.dratetro.application.debug;

import com.dratetro.workgroup.abplugins.interfaces.FindObjectsByNamesCommand;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.combobox.CommentComboBox;
import net.lorrerel.GUI.dialogs.commands.AbstractCommandDialog;
import net.lorrerel.GUI.vcf.ViewEventModel;
import net.lorrerel.GUI.vcf.event.ShowNodeEvent;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DbPathAttribute;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

/**
 * Enter a <code>MobID</code> and select a <code>ClipMaster</code> in the project which
 * has this mobID.
 */
public class GotoByMobIdAction extends AbstractNodeAction {
    /** serialVersionUID */
    private static final long serialVersionUID = 6793497243446938006L;

    /**
     * Shown to the user as the expected shape and used to size the input box; its X runs have the
     * same widths, 26, 6, 16, 12 and 4, that isMobId checks.
     */
    private static final String PATTERN = "XXXXXXXXXXXXXXXXXXXXXXXXXX-XXXXXX-XXXXXXXXXXXXXXXX-XXXXXXXXXXXX-XXXX";

    /**
     * Creates a new instance.
     */
    public GotoByMobIdAction() {
        super(false);
        setName("Go to Clip...");
    }

    @Override
    protected ActionEnableChecker createEnableChecker() {
        return new DebugEnableListener(false);
    }

    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new Internal(event);
    }

    private class Internal extends AsynchronousExecutor {
        /**
         * Set by showDialog and read by performAction; volatile makes the write visible to
         * whichever thread later runs the search.
         */
        volatile String text;

        /**
         * Creates a new instance.
         */
        private Internal(ActionEvent event) {
            super(event);
        }

        @Override
        protected boolean showDialog(final Component comp, final Object preparedValue) throws Exception {
            // Reset so that a cancel does not leave an id from an earlier run. val starts empty,
            // which never matches, so the loop runs at least once.
            text = null;
            String val = "";
            // The loop ends when a valid id was entered or the dialog was not confirmed; an
            // invalid entry shows the expected pattern and then opens a new dialog.
            while (!isMobId(val)) {
                EnterMobDialog dialog = new EnterMobDialog(GotoByMobIdAction.this);
                int res = dialog.showDialog(comp);
                // 0: dialog confirmed
                if (res != 0) {
                    break;
                }
                val = dialog.getMobId();
                if (!isMobId(val)) {
                    JOptionPane.showMessageDialog(comp,
                            "Please enter a Clip Mob Id.\n Pattern: " + PATTERN);
                    continue;
                }
                text = val;
            }
            // True only when a matching id was stored; a cancel leaves text null and returns
            // false.
            return text != null && (text.length() > 0);
        }

        @Override
        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException,
                OperationVetoException {
            FindObjectsByNamesCommand find = FindObjectsByNamesCommand.create();
            find.setName(text);
            // The name search runs with the null response handler; the caller's handler is passed
            // only to the per-node visit.
            NodeCollection found = find.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
            GeneratorResult<NodeElement> foreach = found.foreach(responseHandler,
                    new CollectNodes());
            // Results go into a HashSet, and NodeElement compares only the node, so a node reached
            // twice, for example once as a link and once through its asset file, appears once.
            final Collection<NodeElement> elements = new HashSet<NodeElement>(foreach.results().values());

            if (elements.size() == 0) {
            }
            doUI(elements);
        }

        private void doUI(final Collection<NodeElement> elements) {
            // Swing dialogs and the navigation event belong on the event queue, so the branching
            // on the result count happens inside invokeLater.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    if (elements.size() == 0) {
                        JOptionPane.showMessageDialog(getParentFrame(), "No Clip found for Mob ID");
                    } else {
                        Node gotoNode = null;
                        if (elements.size() > 1) {
                            // With more than one match the user picks from a list; closing without
                            // a selection leaves gotoNode null and nothing is shown.
                            SelectDialog selectDialog = new SelectDialog(elements, GotoByMobIdAction.this);
                            selectDialog.showDialog(getParentFrame());
                            gotoNode = selectDialog.getSelectedNode();
                        } else {
                            NodeElement next = elements.iterator().next();
                            gotoNode = next.getNode();
                        }
                        if (gotoNode != null) {
                            ViewEventModel.fireShowNodeEvent(new ShowNodeEvent(getParentFrame(), gotoNode,
                                    ShowNodeEvent.Type.GoTo));
                        }
                    }
                }
            });
        }

        private class SelectDialog extends AbstractCommandDialog {

            Collection<NodeElement> elements;
            JList list;

            /**
             * Creates a new instance.
             */
            public SelectDialog(Collection<NodeElement> elements, AbstractGUIAction cmd) {
                super(cmd);
                setHideDialogVisible(false);

                // The list displays each NodeElement through its toString, name then path.
                this.list = new JList(elements.toArray());
                this.list.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // A double click with a row selected hides the dialog, ending the choice
                        // with that row still selected for getSelectedNode.
                        if (e.getClickCount() == 2) {
                            int selectedIndex = list.getSelectedIndex();
                            if (selectedIndex > -1) {
                                setVisible(false);
                            }
                        }
                    }
                });
                setMainContent(new JScrollPane(this.list));
            }

            /**
             * @return Returns the selected <code>Node</code>.
             */
            public Node getSelectedNode() {
                Object o = this.list.getSelectedValue();
                if (o != null) {
                    return ((NodeElement) o).getNode();
                }
                return null;
            }

        }

        private class EnterMobDialog extends AbstractCommandDialog {
            /** MobID input */
            CommentComboBox box;

            /**
             * Creates a new instance.
             */
            public EnterMobDialog(AbstractGUIAction cmd) {
                super(cmd);
                setHideDialogVisible(false);

                // A clipboard value is used only if it already passes isMobId; it is preselected
                // and its text highlighted so that typing replaces it.
                String text = fromClipBoard();

                JLabel label = new JLabel("Clip Mob ID:"); //$NON-NLS-1$

                box = new CommentComboBox();
                // The history of entered ids is stored under the action's class name; showDialog
                // saves it after every close, confirmed or not.
                box.setSettingsKey(cmd.getClass().getName());
                // Set reasonable sizes so the dialog is not too big but big enough to show a complete mob Id
                Dimension pref = box.getPreferredSize();
                // The width fits the sample pattern in the label's font plus 20 pixels, so a full
                // 68-character id is visible without making the dialog much wider.
                pref.width = getFontMetrics(label.getFont()).stringWidth(PATTERN) + 20;
                box.setMinimumSize(pref);
                box.setPreferredSize(pref);

                if (text != null) {
                    box.setSelectedItem(text);
                    Component editorComponent = box.getEditor().getEditorComponent();
                    if (editorComponent != null && (editorComponent instanceof JTextComponent)) {
                        ((JTextComponent)editorComponent).selectAll();
                    }
                }

                box.setExecuteDefaultActionEnabled(true);
                box.setMaxMemorySize(30);

                JPanel commentPanel = new JPanel(new GridBagLayout());

                GridBagConstraints c = new GridBagConstraints();
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(0, 0, 4, 4);
                commentPanel.add(label, c);

                c = new GridBagConstraints();
                c.anchor = GridBagConstraints.WEST;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.insets = new Insets(0, 0, 4, 0);
                // Only the combo box takes extra horizontal space; the label keeps its natural
                // width.
                c.weightx = 1.0;
                commentPanel.add(box, c);

                setMainContent(commentPanel);
            }

            /**
             * @return <code>String</code> from the clipboard or <code>null</code>.
             */
            private String fromClipBoard() {
                Clipboard sysClp = Toolkit.getDefaultToolkit().getSystemClipboard();

                if (sysClp.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                    try {
                        String text = (String) sysClp.getData(DataFlavor.stringFlavor);
                        if (text != null) {
                            // The '.' in isMobId does not match a newline, so line breaks become
                            // spaces, and each space then counts as one of the fixed-width
                            // characters.
                            text = text.replace("\n", " ");
                        }
                        return isMobId(text) ? text : null;
                    } catch (UnsupportedFlavorException ex) {
                        return null;
                    } catch (IOException ex) {
                        return null;
                    }
                }
                return null;
            }

            @Override
            public int showDialog(Component parent) throws HeadlessException {
                int res = super.showDialog(parent);
                this.box.saveToSettings();
                return res;
            }

            /**
             * @return <code>String</code> or <code>null</code>.
             */
            public String getMobId() {
                Object obj = box.getSelectedItem();
                if (obj != null) {
                    // Trimmed so that surrounding blanks do not break the exact-length match; null
                    // when nothing is selected, which isMobId rejects.
                    return obj.toString().trim();
                }
                return null;
            }

        }

        private class CollectNodes extends AbstractCommand<NodeElement> {

            /**
             * Folder paths longer than this many characters are cut to their last 60 and prefixed
             * with '...'.
             */
            private int MAX_COUNT = 60;

            @Override
            protected AbstractVisitorCommand<NodeElement> internalCommand() {
                return new AbstractVisitorCommand<NodeElement>() {
                    @Override
                    public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
                        String name = DisplayNameAttribute.getInstance().get(node);

                        String path = DbPathAttribute.getInstance().get(node, ""); //$NON-NLS-1$
                        // Example: '/Proj/Bin/Clip' becomes '\Proj\Bin\Clip', and the last
                        // separator at index 9 cuts it to '\Proj\Bin', the containing folder. A
                        // separator found only at index 0 is kept, so '\Clip' stays whole.
                        path = path.replace("/", "\\"); //$NON-NLS-1$ //$NON-NLS-2$
                        int pos = path.lastIndexOf("\\"); //$NON-NLS-1$
                        if (pos > 0) {
                            path = path.substring(0, pos);
                        }

                        // For example, a 75-character folder path keeps its last 60 characters and
                        // becomes 63 long with the prefix.
                        if (path.length() > MAX_COUNT) {
                            path = "..." + path.substring(path.length() - MAX_COUNT);
                        }

                        setResult(new NodeElement(node, name, path));
                    }

                    @Override
                    public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException,
                            OperationVetoException {
                        // Asset files are not listed themselves; their link nodes are visited with
                        // this same visitor, so each of them becomes a NodeElement through
                        // visitLink.
                        AvUtil.findLinkNodes(node).foreach(getHandler(), this);
                    }
                };
            }

        }

    }

    /**
     * One row of the choice list; equality and hash use only the node, so rows that differ only in
     * name or path count as the same.
     */
    static class NodeElement {
        final Node node;
        final String name;
        final String path;

        NodeElement(final Node node, final String name, final String path) {
            this.node = node;
            this.name = name;
            this.path = path;
        }

        @Override
        public String toString() {
            // This is what the JList shows: the name, ten spaces, then the shortened folder path.
            return getName() + "          " + getPath(); //$NON-NLS-1$
        }

        /**
         * @return the node
         */
        public Node getNode() {
            return this.node;
        }

        /**
         * @return the name
         */
        public String getName() {
            return this.name;
        }

        /**
         * @return the path
         */
        public String getPath() {
            return this.path;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            NodeElement that = (NodeElement) o;

            return node.equals(that.node);
        }

        @Override
        public int hashCode() {
            return node.hashCode();
        }

    }

    /**
     * Checks only the shape: exactly 26, 6, 16, 12 and 4 characters of anything but line breaks,
     * joined by four hyphens, 68 characters in total. The reluctant '?' does not change a fixed
     * count, and null is rejected.
     */
    private static boolean isMobId(final String text) {
        if (text == null) {
            return false;
        }
        String MOB = ".{26}?"; //$NON-NLS-1$
        String LCK = ".{6}?"; //$NON-NLS-1$
        String DEL = "-"; //$NON-NLS-1$
        String NET = ".{16}?"; //$NON-NLS-1$
        String TSC = ".{12}?"; //$NON-NLS-1$
        String SSC = ".{4}?"; //$NON-NLS-1$
        String toMath = MOB + DEL + LCK + DEL + NET + DEL + TSC + DEL + SSC;
        // Pattern.matches requires the whole text to match, so any extra leading or trailing
        // characters make it fail.
        return Pattern.matches(toMath, text);
    }
}
