package net.lorrerel.GUI.actions;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.help.DefaultHelpModel;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.JHelp;
import javax.help.TextHelpModel;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.WindowManager;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;
import net.lorrerel.common.PluginLoader;
import net.lorrerel.common.ResourceUtilities;

/**
 * An action that displays help information.
 */
public class HelpAction
    extends AbstractGUIAction
{
    // Constants:
    private static final String ICON_RESOURCE = "images/icon_help.png";
    private static final String LARGE_ICON_RESOURCE = "images/icon_help_large.png";
    
    /**
     * Used as the replacement text for "_" in display names and as the separator between
     * camel-case words.
     */
    private static final String SPACE = String.valueOf(' ');

    // Members:
    private JFrame frame;

    private URL hsURL;

    private ClassLoader cl;

    /**
     * Creates a set of documentation actions from given configurations.
     * @param filterRegEx a filter performed agains the locations of the help sets (currently not filtered) 
     * @return an unmodifiable list of documentation actions which were found in the configuration
     */
    public static List<AbstractGUIAction> createHelpActions(String filterRegEx)
    {
        List<AbstractGUIAction> actions = new ArrayList<AbstractGUIAction>();
        
        // Each configured help entry becomes an administrator action or an access action depending
        // on this flag, never both.
        boolean isAdmin = 
            Configuration.getInstance().getBoolean("net.lorrerel.GUI.actions.HelpAction.isAdminClient", false);
        List<HelpInfoFactory> helpList = 
            (List<HelpInfoFactory>)Configuration.getInstance().get(List.class, "net.lorrerel.GUI.actions.Help.helpInfos");
        // Assumes the configuration holds a non-null list; the filterRegEx parameter is not
        // applied here.
        for (HelpInfoFactory info : helpList)
        {
            if (isAdmin && info.isVisibleInAdministrator())
            {
                OpenAdminDocumentationAction openAction = new OpenAdminDocumentationAction(info.getDocumentUri(), 
                    GuiLocalization.getInstance().getString(info.getDisplayNameKey()), info.getFallBackHelpSet());
                actions.add(openAction);
            }

            if (!isAdmin && info.isVisibleInAccess())
            {
                OpenDocumentationAction openAction = new OpenDocumentationAction(info.getDocumentUri(), 
                    GuiLocalization.getInstance().getString(info.getDisplayNameKey()), info.getFallBackHelpSet());
                actions.add(openAction);
            } 
        }

        // The list is wrapped as read-only, so callers cannot change it.
        return Collections.unmodifiableList(actions);
    }
    
    /**
     * This method tries to create a {@link HelpAction help action} if a file was found.
     *
     * @param filterRegEx Regular expression filter used to filter globally
     * @return the help action for the first matching help set, or null if none was found
     */
    static AbstractGUIAction createHelpSetAction(final String filterRegEx)
    {
        List<File> jars = getHelpJars();
        // The label marks the outer loop; the method returns on the first match, so only one help
        // set is ever used.
        searchLoop:
        for (File file : jars)
        {
            try
            {
                JarFile jar = new JarFile(file);
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements())
                {
                    JarEntry entry = entries.nextElement();
                    String entryName = entry.getName();
                    // Both conditions must hold; matches() tests the whole entry name against the
                    // pattern, not just part of it.
                    if (!entryName.endsWith(".hs") || !entryName.matches(filterRegEx))
                        continue;
                    URL[] url = { file.toURI().toURL() };
                    // Each matching jar gets its own class loader, so help resources are loaded
                    // from that jar alone.
                    ClassLoader cl = URLClassLoader.newInstance(url);
                    // look if a url to the help set can be achieved
                    URL helpSetURL = HelpSet.findHelpSet(cl, entryName);
                    return createAction(entryName, helpSetURL, cl);
                }
            } catch (IOException ex)
            {
                // An unreadable jar is logged and skipped, and the search moves on to the next
                // jar.
                Log.writeWarning("Cannot load help jar: "+ file.getName() );
                Log.write(ex);
            }
        }
        // if there is nothing to load, just return null to indicated there is no help
        return null;
    }
    
    /**
     * @return a list of found help jars. Empty, if none were found.
     */
    private static List<File> getHelpJars()
    {
        FilenameFilter ff = new FilenameFilter()
        {
        
            public boolean accept(File dir, String name)
            {
                return name.endsWith(".jar");
            }
        
        };
        
        List<File> jarList = new ArrayList<File>();
        for (File file : getHelpDirs())
        {
            if (file.exists())
            {
                File[] jars = file.listFiles(ff);
                // listFiles returns null when the directory cannot be read, so that case is
                // skipped.
                if (jars != null && jars.length >= 1)
                {
                    jarList.addAll(Arrays.asList(jars));
                }
            }
        }
        return jarList;
    }
    
    /**
     * Gets a list of directories in which help jars are searched for.
     */
    private static List<File> getHelpDirs()
    {
        List<File> dirs = new ArrayList<File>();
        dirs.add(new File(PluginLoader.getClientDir(), PluginLoader.HELP_DIRECTORY_NAME));
        return dirs;
    }
    
    /**
     * Creates a help action.
     * @param name name of the action (has to be not null and not empty)
     * @param url URL of the help set
     * @param cl classloader for loading the help
     * @return a new {@link HelpAction} for the given parameters
     */
    private static HelpAction createAction(String name, URL url, ClassLoader cl)
    {
        return new HelpAction(name, url, cl);
    }
    
    /**
     * Creates a {@link HelpAction help action} from the given parameters.
     * @param name name of the help set
     * @param url URL of the help set
     * @param cl classloader for loading the help
     */
    private HelpAction(String name, URL url, ClassLoader cl)
    {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
        setName(createDisplayName(name));
        hsURL = url;
        this.cl = cl;
        setShowsDialog(true);
        setEnabled(true);
    }

    private static String createDisplayName(String name)
    {
        if (name == null || name.equals(""))
        {
            // use a dummy name
            return GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.HelpAction.createDisplayName.invalidName");
        }
        
        // strip .hs if necessary
        int suf = name.lastIndexOf(".hs");
        String tempName = name;
        // Cuts the name at the last ".hs" found, even when that text sits in the middle of the
        // name. Example: "a.hs" becomes "a"; ".hs" alone is kept, because the index is 0.
        if (suf > 0 && name.length() > 3)
            tempName = name.substring(0, suf);
        // Names of one character are returned unchanged, without title-casing; the loop below
        // needs at least two characters.
        if (tempName.length() < 2)
            return tempName;
        
        // replace all _ with spaces.
        tempName = tempName.replace("_", SPACE);
        
        StringBuffer displayName = new StringBuffer();
        char currentChar = tempName.charAt(0);
        // Looks at each character and the one after it. Example: "change_viewMode" becomes "Change
        // view Mode"; the space is added only between a lowercase and an uppercase letter.
        for (int i=0;i<tempName.length()-1;i++)
        {
            char nextChar = tempName.charAt(i+1);
            // The first character is always upper case; spaces are only added
            // when going from lower case to upper case, e.g. changeViewMode
            if (i == 0)
                currentChar = Character.toTitleCase(currentChar);
            displayName.append(currentChar);
            if (Character.isLowerCase(currentChar) && Character.isUpperCase(nextChar))
            {
                displayName.append(SPACE);
            }
            currentChar = nextChar;
        }
        // The loop leaves the last character pending, so it is appended here.
        displayName.append(currentChar);
        return displayName.toString();
    }

    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // create a new HelpSet before each call
            HelpSet hs = new HelpSet(cl, hsURL);
            JHelp jh = new JHelp(hs);
            jh.setHelpSetPresentation(hs.getDefaultPresentation());
            DefaultHelpModel m = new DefaultHelpModel(hs);
            jh.setModel(m);

            frame = createFrame(hs.getTitle(), null, jh);
            frame.setVisible(true);
        } catch (HelpSetException ex)
        {
            // The help set cannot be loaded.
            Log.write(ex);
        }
    }

    protected JFrame createFrame(String title, JMenuBar bar, JHelp jh)
    {
        // Fixed size applied after pack, so it overrides the preferred size.
        final int WIDTH = 700;
        final int HEIGHT = 500;
        if (jh == null)
            return null;

        if (title == null || title.equals(""))
        {
            TextHelpModel m = jh.getModel();
            HelpSet hs = m.getHelpSet();
            String hsTitle = hs.getTitle();
            if (hsTitle != null && !hsTitle.equals(""))
                title = hsTitle;
            else
                title = GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.HelpAction.title.unnamedHelpSet");
        }

        JFrame frame = new JFrame(title);
        frame.setForeground(Color.black);
        frame.setBackground(Color.lightGray);
        frame.getContentPane().add(jh);
        if (bar == null)
            bar = createMenuBar();
        
        // create the large icon
        URL iconURL = ResourceUtilities.getResourceURL(LARGE_ICON_RESOURCE);
        if (iconURL != null)
        {
            ImageIcon imageIcon = new ImageIcon(iconURL);
            frame.setIconImage(imageIcon.getImage());
        }

        frame.setJMenuBar(bar);
        frame.pack();
        frame.setSize(WIDTH, HEIGHT);

        // Centred on the first window known to the window manager.
        DialogUtilities.setLocationRelativeTo(frame, WindowManager.getInstance().getWindowAt(0));
        return frame;
    }

    private JMenuBar createMenuBar()
    {
        JMenuBar menuBar = new JMenuBar();
        JMenu file = menuBar.add(new JMenu(GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.HelpAction.createMenuBar.menu.file")));
        file.setMnemonic('F');
        JMenuItem mi;
        // This menu item has no listener, so choosing it does nothing.
        file.add(new JMenuItem(GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.HelpAction.createMenuBar.menuItem.openPage")));
        mi = file.add(new JMenuItem(GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.HelpAction.createMenuBar.menuItem.exit")));
        mi.setMnemonic('x');
        mi.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Closes the frame most recently opened by this action, not necessarily the window
                // the menu belongs to.
                frame.setVisible(false);
                frame.dispose();
            }
        });

        JMenu options = menuBar.add(new JMenu(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.options")));

        options.setMnemonic('O');
        return menuBar;
    }
}
