/*
 * Adds locator annotations to a clip at a fixed frame interval, with an optional thumbnail grabbed
 * for each one. Before the run, Executor turns the first selected node into a Clip in
 * prepareDialog. showDialog then uses Dialog to collect the interval, a comment and the image
 * option, and copies them into volatile fields. performAction resolves the media again and lets
 * Visitor call fillWithLocators for a single clip or for every clip of a shotlist.
 * fillWithLocators builds one AnnotationInfo per step through createInfo and writes them in
 * batches of BLOCK_SIZE. getMedia reuses the editor's current media selection when
 * UseMediaSelection links it to the node, and otherwise creates new media from the node.
 */
package com.dratetro.application.debug;

import com.dratetro.application.event.MediaSelection;
import com.dratetro.application.event.MediaSelectionMgr;
import com.dratetro.application.util.TimeCodeImageProducer;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DbCreateMediaCommand;
import com.dratetro.editor.model.DefaultMediaVisitor;
import com.dratetro.editor.model.FrameInfo;
import com.dratetro.editor.model.FrameType;
import com.dratetro.editor.model.GrabFrameService;
import com.dratetro.editor.model.MasterClip;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaVisitors;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.editor.model.SubClip;
import com.dratetro.editor.model.command.AbstractCommandVisitor;
import com.dratetro.editor.model.executor.AnnotationExecutors;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.RenderedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import net.lorrerel.GUI.WindowManager;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.combobox.CommentComboBox;
import net.lorrerel.GUI.dialogs.commands.AbstractCommandDialog;
import net.lorrerel.GUI.util.CharacterFilterDocument;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.annotations.AnnotationColor;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.common.Settings;
import net.lorrerel.wghelpers.timecode.TimeCode;

final class GenerateLocatorsAction extends AbstractNodeAction {

    private static final long serialVersionUID = 473917434328435137L;

    GenerateLocatorsAction() {
        super(false);
        setName("Generate Locators");
        // When assertions are disabled this check is skipped entirely, so it never stops
        // construction there.
        assert EditorDebugUtils.showAdvancedDevTools();
    }

