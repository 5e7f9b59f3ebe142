/*
 * Adds an admin menu entry whose screen loads archive settings for a connected project into an
 * ArchiveConfigPanel and writes edited settings back. Loading runs in a LoadWorker that executes
 * GetArchiveSettingsCmd, which reads the server name, host type, tracking remote hosts and several
 * project properties into a SettingsData. LoadWorker.finished then fills the panel and installs an
 * Apply action bound to the project recorded in mProject. Apply starts an ApplyWorker that runs
 * SetArchiveSettingsCmd, which first stores the remote host list and then writes only the
 * properties that belong to the current host type. SettingsData is the model shared by both
 * directions and converts property flags between "T"/"F" strings and booleans.
 */
package com.dratetro.workgroup.adminplugins;

import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.adminplugins.autoarchive.ArchiveConfigPanel;
import com.dratetro.workgroup.gui.model.remotehost.GetTrackingRemoteHostsCmd;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostUtil;
import com.dratetro.workgroup.gui.model.remotehost.SetTrackingRemoteHostsCmd;
import com.dratetro.workgroup.gui.model.tracking.HostType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

public class ArchiveAdminConfigPlugin implements AdminMenuItem {

    @Override
    public String getDisplayName() {
        return AdminLocalization
                .getInstance()
                .getString(
                        "com.dratetro.workgroup.adminplugins.ArchiveAdminConfigPlugin.DisplayName");
    }

    @Override
    public String getShortDescription() {
        return AdminLocalization
                .getInstance()
                .getString(
                        "com.dratetro.workgroup.adminplugins.ArchiveAdminConfigPlugin.ShortDescription");
    }

