/*
 * Edits a database's audio mixing settings on top of AbstractAudioSettingsPanel, through its
 * setModel, getModel and setTrackPanelEnabled methods. setNode fetches the settings of the node's
 * project on the dispatcher and hands them to setModel, with editing enabled only for a
 * ProjectNode. If the fetch fails, the error is logged and shown and default settings are used
 * instead. With no node, a centered message replaces the content. loadSettings simply calls
 * setNode, and saveSettings sends the current model back for a ProjectNode; this subclass also
 * supplies the enable checkbox and a 16-track limit.
 */
package com.dratetro.workgroup.gui.admin.settings;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.GridBagBuilder;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.audio.AudioMixingSettings;
import net.lorrerel.JXDK.commands.audio.GetAudioMixingSettingsCommand;
import net.lorrerel.JXDK.commands.audio.SetAudioMixingSettingsCommand;
import net.lorrerel.common.job.Dispatchers;

/**
 * Panel for controlling the audio settings of a database.
 */
public class AudioSettingsPanel extends AbstractAudioSettingsPanel implements ApplicationDatabaseSettingsPanel {
    
    private static final Logger LOG = Logger.getLogger(AudioSettingsPanel.class.getName());
    
    /**
     * channels configurable from the admin
     */
    public static final int ADMIN_MAX_AUDIO_TRACKS = 16;
    
    public AudioSettingsPanel()
    {
        // Starts with no node, so the panel shows the no-database message.
        this(null);
    }
    
    public AudioSettingsPanel(Node node)
    {
        setLayout(new GridBagLayout());
        // The constructor always uses the default dispatcher; GridBagLayout centers the message
        // label in the no-node case.
        this.setNode(node, Dispatchers.getDefault());
    }
    
    public void setNode(final Node node, ExecutorService dispatcher)
    {
        if (node != null) {
            AvidSwingWorker<AudioMixingSettings> worker = new AvidSwingWorker<AudioMixingSettings>(dispatcher) {

                public AudioMixingSettings construct() throws Exception
                {
                    AudioMixingSettings result;
                    try {
                        // The settings are always read from the node's project, so a child node
                        // shows its project's settings in read-only form.
                        result = GetAudioMixingSettingsCommand.create().execute(
                                ResponseHandler.NULL_RESPONSE_HANDLER,
                                JXDKUtilities.getProjectNode(node));
                    } catch (Exception e) {
                        // Failures are caught inside construct, so the worker returns default
                        // settings instead of failing and the panel still gets a model.
                        LOG.severe(e.getMessage());
                        ShowMessageDialogInvoker.handleException(e);
                        result = AudioMixingSettings.getDefaultSettings();
                    }
                    return result;
                }

                public void finished()
                {
                    // Editing is allowed only when the selected node is itself a project.
                    boolean enableUI = node instanceof ProjectNode;
                    AudioSettingsPanel.this.setModel(get(), enableUI);
                }

            };
            worker.start();
        } else {
            // Clears the previous content before placing the centered message, so it does not
            // appear next to an old model.
            removeAll();
            GridBagBuilder gbb = new GridBagBuilder();
            gbb.weightx(1).weighty(1).anchor(GridBagBuilder.Anchor.CENTER);
            add(new JLabel(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.AudioSettingsPanel.noDatabaseSelected")), gbb.create());
        }
    }

    protected JComponent getEnableComponent(boolean initialEnabledState)
    {
        final JCheckBox enabledCheckBox = new JCheckBox(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.AudioSettingsPanel.enableAudioMixing"));
        enabledCheckBox.setName("Enable Audio Mixing Checkbox");
        
        enabledCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // A click changes the shared model at once and enables or disables the track panel
                // to match; nothing is stored until saveSettings runs.
                getModel().setAudioMixingEnabled(enabledCheckBox.isSelected());
                setTrackPanelEnabled(enabledCheckBox.isSelected());
            }

        });
        
        // setSelected fires no ActionEvent, so setting the initial state neither changes the model
        // nor toggles the track panel.
        enabledCheckBox.setSelected(initialEnabledState);
        
        return enabledCheckBox;
    }
    
    protected int getMaxTrackCount()
    {
        return ADMIN_MAX_AUDIO_TRACKS;
    }
    

    // ========= implement ApplicationDatabaseSettingsPanel ========= \\
    
    public Component getComponent()
    {
        return this;
    }

    public void loadSettings(Node node, ExecutorService dispatcher)
    {
        this.setNode(node, dispatcher);
    }

    public void saveSettings(final Node node, ExecutorService dispatcher)
    {
        // Only a ProjectNode is saved, and the command is sent to that node directly, while
        // loading went through getProjectNode.
        if ((node != null) && (node instanceof ProjectNode)) {
            AvidSwingWorker<Void> worker = new AvidSwingWorker<Void>(dispatcher) {


                @Override
                public Void construct() throws Exception
                {
                    // getModel is read when the worker runs, so any edits made before that moment
                    // are included.
                    SetAudioMixingSettingsCommand.create(getModel()).execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
                    return null;
                }

                // Nothing is refreshed after a successful save; the panel keeps showing the model
                // it sent.
                @Override
                public void finished()
                {
                }
            };
            worker.start();
        }
    }

    public String getDisplayName()
    {
        return AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.AudioSettingsPanel.name");
    }
    
}
