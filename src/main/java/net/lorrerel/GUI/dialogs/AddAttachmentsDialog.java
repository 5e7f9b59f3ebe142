package net.lorrerel.GUI.dialogs;

import com.dratetro.workgroup.gui.dialog.AttachmentChooserTab;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeListNodeProducer;
import net.lorrerel.GUI.model.filters.DefaultViewNodeFilter;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * A dialog to browse projects and select nodes
 */
public class AddAttachmentsDialog extends SettingsDialog {

  /**
   * The field has the type NodeChooserTab, but it is assigned an AttachmentChooserTab, so that
   * class must be a subtype of it.
   */
  private NodeChooserTab chooserTab;
  private List<Node> currentAttachments = new ArrayList<Node>();
  /**
   * This starts true, so a dialog closed any way other than OK reports that it was cancelled.
   */
  private boolean wasCancelled = true;


  public AddAttachmentsDialog(ProjectNode root, Component parent,
                              NodeFilter attachmentFilter) {
    super(DialogUtilities.getFrame(parent));

    // make sure the OK and/or cancel buttons are displayed on the settings dialog
    setButtonMode(1);
    String title = GuiLocalization.getInstance().getString(getClass().getName() + ".title");
    setTitle(title);

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setSize(600, 500);

    // create the tab to choose the attachments
    NodeFilter filter = DefaultViewNodeFilter.getDefaultInstance();
    // A caller's filter narrows the default view filter; a null filter leaves the default
    // unchanged.
    filter = (attachmentFilter != null) ? Filters.and(attachmentFilter, filter) : filter;

    String dialogName = "AddAttachmentsDialog";
    chooserTab = new AttachmentChooserTab(filter, dialogName);
    chooserTab.setTreeFilter(filter);
    chooserTab.setTargetFilter(filter);
    chooserTab.setRootNode(root);

    // restore the settings first
    chooserTab.restoreSettings(
            "net.lorrerel.GUI.dialogs.AddAttachmentsDialog.settings");

    // add the tab to this dialog
    addSettingsTab(chooserTab);

    // center the dialog on screen
    DialogUtilities.centerOnScreen(this);
  }


  /**
   * Sets the attachments to display
   *
   * @param attachments The attachments to display
   */
  private void setAttachments(List<Node> attachments) {
    NodeListNodeProducer producer = new NodeListNodeProducer(attachments);
    chooserTab.getTargetView().setProducer(producer);
    // A copy is kept, so later changes to the caller's list do not change the stored attachments.
    currentAttachments = new ArrayList<Node>(attachments);
  }

  /**
   * Returns a copy of the currently displayed attachments for this dialog
   *
   * @return The list of current attachments for this dialog
   */
  public List<Node> getAttachments() {
    return new ArrayList<Node>(currentAttachments);
  }


  /**
   * Fetches the attachments for this dialog
   *
   * @return The list of <code>Node</code>s associated with this dialog
   */
  private List<Node> fetchAttachments() {
    NodeSwitchPane sp = chooserTab.getTargetView();
    return getAllNodes(sp.getModel());
  }



  /**
   * Retrieves a list of <code>Node</code>s contained in a <code>GroupableTableModel</code>
   *
   * @param model The <code>GroupableTableModel</code> to retrieve the nodes from
   *
   * @return A list of <code>Node</code>s contained in <tt>model</tt>
   */
  private static List<Node> getAllNodes(GroupableTableModel model) {
    // This assumes the wrapped model is a NodeAttributeTableModel; any other model causes a
    // ClassCastException.
    NodeAttributeTableModel tableModel = ((NodeAttributeTableModel)model.getModel());
    List<Node> nodes = new ArrayList<Node>(tableModel.getRowCount());
    int size = tableModel.getRowCount();
    for (int idx = 0; idx < size; idx++) {
      nodes.add(tableModel.getNodeForRow(idx));
    }
    return nodes;
  }


  /**
   * Returns whether this dialog was cancelled
   *
   * @return <code>true</code> when this dialog was cancelled,
   *   <code>false</code> otherwise
   */
  public boolean wasCancelled() {
    return wasCancelled;
  }


  /**
   * Displays the dialog with the specified attachments
   *
   * @param attachments The attachments to display
   */
  public void show(List<Node> attachments) {
    setAttachments(attachments);

    // now show the actual dialog
    super.show();
  }


  protected void onOk() {
    wasCancelled = false;
    // The attachments are read from the target view only on OK; Cancel keeps the list last passed
    // to show.
    currentAttachments = new ArrayList<Node>(fetchAttachments());
    super.onOk();
  }


  protected void onCancel() {
    wasCancelled = true;
    super.onCancel();
  }


  public void dispose() {
    // take care of the target view in the settings dialog
    chooserTab.storeSettings(
            "net.lorrerel.GUI.dialogs.AddAttachmentsDialog.settings");
    // The settings are stored before the tab is disposed, while its state is still readable.
    chooserTab.dispose();
    super.dispose();
  }


  /**
   * Takes care of any post disposal tasks
   */
  public void postDispose() {
    // After this, getAttachments returns an empty list until the next call to show.
    currentAttachments = new ArrayList<Node>();
  }
}
