/*
 * Carries the working-directory list built by AbEnumWorkingDirectoriesRequest.parseList, handing
 * it unchanged to the shared EnumWorkingDirectoriesResponse constructor.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.List;

import net.lorrerel.JXDK.connection.requests.EnumWorkingDirectoriesResponse;

/**
 * Implementation of {@link net.lorrerel.JXDK.connection.requests.EnumWorkingDirectoriesResponse} for AB Server
 */
public class AbEnumWorkingDirectoriesResponse extends EnumWorkingDirectoriesResponse {

	public AbEnumWorkingDirectoriesResponse(final List<WorkingDirectoryInfo> workingDirectories) {
		super(workingDirectories);
	}
}
