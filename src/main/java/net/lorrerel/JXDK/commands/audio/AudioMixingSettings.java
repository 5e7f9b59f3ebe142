/*
 * Holds whether audio mixing is on plus one enabled/pan setting per track, and picks which
 * settings to use: first the profile stored under the local settings name, then the one under the
 * database name, and otherwise a built-in default. Stored profiles are XML strings read through
 * Settings and turned into objects by AudioSettingsXmlParser. A stored profile that parses but has
 * mixing switched off is treated the same as a missing one, so lookup moves on to the next source.
 */
package net.lorrerel.JXDK.commands.audio;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.common.Settings;

import org.xml.sax.SAXException;

public class AudioMixingSettings
{
    private boolean audioMixingEnabled;
    /**
     * Position in this list is the track position; the parser writes element i as XML index i+1.
     */
    private List<AudioTrackSetting> trackSettings;

    public static final String LOCAL_AUDIO_MIXING_DEFAULTS = "audioMixingDefaults.profile.local";    
    public static final String DB_AUDIO_MIXING_DEFAULTS = "audioMixingDefaults.profile.database";
    
    public AudioMixingSettings(boolean audioMixingEnabled, List<AudioTrackSetting> trackSettings)
    {
        this.audioMixingEnabled = audioMixingEnabled;        
        this.trackSettings = trackSettings;
    }
    
    public List<AudioTrackSetting> getTrackSettings()
    {
        return trackSettings;
    }

    public boolean isAudioMixingEnabled()
    {
        return audioMixingEnabled;
    }

    public void setAudioMixingEnabled(boolean audioMixingEnabled)
    {
        this.audioMixingEnabled = audioMixingEnabled;
    }
    
    /**
     * Builds 16 enabled tracks that alternate pan by position (track 0 LEFT, track 1 RIGHT, track
     * 2 LEFT, and so on) with mixing itself off.
     */
    public static AudioMixingSettings getDefaultSettings()
    {
        List<AudioTrackSetting> trackSettings = new ArrayList<AudioTrackSetting>();
        for (int i = 0; i < 16; i++)
        {
            trackSettings.add(new AudioTrackSetting(true,
                    i % 2 == 0 ? AudioTrackSetting.Pan.LEFT : AudioTrackSetting.Pan.RIGHT));
        }
        return new AudioMixingSettings(false, trackSettings);
    }
    
    /**
     * Each lookup returns null when its profile is absent, unparseable or disabled, so the first
     * enabled profile wins; with none enabled the defaults come back, which also have mixing off.
     */
    public static AudioMixingSettings getAudioMixingSettings()
    {
        AudioMixingSettings settings;
    
        if ((settings = getAudioMixingSettings(LOCAL_AUDIO_MIXING_DEFAULTS)) != null)
        {
            return settings;
        }
        else if ((settings = getAudioMixingSettings(DB_AUDIO_MIXING_DEFAULTS)) != null)
        {
            return settings;
        }
        else
        {
            return getDefaultSettings();
        }
    }
    
    
    /**
     * Reads the settings stored under the given name.
     * @return null if not present, not parseable or audio mixing is disabled
     */
    public static AudioMixingSettings getAudioMixingSettings(String settingsName)
    {
        // A null default makes an absent setting show up as null and skip parsing.
        String xml = Settings.getInstance().getString(settingsName, null);
        if (xml != null)
        {
            try
            {
                AudioMixingSettings settings = AudioSettingsXmlParser.getSettingsFromXml(xml);
                return (settings.isAudioMixingEnabled() ? settings : null);
            }
            catch (SAXException e)
            {
                return null;
            }           
        }
        return null;
    }   
}
