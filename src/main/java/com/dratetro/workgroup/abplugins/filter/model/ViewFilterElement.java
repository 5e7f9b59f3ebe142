/*
 * Describes a named filter entry that can be switched on or off, serialized and cloned.
 */
package com.dratetro.workgroup.abplugins.filter.model;

import java.io.Serializable;

public interface ViewFilterElement extends Serializable, Cloneable
{
  String getName();

  boolean isActive();

  void setActive(boolean active);

  public Object clone() throws CloneNotSupportedException;

}
