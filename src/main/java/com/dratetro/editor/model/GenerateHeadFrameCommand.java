/*
 * Command that turns a clip's head frame into a URI. For each handler it builds an `Internal`
 * visitor. `visitClip` announces a "grabImage" operation on the clip's referenced node and
 * resolves the head frame without blocking. It converts any image to a URI and always announces
 * the end in `finally`. I/O failures are logged, shown to the user and return null. Execution
 * failures are logged and shown only when their cause is a runtime exception. Interruption is
 * rethrown as `InterruptedCommandException`. `Option` holds localized retry, skip and cancel
 * labels.
 */
package com.dratetro.editor.model;

import com.dratetro.editor.model.command.AbstractCommandVisitor;
import com.dratetro.editor.model.command.AbstractMediaCommand;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * Generates the head frame of a clip and returns it as a URI.
 */
final class GenerateHeadFrameCommand extends AbstractMediaCommand<URI, Media> {
	private static final Logger LOG = Logger.getLogger(GenerateHeadFrameCommand.class.getName());

	/**
	 * Create a new instance of the command
	 */
	static GenerateHeadFrameCommand create() {
		return new GenerateHeadFrameCommand();
	}

	/**
	 * private default constructor
	 */
	private GenerateHeadFrameCommand() {
	}

	@Override
	protected AbstractCommandVisitor<URI> createCommandVisitor(ResponseHandler handler) {
		// A fresh visitor is built for each run, bound to that run's response handler.
		return new Internal(handler);
	}

	/**
	 * The inner method object pattern implementation
	 */
	private static class Internal extends AbstractCommandVisitor<URI> {

		/**
		 * Default and only constructor,
		 * @param handler the response handler
		 */
		public Internal(ResponseHandler handler) {
			super(handler);
		}

		@Override
		public URI visitClip(Clip clip) throws CommandFailedException, OperationVetoException {
			// The node is looked up before the try block so the end event in `finally` uses the
			// same node as the start event.
			Node node = clip.accept(MediaVisitors.getReferencedNode());
			String message = GuiLocalization.getInstance().getString("com.dratetro.application.ShotListInfo.GenerateThumbnail.Message");
			// The true flag marks the start of the operation; the matching false is sent in
			// `finally` on every path.
			getHandler().fireOperationEvent(node, "grabImage", true, message);
			try {
				return grabFrameInpl(clip);
			} catch (IOException e) {
				LOG.log(Level.SEVERE, "Headframe creation failed.", e);
				ShowMessageDialogInvoker.handleException(e);
				return null;
			} catch (InterruptedException e) {
				throw new InterruptedCommandException(e);
			} catch (ExecutionException e) {
				LOG.log(Level.SEVERE, "Headframe creation failed.", e);
				// Only failures caused by runtime exceptions reach the user; checked causes are
				// just logged.
				if(e.getCause() instanceof RuntimeException) {
					ShowMessageDialogInvoker.handleException(e);
				}
				return null;

			} finally {
				getHandler().fireOperationEvent(node, "grabImage", false, message);
			}
		}

		private URI grabFrameInpl(Clip clip) throws ExecutionException, InterruptedException, IOException, OperationVetoException {
			// `retry` is cleared at the start of each pass and nothing in the loop sets it again,
			// so the body runs once.
			boolean retry = true;
			while(retry) {
				retry = false;
				// Glance mode must not block, so the frame may come back null when it has not been
				// resolved yet.
				RenderedImage img = clip.headFrame().resolve(true);
				if(img != null) {
					return MediaFunctions.toURI(img);
				}
			}
			return null;
		}

		private String getMessage() {
			// The three option labels, in RETRY, SKIP, CANCEL order, are passed as the format
			// arguments of the timeout message.
			return GuiLocalization.getInstance().formatMessage("com.dratetro.editor.model.GenerateHeadFrameCommand.TimeOutErrorMessage", (Object[]) Option.toDisplayOptions());
		}

		/**
		 * A master clip yields its handle's node. A sub clip yields its own node when its handle
		 * is stored, otherwise it walks to its parent.
		 */
		private Node getNode(Clip clip){
			return clip.accept(new DefaultMediaVisitor<Node>() {
				@Override
				public Node visitMasterClip(final MasterClip clip) {
					return clip.getMediaHandle().getNode();
				}

				@Override
				public Node visitSubClip(final SubClip clip) {
					MediaHandle mediaSource = clip.getMediaHandle();
					if(mediaSource.isStored()) {
						return mediaSource.getNode();
					}

					return clip.getParent().accept(this);
				}
			});

		}
	}

	enum Option{
		RETRY("com.dratetro.editor.model.GenerateHeadFrameCommand.Option.Retry"),
		SKIP("com.dratetro.editor.model.GenerateHeadFrameCommand.Option.Skip"),
		CANCEL("com.dratetro.editor.model.GenerateHeadFrameCommand.Option.Cancel");

		private String displayString;

		private Option(String key){
			// The label is looked up once when the enum is initialized and is not refreshed
			// afterwards.
			this.displayString = GuiLocalization.getInstance().getString(key);
		}

		/**
		 * The localized display string, looked up with {@link net.lorrerel.GUI.GuiLocalization#getString(String)}
		 * @return the display string
		 */
		public String getDisplayString(){
			return displayString;
		}

		/**
		 * Matches by exact label text; an unknown value, null included, ends in an
		 * `AssertionError`.
		 */
		public static Option fromDisplayName(String value){
			for(Option option : values()){
				if(option.getDisplayString().equals(value)){
					return option;
				}
			}

			throw new AssertionError("Unknown option: " + value);
		}

		public static String[] toDisplayOptions() {
			// The array order RETRY, SKIP, CANCEL lets a chosen index map straight back to an
			// option.
			return new String[]{RETRY.getDisplayString(), SKIP.getDisplayString(), CANCEL.getDisplayString()};
		}
	}
}
