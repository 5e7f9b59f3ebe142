package net.lorrerel.JXDK.commands.audio;

/**
 * Enabled state and pan position of a single audio track.
 */

public class AudioTrackSetting
{
    /**
     * Constant names are stored lower-cased in the XML, so renaming one breaks reading of saved
     * settings.
     */
    public static enum Pan
    {
        LEFT, CENTER, RIGHT
    };

    private Pan pan;
    private boolean enabled;

    /**
     * @param enabled whether the track is enabled
     * @param position the pan position of the track
     */
    public AudioTrackSetting(boolean enabled, Pan position)
    {
        this.enabled = enabled;
        this.pan = position;
    }   

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    /**
     * @return true if the input is enabled
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Set the pan
     */
    public void setPan(Pan position)
    {
        this.pan = position;
    }

    /**
     * @return the pan
     */
    public Pan getPan()
    {
        return pan;
    }
}
