/*
 * A Swing debug window that shows a grid of thumbnails for a clip and requests every frame at once
 * through the clip's frame service. The menu action opens it with ten frames starting at the
 * clip's offset. setContent turns frame numbers into a Model, and each Model runs one ResolveJob
 * per entry on its own five-thread pool. When a job finishes it stores its icon and fires a cell
 * update, and CellRenderer then reads that icon back from column 1. The text fields and check
 * boxes rebuild the content, a double click reloads one cell, and removeNotify clears everything
 * so the service is closed.
 */
package com.dratetro.application.debug;

import com.dratetro.application.event.AbstractMediaSelectionVisitor;
import com.dratetro.application.event.ClipMediaSelection;
import com.dratetro.application.event.MediaSelectionMgr;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.FrameInfo;
import com.dratetro.editor.model.FrameType;
import com.dratetro.editor.model.GrabFrameService;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.preview.DefaultPreviewCellRenderer;
import net.lorrerel.GUI.preview.JPreview;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.common.ImageUtilities;

class GrabFrameMultiRequestTestWindow extends JFrame {

    private JPreview preview;
    /**
     * Every ResolveJob reads this field when its construct runs, so replacing it in setContent
     * also changes the service used by jobs that have not started yet.
     */
    private GrabFrameService service;
    private Clip clip;
    /**
     * Starts at "0" and becomes editable only while a clip is set; tlength starts at "10".
     */
    private JTextField offset;
    private JTextField tlength;
    private JCheckBox enableDiskCache;

    private static final Logger LOG = Logger.getLogger(GrabFrameMultiRequestTestWindow.class.getName());

    public GrabFrameMultiRequestTestWindow() {
        init();
    }

    public static Action createAction() {
        return new GrabFrameTestWindowAction();
    }