    @Override
    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_SERVER_INFO");
    }

    /**
     * Returns a new screen on each call; that screen reads nothing until updateView is called with
     * a project.
     */
    @Override
    public Component createScreen() {
        return new ArchiveAdminConfigScreen();
    }

    /**
     * Holds a single ArchiveConfigPanel; mProject remembers the last connected project accepted by
     * LoadWorker so the Apply action built after a load targets it.
     */
    private class ArchiveAdminConfigScreen extends AbstractProjectScreen {
        private ArchiveConfigPanel apanel = new ArchiveConfigPanel();

        /**
         * Written only by LoadWorker.checkProject, and only for a non-null, connected project;
         * read when LoadWorker.finished builds the Apply action.
         */
        private ProjectNode mProject;

        public ArchiveAdminConfigScreen() {
            this.setView(this.apanel);
        }

        @Override
        public boolean useDefaultProject() {
            return false;
        }

        @Override
        public void updateView(ProjectNode project) {
            // The panel is hidden while loading; LoadWorker.finished shows it again only when
            // settings were actually read.
            this.apanel.setVisible(false);
            LoadWorker worker = new LoadWorker(this, project);
            this.startWorker(LoadWorker.class, worker);
        }

        /**
         * The action captures the project passed here, so a later change to mProject does not
         * redirect it; the panel data is read only when the action fires.
         */
        private AbstractAction createApplyAction(final ProjectNode project) {
            return new AbstractAction(
                    AdminLocalization
                            .getInstance()
                            .getString(
                                    "com.dratetro.workgroup.adminplugins.DMSAdminConfigPanel.Apply")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // apanel.getData() is read at click time, so whatever the panel holds then is
                    // applied; a null result makes the SetArchiveSettingsCmd constructor throw
                    // NullPointerException inside ApplyWorker.construct.
                    ApplyWorker worker = new ApplyWorker(apanel.getData(), project,
                            ArchiveAdminConfigScreen.this);
                    startWorker(ApplyWorker.class, worker);
                }
            };
        }

        /**
         * construct fetches the settings through GetArchiveSettingsCmd, and finished pushes the
         * result, or an empty disabled state, into the panel.
         */
        private class LoadWorker extends AdminSwingWorker {
            private ProjectNode project;

            public LoadWorker(AbstractAdminScreen screen, ProjectNode project) {
                super(ArchiveAdminConfigPlugin.this, screen);
                this.project = project;
            }

            @Override
            protected Object construct(ResponseHandler responseHandler)
                    throws Exception {
                // A null or disconnected project returns null without running any command, which
                // finished handles exactly like data that could not be read.
                if (checkProject(project)) {
                    GetArchiveSettingsCmd cmd = new GetArchiveSettingsCmd();
                    return cmd.execute(responseHandler, project);
                }
                return null;
            }

            @Override
            public void finished() {
                // get() yields the SettingsData returned by construct, or null when checkProject
                // rejected the project.
                SettingsData data = (SettingsData) get();
                if (data != null) {
                    apanel.setData(data);
                    // mProject was set by checkProject during construct, so here it is the project
                    // just loaded.
                    apanel.setApplyAction(createApplyAction(mProject));
                    apanel.setEnabled(true);
                    apanel.setVisible(true);
                } else {
                    // When we are unable to load the data the UI is disabled.
                    apanel.setData(null);
                    // An Apply action is still installed, but disabled, so the hidden panel offers
                    // no working apply for data that was never loaded.
                    AbstractAction action = createApplyAction(mProject);
                    action.setEnabled(false);
                    apanel.setApplyAction(action);
                    apanel.setEnabled(false);
                    apanel.setVisible(false);
                }
            }

            /**
             * Returns true and records the project in mProject only if it is non-null and
             * connected; a rejected project leaves mProject at its earlier value.
             */
            private boolean checkProject(ProjectNode project)
                    throws CommandFailedException {
                if (project == null || !project.isConnected()) {
                    return false;
                }
                mProject = project;
                return true;
            }

            /**
             * The message is the localized autoArchive error text with the exception message
             * appended, shown under the generic admin error title.
             */
            @Override
            public void handleException(Throwable e) {
                AvPluginUtils
                        .handleError(
                                AdminLocalization
                                        .getInstance()
                                        .getString(
                                                "com.dratetro.workgroup.abplugin.archivemgr.autoArchive.Error")
                                        + e.getMessage(),
                                AdminLocalization
                                        .getInstance()
                                        .getString(
                                                "com.dratetro.workgroup.adminplugins.Error"),
                                e);
            }
        }

        /**
         * Writes the SettingsData captured when Apply was clicked to the project captured by the
         * action.
         */
        private class ApplyWorker extends AdminSwingWorker {
            private final SettingsData data;
            private final ProjectNode project;

            public ApplyWorker(SettingsData data, ProjectNode project,
                    AbstractAdminScreen screen) {
                super(ArchiveAdminConfigPlugin.this, screen);
                this.data = data;
                this.project = project;
            }

            @Override
            protected Object construct(ResponseHandler responseHandler)
                    throws Exception {
                SetArchiveSettingsCmd cmd = new SetArchiveSettingsCmd(data);
                cmd.execute(responseHandler, project);
                return null;
            }

            @Override
            public void finished() {
                // Apply is switched off once the write has run.
                apanel.setApplyEnabled(false);
            }

            @Override
            public void handleException(Throwable e) {
                // Reports failures exactly as LoadWorker.handleException does.
                AvPluginUtils
                        .handleError(
                                AdminLocalization
                                        .getInstance()
                                        .getString(
                                                "com.dratetro.workgroup.abplugin.archivemgr.autoArchive.Error")
                                        + e.getMessage(),
                                AdminLocalization
                                        .getInstance()
                                        .getString(
                                                "com.dratetro.workgroup.adminplugins.Error"),
                                e);
            }
        }

        /**
         * Read-only command: its visitor builds a complete SettingsData for the visited project
         * and passes it to setResult, and LoadWorker returns what execute yields.
         */
        private class GetArchiveSettingsCmd extends
                AbstractCommand<SettingsData> {

            @Override
            protected AbstractVisitorCommand<SettingsData> internalCommand() {
                return new AbstractVisitorCommand<SettingsData>() {
                    @Override
                    public void visitProject(ProjectNode project)
                            throws CommandFailedException,
                            OperationVetoException {
                        SettingsData data = new SettingsData();
                        data.setServerName(project.getServerName());

                        // The host type chosen here decides which properties SetArchiveSettingsCmd
                        // writes back later.
                        data.setCurrentHostType(RemoteHostUtil.getHostType(project));

                        // Runs nested with its own new ResponseHandler instead of the caller's;
                        // the suppression covers the unchecked conversion of its result to
                        // List<RemoteHost>.
                        GetTrackingRemoteHostsCmd getTrackingHosts = new GetTrackingRemoteHostsCmd();
                        @SuppressWarnings("unchecked")
                        List<RemoteHost> hosts = getTrackingHosts
                                .execute(new ResponseHandler(), project);
                        // setRemoteHosts splits the hosts by type into the archive, online and
                        // archive-tracking names the panel edits.
                        data.setRemoteHosts(hosts);

                        // Now grab the duplicate media and metadata archive properties
                        String dupAllowed = project
                                .properties()
                                .getString(
                                        AvPropertyKeys.ARCHIVE_DUP_DIRECT, "F");

                        String metaAllowed = project.properties().getString(
                                        AvPropertyKeys.ARCHIVE_METADATA, "F");

                        // Unset properties default to "F", giving false; a stored value other than
                        // "T" or "F" makes toBoolean throw AssertionError and the whole load
                        // fails.
                        data.setAllowDuplicateMediaFiles(data.toBoolean(dupAllowed));
                        data.setAllowMediadataArchive(data.toBoolean(metaAllowed));

                        // Now read the media file segment size.
                        int segment = project
                                .properties()
                                .getInt(AvPropertyKeys.ARCHIVE_SEGMENT_SIZE,
                                        1800);
                        // Unset means 1800; the segment is read for every host type but validated
                        // and saved only for ONLINE.
                        data.setArchiveSegment(segment);

                        boolean bestEffortRestore = project.properties().getBoolean(
                                        AvPropertyKeys.ARCHIVE_BEST_EFFORT_RESTORE, false);
                        data.setBestEffortRestore(bestEffortRestore);

                        // The finished model becomes the command's result and thus the value
                        // LoadWorker.construct returns.
                        setResult(data);
                    }
                };
            }
        }

        /**
         * Writes a SettingsData back to the visited project; the constructor refuses null data
         * with NullPointerException.
         */
        private class SetArchiveSettingsCmd extends AbstractCommand<Void> {
            private final SettingsData data;

            public SetArchiveSettingsCmd(SettingsData data) {
                if (data == null) {
                    throw new NullPointerException("data");
                }
                this.data = data;
            }

            @Override
            protected AbstractVisitorCommand<Void> internalCommand() {
                return new AbstractVisitorCommand<Void>() {
                    @Override
                    public void visitProject(ProjectNode project)
                            throws CommandFailedException,
                            OperationVetoException {
                        // Remote hosts are written first for every host type, so they are already
                        // saved if the ONLINE segment check below throws.
                        SetTrackingRemoteHostsCmd remoteHostCommand = new SetTrackingRemoteHostsCmd(
                                data.getRemoteHosts());
                        remoteHostCommand.execute(getHandler(), project);

                        // ARCHIVE writes the two T/F flags, ONLINE writes best-effort restore and
                        // segment size, and other types write only the hosts; a null host type
                        // throws NullPointerException at this switch.
                        switch (data.getCurrentHostType()) {
                        case ARCHIVE:
                            // Assume that the user may have changed the values, so set them.
                            project.properties().set(
                                    AvPropertyKeys.ARCHIVE_DUP_DIRECT,
                                    data.toString(data.isAllowDuplicateMediaFiles()));
                            project.properties().set(AvPropertyKeys.ARCHIVE_METADATA,
                                    data.toString(data.isAllowMediadataArchive()));
                            break;
                        case ONLINE: {
                            // Validate the segment - at most 5 digits and positive.
                            int segment = data.getArchiveSegment();
                            // Accepts 1 through 99999: 1800 passes, while 0 or 100000 throws with
                            // the localized message formatted with that value, before either
                            // ONLINE property is written.
                            if (segment > 99999 || segment <= 0) {
                                throw new CommandFailedException(AdminLocalization.getInstance()
                                        .formatMessage(
                                                "com.dratetro.workgroup.adminplugins.ArchiveAdminConfigPlugin.InvalidSegmnent",
                                                new Object[] { segment }));
                            }
                            // Stored as a boolean, unlike the "T"/"F" strings used for the ARCHIVE
                            // flags.
                            project.properties().set(AvPropertyKeys.ARCHIVE_BEST_EFFORT_RESTORE,
                                    data.isBestEffortRestore());
                            project.properties().set(AvPropertyKeys.ARCHIVE_SEGMENT_SIZE, segment);
                            break;
                        }
                        default:
                            // Nothing to do for other host types.
                            break;
                        }
                    }
                };
            }
        }
    }

    /**
     * Class to represent the model data used in this panel.
     */
    public static class SettingsData {
        /**
         * Stays null until setRemoteHosts finds an ARCHIVE host; getRemoteHosts skips it while
         * null or empty.
         */
        private String archiveHostName = null;
        /**
         * Empty by default so getRemoteHosts can iterate before setRemoteHosts has run; these
         * shared empty lists are immutable, and setRemoteHosts replaces them with new ArrayLists.
         */
        private List<String> onlineHostNames = Collections.emptyList();
        private List<String> archiveTrackingHostNames = Collections.emptyList();;
        private String serverName;
        /**
         * 0 until loaded, and 0 would fail the ONLINE range check on save.
         */
        private int archiveSegment = 0;
        private boolean allowDuplicateMediaFiles = false;
        private boolean allowMediadataArchive = false;
        private boolean bestEffortRestore = false;
        /**
         * Null until set; SetArchiveSettingsCmd switches on this value.
         */
        private HostType currentHostType;

        public String getServerName() {
            return serverName;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }

        public HostType getCurrentHostType() {
            return currentHostType;
        }

        public void setCurrentHostType(HostType currentHostType) {
            this.currentHostType = currentHostType;
        }

        public String getArchiveHostName() {
            return archiveHostName;
        }

        public void setArchiveHostName(String archiveHostName) {
            this.archiveHostName = archiveHostName;
        }

        public List<String> getOnlineHostNames() {
            return onlineHostNames;
        }

        /**
         * Keeps the caller's list reference itself, so later changes to that list show up in
         * getRemoteHosts.
         */
        public void setOnlineHostNames(List<String> onlineHostNames) {
            this.onlineHostNames = onlineHostNames;
        }

        public void setArchiveTrackingHostNames(List<String> archiveTrackingHostNames) {
            this.archiveTrackingHostNames = archiveTrackingHostNames;
        }

        public List<String> getArchiveTrackingHostNames() {
            return archiveTrackingHostNames;
        }

        /**
         * Returns null for a null or empty name so callers can add the result unconditionally and
         * strip nulls afterwards.
         */
        private RemoteHost createHost(final String host, final HostType type) {
            if (host != null && host.length() != 0) {
                return RemoteHostUtil.createTrackingHost(host, type);
            }
            return null;
        }

        /**
         * Only the first ARCHIVE host's name is kept, and with no ARCHIVE host archiveHostName
         * keeps its earlier value; ARCHIVE_TRACKING and ONLINE names replace their lists entirely.
         * Example: ONLINE a, ARCHIVE x, ARCHIVE y gives archive x, online [a], tracking [].
         */
        public void setRemoteHosts(List<RemoteHost> hosts) {
            List<RemoteHost> archive = RemoteHostUtil.filterByType(hosts, HostType.ARCHIVE);
            if (!archive.isEmpty()) {
                archiveHostName = archive.get(0).getHostName();
            }

            List<RemoteHost> archiveTracking = RemoteHostUtil.filterByType(hosts, HostType.ARCHIVE_TRACKING);
            List<String> archiveHosts = new ArrayList<String>();
            for (RemoteHost archiveHost : archiveTracking) {
                archiveHosts.add(archiveHost.getHostName());
            }
            this.archiveTrackingHostNames = archiveHosts;

            List<RemoteHost> online = RemoteHostUtil.filterByType(hosts, HostType.ONLINE);
            List<String> onlineHosts = new ArrayList<String>();
            for (RemoteHost onlineHost : online) {
                onlineHosts.add(onlineHost.getHostName());
            }
            this.onlineHostNames = onlineHosts;
        }

        /**
         * Rebuilds RemoteHost objects in the order archive, online, tracking, dropping null or
         * empty names, and returns an unmodifiable list. Example: archive null, online ["a", ""],
         * tracking ["t"] yields ONLINE a then ARCHIVE_TRACKING t.
         */
        public List<RemoteHost> getRemoteHosts() {
            List<RemoteHost> hosts = new ArrayList<RemoteHost>();

            // Add the archive host
            hosts.add(createHost(archiveHostName, HostType.ARCHIVE));

            // Add the online hosts
            for (String online : onlineHostNames) {
                hosts.add(createHost(online, HostType.ONLINE));
            }

            // Add the archive tracking hosts
            for (String online : archiveTrackingHostNames) {
                hosts.add(createHost(online, HostType.ARCHIVE_TRACKING));
            }

            // Remove the null values
            while (hosts.contains(null)) {
                // List.remove(Object) drops only the first null on each call, so the loop repeats
                // until none remain.
                hosts.remove(null);
            }

            return Collections.unmodifiableList(hosts);
        }

        public int getArchiveSegment() {
            return archiveSegment;
        }

        public void setArchiveSegment(int archiveSegment) {
            this.archiveSegment = archiveSegment;
        }

        public boolean isAllowDuplicateMediaFiles() {
            return allowDuplicateMediaFiles;
        }

        public void setAllowDuplicateMediaFiles(boolean allowDuplicateMediaFiles) {
            this.allowDuplicateMediaFiles = allowDuplicateMediaFiles;
        }

        public boolean isAllowMediadataArchive() {
            return allowMediadataArchive;
        }

        public void setAllowMediadataArchive(boolean allowMediadataArchive) {
            this.allowMediadataArchive = allowMediadataArchive;
        }

        /**
         * Encodes a flag as the "T"/"F" string stored in the project properties.
         */
        String toString(boolean b) {
            return b ? "T" : "F";
        }

        /**
         * Decodes "T" to true and "F" or null to false; "t" or "true" hits the AssertionError
         * branch.
         */
        boolean toBoolean(String str) {
            if (str == null || str.equals("F")) {
                return false;
            } else if (str.equals("T")) {
                return true;
            } else {
                // Assertion: Should never get here - this is a safety check to ensure that all cases are
                // handled. If handling needs to be added then that should be done in the correct place.
                throw new AssertionError();
            }
        }

        public boolean isBestEffortRestore() {
            return bestEffortRestore;
        }

        public void setBestEffortRestore(boolean bestEffortRestore) {
            this.bestEffortRestore = bestEffortRestore;
        }
    }
}
