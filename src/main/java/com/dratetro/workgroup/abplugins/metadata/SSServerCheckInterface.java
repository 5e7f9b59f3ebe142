package com.dratetro.workgroup.abplugins.metadata;

/**
 * Tells whether a shared storage server is the one the check-in writes to.
 */
public interface SSServerCheckInterface
{
	/**
	 * Receives the host part of a UNC path, without the leading slashes.
	 */
	boolean IsOnSameSSServer(String servername);
}
