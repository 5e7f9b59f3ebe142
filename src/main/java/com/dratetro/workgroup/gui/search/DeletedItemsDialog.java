/*
 * Shows a frame that holds a DeletedItemsPanel for the given root node, under the default main
 * menu bar. The title first shows a loading text. A background worker then looks up the project of
 * the root node and replaces the title with one built from the project's display name, or from a
 * fixed fallback text when no project is found.
 */
package com.dratetro.workgroup.gui.search;

import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.components.NXNFrame;
import net.lorrerel.GUI.menu.MenuBuilderFactory;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;

public class DeletedItemsDialog extends NXNFrame
{
    public DeletedItemsDialog(final DbNode rootNode)
    {
        super(false);

        initMenu();
        final DeletedItemsPanel searchPanel = new DeletedItemsPanel();
        searchPanel.setBorder(UIManager.getBorder("SectionPanel.border"));
        // setNode resolves the project and fills the panel's table; a null root throws
        // NullPointerException here.
        searchPanel.setNode(rootNode);

        getContentPane().add(searchPanel);
        setTitle(GuiLocalization.getInstance().getString("net.lorrerel.GUI.LoadingTreeNode.Title"));
        // construct does the project lookup in the background; finished formats the title with the
        // returned name as its only argument.
        new AvidSwingWorker<String>()
        {
            @Override
            public String construct() throws Exception
            {
                Node n = JXDKUtilities.getProjectNode(rootNode);
                if (n != null)
                    return DisplayNameAttribute.getInstance().get(n);
                else
                    return "Unkown";
            }

            public void finished()
            {
                DeletedItemsDialog.this.setTitle(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.gui.search.DeletedItemsDialog.Title", new Object[]{get()}));
            }
        }.start();
    }

    private void initMenu()
    {
        // Create the menu
        ActionManager.getMenuFactory().assignMenuBar(this, MenuBuilderFactory.getDefaultMainMenuBuilder());
    }
}
