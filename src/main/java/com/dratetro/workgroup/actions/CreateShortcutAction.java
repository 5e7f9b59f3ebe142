/*
 * Creates a shortcut (favorite) to the first selected node. The enable checker allows only visible
 * database nodes that are not history, message, deleted, project or referenced-asset nodes, or
 * search results. actionPerformed starts a worker whose construct step reads the node's display
 * name and whether the current user is an admin. Its finished step then shows the favorite dialog
 * prefilled with that name. On OK, a Job creates the favorite with the chosen name and public
 * flag, with start and end operation events around the call.
 */
package com.dratetro.workgroup.actions;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.actions.AbstractNodeSelectionAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.favorites.FavoriteDialog;
import net.lorrerel.GUI.favorites.FavoriteUtilities;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedFolderNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.filters.VisibleFlagNodeFilter;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

/**
 * Class defining the Create shortcut action. 
 */
public class CreateShortcutAction extends AbstractNodeSelectionAction {

  /* Constant class resources. */
  
  /** icon */
  private static final String ICON_RESOURCE = "images/icon_create_shortcut.png";

  /** large icon */
  private static final String LARGE_ICON_RESOURCE = "images/icon_create_shortcut_large.png";
  
  /** Constuctor
   */
  public CreateShortcutAction() {
    super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
    // Marks the action as one that opens a dialog before it does anything.
    setShowsDialog(true);
  }

  private boolean pulicResource = false;
  /** {@inheritDoc} */
  @Override
  protected ActionEnableChecker createEnableChecker() {
    NodeFilter filter;
    // Only database nodes qualify, and the rejections below remove the kinds of node that cannot
    // take a shortcut.
    ClassNodeFilter classFilter = new ClassNodeFilter(DbNode.class);
    classFilter.reject(HistoryNode.class);
    classFilter.reject(MessageNode.class);
    classFilter.reject(DeletedFileNode.class);
    classFilter.reject(DeletedFolderNode.class);
    classFilter.reject(DeletedItemsFolderBaseNode.class);
    classFilter.reject(ProjectNode.class);
    classFilter.reject(ReferencedAssetNode.class);

    // don't work with search results
    filter = Filters.and(classFilter, Filters.not(SearchUtilities.SEARCH_NODE_FILTER));
    
    // don't create shortcuts on hidden items
    filter = Filters.and(filter, new VisibleFlagNodeFilter());
    
    return new NodeFilterEnableChecker(filter, false);
  }

  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  public void actionPerformed(ActionEvent e) {
    Frame frame = getParentFrame(e);
    // Only the first selected node is used; any further selected nodes are ignored.
    Node node = getSelectedNodes().get(0);
    new CreateShortCutDialogJob(node, frame).start();
  }
  
  /**
   * Wraps a create shortcut in a job. 
   */
  private class CreateShortCutJob extends Job {
    
    private String name;
    private boolean publicResource;
    private Node node;
    private ResponseHandler rh;
    
    /**
     * Construct an instance
     * @param node node to be bookmarked
     * @param name If non null override name of the new shortcut
     * @param pulicResource if set to true the shortcut will be a public shortcut visible by all the users
     */
    public CreateShortCutJob(Node node, String name, boolean pulicResource) {
      this.node = node;
      this.name = name;
      this.publicResource = pulicResource;
      // The response handler is created when the job is built, not when it runs, and it may be
      // null.
      rh = CreateShortcutAction.this.createResponseHandler();
    }
    
    /** {@inheritDoc} */
    public void run() {
      try {
        if (rh != null) {
          // Events fire only when a handler exists; the end event is sent in the finally block, so
          // it follows a failure or a veto too.
          rh.fireOperationEvent(null, null, 1);  
        }
        FavoriteUtilities.createFavorite(name, publicResource, node, rh);
      } catch (CommandFailedException ex) {
        // Failures are logged and shown to the user, while a veto is treated as a cancel and
        // passes silently.
        Log.write(ex);
        ShowMessageDialogInvoker.handleException(ex);
      } catch (OperationVetoException ex) { 
        // cancelled
      }finally{
        try{
          if (rh != null) {
            rh.fireOperationEvent(null, null, false);  
          }
        }
        catch(OperationVetoException ex){}
      }
    }

    /** {@inheritDoc} */
    public String toString() {
      return "CreateShortCutAciton.CreateShortCutJob";
    }
  }
  
  private class CreateShortCutDialogJob extends AvidSwingWorker {

    private Node node;
    private String name;
    private boolean isAdmin;
    private Component parent;

    public CreateShortCutDialogJob(Node node, Component parent) {
      this.node = node;
      this.parent = parent;
    }

    @Override
    public Object construct() throws Exception {
      // The name and the admin flag are gathered in the worker step so that finished can build the
      // dialog from them.
      name = DisplayNameAttribute.getInstance().get(node);
      isAdmin =JXDKUtilities.isCurrentUserAdmin(node);
      return Boolean.TRUE;
    }

    @Override
    public void finished() {
      
         FavoriteDialog dialog = new FavoriteDialog();
         // The dialog opens with the public option cleared and the node's current display name,
         // and it receives the admin flag.
         dialog.setPublicResourceSelected(false);
         dialog.setDisplayName(name);
         dialog.setIsAdmin(isAdmin);
         int result = dialog.showDialog(parent);
         boolean pulicResource = dialog.isPublicResourceSelected();
         String displayName = dialog.getDisplayName();
         // Only OK creates the shortcut, using the name and public choice as edited; any other
         // result does nothing.
         if (result == JOptionPane.OK_OPTION){
           new CreateShortCutJob(node, displayName, pulicResource).start();
         }
         
     
    }

  }

  
}
