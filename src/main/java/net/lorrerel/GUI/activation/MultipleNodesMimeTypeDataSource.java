package net.lorrerel.GUI.activation;

import java.util.List;

import net.lorrerel.JXDK.Node;
import net.lorrerel.common.ToStringHelper;

/**
 * Datasource to hold JXDK nodes.
 *
 */
public class MultipleNodesMimeTypeDataSource extends MultipleObjectsDataSource {
	
	
	public MultipleNodesMimeTypeDataSource(Node[] nodes) {
		super(nodes);
	}

	public MultipleNodesMimeTypeDataSource(List nodes) {
		// Copy into a Node[] so that getNodes can cast the stored array.
		super((Node[]) nodes.toArray(new Node[nodes.size()]));
	}

	public String getContentType() {
		// The type comes from the first node only, and an empty array throws
		// ArrayIndexOutOfBoundsException.
		return NodeMimeTypeDataSource.getContentType(((Node)objects[0]));
	}
	
	public Node[] getNodes() {
		return (Node[])objects;
		}
	
	public String toString() {
		return new ToStringHelper(this)
			.append("nodes", getNodes())
			.toString();
	}

}
