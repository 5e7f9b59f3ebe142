package com.dratetro.workgroup.gui.search;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.ArgumentListElement;
import net.lorrerel.GUI.search.component.AsynchronousArgumentListModel;
import net.lorrerel.GUI.search.model.argument.IgnoreArgument;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.commands.GetUniquePropertyValuesCommand;
import net.lorrerel.JXDK.events.NodeAdapter;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.Log;

/**
 * This list model asynchronously connects to a project node and provides the
 * names of all available projects.
 * 
 */
class ProjectsArgumentListModel extends AsynchronousArgumentListModel {
    /**
     * The listener reloads the model when the project node is updated.
     * The field keeps the weakly registered listener alive.
     */
    private NodeListener listener;

    /**
     * Creates a new argument list model with the given node producer.
     * 
     * @param project
     *            the project to search for.
     */
    public ProjectsArgumentListModel(ProjectNode project) {
        super(new ProjectListLoader(project));
        listener = new NodeAdapter() {
            public void nodeUpdated(final NodeEvent event) {
                try {
                    // The event may arrive off the event thread, so the reload is posted to the
                    // Swing thread.
                    if (event.isAffectedNode(project)) {
                        SwingTask.invokeLater(new Runnable() {
                            public void run() {
                                reload();
                            }
                        });
                    }
                } catch (CommandFailedException ex) {
                    // Errors from the node check are logged and shown to the user but do not stop
                    // the listener.
                    Log.write(ex);
                    ShowMessageDialogInvoker.handleException(ex);
                }
            }
        };
        // add listener to the node event model that triggers an update
        NodeEventModel.getInstance().addWeakNodeListener(listener);
    }

    /**
     * The loader for project entries.
     */
    private static class ProjectListLoader extends AsynchronousArgumentListModel.AsynchronousContentLoader {
        /**
         * The project node to start the search with.
         */
        private ProjectNode project;

        /**
         * Creates the project list loader.
         * 
         * @param project
         *            the node to start the search with.
         */
        public ProjectListLoader(ProjectNode project) {
            if (project == null)
                throw new NullPointerException();
            this.project = project;
        }

        /**
         * Returns a list of projects from the given project root directory.
         */
        @Override
        public List loadConditionValues() {
            List projects = Collections.EMPTY_LIST;
            // A disconnected project returns the shared empty list, with no placeholder entry.
            if (project != null && project.isConnected()) {
                try {
                    GetUniquePropertyValuesCommand command = GetUniquePropertyValuesCommand
                            .create(AvPropertyKeys.ORIGINAL_PROJECT.getPropertyName());
                    List projectList = command.executeGetUniquePropertyValues(new ResponseHandler(), project);
                    projects = new ArrayList(projectList.size());
                    Iterator iter = projectList.iterator();
                    while (iter.hasNext()) {
                        String item = (String)iter.next();

                        projects.add(new ArgumentListElement(item));
                    }
                } catch (OperationVetoException e) {
                    throw new AssertionError(e);
                } catch (ServerCommandFailedException scfe) {
                    // This one server error code is ignored without logging or a dialog; the list
                    // then falls back to the placeholder entry.
                    if ( -1986461616 == scfe.getErrorCode() ) {
                        /* this error code is not reported */
                    } else {
                        Log.write(scfe);
                        ShowMessageDialogInvoker.handleException(scfe);
                    }
                } catch (CommandFailedException ex) {
                    Log.write(ex);
                    ShowMessageDialogInvoker.handleException(ex);
                }
                // An empty result, including one after an error, becomes a single "no items" entry
                // whose value is the ignore argument.
                if (projects.size() == 0) {
                    projects = Collections.singletonList(createNoItemValue());
                } else
                    Collections.sort(projects);
                return Collections.unmodifiableList(projects);
            }
            return projects;
        }
        /**
         * Creates and returns a list element with no selected data.
         * 
         * @return the "no item" element.
         */
        private Object createNoItemValue() {
            return new ArgumentListElement(GuiLocalization.getInstance().getString(
                 ProjectsArgumentListModel.class.getName() + ".NoItems"),
                 IgnoreArgument.getInstance());
        }
    }
}
