/*
 * Splits the clip behind a node into fixed-length subclips and hands each one to the shotlist
 * controller as a separate transfer. Executor asks for the segment length in showDialog and keeps
 * it in segmentSize, which performAction then uses for every node it handles.
 */
package com.dratetro.application.debug;

import com.dratetro.application.EditorApplication;
import com.dratetro.application.ShotListController;
import com.dratetro.application.model.ClipTransferable;
import com.dratetro.application.model.TransferParams;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DbCreateMediaCommand;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaVisitors;
import com.dratetro.editor.model.SubClip;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

final class GenerateShotlistElementsAction extends AbstractNodeAction {

    private static final long serialVersionUID = -3655209295632467940L;

    GenerateShotlistElementsAction() {
        super(false);
        setName("Generate Shotlist elements");
        assert EditorDebugUtils.showAdvancedDevTools();
    }

    @Override
    protected ActionEnableChecker createEnableChecker() {
        return new DebugEnableListener();
    }

    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent e) {
        return new Executor(e);
    }

    private static class Executor extends AsynchronousExecutor {

        /**
         * Segment length, passed as the duration of each subclip; replaced by the last positive
         * value the user enters.
         */
        long segmentSize = 10;

        public Executor(ActionEvent e) {
            super(e);
        }

        @Override
        protected boolean showDialog(Component parentComponent, Object preparedValue) throws Exception {
            String input = "" + segmentSize;
            boolean invalidInput = true;
            // Loops until the user enters a positive long or cancels, and null input returns
            // false. A non-number is shown back with "Invalid input: " in front, which must be
            // edited before it parses. Zero or a negative value reopens the dialog with the same
            // text.
            while (invalidInput) {
                input = JOptionPane.showInputDialog(parentComponent, "Segment size: ", input);
                if (input == null) {
                    return false;
                } else {
                    try {
                        segmentSize = Long.parseLong(input);
                        invalidInput = segmentSize <= 0;
                    } catch (NumberFormatException ex) {
                        input = "Invalid input: " + input;
                    }
                }
            }
            return true;
        }

        @Override
        protected void performAction(Node node, ResponseHandler responseHandler) throws 
        	CommandFailedException,OperationVetoException {
            ShotListController controller = EditorApplication.getInstance().getShotListController();
            // Without a shotlist controller the node is skipped silently.
            if (controller == null) {
                return;
            }
            DbCreateMediaCommand cmd = DbCreateMediaCommand.create();
            Media media = cmd.execute(responseHandler, node);
            Clip clip = media.accept(MediaVisitors.toClip());
            // Media that does not convert to a clip produces no segments.
            if (clip != null) {
                long length = segmentSize;
                // Segments start at the clip offset, and one is made only while its start plus
                // length is below the clip end. For example, offset 0, duration 35 and size 10
                // give subclips at 0, 10 and 20, each 10 long.
                for (long i = clip.getOffset();
                        i + length < clip.getOffset() + clip.getDuration();
                        i += length) {
                    SubClip subClip = clip.createSubClip(i, length);
                    // Each subclip is transferred on its own as a single-item transfer.
                    controller.transferToShotlist(ClipTransferable.create(TransferParams.createSingle(subClip,  true )));
                }
            }
        }
    }
}
