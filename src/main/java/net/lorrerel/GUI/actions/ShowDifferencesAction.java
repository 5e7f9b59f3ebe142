package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.activation.DataHandler;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.activation.ActivationUtilities;
import net.lorrerel.GUI.activation.MultipleFilesDataSource;
import net.lorrerel.GUI.activation.MultipleNodesMimeTypeDataSource;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformFile;

/**
 * Action for starting the differencing of the selected nodes.
 * 
 * 
 * 
 */
public class ShowDifferencesAction extends AbstractNodeSelectionAction {
  private static final long serialVersionUID = 1L;

  protected static final String ICON_RESOURCE = "images/icon_show_differences.png";

  /**
   * Constructor
   */
  public ShowDifferencesAction() {
    super(ICON_RESOURCE, 68);
    setName(GuiLocalization.getInstance().getString(
        "net.lorrerel.GUI.actions.ShowDifferencesAction.Name"));
    setShowsDialog(true);
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(final ActionEvent event) {
    final List nodes = getSelectedNodes();
    // Only one or two selected nodes can be differenced; other counts do nothing.
    if (nodes.size() >= 1 && nodes.size() <= 2) {
      final AvidSwingWorker worker = new AvidSwingWorker() {
        // Runs off the event thread because fetching the latest version can be slow; the command
        // is started here too, since for nodes it fetches their versions from the server.
        public Object construct() throws Exception {
          // A File array means a local versus temp-file comparison; a Node array is handed to the
          // mime type data source.
          Object[] diffObjects = getDiffObjects(nodes);

          Object commandObject;

          try {
            if (diffObjects instanceof File[]) {
              commandObject = ActivationUtilities.getCommand("diff",
                  new MultipleFilesDataSource((File[])diffObjects));

            } else {
              commandObject = ActivationUtilities.getCommand("diff",
                  new MultipleNodesMimeTypeDataSource((Node[])diffObjects));

            }

            // A null command means no diff application is registered; the user is told instead of
            // silently ignoring it.
            if (commandObject == null) {
              String msg = GuiLocalization
                  .getInstance()
                  .formatMessage(
                      "net.lorrerel.GUI.activation.NoApplicationAvailable",
                      new Object[] { "diff" });
              ShowMessageDialogInvoker.handleException(getParentFrame(),
                  new Exception(msg));
            }
          } catch (IOException e) {
            Log.write(e);
            ShowMessageDialogInvoker.handleException(getParentFrame(event), e);
          }
          return null;
        }

        public void finished() {
        }
      };
      worker.start();
    }
  }

  private Object[] getDiffObjects(List nodes) throws IOException {
    if (nodes.size() < 1 || nodes.size() > 2) {
      throw new IllegalArgumentException("wrong number of args");
    } else {
      try {
        ResponseHandler responseHandler = new ResponseHandler();

        Object[] diffObjects;
        if (nodes.size() == 1) {
          // One element is either a history node or cannot be differenced.
          if (nodes.get(0) instanceof HistoryNode) {
            // A history node is compared with its parent node.
            diffObjects = new Node[2];
            // A single history node is compared against its parent file node, history first.
            final HistoryNode historyNode = (HistoryNode)nodes.get(0);
            VersionControlFileNode node = (VersionControlFileNode)historyNode
                .getDbParent();

            diffObjects[0] = historyNode;
            diffObjects[1] = node;
          } else if (nodes.get(0) instanceof VersionControlFileNode) {
            // VCFNodes are compared with their local version.
            final VersionControlFileNode node = (VersionControlFileNode)nodes
                .get(0);

            // Recurses on the link target so links are differenced like ordinary files.
            if (node instanceof LinkNode) {
              // Links are differenced for their target.
              diffObjects = getDiffObjects(Collections
                  .singletonList(((LinkNode)node).getTarget()));
            } else {
              // Return the difference between the local version and the
              // latest version.

              PlatformFile localFile = node.getLocalFile();
              // Without a local copy there is nothing to compare against, so the user gets a
              // localized message.
              if (!localFile.exists()) {
                throw new IOException(
                    GuiLocalization
                        .getInstance()
                        .getString(
                            "net.lorrerel.GUI.activation.TextDifferencing.noLocalVersion")) {
                  public String getLocalizedMessage() {
                    String msg = GuiLocalization
                        .getInstance()
                        .getString(
                            "net.lorrerel.GUI.activation.TextDifferencing.noLocalVersion");
                    // Falls back to the base message when the localization key yields null.
                    return msg != null ? msg : super.getLocalizedMessage();
                  }
                };
              }
              diffObjects = new File[2];
              diffObjects[0] = localFile.toFile();

              // The latest version is fetched into a temporary file so both sides are plain files.
              PlatformFile latestFile = ActivationUtilities
                  .getLatestVersionToTempFile(responseHandler, node);
              diffObjects[1] = latestFile.toFile();
            }

          } else {
            // Any other single node class is reported by its class name as not supported.
            final Object[] objects = { nodes.get(0).getClass() };
            throw CommandFailedException
                .format(
                    GuiLocalization.getInstance(),
                    "net.lorrerel.GUI.activation.ShowDifferencesAction.nodeClassNotSupported",
                    objects);
          }
        } else {
          // Two elements are checked for support by the mimetype datahandler.
          diffObjects = nodes.toArray(new Node[nodes.size()]);
        }
        return diffObjects;
      } catch (OperationVetoException ex) {
        // Checked JXDK failures are wrapped in IOException, keeping the original as cause, to fit
        // the declared signature.
        IOException ioe = new IOException(GuiLocalization.getInstance()
            .formatMessage(
                "net.lorrerel.GUI.actions.ShowDifferencesAction.getDiffObjects.errorMessage.differencingFailed",
            new Object[] { getClass() }));
        ioe.initCause(ex);
        throw ioe;
      } catch (CommandFailedException ex) {
        Log.writeError("Start differencing " + getClass() + " failed: "
            + ex);
        IOException ioe = new IOException(ex.getLocalizedMessage());
        ioe.initCause(ex);
        throw ioe;
      }
    }
  }

  protected ActionEnableChecker createEnableChecker() {
    return new ShowDifferencesEnableChecker();
  }

  /**
   * This class checks if the selected nodes can be differenced.
   * <p>
   * Currently it only compares HistoryNodes amongst each other,
   * single HistoryNodes with their parent, and File nodes with their
   * local version.
   * 
   * 
   */
  protected static class ShowDifferencesEnableChecker extends
      AbstractActionEnableChecker {

    protected boolean internalIsActionEnabledFor(List selection)
        throws CommandFailedException {
      boolean enable = false;

      if (selection.size() == 1) {
        if (selection.get(0) instanceof HistoryNode) {
          // HistoryNode differences can only be displayed, if their parent
          // is neither an asset nor a folder.
          final HistoryNode historyNode = (HistoryNode)selection.get(0);
          final DbNode parent = historyNode.getDbParent();
          // History under assets or folders cannot be shown as differences, so the action stays
          // disabled.
          if (parent instanceof AbstractAssetFileNode
              || parent instanceof FolderNode) {
            enable = false;
          } else {
            enable = true;
          }
        } else if (selection.get(0) instanceof VersionControlFileNode) {
          // There must be an application installed for the selection.
          // Since the differencing of VC
          // always works on the latest version, we
          // don't need to check here wether the version
          // to compare is already available.
          DataHandler dataHandler = ActivationUtilities
              .createDataHandler(new MultipleNodesMimeTypeDataSource(selection));
          enable = dataHandler.getCommand("diff") != null;
        }
      } else if (selection.size() == 2) {
        // We currently support only differences of two history nodes.
        if (selection.get(0) instanceof HistoryNode
            && selection.get(1) instanceof HistoryNode) {
          enable = true;
        } else {
          enable = false;
        }
      }

      return enable;
    }

    public boolean acceptNode(Node node) throws CommandFailedException {
      // Do not test a single node. Testing is done for the entire selection in this enable checker.
      return true;
    }

    public Collection getKeys() {
      // No properties need prefetching for this check.
      return Prefetchable.NO_KEYS_NEEDED;
    }
  }

}
