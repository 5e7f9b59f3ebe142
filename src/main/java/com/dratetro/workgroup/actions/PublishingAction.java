/*
 * Defines a menu action that starts a job on the selected master clips by building a DMS provider
 * worker for the service id "com.dratetro.dms.PubService". The action is enabled only when every
 * node check passes: the project is online, the node has the capability to set file mob info with
 * dependency, and the node is a master clip. When run, the worker fills in the profile name and
 * the current project's server name as job parameters, and any failure is reported through the
 * shared exception dialog.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvClipNodeFilter;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Runs the Pub Service on the selected master clips.
 */
public class PublishingAction extends PartialTransferAction {
    /**
     * Built on the first call to getFilter and reused after that.
     */
    private AvClipNodeFilter publishingFilter;

    /**
     * Sets no dialog, so the action runs as soon as it is triggered.
     */
    public PublishingAction() throws Exception {
        setShowsDialog(false);
    }

    @Override
    protected ActionEnableChecker createEnableChecker() {

        // Accepts only nodes whose connection reports the
        // SET_FILE_MOB_INFO_WITH_DEPENDENCY_CAPABLE capability.
        NodeFilter capabilityFilter = Filters.acceptCapabilityTypes(
                new CapabilityType[]{
                    CapabilityType.SET_FILE_MOB_INFO_WITH_DEPENDENCY_CAPABLE
                    });
            
        NodeFilter ffilter = Filters.and(new ArchiveRestoreBaseAction.OnlineProjectNodeFilter(), capabilityFilter);
        // The master-clip filter from getFilter is added last, so a node must pass the
        // online-project, capability and mime-type checks together.
        return new NodeFilterEnableChecker(Filters.and(ffilter, getFilter()), true);
    }

    @Override
    protected String getNameLocalizationKey() {
        return "com.dratetro.workgroup.actions.PublishingAction.MenuName";
    }

    @Override
    protected String getMnemonicLocalizationKey() {
        return "com.dratetro.workgroup.actions.PublishingAction.Mnemonic";
    }

    @Override
    public String getName() {
        return GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.PublishingAction.Name");
    }

    @Override
    protected NodeFilter getFilter() {
        if (publishingFilter == null) {
            publishingFilter = new AvClipNodeFilter(Arrays.asList(new String[]{AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP}));
            // Keeps the node filter from rejecting EWC items.
            publishingFilter.setRejectEWC(false);
        }
        return publishingFilter;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // The worker is only constructed here and is not kept in any variable.
            new DMSProviderWorker(getSelectedNodes(), "com.dratetro.dms.PubService") {
                @Override
                protected void prepareDMSArgunments(HashMap<String, String> parms, String profileName) {
                    parms.put("profile", profileName);
                    parms.put("Source_Server", mCurrentProject.getServerName());
                }
            };
        } catch (Exception ex) {
            // Any exception from building the worker goes to the shared message dialog and is not
            // thrown further.
            ShowMessageDialogInvoker.handleException(ex);
        }
    }
}
