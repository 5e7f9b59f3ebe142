/*
 * Fills a search argument list with the enabled audio resolutions of a project, loaded
 * asynchronously by the nested loader. The loader turns each resolution into an entry labeled with
 * its display name, sorts the entries, and can put an ignore entry in front. The list model only
 * hands the loader to its parent.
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

class AudioResolutionModel extends AsynchronousArgumentListModel
{
    /**
     * Resolved once when the class loads, so every model shares the same ignore label.
     */
    private static String IGNORE_VALUE_NAME = GuiLocalization.getInstance().getString(
           "com.dratetro.workgroup.gui.search.SimpleSearch.InUse.Ignore");
    
    public AudioResolutionModel(ProjectNode projectNode)
    {
        this(projectNode,false);    
    }
    
    /**
     * With addIgnoreValue true, the list gets a leading entry that carries IgnoreArgument.
     */
    public AudioResolutionModel(ProjectNode projectNode, boolean addIgnoreValue)
    {
        super(new ResolutionModelLoader(projectNode, addIgnoreValue));
    }

    static class ResolutionModelLoader extends AsynchronousArgumentListModel.AsynchronousContentLoader
    {
        private boolean addIgnoreValue;
        private final ProjectNode projectNode;

        public ResolutionModelLoader(ProjectNode projectNode, boolean addIgnoreValue)
        {
            this.projectNode = projectNode;
            this.addIgnoreValue = addIgnoreValue;
        }

        /**
         * @return a list of {@link ArgumentListElement} or <code>null</code> if an error while loading the resolutions occured. 
         */
        @Override
        public List loadConditionValues()
        {
            try
            {
                if(projectNode.isConnected())
                {
                    List resolutions = Resolutions.enabledAudio(projectNode);
                    List guiResolutions = new ArrayList(resolutions.size());
                    for (Iterator itr = resolutions.iterator(); itr.hasNext();)
                    {
                        guiResolutions.add(new ArgumentListElement(((Resolution) itr.next()).getDisplayName()));
                    }
                    // Sorting needs ArgumentListElement to be comparable, and it runs before the
                    // ignore entry is added so that entry stays at index 0.
                    Collections.sort(guiResolutions);

                    // add ignore entry
                    if (addIgnoreValue)
                    {
                        ArgumentListElement all = new ArgumentListElement(IGNORE_VALUE_NAME, IgnoreArgument.getInstance());
                        guiResolutions.add(0, all);
                    }
                    return guiResolutions;
                }
            }
            catch (AuthentificationFailedException e)
            {
                
            }
            catch (CommandFailedException ex)
            {
                Log.write(ex);
                ShowMessageDialogInvoker.handleException(ex);
            }
            
            return null;
        }
    }
}
