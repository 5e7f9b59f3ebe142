package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.MailForwardAction;
import net.lorrerel.GUI.actions.MailNewAction;
import net.lorrerel.GUI.actions.MessengerModule;
import net.lorrerel.GUI.dialogs.MailBrowserDialog;
import net.lorrerel.GUI.dialogs.MailDialog;
import net.lorrerel.GUI.dialogs.MultiMessageDialog;
import net.lorrerel.GUI.platf.basic.BasicUIInit;
import net.lorrerel.GUI.util.MultiMessageDialogMessageHandler;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.MessageAttachmentCountAttribute;
import net.lorrerel.JXDK.attributes.MessageSubjectAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.commands.SendMessageCommand;
import net.lorrerel.common.Configuration;

/**
 * Messages against the server stand-in: mail new (with a link attached) into the inbox, mail delete, New in the
 * mail browser with no message selected, a forward that carries the attachments, and a failed send that ends
 * its progress pane.
 */
public class MessageJobsTest {

	@BeforeClass
	public static void messengerModule() throws Exception {
		// the editor's configuration (node renderers), and the module started before the projects' children load
		JXDKUtilities.initConfiguration();
		// The configuration must be loaded before the UI is initialised. project() logs in before
		// the module exists.
		Configuration.addProductConfiguration(MessageJobsTest.class.getResource("/net/lorrerel/GUI/gui-configuration.xml"));
		new BasicUIInit().initUI();
		project();
		// Created on the event thread and waited for, so every test finds the module already
		// constructed.
		SwingUtilities.invokeAndWait(() -> MessengerModule.getInstance());
	}

	/**
	 * Uses the first messenger node that is the inbox. It refreshes the children and returns a
	 * copy of them, and fails with an AssertionError when there is no inbox.
	 */
	private static List<Node> inbox() throws Exception {
		for (Node n : Algorithms.toCollection(project().children())) {
			if (n instanceof MessengerNode && ((MessengerNode) n).isInbox()) {
				n.children().updateIfNeeded(true);
				return new ArrayList<Node>(Algorithms.toCollection(n.children()));
			}
		}
		throw new AssertionError("no inbox");
	}

	private static void send(String subject) throws Exception {
		// as the mail dialog sends it (mail new, reply and forward all send this way)
		SendMessageCommand send = SendMessageCommand.create(Collections.singletonList("Administrator"), subject, "Look at this");
		send.setAttachments(Collections.singletonList(child(project(), "clip.mov")));
		send.executeSendMessage(new ResponseHandler(), project());
	}

