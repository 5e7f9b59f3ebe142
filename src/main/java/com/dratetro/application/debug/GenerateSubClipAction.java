/*
 * Cuts the master clip behind a link node into three equal subclips and stores them next to the
 * link in the same folder. The enable checker admits only links whose forwarded MIME type is a
 * master clip and whose parent is a folder, which performAction relies on when it casts the node
 * and its parent. performAction reads the frame rate and duration from the target's properties and
 * calls createSubClip once per third.
 */
package com.dratetro.application.debug;

import com.dratetro.editor.model.DbCreateMediaCommand;
import com.dratetro.editor.model.DbStoreSubClipCommand;
import com.dratetro.editor.model.MasterClip;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaVisitors;
import com.dratetro.editor.model.SubClip;

import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.GUI.actions.AbstractActionEnableChecker;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.PropertyTypeException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.wghelpers.timecode.TimeCode;

final class GenerateSubClipAction extends AbstractNodeAction {

    private static final long serialVersionUID = 1L;

    GenerateSubClipAction() {
        super(false);
        setName("Generate Subclip");
        assert EditorDebugUtils.showAdvancedDevTools();
    }

    @Override
    protected ActionEnableChecker createEnableChecker() {
    	  return new AbstractActionEnableChecker(true) {

              @Override
              public boolean acceptNode(Node node) throws CommandFailedException {
                  // Besides the dev-tools flag, the node must be a LinkNode whose MIMETYPE_FORWARD
                  // equals the master-clip type string and whose parent is a FolderNode. Calling
                  // equals on the constant makes a null property value yield false.
                  return EditorDebugUtils.showAdvancedDevTools() && 
                          node instanceof LinkNode && 
                          InterplayMimeType.MASTERCLIP.toString().equals(
                                  node.properties().get(PropertyKey.MIMETYPE_FORWARD)) &&
                          node.getParent() != null && 
                          node.getParent() instanceof FolderNode;
              }

              public Collection<PropertyKey> getKeys() {
                  // Returns the single property key that acceptNode reads.
                  return Collections.singleton(PropertyKey.MIMETYPE_FORWARD);
              }
          };
    }

    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent e) {
        return new Executor(e);
    }

    private static class Executor extends AsynchronousExecutor {

        public Executor(ActionEvent e) {
            super(e);
        }

        @Override
        protected void performAction(Node node, ResponseHandler responseHandler) throws 
                CommandFailedException, OperationVetoException {
            Node masterClip = ((LinkNode) node).getTarget();
            NodeProperties properties = masterClip.properties();
            float rate;
            try {
                // FPS is stored as text; a non-numeric value is reported as a
                // PropertyTypeException for FPS, and an unparsable DURATION is reported the same
                // way below.
                rate = Float.valueOf(properties.getString(PropertyKey.FPS));
            } catch (NumberFormatException e) {
                throw new PropertyTypeException(PropertyKey.FPS, e);
            }
            TimeCode duration;
            try {
                duration = TimeCode.valueOf(rate, properties.getString(PropertyKey.DURATION, null));
            } catch (ParseException e) {
                throw new PropertyTypeException(PropertyKey.DURATION, e);
            }
           // Thirds use integer division. For example, 100 frames give subclips 0-33, 33-66 and
           // 66-99, each 33 frames long, named <display name>_SC_0-33 and so on.
           int  frames = duration.toFrames();
           FolderNode location = (FolderNode) node.getParent();
           createSubClip(responseHandler,masterClip, 0, frames / 3, location);
           createSubClip(responseHandler,masterClip,frames / 3,frames / 3, location);
           createSubClip(responseHandler,masterClip,frames * 2 / 3,frames / 3, location);
        }

        /**
         * Builds fresh media from the master clip node on each call and creates a subclip starting
         * at offset with the given duration. It stores the subclip in location under the node's
         * display name plus "_SC_<offset>-<offset+duration>".
         */
        private void createSubClip(ResponseHandler responseHandler,Node masterClipNode, int offset, int duration, FolderNode location) throws CommandFailedException, PropertyNotSetException, OperationVetoException{
            DbCreateMediaCommand cmd = DbCreateMediaCommand.create();
            Media media = cmd.execute(responseHandler, masterClipNode);
            MasterClip masterClip = media.accept(MediaVisitors.toMasterClip());
            SubClip subClip = masterClip.createSubClip(offset, duration );
            DbStoreSubClipCommand createSubClip = DbStoreSubClipCommand.create(location, 
                    DisplayNameAttribute.getInstance().get(masterClipNode)+"_SC_" + offset + "-" + (offset+duration));
            createSubClip.execute(responseHandler, subClip);
        }
    }
}
