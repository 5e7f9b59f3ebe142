/*
 * A modal dialog that reads and writes one named property on a list of nodes, with a second tab
 * that lists all of their properties. The user types or picks a property name in an editable combo
 * box, which also serves as a most-recently-used history kept in Settings. The user then chooses a
 * flag from a fixed list. Get or Enter starts a GetPropertyJob, and Apply or OK starts an
 * ApplyPropertiesJob. Both jobs do their node work in run() and send every widget change back
 * through SwingTask.invokeLater, disabling the controls first and enabling them again in finally.
 * The window size and the name history are saved on close and restored when the dialog is built.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.propertypanel.PropertiesPanel;
import net.lorrerel.GUI.export.StringExport;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.GridBagBuilder;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Settings;
import net.lorrerel.common.job.Job;

import org.jetbrains.annotations.NonNls;

/**
 * Controls shared between the builder, the event handlers and the two inner jobs are fields, so
 * the jobs can disable and refill them once their node work is done.
 */
public class GetSetPropertyDialog extends JDialog {
    private static final Logger LOG = Logger.getLogger(GetSetPropertyDialog.class.getName());
    /**
     * History of property names behind propertyBox, newest first. It stays null until the
     * constructor fills it, and propertyBoxActionPerformed uses that null to ignore events fired
     * during setup.
     */
    private DefaultComboBoxModel model;
    private List<Node> nodes;
    /**
     * The packed preferred size with its height capped at MAX_HEIGHT. restoreSettings uses it as
     * the smallest size the window may be given.
     */
    private Dimension defaultSize;

    /**
     * Fixed choices for flagBox, in display order. Each label is shown through toString, and its
     * int is passed unchanged to PropertyKey.get by getCurrentFlag. The value of the first entry
     * equals the sum of the next two.
     */
    private static final List<PropertyItem> propertyItems = Collections.unmodifiableList(Arrays.asList(
            new PropertyItem("INHERIT and FORWARD_TO_TARGET", 17),
            new PropertyItem("INHERIT", 1),
            new PropertyItem("FORWARD_TO_TARGET", 16),
            new PropertyItem("DIRECT", 0)
    ));

    /**
     * Localized marker text. GetPropertyJob shows it when the nodes disagree, and
     * isValueInfoString uses it to route a result to the info label instead of the editable field.
     */
    private static String DIFFERENT_VALUES = GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.GetSetProperty.differnetValues.text");
    /**
     * Default that getString returns for a node lacking the property. Because it is a real string,
     * "not set" flows through the same comparison as any value and is shown as info.
     */
    private static String PROPERTY_NOT_SET = GuiLocalization.getInstance().getString("net.lorrerel.GUI.PreviewDialog.NotSetLabel");

    /**
     * Upper bound on the name history. updateValueField trims the model back to this many entries
     * after each lookup.
     */
    private static int MAX_PROPERTY_LIST_SIZE = 10;
    private static final int MAX_HEIGHT = 400;
    private JPanel allPropertiesPanel;
    private JButton applyButton;
    private JButton cancelButton;
    private JPanel content;
    private JComboBox flagBox;
    private JLabel flagsLabel;
    private JButton getButton;
    private JTabbedPane tabbedPane;
    private JLabel nameLabel;
    private JButton okButton;
    private JComboBox propertyBox;
    private JCheckBox timeBox;
    private JTextArea valueField;
    private JLabel valueLabel;
    private JLabel valueInfo;
    private JScrollPane valueScrollPane;
    private JButton copyToClipBoard;

