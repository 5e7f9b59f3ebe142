package net.lorrerel.GUI.admin;

import net.lorrerel.GUI.components.BusyLabel;
import net.lorrerel.GUI.components.NXNFrame;
import net.lorrerel.GUI.menu.DefaultMenuFactory;
import net.lorrerel.GUI.menu.SimpleFileMenuBar;
import net.lorrerel.common.Configuration;

/**
 * Main frame class for the Admin Client.
 */
public class AdminFrame extends NXNFrame {

    /**
     * Constructs a new instance.
     */
    public AdminFrame() {
        super();
        // The configured title wins; the localized text is the fallback when none is configured.
        setTitle(Configuration.getInstance().getString("net.lorrerel.GUI.admin.components.AdminMainFrame.title", 
        		AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.components.AdminMainFrame.title")));
        getContentPane().add(new AdminRootPanel());
        DefaultMenuFactory.getInstance().assignMenuBar(this, new SimpleFileMenuBar());
    	addXtrItems();
    }


    /**
     * Subclasses may override this to put other items on the extra toolbar; it is called from the
     * constructor.
     */
    protected void addXtrItems() {
    	BusyLabel busyLabel = new BusyLabel();
    	getXtraToolBar().add(busyLabel);
    }
    /**
     * Returns a {@code String} representation of this object.
     *
     * @return {@code String} representation of this object.
     */
    public String toString() {
        return "AdminFrame";
    }


}
