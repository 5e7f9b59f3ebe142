/*
 * A form with host name and nickname fields that creates a MediaManager or TransferManager
 * RemoteHost, chosen by the hostType given at construction. Both fields notify the owning
 * CreateHostParam on each edit so it can refresh its buttons, and pressing Enter in the nickname
 * field asks the owner to add and create the item. createHostItem trims the inputs and starts a
 * worker that builds the host through RemoteHostUtil, adds it to the owner's model and saves the
 * model only when the host was added. When the worker finishes, resetInputFields reloads the model
 * and clears both fields. hostType also serves as the panel's display label.
 */
package com.dratetro.workgroup.gui.search.config;

import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostModel;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.layout.SpringUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * Creates a new {@link RemoteHost} item using the {@link RemoteHostUtil} factory class.
 */
public final class WorkgroupRemoteHostPanel extends JPanel implements CreateHostItemSupport
{
    // instance parameter
    private JTextField serverField = new JTextField(10);
    private JTextField nickNameField = new JTextField(10);

    private CreateHostParam mainPanel;
    /**
     * Selects the RemoteHostUtil factory the worker calls; a value other than "MediaManager" or
     * "TransferManager" is accepted here and fails only inside the worker.
     */
    private String hostType;

    public WorkgroupRemoteHostPanel(CreateHostParam mainPanel, String hostType)
    {
        super(new SpringLayout());

        if (mainPanel == null)
        {
            throw new NullPointerException("mainPanel");
        }
        if (hostType == null)
        {
            throw new NullPointerException("hostType");
        }

        this.mainPanel = mainPanel;
        this.hostType = hostType;

        // One listener instance is shared by both text fields.
        DocumentListener buttonUpdateDocListener = new UpdateButtonsDocListener(mainPanel);

        // add serverNamelabel and field
        final JLabel hostNameLabel =
                new JLabel(GuiLocalization.getInstance().getString(
                        "com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.HostnameLabel"));
        hostNameLabel.setLabelFor(serverField);
        AbstractAdminScreen.setFixedPreferredWidth(hostNameLabel);
        add(hostNameLabel);
        add(serverField);

        // Add label & Text Field for NickName.
        final JLabel nickNameLabel =
                new JLabel(GuiLocalization.getInstance().getString(
                        "com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.NicknameLabel"));
        AbstractAdminScreen.setFixedPreferredWidth(nickNameLabel);
        nickNameLabel.setLabelFor(nickNameField);
        add(nickNameLabel);
        // Both the host name and nickname fields update the buttons while typing.
        serverField.getDocument().addDocumentListener(buttonUpdateDocListener);
        nickNameField.getDocument().addDocumentListener(buttonUpdateDocListener);
        // Enter in the nickname field goes to the owner's addAndCreateHostItem rather than calling
        // createHostItem directly.
        nickNameField.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                mainPanel.addAndCreateHostItem();
            }
        });
        add(nickNameField);

        // Two rows of label and field, filled in the order the components were added.
        SpringUtilities.makeCompactGrid(this, 2, 2, 0, 0,
                AbstractAdminScreen.STANDARD_COMPONENT_INSET.left,
                AbstractAdminScreen.STANDARD_COMPONENT_INSET.top);
    }

    public List<String> getLabels()
    {
        return Arrays.asList(this.toString());
    }

    @Override
    public Component getComponent()
    {
        return this;
    }

    @Override
    public String toString()
    {
        return hostType;
    }

    @Override
    public boolean checkInputFields()
    {
        // Both fields are trimmed first, so whitespace-only input such as "  " counts as empty.
        return (serverField.getText().trim().length() > 0 && nickNameField.getText().trim()
                .length() > 0);
    }

    @Override
    public void createHostItem()
    {
        final String hostName = serverField.getText().trim();
        final String projectName = "";
        String nickName = nickNameField.getText().trim();
        // A blank trimmed nickname falls back to the host name; for example, host "srv1" with
        // nickname "  " gives nickname "srv1".
        if (nickName == null || nickName.equals(""))
        {
            nickName = hostName;
        }

        // The anonymous worker below needs an effectively final variable, and nickName may have
        // been reassigned.
        final String finalNickName = nickName;
        AdminSwingWorker createHostJob = new AdminSwingWorker("CreateRemoteHostItem", this, null)
        {
            @Override
            protected Object construct(ResponseHandler responseHandler) throws Exception
            {
                RemoteHostModel model = mainPanel.getHostModel();
                RemoteHost item = null;
                // Matching is exact and case-sensitive; an unknown type throws inside construct,
                // after the worker has already started.
                if (hostType.equals("MediaManager"))
                {
                    item = RemoteHostUtil.createMediaManagerHost(hostName, finalNickName);
                }
                else if (hostType.equals("TransferManager"))
                {
                    item = RemoteHostUtil.createTransferManagerHost(hostName, finalNickName);
                }
                else
                {
                    throw new IllegalArgumentException("host type not supported: " + hostType);
                }

                // The model is saved only when addHost accepts the item; otherwise the
                // entry-already-exists message is shown.
                boolean added = model.addHost(item);

                if (added)
                {
                    model.saveModel();
                }
                else
                {
                    Object[] objects = {};
                    ShowMessageDialogInvoker.handleException(WorkgroupRemoteHostPanel.this,
                            CommandFailedException.format(GuiLocalization.getInstance(),
                                    "com.dratetro.workgroup.gui.search.RemoteHostListPanel.entryAlreadyExists", objects));
                }

                return added;
            }

            @Override
            public void finished()
            {
                // The fields are cleared after success and after a rejected entry alike.
                resetInputFields();
            }
        };
        createHostJob.start();
    }

    @Override
    public void resetInputFields()
    {
        // Clearing the fields fires document events, so the shared listener also refreshes the
        // owner's buttons.
        mainPanel.reloadModel();
        nickNameField.setText("");
        serverField.setText("");
    }

    /**
     * No setup is needed when this panel is selected; the fields are already in place.
     */
    public void notifySelection()
    {
    }
}