    /** GetSetPropertyDialog constructor */
    public GetSetPropertyDialog( Frame parent, final List<? extends Node> nodes ) {
        // The dialog is modal, so setVisible(true) by the caller blocks until the dialog is
        // closed.
        super( parent, true );

        // The title is computed in construct and applied in finished. One node gives its display
        // name, and several nodes give a fixed "multiple selection" label.
        new AvidSwingWorker<String>() {
            public String construct() throws Exception {
                if (nodes.size() == 1) {
                    return DisplayNameAttribute.getInstance().get(nodes.get(0));
                }
                return GuiLocalization.getInstance().getString("net.lorrerel.GUI.PropertieDialog.multipleselection.label");
            }

            public void finished() {
                setTitle(GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.dialogs.GetSetProperty.title", new Object[]{get()}));
            }
        }.start();

        // This must be assigned before initComponents, which passes nodes to
        // PropertiesPanel.create. The list is wrapped read-only because both jobs iterate it.
        this.nodes = Collections.unmodifiableList( nodes );
        initComponents();

        // This is read after the pack() in initComponents, so it reflects the real preferred size.
        // For example, a preferred height of 520 becomes 400, and a height of 300 is kept.
        defaultSize = this.getPreferredSize();
        defaultSize.height = defaultSize.height > MAX_HEIGHT ? MAX_HEIGHT : defaultSize.height;
        restoreSettings();

        // close dialog by pressing ESC
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                cancelButton.doClick();
            }
        }, KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_IN_FOCUSED_WINDOW );


        // The focus listener is put on the editor's text component as well as on the combo box
        // itself, because typing focuses the editor, not the box. Either way, Get becomes the
        // default button.
        propertyBox.getEditor().getEditorComponent().addFocusListener( new FocusAdapter() {
            public void focusGained( FocusEvent evt ) {
                propertyBoxFocusGained();
            }
        } );

        ((JTextField)propertyBox.getEditor().getEditorComponent()).getDocument().addDocumentListener(valueDocumentListener);

        propertyBox.getEditor().getEditorComponent().addKeyListener( new KeyAdapter() {
            public void keyTyped( KeyEvent event ) {
                // Enter in the name editor fetches the value directly. Consuming the event stops
                // the key from reaching the default-button binding as well.
                if ( event.getKeyChar() == '\n' ) {
                    updateValueField();
                    event.consume();
                }
            }
        } );

        propertyBox.getEditor().addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                propertyBoxActionPerformed();
            }
        } );
        // The time checkbox is laid out but kept hidden, so its row still occupies a grid cell.
        timeBox.setVisible( false );

        // initialise property list
        Object savedList = Settings.getInstance().get( Object.class, "GetSetPropertyDialog.propertyList" );
        if ( savedList != null && savedList instanceof String[] ) {
            String[] properties = (String[]) savedList;
            model = new DefaultComboBoxModel( properties );
        } else {
            model = new DefaultComboBoxModel();
        }

        // The model becomes non-null only here, after all listeners are attached. Events fired by
        // setModel or setSelectedIndex therefore go through the normal handlers.
        propertyBox.setModel( model );
        if ( propertyBox.getModel().getSize() > 0 ) {
            propertyBox.setSelectedIndex( 0 );
            // A restored history fetches the most recent name's value at once. The flag box is not
            // filled yet, so getCurrentFlag may still return its fallback of 1 here.
            updateValueField();
        }
        initFlagsBox();
    }

    /**
     * Disables the controls that could start a second job or edit the value while one runs. The
     * flag box and the copy button are not part of this set.
     */
    private void setGuiEnabled( boolean enabled ) {
        DebugUtilities.assertIsGuiThread();
        getButton.setEnabled( enabled );
        applyButton.setEnabled( enabled );
        propertyBox.setEnabled( enabled );
        valueField.setEnabled( enabled );
        okButton.setEnabled( enabled );
        cancelButton.setEnabled( enabled );
        timeBox.setEnabled( enabled );
    }

    /**
     * Every entry is cast to String. This holds because only trimmed names from the editor or a
     * restored String array are ever inserted into the model.
     */
    public void dispose() {
        String[] properties = new String[model.getSize()];

        for ( int i = 0; i < model.getSize(); i++ ) {
            properties[i] = (String) model.getElementAt( i );
        }
        // This is saved before super.dispose(), so the next dialog restores the history in its
        // current order with the newest name first.
        Settings.getInstance().set( "GetSetPropertyDialog.propertyList", properties );

        super.dispose();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // All widgets are created before any listener is wired, because several listeners refer to
        // other widgets.
        tabbedPane = new JTabbedPane();
        content = new JPanel();
        nameLabel = new JLabel();
        propertyBox = new JComboBox();
        getButton = new JButton();
        flagsLabel = new JLabel();
        flagBox = new JComboBox();
        timeBox = new JCheckBox();
        valueLabel = new JLabel();
        valueInfo = new JLabel();
        valueScrollPane = new JScrollPane();
        valueField = new JTextArea();
        // Built from the read-only nodes list. It is later cast back to PropertiesPanel for
        // updateView and dispose.
        allPropertiesPanel = PropertiesPanel.create(nodes);
        applyButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();
        copyToClipBoard = new JButton(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MultiMessageDialog.CopyToClipboardAction.Name"));

        tabbedPane.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                // Copying is enabled only while the selected tab can export itself as text.
                copyToClipBoard.setEnabled(tabbedPane.getSelectedComponent() instanceof StringExport);
            }
        });

        copyToClipBoard.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The instanceof check is repeated here because the button can be clicked
                // regardless of how the tab listener last left it.
                if(tabbedPane.getSelectedComponent() instanceof StringExport){
                    StringBuilder builder = new StringBuilder(100);
                    ((StringExport)tabbedPane.getSelectedComponent()).export(builder);
                    String result = builder.toString();
                    // An empty export leaves the clipboard's current contents unchanged.
                    if(result.length() > 0){
                        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

                        clipboard.setContents(new StringSelection(builder.toString()), null);
                    }
                }
            }
        });

        // A window close goes through closeDialog, so the window state and the panel's cleanup run
        // the same way as for Cancel.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog();
            }
        });

        // Both buttons start disabled and are turned on only by valueDocumentListener once a
        // property name has been typed.
        applyButton.setEnabled(false);
        getButton.setEnabled(false);

        tabbedPane.setBorder(new EmptyBorder(new Insets(4, 4, 1, 4)));

        // A GridBagLayout form laid out in rows: name, box and Get; flags label and box; the
        // hidden time checkbox; value label and info; then a value area spanning three columns.
        content.setLayout(new GridBagLayout());
        content.setOpaque(false);

        nameLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.GetSetProperty.nameLabel.text"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        content.add(nameLabel, gridBagConstraints);

        // The box is editable so that new names can be typed. Committing one fires
        // propertyBoxActionPerformed, which adds it to the history.
        propertyBox.setEditable(true);
        propertyBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                propertyBoxActionPerformed();
            }
        });
        propertyBox.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                propertyBoxFocusGained();
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        content.add(propertyBox, gridBagConstraints);

        getButton.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.GetButtonText"));
        getButton.setOpaque(false);
        getButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                getButtonActionPerformed();
            }
        });

        gridBagConstraints = new GridBagConstraints();
        // REMAINDER ends the first row after Get, so the flags label starts row two at column 0.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        content.add(getButton, gridBagConstraints);

        flagsLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.GetSetProperty.flagsLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        content.add(flagsLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        content.add(flagBox, gridBagConstraints);

        timeBox.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.GetSetProperty.timePropertyCheckBox.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        content.add(timeBox, gridBagConstraints);

        valueLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.GetSetProperty.valueLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        content.add(valueLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        content.add(valueInfo, gridBagConstraints);

        // The value area is the only cell with a vertical weight, so it takes any extra height
        // when the window grows.
        valueScrollPane.setPreferredSize(new Dimension(300, 50));
        valueField.setWrapStyleWord(true);
        valueScrollPane.setViewportView(valueField);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        content.add(valueScrollPane, gridBagConstraints);

        tabbedPane.addTab(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PropertieDialog.Tab.GetSetProperties"), content);

        allPropertiesPanel.setAutoscrolls(true);
        allPropertiesPanel.setOpaque(false);

        tabbedPane.addTab(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PropertieDialog.Tab.AllProperties"), allPropertiesPanel);

        getContentPane().add(tabbedPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(1, 3, 4, 4));

        applyButton.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.ApplyButtonText"));
        // updateView runs as soon as the apply job has been started, not when it has finished
        // writing the nodes.
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyButtonActionPerformed();
                ((PropertiesPanel) allPropertiesPanel).updateView();
            }
        });
        buttonPanel.add(applyButton);

        okButton.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.OkButtonText"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed();
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed();
            }
        });
        buttonPanel.add(cancelButton);

        JPanel buttonContainer = new JPanel(new GridBagLayout());
        // Copy sits at the left, and the OK/Apply/Cancel grid is pushed right by its weightx and
        // EAST anchor.
        buttonContainer.add(copyToClipBoard, new GridBagBuilder().insets(4,4,4,4).anchor(GridBagBuilder.Anchor.WEST).create());
        buttonContainer.add(buttonPanel, new GridBagBuilder().weightx(1.0).insets(4,4,4,4).anchor(GridBagBuilder.Anchor.EAST).create());
        getContentPane().add(buttonContainer, BorderLayout.SOUTH);

        pack();
    }

    private void cancelButtonActionPerformed() {
        closeDialog();
    }

    /**
     * The name is read as typed in the selected item and is not trimmed, unlike in
     * updateValueField. The controls stay disabled until the job's finally block enables them
     * again.
     */
    private void applyButtonActionPerformed() {
        String name = (String)propertyBox.getSelectedItem();

        setGuiEnabled( false );
        new ApplyPropertiesJob( name,valueField.getText(), nodes ).start();
    }

    private void getButtonActionPerformed() {
        updateValueField();
    }

    /**
     * Moves the name to the front of the history, caps the history and starts a lookup. For
     * example, a history of [a, b, c] with "b" entered becomes [b, a, c]. Blank or whitespace-only
     * names do nothing.
     */
    private void updateValueField() {
        DebugUtilities.assertIsGuiThread();
        Object selectedItem = propertyBox.getSelectedItem();
        if ( selectedItem instanceof String ) {
            String name = ((String) selectedItem).trim();
            if ( name.length() == 0 ) {
                return;
            }
            int index = model.getIndexOf( name );
            if ( index != -1 ) {
                model.removeElementAt( index );
            }
            model.insertElementAt( name, 0 );

            // This removes entries from the end, so the oldest names are dropped. Eleven entries
            // with a cap of 10 lose only index 10.
            if ( model.getSize() > MAX_PROPERTY_LIST_SIZE ) {
                for ( int i = model.getSize() - 1; i >= MAX_PROPERTY_LIST_SIZE; i-- ) {
                    model.removeElementAt( i );
                }
            }
            propertyBox.setSelectedIndex( 0 );
            new GetPropertyJob( name,nodes ).start();
        }
    }

    private void propertyBoxActionPerformed() {
        // The editor item is read before the null-model check. When the committed name is blank,
        // only Apply is disabled and Get is left as it was.
        String property = ((String)propertyBox.getEditor().getItem()).trim();

        if ( model == null ) /* ignore events until initialisation is done */
        {
            return;
        }
        if ( property.length() == 0 ) {
            applyButton.setEnabled( false );
        }

        // A name not yet in the history is added at the front. The list is then trimmed from the
        // tail to at most 10 entries.
        if ( !boxContains( property ) ) {
            model.insertElementAt( property, 0 );
            if ( model.getSize() > 0 ) {
                propertyBox.setSelectedIndex( 0 );
            }
            while ( model.getSize() > 10 ) {
                model.removeElementAt( model.getSize() - 1 );
            }
        }
    }

    /**
     * doClick goes through the button's model, so when Apply is disabled nothing is written and OK
     * simply closes the dialog.
     */
    private void okButtonActionPerformed() {
        applyButton.doClick();
        closeDialog();
    }

    private void propertyBoxFocusGained() {
        // While the name box has focus, Get is the default button, so Enter anywhere in the dialog
        // fetches the value.
        getRootPane().setDefaultButton( null );
        getRootPane().setDefaultButton( getButton );
    }

    /**
     * The dialog is hidden before its state is stored and the properties panel is released. The
     * final dispose() then saves the name history.
     */
    private void closeDialog() {
        this.setVisible( false );
        storeSettings();
        ((PropertiesPanel)allPropertiesPanel).dispose();
        dispose();
    }

    /**
     * An exact, case-sensitive match against the model entries. The caller trims the name before
     * calling this.
     */
    private boolean boxContains( String property ) {
        for ( int i = 0; i < model.getSize(); i++ ) {
            if ( property.equals( model.getElementAt( i ) ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads one property from every node and reduces the results to a single value. The result is
     * either the value common to all nodes, the not-set label, or DIFFERENT_VALUES.
     */
    private class GetPropertyJob extends Job {
        private String property;
        private List<? extends Node> nodes;
        /**
         * Starts null and is filled while the nodes are scanned. A new job is created for each
         * lookup, so no stale value carries over.
         */
        private Object value;

        public GetPropertyJob( String property,List<? extends Node> nodes ) {
            this.property = property;
            this.nodes = nodes;
        }

        public String toString() {
            return this.getClass().getName() + "[property=\"" + property + "\"]";
        }

        public void run() {
            SwingTask.invokeLater( new Runnable() {
                public void run() {
                    // The value listener is detached before the programmatic setText, so loading
                    // text does not enable Apply. The closing runnable attaches it again.
                    valueField.getDocument().removeDocumentListener(valueDocumentListener);
                    setGuiEnabled( false );
                    valueField.setText( "" );
                    valueInfo.setText( GuiLocalization.getInstance().getString( "net.lorrerel.GUI.LoadingTreeNode.Title" ) );
                }
            } );
            try {
                // The key combines the typed name with the flag selected at the moment the job
                // runs.
                PropertyKey key = PropertyKey.get(property, getCurrentFlag() );
                for (Node node : nodes) {
                    Object newValue = node.properties().direct().getString(key, PROPERTY_NOT_SET);

                    if (property.equals("ServerPath")) {
                        String serverPath = (String) newValue;

                        if (serverPath.startsWith("smb://")) {
                            int start = serverPath.indexOf('@');

                            if (start != -1) {
                                serverPath = "smb://" + serverPath.substring(start + 1, serverPath.length());
                            }

                            newValue = serverPath;
                        }
                    }
                    // The first node sets the reference value. The first later node whose value
                    // differs ends the scan with DIFFERENT_VALUES. For example, "x", "x", "y"
                    // stops at the third node.
                    if (value == null) {
                        value = newValue;
                    }

                    if (value != null && newValue != null && !value.equals(newValue)) {
                        value = DIFFERENT_VALUES;
                        break;
                    }
                }

            } catch ( CommandFailedException ex ) {
                LOG.log( Level.SEVERE,"",ex );
                // After a failed read, whatever value was gathered so far is still displayed by
                // the finally block below.
                ShowMessageDialogInvoker.handleException( GetSetPropertyDialog.this,ex );
            } finally {
                SwingTask.invokeLater( new Runnable() {
                    public void run() {
                        // Marker strings go to the info label and leave the field empty. Any other
                        // value is put in the editable field with the caret at the start. A real
                        // value equal to a marker text is therefore shown as info.
                        if (isValueInfoString((String) value)) {
                            valueInfo.setText((String) value);
                            valueField.setText("");
                        } else {
                            valueInfo.setText("");
                            valueField.setText((String) value);
                            valueField.setCaretPosition(0);
                        }
                        setGuiEnabled( true );
                        propertyBox.requestFocus();
                        // Apply stays off after a fresh read because the listener is re-attached
                        // only after the text is set. Only a later edit enables Apply again.
                        applyButton.setEnabled( false );
                        valueField.getDocument().addDocumentListener(valueDocumentListener);
                    }
                } );
            }
        }
    }

    /**
     * Returns true only for the two marker texts, compared by equals, so the check also holds for
     * equal strings from other sources.
     */
    private boolean isValueInfoString(String s) {
        return s != null && (s.equals(DIFFERENT_VALUES) || s.equals(PROPERTY_NOT_SET));
    }

    /**
     * Writes the same value under one key to every node in turn and fires an update event after
     * each node. If a write throws, the nodes already written keep the new value.
     */
    private class ApplyPropertiesJob extends Job {
        private String property;
        private Object value;
        private List<? extends Node> nodes;

        private ApplyPropertiesJob( String property, Object value,List<? extends Node> nodes ) {
            this.property = property;
            this.value = value;
            this.nodes = nodes;
        }

        public String toString() {
            return this.getClass().getName() + "[property=\"" + property + "\"]";
        }

        public void run() {
            try {
                // The flag is read when the job runs, so changing the flag box between the click
                // and the run changes the key used.
                PropertyKey key = PropertyKey.get(property, getCurrentFlag() );
                for (Node node : nodes) {
                    node.properties().set(key, value);
                    NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 3);
                }
            } catch ( Throwable ex ) {
                LOG.log( Level.SEVERE,"",ex );
                ShowMessageDialogInvoker.handleException( GetSetPropertyDialog.this,ex );
            } finally {
                SwingTask.invokeLater( new Runnable() {
                    public void run() {
                        setGuiEnabled( true );
                        applyButton.setEnabled( false );
                        valueInfo.setText( "" );
                    }
                } );
            }
        }
    }

    /**
     * This method is used to store dialog settings in the settings file
     * BEFORE the dialog is closed.
     */
    protected void storeSettings() {
        // Called by closeDialog before dispose, keyed by the runtime class name, so each subclass
        // keeps its own window state.
        DialogUtilities.storeWindowState( getClass().getName(),this );
    }

    /**
     * This method is used to restore dialog settings from the settings file
     * BEFORE the dialog is displayed.
     */
    protected void restoreSettings() {
        // The restored size is then raised to at least defaultSize in each dimension. For example,
        // a saved 250x300 with a default of 420x400 becomes 420x400.
        DialogUtilities.restoreWindowState( getClass().getName(),this,defaultSize );
        if ( getSize().getHeight() < defaultSize.getHeight() ) {
            setSize( (int) getSize().getWidth(),(int) defaultSize.getHeight() );
        }
        if ( getSize().getWidth() < defaultSize.getWidth() ) {
            setSize( (int) defaultSize.getWidth(),(int) getSize().getHeight() );
        }
    }

    /**
     * This runs at the end of the constructor. Adding the items selects the first one before the
     * listener is attached, so that initial selection does not trigger a lookup.
     */
    private void initFlagsBox() {
        DefaultComboBoxModel flagsBoxModel = new DefaultComboBoxModel();

        for (PropertyItem item : propertyItems) {
            flagsBoxModel.addElement(item);
        }

        flagBox.setModel(flagsBoxModel);
        flagBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only the SELECTED half of a selection change re-reads the value, so each flag
                // change starts one lookup instead of two.
                if(e.getStateChange() == ItemEvent.SELECTED){
                    updateValueField();
                }
            }
        });
    }

    /**
     * Returns the flag of the chosen PropertyItem. Before the box has an item, it returns 1.
     */
    private int getCurrentFlag() {
        Object item = flagBox.getSelectedItem();

        if(item != null){
            return ((PropertyItem)item).getValue();
        }

       return 1;
    }

    private static final class PropertyItem {
        private String name;
        private int value;

        private PropertyItem(@NonNls String name, int value) {

            this.name = name;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The combo box renders items through toString, so this label is what the user sees in the
         * flag list.
         */
        public String toString() {
            return name;
        }
    }

    /**
     * Shared by the name editor and the value area. Any edit in either enables Get and Apply only
     * while the name editor holds at least one character, and spaces count.
     */
    private final DocumentListener valueDocumentListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
                applyButton.setEnabled(isValidProperty());
                getButton.setEnabled(isValidProperty());
        }

        public void removeUpdate(DocumentEvent e) {
            applyButton.setEnabled(isValidProperty());
            getButton.setEnabled(isValidProperty());
        }

        public void changedUpdate(DocumentEvent e) {
            applyButton.setEnabled(isValidProperty());
            getButton.setEnabled(isValidProperty());
        }

        private boolean isValidProperty() {
            return ((JTextField)propertyBox.getEditor().getEditorComponent()).getText().length() > 0;
        }
    };
}
