/*
 * Loads the shipped configuration files as the programs do and checks the values that their
 * startup code reads. The class setup redirects the user directories to a fresh temporary one,
 * adds each product file and reloads the defaults into the shared Configuration instance. Every
 * test then reads from that instance, except the parser test, which parses each file into its own
 * in-memory JNDI context. The checks cover the console and log settings, the connection settings,
 * desktop values and resources, the admin menu groups, and entries in the resolution catalog.
 */
package resourcescheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.jndi.BindingParser;
import net.lorrerel.common.jndi.spi.memory.MemoryInitialContextFactory;

import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reads the shipped configuration files the way the programs do (default configuration plus the product
 * files that net.lorrerel.GUI.Main, net.lorrerel.GUI.admin.AdminMain and net.lorrerel.console.Driver add) and
 * checks that the settings their starts read without a default are bound.
 */
public class ConfigurationResourcesTest {

    /**
     * Index 0 is the default configuration; the later entries are product files.
     */
    private static final String[] FILES = {
        "/net/lorrerel/default-configuration.xml",
        "/net/lorrerel/JXDK/jxdk-configuration.xml",
        "/net/lorrerel/GUI/gui-configuration.xml",
        "/net/lorrerel/GUI/admin/admin-configuration.xml",
        "/net/lorrerel/console/mdk-configuration.xml" };

    /**
     * The shared instance, read by every test after the setup has run.
     */
    private static Configuration config;

    @BeforeClass
    public static void readConfiguration() throws Exception {
        // Native support is turned off through the system property before the configuration is
        // first used.
        System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
        File home = Files.createTempDirectory("resourcescheck").toFile();
        // The home directory and the user configuration directory both point at a new empty
        // temporary directory, so any user configuration looked up there is absent.
        System.setProperty("user.home", home.getPath());
        System.setProperty("net.lorrerel.common.Configuration.userConfigurationDir", home.getPath());
        // Starts at 1, so the default file is not added as a product configuration; it is still
        // parsed directly by everyFileIsValidForTheBindingParser.
        for (int i = 1; i < FILES.length; i++) {
            Configuration.addProductConfiguration(ConfigurationResourcesTest.class.getResource(FILES[i]));
        }
        config = Configuration.getInstance();
        // another test may have made the configuration before; this parses the files above again
        config.reloadDefaults();
    }

    /** Configuration only logs a broken file; parsing each one directly makes any error fail here. */
    @Test
    public void everyFileIsValidForTheBindingParser() throws Exception {
        for (String file : FILES) {
            InputStream in = ConfigurationResourcesTest.class.getResourceAsStream(file);
            assertNotNull(file, in);
            try {
                // Each file is parsed into a new empty in-memory context, so one file's bindings
                // cannot hide another file's lack of them.
                Context root = new MemoryInitialContextFactory().getInitialContext(new Hashtable<Object, Object>());
                BindingParser.parseBindings(in, root);
                // A root listing with at least one entry shows that the file bound something.
                assertTrue(file + " binds nothing", root.list("").hasMore());
            } finally {
                in.close();
            }
        }
    }

    @Test
    public void consoleBridgeAndLogSettings() {
        // The bridge port must lie above 1024, outside the privileged range.
        assertTrue(config.getInt("net.lorrerel.console.MDKPort") > 1024);
        int warnLevel = config.getInt("net.lorrerel.common.Log.warnLevel");
        // The warning level must be between 0 and 3, inclusive.
        assertTrue(warnLevel >= 0 && warnLevel <= 3);
        // Read without an assertion: any value passes as long as the read completes.
        config.getBoolean("net.lorrerel.common.Log.append");
        // The log's maximum size must be larger than the amount it is decreased by.
        assertTrue(config.getLong("net.lorrerel.common.Log.maxSize") > config.getLong("net.lorrerel.common.Log.sizeDecrease"));
        assertNotNull(config.getString("net.lorrerel.ProductName"));
        assertNotNull(config.getString("net.lorrerel.common.Settings.fileName"));
    }

    @Test
    public void clientsFindTheServerOnThisMachine() {
        // The broadcast list must be exactly the loopback address.
        assertEquals("127.0.0.1", config.getString("net.lorrerel.JXDK.collections.ServerGenerator.broadcastAddresses"));
        assertTrue(config.getInt("net.lorrerel.JXDK.ConnectionManager.serverBrowserPort") > 1024);
        assertEquals("workgroup", config.getString("net.lorrerel.JXDK.ConnectionManager.defaultService"));
        assertEquals("/nxn/preview", config.getString("net.lorrerel.JXDK.HttpPreviewService.serviceURI"));
        assertTrue(config.getInt("net.lorrerel.JXDK.cache.StructureCache.requestBlockSize") > 0);
        assertNotNull(config.getString("net.lorrerel.JXDK.SandboxManager.sandboxDirectory"));
        assertNotNull(config.getString("net.lorrerel.JXDK.WorkspaceNode.fileName"));
        assertNotNull(config.getString("net.lorrerel.JXDK.HttpConnection.clientVersion"));
    }

