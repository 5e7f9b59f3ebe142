/*
 * Immutable wrapper that returns the ProjectInfo passed to its constructor. Null is accepted and
 * returned as is.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.commands.ProjectInfo;
import net.lorrerel.JXDK.connection.Response;

public class ProjectInfoResponse implements Response{
	
	private final ProjectInfo info;
	
	public ProjectInfoResponse(ProjectInfo info) {
		this.info = info;
	}
	
	public ProjectInfo getInfo() {
		return this.info;
	}

}
