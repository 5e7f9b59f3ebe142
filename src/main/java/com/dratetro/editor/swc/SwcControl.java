/*
 * A media Control that is also an SwcListener and accepts an Action to run.
 */
package com.dratetro.editor.swc;

import javax.media.Control;
import javax.swing.Action;

public interface SwcControl extends Control, SwcListener
{
	void setAction( Action action );
}
