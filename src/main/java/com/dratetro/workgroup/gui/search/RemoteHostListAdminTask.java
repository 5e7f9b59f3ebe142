/*
 * Adds an admin menu entry whose screen lists the remote hosts of the chosen project. When the
 * screen gets a project, a worker job resolves a RemoteHostModel covering every RemoteHostClass,
 * and its finished step replaces the screen content with a RemoteHostListPanel built on that
 * model. A null project clears the content instead.
 */
package com.dratetro.workgroup.gui.search;

import com.dratetro.workgroup.gui.model.remotehost.RemoteHostClass;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostModel;
import com.dratetro.workgroup.gui.model.remotehost.ResolveRemoteHostModelCmd;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;

public class RemoteHostListAdminTask implements AdminMenuItem {

    public RemoteHostListAdminTask() {
    }

    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_PROJECT");
    }

    public String getDisplayName() {
        // The display name and the short description use the same localized title.
        return GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.Title");
    }

    public String getShortDescription() {
        return GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.Title");
    }

    public Component createScreen() {
        return new RemoteHostListScreen();
    }

    private class RemoteHostListScreen extends AbstractProjectScreen {

        private RemoteHostListPanel remoteHostListPanel;
        /**
         * Single container set as the screen's view; its children are swapped on each project
         * change.
         */
        private final JPanel content;

        public RemoteHostListScreen() {
            content = new JPanel(new BorderLayout());
            setView(content);
        }

        @Override
        public boolean useDefaultProject() {
            return false;
        }

        @Override
        public void updateView(final ProjectNode project) {
            // With no project the old panel is dropped, and the emptied container is laid out and
            // repainted again so it shows blank.
            if (project == null) {
                remoteHostListPanel = null;
                content.removeAll();
                content.revalidate();
                content.repaint();
            } else {
                AvidSwingWorker job = new AvidSwingWorker<RemoteHostModel>() {

                    @Override
                    public RemoteHostModel construct() throws Exception {
                        // Asks for hosts of all RemoteHostClass values at once, so the panel
                        // receives every kind of host.
                        ResolveRemoteHostModelCmd cmd = new ResolveRemoteHostModelCmd(Arrays.asList(RemoteHostClass.values()));
                        return cmd.execute(new ResponseHandler(), project);
                    }

                    @Override
                    public void finished() {
                        // get() passes on whatever construct produced. Earlier content is cleared
                        // before the panel is added, so only one panel is shown.
                        remoteHostListPanel = new RemoteHostListPanel(get());
                        content.removeAll();
                        content.add(remoteHostListPanel);
                        content.revalidate();
                        content.repaint();
                    }
                };
                // The content is replaced only in finished, after construct has returned the
                // model.
                job.start();
            }
        }
    }
}