	/**
	 * Polls up to 100 times at 100 ms, about ten seconds. A null result means not yet. An
	 * exception from the probe ends the wait at once.
	 */
	private static <T> T waitFor(Callable<T> probe) throws Exception {
		for (int i = 0; i < 100; i++) {
			T value = probe.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Depth-first in component order, first match wins. A matching container is returned without
	 * looking inside it.
	 */
	private static Component find(Container c, Predicate<Component> test) {
		for (Component child : c.getComponents()) {
			Component found = test.test(child) ? child : child instanceof Container ? find((Container) child, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A mail dialog shown that is not among the given frames. */
	private static MailDialog mailDialog(List<Frame> old) {
		for (Frame f : Frame.getFrames()) {
			if (f instanceof MailDialog && f.isVisible() && !old.contains(f)) {
				return (MailDialog) f;
			}
		}
		return null;
	}

	/** Types the recipient into the dialog's To and presses Send. */
	private static void sendTo(MailDialog dialog, String to) throws Exception {
		// Runs on the event thread. It takes the first text field as To. The Send button is
		// matched by its localized label, so the button text must equal that string.
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) find(dialog, c -> c instanceof JTextField)).setText(to);
			((AbstractButton) find(dialog, c -> c instanceof AbstractButton
					&& GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MailDialog.Send").equals(((AbstractButton) c).getText()))).doClick();
		});
	}

	@Test
	public void sendAndDeleteMessage() throws Exception {
		int before = inbox().size();
		send("Cut");
		List<Node> inbox = inbox();
		assertEquals(before + 1, inbox.size());
		// Which message get(0) is does not matter for the count check. The delete removes that
		// one, and the inbox size returns to before.
		assertEquals(MessageNode.class, inbox.get(0).getClass());
		// as MailDeleteAction's executor runs it
		DestroyCommand delete = DestroyCommand.create();
		delete.setRemovePolicy(RemovePolicy.ALWAYS);
		delete.executeDestroy(new ResponseHandler(), inbox.get(0));
		assertEquals(before, inbox().size());
	}

	@Test(timeout = 60000)
	public void newMessageWithNoneSelected() throws Exception {
		// The module enables itself asynchronously, and the browser is opened only after that.
		waitFor(() -> MessengerModule.getInstance().isModuleEnabled() ? Boolean.TRUE : null);
		AtomicReference<AbstractButton> newButton = new AtomicReference<AbstractButton>();
		SwingUtilities.invokeAndWait(() -> {
			MessengerModule.getInstance().startMailBrowser(null);
			newButton.set((AbstractButton) find(MailBrowserDialog.getInstance(),
					c -> c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof MailNewAction));
		});
		// The New button enables after the browser has loaded.
		waitFor(() -> newButton.get().isEnabled() ? Boolean.TRUE : null);
		// Taken right before the action, so mailDialog returns only the dialog it opens.
		List<Frame> old = Arrays.asList(Frame.getFrames());
		SwingUtilities.invokeAndWait(() -> newButton.get().getAction().actionPerformed(new ActionEvent(newButton.get(), 0, "")));
		MailDialog dialog = waitFor(() -> mailDialog(old));
		// Both windows are closed, so later tests do not find them among the shown frames.
		SwingUtilities.invokeAndWait(() -> {
			dialog.dispose();
			MailBrowserDialog.getInstance().closeDialog();
		});
	}

	@Test(timeout = 60000)
	public void forwardCarriesAttachments() throws Exception {
		send("Forward me");
		MessageNode original = null;
		// If the subject occurs more than once, the last listed message is kept.
		for (Node n : inbox()) {
			if ("Forward me".equals(MessageSubjectAttribute.getInstance().get(n, ""))) {
				original = (MessageNode) n;
			}
		}
		final MessageNode message = original;
		final ProjectNode project = project();
		List<Frame> old = Arrays.asList(Frame.getFrames());
		// The instance initializer calls the action's protected showMailDialog while the action is
		// being constructed on the event thread.
		SwingUtilities.invokeAndWait(() -> new MailForwardAction() {
			{
				// as the action opens the dialog for the selected message
				showMailDialog(project, message);
			}
		});
		// the attachments come in off the event thread
		MailDialog dialog = waitFor(() -> mailDialog(old));
		JList<?> list = (JList<?>) find(dialog, c -> c instanceof JList);
		// Sending before the list fills would forward without attachments, and the count check
		// below would fail.
		waitFor(() -> list.getModel().getSize() > 0 ? Boolean.TRUE : null);
		sendTo(dialog, "Administrator");
		Node forward = waitFor(() -> {
			for (Node n : inbox()) {
				// The forward's subject ends with the original one. The original is excluded by
				// reference.
				if (MessageSubjectAttribute.getInstance().get(n, "").endsWith("Forward me") && n != message) {
					return n;
				}
			}
			return null;
		});
		// The forward carries the one attachment of the original, clip.mov.
		assertEquals(Integer.valueOf(1), MessageAttachmentCountAttribute.getInstance().get(forward, 0));
	}

	/** Send link to... to a user the server does not know: the failure is shown and the send's progress pane goes. */
	@Test(timeout = 60000)
	public void failedSendClosesItsProgressPane() throws Exception {
		// the error dialogs, as the editor's start sets them
		ShowMessageDialogInvoker.setMessageHandler(new MultiMessageDialogMessageHandler());
		// The message handler set above is what makes the failure show in the MESSAGE_DIALOG of
		// the mail dialog.
		final ProjectNode project = project();
		final Node clip = child(project, "clip.mov");
		AtomicReference<MailDialog> dialog = new AtomicReference<MailDialog>();
		SwingUtilities.invokeAndWait(() -> {
			// as SendLinkToAction opens it for the selected item
			dialog.set(new MailDialog(project, Collections.singletonList(clip)));
			dialog.get().setVisible(true);
		});
		sendTo(dialog.get(), "NoSuchUser");
		MultiMessageDialog messages = MultiMessageDialog.getMultiMessageDialog(MultiMessageDialog.MESSAGE_DIALOG, dialog.get());
		waitFor(() -> messages.isVisible() ? Boolean.TRUE : null);
		// the pane of an operation still running opens half a second after its start
		Thread.sleep(1500);
		// The 1.5 s sleep outlasts the half-second delay, so a pane left open would be visible by
		// now.
		assertFalse(MultiMessageDialog.getMultiMessageDialog(MultiMessageDialog.OPERATION_DIALOG, dialog.get()).isVisible());
		SwingUtilities.invokeAndWait(() -> {
			messages.setVisible(false);
			dialog.get().dispose();
		});
	}
}
