/*
 * Lists the attachments of a message as monikers, which the MonikerBlockIterator superclass then
 * resolves with the given resolveParam. getMonikerList runs "NxNServer_GetMessageAttachments" on
 * the message's handle, asking for NUM_OBJECTS per request. Each request passes back the iterator
 * handle from the previous reply, and the loop stops when a reply's handle is empty. Every page is
 * gathered into one list before it is returned.
 */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ToStringHelper;

public class MessageAttachmentsNodeCollection extends AbstractNodeCollection { 
    /**
     * Page size read once from configuration when the class loads, 500 when the key is absent;
     * sent as "NumObjects" on every request.
     */
    private static final int NUM_OBJECTS = Configuration.getInstance().getInt("net.lorrerel.JXDK.collections.AttachmentsNodeCollection.requestBlockSize", 500);
    
    private final AbRequestFactory message;
    private final ResolveParam resolveParam;
    
    /**
     * Both arguments are required; null is rejected at construction with a NullPointerException
     * naming the argument.
     */
    public MessageAttachmentsNodeCollection(AbRequestFactory message, ResolveParam resolveParam) {
        if (message == null) {
            throw new NullPointerException("message");
        }
        
        if (resolveParam == null) {
            throw new NullPointerException("resolveParam");
        }
        
        this.message = message;
        this.resolveParam = resolveParam;
    }
    
    public BlockIterator getBlockIterator() {
      return new AttachmentsBlockIterator();
    }
    
    private class AttachmentsBlockIterator extends MonikerBlockIterator {
        public AttachmentsBlockIterator() {
            super(resolveParam);
        }
        
        protected List<ObjectMoniker> getMonikerList() throws CommandFailedException {
            ArrayList<ObjectMoniker> monikers = new ArrayList<ObjectMoniker>();
            // An empty handle starts a new enumeration on the first request; later requests send
            // the handle from the previous reply.
            String iterHandle = "";
            
            do {
                ParamList inParams = new ParamList();
                inParams.set("NumObjects", NUM_OBJECTS);
                inParams.set("IteratorHandle", iterHandle);
                
                ParamList outParams = message.connection().runCommand(message.handle(), "NxNServer_GetMessageAttachments", inParams);
                
                ParamList attachments = (ParamList)outParams.getRequired("Attachments");
                
                int count = attachments.getCount("Attachment");
                // Grows capacity by the page's count so the loop below adds without repeated
                // reallocation.
                monikers.ensureCapacity(monikers.size() + count);
                
                for (int i = 0; i < count; i++) {
                    monikers.add(new ObjectMoniker(attachments.getString("Attachment", i)));
                }
                
                // The loop ends once this comes back empty. For example, with the default page
                // size of 500 and a server that fills each page, 1200 attachments take three
                // requests of 500, 500 and 200.
                iterHandle = outParams.getString("IteratorHandle");
            }
            while (iterHandle.length() > 0);

            return monikers;
        }
    }
    
    public String toString() {
        return new ToStringHelper(this)
          .append("message", message)
          .append("resolveParam", resolveParam)
          .toString();
    }
}
