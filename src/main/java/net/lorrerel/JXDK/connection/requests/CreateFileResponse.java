/*
 * Create-item result whose node is a FileNode; node() narrows the stored DbNode back to that type.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.FileNode;

public abstract class CreateFileResponse extends CreateItemResponse {
	public CreateFileResponse(FileNode node) {
		super(node);
	}
	
	@Override
	public FileNode node() {
		return (FileNode) super.node();
	}
	
}
