/*
 * Declares a window contract: show and dispose it, query its abort and proceed flags, and pass in
 * a UserAuthentification.
 */
package net.lorrerel.GUI.windows;

import java.awt.Window;

import net.lorrerel.JXDK.UserAuthentification;

public interface InterceptingWindow {
	
	public void show();
	
	public boolean isAborted();
	
	public boolean proceedNormal();
	
	public void dispose();
	
	public Window getWindow();

	public void setUserAuthentification(UserAuthentification create);
}
