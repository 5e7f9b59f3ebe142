/*
 * Converts AudioMixingSettings to a fixed XML layout and back, so profiles can be kept as plain
 * strings. Writing numbers tracks from 1 in list order and lowercases the pan name; reading puts
 * each track at position index minus 1 and uppercases the pan, so a written profile reads back
 * with the same order and values.
 */
package net.lorrerel.JXDK.commands.audio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import net.lorrerel.common.XMLHelper;

import org.xml.sax.SAXException;

/**
 * Converts audio mixing settings to and from their XML form.
 */
public class AudioSettingsXmlParser
{
    private static final Logger LOG = Logger.getLogger(AudioSettingsXmlParser.class.getName());

    /**
     * Return the settings in the xml format
     */
    public static String getXmlFromSettings(AudioMixingSettings settings)
    {
        if (settings == null)
            return null;
        // The XML is built by string concatenation in a fixed element order: enabled first, then
        // the track list.
        String xml = "<audiodefaults>\n" + "  <enabled>" + settings.isAudioMixingEnabled() + "</enabled>\n"
                + "  <tracklist>\n";
        // XML track indexes start at 1, and the reader relies on that by subtracting 1.
        int i = 1;
        for (AudioTrackSetting trackSetting : settings.getTrackSettings())
        {
            xml += "    <track>\n" + "      <index>" + i + "</index>\n" + "      <enabled>" + trackSetting.isEnabled()
                    + "</enabled>\n" + "      <pan>" + trackSetting.getPan().toString().toLowerCase() + "</pan>\n"
                    + "    </track>\n";
            i++;
        }
        xml += "  </tracklist>\n" + "</audiodefaults>";
        return xml;
    }

    /**
     * Builds the settings from the given XML; returns null for null input.
     */
    public static AudioMixingSettings getSettingsFromXml(String xml) throws SAXException
    {
        // Null input gives null rather than an exception, so callers must check for null as well
        // as catch errors.
        if (xml == null)
        {
            return null;
        }
        try
        {
            XMLHelper root = XMLHelper.getDocumentRoot(xml);

            boolean audioMixingEnabled = Boolean.parseBoolean(root.getChildByTagName("enabled").getContent());

            XMLHelper tracks[] = root.getChildByTagName("tracklist").getChildren();
            // The array is sized by the number of track elements, so indexes must run from 1 to
            // that count, each used once; an index outside that range throws
            // ArrayIndexOutOfBoundsException, and a missing index leaves a null entry.
            AudioTrackSetting[] trackSettingsArray = new AudioTrackSetting[tracks.length];

            for (XMLHelper trackElement : tracks)
            {
                int index = trackElement.getChildByTagName("index").getContentInt();
                boolean enabled = Boolean.parseBoolean(trackElement.getChildByTagName("enabled").getContent());
                String panStr = trackElement.getChildByTagName("pan").getContent();
                // Uppercasing maps the stored form back to the enum, e.g. "left" to LEFT; a name
                // outside LEFT, CENTER or RIGHT makes valueOf throw IllegalArgumentException.
                AudioTrackSetting.Pan pan = Enum.valueOf(AudioTrackSetting.Pan.class, panStr.toUpperCase());
                // Placing each track by its index, not by document order, keeps the original list
                // order even if track elements are reordered.
                trackSettingsArray[index - 1] = new AudioTrackSetting(enabled, pan);
            }

            ArrayList<AudioTrackSetting> trackSettings = new ArrayList<AudioTrackSetting>(Arrays.asList(trackSettingsArray));

            return new AudioMixingSettings(audioMixingEnabled, trackSettings);
        }
        catch (IOException e)
        {
            LOG.severe("XML parsing error: " + e.getMessage());
            // The IOException is logged and then wrapped, so callers only need to handle
            // SAXException.
            throw new SAXException(e);
        }
    }
}
