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
		// toArray returns an Object[], so getNodes fails with ClassCastException for data sources
		// built through this constructor.
		super(nodes.toArray());
	}

	public String getContentType() {
		// The type comes from the first node only, and an empty array throws
		// ArrayIndexOutOfBoundsException.
		return NodeMimeTypeDataSource.getContentType(((Node)objects[0]));
	}
	
	public Node[] getNodes() {
		return (Node[])(Object[])objects;
		}
	
	public String toString() {
		return new ToStringHelper(this)
			.append("nodes", getNodes())
			.toString();
	}

}
