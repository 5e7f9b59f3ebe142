/*
 * Pre, post and failed callbacks for fetching the latest version, all taking a
 * GetLatestVersionEvent and each declared to throw CommandFailedException or
 * OperationVetoException.
 */
package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

public interface GetLatestVersionListener extends EventListener {

    public void preGetLatestVersion(GetLatestVersionEvent e) throws CommandFailedException,OperationVetoException;

    public void postGetLatestVersion(GetLatestVersionEvent e) throws CommandFailedException,OperationVetoException;

    public void failedGetLatestVersion(GetLatestVersionEvent e) throws CommandFailedException,OperationVetoException;
}
