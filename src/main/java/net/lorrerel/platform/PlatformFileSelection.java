package net.lorrerel.platform;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

public class PlatformFileSelection
implements Transferable, ClipboardOwner
{

  /**
   * Only this flavor is offered by getTransferDataFlavors, isDataFlavorSupported and
   * getTransferData.
   */
  public static final DataFlavor platformFileListFlavor = new DataFlavor("application/x-nxn-platform-file-list2;class=java.util.List", "List of files");
  public static final DataFlavor uriListFlavor = new DataFlavor("text/uri-list; class=java.lang.String", "List of files");
  private List data;

  /**
   * The list is stored by reference, so later changes by the caller show in the transfer data.
   */
  public PlatformFileSelection(List data) {
      this.data = data;
  }

  /**
   * Any flavor other than platformFileListFlavor throws, which keeps this consistent with
   * isDataFlavorSupported.
   */
  public Object getTransferData(DataFlavor f)
  throws UnsupportedFlavorException, IOException {
      if (f.equals(platformFileListFlavor)) {
          return data;
      }
      else {
          throw new UnsupportedFlavorException(f);
      }
  }

  public boolean isDataFlavorSupported(DataFlavor f) {
      // Returns whether or not the specified data flavor is supported for this object.
      return (f.equals(platformFileListFlavor));
  }

  public DataFlavor[] getTransferDataFlavors() {
      // Returns an array of DataFlavor objects indicating the flavors
      // the data can be provided in.  The array should be ordered
      // according to preference for providing the data
      // (from most richly descriptive to least descriptive).
      return new DataFlavor[] {platformFileListFlavor};
  }

  /**
   * Losing clipboard ownership needs no action because the selection holds only the list.
   */
  public void lostOwnership(Clipboard clipboard, Transferable contents)
  {

  }
}
