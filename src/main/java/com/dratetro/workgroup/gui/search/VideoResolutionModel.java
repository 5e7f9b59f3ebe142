/*
 * Supplies the video resolution choices for a search, loaded asynchronously from a project. The
 * loader turns the project's enabled video resolutions into entries named by their display names
 * and sorts them. It can also put an entry that ignores the condition at the front. On an
 * unconnected project or a caught failure, the loader may return null instead of a list.
 */
package com.dratetro.workgroup.gui.search;

import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.ArgumentListElement;
import net.lorrerel.GUI.search.component.AsynchronousArgumentListModel;
import net.lorrerel.GUI.search.model.argument.IgnoreArgument;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.AuthentificationFailedException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Log;

/**
 * Model for the video resolution selection.
 * 
 * 
 */
class VideoResolutionModel extends AsynchronousArgumentListModel {

    /**
     * Label for the ignore entry, looked up once when the class is initialized.
     */
    private static String IGNORE_VALUE_NAME = 
            GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.SimpleSearch.InUse.Ignore");
    
    public VideoResolutionModel(ProjectNode projectNode) {
        // Without the flag, no ignore entry is added.
        this(projectNode, false);
    }
    
    public VideoResolutionModel(ProjectNode projectNode, boolean addIgnoreValue) {
        super(new ResolutionModelLoader(projectNode, addIgnoreValue));
    }
    
    static class ResolutionModelLoader extends AsynchronousContentLoader {
        
        private boolean addIgnoreValue;
        private final ProjectNode projectNode;
        
        public ResolutionModelLoader(ProjectNode projectNode, 
                boolean addIgnoreValue) {
            this.projectNode = projectNode;
            this.addIgnoreValue = addIgnoreValue;
        }

        /**
         * Null is returned when the project is not connected, and also when either caught
         * exception is thrown before the list is created.
         */
        public List loadConditionValues() {
            List guiResolutions = null;
            try {
                if (! projectNode.isConnected()) {
                    return null;
                }
                List resolutions = Resolutions.enabledVideo(projectNode);
                guiResolutions = new ArrayList(resolutions.size());
                Iterator itr = resolutions.iterator();
                while (itr.hasNext()) {
                    guiResolutions.add(new ArgumentListElement(((Resolution)itr.next()).getDisplayName()));
                }
                // Sorting uses the entries' natural ordering and happens before the ignore entry
                // is inserted, so that entry stays at index 0 rather than being sorted in among
                // the resolutions.
                Collections.sort(guiResolutions);
                if (addIgnoreValue) {
                    ArgumentListElement all = new ArgumentListElement(
                            IGNORE_VALUE_NAME, IgnoreArgument.getInstance());
                    guiResolutions.add(0, all);
                }
            } catch (AuthentificationFailedException e) {
            } catch (CommandFailedException ex) {
                // A command failure is logged and reported to the user, while an authentication
                // failure is passed over without either step.
                Log.write(ex);
                ShowMessageDialogInvoker.handleException(ex);
            }
            return guiResolutions;
        }
    }
}