    @Test
    public void desktopSettingsAndObjects() throws Exception {
        assertNotNull(config.getString("net.lorrerel.GUI.MainFrame.title"));
        assertNotNull(config.getString("net.lorrerel.GUI.AboutDialog.title"));
        // The application name must contain the {0} placeholder that is filled in when it is
        // shown.
        assertTrue(config.getString("net.lorrerel.GUI.AboutDialog.appName").contains("{0}"));
        assertFalse(config.getBoolean("net.lorrerel.GUI.SettingsDialog.showAspectRatioSel"));
        config.getBoolean("net.lorrerel.GUI.import.include.enabled");
        config.getBoolean("net.lorrerel.GUI.import.exclude.enabled");
        assertNotNull(config.getString("net.lorrerel.GUI.import.include.pattern"));
        assertNotNull(config.getString("net.lorrerel.GUI.import.exclude.pattern"));
        // Typed reads: each must return an object of the requested type.
        assertNotNull(config.get(List.class, "net.lorrerel.GUI.actions.Help.helpInfos"));
        assertNotNull(config.get(Image.class, "net.lorrerel.GUI.Application.splash"));
        assertNotNull(config.get(Color.class, "net.lorrerel.GUI.dialogs.PreviewDialog.background"));
        // MultiUIInit sets this look and feel up; the player's borders come from its UI init
        assertTrue(javax.swing.LookAndFeel.class.isAssignableFrom(Class.forName(config.getString("net.lorrerel.GUI.platf.MultiUIInit.lnfName"))));
        // read by DragGestureListenerAdapter.<clinit> for every node table of the editor
        config.getBoolean("net.lorrerel.platform.pure.DragGestureListenerAdapter.DnDLinkSupported");
        // The same project icon mutator class must supply both a mix colour and a shading colour.
        assertNotNull(config.get(Color.class, "com.dratetro.workgroup.gui.util.associations.ArchiveMangerProjectIconMutator.mixColor"));
        assertNotNull(config.get(Color.class, "com.dratetro.workgroup.gui.util.associations.ArchiveMangerProjectIconMutator.shadingColor"));
        // The configured value is a classpath resource path that must resolve through the class
        // loader.
        URL audioOnly = getClass().getClassLoader().getResource(config.getString("net.lorrerel.GUI.ThumbnailResource.AudioOnlyThumbnail"));
        assertNotNull(audioOnly);
        // the viewer's local pictures (GetProxyImageInfoVisitor.LocalIconURL); without one it asks
        // the server, and for a logged-out project that means a logon dialog
        for (String key : new String[] {"ThumbnailResource.Project", "ThumbnailResource.NoHeadframe", "ThumbnailResource.Label",
                "ThumbnailResource.Message", "AboutDialog.logoResource"}) {
            String resource = config.getString("net.lorrerel.GUI." + key);
            // A missing setting is passed as null, so the failure message names the key of that
            // setting.
            assertNotNull(key, resource == null ? null : getClass().getClassLoader().getResource(resource));
        }
    }

    /** AdminManager builds its menu from these groups; each needs a name, a description and tasks. */
    @Test
    public void adminGroupsHaveNamesAndTasks() throws Exception {
        // the project of the default-project screens (AbstractProjectScreen, AbstractUserSettingsScreen)
        assertNotNull(config.getString("net.lorrerel.GUI.admin.default.project.name"));
        // Each admin group is a subcontext under net.lorrerel.GUI.admin.groups.
        String[] groups = { "project", "server", "ccs", "site_settings", "application_settings", "wgservices" };
        // The root context lookups are made while holding the configuration's monitor.
        synchronized (config) {
            for (String group : groups) {
                Context context = (Context) config.getRootContext().lookup("net.lorrerel.GUI.admin.groups." + group);
                // displayName and shortDescription must each be bound as a String, and the tasks
                // listing must have at least one entry.
                assertTrue(group, context.lookup("displayName") instanceof String);
                assertTrue(group, context.lookup("shortDescription") instanceof String);
                NamingEnumeration<NameClassPair> tasks = context.list("tasks");
                assertTrue(group, tasks.hasMore());
            }
        }
    }

    /** The resolution catalog holds every id the code names: the default video list and the WAN proxies. */
    @Test
    public void resolutionsTheCodeNamesAreKnown() {
        // These VCIDs must each resolve to a video resolution.
        for (int vcid : new int[] { 151, 140, 142, 161 }) {
            assertTrue(vcid + " video", Resolutions.fromVCID(vcid).isVideo());
        }
        for (int vcid : new int[] { 1509, 1510 }) {
            Resolution proxy = Resolutions.fromVCID(vcid);
            assertTrue(vcid + " WAN proxy", proxy.isVideo() && proxy.isProxy() && proxy.isStreamable());
            // Each proxy must also be found again by its property name, giving an equal
            // Resolution.
            assertEquals(proxy, Resolutions.fromPropertyName(proxy.getProperty().getPropertyName()));
        }
    }
}
