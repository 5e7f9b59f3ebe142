/*
 * Contract for one UI setup step; initUI may throw IOException.
 */
package net.lorrerel.GUI.platf;

import java.io.IOException;

public interface UIInit {

	public void initUI() throws IOException;
}
