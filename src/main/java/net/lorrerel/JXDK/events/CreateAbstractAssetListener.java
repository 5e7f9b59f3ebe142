/*
 * Pre, post and failed callbacks for creating an abstract asset, all taking a
 * CreateAbstractAssetEvent and each declared to throw CommandFailedException or
 * OperationVetoException.
 */
package net.lorrerel.JXDK.events;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

public interface CreateAbstractAssetListener extends EventListener {

    public void preCreateAbstractAsset(CreateAbstractAssetEvent e) throws CommandFailedException,OperationVetoException;

    public void postCreateAbstractAsset(CreateAbstractAssetEvent e) throws CommandFailedException,OperationVetoException;

    public void failedCreateAbstractAsset(CreateAbstractAssetEvent e) throws CommandFailedException,OperationVetoException;
}
