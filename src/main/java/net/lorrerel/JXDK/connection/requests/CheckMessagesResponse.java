package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;
import net.lorrerel.common.Instant;

/**
 * Response for {@link CheckMessagesRequest}
 */
public class CheckMessagesResponse implements Response{
	
	private final int numUnviewed;
	private final Instant lastMessageSent;
	
	protected CheckMessagesResponse(int numUnviewed, Instant lastMessageSent) {
		// lastMessageSent is required; numUnviewed is stored unchecked, so a negative count is not
		// rejected.
		if (lastMessageSent == null) throw new NullPointerException("lastMessageSent");
		this.numUnviewed = numUnviewed;
		this.lastMessageSent = lastMessageSent;
	}
	
	/**
	 * @return the number of not yet viewed messages
	 */
	public int numUnviewed() {
		return numUnviewed;
	}

	/**
	 * @return the time and date of the last message that was sent
	 */
	public Instant lastMessageSent() {
		return lastMessageSent;
	}

}
