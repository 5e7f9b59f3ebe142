/*
 * Swing action that opens a tracking details view for the selected nodes. It is enabled only when
 * the selection passes a class filter that accepts link and asset file nodes. When fired, it
 * stores the current selection in a Factory and asks the application's view service for a new view
 * in the content location; the factory then builds a TrackingDetailsView filled with that
 * selection.
 */
package com.dratetro.workgroup.gui.model.tracking;

import com.dratetro.extensions.ViewLocation;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractNodeSelectionAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.ClassNodeFilterEnableChecker;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.collections.Algorithms;

public class ShowTrackingDetailsAction extends AbstractNodeSelectionAction
{
    public ShowTrackingDetailsAction()
    {
        String name = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.model.tracking.ShowTrackingDetailsAction.Name");
        setName(name);
        // The localized name also serves as the tooltip text.
        putValue(SHORT_DESCRIPTION, name);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // The factory keeps the selection collection obtained here, and the view's content is
        // built from it when the view service calls createView.
        final Factory factory = new Factory(getSelectedNodes());
        Frame frame = getParentFrame(e);

        boolean consumed = Application.getInstance().getViewService().newView(frame, factory, ViewLocation.CONTENT, true);
        // newView returns false when no container accepts CONTENT views, and only this assertion
        // reports that case.
        assert consumed : "Cannot create TrackingDetails for ViewLocation: " + ViewLocation.CONTENT + " because no consumer view container exists. ";
    }

    @SuppressWarnings("unused")
    private TrackingDetailsView toTrackingDetailsView(Component comp)
    {
        if (comp instanceof TrackingDetailsView)
        {
            return (TrackingDetailsView)comp;
        }
        else
        {
            return (TrackingDetailsView)SwingUtilities.getAncestorOfClass(TrackingDetailsView.class, comp);
        }
    }

    @Override
    protected ActionEnableChecker createEnableChecker()
    {
        final ClassNodeFilterEnableChecker nodeFilterEnableChecker = new ClassNodeFilterEnableChecker();
        nodeFilterEnableChecker.accept(LinkNode.class);
        nodeFilterEnableChecker.accept(AbstractAssetFileNode.class);
        // Registers LinkNode and AbstractAssetFileNode as the accepted node classes for enabling
        // the action.
        return (ActionEnableChecker)nodeFilterEnableChecker;
    }
    
    private static class Factory implements ViewFactory
    {
        private final Collection<Node> selection;
        
        public Factory(Collection<Node> selection)
        {
            this.selection = selection;
        }

        public ViewInfo getViewInfo()
        {
            // Every view this factory creates carries the same ViewInfo id, "TrackingView".
            return new ViewInfo("TrackingView");
        }

        public View createView(final ViewContext ctx)
        {
            TrackingDetailsView view = new TrackingDetailsView();
            view.setContent(Algorithms.fromCollection(selection));
            return view;
        }
    }
    
}
