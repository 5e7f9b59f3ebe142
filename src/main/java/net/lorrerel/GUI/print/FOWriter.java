/*
 * Builds printed and exported output from XSL-FO for the GUI. A component writes itself to an XML
 * document, a Transformer compiled from an XSL sheet and given the page settings turns that
 * document into FO, and a PrintRenderer feeds the FO to an Apache FOP factory. Output either goes
 * to the screen and a printer through a GUIRenderer, or to a file through a registered
 * FilePrintRenderer picked in a save dialog. The renderer registry, the font map, the print cache
 * and the last save directory are static and shared by all callers. Helpers also save components
 * as JPEG images and clear old temporary pictures.
 */
package net.lorrerel.GUI.print;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileSystemView;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.PageSetupAction;
import net.lorrerel.GUI.actions.PrintPreviewAction;
import net.lorrerel.GUI.actions.ScreenshotAction;
import net.lorrerel.GUI.dialogs.PageSetupMarginsPanel;
import net.lorrerel.GUI.dialogs.PageSetupPaperPanel;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.cache.DiskCache;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.Settings;
import net.lorrerel.common.imageio.ImageIONoLeak;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

import org.apache.fop.apps.FopFactory;
import org.apache.fop.render.awt.AWTRenderer;
import org.jetbrains.annotations.NonNls;
import org.w3c.dom.Document;

public class FOWriter {
    private static final Logger LOG = Logger.getLogger(FOWriter.class.getName());

    /**
     * Registry of every available renderer, in registration order; the save dialog and the lookup
     * by type code both read it.
     */
    private static final Collection<PrintRenderer> renderers = new ArrayList<PrintRenderer>();

    /**
     * Built when the class loads, in the print folder under the cache directory; its size limit is
     * read from Configuration, with a built-in default.
     */
    private static DiskCache printCache = DiskCache.createPrintCache(getDefaultCacheRoot(), Configuration.getInstance().getLong("net.lorrerel.GUI.print.PrintCache.maxDiskCacheSize", 20485760L));

    /**
     * Maps Java font family names to the names written into FO; lookups go through getFOFont.
     */
    private static final Map<String, String> MAP_FO_FONT_NAMES = new HashMap<String, String>();

    static {
        // Every failure here is caught and logged, so the class still loads, but the font map or
        // the renderer list may then be incomplete.
        try {
            // predefined font mappings; the map keeps no insertion order
            MAP_FO_FONT_NAMES.put("SansSerif", "sans-serif");
            MAP_FO_FONT_NAMES.put("Serif", "serif");
            MAP_FO_FONT_NAMES.put("Monospaced", "monospace");
            MAP_FO_FONT_NAMES.put("Helvetica", "Helvetica");
            MAP_FO_FONT_NAMES.put("Times New Roman", "Times");
            MAP_FO_FONT_NAMES.put("Courier New", "Courier");
            MAP_FO_FONT_NAMES.put("Symbol", "Symbol");
            MAP_FO_FONT_NAMES.put("WingDings", "ZapfDingbats");

            // These three become the file output types offered in the save dialog.
            addRenderer(new PDFRenderer());
            addRenderer(new HTMLRenderer());
            addRenderer(new TXTRenderer());
        } catch (Exception ex) {
            // Logged rather than rethrown, because a failure in a static initializer would make
            // every later use of FOWriter fail.
            LOG.log(Level.SEVERE, "FOWriter-initialization failed! Printing will not be possible!", ex);
        }
    }

    /**
     * Returns the map's live key set, so callers see the Java family names that have a mapping, in
     * no fixed order.
     */
    public static Collection<String> getSupportedFonts() {
        return MAP_FO_FONT_NAMES.keySet();
    }

    /**
     * Creates the folder if needed before it is returned, so the cache can write into it straight
     * away.
     */
    protected static PlatformFile getDefaultCacheRoot() {
        final PlatformFile cacheRoot = PlatformManager.fileFromLocalPath(FileUtilities.getCacheFolder(false), "print");
        cacheRoot.mkdirs();
        return cacheRoot;
    }

    public static DiskCache getPrintCache() {
        return printCache;
    }

    /**
     * Each call creates a new, empty file named print*.jpg in the platform's temporary folder.
     */
    public static PlatformFile getNextTempPictureFileName() throws IOException {
        return PlatformManager.createTempFile("print", ".jpg");
    }

