package net.lorrerel.JXDK.connection;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.common.StreamUtilities;

/**
 * This class represents a /System/Properties folder. This node is associated with property 
 * configuration as a whole, allowing global read and write of the custom properties.
 */
public class AbPropertyNode extends SystemFolderNode implements PropertyNode
{
   /**
    * The property key reserved in this folder for reading/writing the global custom values. 
    */
   public static final PropertyKey CUSTOM_VALUES_KEY = AvPropertyKeys.STREAMED_PROPERTY_CUSTOM_VALUES;

   /**
    * Constructor
    * @param requests
    * @param parent
    */
   public AbPropertyNode(RequestFactory requests, Node parent)
   {
      super(requests, parent);
   }
   
   /**
    * Returns null when no custom values are stored, rather than throwing.
    */
   public InputStream readCustomValues() throws CommandFailedException
   {
      try
      {
         return properties().getInputStream(CUSTOM_VALUES_KEY);
      }
      catch (PropertyNotSetException pnse)
      {
         return null;
      }
   }

   /**
    * Always closes the given stream, even on failure; a null stream writes empty custom values.
    */
   public void writeCustomValues(InputStream in) throws CommandFailedException
   {
      try 
      {
         OutputStream out;
         try
         {
            out = new BufferedOutputStream(properties().getOutputStream(CUSTOM_VALUES_KEY));
            try
            {
               if (in != null)
                  StreamUtilities.transfer(in, out);
            }
            finally
            {
               // Closing the buffered stream flushes it, which commits the write; an error there
               // becomes a CommandFailedException.
               out.close();
            }
         }
         catch(IOException e)
         {
            throw new CommandFailedException(e);
         }
      }
      finally
      {
         try
         {
            if (in != null)
               in.close();
         }
         catch(IOException ex)
         {
            // A failure closing the input can replace an exception thrown while writing.
            throw new CommandFailedException(ex);
         }
      }
   }
}