    private void init() {
        setSize(800, 400);

        DefaultPreviewCellRenderer renderer = new CellRenderer();
        preview = new JPreview();
        preview.setCellSize(new Dimension(120, 120));
        preview.setCellRenderer(renderer);

        getContentPane().add(new JScrollPane(preview));

        JCheckBox requestSame = new JCheckBox("Request Same Frame");
        enableDiskCache = new JCheckBox("Use DiskCache");
        // All three listeners share the same requestSame box, so an action from any of them
        // rebuilds the content in the same mode.
        enableDiskCache.addActionListener(new MyActionListener(requestSame));

        offset = new JTextField(100);
        tlength = new JTextField(100);
        offset.setText("0");
        tlength.setText("10");
        offset.addActionListener(new MyActionListener(requestSame));
        tlength.addActionListener(new MyActionListener(requestSame));
        offset.setEditable(false);

        Box box = Box.createHorizontalBox();

        box.add(offset);
        box.add(tlength);
        box.add(requestSame);
        box.add(enableDiskCache);

        // listen double click on icon
        preview.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Double clicks are ignored until setContent has installed a Model of this
                // window's own type.
                if (preview.getModel() instanceof Model) {
                    if (e.getClickCount() == 2) {
                        // A selected index of -1 means no cell is selected, so nothing is
                        // reloaded.
                        int index = preview.getSelectedIndex();
                        if (index > -1) {
                            ((Model)preview.getModel()).reload(index);
                        }
                    }
                }
            }
        });

        getContentPane().add(box, BorderLayout.SOUTH);

    }

    /**
     * Expands a range into consecutive frame numbers, for example offset 5 and length 3 give [5,
     * 6, 7]. A negative length makes the array allocation throw NegativeArraySizeException.
     */
    public void setContent(Clip clip, int offset, int length) {
        int[] values = new int[length];
        for (int i=offset; i<offset+length; i++) {
            values[i-offset] = i;
        }
        setContent(clip, values);
    }
    public void setContent(Clip clip, int[] values) {
        // Identity comparison: the old service is closed and the current model's workers are
        // interrupted only when a different clip (or null) arrives. Re-setting the same clip keeps
        // the service; the previous model's pool is shut down when a new model replaces it.
        if (this.clip != clip) {
            if (service != null) {
                service.close();
                if (preview.getModel() instanceof Model) {
                    ((Model)preview.getModel()).dipose();
                }
            }

            if (clip != null) {
                service = clip.frameService();
            }
        }

        this.clip = clip;

        // A null array, as removeNotify passes, keeps the current model. Otherwise the old model's
        // pool is shut down before the new model starts loading.
        if (values != null) {
            if (preview.getModel() instanceof Model) {
                ((Model)preview.getModel()).dipose();
            }
            preview.setModel(new Model(values, enableDiskCache.isSelected()));
        }

        // offset stays read-only while no clip is set.
        offset.setEditable(this.clip != null);
    }

    @Override
    public void removeNotify() {
        // A null clip closes the current service and stops the model's workers before the frame is
        // torn down. The cast selects the int[] overload.
        setContent(null, (int[])null);
        super.removeNotify();
    }

    private class CellRenderer extends DefaultPreviewCellRenderer {
        @Override
        protected Icon getPreviewIcon(JPreview preview, Object value, int index,
                boolean isSelected, boolean hasFocus) {
            // The icon comes from model column 1 and stays null until that cell's job finishes.
            return (Icon)preview.getModel().getValueAt(index, 1);
        }

        @Override
        protected String getName(JPreview preview, Object value, int index,
                boolean isSelected, boolean hasFocus) {
            // The label is the clip's display time code for the frame number followed by the raw
            // number in parentheses, for example "...(12)". It needs a non-null clip.
            return clip.getVideoInfo().toDisplayTimeCode((Integer)value).toString() + "(" + value + ")";
        }
    }

    private class Model extends AbstractTableModel {
        private final int[] values;
        /**
         * Each model owns its own pool of five threads. It ends only through dipose(), which
         * setContent calls when the clip changes or a new model replaces this one.
         */
        private ExecutorService exe  = Executors.newFixedThreadPool(5);
        /**
         * Parallel to values: slot i holds the icon for values[i] once its job has finished.
         */
        private Icon[] icons;
        boolean enableDiskCache;

        public Model (int[] values, boolean enableDiskCache) {
            this.values = values;
            this.icons = new Icon[values.length];
            this.enableDiskCache = enableDiskCache;
            
            // Loading is deferred to a later event-queue pass, so no job starts inside the
            // constructor.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    startLoading(values);
                } });

        }

        public void dipose() {
            // shutdownNow interrupts the running tasks on this model's pool and drops the queued
            // ones.
            exe.shutdownNow();
        }

        private void startLoading(int[] values) {

            int index = 0;
            for (int value : values) {
                int finalIndex = index;
                // The job carries its slot index, so repeated frame numbers, as in request-same
                // mode, each fill their own cell.
                new ResolveJob(value, finalIndex, enableDiskCache).start();
                ++index;
            }
        }

        public int getRowCount() {
            return values.length;
        }

        public int getColumnCount() {
            // Column 0 is the frame number and column 1 is its icon.
            return 2;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return values[rowIndex];
            }
            else {
                return icons[rowIndex];
            }
        }

        /**
         * The old icon stays visible until the new job's finished overwrites the same slot.
         */
        public void reload(int index) {
            new ResolveJob(values[index], index, enableDiskCache).start();
        }

        private class ResolveJob extends AvidSwingWorker<Icon> {
            private final int value;
            private final int finalIndex;
            private final boolean enableDiskCache;

            public ResolveJob(int value, int finalIndex, boolean enableDiskCache) {
                // Jobs run on the owning model's pool, so dipose can stop them.
                super(exe);
                this.value = value;
                this.finalIndex = finalIndex;
                this.enableDiskCache = enableDiskCache;
            }

            @Override
            public Icon construct() throws Exception {

                GrabFrameService s;
                // With the disk-cache box checked the service is used as it is; otherwise its
                // direct() form is used.
                if (enableDiskCache) {
                    s = service;
                }
                else {
                    s = service.direct();
                }

                try {
                    if (value == 6) {
                        System.out.println("");
                    }
                    // A null result or a rejected request falls through to returning null, which
                    // leaves the cell without an icon.
                    FrameInfo info = s.grabFrame(value, FrameType.THUMBNAIL);
                    if (info != null) {
                        BufferedImage img = ImageUtilities.convertRenderedImageToBufferedImage(info.getImage());
                        return ImageUtilities.toIcon(img);
                    }
                }
                catch (GrabFrameService.FrameRequestRejectedException e) {
                    LOG.log(Level.FINEST, "", e);
                }

                LOG.log(Level.FINEST, "Canot resolve Image");
                return null;
            }

            @Override
            public void finished() {
                // get() returns construct's result. The table event then tells the preview that
                // row finalIndex, column 1, has changed.
                icons[finalIndex] = get();
                fireTableCellUpdated(finalIndex, 1);
            }

        }


    }

    static class GrabFrameTestWindowAction extends AbstractGUIAction {
        public GrabFrameTestWindowAction() {
            setName("GrabFrame Multirequest Tool");
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            // The visitor returns true only for a clip selection. Any other result, including
            // null, shows the dialog below.
            Boolean result = MediaSelectionMgr.getInstance().getSelection().accept(new AbstractMediaSelectionVisitor<Boolean>() {
                @Override
                public Boolean visitClipMediaSelection(ClipMediaSelection selection) {
                    GrabFrameMultiRequestTestWindow window = new GrabFrameMultiRequestTestWindow();
                    // The clip's offset is narrowed to int, and ten consecutive frames are shown
                    // from there.
                    window.setContent(selection.getMedia(), (int)selection.getMedia().getOffset(), 10);
                    // Disposing the window on close leads to removeNotify, which releases the
                    // service and the pool.
                    window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                    window.setVisible(true);

                    return true;
                }
            });

            if (!Boolean.TRUE.equals(result)) {
                JOptionPane.showMessageDialog(getParentFrame(), "Select a Clip and try again");
            }
        }

    }

    private class MyActionListener implements ActionListener {
        private final JCheckBox requestSame;

        public MyActionListener(JCheckBox requestSame) {
            this.requestSame = requestSame;
        }

        public void actionPerformed(ActionEvent e) {
            // Text that is not a number makes Integer.valueOf throw NumberFormatException, and the
            // content is left unchanged.
            int offset = Integer.valueOf(GrabFrameMultiRequestTestWindow.this.offset.getText());
            int length = Integer.valueOf(GrabFrameMultiRequestTestWindow.this.tlength.getText());
            // In request-same mode every entry is the offset, for example offset 4 and length 3
            // give [4, 4, 4].
            if (requestSame.isSelected()) {
                int[] values = new int[length];
                for (int i=0; i<length; i++) {
                    values[i] = offset;
                }
                setContent(clip, values);
            }
            else {
                // The length is clamped to the clip's duration, for example duration 6 and length
                // 10 request only offset through offset+5.
                setContent(clip, offset, clip.getDuration() >= length ? length : (int)clip.getDuration());
            }
          }
    }
}
