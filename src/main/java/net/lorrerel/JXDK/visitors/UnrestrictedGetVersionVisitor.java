/*
 * Fetches one version's content to a local file that the caller names. visitVersion accepts only
 * transaction-capable nodes and hands off to getVersionNewServer. That method reads the server's
 * modification time, creation time, size, checksum, download URL and CRLF settings in a single
 * property request. getVersionUnknownParent then requires a target file from the parameter and
 * passes everything to the inherited downloadFile. The whole fetch sits between a start and an end
 * "GetVersion" operation event.
 */
package net.lorrerel.JXDK.visitors;

import java.net.URL;
import java.util.Collections;
import java.util.Date;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.params.BasicGetVersionParam;
import net.lorrerel.JXDK.util.CRLFStyle;
import net.lorrerel.JXDK.util.ClassAccessControl;
import net.lorrerel.common.Instant;
import net.lorrerel.platform.PlatformFile;

/**
 * Fetches a version to an explicitly given local file without needing a known versioned parent.
 * Construction is limited by package access control on net.lorrerel.JXDK.
 */
public class UnrestrictedGetVersionVisitor extends GetVersionVisitor{
  
  public UnrestrictedGetVersionVisitor(ResponseHandler p_handler,
                                       BasicGetVersionParam p_param)
  {
    super(p_handler, p_param);
    // The access check runs after the superclass constructor, so a caller without access still
    // fails before it can use the visitor.
    ClassAccessControl
    .getPackageAccessControl(getClass(), "net.lorrerel.JXDK").checkAccess();
  }
  
  @Override
  public void visitVersion(VersionNode p_node)
  throws CommandFailedException, OperationVetoException
  {
    // A node without transaction capability stops the visit with an AssertionError, not a
    // CommandFailedException, so command-level failure handling does not catch it.
    if (! p_node.hasCapability(CapabilityType.TRANSACTION_CAPABLE)) {
      throw new AssertionError("Merge called for old server?");
    }
    getVersionNewServer(p_node, (BasicGetVersionParam) getCurrentParam());
  }
  
  /**
   * The parent is taken with getDbParent and not cast to a versioned folder, because the item and
   * its parent may both be unversioned.
   */
  private void getVersionNewServer(VersionNode p_node, BasicGetVersionParam p_param)
  throws CommandFailedException, OperationVetoException
  {
    // since this is an unversioned item, the parent may be
    // unversioned as well!
    
    DbNode dbParent = p_node.getDbParent();
    
    // The end event sits in the finally block, so listeners always get a matching end event, even
    // when the property fetch or the download throws.
    getResponseHandler().fireOperationEvent(p_node, "GetVersion", true);
    try {
      // The two CRLF keys are added to the standard fetch list, so one getProperties round trip
      // returns them together with the file metadata.
      PropertyKey CRLF_STYLE = PropertyKey.get("NXNServer_CRLFStyle", 0);
      PropertyKey DO_CONVERSION = 
        PropertyKey.get("NXNServer_DoCRLFConversion", 1);
      PropertyList inProps = getFetchPropertyList();
      inProps.putKey(CRLF_STYLE);
      inProps.putKey(DO_CONVERSION);
      // Only this node's handle is requested, so entry 0 of the returned list holds its
      // properties.
      PropertyList outProps = 
      (PropertyList) (p_node.getConnection()
                      .getProperties(Collections.singletonList(p_node.getHandle()),
                                     inProps.keySet()).get(0));
      Instant modTimeServer = outProps.getInstant(PropertyKey.SMOT_DIRECT);
      Instant creationTimeServer = outProps.getInstant(PropertyKey.SCRT_DIRECT); 
      long fileSizeServer = outProps.getLong(PropertyKey.SFSZ_DIRECT);
      int checkSumServer = outProps.getInt(PropertyKey.SCRC_DIRECT);
      URL serverURL = outProps.getURL(PropertyKey.SERVERPATH_DIRECT);
      FileInfo fileInfoServer = new FileInfo(modTimeServer.toDate(), fileSizeServer, checkSumServer);
      // A missing conversion flag counts as false, so no conversion is requested.
      boolean doConversion = outProps.getBoolean(DO_CONVERSION, false);
      CRLFStyle crlfStyle;
      try {
        crlfStyle = 
          CRLFStyle.getFromServerValue(outProps.getInt(CRLF_STYLE));
      }
      catch (PropertyNotSetException ex) {
        crlfStyle = null;
      }
      
      getVersionUnknownParent(dbParent, doConversion, 
                              crlfStyle, fileInfoServer, creationTimeServer.toDate(),
                              serverURL,
                              p_param);
    }
    finally {
      getResponseHandler().fireOperationEvent(p_node, "GetVersion", false);
    }
  }
  
  private void getVersionUnknownParent(DbNode p_node, 
                                       boolean p_doConversion, 
                                       CRLFStyle p_crlfStyle,
                                       FileInfo p_fileInfoServer,
                                       Date p_creationTimeServer,
                                       URL p_serverURL,
                                       BasicGetVersionParam p_param)
  throws CommandFailedException, OperationVetoException
  {
    PlatformFile localFile = p_param.getLocalFile();
    // Without an explicit target file there is nowhere to write, so the command fails with a
    // localized message that takes no arguments, before any download starts.
    if (localFile == null){
      Object[] objects = new Object[]{};
      throw CommandFailedException
      .format(JXDKLocalization.getInstance(),
              "net.lorrerel.JXDK.visitors.UnrestrictedGetVersionVisitor.getVersionUnknownParent.errorMessage",
              objects);
    }
    boolean convertFile =
    isFileConversionEnabled(p_doConversion, p_crlfStyle, p_param);
    // The parent node is passed here, not the version node, together with the converted creation
    // time.
    downloadFile(p_node, localFile, p_serverURL,
                  p_fileInfoServer, p_creationTimeServer,
                  convertFile, p_param);
  }
}
