package com.dratetro.application.model;

import com.dratetro.editor.model.Clip;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.GUI.datatransfer.ClipboardTransferable;
import net.lorrerel.GUI.datatransfer.NodeTransferableFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

/**
 * Offers the clips of the selected media nodes, so they can be dropped or pasted into a shotlist.
 * The clips are resolved only when the receiver asks for them.
 */
class ClipTransferableFactory implements NodeTransferableFactory {

	public ClipboardTransferable createTransferable(List nodes, int action) throws CommandFailedException {
		// An empty selection offers nothing to transfer.
		if (nodes.isEmpty()) {
			return null;
		}
		final List<ClipTransferable.TransferParam> params = new ArrayList<ClipTransferable.TransferParam>();
		for (Object node : nodes) {
			// Every element of the list must be a Node; any other element fails with a
			// ClassCastException.
			params.add(TransferParams.createNode((Node) node));
		}
		// A single node keeps its own parameter, with no wrapping.
		if (params.size() == 1) {
			return ClipTransferable.create(params.get(0));
		}
		// Several nodes resolve in list order into one list. The first failing node aborts the
		// whole resolve.
		return ClipTransferable.create(new ClipTransferable.TransferParam() {
			public Collection<Clip> resolve() throws CommandFailedException {
				List<Clip> clips = new ArrayList<Clip>();
				for (ClipTransferable.TransferParam param : params) {
					clips.addAll(param.resolve());
				}
				return clips;
			}
		});
	}
}
