package net.lorrerel.GUI.dialogs.merge;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.common.Settings;

/**
 * A merge panel that can be placed on a Tab panel in a Merge dialog.
 * It contains a MergeTreeTable at the top and a DetailsMergeTable at the below, which is used to display the merge details.
 */
public final class MergeDialogPanel extends JPanel
{
    private MergeRootItem root;
    private MergeTreeTable treeTable;
    private DetailsMergeTable detailsTable;
    private JSplitPane splitter;

    /**
     * Creates a new instance of MergeDialogPanel
     */
    public MergeDialogPanel(MergeRootItem root)
    {
    	super(new BorderLayout());
    	this.root = root;
	 // The split panel must be in place before the tables are added to it.
	 splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	 this.add(splitter);

	//Add the two tables to the splitter.
	MergeActionFactory maf = new MergeActionFactory(this);
	treeTable = new MergeTreeTable(root, maf);
	splitter.setTopComponent(new NXNScrollPane(treeTable));
	detailsTable = new DetailsMergeTable(root, maf);
	//The stored divider location, or -1 if none was stored yet.
   final int dividerLocation = Settings.getInstance().getInt("net.lorrerel.GUI.dialogs.merge.MergedialogPanel", -1);

	splitter.setBottomComponent(new NXNScrollPane(detailsTable));
	//The tables communication through the treeTableSelection listening.
	treeTable.getTree().addTreeSelectionListener(new TreeSelectionListener()
	{
		public void valueChanged(TreeSelectionEvent e)
		{
					// The lead path is null when the selection is cleared; the details then keep
					// the last item shown.
					if(e.getNewLeadSelectionPath()!=null)
					{
            Object o = e.getNewLeadSelectionPath().getLastPathComponent();
            // Every node in the tree is expected to be a MergeItem, or this cast fails.
            detailsTable.setMergeItem((MergeItem)o);
					}
		}
	});

   //Add this componentlistener, which will cause the row to initially divide the two parts by a part equal to 0.7, if it is wothout any initial setting, and
   // the next time, we are going to use the setting divider location for dividing it, among the two divided parts.
   this.splitter.addComponentListener(new ComponentAdapter(){
	 // A divider location set before the splitter has a size has no effect, so it is applied on
	 // the first resize while the panel is showing; after that the listener removes itself so that
	 // user moves are kept.
	 public void componentResized(ComponentEvent e){
	   if(MergeDialogPanel.this.isShowing()){
		 if(dividerLocation == -1){
		   // 0.7 gives the tree about 70% of the height, for example 420 of 600 pixels.
		   MergeDialogPanel.this.splitter.setDividerLocation(0.7);
		 }else{
		   MergeDialogPanel.this.splitter.setDividerLocation(dividerLocation);
		 }

		//  Remove the listener
		 MergeDialogPanel.this.splitter.removeComponentListener(this);
	   }
	 }
   });
	}


   /**
    * Runs when the panel leaves the hierarchy, so the divider location is saved before the panel
    * is torn down.
    */
   public void removeNotify(){
	   //Store the divider location
	 Settings.getInstance().set("net.lorrerel.GUI.dialogs.merge.MergedialogPanel", this.splitter.getDividerLocation());
	 super.removeNotify();
   }

   //Override this funciton to enable or disable the contained components too.
    public void setEnabled(boolean enabled)
    {
	// Passes the state down to both tables, since disabling a JPanel alone does not disable its
	// children.
	super.setEnabled(enabled);
	treeTable.setEnabled(enabled);
	detailsTable.setEnabled(enabled);
    }
}
