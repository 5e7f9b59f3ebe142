/*
 * Implementers supply the component to use as the parent for their messages.
 */
package net.lorrerel.GUI.admin.util;

import java.awt.Component;

public interface MessageReceiver
{
    public abstract Component getMessageParent();
}
