package net.lorrerel.GUI.datatransfer;

import java.awt.dnd.DnDConstants;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * A factory for {@link Transferable Transferable} instances that
 * can be used use by master-detail components (e.g., DnD, clipboard).
 * 
 * @see NodeSelection
 */
public interface NodeTransferableFactory {
	
  /**
   * Same DnDConstants values as the constants in NodeSelection, so either set can be passed as the
   * action.
   */
  int NONE = DnDConstants.ACTION_NONE,        // 0
      MOVE = DnDConstants.ACTION_MOVE,        // 2
      COPY = DnDConstants.ACTION_COPY,        // 1
      LINK = DnDConstants.ACTION_LINK,        // 0x40000000
      COPY_OR_MOVE = DnDConstants.ACTION_COPY_OR_MOVE;// COPY | MOVE 
  
  
	/**
	 * Creates a transferable object from a list of nodes.
	 */
	ClipboardTransferable createTransferable(List nodes, int action) throws CommandFailedException;
}
