/*
 * Listener that SwcHandler's poller feeds available-time values and that SwcHandler.dispose
 * disposes.
 */
package com.dratetro.editor.swc;

import java.util.EventListener;

public abstract interface SwcListener
  extends EventListener
{
  public abstract void availableTimeChanged(long availableTime);
  
  public abstract void durationChanged(String duration);
  
  public abstract void dispose();
}
