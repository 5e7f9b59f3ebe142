/*
 * Callbacks for clip additions and removals on a shotlist.
 */
package com.dratetro.editor.model;

import java.util.EventListener;

public interface ShotlistListener extends EventListener {

  void clipAdded(ShotlistEvent event);

  void clipRemoved(ShotlistEvent event);

}
