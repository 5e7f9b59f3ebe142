/*
 * Provides an admin menu entry whose screen lists the streaming servers and share paths configured
 * for a project. When the admin view hands the screen a project, the screen records it and fetches
 * the list through an enumerate command in a background worker. It passes that list to the panel
 * once the worker finishes. The panel gets the project straight away, before the list arrives. A
 * project without direct streaming capability gets an empty list and a disabled panel.
 */
package com.dratetro.workgroup.adminplugins.streamingserver;

import com.dratetro.application.model.MediaUtils;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.refmedia.EnumStreamingServersAndSharesCommand;
import net.lorrerel.JXDK.commands.refmedia.StreamingServerInfo;

public class StreamingServerConfigPlugin implements AdminMenuItem {

	public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_SERVER_INFO");
    }

	public String getDisplayName() {
        return AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.DisplayName");
    }

	public String getShortDescription() {
        return AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.ShortDescription");
    }

	public Component createScreen() throws CommandFailedException {
        return new StreamingServerConfigScreen();
    }

    /**
     * Screen returned by createScreen; it creates one panel in its constructor and reuses that
     * panel for every project it is given.
     */
    private class StreamingServerConfigScreen extends AbstractProjectScreen {

        private ProjectNode project = null;

        private StreamingServersAndSharesPanel configPanel = null;

        public StreamingServerConfigScreen() {
            this.configPanel = new StreamingServersAndSharesPanel();
            setView(this.configPanel);
        }

        public boolean useDefaultProject() {
            return true;
        }

        /**
         * A null project stops here, so neither the worker nor the panel sees it. The project
         * field must be set by checkProject before the worker starts, because getSettings reads
         * that field rather than this argument.
         */
        public void updateView(ProjectNode project) {
            if(!checkProject(project)) {
                return;
            }

            // Run this in a worker thread
            new AvidSwingWorker<List<StreamingServerInfo>>() {
                public List<StreamingServerInfo> construct() throws Exception {
                    return getSettings();
                }

                // If the result is null the panel keeps showing its previous list.
                public void finished() {
                    List<StreamingServerInfo> streamingServersAndShares = get();
                    if(streamingServersAndShares != null) {
                    	configPanel.setCurrentStreamingServersAndShares(streamingServersAndShares);
                    }
                }

            }.start();

            // Runs right after start, so the actions get the project and Add is enabled while the
            // list may still be loading.
            configPanel.setProject(project);
        }

        private List<StreamingServerInfo> getSettings() throws CommandFailedException, OperationVetoException {
            // Quick check on whether the requested project supports direct streaming.
        	// If not, disable the UI
        	if ( !MediaUtils.hasDirectStreamCapability(this.project) ) {
        		// This method runs in the worker, so the disable is posted to the Swing event
        		// thread.
        		SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						configPanel.setEnabled(false);
					}
        		});
        		return Collections.emptyList();
        	}

        	EnumStreamingServersAndSharesCommand cmd = EnumStreamingServersAndSharesCommand.create();
            return cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, project);
        }

        /**
         * Stores the project even when it is null, then reports whether it is usable.
         */
        private boolean checkProject(ProjectNode project) {
            this.project = project;
            if(project == null) {
                return false;
            }
            return true;
        }
    }
}
