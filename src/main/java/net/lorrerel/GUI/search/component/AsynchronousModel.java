/*
 * Declares what a lazily filled model offers: its initialization state, a call to start it, and
 * operation listeners.
 */
package net.lorrerel.GUI.search.component;

import net.lorrerel.common.job.AsynchronousOperationListener;

interface AsynchronousModel {

  public boolean isInitialized();

  public void initialize();

  public void addAsynchronousOperationListener(AsynchronousOperationListener listener);

  public void removeAsynchronousOperationListener(AsynchronousOperationListener listener);
}
