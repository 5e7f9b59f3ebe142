package net.lorrerel.platform.pure;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFileSelection;
import net.lorrerel.platform.PlatformManager;

/**
 * This class is a wrapper for a Transferable object. It additionally offers
 * the dropped files as a java.util.List of net.lorrerel.platform.PlatformFile's
 * and as a java.util.List of java.io.File's. All other queries are delegated
 * to the inner transferable.
 * 
 * @see net.lorrerel.platform.PlatformFileSelection#platformFileListFlavor
 * 
 */
public class PlatformFileListProxy implements Transferable
{
  /** The transferable containing the file drop data */
  private Transferable dropData;

  /**
   * List of files of type net.lorrerel.platform.PlatformFile that are dropped
   */
  private List platformFileData;

  /**
   * The file list is computed once here, so later changes in the wrapped transferable are not
   * reflected.
   */
  PlatformFileListProxy(final Transferable dropData)
  {
    this.dropData = dropData;
    // Create platformFileData
    platformFileData = convertToPlatformFileList(dropData);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,
      IOException
  {
    try
    {
      // Flavors the inner transferable supports always come from it, even the two file list
      // flavors added below.
      return dropData.getTransferData(flavor);
    }
    catch(UnsupportedFlavorException ex)
    {
      if(flavor.equals(PlatformFileSelection.platformFileListFlavor))
      {
        // Null means no files could be read from the drop, so this flavor is treated as
        // unsupported.
        if(platformFileData == null) { throw ex; }
        return platformFileData;
      }
      else if(flavor.equals(DataFlavor.javaFileListFlavor))
      {
        List fileList = new ArrayList();
        // Builds a new list of java.io.File on every call from the cached PlatformFile list.
        if(platformFileData == null) { throw ex; }
        for(int i = 0; i < platformFileData.size(); i++)
        {
          Object o = platformFileData.get(i);
          File file = new File(((PlatformFile) o).getAbsolutePath());
          fileList.add(file);
        }
        return fileList;
      }
      else { throw ex; }
    }
  }

  public boolean isDataFlavorSupported(DataFlavor f)
  {
    return dropData.isDataFlavorSupported(f)
        || (f.equals(PlatformFileSelection.platformFileListFlavor) && platformFileData != null)
        || (f.equals(DataFlavor.javaFileListFlavor) && platformFileData != null);
  }

  public DataFlavor[] getTransferDataFlavors()
  {
    if(platformFileData != null)
    {
      DataFlavor[] dropDataFlavors = dropData.getTransferDataFlavors();
      DataFlavor[] flavors = new DataFlavor[dropDataFlavors.length + 2];

      // The two file list flavors take slots 0 and 1, so the inner flavors start at index 2; for 3
      // inner flavors the result has 5 entries.
      System.arraycopy(dropDataFlavors, 0, flavors, 2, dropDataFlavors.length);
      flavors[0] = PlatformFileSelection.platformFileListFlavor;
      flavors[1] = DataFlavor.javaFileListFlavor;
      return flavors;
    }
    else
    { return dropData.getTransferDataFlavors(); }
  }

  /**
   * Converts the provided drop data to a list of PlatformFile objects, if
   * possible. First we try using the {@link PlatformFileSelection#platformFileListFlavor}
   * located in the transferable, then {@link DataFlavor#javaFileListFlavor}
   * and last {@link PlatformFileSelection#uriListFlavor}.
   * 
   * @return the java.util.List or null if no files where found
   */
  private List convertToPlatformFileList(Transferable dropData)
  {
    // Stays null when no file flavor is offered, which getTransferData and isDataFlavorSupported
    // read as no files.
    List platformFileData = null;
    try
    {
      if(!dropData.isDataFlavorSupported(PlatformFileSelection.platformFileListFlavor))
      {
        if(dropData.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
          List fileList = (List) dropData.getTransferData(DataFlavor.javaFileListFlavor);
          platformFileData = convertFileListToPlatformFileList(fileList);
        }
        else if(dropData.isDataFlavorSupported(PlatformFileSelection.uriListFlavor))
        {
          // Fetch the URI list as a reader
          Reader uriListReader = PlatformFileSelection.uriListFlavor.getReaderForText(dropData);

          // Read to string
          String uriList = readerToString(uriListReader);
          // Convert from URI
          platformFileData = convertURIListToPlatformFileList(uriList);
        }
      }
      else
      {
        // A native PlatformFile list is returned as is, without conversion.
        return (List) dropData.getTransferData(PlatformFileSelection.platformFileListFlavor);
      }
    }
    catch(IOException ex)
    {
      // I/O failures are logged; unsupported flavor failures are dropped silently. Both leave the
      // result null.
      Log.write(ex);
      platformFileData = null;

    }
    catch(UnsupportedFlavorException ex)
    {
      platformFileData = null;
    }

    return platformFileData;
  }

  /**
   * Read a Reader to a string
   */
  private String readerToString(Reader reader) throws IOException
  {
    CharArrayWriter writer = new CharArrayWriter();
    char[] buffer = new char[100];
    int charsRead;
    while(((charsRead = reader.read(buffer)) != -1))
    {
      writer.write(buffer, 0, charsRead);
    }
    return new String(writer.toCharArray());
  }

  /**
   * Converts the URI-list to a java.util.List of PlatformFile by
   * splitting on the carriage return-line feed characters.
   */
  private List convertURIListToPlatformFileList(String data)
  {
    List list = new ArrayList();
    // Both CR and LF act as delimiters, so empty lines produce no tokens.
    StringTokenizer st = new StringTokenizer(data, "\r\n");
    while(st.hasMoreTokens())
    {
      String s = st.nextToken();
      if(s.startsWith("#"))
      {
        // the lines starting with # are comments, which we skip
        continue;
      }
      try
      {
        // Lines that are not valid URIs, or not absolute file URIs, are skipped instead of failing
        // the whole list.
        URI uri = new URI(s);
        File file = new File(uri);
        list.add(PlatformManager.fileFromLocalPath(file));
      }
      catch(URISyntaxException e)
      {}
      catch(IllegalArgumentException e)
      {}
    }
    // May be empty but is never null, unlike the result of convertToPlatformFileList.
    return list;
  }

  /**
   * Converts a java.util.List of File to a java.util.List of PlatformFile
   */
  private List convertFileListToPlatformFileList(List fileList)
  {
    List platformFileData = new ArrayList();
    Iterator i = fileList.iterator();
    while(i.hasNext())
    {
      File file = (File) i.next();
      platformFileData.add(PlatformManager.fileFromLocalPath(file.getAbsolutePath()));
    }
    return platformFileData;
  }
}
