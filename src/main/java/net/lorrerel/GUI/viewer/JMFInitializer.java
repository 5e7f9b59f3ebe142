package net.lorrerel.GUI.viewer;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.Manager;
import javax.media.PackageManager;

import net.lorrerel.common.ArrayUtilities;

/**
 * Utility class to initialize JMF with additional package prefixes.
 *
 */
public final class JMFInitializer
{
    private static final Logger LOG
            = Logger.getLogger(JMFInitializer.class.getName());
    /**
     * Appended to both JMF prefix lists so JMF also searches packages under this prefix.
     */
    private static final String AVID_PREFIX = "com.dratetro.streaming";

    static
    {
        // Runs once when the class is initialized, before the prefix lists are updated.
        Manager.setHint(3, true);
        updatePackageManager();
    }

    private JMFInitializer()
    {
    }

    @SuppressWarnings({"unchecked"})
    private static void updatePackageManager()
    {
        final Vector<String> contents
                = new Vector<String>(
                ArrayUtilities.checkedListCast(PackageManager.getContentPrefixList()
                                               , String.class));
        final Vector<String> protos
                = new Vector<String>(
                ArrayUtilities.checkedListCast(PackageManager.getProtocolPrefixList()
                                               , String.class));

        contents.add(AVID_PREFIX);
        protos.add(AVID_PREFIX);

        LOG.log(Level.FINE, "JMF: ContentPrefixList:  " + contents);
        LOG.log(Level.FINE, "JMF: ProtocolPrefixList: " + protos);

        // Both lists must be set back for the added prefix to take effect.
        PackageManager.setContentPrefixList(contents);
        PackageManager.setProtocolPrefixList(protos);
    }

    /**
     * This init method should be called to setup JMF
     * correctly. The setup itself happens in the static initializer;
     * when this method is called it is guaranteed that the classloader
     * has initialized this class.
     */
    public static void init()
    {

    }
}