    /**
     * Finds the temporary folder by creating a probe file in it, then deletes every print*.jpg
     * there, including the probe itself.
     */
    public static void removePrintTempFiles() {
        try {
            // A null result means there is no folder to clean, so the method returns without doing
            // anything.
            PlatformFile dir = getNextTempPictureFileName();
            if (dir == null) {
                return;
            }

            // A file with no parent is taken to live in the working directory.
            dir = dir.getParentPlatformFile();
            if (dir == null) {
                dir = PlatformManager.fileFromLocalPath(".");
            }

            // The filter deletes files as a side effect while it is listing them, so the array
            // that list returns is not used.
            dir.list(new FilenameFilter() {
                         public boolean accept(File pathname, String name) {
                             if (name.startsWith("print") && name.endsWith(".jpg")) {
                                 PlatformFile tempFile = null;
                                 try {
                                     tempFile = PlatformManager.fileFromLocalPath(pathname + "/" + name);
                                     tempFile.deleteFile();
                                 } catch (Exception ex) {
                                     LOG.log(Level.WARNING, "Could not delete temporary print file " + tempFile, ex);
                                 }
                                 // A file that could not be deleted is still counted as matched,
                                 // so one failure does not stop the others from being tried.
                                 return true;
                             }

                             return false;
                         }
                     }
            );
        } catch (IOException ex) {
            LOG.log(Level.WARNING, "Could not delete temporary print files", ex);
        }
    }

    /**
     * Temporarily sets the component to its preferred size, paints it onto a white RGB image,
     * restores its old bounds and writes the image as a JPEG. Returns the size that was actually
     * painted.
     */
    public static Dimension saveComponentAsJPEG(final Component myComponent, final PlatformFile file) throws IOException {

        Dimension size = myComponent.getPreferredSize();
        final Rectangle oldBounds = myComponent.getBounds();

        // A width or height of zero would make the image constructor throw, so the fallback keeps
        // the export working.
        if (size.height == 0 || size.width == 0) {
            LOG.log(Level.WARNING, "Component did not set preferred size while saving in FOWriter.saveComponentAsJPEG: " + myComponent + "/" + file);
            // fall back to a small default size
            size = new Dimension(60, 60);
        }

        try {
            // Layout needs real bounds before printAll can paint anything, which is why validate
            // is called right after.
            myComponent.setBounds(0, 0, size.width, size.height);
            myComponent.validate();
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "Unexpected Error in FOWriter.saveComponentAsJPEG", ex);
        }

