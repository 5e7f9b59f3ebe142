// Stand-in for the JDK's Windows-only com.sun.java.swing.plaf.windows.WindowsLookAndFeel, which the Linux JDK lacks; callers only compare look-and-feel classes with it.
package com.sun.java.swing.plaf.windows;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {
}
