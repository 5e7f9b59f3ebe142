package com.dratetro.editor.model.command;

import com.dratetro.editor.model.Media;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * Defines a interface for a JXDK media command. Usually the implementation
 * will do the following actions <pre>
 * 1. doPreCondtion
 * 2. startTransaction
 * 3. execute command
 * 4. endTransaction
 * </pre>
 * Within pre condition all parameters must be checked if are valid/correct.
 */
public interface MediaCommand<T, U extends Media> {
    /**
     * Executes command \(with transaction if any must be performed\).
     * @param handler The handler to use during the command execution.
     * @param media The media to execute the command for.
     * @return The result of the command.
     * @throws CommandFailedException In case of a failure.
     * @throws OperationVetoException In case of veto.
     */
    public T execute(ResponseHandler handler, U media) throws CommandFailedException,
            OperationVetoException;
}
