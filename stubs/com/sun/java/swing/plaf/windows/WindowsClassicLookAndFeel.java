// Stand-in for the JDK's Windows-only com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel, which the Linux JDK lacks; callers only compare look-and-feel classes with it.
package com.sun.java.swing.plaf.windows;


public class WindowsClassicLookAndFeel extends WindowsLookAndFeel {
}
