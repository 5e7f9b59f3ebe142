/*
 * Supplies the workspace names a search can match, loaded asynchronously from a project. The
 * loader asks the project for the unique values of the workspace property and splits each value on
 * '|'. It trims the pieces and returns them as a sorted list without duplicates. When no values
 * come back or loading fails, it returns one localized entry whose argument ignores the condition.
 */
package com.dratetro.workgroup.gui.search;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.ArgumentListElement;
import net.lorrerel.GUI.search.component.AsynchronousArgumentListModel;
import net.lorrerel.GUI.search.model.argument.IgnoreArgument;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.GetUniquePropertyValuesCommand;
import net.lorrerel.common.Log;

/**
 * Model for the workspace value selection.
 * 
 * 
 */
class WorkspaceArgumentModel extends AsynchronousArgumentListModel {
    
    public WorkspaceArgumentModel(ProjectNode project) {
        super(new WorkspaceLoader(project));
    }
    
    /**
     * Loads the possible workspace names.
     *
     */
    private static class WorkspaceLoader extends
            AsynchronousContentLoader {
        
        private ProjectNode project;
        
        public WorkspaceLoader(ProjectNode project) {
            this.project = project;
        }

        public List loadConditionValues() {
            // get the list of unique values
            try {
                final GetUniquePropertyValuesCommand cmd;
                cmd = GetUniquePropertyValuesCommand.create(
                        AvPropertyKeys.WORKSPACE.getPropertyName());
                // The command runs against the project, and its result is treated as a list whose
                // items are cast to String below.
                final List resultList = (List)cmd.execute(new ResponseHandler(), project);
                final Set<String> workspaceValueSet;
                // A TreeSet removes duplicates across all returned values and keeps the names in
                // natural string order, which becomes the order of the list.
                workspaceValueSet = new TreeSet<String>();
                if (resultList != null && !resultList.isEmpty()) {
                    for (Object uniqueValue : resultList) {
                        String uniqueValueString = (String)uniqueValue;
                        // One stored value may name several workspaces separated by '|'. For
                        // example, "A | |B" splits into "A ", " " and "B", and the blank middle
                        // piece is dropped after trimming.
                        String[] uniqueValues = uniqueValueString.split("\\|");
                        for (String currentValue : uniqueValues) {
                            String trimmedValue = currentValue.trim();
                            if (trimmedValue.length() != 0) {
                                workspaceValueSet.add(trimmedValue);
                            }
                        }
                    }
                    List items = new ArrayList(workspaceValueSet.size());
                    for (String uniqueString : workspaceValueSet) {
                        items.add(new ArgumentListElement(uniqueString));
                    }
                    // Reached only for a non-null, non-empty result; if every piece was blank,
                    // this is an empty list, not the fallback entry.
                    return items;
                }
            } catch (CommandFailedException ex) {
                Log.write(ex);
                ShowMessageDialogInvoker.handleException(ex);
            } catch (OperationVetoException ex) {
            }
            // The fallback covers a null or empty result and both caught failures, so this method
            // never returns null.
            return Collections.singletonList(
                    new ArgumentListElement(
                            GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.search.WorkspaceArgumentModel.NoWorkspaces"),
                            IgnoreArgument.getInstance()));
        }
    }
}
