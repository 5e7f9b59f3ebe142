package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.abplugins.commands.LoggerViewCommand;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.CommandObject;
import javax.activation.DataHandler;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.activation.NodeMimeTypeDataSource;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Configuration;

/**
 * Command Opens <tt>AbstractAssetFileNode</tt> in Logger by executing
 * {@link LoggerViewCommand}.
 * 
 */
public class LoggerCommandObject implements CommandObject {
	private static final Logger LOG = Logger.getLogger(LoggerCommandObject.class.getName());

	/**
	 * Sets <tt>AbstractAssetFileNode</tt> transferred by <tt>dataHandler</tt> to
	 * viewLogger method for processing.
	 * 
	 * @param verb
	 *            name of the verb being invoked, ignored.
	 * @param dataHandler
	 *            transfers data <code>AbstractAssetFileNode</code>.
	 * @throws IOException
	 *             in case data source is not <code>NodeMimeTypeDataSource</code> instance,
	 *             Node is not <code>AbstractAssetFileNode</code> or the link target can't be resolved.
	 */
	public void setCommandContext(String verb, DataHandler dataHandler) throws IOException {
		// Only node data sources are handled; anything else fails with an IOException naming the
		// source class.
		if (dataHandler.getDataSource() instanceof NodeMimeTypeDataSource) {
			Node node = ((NodeMimeTypeDataSource) dataHandler.getDataSource()).getNode();
			Node target = null;
			if (node instanceof LinkNode) {
				try {
					// A link is resolved to its target; the node itself is still preferred if it
					// is already an asset file node.
					target = ((LinkNode) node).getTarget();
				} catch (CommandFailedException ex) {
					throw new IOException(GuiLocalization.getInstance().formatMessage(
							"com.dratetro.workgroup.gui.view.LoggerCommandObject.setCommandContext.errorMessage.LinkNodeNoTarget", new Object[]{node})); //$NON-NLS-1$
				}
			}
			// The message shows the target, which is null for a node that is not a link.
			if (!(node instanceof AbstractAssetFileNode) && !(target instanceof AbstractAssetFileNode)) {
				throw new IOException(GuiLocalization.getInstance().formatMessage(
						"com.dratetro.workgroup.gui.view.LoggerCommandObject.setCommandContext.errorMessage.illegalNode", new Object[]{target})); //$NON-NLS-1$
			} else {
				viewLogger((AbstractAssetFileNode) (node instanceof AbstractAssetFileNode ? node : target));
			}
		} else {
			throw new IOException(GuiLocalization.getInstance().formatMessage(
					"com.dratetro.workgroup.gui.view.LoggerCommandObject.setCommandContext.errorMessage.illegalData",
					new Object[]{dataHandler.getDataSource().getClass().getName()})); //$NON-NLS-1$
		}
	}

	/**
	 * <code>AbstractAssetFileNode</code> viewed in Logger by executing
	 * {@link LoggerViewCommand}, unless disabled in the configuration.
	 * 
	 * @param node
	 *            the node to view
	 */
	private void viewLogger(AbstractAssetFileNode node) throws IOException {
		// When the configuration key is false, the command is skipped without an error; the key
		// defaults to true.
		if (!Configuration.getInstance().getBoolean("com.dratetro.workgroup.abplugins.commands.LoggerViewCommand.enabled", true)) { //$NON-NLS-1$
			return;
		}

		try {
			LoggerViewCommand command = LoggerViewCommand.create();
			command.execute(new ResponseHandler(), node);
		} catch (CommandFailedException ex) {
			LOG.log(Level.SEVERE, "", ex); //$NON-NLS-1$
			ShowMessageDialogInvoker.handleException(ex);
		} catch (OperationVetoException ex) {
			LOG.log(Level.SEVERE, "", ex); //$NON-NLS-1$
			ShowMessageDialogInvoker.handleException(ex);
		}
	}
}
