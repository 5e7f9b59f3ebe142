package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.commands.SendMessageCommand;

/** Messages: mail new (with a link attached) into the inbox, and mail delete, against the server stand-in. */
public class MessageJobsTest {

	private static List<Node> inbox() throws Exception {
		for (Node n : Algorithms.toCollection(project().children())) {
			if (n instanceof MessengerNode && ((MessengerNode) n).isInbox()) {
				n.children().updateIfNeeded(true);
				return new ArrayList<Node>(Algorithms.toCollection(n.children()));
			}
		}
		throw new AssertionError("no inbox");
	}

	@Test
	public void sendAndDeleteMessage() throws Exception {
		Node clip = child(project(), "clip.mov");
		// as the mail dialog sends it (mail new, reply and forward all send this way)
		SendMessageCommand send = SendMessageCommand.create(Collections.singletonList("Administrator"), "Cut", "Look at this");
		send.setAttachments(Collections.singletonList(clip));
		send.executeSendMessage(new ResponseHandler(), project());
		List<Node> inbox = inbox();
		assertEquals(1, inbox.size());
		assertEquals(MessageNode.class, inbox.get(0).getClass());
		// as MailDeleteAction's executor runs it
		DestroyCommand delete = DestroyCommand.create();
		delete.setRemovePolicy(RemovePolicy.ALWAYS);
		delete.executeDestroy(new ResponseHandler(), inbox.get(0));
		assertEquals(0, inbox().size());
	}
}
