/*
 * Menu action, labelled with a view preset's display name, that applies the preset to a node
 * switch pane. actionPerformed starts a Job that resolves the preset for the given project through
 * ViewPresetUtilities. The Job then applies the preset to the pane and records it as the stored
 * preset. A CommandFailedException is shown in a dialog and logged.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.gui.viewpresets.ViewPresetParam;
import com.dratetro.workgroup.gui.viewpresets.ViewPresetUtilities;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

public class ApplyViewPresetAction extends AbstractGUIAction { 
    
    private NodeSwitchPane nodeSwitchPane;
    
    private ViewPresetParam viewPresetParam;
    
    private ProjectNode project;
    
    public ApplyViewPresetAction(ProjectNode project, NodeSwitchPane nodeSwitchPane, ViewPresetParam viewPresetParam){
        
        this.setName(viewPresetParam.getDisplayName());
        this.setEnabled(true);
        
        this.project = project;
        this.viewPresetParam = viewPresetParam;
        this.nodeSwitchPane = nodeSwitchPane;
    }
    
    public void actionPerformed(final ActionEvent e) {
        final Job job = new Job(){
            public void run() {
                try {                    
                    // The preset is resolved again against the project on each invocation rather
                    // than taken from the constructor's parameter; a null result or null preset
                    // leaves the pane unchanged.
                    ViewPresetParam param = ViewPresetUtilities.getViewPresetParam(
                            project, viewPresetParam);
                    
                    if(nodeSwitchPane != null && param != null && param.getViewPreset() != null) {
                        // Applying comes before storing, so the stored preset is set only if
                        // applyViewPreset returns normally.
                        nodeSwitchPane.applyViewPreset(param.getViewPreset());
                        nodeSwitchPane.setStoredViewPreset(param.getViewPreset());
                            
                    }
                    
                } catch (CommandFailedException cfe) {
                    // The event parameter is final so the job can use it here to find the dialog's
                    // parent frame.
                    ShowMessageDialogInvoker.handleException(getParentFrame(e), cfe);
                    Log.write(cfe);    
                }
            }        
        };
        job.start();

    }
}
