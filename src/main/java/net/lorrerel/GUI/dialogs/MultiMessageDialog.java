package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.StackedPane;
import net.lorrerel.GUI.components.messages.ErrorMessagePane;
import net.lorrerel.GUI.components.messages.MessagePane;
import net.lorrerel.GUI.layout.VerticalFlowLayout;

/**
 * A window listing messages one below the other: error messages, or the progress of running
 * operations. Each kind has one such window per application window; it shows itself when the
 * first message arrives and hides when the last one is removed.
 */
public class MultiMessageDialog extends JDialog {

    public static final int MESSAGE_DIALOG = 0;

    public static final int OPERATION_DIALOG = 1;

    /**
     * Weak keys let a window that is garbage collected take its dialogs with it, and a closed
     * window loses them at once through its listener. The null key holds the dialogs of components
     * that are in no window.
     */
    private static final Map<Window, Map<Integer, MultiMessageDialog>> DIALOGS = new WeakHashMap<Window, Map<Integer, MultiMessageDialog>>();

    private final JPanel messagePanel = new JPanel(new VerticalFlowLayout(4));

    private MultiMessageDialog(Window owner, int type) {
        super(owner);
        setTitle(GuiLocalization.getInstance().getString(
                type == MESSAGE_DIALOG ? "net.lorrerel.GUI.dialogs.MultiMessageDialog.MessageTitle"
                        : "net.lorrerel.GUI.dialogs.MultiMessageDialog.OperationTitle"));
        // Closing only hides the dialog, so it stays in the map and the next message of its window
        // reuses it.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        // Showing itself leaves the user's window active: a message box opened over the active
        // window while this one is up would otherwise be owned by it, hidden with it when its
        // last message goes and shown again (modal, inside the next addMessage) when it comes back.
        setAutoRequestFocus(false);
        messagePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        JPanel top = new JPanel(new BorderLayout());
        top.add(messagePanel, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(top), BorderLayout.CENTER);
    }

    /**
     * The dialog of the given kind belonging to the window of the component.
     */
    public static synchronized MultiMessageDialog getMultiMessageDialog(int type, Component c) {
        // A null component, or one not inside a window, maps to the null key, and its dialogs get
        // no owner.
        Window window = c == null ? null : (c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c));
        Map<Integer, MultiMessageDialog> dialogs = DIALOGS.get(window);
        if (dialogs == null) {
            // The close listener is added once per window, together with the window's map.
            DIALOGS.put(window, dialogs = new HashMap<Integer, MultiMessageDialog>());
            if (window != null)
                window.addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        // This is the same monitor as the static synchronized
                        // getMultiMessageDialog, so the two never change the map at once.
                        synchronized (MultiMessageDialog.class) {
                            DIALOGS.remove(e.getWindow());
                        }
                        // A window shown again after closing gets a new map, new dialogs and a new
                        // listener on its next lookup.
                        e.getWindow().removeWindowListener(this);
                    }
                });
        }
        MultiMessageDialog dialog = dialogs.get(type);
        if (dialog == null)
            dialogs.put(type, dialog = new MultiMessageDialog(window, type));
        return dialog;
    }

    /**
     * Adds the message; the dialog shows it once it has content (a progress pane gets its content
     * after a delay, and again for each later operation of the same source, which brings it back).
     */
    public void addMessage(StackedPane message) {
        // A pane already in the panel is not added twice; calling again only refreshes and shows.
        if (message.getParent() != messagePanel) {
            messagePanel.add(message);
            // A pane that was removed and added again keeps its listener. This check stops a
            // second one, which would run addMessage twice for each new child.
            if (!Arrays.asList(message.getContainerListeners()).contains(contentListener))
                message.addContainerListener(contentListener);
        }
        // An empty pane stays in the panel but shows nothing. The content listener calls back here
        // when its first child arrives.
        if (message.getComponentCount() == 0)
            return;
        refresh();
        if (!isVisible()) {
            // The dialog is centred only when it comes up, so an open dialog the user moved stays
            // where it is.
            setLocationRelativeTo(getOwner());
            setVisible(true);
        }
    }

    private final ContainerListener contentListener = new ContainerAdapter() {
        public void componentAdded(ContainerEvent e) {
            addMessage((StackedPane) e.getContainer());
        }
    };

    public void removeMessage(StackedPane message) {
        messagePanel.remove(message);
        // Panes without content do not count. With only empty ones left the dialog hides, and
        // their content listener shows it again.
        for (Component shown : messagePanel.getComponents()) {
            if (((Container) shown).getComponentCount() > 0) {
                refresh();
                return;
            }
        }
        setVisible(false);
    }

    private void refresh() {
        messagePanel.revalidate();
        pack();
        Dimension size = getSize();
        // Width is at least 400 and height at most 600; the scroll pane takes the rest. For
        // example, a packed 320x800 becomes 400x600.
        setSize(Math.max(size.width, 400), Math.min(size.height, 600));
    }

    /**
     * An error message in the dialog: the message with its details and a dismiss button, which
     * removes it from the dialog.
     */
    public static class DefaultMessagePane extends StackedPane {

        public DefaultMessagePane(MultiMessageDialog dialog, Icon icon, String basicMessage, String advancedMessage,
                Throwable exception) {
            this(dialog, icon, basicMessage, null, advancedMessage, exception);
        }

        public DefaultMessagePane(final MultiMessageDialog dialog, Icon icon, String basicMessageFormat,
                Object[] basicMessageParams, String advancedMessage, Throwable exception) {
            // Without parameters the text is used as it is, so quotes and braces in it are not
            // read as MessageFormat syntax.
            String message = basicMessageParams == null ? basicMessageFormat
                    : MessageFormat.format(basicMessageFormat, basicMessageParams);
            if (advancedMessage != null && advancedMessage.length() > 0)
                message = message + System.getProperty("line.separator") + advancedMessage;
            ErrorMessagePane pane = new ErrorMessagePane(message, exception);
            JPanel content = new JPanel(new BorderLayout(8, 0));
            content.setOpaque(false);
            content.add(new JLabel(icon), BorderLayout.WEST);
            content.add(pane, BorderLayout.CENTER);
            add(new StackedPane.Helper(content));
            pane.addPropertyChangeListener(MessagePane.PROPERTY_DISMISSED, new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    dialog.removeMessage(DefaultMessagePane.this);
                }
            });
            pane.addPropertyChangeListener(MessagePane.PROPERTY_REFRESH, new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    dialog.refresh();
                }
            });
        }

        /**
         * A read-only text that lets mouse events pass to the components below it.
         */
        public static class NonMouseEventProcessingTextComponent extends JEditorPane {

            public NonMouseEventProcessingTextComponent(String text) {
                super("text/plain", text);
                setEditable(false);
                setOpaque(false);
                setFont(UIManager.getFont("Label.font"));
            }

            /**
             * Mouse events are dropped here, so the text's own handlers, the caret's selection
             * among them, never see a click or drag.
             */
            protected void processMouseEvent(MouseEvent e) {
            }

            protected void processMouseMotionEvent(MouseEvent e) {
            }
        }
    }
}
