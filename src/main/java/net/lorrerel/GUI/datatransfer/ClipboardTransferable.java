/*
 * Joins Transferable and ClipboardOwner so one object can both supply clipboard data and be told
 * when ownership is lost.
 */
package net.lorrerel.GUI.datatransfer;

import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

public interface ClipboardTransferable extends Transferable, ClipboardOwner {
}
