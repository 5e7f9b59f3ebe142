package com.dratetro.workgroup.gui.view;

import static org.junit.Assert.assertSame;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.CopyAction;
import net.lorrerel.GUI.actions.CutAction;
import net.lorrerel.GUI.actions.PasteAction;
import net.lorrerel.GUI.actions.RenameAction;
import net.lorrerel.GUI.platf.basic.BasicUIInit;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.view.DefaultNodeTreeView;
import net.lorrerel.JXDK.JXDKUtilities;

import org.junit.Test;

/**
 * The main window's Tree: the keys of the program's Cut, Copy, Paste and Rename (the Edit menu's
 * Ctrl+X, Ctrl+C, Ctrl+V and F2) run those actions, not the JTree's own text transfer and editing.
 */
public class AvMainTreeViewFactoryTest {

    @Test
    public void editKeysOnTheTreeRunTheProgramsActions() throws Exception {
        JXDKUtilities.initConfiguration();
        new BasicUIInit().initUI();
        // The tree is built and queried on the EDT; an assertion error thrown inside comes back
        // wrapped in an InvocationTargetException, so the test still fails.
        SwingUtilities.invokeAndWait(() -> {
            NodeTree tree = ( (DefaultNodeTreeView)new AvMainTreeViewFactory( new ViewInfo( "Folders" ) )
                    .createView( new ViewContext() ) ).getNodeTree();
            for ( Class<?> c : new Class<?>[] { CutAction.class, CopyAction.class, PasteAction.class, RenameAction.class } )
            {
                AbstractGUIAction action = ActionManager.getActionFactory().getAction( c );
                // The action the tree's input map binds to the accelerator must be the very
                // instance the action factory hands out, not one of the JTree's own.
                assertSame( action.getAcceleratorKey().toString(), action,
                        tree.getActionMap().get( tree.getInputMap().get( action.getAcceleratorKey() ) ) );
            }
        });
    }
}
