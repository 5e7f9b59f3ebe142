/*
 * Shows a modal Swing dialog that asks for a domain, user name and password for an SMB connection.
 * createDialog picks the owner from a weakly held hint window, and uses it only if that window
 * still exists and is visible. The caller shows the dialog, which blocks until OK or Cancel
 * disposes it, and then reads getNtlnPasswordAuthentication. That returns credentials only if OK
 * was pressed.
 */
package net.lorrerel.GUI.dialogs.jcifs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.UIManager;

import jcifs.smb.NtlmPasswordAuthentication;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.layout.SpringUtilities;
import net.lorrerel.GUI.util.DialogUtilities;

public class JCifsPasswordDialog extends JDialog implements OkCancelPanelListener {

    private static final long serialVersionUID = 1L;
    private static final int INSET = 10;
    private static final int ROW_PADDING = 5;

    /**
     * Held weakly so that a closed window is not kept alive by the hint. setOwnerHint(null) clears
     * it.
     */
    private static WeakReference ownerHint;    

    /**
     * Only the domain field has a column count (25); the user and password fields have none.
     */
    private final JTextField domain = new JTextField(25);
    private final JTextField user = new JTextField();
    private final JPasswordField password = new JPasswordField();

    private boolean okPressed = false;

    /**
     * The hint is used only by later calls to createDialog.
     */
    public static void setOwnerHint(Window window) {
        if (window != null) {
            ownerHint = new WeakReference(window);
        } else {
            ownerHint = null;
        }
    }
    
    /**
     * The message becomes the front of the title. With no hint, a collected window or a hidden
     * one, the dialog gets no owner.
     */
    public static JCifsPasswordDialog createDialog(String errorMessage) {
        Window window = null;
        if (ownerHint != null) {
            Window tempWindow = (Window) ownerHint.get();
            if (tempWindow != null && tempWindow.isVisible()) {
                window = tempWindow;
            }
        }
        if (window instanceof Frame) {
            return new JCifsPasswordDialog((Frame) window, errorMessage);
        } else if (window instanceof Dialog) {
            return new JCifsPasswordDialog((Dialog) window, errorMessage);
        } else {
            return new JCifsPasswordDialog(errorMessage);
        }
    }

    public JCifsPasswordDialog(Frame frame, String errorMessage) {
        super(frame, true);
        init(errorMessage);
    }

    public JCifsPasswordDialog(Dialog dialog, String errorMessage) {
        super(dialog, true);
        init(errorMessage);
    }

    public JCifsPasswordDialog(String errorMessage) {
        // The ownerless dialog has to be made modal here; the other constructors do it through
        // super(owner, true).
        this.setModal(true);
        this.init(errorMessage);
    }

    private void init(String errorMessage) {
        // For example, message M gives the title "M - " followed by the localized title, and a
        // null message gives the localized title alone.
        super.setTitle((errorMessage != null ? errorMessage + " - " : "")
                + GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.jcifs.JCifsPasswordDialog.init.title"));

        this.getContentPane().setLayout(new BorderLayout());

        JPanel panel = new JPanel(new SpringLayout());

        panel.add(new JLabel(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.jcifs.JCifsPasswordDialog.init.label.domain")));
        panel.add(domain);
        panel.add(new JLabel(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.jcifs.JCifsPasswordDialog.init.label.user")));
        panel.add(user);
        panel.add(new JLabel(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.jcifs.JCifsPasswordDialog.init.label.password")));
        panel.add(password);

        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, INSET));
        // Lays out 3 rows of 2 columns, so the add order above pairs each label with its field.
        SpringUtilities.makeCompactGrid(panel, 3, 2, INSET, INSET, INSET, ROW_PADDING);
        this.getContentPane().add(panel, BorderLayout.CENTER);


        OkCancelPanel okCancelPanel = new OkCancelPanel();
        okCancelPanel.addOkCancelPanelListener(this);
        JPanel okPanel = new JPanel(new BorderLayout());
        okPanel.setBorder(BorderFactory.createEmptyBorder(INSET, INSET, INSET, INSET));
        // The empty center panel takes up the free space, which pushes the OK/Cancel buttons to
        // the right edge.
        okPanel.add(new JPanel(), BorderLayout.CENTER);
        okPanel.add(okCancelPanel, BorderLayout.EAST);
        this.getContentPane().add(okPanel, BorderLayout.SOUTH);

        JLabel label = new JLabel(UIManager.getIcon("OptionPane.questionIcon"));
        label.setBorder(BorderFactory.createEmptyBorder(INSET, INSET, INSET, INSET));
        this.getContentPane().add(label, BorderLayout.WEST);

        // Packing first gives the dialog its size before it is positioned relative to its owner.
        this.pack();
        super.setResizable(false);

        DialogUtilities.setLocationRelativeTo(this, super.getOwner());
    }
    
    public NtlmPasswordAuthentication getNtlnPasswordAuthentication() {
        if (this.okPressed) {
            // Builds the credentials from the field contents, turning the password characters into
            // a String.
            return new NtlmPasswordAuthentication(this.domain.getText(), this.user.getText(), new String(this.password.getPassword()));
        } else {
            return null;
        }
    }

    public void okButtonPressed(OkCancelPanelEvent evt) {
        // The flag is set before dispose, so a caller that reads the result once show returns sees
        // OK.
        this.okPressed = true;
        this.dispose();
    }

    public void cancelButtonPressed(OkCancelPanelEvent evt) {
        // Cancel only disposes, so okPressed stays false and the result is null; closing the
        // window leaves okPressed false as well.
        this.dispose();
    }
}