        // The image type has no alpha channel, which suits JPEG.
        BufferedImage myImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);

        //Creates a Graphics2D, which can be used to draw into this BufferedImage.
        Graphics2D g2 = myImage.createGraphics();
        g2.setBackground(Color.white);
        g2.setColor(Color.white);
        // Fills the image with white first, so any area the component does not paint shows white
        // in the JPEG.
        g2.clearRect(0, 0, size.width, size.height);

        //Renders the entire component to this Graphics2D.
        myComponent.printAll(g2);
        // Restores the bounds so the live component looks as it did before the capture.
        myComponent.setBounds(oldBounds);
        saveJPEGImage(myImage, file);
        return size;
    }

    public static void saveJPEGImage(BufferedImage image, final PlatformFile file) throws IOException {
        ImageIONoLeak.write(image, "jpg", file.toFile());
    }


    /**
     * Adds a menu with page setup, print preview, print and screenshot actions to the component;
     * the actions come from the shared ActionManager factory.
     */
    public static void addPrintPopup(final JComponent comp) {
        final JComponent parent = comp;
        final JPopupMenu popup = new JPopupMenu();
        JMenuItem item = new JMenuItem();

        item.setAction(ActionManager.getActionFactory().getAction(PageSetupAction.class));
        popup.add(item);
        item = new JMenuItem();

        item.setAction(ActionManager.getActionFactory().getAction(PrintPreviewAction.class));
        popup.add(item);
        item = new JMenuItem();

        item.setAction(ActionManager.getActionFactory().getAction(PrintAction.class));
        popup.add(item);
        item = new JMenuItem();

        item.setAction(ActionManager.getActionFactory().getAction(ScreenshotAction.class));
        popup.add(item);

        //Create a popup menu listener and
        //attach it to the component.
        MouseListener popupListener = new MouseAdapter() {
            // Testing isPopupTrigger only on release matches the platforms that fire the popup
            // gesture when the mouse button is released.
            public void mouseReleased(MouseEvent me) {
                if (me.isPopupTrigger()) {
                    popup.show(parent, me.getX(), me.getY());
                }
            }
        };

        comp.addMouseListener(popupListener);
    }


    /**
     * Drops the first two hex digits, the alpha byte. For example 0xFF336699 becomes ff336699 and
     * then #336699; the input needs an alpha byte that gives eight hex digits.
     */
    public static String getHTMLColor(final int rgbcolor) {
        return "#" + Integer.toHexString(rgbcolor).substring(2);
    }

    /**
     * Families with no mapping fall back to "any", for example "Arial" returns "any" and "Courier
     * New" returns "Courier".
     */
    public static String getFOFont(final String family) {
        final String result = MAP_FO_FONT_NAMES.get(family);
        if (result == null) {
            return "any";
        }
        return result;
    }

    /**
     * Fills params with XSL parameter values read from the user's page setup: margins, header and
     * footer sizes, alignment and text, and the page size. Lengths pass through
     * convertInternToExternDisplay.
     */
    private static void assignPrintSettings(@NonNls Map<String, String> params) {

        // These FO fragments replace the &p and &P codes in header and footer text, so FOP inserts
        // the current page number and the last page number.
        final String currentPage = "<fo:page-number/>";
        final String allPages = "<fo:page-number-citation ref-id=\"last-page\"/>";

        final Settings settings = Settings.getInstance();
        // Orientation is read here but used only at the end, where it decides whether width and
        // height are swapped.
        Integer orientation = settings.get(Integer.class, "net.lorrerel.GUI.PrintConstraints.Orientation", PageSetupMarginsPanel.PORTRAIT);

        params.put("margin-left", ConversionUtilities.convertInternToExternDisplay(settings.get(Double.class, "net.lorrerel.GUI.PrintConstraints.Margin.Left", PageSetupMarginsPanel.DEFAULT_MARGIN_LEFT)));
        params.put("margin-right", ConversionUtilities.convertInternToExternDisplay(settings.get(Double.class, "net.lorrerel.GUI.PrintConstraints.Margin.Right", PageSetupMarginsPanel.DEFAULT_MARGIN_RIGHT)));
        params.put("margin-top", ConversionUtilities.convertInternToExternDisplay(settings.get(Double.class, "net.lorrerel.GUI.PrintConstraints.Margin.Top", PageSetupMarginsPanel.DEFAULT_MARGIN_TOP)));
        params.put("margin-bottom", ConversionUtilities.convertInternToExternDisplay(settings.get(Double.class, "net.lorrerel.GUI.PrintConstraints.Margin.Bottom", PageSetupMarginsPanel.DEFAULT_MARGIN_BOTTOM)));
        params.put("header-height", ConversionUtilities.convertInternToExternDisplay(settings.get(Double.class, "net.lorrerel.GUI.PrintConstraints.Header.Height", PageSetupMarginsPanel.DEFAULT_HEADER_HEIGHT)));
        params.put("footer-height", ConversionUtilities.convertInternToExternDisplay(settings.get(Double.class, "net.lorrerel.GUI.PrintConstraints.Footer.Height", PageSetupMarginsPanel.DEFAULT_FOOTER_HEIGHT)));
        params.put("header-align", settings.get(String.class, "net.lorrerel.GUI.PrintConstraints.Header.Alignment", "center"));
        params.put("footer-align", settings.get(String.class, "net.lorrerel.GUI.PrintConstraints.Footer.Alignment", "center"));

        String lineTxt;

        lineTxt = settings.get(String.class, "net.lorrerel.GUI.PrintConstraints.Footer.Text", PageSetupMarginsPanel.DEFAULT_FOOTER_TEXT);
        // For example "Page &p of &P" becomes "Page <fo:page-number/> of" followed by the
        // citation. The match is case-sensitive and the inserted text contains neither code, so
        // the order of the two replacements does not matter.
        lineTxt = lineTxt.replaceAll("&p", currentPage);
        lineTxt = lineTxt.replaceAll("&P", allPages);
        params.put("footer-text", lineTxt);

        lineTxt = settings.get(String.class, "net.lorrerel.GUI.PrintConstraints.Header.Text", " ");
        lineTxt = lineTxt.replaceAll("&p", currentPage);
        lineTxt = lineTxt.replaceAll("&P", allPages);
        params.put("custom-header-text", lineTxt);
        params.put("header-text", ""); // empty by default; the GUI renderer sets it from the document title


        //----- Paper

        Integer paperType = settings.get(Integer.class, "net.lorrerel.GUI.PrintConstraints.PaperType", PageSetupPaperPanel.DEFAULT_PAPERTYPE);

        final Double width;
        final Double height;

        // Type 4 means custom, so the size comes from the saved width and height; any other type
        // indexes the built-in PAPER_SIZES table.
        if (paperType != 4)   // paperType=Custom
        {
            width = PageSetupPaperPanel.PAPER_SIZES[paperType][0];
            height = PageSetupPaperPanel.PAPER_SIZES[paperType][1];
        } else {
            width = settings.get(Double.class, "net.lorrerel.GUI.PrintConstraints.PaperWidth", PageSetupPaperPanel.DEFAULT_PAPERWIDTH);
            height = settings.get(Double.class, "net.lorrerel.GUI.PrintConstraints.PaperHeight", PageSetupPaperPanel.DEFAULT_PAPERHEIGHT);
        }

        // In landscape the two are swapped, so a portrait width of W and height of H becomes a
        // page W high and H wide.
        params.put("page-width", ConversionUtilities.convertInternToExternDisplay(orientation.equals(PageSetupMarginsPanel.LANDSCAPE) ? height : width));
        params.put("page-height", ConversionUtilities.convertInternToExternDisplay(orientation.equals(PageSetupMarginsPanel.LANDSCAPE) ? width : height));
    }

    public static void printComponentPreview(final PrintableComponent comp) {
        printComponent(comp, true);
    }

    public static void printComponent(final PrintableComponent comp) {
        printComponent(comp, false);
    }

    /**
     * Closes any open preview dialog and deletes old temporary pictures before the new job starts,
     * then hands the work to a PrintRunner.
     */
    public static void printComponent(final PrintableComponent comp, boolean preview) {
        if (PrintPreviewDialog.getInstance() != null) {
            PrintPreviewDialog.getInstance().close();
        }

        // Old print*.jpg files are removed here because a new render may write fresh ones with the
        // same name pattern.
        removePrintTempFiles();
        printComponent(new PrintRunner(comp, preview), comp);
    }

    /**
     * Runs printToXML later on the Swing thread through SwingTask; the runner passed in receives
     * the XML. An error aborts the runner and shows a dialog.
     */
    private static void printComponent(final PrintRunner runner, final PrintableComponent comp) {
        SwingTask.invokeLater(new Runnable() {
            public void run() {
                try {
                    // Each job gets its own empty DOM document for the component to fill in.
                    Document componentDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                    comp.printToXML(componentDoc, runner);
                } catch (OutOfMemoryError oom) {
                    if (runner != null) {
                        runner.abortPrinting();
                    }
                    // Running out of memory is reported with a localized message, with the
                    // original error attached as the cause.
                    ShowMessageDialogInvoker.handleException(DialogUtilities.getFrame(comp.getComponent()), new Throwable(GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.Error.OutOfMemory"), oom));
                } catch (Exception ex) {
                    if (runner != null) {
                        runner.abortPrinting();
                    }
                    ShowMessageDialogInvoker.handleException(ex);
                    LOG.log(Level.SEVERE, "Print-Preview not possible", ex);
                }
            }
        }
        );
    }

    /**
     * Compiles the XSL sheet found at the URL, then sets the current page settings on it as
     * parameters.
     */
    public static Transformer getTransformer(URL xslFile) throws TransformerConfigurationException {
        final TransformerFactory tFactory = TransformerFactory.newInstance();
        final Transformer transformer = tFactory.newTransformer(new StreamSource(xslFile.toString()));
        // Parameters are cleared first so that only the values from reassignPrintParameters are
        // set afterwards.
        transformer.clearParameters();
        reassignPrintParameters(transformer);
        return transformer;
    }

    /**
     * Reads the settings again on each call, so calling it after the user changes the page setup
     * updates an existing transformer.
     */
    public static void reassignPrintParameters(final Transformer transformer) {
        final Map<String, String> params = new HashMap<String, String>();
        assignPrintSettings(params);
        for (Map.Entry<String, String> e : params.entrySet()) {
            transformer.setParameter(e.getKey(), e.getValue());
        }
    }

    /**
     * Runs the renderer. For on-screen rendering it then sends the filled AWTRenderer to a printer
     * job; a null renderer only shows a message that no exporter was found.
     */
    public static void print(PrintRenderer renderer, Component parent) {
        if (renderer != null) {
            renderer.render(parent);
            try {
                // File renderers have already written their output inside render, so only the GUI
                // renderer needs the printer step.
                if (renderer instanceof GUIRenderer) {
                    FOWriter.print(((GUIRenderer) renderer).getRenderer());
                }
            } catch (PrinterException pe) {
                ShowMessageDialogInvoker.handleException(parent, pe);
            }
        } else {
            // The message is read before invokeLater so that the Runnable only captures final
            // values.
            final String msg = GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.FOWriter.ErrorMessage.ExporterNotFound");
            final Component parentComp = parent;

            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(parentComp, msg, GuiLocalization.getInstance().getString("net.lorrerel.UIManager.JOptionPane.InformationTitle"), JOptionPane.INFORMATION_MESSAGE);
                }
            });
        }
    }

    public static PrintRenderer getPrintRendererSelectable(final Transformer transformer, final Source useData, final int defaultType, final Component parent) throws OperationVetoException {
        return getPrintRenderer(transformer, useData, defaultType, parent, true);
    }

    public static PrintRenderer getPrintRenderer(final Transformer transformer, final Source useData, final int type, final Component parent) throws OperationVetoException {
        return getPrintRenderer(transformer, useData, type, parent, false);
    }

    /**
     * Type -1 selects the on-screen GUIRenderer, the same code GUIRenderer.getUniqueID returns;
     * any other type opens a save dialog, and selectable decides whether the other file types are
     * offered as well.
     */
    public static PrintRenderer getPrintRenderer(final Transformer transformer, final Source useData, final int type, final Component parent, final boolean selectable) throws OperationVetoException {

        // Each call gets a new FOP factory, which the renderer then keeps with its print
        // parameters.
        FopFactory factory = FopFactory.newInstance();
        PrintRenderer renderer;

        if (type == -1) {
            renderer = new GUIRenderer(GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.FOWriter.print.gui"));
            renderer.setPrintParams(factory, transformer, useData, parent);
        } else {
            final RenderFileChooser chooser = new RenderFileChooser(parent, type, selectable);

            // A null file means the user cancelled the dialog, and the veto exception lets callers
            // stop without treating it as an error.
            if (chooser.getFile() == null) {
                throw new OperationVetoException();
            }

            renderer = chooser.getRenderer();
            renderer.setPrintParams(factory, transformer, useData, parent);

            // The file is only given to file renderers, since render writes to that target.
            if (renderer instanceof FilePrintRenderer) {
                File choosenFile = chooser.getFile();
                PlatformFile file = PlatformManager.fileFromLocalPath(choosenFile);
                ((FilePrintRenderer) renderer).setTargetFile(file);
            }
        }

        return renderer;
    }


    /**
     * Runs on an AvidSwingWorker. The renderer is the Pageable for a printer job, so the pages FOP
     * drew are what gets printed.
     */
    public static void print(final AWTRenderer renderer) throws PrinterException {

        new AvidSwingWorker<Void>() {

            public Void construct() throws Exception {
                final PrinterJob pj = PrinterJob.getPrinterJob();
                pj.setPageable(renderer);
                // Printing starts only if the user confirms the system print dialog; cancelling
                // simply ends the task.
                if (pj.printDialog())//putting up a print dialog
                {
                    pj.print();
                }
                return null;
            }

            // Nothing needs to happen on the Swing thread once printing has finished.
            public void finished() {
            }
        }.start();
    }


    /**
     * Renderers registered later are offered after the earlier ones in the save dialog.
     */
    public static void addRenderer(PrintRenderer renderer) {
        renderers.add(renderer);
    }

    public static Collection<PrintRenderer> getRenderers() {
        return renderers;
    }

    /**
     * Returns the first FilePrintRenderer with the given type code.
     *
     * @param type
     * @return first FilePrintRenderer with the given type code or null if none matches
     */

    private static FilePrintRenderer getFileRendererForType(int type) {
        // The list is searched in registration order, so if two renderers share an ID the earlier
        // one wins.
        for (PrintRenderer renderer : getRenderers()) {
            if (renderer.getUniqueID() == type && renderer instanceof FilePrintRenderer) {
                return (FilePrintRenderer) renderer;
            }
        }

        return null;
    }

    /**
     * Opens a save dialog as soon as it is constructed. Afterwards getFile and getRenderer give
     * the chosen file and the renderer of the chosen file type, and getFile is null if the dialog
     * was cancelled.
     */
    private static final class RenderFileChooser {
        /**
         * Static, so every later save dialog starts in the folder the user last saved to.
         */
        private static String lastFilePath = ".";
        private File targetFile;
        private final boolean selectable;
        private FilePrintRenderer selectedRenderer;


        /**
         * @param parent
         * @param defaultType
         * @param selectable  true: more types than the selected one are selectable
         */
        public RenderFileChooser(Component parent, int defaultType, boolean selectable) {
            // selectable must be set before showDialog, because showDialog reads it.
            this.selectable = selectable;
            showDialog(parent, defaultType);
        }

        public FilePrintRenderer getRenderer() {
            return selectedRenderer;
        }

        public void showDialog(Component parent, int defaultType) {
            // The default type decides the dialog title and the filter that is selected at first.
            selectedRenderer = getFileRendererForType(defaultType);

            Frame dialogParent = DialogUtilities.getFrame(parent);
            FileSystemView fileView = FileSystemView.getFileSystemView();
            JFileChooser chooser = new JFileChooser(fileView);
            chooser.setDialogTitle(selectedRenderer.getDialogTitle());
            chooser.setCurrentDirectory(fileView.createFileObject(lastFilePath));
            // With the accept-all filter turned off, every filter is a PrintFileFilter, which the
            // cast after the dialog closes depends on.
            chooser.setAcceptAllFileFilterUsed(false);

            final PrintFileFilter defaultFilter = new PrintFileFilter(selectedRenderer);
            chooser.addChoosableFileFilter(defaultFilter);

            // The default type was added already, so it is skipped here to avoid listing it twice.
            if (selectable) {
                for (PrintRenderer printRenderer : FOWriter.getRenderers()) {
                    if (printRenderer instanceof FilePrintRenderer) {
                        FilePrintRenderer frenderer = (FilePrintRenderer) printRenderer;
                        if (frenderer.getUniqueID() != defaultType) {
                            chooser.addChoosableFileFilter(new PrintFileFilter(frenderer));
                        }
                    }
                }
            }

            // Selects the default filter, so the default type is picked even when other types were
            // added after it.
            chooser.setFileFilter(defaultFilter);

            // Reset before the dialog is shown, so cancelling leaves null and callers read that as
            // a veto.
            targetFile = null;
            if (chooser.showSaveDialog(dialogParent) != JFileChooser.APPROVE_OPTION) {
                return;
            }

            // The user may have switched the file type in the dialog, so the renderer is taken
            // from the filter that is selected now.
            final PrintFileFilter fileFilter = (PrintFileFilter) chooser.getFileFilter();
            selectedRenderer = fileFilter.getRenderer();

            File dir = chooser.getCurrentDirectory();
            File file = chooser.getSelectedFile();
            String fileExtension = selectedRenderer.getFileExtension();
            String fileName = file.getName();

            // The extension check ignores case, so Report.PDF is kept as it is, while report
            // becomes report.pdf in the current folder.
            if (!fileName.toLowerCase().endsWith(fileExtension.toLowerCase())) {
                fileName = dir + "/" + fileName + fileExtension;
                file = new File(fileName);
            }

            // Remembers the folder for the next dialog only after the user has confirmed a file.
            lastFilePath = dir.getAbsolutePath();
            targetFile = file;
        }

        /**
         * Returns null if the dialog was cancelled.
         */
        public File getFile() {
            return targetFile;
        }
    }


}
