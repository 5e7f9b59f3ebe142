/*
 * Declares a UI delegate type that inherits all of its behavior from ComponentUI and adds no
 * members.
 */
package net.lorrerel.GUI.admin.components.plaf;

import javax.swing.plaf.ComponentUI;

public class AdminButtonUI extends ComponentUI {
	
}
