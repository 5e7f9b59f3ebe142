/*
 * Shows one error message. The constructor derives the displayed text from a caller message and an
 * optional Throwable, keeps the Throwable's stack trace and, for a CommandFailedException, its
 * hint, and then builds the components. The layout is a grid row of slider button, scrolling
 * message and a button column, with a details panel on the row below. The Details button and the
 * slider stay in step: a click on the slider clicks the Details button, which toggles the panel,
 * updates the slider and fires a "refreshview" property change. When a hint exists, radio buttons
 * switch the details text between the hint and the stack trace.
 */
package net.lorrerel.GUI.components.messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.InfoTextField;
import net.lorrerel.GUI.components.SliderButton;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.common.DebugUtilities;

/**
 * <code>ErrorMessagePane</code> is a class for a single error message.
 *
 * The ErrorMessagePane may show a stack trace for the exception or a hint from a <code>CommandFailedException</code>.
 *
 */
public class ErrorMessagePane extends MessagePane {

    /** The total error message shown in the ErrorMessagePane. */
    private final String totalMessage;

    /** The hint provided by a <code>CommandFailedException</code> */
    private String hint;

    /** The stack trace. */
    private String stackTrace;

    /** The details hideable/showable button. */
    private SliderButton minimizeButton;

    /** The component showing the current information about the stack trace or hint. */
    private JTextArea hintOrStackTextArea;

    /**
     * Constructor for the <code>ErrorMessagePane</code> where the exception and message are used to
     * provide the user with information.
     * @param message User message provided for error.
     * @param ex Exception that caused the error.
     */
    public ErrorMessagePane(final String message, final Throwable ex) {

        // Initialise components according to the exception and the provided message.
        String cause = null;
        // With a null exception, cause, stackTrace and hint all stay null, so only the message is
        // shown and no Details button is added.
        if (ex != null) {
            cause = ex.getLocalizedMessage();
            // Falls back to getMessage when there is no localized message. A cause equal to the
            // caller's message is dropped so the same text is not shown twice.
            if (cause == null) {
                cause = ex.getMessage();
            } else if (cause.equals(message)) {
                cause = null;
            }
            stackTrace = DebugUtilities.getStackTrace(ex);
            if (ex instanceof CommandFailedException) {
                hint = ((CommandFailedException) ex).getHint();
            }
        }

        // Assemble the complete message for the user based on the provided message and the exception.
        if (cause == null || cause.length() == 0) {
            // An empty cause counts as no cause. If the message is also null or empty, the
            // localized "unnamed exception" text is used instead.
            if (message != null && message.length() != 0) {
                totalMessage = message;
            } else {
                totalMessage = GuiLocalization.getInstance().getString("net.lorrerel.JXDK.ErrorMessage.UnNamedException");
            }
        } else {
            if (message == null || message.length() == 0) {
                totalMessage = cause;
            } else {
                // For message "Save failed" and cause "Disk full" the result is "Save failed", two
                // line separators, then "Disk full".
                totalMessage = message + System.getProperty("line.separator") + System.getProperty("line.separator") + cause;
            }
        }

        // Initialise GUI components.
        initComponents();
        // initComponents reads totalMessage, stackTrace and hint, so it must run after all three
        // are assigned above.
        revalidate();
    }

