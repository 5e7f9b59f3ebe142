/*
 * Builds a panel that shows an exception: an error icon at the top, the exception's message as
 * escaped HTML in the center, and a button at the bottom that opens the full error dialog for the
 * same exception. The name constants are set on the panel and on two of its children so that they
 * can be looked up by name.
 */
package net.lorrerel.GUI.viewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.JXDKUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * Generic error viewer/panel for node viewers.
 */
public class ErrorViewer extends JPanel
{
    @NonNls
    public static final String PANEL_NAME = "error.viewer";
    /**
     * Name of the editor pane that holds the message.
     */
    @NonNls
    public static final String MESSAGE_PANEL_NAME = "error.viewer.message";
    /**
     * Set on the panel that holds the button, not on the button itself.
     */
    @NonNls
    public static final String DISMISS_BUTTON_NAME = "error.viewer.dismiss.button";


    /**
     * Creates a new ErrorViewer
     *
     * @param ex the exception to display
     */
    public ErrorViewer(final Throwable ex)
    {
        super(new BorderLayout());
        setName(PANEL_NAME);
        setBackground(UIManager.getColor("Preview.mainPanelBackground"));

        final JLabel iconLabel = new JLabel(UIManager.getIcon("OptionPane.errorIcon"));
        iconLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // The message is rendered as HTML, so line breaks and markup in the text go through
        // getHtmlMessage first.
        final JEditorPane message = new JEditorPane("text/html", getHtmlMessage(ex));
        message.setName(MESSAGE_PANEL_NAME);
        final JButton showErrorDialog
                = new JButton(GuiLocalization.getInstance()
                                      .getString("net.lorrerel.GUI.viewers.ErrorViewer.ShowErrorDialog.Text"));
        final JPanel buttonContainer = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonContainer.setName(DISMISS_BUTTON_NAME);
        buttonContainer.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        buttonContainer.add(showErrorDialog);
        buttonContainer.setOpaque(false);

        showErrorDialog.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // Opens the full error dialog for the exception shown here.
                ShowMessageDialogInvoker.handleException(ErrorViewer.this, ex);
            }
        });

        add(iconLabel, BorderLayout.NORTH);
        add(message, BorderLayout.CENTER);
        add(buttonContainer, BorderLayout.SOUTH);
    }

    /**
     * The ampersand is escaped first so that the entities added later are not escaped twice; for
     * example "a<b" plus a newline and "c" becomes "a&lt;b<br>c".
     */
    @NonNls
    private String getHtmlMessage(final Throwable ex)
    {
        // the message is plain text, so escape markup before rendering it as HTML
        return "<html><center>" +
               JXDKUtilities.getExceptionMessage(ex).replace("&", "&amp;").replace("<", "&lt;")
                            .replace(">", "&gt;").replace("\n", "<br>") +
               "</center></html>";
    }
}
