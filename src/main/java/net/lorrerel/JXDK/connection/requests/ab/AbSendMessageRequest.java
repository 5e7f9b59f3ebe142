/*
 * Sends a message through the server command "NxNServer_SendMessage" on the factory's handle. The
 * parameters hold the recipients, the message text, attachments as object moniker strings and a
 * property list with project, subject and attachment count. A copy is always requested for the
 * sent box. The object handle in the reply becomes the response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Collection;
import java.util.Iterator;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.SendMessageRequest;
import net.lorrerel.JXDK.connection.requests.SendMessageResponse;
import net.lorrerel.JXDK.ref.ObjectMoniker;

public class AbSendMessageRequest extends SendMessageRequest
{
	private final AbRequestFactory	requests;
	
	public AbSendMessageRequest(final AbRequestFactory requests)
	{
		this.requests = requests;
	}
	
	@Override
	public SendMessageResponse execute()
			throws CommandFailedException
	{
		final ParamList inParams = new ParamList();
		// Recipients go into a nested list with one "Recipient" entry each.
		inParams.add("Recipients", new ParamList().addAll("Recipient", recipients()));
		inParams.add("Message", message());
		inParams.add("Attachments", createAttachments());
		inParams.add("PropertyList", createMessageProperties());
		inParams.add("KeepCopyInSentBox", true);
		
		final ParamList outParams = requests.connection().runCommand(requests.handle(), "NxNServer_SendMessage", inParams);
		
		return new AbSendMessageResponse(outParams.getHandle("ObjectHandle"));
	}
	
	private PropertyList createMessageProperties()
	{
		final PropertyList props = new PropertyList();
		props.put(PropertyKey.MESSAGEPROJECT_DIRECT, guid().toString());
		props.put(PropertyKey.MESSAGESUBJECT_DIRECT, subject());
		// The count is read from attachments(), the same source createAttachments iterates.
		props.put(PropertyKey.MESSAGEATTACHMENTCOUNT_DIRECT, attachments().size());
		return props;
	}
	
	private ParamList createAttachments()
			throws CommandFailedException
	{
		// Raw collection: every element is cast to DbNode, so any other element type fails with
		// ClassCastException.
		final Collection attachments = attachments();
		final ParamList result = new ParamList(attachments.size());
		for (final Iterator i = attachments.iterator(); i.hasNext();)
		{
			final DbNode node = (DbNode) i.next();
			// Each attachment is sent as its object moniker string.
			result.add("Attachment", new ObjectMoniker(node).toString());
		}
		return result;
	}
}
