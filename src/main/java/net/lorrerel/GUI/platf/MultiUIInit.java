/*
 * Picks and installs a Swing look and feel at startup, then runs a matching UIInit. The
 * constructor copies font settings into UIManager. initUI takes a class name from configuration or
 * the system default and swaps in a platform variant or prepares the class by reflection. It then
 * installs that class and uses the class actually installed to choose the follow-up UIInit by
 * name. Failures along the way are logged or swallowed instead of thrown.
 */
package net.lorrerel.GUI.platf;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.Settings;
import net.lorrerel.platform.PlatformManager;

public class MultiUIInit implements UIInit
{

    private static final Logger LOG = Logger.getLogger ( MultiUIInit.class.getName() );

    private static String ALLOY_LF_CLASS_NAME = "com.incors.plaf.alloy.AlloyLookAndFeel";
    private static String AVID_LF_CLASS_NAME = "com.dratetro.plaf.AvidLookAndFeel";
    private static String AVID_MAC_LF_CLASS_NAME = "com.dratetro.plaf.AvidMacLookAndFeel";



    public MultiUIInit()
    {
	// The font size comes from Configuration, then from Settings, then falls back to 12; the font
	// name is null unless configured.
	UIManager.put( "com.dratetro.plaf.AvidLookAndFeel.DefaultFontSize",
	    Configuration.getInstance().getInt( "com.dratetro.plaf.AvidLookAndFeel.DefaultFontSize",
	    Settings.getInstance().getInt( "com.dratetro.plaf.AvidLookAndFeel.DefaultFontSize", 12 ) ) );
	UIManager.put( "com.dratetro.plaf.AvidLookAndFeel.DefaultFontName",
	    Configuration.getInstance().getString( "com.dratetro.plaf.AvidLookAndFeel.DefaultFontName", null ) );
    }


    /**
     * Loads the look-and-feel class by reflection, so it need not be present at compile time, and
     * sets three static properties through its setProperty method. Returns false if any step
     * fails, so initUI falls back to the cross-platform look and feel.
     */
    private boolean initAlloyLF()
    {
	try {
	    Class<?> clsAlloyLF                 = Class.forName( ALLOY_LF_CLASS_NAME );

	    Method   setPropertyMethod          = clsAlloyLF.getMethod( "setProperty", new Class[] { String.class, String.class } );

	    String   theme                      = Configuration.getInstance().getString( "net.lorrerel.GUI.platf.MultiUIInit.alloyTheme", "Glass" );

	    // The String[] is passed as the varargs Object[] directly, so it supplies both arguments;
	    // the null receiver makes this a static call.
	    setPropertyMethod.invoke( null, new String[] { "alloy.licenseCode",                 "ALLOY_LICENSE_CODE" } );
	    setPropertyMethod.invoke( null, new String[] { "alloy.theme",                       theme } );
	    setPropertyMethod.invoke( null, new String[] { "alloy.isButtonPulseEffectEnabled",  "false" } );

	    LOG.log( Level.FINE, "Successfully initialized Alloy L&F" );

	    return true;
	}
	catch (ClassNotFoundException ex) {
	    LOG.log( Level.FINE, "Failed to intialize Alloy L&F", ex );
	}
	catch (NoSuchMethodException ex) {
	    LOG.log( Level.FINE, "Failed to intialize Alloy L&F", ex );
	}
	catch (InvocationTargetException ex) {
	    LOG.log( Level.FINE, "Failed to intialize Alloy L&F", ex );
	}
	catch (IllegalAccessException ex) {
	    LOG.log( Level.FINE, "Failed to intialize Alloy L&F", ex );
	}

	return false;
    }


    public synchronized void initUI()
	throws IOException
    {
	String    defaultLF = Configuration.getInstance().getString( "net.lorrerel.GUI.platf.MultiUIInit.lnfName" );

	if (defaultLF == null) {

	    defaultLF = UIManager.getSystemLookAndFeelClassName();

	    // When the platform offers only the cross-platform look and feel, ALLOY_LF_CLASS_NAME is
	    // used instead.
	    if (defaultLF.equals( UIManager.getCrossPlatformLookAndFeelClassName() )) {

		defaultLF = ALLOY_LF_CLASS_NAME;
	    }
	}

	if (defaultLF.equals( AVID_LF_CLASS_NAME ) && PlatformManager.isMacOSX()) {

	    defaultLF = AVID_MAC_LF_CLASS_NAME;
	}
	else if (defaultLF.equals( ALLOY_LF_CLASS_NAME )) {

	    if (!initAlloyLF()) {

		defaultLF = UIManager.getCrossPlatformLookAndFeelClassName();
	    }
	}


	String selectedLF = null;

	// Any failure here leaves selectedLF null and the previous look and feel in place.
	try {
	    Class<? extends LookAndFeel> cls = Class.forName( defaultLF ).asSubclass( LookAndFeel.class );

	    LookAndFeel laf = cls.newInstance();

	    UIManager.setLookAndFeel( laf );

	    selectedLF = defaultLF;
	}
	catch (UnsupportedLookAndFeelException ex) {
	}
	catch (IllegalAccessException ex) {
	}
	catch (InstantiationException ex) {
	}
	catch (ClassNotFoundException ex) {
	}

	String uiInitClassName = null;

	if (ALLOY_LF_CLASS_NAME.equals( selectedLF )) {

	    uiInitClassName = "net.lorrerel.GUI.platf.alloy.AlloyUIInit";
	}
	else if (AVID_LF_CLASS_NAME.equals( selectedLF )) {

	    uiInitClassName = "net.lorrerel.GUI.platf.avid.AvidUIInit";
	}
	else if (AVID_MAC_LF_CLASS_NAME.equals( selectedLF )) {

	    uiInitClassName = "net.lorrerel.GUI.platf.avid.AvidMacUIInit";
	}
	else {

	    // Also reached when installation failed, so AlloyUIInit is the default follow-up.
	    uiInitClassName = "net.lorrerel.GUI.platf.alloy.AlloyUIInit";
	}

	try {
	    Class<? extends UIInit> uiInitClass = Class.forName( uiInitClassName ).asSubclass( UIInit.class );

	    UIInit uiInit = uiInitClass.newInstance();

	    uiInit.initUI();
	}
	catch (Exception ex) {
	    // A failing follow-up init is only logged and does not undo the installed look and feel.
	    LOG.log( Level.SEVERE, "Failed to init UI", ex );
	}

	if (selectedLF == null) {

	    LOG.log( Level.FINE, "using Java (metal) L&F" );
	}
	else {

	    LOG.log( Level.FINE, "using " +
		selectedLF + " L&F " +
		"(" + UIManager.getLookAndFeel().getDescription() + ")" );

	}
    }

}
