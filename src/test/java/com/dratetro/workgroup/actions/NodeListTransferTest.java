package com.dratetro.workgroup.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static com.dratetro.workgroup.actions.StandIn.newFolder;
import static com.dratetro.workgroup.actions.StandIn.project;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import net.lorrerel.GUI.datatransfer.NodeSelection;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;

/** The node list of a drop or paste that another process delivers as a serialized byte stream. */
public class NodeListTransferTest {

	private static ByteArrayInputStream serialized(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		}
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	/** The list that a selection of the program puts on the clipboard resolves to its nodes in another window. */
	@Test
	public void theProgramsOwnNodeListIsRead() throws Exception {
		DbNode folder = newFolder(project(), "Dragged");
		NodeSelection selection = new NodeSelection(Arrays.asList(folder), NodeSelection.COPY);
		List<?> nodes = NodeSelection.resolveNodes(serialized(selection.getTransferData(NodeSelection.nodeListFlavor)));
		assertEquals(1, nodes.size());
		assertEquals("Dragged", ((Node) nodes.get(0)).getName());
		assertEquals(NodeSelection.COPY, NodeSelection.getTransferAction(new NodeSelection(Arrays.asList(folder), NodeSelection.COPY) {
			@Override
			public Object getTransferData(java.awt.datatransfer.DataFlavor flavor) throws UnsupportedFlavorException, java.io.IOException {
				try {
					return serialized(super.getTransferData(flavor));
				} catch (Exception e) {
					throw new java.io.IOException(e);
				}
			}
		}));
	}

	/** A list of anything but node references is data of another kind, not built into objects. */
	@Test
	public void aListOfOtherObjectsIsAnUnsupportedFlavor() throws Exception {
		project();
		List<Object> other = new ArrayList<Object>();
		other.add(new java.util.Date(0));
		try {
			NodeSelection.resolveNodes(serialized(other));
			fail("a list of dates was read as a node list");
		} catch (UnsupportedFlavorException expected) {
		}
	}
}
