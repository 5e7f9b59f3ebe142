package com.dratetro.application.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.application.StandIn;
import com.dratetro.editor.model.DbCreateMediaCommand;
import com.dratetro.editor.model.MediaVisitors;
import com.dratetro.editor.model.SubClip;

import java.awt.event.ActionEvent;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.common.Configuration;

import org.junit.Test;

/**
 * The debug menu's Generate Subclip tool against the server stand-in: a master clip link is cut
 * into three subclips stored beside it, each of which opens as a subclip of that master clip.
 */
public class GenerateSubClipActionTest {

    @Test
    public void cutsTheMasterClipIntoThreeSubClips() throws Exception {
        FolderNode folder = StandIn.folder("Cuts");
        // as the advanced debug tools are turned on in the configuration
        Configuration.getInstance().put("com.dratetro.application.debug.Actions", true);
        DbNode link = StandIn.masterClip(folder, "cut me", "00:00:04:00");

        // A one-element array carries the action out of the anonymous Runnable, because the
        // Runnable can only capture final variables; invokeAndWait returns only after the
        // constructor has run on the event thread.
        final GenerateSubClipAction[] made = new GenerateSubClipAction[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                made[0] = new GenerateSubClipAction();
            }
        });
        GenerateSubClipAction action = made[0];
        assertTrue(action.createEnableChecker().acceptNode(link));
        assertFalse(action.createEnableChecker().acceptNode(folder));

        AsynchronousExecutor executor = action.createAsynchronousExecutor(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, "Generate Subclip"));
        StandIn.perform(executor, link);

        // Reloads the folder's child list before it is read, so that the nodes the action created
        // are among the children indexed below.
        folder.children().update();
        // Keying by display name lets each expected subclip be looked up by name, and the printed
        // key set, in name order, is the message when a name is missing.
        TreeMap<String, Node> children = new TreeMap<String, Node>();
        for (Node child : Algorithms.toCollection(folder.children())) {
            children.put(DisplayNameAttribute.getInstance().get(child), child);
        }
        // 100 frames in thirds
        long offset = -1;
        // Offset starts at -1, so the first subclip passes even at offset zero; after that each
        // subclip needs a strictly greater offset than the one before it.
        for (String name : new String[] {"cut me_SC_0-33", "cut me_SC_33-66", "cut me_SC_66-99"}) {
            Node node = children.get(name);
            assertNotNull(children.keySet().toString(), node);
            // Opens the node as media and converts it with the subclip visitor; a null result
            // means the node did not open as a subclip, which the next assertion reports by name.
            SubClip subClip = DbCreateMediaCommand.create().execute(new ResponseHandler(), node).accept(MediaVisitors.toSubClip());
            assertNotNull(name + " opens as a subclip", subClip);
            assertTrue(subClip.getOffset() > offset);
            offset = subClip.getOffset();
        }
    }
}
