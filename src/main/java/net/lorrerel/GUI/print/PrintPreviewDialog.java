/*
 * Shows a print preview window for a PrintableComponent, with page navigation, zoom, orientation,
 * page setup, print and export. The window is built without content; setPrintParams must be called
 * next, and it renders the document on an AvidSwingWorker while a progress indicator fills the
 * centre. When the worker finishes, the indicator is replaced by a FOP PreviewPanel. Navigation
 * methods keep currentPage, the page text field and the preview in step through goToPage(int),
 * which clamps to the page count. Orientation changes rewrite the shared Settings and re-render
 * through the stored transform.
 */
package net.lorrerel.GUI.print;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.PageSetupAction;
import net.lorrerel.GUI.components.NXNFrame;
import net.lorrerel.GUI.components.NodeActionButton;
import net.lorrerel.GUI.dialogs.PageSetupMarginsPanel;
import net.lorrerel.GUI.layout.WrapLayout;
import net.lorrerel.GUI.media.components.ProgressIndicator;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Settings;

import org.apache.fop.apps.FopFactory;
import org.apache.fop.render.awt.AWTRenderer;
import org.apache.fop.render.awt.viewer.PreviewPanel;
import org.apache.fop.render.awt.viewer.StatusListener;

public class PrintPreviewDialog extends NXNFrame {

    /**
     * Last fully built window, returned by getInstance; it is null while a constructor is running
     * and after close.
     */
    private static PrintPreviewDialog self = null;

    /**
     * Kept from setPrintParams so that reloadPrintSetup and updateParams can render the same data
     * again.
     */
    private Transformer transform;
    private Source printData;

    /**
     * Zero-based index of the shown page; the page field displays it plus one.
     */
    private int currentPage = 0;
    private int pageCount = 0;
    /**
     * Both stay null until the worker in setPrintParams creates them, so methods that use them
     * check for null first or depend on that call having run.
     */
    private GUIRenderer renderer = null;
    private PreviewPanel preview = null;

    private JLabel zoomLabel = new JLabel();
    private JComboBox scale = new JComboBox();

    private JTextField currentPageField = new JTextField(3);
    private JLabel toolbarStatus = new JLabel();
    private JLabel commonStatus;
    private JPanel statusPanel;
    private JLabel otherStatus;
    private JToolBar previewToolbar;
    private JLabel progressStatus;
    private JPanel toolbarPanel;


