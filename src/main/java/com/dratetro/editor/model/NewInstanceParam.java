/*
 * Immutable flag object for newInstance copies: inheritPermissions() asks the copy to inherit
 * permissions, while createDefault() does not.
 */
package com.dratetro.editor.model;

/**
 * Defines a parameter object for the newInstance call creation.
 *
 */
final class NewInstanceParam {
  private final boolean inheritPermissions;

  static NewInstanceParam inheritPermissions() {
    return new NewInstanceParam(true);
  }

  static NewInstanceParam createDefault() {
    return new NewInstanceParam(false);
  }

  private NewInstanceParam(boolean inheritPermissions) {
    this.inheritPermissions = inheritPermissions;
  }

  public boolean isInheritPermissions() {
    return inheritPermissions;
  }
}
