/*
 * Create-item result holding a FolderNode. The constructor accepts only a FolderNode, so the cast
 * in node() always succeeds.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.FolderNode;

public class CreateFolderResponse extends CreateItemResponse {
	protected CreateFolderResponse(FolderNode node) {
		super(node);
	}

	@Override
	public FolderNode node() {
		return (FolderNode) super.node();
	}

}
