/*
 * A message composer window: the constructor builds the To, Subject, text and attachment fields,
 * setMode can pre-fill them from an existing message, and send turns the fields into a
 * SendMessageCommand. Reading a forwarded message's attachments and sending both run in a Job off
 * the event thread, and their results come back through SwingTask.invokeLater. The window disposes
 * itself after a successful send; on failure the error is shown and the entries stay for another
 * try.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.combobox.NodeComboBoxRenderer;
import net.lorrerel.GUI.util.NXNDialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.attributes.MessageContentAttribute;
import net.lorrerel.JXDK.attributes.MessageRecipientsAttribute;
import net.lorrerel.JXDK.attributes.MessageSenderAttribute;
import net.lorrerel.JXDK.attributes.MessageSubjectAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.GetMessageAttachmentsCommand;
import net.lorrerel.JXDK.commands.SendMessageCommand;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.job.Job;

/**
 * Writes a message to other users of a project: recipients (user names separated by commas or
 * semicolons), subject, text and attached nodes (sent as links). A message can also be started as
 * a forward, reply or reply to all of another message.
 */
public class MailDialog extends JFrame {

    /**
     * Modes for setMode; MODE_NEW leaves the fields empty.
     */
    public static final int MODE_NEW = 0;

    public static final int MODE_FORWARD = 1;

    public static final int MODE_REPLY = 2;

    public static final int MODE_REPLY_ALL = 3;

    private static final String KEY = "net.lorrerel.GUI.dialogs.MailDialog.";

    /**
     * The project the message is sent in, passed to executeSendMessage.
     */
    private final ProjectNode project;

    private final JTextField toField = new JTextField(40);

    private final JTextField subjectField = new JTextField(40);

    private final JTextArea messageArea = new JTextArea(12, 40);

    /**
     * Holds the attached nodes; send casts every element to Node.
     */
    private final DefaultListModel attachments = new DefaultListModel();

    public MailDialog(ProjectNode project) {
        this(project, Collections.emptyList());
    }

