/*
 * Classifies a file's local copy as NO_LOCAL when it is missing, else UP_TO_DATE or MODIFIED. It
 * compares a FileInfo built from three direct server properties (modification time, size,
 * checksum) with the FileInfo TouchTimeManager gives for the local file, using FileInfo.equals.
 */
package net.lorrerel.JXDK.visitors;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.GetLocalFileStateCommand.LocalFileState;

public class GetLocalFileStateVisitor extends AbstractVisitorCommand<LocalFileState> {

	protected GetLocalFileStateVisitor() {
		super();
	}

	public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException {
		if (node.getLocalFile().exists()) {
			FileInfo serverInfo = getServerFileInfo(node);
			FileInfo localInfo = TouchTimeManager.getInstance().getFileInfo(node, node.getLocalFile(), null);						
			if (serverInfo.equals(localInfo))
				setResult(LocalFileState.UP_TO_DATE);
			else
				setResult(LocalFileState.MODIFIED);
		} else {
			setResult(LocalFileState.NO_LOCAL);
		}
	}

	private FileInfo getServerFileInfo(VersionControlFileNode node) throws CommandFailedException {
			
		// All three server properties are fetched in a single getAll call rather than one request
		// per key.
		PropertyMap serverInfo = node.properties().direct().getAll(getFetchPropertyList());
		
		Date modTime = serverInfo.getInstant(PropertyKey.SMOT_DIRECT).toDate();
		long size = serverInfo.getLong(PropertyKey.SFSZ_DIRECT);
		int checkSum = serverInfo.getInt(PropertyKey.SCRC_DIRECT);
		return new FileInfo(modTime, size, checkSum);
	}

	private List<PropertyKey> getFetchPropertyList() {
		PropertyKey[] keys = 
			{
				PropertyKey.SMOT_DIRECT,
				PropertyKey.SFSZ_DIRECT,
				PropertyKey.SCRC_DIRECT
			};
		// A new unmodifiable list is built on every call.
		return Collections.unmodifiableList(Arrays.asList(keys));
	}

}
