package net.lorrerel.GUI.print;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.Log;

// Diese Klasse ist Singleton!
/**
 * Mit dieser Klasse kann ein Screenshot erstellt werden.
 *
 */
public class SnapshotManager
{

  // Variablendeklarationen
  private static SnapshotManager instance = null;
  /**
   * Shared by every snapshot on the singleton: a second doSnapshot call before the event-thread
   * task runs changes the mode used by the first.
   */
  private boolean preview = true;

  // ------------------------------------------------------------

  /* Konstruktor ist hier privat. So kann die Klasse nicht
     durch "new" aufgerufen werden sondern nur durch die 
     statische Methode getInstance() */
  private SnapshotManager()
  {
    super();
  }

  /**
   * Erzeugt eine neue SnapshotManager-Instanz oder gibt eine schon
   * existierende zurück.
   * @return neue oder bereits zuvor benutzte Instanz von SnapshotManager
   */
  public static synchronized SnapshotManager getInstance()
  {
    if (instance == null)
      instance = new SnapshotManager();

    return instance;
  }

  /**
   * Erstellt einen Dialog, in dem die zu druckende Komponente
   * ausgewählt werden kann. Anschließend wird die ausgewählte
   * Komponente gedruckt.
   * @param window zugehöriges Window des Dialogs.
   * @param preview true, wenn der Snapshot nur in einem Preview-Fenster
   *        gezeigt werden soll.
   */
  public void doSnapshot(Window window, boolean preview)
  {

    this.preview = preview;

    // The selector runs on its own thread so the caller returns at once while the user chooses a
    // component.
    SnapshotThread printing = new SnapshotSelectorThread(window);
    
    printing.start();

  }

  /**
   * Druckt ein Screenshot von der
   * ganzen Komponente comp.<br>
   * Der Druck selbst wird auf dem Event-Thread angestoßen.
   * @param comp zu druckende Komponente.
   */
  private void printComponent(Component comp)
  {

    Window window = null;
    if (comp instanceof Window)
      window = (Window)comp;
    else
      window = (Window)SwingUtilities.getAncestorOfClass(Window.class, comp);

    final Window useWindow = window;
    try
    {
      // Der Cursor soll sich wie üblich "arbeiten" symbolisieren.
      comp.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      Component c = null;
      // For a window, the first child is printed instead of the window itself; a window with no
      // children throws here and reaches the catch below.
      if (comp instanceof Window)
         c = ((Container)comp).getComponent(0);
      else
        c = comp;

      final Component useComp = c;
      SwingTask.invokeLater(
          new Runnable()
          {
            public void run()
            {
              try
              {
                // Looks upward for a containing PrintableComponent, so a nested child is printed
                // through its printable ancestor rather than as a bare screenshot.
                Container parent = SwingUtilities.getAncestorOfClass(
                    PrintableComponent.class, useComp);
                
                if (parent != null)
                  FOWriter.printComponent((PrintableComponent)parent, preview);
                else if (useComp instanceof PrintableComponent)
                  FOWriter.printComponent((PrintableComponent)useComp, preview);
                else
                  FOWriter.printComponent(new PrintComponentWrapper(useComp), preview);
              }
              catch (Exception ex)
              {
                Log.write(ex);
                ShowMessageDialogInvoker.handleException(useWindow, ex);
              }
            }
          });
    }
    catch (Exception e)
    {
      // Fehler protokollieren und anzeigen
      Log.write(e);
      ShowMessageDialogInvoker.handleException(window, e);
    }
    finally
    {
      // Resets the cursor as soon as the print is queued, not when it finishes, because
      // invokeLater does not wait.
      comp.setCursor(Cursor.getDefaultCursor());
    }
  }


  /**
   * Thread zur Bearbeitung eines Snapshots.<br>
   * printComp ist die zu druckende Komponente.
   */
  private class SnapshotThread extends Thread
  {

    protected Component printComp;

    public SnapshotThread(Component printComp)
    {
      super();
      // Minimum priority keeps the snapshot thread from competing with the UI thread.
      setPriority(Thread.MIN_PRIORITY);

      this.printComp = printComp;
    }

    public void run()
    {
      printComponent(printComp);
    }

  }


  /**
   * Eine Sub-Klasse, um dazu eine Liste mit den Komponenten
   * anzuzeigen. In dieser Liste kann der Anwender die Komponente
   * selbst auswaehlen, von der ein Screenshot erzeugt werden soll.
   */
  private class SnapshotSelectorThread extends SnapshotThread
  {

    // Variablendeklaration
    protected final Window window;

    public SnapshotSelectorThread(Window window)
    {
      super(null);

      this.window = window;
    }

    public void run()
    {
      SnapshotSelector snapshotSelector = new SnapshotSelector(window);
      // Waits for the user's choice; null means the selection was canceled, and then nothing is
      // printed.
      this.printComp = snapshotSelector.getComponent();

      // Anwender hat sich für eine Komponente entschieden
      if (printComp != null)
        super.run();
    }

  }

}
