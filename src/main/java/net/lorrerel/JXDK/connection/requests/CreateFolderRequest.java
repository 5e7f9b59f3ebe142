/*
 * Create-item request for a folder that adds one flag, abstractFolder, which is false until set.
 */
package net.lorrerel.JXDK.connection.requests;

public abstract class CreateFolderRequest extends CreateItemRequest<CreateFolderResponse> {
	private boolean abstractFolder;

	public boolean abstractFolder() { return abstractFolder; }

	public CreateFolderRequest abstractFolder(boolean abstractFolder) {
		this.abstractFolder = abstractFolder;
		return this;
	}
}