    public MailDialog(ProjectNode project, List nodes) {
        this.project = project;
        setTitle(GuiLocalization.getInstance().getString(KEY + "Title"));
        // The given nodes are attached as they are, without applying getAttachmentNodeFilter.
        for (Object node : nodes)
            attachments.addElement(node);
        JPanel fields = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        addRow(fields, c, 0, "To", toField);
        addRow(fields, c, 1, "Subject", subjectField);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        JList attachmentList = new JList(attachments);
        attachmentList.setVisibleRowCount(3);
        attachmentList.setCellRenderer(new NodeComboBoxRenderer());
        JPanel center = new JPanel(new BorderLayout(4, 4));
        center.add(new JScrollPane(messageArea), BorderLayout.CENTER);
        center.add(new JScrollPane(attachmentList), BorderLayout.SOUTH);
        JButton send = new JButton(GuiLocalization.getInstance().getString(KEY + "Send"));
        JButton cancel = new JButton(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText"));
        send.addActionListener(e -> send());
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(send);
        buttons.add(cancel);
        getContentPane().add(fields, BorderLayout.NORTH);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * Column 0 holds the label with no extra width; column 1 gets weightx 1 and fills
     * horizontally, so widening the window widens only the fields. The shared constraints are
     * reset on each call and can be reused because GridBagLayout copies them when a component is
     * added.
     */
    private static void addRow(JPanel panel, GridBagConstraints c, int row, String key, JTextField field) {
        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        panel.add(new JLabel(GuiLocalization.getInstance().getString(KEY + key)), c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(field, c);
    }

    /**
     * The nodes that can be attached to a message: nodes of the database, except messages.
     */
    public static NodeFilter getAttachmentNodeFilter() {
        return new ClassNodeFilter(DbNode.class).reject(MessageNode.class);
    }

    /**
     * Starts the message from the given one: a forward quotes it and carries its attachments, a
     * reply goes to its sender and a reply to all also to its other recipients.
     */
    public void setMode(MessageNode message, int mode) {
        if (message == null || mode == MODE_NEW)
            return;
        try {
            // Missing attributes read as empty strings; a CommandFailedException from any read is
            // shown and leaves whatever fields were already set.
            String subject = MessageSubjectAttribute.getInstance().get(message, "");
            String sender = MessageSenderAttribute.getInstance().get(message, "");
            String text = MessageContentAttribute.getInstance().get(message, "");
            String prefix = GuiLocalization.getInstance().getString(KEY + (mode == MODE_FORWARD ? "ForwardPrefix" : "ReplyPrefix"));
            // The prefix is not doubled, so answering an answer keeps a single prefix.
            subjectField.setText(subject.startsWith(prefix) ? subject : prefix + subject);
            if (mode == MODE_REPLY || mode == MODE_REPLY_ALL) {
                List<String> to = new ArrayList<String>();
                to.add(sender);
                if (mode == MODE_REPLY_ALL) {
                    // The sender comes first and recipients already in the list are skipped:
                    // sender s with recipients [t, s, u] gives "s, t, u".
                    List<String> recipients = MessageRecipientsAttribute.getInstance().get(message, Collections.<String>emptyList());
                    for (String recipient : recipients) {
                        if (!to.contains(recipient))
                            to.add(recipient);
                    }
                }
                toField.setText(String.join(", ", to));
            }
            else if (mode == MODE_FORWARD)
                addAttachments(message);
            // Quotes the original below two empty lines, prefixing each line with "> ": sender s
            // and text "a\nb" give "\n\n> s:\n> a\n> b". The caret goes to 0 so typing starts
            // above the quote.
            messageArea.setText("\n\n> " + sender + ":\n> " + text.replace("\n", "\n> "));
            messageArea.setCaretPosition(0);
        }
        catch (CommandFailedException ex) {
            ShowMessageDialogInvoker.handleException(this, ex);
        }
    }

    /**
     * Attaches the attachments of the given message, read off the event thread.
     */
    private void addAttachments(final MessageNode message) {
        // The attachment lookup runs in a Job so the window stays responsive; the list model is
        // changed only on the event thread.
        new Job() {
            public void run() {
                try {
                    final Collection<Node> nodes = Algorithms.toCollection(GetMessageAttachmentsCommand.create()
                            .executeGetMessageAttachments(NXNDialogUtilities.createDefaultResponseHandler(MailDialog.this, getTitle(), null), message));
                    SwingTask.invokeLater(() -> {
                        for (Node node : nodes)
                            attachments.addElement(node);
                    });
                }
                catch (CommandFailedException ex) {
                    ShowMessageDialogInvoker.handleException(MailDialog.this, ex);
                }
                catch (OperationVetoException ex) {
                }
            }
        }.start();
    }

    private void send() {
        final List<String> recipients = new ArrayList<String>();
        // Splits on commas and semicolons and drops blank names: "a; b,, c" gives [a, b, c].
        for (String name : toField.getText().split("[,;]")) {
            if (name.trim().length() > 0)
                recipients.add(name.trim());
        }
        final List<Node> nodes = new ArrayList<Node>();
        // Recipients, attachments, subject and text are taken on the event thread before the job
        // starts, so later edits do not reach the command being sent.
        for (int i = 0; i < attachments.size(); i++)
            nodes.add((Node) attachments.get(i));
        final SendMessageCommand command = SendMessageCommand.create(recipients, subjectField.getText(), messageArea.getText());
        command.setAttachments(nodes);
        new Job() {
            public void run() {
                try {
                    command.executeSendMessage(NXNDialogUtilities.createDefaultResponseHandler(MailDialog.this, getTitle(), null),
                            project);
                    // Disposal goes through the event thread and happens only after the command
                    // returns without an exception.
                    SwingTask.invokeLater(() -> dispose());
                }
                catch (CommandFailedException ex) {
                    ShowMessageDialogInvoker.handleException(MailDialog.this, ex);
                }
                catch (OperationVetoException ex) {
                }
            }
        }.start();
    }
}