    /**
     * Initialise all the components necessary for the error message component.
     */
    private void initComponents() {
        setLayout(new GridBagLayout());
        final JPanel detailsPanel = new JPanel(new BorderLayout());
        final JButton detailsButton = new JButton(GuiLocalization.getInstance().getString("net.lorrerel.GUI.components.messages.ErrorMessagePane.initComponents.button.details"));
        detailsButton.setOpaque(false);
        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final boolean detailsHidden;
                // The panel's current visibility decides the direction, so one button both shows
                // and hides the details, and its label switches between the hide and details
                // texts.
                if (!detailsPanel.isVisible()) {
                    detailsHidden = false;
                    detailsPanel.setVisible(true);
                    detailsButton.setText(GuiLocalization.getInstance().getString(
                            "net.lorrerel.GUI.components.messages.ErrorMessagePane.initComponents.text.hide"));
                    // The text area only exists when there is a stack trace.
                    if (hintOrStackTextArea != null) {
                        // Returns the text area to its top-left corner each time the details are
                        // opened.
                        hintOrStackTextArea.scrollRectToVisible(new Rectangle(0, 0));
                    }
                } else {
                    detailsHidden = true;
                    detailsPanel.setVisible(false);
                    detailsButton.setText(GuiLocalization.getInstance().getString(
                            "net.lorrerel.GUI.components.messages.ErrorMessagePane.initComponents.button.details"));
                }
                // minimizeButton is assigned later in this method, but this listener only runs on
                // a click, by which point the field is set.
                minimizeButton.setMinimized(detailsHidden);
                // The pane is the old value and null the new one, so the two always differ and the
                // event is delivered to listeners.
                firePropertyChange("refreshview", ErrorMessagePane.this, null);
            }});

        final JButton dismissButton = new JButton(
              	GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MultiMessageDialog.DismissAction.Name"));
        dismissButton.setOpaque(false);
       	dismissButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                dismiss();
            }
        });

        // The slider has no toggle logic of its own; its listener clicks the Details button, so
        // both controls go through the same path.
        minimizeButton = new SliderButton();
        minimizeButton.setActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                detailsButton.doClick();
            }});

        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        add(minimizeButton, gc);

        // The message occupies column 1 and takes all extra width through weightx 1 and horizontal
        // fill.
        final InfoTextField messageInfo = new InfoTextField(totalMessage, true);

        messageInfo.setOpaque(false);
        final JPanel messagePanel = new JPanel(new BorderLayout());
        messagePanel.setOpaque(false);
        final JScrollPane messageScrollPane = new JScrollPane(messageInfo);
        messageScrollPane.setOpaque(false);
        // The preferred height is five lines of the message font; with a 16-pixel line height this
        // gives 80 pixels. The width of 100 is stretched by the horizontal fill.
        messageScrollPane.setPreferredSize(new Dimension(100, messageInfo.getFontMetrics(messageInfo.getFont())
                .getHeight() * 5));
        messageScrollPane.getViewport().setOpaque(false);
        messageScrollPane.setBorder(null);
        messagePanel.add(messageScrollPane, BorderLayout.CENTER);

        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.NORTH;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 1;

        add(messagePanel, gc);

        final JPanel buttonsPanel = new JPanel(new VerticalFlowLayout(4));
        buttonsPanel.setOpaque(false);
        buttonsPanel.add(dismissButton);
        // The details panel is only filled and hidden, and the Details button only added, when a
        // stack trace exists.
        if (stackTrace != null) {
            initDetailsPanel(detailsPanel);
            buttonsPanel.add(detailsButton);
        }
        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.NORTHEAST;
        gc.gridx = 2;
        gc.gridy = 0;
        add(buttonsPanel, gc);


        gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = 1;
        // REMAINDER spans the details across the message and button columns, leaving the cell
        // below the slider empty.
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1;
        gc.insets = new Insets(2, 2, 2, 2);
        add(detailsPanel, gc);
    }

    /**
     * Initialise the details panel based on the existense of a hint or the stack trace.
     * @param detailsPanel The panel to which the initialised components are added to.
     */
    private void initDetailsPanel(final JPanel detailsPanel) {

        detailsPanel.setOpaque(false);
        // Starts hidden; the Details button is the only thing here that shows it.
        detailsPanel.setVisible(false);
        hintOrStackTextArea = new OpaqueTextArea(this);
        hintOrStackTextArea.setEditable(false);
        hintOrStackTextArea.setOpaque(false);
        hintOrStackTextArea.setFont(UIManager.getFont("ErrorDialog.font"));
        // Matches the pane's background at this moment; OpaqueTextArea also repaints with the
        // pane's background on every paint.
        hintOrStackTextArea.setBackground(getBackground());
        hintOrStackTextArea.setCaretPosition(0);
        hintOrStackTextArea.scrollRectToVisible(new Rectangle(0, 0));

        final JScrollPane scrollPane = new JScrollPane(hintOrStackTextArea);
        scrollPane.setOpaque(false);
        // The height comes from the UI default "ErrorDialog.height"; UIManager.getInt returns 0
        // when that key holds no Integer.
        scrollPane.setPreferredSize(new Dimension(100, UIManager.getInt("ErrorDialog.height")));
        scrollPane.setBorder(BorderFactory.createLineBorder(Color.darkGray, 1));

        detailsPanel.add(scrollPane, BorderLayout.CENTER);
        // Without a hint the stack trace is shown alone and no radio buttons are built.
        if (hint == null) {
            if (stackTrace != null) {
                hintOrStackTextArea.setText(stackTrace);
            }
        } else {
            // With a hint, the text starts as the hint, and two grouped radio buttons each replace
            // the text through their own SetTextAction.
            hintOrStackTextArea.setText(hint);
            final JPanel radioButtons = new JPanel();
            radioButtons.setOpaque(false);
            final ButtonGroup bg = new ButtonGroup();
            String name = GuiLocalization.getInstance().getString("net.lorrerel.GUI.CommandFailedDialog.cause");
            JRadioButton causeButton = new JRadioButton(new SetTextAction(name, hintOrStackTextArea,  hint));
            causeButton.setSelected(true);
            causeButton.setHorizontalAlignment(SwingConstants.RIGHT);
            causeButton.setOpaque(false);
            radioButtons.add(causeButton);
            bg.add(causeButton);
            name = GuiLocalization.getInstance().getString("net.lorrerel.GUI.CommandFailedDialog.stackTrace");
            JRadioButton stackButton = new JRadioButton(new SetTextAction(name, hintOrStackTextArea,  stackTrace));
            stackButton.setOpaque(false);
            stackButton.setHorizontalAlignment(SwingConstants.RIGHT);
            radioButtons.add(stackButton);
            bg.add(stackButton);
            final JPanel helper = new JPanel(new BorderLayout());
            // The radio buttons are placed in the EAST of a wrapper panel that sits at the top of
            // the details panel, so they line up on the right above the text.
            helper.add(radioButtons, BorderLayout.EAST);
            detailsPanel.add(helper, BorderLayout.NORTH);
            // Clicking the cause button runs its action, which sets the hint again and moves the
            // caret and view to the top.
            causeButton.doClick();
        }
    }

    /** Sets the text of the hint or stack trace text area and sets the caret position to 0 - so that the error is on top. */
    private static final class SetTextAction extends AbstractAction {
        private String text;
        private JTextArea textArea;

        /**
         * The name becomes the button label through AbstractAction. The text is fixed here, and
         * each action event writes it into the shared text area.
         */
        private SetTextAction(final String name, final JTextArea textArea, final String text) {
            super(name);
            this.text = text;
            this.textArea = textArea;
        }
        public void actionPerformed(final ActionEvent e) {
            textArea.setText(text);
            // Resetting the caret to 0 after setText keeps the start of the text in view rather
            // than wherever the caret was left.
            textArea.setCaretPosition(0);
            textArea.scrollRectToVisible(new Rectangle(0, 0));
        }
    }

    /** Transparent text area component used in the details. */
    private static class OpaqueTextArea extends JTextArea {
        private MessagePane messagePane;

        /**
         * The pane reference is only used for its background colour when painting.
         */
        private OpaqueTextArea(final MessagePane messagePane) {
            super();
            setOpaque(false);
            this.messagePane = messagePane;
        }

        public void paintComponent(final Graphics g)  {
            // The area is non-opaque, so it fills its own bounds with the pane's current
            // background before the text is drawn; a later background change on the pane shows on
            // the next repaint.
            g.setColor(messagePane.getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            super.paintComponent(g);
        }
    }
}
