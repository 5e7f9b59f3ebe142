package net.lorrerel.GUI.print;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.dialogs.BusyDialog;
import net.lorrerel.GUI.dialogs.InformationDialog;
import net.lorrerel.GUI.events.PrintComponentEvent;
import net.lorrerel.GUI.events.PrintComponentListener;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.Settings;
import net.lorrerel.common.XMLHelper;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.Job;

import org.apache.fop.apps.FopFactory;
import org.w3c.dom.Document;

/**
 * Regelt das effektive Printing, Preview und Exporting auf Festplatte.
 */
public class PrintRunner extends Job
  implements PrintComponentListener, ActionListener
{
  // -- Klassenvariablen --------------------------------------------

  private static final Logger LOG = Logger.getLogger(PrintRunner.class.getName());

  private static boolean debug
      = Configuration.getInstance().isDebug();

  // -- Objektvariablen ---------------------------------------------

  private PrintableComponent comp;

  private boolean preview = true;

  private PrintComponentEvent event;

  private BusyDialog busyDialog;

  private Frame dialogParent;

  private boolean previewCanceled = false;

  // -- Konstruktoren -----------------------------------------------

  /**
   * Erzeugt einen neuen <code>PrintRunner</code>.
   * @param comp Zu druckende Komponente.
   * @param preview <code>true</code> wenn nur eine Print-Preview angezeigt
   *                werden soll, oder <code>false</code> wenn direkt gedruckt
   *                werden soll.
   */
  public PrintRunner(PrintableComponent comp, boolean preview)
  {
    this.comp = comp;
    this.preview = preview;

    // A null component is replaced by a wrapper around null, so the rest of the class never
    // handles comp itself as null.
    if (this.comp == null)
      this.comp = new PrintComponentWrapper(null);
    
    Component parent;
    if(this.comp instanceof Component)
      parent = (Component)this.comp;
    else
    {
      // Without a component the dialogs are parented to the focused frame, or else to a new
      // invisible JFrame so that a Frame is never missing.
      parent = SelectionManager.getInstance().getFocusedFrame(); 
      if(parent == null)
        parent = new JFrame();
    } // if
    // If the component is not itself a Frame and has no Frame ancestor, dialogParent stays null.
    this.dialogParent = (parent instanceof Frame ? (Frame)parent :
                         (Frame)SwingUtilities.getAncestorOfClass(Frame.class, 
                        parent));
    this.busyDialog
        = new BusyDialog(this.dialogParent, GuiLocalization.getInstance()
                                 .getString("net.lorrerel.GUI.print.FOWriter."
                                 + "BusyDialog.Title"), true);
    // Bei Screenshots wird der BusyDialog nicht gestartet.
    boolean screenshot = false;
    // Only a wrapper that reports isScreenshot() suppresses the busy dialog; every other component
    // starts it at once.
    if (this.comp instanceof PrintComponentWrapper)
      if (((PrintComponentWrapper)this.comp).isScreenshot())
        screenshot = true;
    if (!screenshot)
      this.busyDialog.asynchronousOperationStarted(
          new AsynchronousOperationEvent("Start"));
    // The cancel button only sets previewCanceled; the steps that are already running finish, and
    // run() stops at its next check.
    this.busyDialog.addCancelButtonActionListener(this);
  }

  public String toString()
  {
    return "PrintPreview-Generator";
  }

  /**
   * Testet, ob ein Type unterstuetzt ist.
   * 
   * Diese Routine testet, ob der abgespeicherte Standard-Exporttyp
   * unterstuetzt wird.
   *   
   * Im Moment kann es nur fuer einzelne Tabellen (und Viewports mit Tabellen,
   * die aber eh dieselbe Groesse wie die Tabelle haben) passieren, daß ein
   * Typ nicht unterstuetzt wird.
   * 
   * @param type Nummer des Exporttypes.
   * @param printableComponent Zu druckende Komponente.
   * @param withWarning <CODE>true</CODE>, wenn ein Dialog bei nicht
   *                    unterstuetzten Typen angezeigt werden soll.
   * @return <CODE>true</CODE>, wenn der Typ unterstuetzt ist.
   */
  static boolean isExportTypeSupported(int type, PrintableComponent 
                                       printableComponent, boolean withWarning)
  {
    // Nur die Typen 2 und 1 muessen weiter getestet werden
    if (type != 2 &&
        type != 1)
      return true;
    
    // Wenn es keine Komponente ist, die drucken will, koennen wir ebenso
    // schliessen
    if (!(printableComponent instanceof PrintComponentWrapper))
      return true;
    // Es ist ein Viewport und der Viewport enthaelt eine Tabelle
    if (((PrintComponentWrapper)printableComponent)
        .getWrappedComponent() instanceof JViewport
        && ((JViewport)((PrintComponentWrapper)printableComponent)
            .getWrappedComponent()).getComponent(0) instanceof GroupableTable)
      return true;
    // Nur eine Tabelle, sollte drucken koennen
    if (((PrintComponentWrapper)printableComponent)
        .getWrappedComponent() instanceof GroupableTable)
      return true;
    
    // Holt uns eine Komponente hervor
    Component component = null;
    // The wrapper case always returned earlier, so here only a plain Component or null is left;
    // the warning dialog then uses that as its parent.
    if (printableComponent instanceof PrintComponentWrapper)
      component = ((PrintComponentWrapper)printableComponent)
          .getWrappedComponent();
    else if (printableComponent instanceof Component)
      component = (Component)printableComponent;
    
    // Dialog anzeigen, wenn noetig
    if (withWarning)
    {
      JOptionPane warningPane = new JOptionPane(GuiLocalization.getInstance().
          formatMessage("net.lorrerel.GUI.print.PrintRunner."
                        + "unsupportedExportType.Message.text", new Object[]
          {exportTypeToString(type)}), JOptionPane.WARNING_MESSAGE);
      JDialog warningDialog
          = warningPane.createDialog(DialogUtilities.getFrame(component),
          GuiLocalization.getInstance().getString("net.lorrerel.GUI.print."
                                                  + "PrintRunner."
                                                  + "unsupportedExportType."
                                                  + "Message.title"));
      warningDialog.setModal(true);
      warningDialog.setVisible(true);
    }
    // Type ist nicht unterstuetzt
    return false;
  }

  // -- Hilfsmethoden -------------------------------------------

  /**
   * Konvertiert den als int uebergebenen Typ in einen Type als Strings.
   * @param type Nummer des Types
   * @return Type des Types wie im Dialog angezeigt
   */
  private static String exportTypeToString(int type)
  {
    // Export types are matched against the getUniqueID() of the registered PrintRenderer
    // instances; entries of any other type are skipped.
    Iterator it = FOWriter.getRenderers().iterator();
    while (it.hasNext())
    {
      Object render = it.next();
      if (render instanceof PrintRenderer)
      {
        PrintRenderer pr = (PrintRenderer)render;
        if (pr.getUniqueID() == type)
          return pr.getDisplayName();
      } // if
    } // while
    
    // An ID with no matching renderer throws, which also aborts the warning in
    // isExportTypeSupported.
    throw new IllegalArgumentException("Invalid Type " + type + " requested.");
  } // exportTypeToString

  /**
   * Liefert uns die Komponente, fuer die der Dialog angezeigt werden soll.
   */
  private Component getComponent()
  {
    if (comp instanceof PrintComponentWrapper)
      return ((PrintComponentWrapper)comp).getWrappedComponent();    
    if (comp instanceof Component)
      return (Component)comp;   
    return null;
  }

  public void actionPerformed(ActionEvent evt)
  {
    previewCanceled = true;
  }

  // -- Events -----------------------------------------------


  // PrintComponentListener
  public void abortPrinting()
  {
    previewCanceled = true;
  }

  public void printingEnded(PrintComponentEvent evt)
  {
    // A null event counts as an abort: the busy dialog is ended and run() is never started.
    if (!isAborted() && evt !=null)
    {
      if (evt.getThrowable() != null)
      {
        // Spezieller Handler für ComponentPrintExceptions
        if (evt.getThrowable() instanceof ComponentPrintException)
        {
          // A ComponentPrintException only shows a warning and then falls through, so the job
          // still starts with whatever document the event holds.
          InformationDialog dlg = new InformationDialog(busyDialog, true);
          dlg.setDefaultIcon(JOptionPane.WARNING_MESSAGE);
          dlg.setParameters(
              GuiLocalization.getInstance().
                      getString("net.lorrerel.UIManager."
                                                        + "JOptionPane."
                                                        + "InformationTitle"),
                                                        evt.getThrowable().
                      getMessage(),
              GuiLocalization.getInstance()
                      .getString("net.lorrerel.GUI.UIManager.OkButtonText"));
          dlg.show();
          dlg.dispose();
        }
        else
        {
        // Any other throwable ends the busy dialog and returns without starting the job, so run()
        // never reads a failed event.
        this.busyDialog
        .asynchronousOperationEnded(new AsynchronousOperationEvent("Exception")); 
        LOG.log(Level.SEVERE, "Print preview not possible",evt.getThrowable());
        ShowMessageDialogInvoker.handleException(
            DialogUtilities.getFrame(comp instanceof Component ? 
                (Component)comp : null), evt.getThrowable());
        return;
        }
      }

      // The event must be stored before start(), since run() reads the document and template from
      // it.
      event = evt;
      start();
    }
    else
      this.busyDialog.asynchronousOperationEnded(
          new AsynchronousOperationEvent("Aborted"));
  }

  public void updatePrintStatus(String message)
  {
    this.busyDialog.setTitle(message);
  }

  public boolean isAborted()
  {
    return previewCanceled;
  }

  // -- Prozessmethoden -----------------------------------------------

  /**
   * Führt die Aktionen auf dem neuen Thread aus.
   */
  public void run()
  {
    try
    {
      // Cancel is checked between each costly step, so an abort during the transform setup leaves
      // before any renderer or dialog is opened.
      if (previewCanceled)
        return;
      // Wir extrahieren das DOM-Dokument und transformieren es
      Source xmlData = new DOMSource(event.getDocument());
      
      if (previewCanceled)
        return;      
      Transformer transformer = 
        FOWriter.getTransformer(event.getTemplate());
      // Debug
      if (debug) debugPrint(transformer, xmlData);

      if (previewCanceled)
        return;
      
      // Test auf Export-Type 
      PrintRenderer renderer = null;
      if (!preview)
      {
        // Export-Type aus Settings entnehmen
        Settings settings = Settings.getInstance();
        int exportType = settings
            .getInt(
                "net.lorrerel.GUI.PrintConstraints.ExportType",
                0);
        // Nicht unterstuetzter Typ: schon jetzt aus der Methode raus
        if (!isExportTypeSupported(exportType, comp, true))
          return;
        // Renderer fuer Export aus Liste holen
        try
        {	        
          renderer = FOWriter.getPrintRendererSelectable(
              transformer, xmlData, exportType, dialogParent);
        }
        catch (OperationVetoException ove)
        {
          // eine im Dialog ausgeloeste Cancel-Aktion
          return;
        }	        
      }	     
      final PrintRenderer finalRenderer = renderer;

      final String selectedNodeName = getSelectedNodeName();
      try
      {
        // Set before preview or export, because printPreview copies this parameter into
        // "header-text".
        transformer.setParameter("document-title", getTitle(comp, 
            selectedNodeName));
        // Transformieren
        if (preview)
          printPreview(transformer, xmlData, comp);
        else
        {
          // Es wurde abgebrochen oder es kommt gar nicht zum Download; in
          // beiden Faellen raus
          if (finalRenderer == null || !isExportTypeSupported(finalRenderer
                                                  .getUniqueID(), comp, true))
            return;            
          FOWriter.print(finalRenderer, dialogParent);
        }

        busyDialog.asynchronousOperationEnded(
            new AsynchronousOperationEvent("End"));
      }
      catch (OutOfMemoryError oom)
      {
        ShowMessageDialogInvoker.handleException(
              DialogUtilities.getFrame(getComponent()),
              new Throwable(GuiLocalization.getInstance().getString(
                  "net.lorrerel.GUI.print.Error.OutOfMemory")));
      }
      finally
      {
        // Cleared in every case, so dialogParent is null after a run and a second run() would have
        // no dialog parent.
        dialogParent = null;        
      }
    }
    catch (OutOfMemoryError oom)
    {
      ShowMessageDialogInvoker.handleException(
            DialogUtilities.getFrame(getComponent()),
            new Throwable(GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.print.Error.OutOfMemory")));
    }
    catch (Exception ex)
    {
      LOG.log(Level.SEVERE, "", ex);
      ShowMessageDialogInvoker.handleException(
          DialogUtilities.getFrame(getComponent()),ex);
    }
    finally
    {
      event = null;
      // The end event may already have been sent above; it is sent again here so every exit path,
      // including cancel and error, closes the busy dialog.
      this.busyDialog
      .asynchronousOperationEnded(new AsynchronousOperationEvent("End"));
      // Dem Dialog mitteilen, daß er sich entsorgen darf
      this.busyDialog.dispose();
      // After this the runner cannot report any more status; updatePrintStatus would then fail on
      // a null dialog.
      busyDialog = null;
    } // try

  } // run

  /**
   * Schreibt XML und FO für den Debug-Modus.
   * @param transformer Das verwendete Transformationsobjekt
   * @param xmlData Das xml-Dokument
   */
  private void debugPrint(Transformer transformer, Source xmlData)
  {
	  try {
      // All three debug files use fixed names in the temp folder, so each debug run overwrites the
      // last one.
      File foFile
          = new File(FileUtilities.getTempFolder(true), "out.fo");
      File htmlFile
          = new File(FileUtilities.getTempFolder(true), "out.html");
      File xmlFile
          = new File(FileUtilities.getTempFolder(true), "out.xml");
      writeDocumentPrettyPrinted(event.getDocument(), xmlFile);
          // output FO
      transformToFile(transformer, xmlData, foFile);
          // output HTML from FO
      Transformer thtml
          = FOWriter
          .getTransformer(
              ResourceUtilities.getResourceURL(
                  "resources/print/fo2html.xsl"));
      transformToFile(thtml, new StreamSource(foFile), htmlFile);
        } catch (Exception debugEx) {
          LOG.log(Level.INFO, "Error in FOWriter debug output", debugEx);
        }
  } // debugPrint

  /**
   * Nimmt das transformierte XML-Dokument und schreibt es in eine Datei.
   * @param transformer  Das verwendete Transformationsobjekt
   * @param xmlData      Das xml-Dokument
   * @param file         Dateiname, in den das Resultat geschrieben werden
   *                     soll.
   * @throws TransformerException
   * @throws IOException
   */
  private void transformToFile(Transformer transformer, Source xmlData,
                               File file) 
                        throws TransformerException, IOException
  {
    // The stream is closed in finally even if the transform throws, so the file handle is never
    // left open.
    FileOutputStream out = new FileOutputStream(file);
    try
    {
      transformer.transform(xmlData, new StreamResult(out));
    } // try
    finally
    {
      out.close();
    } // finally
  } // transformToFile

  /**
   * Schreibt XML pretty-printed in eine Datei
   * @param node Ein Document node
   * @param file Die out file
   * @throws IOException
   */
  private void writeDocumentPrettyPrinted(Document node, File file)
                                          throws IOException
  {
    Properties props = new Properties();
    // Hiermit wird der Output schoener formatiert    
    props.put("indent", "yes");
    FileOutputStream out = new FileOutputStream(file);
    try
    {
      XMLHelper.writeDocument(node, out, props);
    } // try
    finally
    {
      out.close();
    } // finally
  }


  /**
   * Formatiert das XML-Dokument in FO-PDF und startet den Viewer.
   */
  private void printPreview(Transformer transformer, Source useData,
                            final PrintableComponent sourceComponent)
  {
    // A new FopFactory is created for every preview; the dialog receives it together with the
    // already configured transformer.
    FopFactory driver = FopFactory.newInstance();
    // Appending "" turns a null title into the text "null" rather than passing null on as the
    // parameter.
    transformer.setParameter("header-text", 
        transformer.getParameter("document-title") + "");
    // The dialog is built on the event thread; run() returns at once and its finally then ends the
    // busy dialog while the preview is still opening.
    SwingTask.invokeLater(new Runnable()
      {
        public void run()
        {
          PrintPreviewDialog dialog = new PrintPreviewDialog(
              sourceComponent);
          dialog.setPrintParams(driver, transformer, useData);
          dialog.setVisible(true);
        }
    });
  } // printPreview

  /**
   * Liefert uns den Namen des selektierten Nodes (sofern einer ausgewaehlt
   * wurde).
   * @return Name des Nodes oder <code>null</code> wenn nicht eindeutig
   *         Node ermittelt werden konnte.
   * @throws CommandFailedException
   * @throws InvocationTargetException
   * @throws InterruptedException  
   */
  private String getSelectedNodeName() throws CommandFailedException,
                                              InvocationTargetException,
                                              InterruptedException
  {
    final List<Node> selectedNodes = new ArrayList<Node>();
    // The selection is read on the event thread and copied into a local list, so no Swing state is
    // touched from the worker thread.
    SwingTask.invokeAndWait(new Runnable()
    {
      public void run()
      {
        selectedNodes.addAll(SelectionManager.getInstance().getSelectedNodes());
      } // run
    }); // invokeAndWait
    
    // A title suffix is added only for exactly one selected node; none or several give null, so no
    // suffix is added.
    if (selectedNodes.size() == 1)
    {
      return DisplayNameAttribute.getInstance().get(selectedNodes.get(0),
          "");
    }
    else
      return null;    
  }

  /**
   * Liefert uns den Titel fuer das uebergebene Objekt, sofern es sich um
   * eine <code>Component</code> handelt (dann wird es getestet ob Parents
   * <code>JTabbedPane</code>s sind und wenn ja, wird der Name des aktuellen
   * Tabs zurueckgeliefert).
   * @param printableComponent Eine PrintableComponent.
   * @param selectedNode Name des selektierten Nodes oder <code>null</code>.
   * @return Passender Titel; ohne gefundenen Tab und ohne Node ein leerer
   *         String.
   */
  private String getTitle(PrintableComponent printableComponent,
                          String selectedNode)
  {
    // Holt uns eine Komponente hervor
    Component component = null;
    if (printableComponent instanceof PrintComponentWrapper)
      component = ((PrintComponentWrapper)printableComponent)
          .getWrappedComponent();
    else if (printableComponent instanceof Component)
      component = (Component)printableComponent;
    
    // Suche nach Tabs wenn notwendig
    if (component != null)
      component = getTabbedPane(component);   
    
    // Example: tab "Alarme" selected and node "K1" give "Alarme (K1)"; with no tab pane it is "
    // (K1)" with a leading space.
    StringBuilder title = new StringBuilder(component instanceof JTabbedPane ?
        ((JTabbedPane)component).getTitleAt(
          ((JTabbedPane)component).getSelectedIndex()) : "");
    
    if (selectedNode != null)
    {
      title.append(" (");
      title.append(selectedNode);
      title.append(")");
    }
    
    return title.toString();
  }

  /**
   * Liefert die naechste uebergeordnete <code>JTabbedPane</code> der
   * Komponente oder <code>null</code>, falls es keine gibt.
   */
  private JTabbedPane getTabbedPane(Component comp)
  {
    Component parent = comp.getParent();

    if (parent == null)
      return null;
    
    if (parent instanceof JTabbedPane)
      return (JTabbedPane)parent;
    
    // Walks up the parent chain recursively until a JTabbedPane or the top-level container is
    // reached.
    return getTabbedPane(parent);
  }

}
