/*
 * Edits the locally stored audio mixing profile as one settings tab. On construction it reads the
 * profile XML from the shared Settings store under a fixed key, parses it into a model, and hands
 * that model to an audio settings panel. Its radio buttons change the model in place. On OK the
 * model is turned back into XML and written under the same key. Cancel returns true, so this tab
 * never keeps the dialog open.
 */
package net.lorrerel.GUI.dialogs;

import com.dratetro.workgroup.gui.admin.settings.AbstractAudioSettingsPanel;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.commands.audio.AudioMixingSettings;
import net.lorrerel.JXDK.commands.audio.AudioSettingsXmlParser;
import net.lorrerel.common.Settings;

import org.xml.sax.SAXException;

public class SettingsDialogAudioPanel
    extends SettingsTab
{
    private AbstractAudioSettingsPanel audioSettingsPanel;

    private static final int MAX_AVAILABLE_AUDIO_TRACKS = 16;

    public SettingsDialogAudioPanel()
    {
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new GridBagLayout());

        audioSettingsPanel = new AbstractAudioSettingsPanel()
        {

            // Builds the global/local choice. When the local button is selected, mixing is enabled
            // on the model and the track panel is enabled; when the global button is selected,
            // both are disabled. initialEnabledState only decides which button starts selected.
            protected JComponent getEnableComponent(boolean initialEnabledState)
            {
                ButtonGroup group = new ButtonGroup();
                final JRadioButton globalRadioButton = new JRadioButton(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.AudioPanel.GlobalRadioButton.Text"));
                final JRadioButton localRadioButton = new JRadioButton(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.AudioPanel.LocalRadioButton.Text"));
                group.add(globalRadioButton);
                group.add(localRadioButton);

                if (initialEnabledState)
                {
                    localRadioButton.setSelected(true);
                }
                else
                {
                    globalRadioButton.setSelected(true);
                }
                globalRadioButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // The ButtonGroup keeps exactly one of the pair selected, so
                        // !globalRadioButton.isSelected() has the same value as
                        // localRadioButton.isSelected() in both listeners.
                        getModel().setAudioMixingEnabled(!globalRadioButton.isSelected());
                        setTrackPanelEnabled(!globalRadioButton.isSelected());
                    }
                });

                localRadioButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        getModel().setAudioMixingEnabled(!globalRadioButton.isSelected());
                        setTrackPanelEnabled(localRadioButton.isSelected());
                    }
                });


                Box box = Box.createVerticalBox();
                box.add(globalRadioButton);
                box.add(localRadioButton);
                return box;
            }

            protected int getMaxTrackCount()
            {
                // The panel is offered at most 16 tracks.
                return MAX_AVAILABLE_AUDIO_TRACKS;
            }
        };

        // The model is loaded before the panel is added, so the first display already shows the
        // stored or default values.
        AudioMixingSettings settings = getLocalAudioMixingSettings();
        audioSettingsPanel.setModel(settings);

        add(audioSettingsPanel);
    }

    private AudioMixingSettings getLocalAudioMixingSettings()
    {
        AudioMixingSettings settings;
        String xml = Settings.getInstance().getString("audioMixingDefaults.profile.local", null);
        if (xml != null)
        {
            try
            {
                // If parsing throws SAXException, the catch falls through to the defaults, so a
                // corrupt stored profile never stops the tab from opening.
                settings = AudioSettingsXmlParser.getSettingsFromXml(xml);
                return settings;
            }
            catch (SAXException e)
            {
                // unreadable stored settings: fall back to the defaults
            }
        }
        // default settings
        return AudioMixingSettings.getDefaultSettings();
    }

    private void setLocalAudioMixingSettings()
    {
        AudioMixingSettings settings;
        // Nothing is written when there is no panel or no model, so the stored profile is left
        // unchanged.
        if (audioSettingsPanel != null && (settings = audioSettingsPanel.getModel()) != null)
        {
            String xml = AudioSettingsXmlParser.getXmlFromSettings(settings);
            Settings.getInstance().set("audioMixingDefaults.profile.local", xml);
        }
    }


    public boolean onOk(JDialog dialog)
    {
        // The write is queued on the Swing event thread, so it runs after the current event
        // finishes, which is after the dialog's OK loop and dispose. Returning true means this tab
        // never blocks the dialog from closing.
        SwingUtilities.invokeLater(new Runnable(){
            public void run()
            {
                setLocalAudioMixingSettings();
            }
        });
        return true;
    }

    public boolean onCancel(JDialog dialog)
    {
        return true;
    }

    public String getTitle()
    {
        return GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.AudioPanel.Name");
    }
}