    @Override
    protected ActionEnableChecker createEnableChecker() {
        return new DebugEnableListener();
    }

    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent e) {
        // A new Executor is created for each event, so the dialog values held in its fields belong
        // to that single run.
        return new Executor(e);
    }

    /**
     * Answers whether the visited media came from the given node, comparing the media handle's
     * node by identity (==), not by equals.
     */
    private static class UseMediaSelection extends DefaultMediaVisitor<Boolean> {
        private final Node node;

        public UseMediaSelection(Node node) {
            this.node = node;
        }

        @Override
        public Boolean visitSubClip(SubClip media) {
            // A subclip matches if its own node is the target or, failing that, if a parent
            // reached through getParent matches; the recursion ends when a parent is handled by
            // one of the other visit methods.
            if (media.getMediaHandle().getNode() != node) {
                return media.getParent().accept(this);
            } else {
                return true;
            }
        }

        @Override
        public Boolean visitMasterClip(MasterClip media) {
            return media.getMediaHandle().getNode() == node;
        }

   

        @Override
		public Boolean visitSholist(Shotlist media) {
        	return media.getMediaHandle().getNode() == node;
		}



		@Override
        public Boolean visitMedia(Media media) {
            // Media reaching this fallback is never reused, so getMedia builds fresh media from
            // the node instead.
            return false;
        }
    }

    /**
     * Collects the locator interval, a free-text comment added to every locator and the advanced
     * option to grab thumbnails; its title shows the clip's frame count and how many locators the
     * interval gives.
     */
    private static class Dialog extends AbstractCommandDialog {

        /**
         * Editable combo box for the interval; getLocatorFrequence reads its editor text, not only
         * the selected item.
         */
        final CommentComboBox box;
        final JCheckBox  generateImages;
        final Clip clip;
        final JTextArea commentField;

        public Dialog(AbstractGUIAction action, final Clip clip) {
            super(action);
            this.clip = clip;
            setHideDialogVisible(false);
            // Starts with freq 0, so the title shows a count of 0 until a value is entered.
            setTitle(createTitle( clip, 0));
            generateImages = new JCheckBox("generate images from RTSP stream");
            // The initial check state comes from Settings and defaults to selected when nothing is
            // stored.
            generateImages.setSelected(generateImagesFirmSettings());
            JLabel label = new JLabel("Locator frequence (each Xth frame):");
            box = new CommentComboBox();
            // The settings key is the action's class name, so every dialog of this action shares
            // it.
            box.setSettingsKey(action.getClass().getName());
            box.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    // This check does not look at the value; updateTitle then re-evaluates the
                    // button with freq > 0 on a later event cycle, and its result is the one that
                    // stays.
                    setOkButtonEnabled(box.getSelectedItem() != null);
                    updateTitle(clip);
                }
            });
            // When the editor is a text component, its text is preselected and its document is
            // swapped for CharacterFilterDocument's number document, whose listeners keep the
            // title and OK button in step with each keystroke rather than only with item changes.
            Component editorComponent = box.getEditor().getEditorComponent();
            if (editorComponent != null && editorComponent instanceof JTextComponent) {
                ((JTextComponent) editorComponent).selectAll();
                CharacterFilterDocument doc = CharacterFilterDocument.getNumberDocument();
                doc.addDocumentListener(new DocumentListener() {

                    public void insertUpdate(DocumentEvent e) {
                        updateTitle(clip);
                    }

                    public void removeUpdate(DocumentEvent e) {
                        updateTitle(clip);
                    }

                    public void changedUpdate(DocumentEvent e) {
                        updateTitle(clip);
                    }
                });
                ((JTextComponent) editorComponent).setDocument(doc);
            }
            box.setExecuteDefaultActionEnabled(true);
            box.setMaxMemorySize(30);
            JLabel commentLabel = new JLabel("Comment:");
            commentField = new JTextArea(5,20);
            JScrollPane commentScrol = new JScrollPane(commentField);
            commentScrol.setMinimumSize(new Dimension(20,80));
            // Two-row grid: each label sits left with a right gap, and its field takes the rest of
            // the row (REMAINDER) and absorbs extra width (weightx 1).
            JPanel mainPanel = new JPanel(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0,0,4,4);
            mainPanel.add(label, c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(0,0,4,0);
            c.weightx = 1;
            c.gridwidth = GridBagConstraints.REMAINDER;
            mainPanel.add(box, c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0,0,4,4);
            mainPanel.add(commentLabel, c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(0,0,4,0);
            c.weightx = 1;
            c.gridwidth = GridBagConstraints.REMAINDER;
            mainPanel.add(commentScrol, c);
            // The image checkbox goes into the dialog's advanced options rather than the main
            // grid.
            addAdvancedOption(generateImages);
            setMainContent(mainPanel);
        }

        private void updateTitle(final Clip clip) {
            // Deferred to the Swing event thread, so the title and button are computed from the
            // text after the current change has been applied.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    long freq = getLocatorFrequence();
                    setTitle(createTitle(clip, freq));
                    // OK needs a selected item and a positive interval; an empty field reads as 0
                    // and disables it.
                    setOkButtonEnabled(box.getSelectedItem() != null && freq > 0);
                }
            });
        }

        private String createTitle(Clip clip, long freq) {
            // The count is the whole number of intervals in the duration. For example, duration
            // 250 with freq 10 gives "Frame count: 250 ( Generate: 25)", and freq 0 gives 0
            // instead of dividing by zero.
            int count = freq > 0 ? (int) (clip.getDuration() / freq) : 0;
            return "Frame count: " + clip.getDuration() + " ( Generate: " + count + ")";
        }

        public String getComment() {
            return commentField.getText();
        }

        public boolean isImageGeneratingEnabled() {
            return generateImages.isSelected();
        }

        public long getLocatorFrequence() {
            // Text typed into the editor wins over the selected item. An empty editor yields 0,
            // and parseLong throws NumberFormatException for text that is not a long.
            String text = box.getSelectedItem().toString();
            Component editorComponent = box.getEditor().getEditorComponent();
            if (editorComponent != null && editorComponent instanceof JTextComponent) {
                text = ((JTextComponent) editorComponent).getText();
            }
            if (text.length() == 0) {
                return 0l;
            } else {
                return Long.parseLong(text);
            }
        }

        private void generateImagesToSettings() {
            Settings.getInstance().set(Dialog.class.getName() + "generateImages", generateImages.isSelected());
        }

        private boolean generateImagesFirmSettings() {
            // The key is the Dialog class name with "generateImages" appended directly, the same
            // key generateImagesToSettings writes.
            return Settings.getInstance().getBoolean(Dialog.class.getName() + "generateImages", true);
        }
    }

    /**
     * Holds one run's dialog choices: prepareDialog and showDialog run first and fill them, and
     * performAction reads them.
     */
    private class Executor extends AsynchronousExecutor {

        /**
         * Volatile because showDialog writes these and performAction reads them, and the
         * asynchronous executor may run the two on different threads.
         */
        private volatile long freq = 10;
        /**
         * Number of annotations buffered before each write to the clip.
         */
        private volatile int BLOCK_SIZE = 10;
        private volatile boolean generateImage;
        private volatile String comment ;

        public Executor(ActionEvent e) {
            super(e);
        }

        @Override
        protected Object prepareDialog(List workingNodes) throws CommandFailedException {
            // Only the first working node is resolved to a clip, which the dialog uses for its
            // frame count; a veto is treated as impossible here and rethrown as an AssertionError.
            try {
                Media media = getMedia((Node) workingNodes.get(0), ResponseHandler.NULL_RESPONSE_HANDLER);
                return media.accept(MediaVisitors.toClip());
            } catch (OperationVetoException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        protected boolean showDialog(Component parentComponent, Object preparedValue) throws Exception {
            Clip clip = (Clip) preparedValue;
            Dialog dialog = new Dialog(GenerateLocatorsAction.this, clip);
            // Only an OK result copies the dialog values into the fields; any other result returns
            // false and leaves the defaults.
            if (dialog.showDialog(parentComponent) == JOptionPane.OK_OPTION) {
                freq = dialog.getLocatorFrequence();
                generateImage = dialog.isImageGeneratingEnabled();
                comment = dialog.getComment();
                return true;
            } else {
                return false;
            }
        }

        private void fillWithLocators(Clip clip) throws CommandFailedException, OperationVetoException {
            TimeCodeImageProducer imageProducer = new TimeCodeImageProducer(100, 100, false);
            Collection<AnnotationInfo> annotations = new ArrayList<AnnotationInfo>(BLOCK_SIZE);
            // Thumbnail grabbing is set up only when images were requested; createInfo skips
            // grabbing when the service is null.
            GrabFrameService grabService = generateImage ? clip.frameService() : null;
            DbNode node = getNode(clip);
            try {
                // The reported count is duration / freq, for example 250 / 10 = 25.
                final int count =  (int) (clip.getDuration() / freq);
                getResponseHandler().fireOperationEvent(node, "locator",count);
                // Starts at the clip's offset, so locator frames are absolute frame numbers, and a
                // step is taken only while i + freq is still below the clip end. For example,
                // offset 0, duration 250 and freq 10 give frames 0, 10, …, 230.
                for (long i = clip.getOffset();
                        i + freq < clip.getOffset() + clip.getDuration() && i <= clip.getOffset() + clip.getDuration(); i += freq) {
                    // The total is announced before the loop, and each locator is bracketed by a
                    // true and a false operation event for the node.
                    getResponseHandler().fireOperationEvent(node, "locator",true);
                    annotations.add(createInfo(grabService, clip, i, imageProducer));
                    // Each full batch of BLOCK_SIZE locators is written in one updateOrCreate
                    // call, and the buffer is then cleared for reuse.
                    if (annotations.size() >= BLOCK_SIZE) {
                        clip.annotations().write(AnnotationExecutors.updateOrCreate(annotations));
                        annotations.clear();
                    }
                    getResponseHandler().fireOperationEvent(node, "locator",false);
                }
                // The summary dialog is posted to the Swing event thread rather than shown from
                // the thread running this method.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        JOptionPane.showMessageDialog(WindowManager.getInstance().getPreferredWindow(), 
                                "Locator created: " + count);
                    }
                });
                Logger.getLogger(GenerateLocatorsAction.class.getName()).info("Created Annotations: " + count);
            } finally {
                // The grab service is closed even when creating or writing a locator fails.
                if (grabService != null) {
                    grabService.close();
                }
            }
            // Writes the last partial batch of fewer than BLOCK_SIZE locators. This is reached
            // only when the loop finished without an exception, and runs after the grab service is
            // already closed.
            if (!annotations.isEmpty()) {
                clip.annotations().write(AnnotationExecutors.updateOrCreate(annotations));
                annotations.clear();
            }
        }

        private DbNode getNode(Clip clip) {
          return  clip.accept(MediaVisitors.getReferencedNode());
        }

        @Override
        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            Media media = getMedia(node, responseHandler);
            // Media is resolved again for each node that performAction receives; the clip from
            // prepareDialog is not passed in here.
            new Visitor(responseHandler).execute(media);

        }

        private Media getMedia(Node node, ResponseHandler responseHandler) throws CommandFailedException,
                OperationVetoException {
            MediaSelection sel;
            try {
                // The selection is read on the Swing thread and this call blocks until it returns.
                // A failure inside becomes CommandFailedException, and an interrupt becomes
                // InterruptedCommandException.
                sel = SwingTask.invokeAndWait(new Callable<MediaSelection>() {

                    public MediaSelection call() throws Exception {
                        return MediaSelectionMgr.getInstance().getSelection();
                    }
                });
                Media media;
                // The selection is reused only if it was opened from the same node; otherwise
                // new media is created from the node.
                if (sel.getMedia().accept(new UseMediaSelection(node))) {
                    media = sel.getMedia();
                } else {
                    DbCreateMediaCommand cmd = DbCreateMediaCommand.create();
                    media = cmd.execute(responseHandler, node);
                }
                return media;
            } catch (InvocationTargetException e) {
                throw new CommandFailedException(e);
            } catch (InterruptedException e) {
                throw new InterruptedCommandException(e);
            }

        }

        private AnnotationInfo createInfo(GrabFrameService frameService, Clip clip, long frame, TimeCodeImageProducer imageProducer)
                throws CommandFailedException, OperationVetoException {
            // Frames beyond Integer.MAX_VALUE are clamped for the int-based colour, timecode and
            // grab calls, while the builder keeps the full long frame.
            int frameNumber = frame > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) frame;
            FrameAnnotation.Builder builder = new FrameAnnotation.Builder(frame, clip.properties().getUserName());
            // Colours cycle through AnnotationColor in declaration order by frame number, so
            // frames that are a multiple of the colour count apart get the same colour.
            int colIndex = frameNumber % AnnotationColor.values().length;
            builder.color(AnnotationColor.values()[colIndex]);
            TimeCode timeCode = clip.getVideoInfo().toDisplayTimeCode(frameNumber);
            // Each locator comment starts with its display timecode, followed by a space and the
            // dialog comment.
            builder.comment("Timecode: " + timeCode + " " + comment);
            RenderedImage image = null;
            try {
                // A null or already closed service, or a null FrameInfo, leaves the image null,
                // and the locator is still created.
                if (frameService != null && !frameService.isClosed()) {
                    FrameInfo frameInfo = frameService.grabFrame(frameNumber, FrameType.THUMBNAIL);
                    if (frameInfo != null) {
                        image = frameInfo.getImage();
                    }
                }
            } catch (InterruptedException e) {
                throw new InterruptedCommandException(e);
            } catch (GrabFrameService.FrameServiceException e) {
                if (!frameService.isClosed()) {
                    throw new CommandFailedException(e);
                } else {
                    int result = JOptionPane.showConfirmDialog(getParentFrame(), "Video seems not to be available. Continue anyway?");
                    if (result != JOptionPane.OK_OPTION) {
                        throw new CommandFailedException(e);
                    }
                }
            }
            return AnnotationUtilities.createAnnotationInfo(builder.create(), image, true);
        }

        /**
         * Dispatches performAction's media: a clip gets locators directly and a shotlist gets them
         * for each of its clips; other media types are not handled here.
         */
        private class Visitor extends AbstractCommandVisitor<Void> {

            protected Visitor(ResponseHandler responseHandler) {
                super(responseHandler);
            }

           

            @Override
            public Void visitClip(Clip media) throws CommandFailedException, OperationVetoException {
                fillWithLocators(media);
                return null;
            }

			@Override
			public Void visitSholist(Shotlist media)
					throws CommandFailedException, OperationVetoException {
				// Each clip is filled and written separately, so a failure stops the loop with the
				// earlier clips already annotated.
				for (Clip clip : media.clips().getAll()) {
					fillWithLocators(clip);
				}
                return null;
			}
        }
    }
}
