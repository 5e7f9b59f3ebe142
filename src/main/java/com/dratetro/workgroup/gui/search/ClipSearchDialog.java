/*
 * Opens a frame with the main menu bar and a clip search panel rooted at the given folder. Setting
 * the root starts the search while the constructor runs. The title first shows a loading text and
 * is replaced once a background worker has read the folder's display name.
 */
package com.dratetro.workgroup.gui.search;

import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.components.NXNFrame;
import net.lorrerel.GUI.menu.MenuBuilderFactory;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;

public class ClipSearchDialog extends NXNFrame
{
    public ClipSearchDialog(final FolderNode rootNode)
    {
        super(false);

        initMenu();

        ClipSearchPanel searchPanel = new ClipSearchPanel();
        searchPanel.setSearchRoot(rootNode);
        searchPanel.setBorder(UIManager.getBorder("SectionPanel.border"));
        getContentPane().add(searchPanel);

        setTitle(GuiLocalization.getInstance().getString("net.lorrerel.GUI.LoadingTreeNode.Title"));

        //work off view, it can take to long.
        new AvidSwingWorker<String>()
        {
            @Override
            public String construct() throws Exception
            {
                return DisplayNameAttribute.getInstance().get(rootNode);
            }

            @Override
            public void finished()
            {
                ClipSearchDialog.this.setTitle(GuiLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.search.ClipSearchDialog.Title", new Object[] { get() }));
            }

        }.start();

    }

    private void initMenu()
    {
        ActionManager.getMenuFactory().assignMenuBar(this, MenuBuilderFactory.getDefaultMainMenuBuilder());
    }
}