    public PrintPreviewDialog(PrintableComponent sourceComponent) {
        // Cleared first so getInstance does not return an older window while this one is being
        // built; it is set again only at the very end.
        self = null;

        // Has to run before the toolbar code below, because it creates previewToolbar.
        initComponents();

        // Localization
        zoomLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.PrintPreviewDialog.Zoom.Label"));
        setTitle(GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.PrintPreviewDialog.Title.Name"));

        currentPageField.setText("1");
        currentPageField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    // The field is one-based and goToPage is zero-based; if the text does not
                    // parse, the field is reset to the current page, so typing "abc" while on
                    // index 2 shows "3" again.
                    int page = Integer.parseInt(currentPageField.getText());
                    goToPage(page - 1);
                } catch (Exception ex) {
                    currentPageField.setText((currentPage + 1) + "");
                }
            }
        });

        // The item strings are parsed as percentages by scale_actionPerformed, and setScale relies
        // on their order to map values to indices.
        scale.addItem("25");
        scale.addItem("50");
        scale.addItem("75");
        scale.addItem("100");
        scale.addItem("150");
        scale.addItem("200");
        scale.setMaximumSize(new Dimension(80, 24));
        scale.setPreferredSize(new Dimension(80, 24));
        scale.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scale_actionPerformed();
            }
        });

        // Runs before any preview exists, so setScale only changes the selection and returns at
        // its null check.
        scale.setSelectedItem("100");
        scale.setOpaque(false);

        initMenu(sourceComponent);

        // Create the buttons
        previewToolbar.setLayout(new WrapLayout());
        previewToolbar.setBackground(null);
        previewToolbar.setBorder(null);
        previewToolbar.add(new NodeActionButton(new PrintAction(this)));
        previewToolbar.add(new NodeActionButton(ActionManager.getActionFactory().getAction(PageSetupAction.class)));
        previewToolbar.addSeparator();
        previewToolbar.add(new JLabel(GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.PrintPreviewDialog.Toolbar.Page.Label")));
        previewToolbar.add(new NodeActionButton(new GoToFirstAction(this)));
        previewToolbar.add(new NodeActionButton(new GoToPreviousAction(this)));
        currentPageField.setMaximumSize(new Dimension(30, 21));
        previewToolbar.add(currentPageField);
        previewToolbar.add(toolbarStatus);
        previewToolbar.add(new NodeActionButton(new GoToNextAction(this)));
        previewToolbar.add(new NodeActionButton(new GoToLastAction(this)));
        previewToolbar.addSeparator();
        previewToolbar.add(zoomLabel, null);
        previewToolbar.add(scale, null);
        previewToolbar.addSeparator();
        previewToolbar.add(new NamedNodeActionButton(new PortraitAction()));
        previewToolbar.add(new NamedNodeActionButton(new LandscapeAction()));
        previewToolbar.addSeparator();

        setIconImage((Image) UIManager.get("Frame.defaultIcon"));
        Rectangle bounds = DialogUtilities.getScreenBounds(this.getToolkit(), this.getGraphicsConfiguration());
        // If no saved window state is found, the default size is the screen bounds less 100 pixels
        // in each direction.
        DialogUtilities.restoreWindowState(getClass().getName(), this, new Dimension(bounds.getSize().width - 100, bounds.getSize().height - 100));
        self = this;
    }

    private void initMenu(PrintableComponent sourceComponent) {
        ActionManager.getMenuFactory().assignMenuBar(this, new PrintPreviewMenuBuilder(this, sourceComponent));
    }

    private void initComponents() {
        statusPanel = new JPanel();
        progressStatus = new JLabel();
        commonStatus = new JLabel();
        otherStatus = new JLabel();
        toolbarPanel = new JPanel();
        previewToolbar = new JToolBar();

        // The closing listener below calls close(), which also clears the static instance.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                close();
            }
        });

        statusPanel.setLayout(new GridBagLayout());

        progressStatus.setBorder(new EtchedBorder());
        progressStatus.setMinimumSize(new Dimension(4, 21));
        progressStatus.setPreferredSize(new Dimension(4, 21));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The three status cells share extra width in the ratio 0.45 : 0.27 : 0.27.
        gridBagConstraints.weightx = 0.45;
        statusPanel.add(progressStatus, gridBagConstraints);

        commonStatus.setBorder(new EtchedBorder());
        commonStatus.setMinimumSize(new Dimension(4, 21));
        commonStatus.setPreferredSize(new Dimension(4, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.27;
        statusPanel.add(commonStatus, gridBagConstraints);

        otherStatus.setBorder(new EtchedBorder());
        otherStatus.setMinimumSize(new Dimension(4, 21));
        otherStatus.setPreferredSize(new Dimension(4, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.27;
        statusPanel.add(otherStatus, gridBagConstraints);

        getContentPane().add(statusPanel, BorderLayout.SOUTH);

        toolbarPanel.setLayout(new BorderLayout());

        previewToolbar.setFloatable(false);
        previewToolbar.setRollover(true);
        previewToolbar.setMaximumSize(null);
        previewToolbar.setMinimumSize(null);
        previewToolbar.setPreferredSize(null);
        toolbarPanel.add(previewToolbar, BorderLayout.CENTER);

        getContentPane().add(toolbarPanel, BorderLayout.NORTH);
    }


    /**
     * Returns null if no window is open or a constructor has not finished yet.
     */
    public static PrintPreviewDialog getInstance() {
        return self;
    }

    public void close() {
        super.close();
        self = null;
    }

    public void setPrintParams(final FopFactory driver, Transformer transform, Source printData) {
        // Swing components are added here, so the call has to be made on the GUI thread.
        DebugUtilities.assertIsGuiThread();
        this.transform = transform;
        this.printData = printData;

        final ProgressIndicator indicator = new ProgressIndicator();
        indicator.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.FOWriter.BusyDialog.Title"));
        indicator.setVisible(true);
        // The indicator stays in the centre until finished() removes it.
        getContentPane().add(indicator, BorderLayout.CENTER);

        new AvidSwingWorker<Void>() {
            @Override
            public Void construct() throws Exception {
                renderer = new GUIRenderer("GUI");
                renderer.setPrintParams(driver, transform, printData, PrintPreviewDialog.this);
                renderer.render(PrintPreviewDialog.this);

                final AWTRenderer awtRenderer = renderer.getRenderer();
                preview = new PreviewPanel(awtRenderer.getUserAgent(), null, awtRenderer);

                // The page count is read again and the preview reloaded when the renderer stops,
                // because rendering can go on after construct has returned.
                awtRenderer.setStatusListener(new StatusListener() {
                    public void notifyPageRendered() {
                    }

                    public void notifyRendererStopped() {
                        pageCount = awtRenderer.getNumberOfPages();
                        preview.reload();
                    }
                });

                pageCount = awtRenderer.getNumberOfPages();
                preview.reload();
                return null;
            }

            @Override
            public void finished() {
                getContentPane().remove(indicator);
                // If construct failed before preview was created, the indicator is still removed
                // and the centre is left empty.
                if (preview != null) {
                    getContentPane().add(preview, BorderLayout.CENTER);
                }
                getContentPane().validate();
                getContentPane().repaint();
            }
        }.start();
    }

    /**
     * Looks up the renderer that FOWriter registers under the given renderer's ID, with the stored
     * transform and data, and renders it against this window; a veto ends the call with no
     * message.
     */
    public void updateParams(PrintRenderer renderer) {
        try {
            renderer = FOWriter.getPrintRenderer(transform, printData, renderer.getUniqueID(), this);
        } catch (OperationVetoException e) {
            return;
        }
        renderer.render(this);
    }

    private void goToPage(int number) {
        if (renderer == null) {
            return;
        }
        // Clamps to the range from 0 to pageCount - 1, so with 5 pages a request for 9 shows index
        // 4 and a request for -3 shows index 0. With 0 pages, 0 becomes -1 and is then raised back
        // to 0.
        if (number > pageCount - 1) {
            number = pageCount - 1;
        }
        if (number < 0) {
            number = 0;
        }
        currentPage = number;
        preview.setPage(number);
        currentPageField.setText(Integer.toString(currentPage + 1));
    }

    public void goToPreviousPage() {
        // currentPage is changed before goToPage is called, which then clamps it and updates the
        // preview and the page field.
        if (currentPage <= 0) {
            return;
        }

        currentPage--;
        goToPage(currentPage);
    }

    public void goToNextPage() {
        if (currentPage >= pageCount - 1) {
            return;
        }

        currentPage++;
        goToPage(currentPage);
    }

    public void goToLastPage() {
        if (currentPage == pageCount - 1) {
            return;
        }

        currentPage = pageCount - 1;
        goToPage(currentPage);
    }


    /**
     * Orientation lives in the shared Settings, so it also applies to later print jobs; the
     * preview is then rendered again.
     */
    public void setLandscape() {
        Settings settings = Settings.getInstance();
        settings.set("net.lorrerel.GUI.PrintConstraints.Orientation", PageSetupMarginsPanel.LANDSCAPE);
        reloadPrintSetup();
    }

    public void setPortrait() {
        Settings settings = Settings.getInstance();
        settings.set("net.lorrerel.GUI.PrintConstraints.Orientation", PageSetupMarginsPanel.PORTRAIT);
        reloadPrintSetup();
    }

    public void reloadPrintSetup() {
        // Does nothing until setPrintParams has stored a transform.
        if (transform == null) {
            return;
        }

        FOWriter.reassignPrintParameters(transform);
        // The viewport list is cleared before rendering again, so new pages are not added after
        // the old ones.
        renderer.getRenderer().clearViewportList();
        renderer.render(this);
    }

    public void goToPage() {
        final GoToPageDialog d = new GoToPageDialog(this,
                GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.PrintPreviewDialog.GoToPage.Title"), true);
        // Places the dialog 50 pixels right of and below the preview window's top-left corner.
        d.setLocation((int) this.getLocation().getX() + 50, (int) this.getLocation().getY() + 50);
        d.setVisible(true);
        // Only a valid page number replaces the current page
        int page = d.getPageNumber();
        // With 5 pages, entering 0 or 6 changes nothing and entering 3 shows index 2.
        if (page < 1 || page > pageCount) {
            return;
        }

        currentPage = page - 1;
        goToPage(currentPage);
    }

    public void goToFirstPage() {
        if (currentPage == 0) {
            return;
        }

        currentPage = 0;
        goToPage(currentPage);
    }

    public void print() {
        try {
            // Prints the pages held by the preview's AWT renderer; a PrinterException is shown to
            // the user in a dialog.
            FOWriter.print(renderer.getRenderer());
        } catch (PrinterException pe) {
            ShowMessageDialogInvoker.handleException(this, pe);
        }
    }

    /**
     * The argument is a percentage: 150 selects index 4 and sets the preview to a factor of 1.5. A
     * value that is not in the list leaves the selection as it is but is still applied to the
     * preview.
     */
    public void setScale(double scaleFactor) {
        if (scaleFactor == 25) {
            scale.setSelectedIndex(0);
        } else if (scaleFactor == 50) {
            scale.setSelectedIndex(1);
        } else if (scaleFactor == 75) {
            scale.setSelectedIndex(2);
        } else if (scaleFactor == 100) {
            scale.setSelectedIndex(3);
        } else if (scaleFactor == 150) {
            scale.setSelectedIndex(4);
        } else if (scaleFactor == 200) {
            scale.setSelectedIndex(5);
        }
        if (preview == null) {
            return;
        }
        preview.setScaleFactor(scaleFactor / 100);
    }

    private void scale_actionPerformed() {
        setScale(Double.parseDouble((String) scale.getSelectedItem()));
    }

}
