/*
 * Keeps one StackedPane per event source inside the shared operation MultiMessageDialog. The pane
 * is created and added to the dialog on first request and taken out of the dialog once its last
 * child is removed. Being a WeakHashMap, it lets an entry go once its event source is no longer
 * referenced elsewhere.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.Component;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.Map;
import java.util.WeakHashMap;

import net.lorrerel.GUI.components.StackedPane;

public class OperationDialogHelper
{
  private static final Map<Object, StackedPane> messagePanes = new WeakHashMap<Object, StackedPane> ();

  public static StackedPane getStackedPane(Component c, Object eventSource)
  {
    final MultiMessageDialog multiMessageDialog = MultiMessageDialog
      .getMultiMessageDialog(MultiMessageDialog.OPERATION_DIALOG, c);
    StackedPane stackedPane = messagePanes.get(eventSource);
    if (stackedPane == null)
    {
      stackedPane = new StackedPane();
      multiMessageDialog.addMessage(stackedPane);
      // When all stacks in the pane have been finished (i.e. the stacks
      // have been removed), remove the entire pane.
      stackedPane.addContainerListener(new ContainerAdapter()
      {
        public void componentRemoved(ContainerEvent e)
        {
          StackedPane stackedPane = (StackedPane)e.getSource();
          // componentRemoved fires for each removal, so the pane leaves the dialog only when the
          // count reaches zero.
          if (stackedPane.getComponentCount() == 0)
          {
            multiMessageDialog.removeMessage(stackedPane);
          }
        }
      });
      messagePanes.put(eventSource, stackedPane);
    }
    return stackedPane;
  }
}
